// Local replacement of PhotoDraweeView's PhotoDraweeView: only the members this app calls, plus
// pinch / double-tap zoom and panning.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView showing the whole image (fit centre) that zooms with a pinch or a double tap
 * (1x to 3x) and pans while zoomed; at 1x the parent (e.g. a ViewPager) gets the swipes.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;
    private final Matrix mMatrix = new Matrix();
    private int mImageWidth = -1, mImageHeight = -1;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (hasHierarchy()) getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Jumps straight between 1x and 2x. The library steps, with animation, through its
                // medium (1.75x) and maximum scales.
                if (getScale() > 1.01f) {
                    mMatrix.reset();
                } else {
                    mMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                fixBounds();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1.01f) return false;
                mMatrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }
        });
    }

    /** Tells the view the decoded image size (from the controller listener) and resets the zoom. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mImageWidth = imageInfoWidth;
        mImageHeight = imageInfoHeight;
        mMatrix.reset();
        invalidate();
    }

    public float getScale() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** The image's rectangle on screen at 1x (fit centre), or the whole view if its size is unknown. */
    private RectF baseRect() {
        float w = getWidth(), h = getHeight();
        if (mImageWidth <= 0 || mImageHeight <= 0 || w == 0 || h == 0) return new RectF(0, 0, w, h);
        float s = Math.min(w / mImageWidth, h / mImageHeight);
        float iw = mImageWidth * s, ih = mImageHeight * s;
        return new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
    }

    /** Keeps the zoomed image covering the view (or centred along an axis where it is smaller). */
    private void fixBounds() {
        RectF r = baseRect();
        mMatrix.mapRect(r);
        float w = getWidth(), h = getHeight(), dx = 0, dy = 0;
        if (r.width() <= w) dx = (w - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < w) dx = w - r.right;
        if (r.height() <= h) dy = (h - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < h) dy = h - r.bottom;
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        super.onTouchEvent(event);
        return true; // keep receiving the gesture
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
