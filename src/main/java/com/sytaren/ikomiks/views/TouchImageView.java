package com.sytaren.ikomiks.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView for a comic page, drawn in ScaleType.MATRIX: the image fits the view, a pinch zooms
 * it (1x to MAX_ZOOM), one finger pans it within its bounds, and a short tap is a click.
 */
public class TouchImageView extends ImageView {

    /**
     * Pinch zoom is capped at this multiple of the fitted size; 1x (the fitted size) is the floor
     * everywhere zoom is set.
     */
    private static final float MAX_ZOOM = 5f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    /** Zoom over the fitted size, and where the image's top left corner lies in the view. */
    private float zoom = 1f, transX, transY;
    /** The last setZoom (scale, focusX, focusY), applied again when the view is laid out. */
    private float[] request = {1f, 0.5f, 0.5f};
    private float lastX, lastY, downX, downY;
    /** The gesture went past a tap: moved, or a second finger came down. */
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // zoom never drops below 1, so the zoom / old ratio below cannot divide by zero.
                float old = zoom;
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // keep the image point under the fingers' focus where it is
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * zoom / old;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * zoom / old;
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Fits the image to the view, zooms it by scale and shows the focus point, given as fractions
     * of the image (0, 0.5 = left edge, middle), at the same fractions of the view. Before the
     * view is laid out, it is applied once it is.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        // Stored before the readiness check so that onSizeChanged can apply it once the view has a
        // size.
        request = new float[]{scale, focusX, focusY};
        if (!isReady()) return;
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float scaled = fitScale() * zoom;
        // Example: view 1000, scaled image 2000. focusX 0.5 gives -500 (centred), 0 gives 0 (left
        // edge), 1 gives -1000 (right edge).
        transX = focusX * (getWidth() - getDrawable().getIntrinsicWidth() * scaled);
        transY = focusY * (getHeight() - getDrawable().getIntrinsicHeight() * scaled);
        applyMatrix();
    }

    /**
     * A new image starts fitted and centred.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setZoom(1f, 0.5f, 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change fits the image again to the new size.
        setZoom(request[0], request[1], request[2]);
    }

    /**
     * Guards fitScale against division by zero and keeps gestures inert before layout or without
     * an image.
     */
    private boolean isReady() {
        // matrix is null while ImageView's constructor sets an XML src
        return matrix != null && getWidth() > 0 && getHeight() > 0 && getDrawable() != null
                && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0;
    }

    private float fitScale() {
        return Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(),
                getHeight() / (float) getDrawable().getIntrinsicHeight());
    }

    /**
     * Keeps the image over the view (centred on an axis where it is smaller) and draws it.
     */
    private void applyMatrix() {
        if (!isReady()) return;
        float scaled = fitScale() * zoom;
        transX = clamp(transX, getWidth(), getDrawable().getIntrinsicWidth() * scaled);
        transY = clamp(transY, getHeight(), getDrawable().getIntrinsicHeight() * scaled);
        matrix.setScale(scaled, scaled);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
    }

    private static float clamp(float trans, float viewSize, float imageSize) {
        // Example: view 1000. An 800 px image is pinned at 100; a 1500 px image keeps trans within
        // -500..0.
        return imageSize <= viewSize ? (viewSize - imageSize) / 2 : Math.max(viewSize - imageSize, Math.min(0, trans));
    }

    /**
     * Lets a parent pager swipe only once the zoomed image is at its edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isReady()) return false;
        float width = getDrawable().getIntrinsicWidth() * fitScale() * zoom;
        // The 1 px slack counts a transX within a pixel of an edge as at that edge.
        return direction < 0 ? transX < -1 : transX + width > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including those the switch ignores, so it can follow all
        // the pointers.
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                // Keeps a parent from taking over the gesture once a pinch begins.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left down goes on panning from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) moved = true;
                // lastX and lastY still update during a pinch, so panning resumes without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    transX += x - lastX;
                    transY += y - lastY;
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) performClick();
                break;
        }
        // Claims the whole gesture so that later MOVE and UP events arrive here.
        return true;
    }
}
