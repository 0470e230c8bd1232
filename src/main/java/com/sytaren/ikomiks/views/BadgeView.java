/*
 * Builds a rounded red label in code and adds it straight into the target layout. setBadgePosition
 * uses RelativeLayout rules to pin it to one corner. show and hide only toggle visibility.
 */
package com.sytaren.ikomiks.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small red counter laid over a corner of its target, a RelativeLayout; hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes are written in dp and multiplied by density; on a density-2 screen the corner
        // radius is 18 px and the minimum size 36 px. The radius is half the height, so a
        // one-digit badge is a circle.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(9 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        // GONE rather than INVISIBLE, so the badge takes no space in the layout until show().
        setVisibility(GONE);
        ((RelativeLayout) target).addView(this);
        setBadgePosition(2);
    }

    /**
     * 1 = top left, 2 = top right, 3 = bottom left, 4 = bottom right.
     */
    public void setBadgePosition(int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Positions 1 and 2 pass "position <= 2" and align to the top; any larger number aligns to
        // the bottom.
        params.addRule(position <= 2 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Odd numbers align left and even ones right; for example 3 gives bottom left, and 0 gives
        // top right.
        params.addRule(position % 2 == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
