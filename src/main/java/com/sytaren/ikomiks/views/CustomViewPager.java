/*
 * Adds a switch to a ViewPager. While the switch is off, both touch entry points return false, so
 * the pager neither starts nor follows a swipe.
 */
package com.sytaren.ikomiks.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, leaving page changes to code (e.g. tabs).
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeAble = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so when swiping is off the pager's own drag handling never runs.
        return swipeAble && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches with the page's child views, so taps inside a page still
        // work while swiping is off.
        return swipeAble && super.onInterceptTouchEvent(event);
    }
}
