/*
 * Shows one bitmap sticker through a Matrix and lets the user move, rotate, scale, mirror and
 * delete it by touch. setImage or setImageRandom must run first: it copies the bitmap, builds the
 * untransformed corner points and bounds, and seeds the matrix. onDraw then maps those through the
 * matrix into mPoints and mContentRect, which the hit tests and touch handling read on later
 * events. One finger drags the body, drives rotate-and-scale from the bottom-right handle, or taps
 * the bottom-left flip and top-left delete handles; two fingers pinch-scale and twist about the
 * content centre. Selection, flip, delete and touch start are reported through
 * OnStickerTextTouchListener.
 */
package com.dalnoria.funpet.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.dalnoria.funpet.R;

public class StickerImageView extends View
{
    private String TAG = "StickerView";
    
    /**
     * 最小缩放系数
     */
    public static final float MIN_SCALE_SIZE = 0.0f;
    
    /**
     * 最大缩放系数
     */
    public static final float MAX_SCALE_SIZE = 10;
    
    /**
     * 变化矩阵
     */
    private Matrix mMatrix;
    
    /**
     * 中心点坐标
     */
    private PointF mid = new PointF();
    
    /**
     * 源图片
     */
    private Bitmap mBitmap;
    /**
     * Holds the bitmap passed to setImage or setImageRandom; it is recycled right after mBitmap is
     * copied from it, so its pixels are no longer usable through this field.
     */
    private Bitmap originBitmap;
    
    /**
     * 画图片的画笔
     */
    private Paint mPaint;
    
    /**
     * 画框的画笔
     */
    private Paint mBorderPaint;
    
    /**
     * 源图片对应的四个点
     */
    private float[] mOriginPoints;
    
    /**
     * 经过matrix 变化后计算的对应的四个点
     */
    private float[] mPoints;
    
    /**
     * 源图片对应的边框
     */
    private RectF mOriginContentRect;
    
    /**
     * 经过matrix 变化后的边框
     */
    private RectF mContentRect;
    
    /**
     * 控制点的宽度和高度
     */
    private float mControllerWidth, mControllerHeight;
    
    /**
     * 翻转的宽度和高度
     */
    private float mFlipWidth, mFlipHeight;
    
    /**
     * 删除的宽度和高度
     */
    private float mDeleteWidth, mDeleteHeight;
    
    /**
     * 上一次触摸点的坐标x
     */
    private float mLastPointX;
    
    /**
     * 上一次触摸点的坐标y
     */
    private float mLastPointY;
    
    /**
     * 是否在缩放、旋转操作
     */
    private boolean mInController;
    
    /**
     * Set when a single-finger press lands inside mContentRect away from the handles; while true,
     * ACTION_MOVE translates the matrix by the finger delta.
     */
    private boolean mInMove;
    
    /**
     * When true, onDraw adds the border and the three handle icons; setShowDrawController changes
     * it.
     */
    private boolean mDrawController = true;
    
    /**
     * Optional; each callback is guarded by a null check before it is called.
     */
    private OnStickerTextTouchListener mOnStickerTouchListener;
    
    /**
     * 控制点
     */
    private Bitmap mControllerBitmap;
    
    /**
     * 翻转
     */
    private Bitmap mFlipBitmap;
    
    /**
     * 删除
     */
    private Bitmap mDeleteBitmap;
    
    /**
     * 当前累计缩放系数，默认为 1，即不缩放
     */
    private float mStickerScaleSize = 1;
    
    private Paint mTextPaint;
    
    /**
     * Built once, on the first touch, from the measured size at that moment, and read by
     * canStickerMove.
     */
    private RectF mViewRect;
    
    private DisplayMetrics dm;
    
    /**
     * Running sum in degrees of the two-finger twists applied in onTouchEvent.
     */
    private float roatetAngle = 0;
    
    private boolean isFlip = false;
    
    //是否位移
    private boolean isMove;
    
    //删除
    private boolean mInDelete = false;
    
    //图片个数
    private int imageCount;
    
    
    /**
     * Builds the paints and decodes the three handle icons, caching their pixel sizes; those sizes
     * set both where onDraw places each icon and the hit boxes in isInController, isInDelete and
     * isInFlip.
     */
    private void init()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setColor(Color.WHITE);
        
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.parseColor("#ff7700"));
        mTextPaint.setStrokeWidth(4);
        
        // Dash intervals are converted from dp so the dashes keep the same physical length at any
        // density; the phase of 1 shifts where the pattern starts.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dpToPx(8), dpToPx(4)}, 1);
        mTextPaint.setPathEffect(dashPathEffect);
        
        dm = getResources().getDisplayMetrics();
        
        // Copying mPaint gives the border the same 4px white stroke, used for the frame lines
        // drawn in onDraw.
        mBorderPaint = new Paint(mPaint);
        
        mBorderPaint.setColor(Color.WHITE);
        // Icon sizes come from the decoded bitmap, so they follow the density the mipmap was
        // scaled to when decoded.
        mControllerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_ic_adjust);
        mControllerWidth = mControllerBitmap.getWidth();
        mControllerHeight = mControllerBitmap.getHeight();
        
        mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_ic_clip);
        //水平翻转
        mFlipWidth = mFlipBitmap.getWidth();
        mFlipHeight = mFlipBitmap.getHeight();
        
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_ic_delete);
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();
    }
    
    public StickerImageView(Context context)
    {
        this(context, null);
    }
    
    public StickerImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        
    }
    
    /**
     * Every constructor chains here, so init runs once per instance before any image is set.
     */
    public StickerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Replaces the sticker and centres it: the translation puts the bitmap's centre on
     * (screenWidth/2, screenHeight/2), then a scale about that same point sizes it against a 150dp
     * limit. Passing null clears mBitmap and leaves the old matrix and points in place, so onDraw
     * then draws nothing.
     */
    public void setImage(Bitmap bitmap, float screenWidth, float screenHeight)
    {
        if (bitmap != null) {
            this.originBitmap = bitmap;
            // A mutable ARGB_8888 copy is taken before the caller's bitmap is recycled, so the
            // caller must not use that bitmap afterwards.
            this.mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.originBitmap.recycle();
        } else {
            this.mBitmap = bitmap;
        }
        
        setFocusable(true);
        
        try {
            if (null != mBitmap) {
                float w = mBitmap.getWidth();
                float h = mBitmap.getHeight();
                
                // Ten values: the four corners clockwise from top-left, then the centre; once
                // mapped, pairs 0,1 / 4,5 / 6,7 place the delete, controller and flip handles.
                mOriginPoints = new float[]{0, 0, w, 0, w, h, 0, h, w / 2,
                        h / 2};
                
                mPoints = new float[10];
                
                mOriginContentRect = new RectF(0, 0, w, h);
                
                mContentRect = new RectF();
                
                mMatrix = new Matrix();
                
                // Example: a 300x200 bitmap on a 1080x1920 area is shifted by (390, 860), putting
                // its centre on (540, 960).
                mMatrix.postTranslate((screenWidth - w) / 2, (screenHeight - h) / 2);
                
                int maxTemp = SizeUtils.dp2px(150);
                float scaleRatio = 0;
                
                // Example with maxTemp 450: a 900x600 bitmap gets 450/900 = 0.5 and, since 0.5*600
                // = 300 is within 450, ends 450x300; a 300x200 bitmap takes the else branch with
                // 300/450 ≈ 0.667 and ends about 200x133.
                if (w > maxTemp) {
                    
                    scaleRatio = maxTemp / w;
                    
                    if (scaleRatio * h > maxTemp) {
                        
                        scaleRatio = maxTemp / h;
                        
                    }
                    
                } else {
                    
                    if (h > maxTemp) {
                        
                        scaleRatio = maxTemp / h;
                    } else {
                        scaleRatio = w / maxTemp;
                        if (scaleRatio * h > maxTemp) {
                            
                            scaleRatio = h / maxTemp;
                        }
                    }
                    
                }
                
                // Scaling about the screen centre keeps the already-centred bitmap centred.
                mMatrix.postScale(scaleRatio, scaleRatio, screenWidth / 2, screenHeight / 2);
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        postInvalidate();
        
    }
    
    /**
     * Same setup as setImage but with no centring step: the scale about the screen centre moves
     * the top-left corner to (screenWidth/2*(1-s), screenHeight/2*(1-s)), and a random shift is
     * then added.
     */
    public void setImageRandom(Bitmap bitmap, float screenWidth, float screenHeight)
    {
        if (bitmap != null) {
            this.originBitmap = bitmap;
            this.mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.originBitmap.recycle();
        } else {
            this.mBitmap = bitmap;
        }
        
        setFocusable(true);
        
        try {
            if (null != mBitmap) {
                float w = mBitmap.getWidth();
                float h = mBitmap.getHeight();
                
                mOriginPoints = new float[]{0, 0, w, 0, w, h, 0, h, w / 2,
                        h / 2};
                
                mPoints = new float[10];
                
                mOriginContentRect = new RectF(0, 0, w, h);
                
                mContentRect = new RectF();
                
                mMatrix = new Matrix();
                
                int maxTemp = SizeUtils.dp2px(150);
                float scaleRatio = 0;
                
                if (w > maxTemp) {
                    
                    scaleRatio = maxTemp / w;
                    
                    if (scaleRatio * h > maxTemp) {
                        
                        scaleRatio = maxTemp / h;
                        
                    }
                    
                } else {
                    
                    if (h > maxTemp) {
                        
                        scaleRatio = maxTemp / h;
                    } else {
                        scaleRatio = w / maxTemp;
                        if (scaleRatio * h > maxTemp) {
                            
                            scaleRatio = h / maxTemp;
                        }
                    }
                    
                }
                
                mMatrix.postScale(scaleRatio, scaleRatio, screenWidth / 2, screenHeight / 2);
                
                float halfControllerWidth = mControllerWidth / 2;
                float halfDeleteWidth = mDeleteWidth / 2;
                float halfFlipWidth = mFlipWidth / 2;
                
                // dx covers the larger half-width of the two left-side icons and dy of the two
                // bottom icons, so that room is kept free of the random placement span.
                float dx = Math.max(halfDeleteWidth, halfFlipWidth);
                float dy = Math.max(halfFlipWidth, halfControllerWidth);
                
                // The free span is the screen size less the scaled bitmap and icon half-widths,
                // times 0.7 and a random fraction in [0, 1). Example: width 1080, scaled width
                // 450, dx 30 and half controller 30 leave 570, so randomDx falls in [0, 399). A
                // negative span shifts left or up instead.
                float randomDx = (float) ((screenWidth - w * scaleRatio - dx -
                        halfControllerWidth) *
                        0.7f * Math.random());
                float randomDy = (float) ((screenHeight - h * scaleRatio -
                        halfDeleteWidth - dy) * 0.7f * Math.random());
                
                mMatrix.postTranslate(randomDx, randomDy);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        postInvalidate();
        
    }
    
    /**
     * Widens the given TextView's right edge to its measured text width when notLeft is true, then
     * redraws this view.
     */
    public void updateTextDraw(TextView mEditText, boolean notLeft)
    {
        if (notLeft)
            mEditText.setRight((int) (getCharacterWidth(mEditText) + mEditText.getLeft()));
        invalidate();
    }
    
    /**
     * 获取文字宽度
     *
     * @param mEditText
     * @return 文字宽度
     */
    public float getCharacterWidth(TextView mEditText)
    {
        if (mEditText == null) {
            return 0;
        }
        // The width comes from a fresh Paint carrying only the text size, so the TextView's
        // typeface is not applied; its horizontal scale is applied afterwards.
        return getCharacterWidth(mEditText.getText().toString(), mEditText.getTextSize()) *
                mEditText.getScaleX();
    }
    
    /**
     * 获取文字宽度
     *
     * @param text
     * @param textSize
     * @return 文字宽度
     */
    public float getCharacterWidth(String text, float textSize)
    {
        if (text == null || "".equals(text)) {
            return 0;
        }
        
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
    
    /**
     * 得到经过旋转缩放移动后的matrix
     *
     * @return
     */
    public Matrix getMarkMatrix()
    {
        // Returns the live matrix, not a copy, so changes by the caller move the sticker; it is
        // null until an image has been set.
        return mMatrix;
    }
    
    /**
     * Every focus change also schedules a redraw, which postInvalidate allows from any thread.
     */
    @Override
    public void setFocusable(boolean focusable)
    {
        super.setFocusable(focusable);
        postInvalidate();
    }
    
    /**
     * Left empty: a plain View has no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
    
    /**
     * Refreshes mPoints and mContentRect from the matrix on every frame before drawing; the touch
     * hit tests read these, so they reflect the matrix as of the last draw.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (null != mBitmap && mMatrix != null) {
            
            mMatrix.mapPoints(mPoints, mOriginPoints);
            
            mMatrix.mapRect(mContentRect, mOriginContentRect);
            // A new filter is set each frame to turn on anti-aliasing and bitmap filtering,
            // smoothing the edges of a rotated or scaled bitmap.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG));
            
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            
            if (mDrawController) { //如果在编辑模式
                //画框
                canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mBorderPaint);
                canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mBorderPaint);
                canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mBorderPaint);
                canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mBorderPaint);
                
                //画cotroller
                canvas.drawBitmap(mControllerBitmap,
                        mPoints[4] - mControllerWidth / 2,
                        mPoints[5] - mControllerHeight / 2, mBorderPaint);
                
                //画转换
                canvas.drawBitmap(mFlipBitmap,
                        mPoints[6] - mFlipWidth / 2,
                        mPoints[7] - mFlipHeight / 2, mBorderPaint);
                
                //画delete
                canvas.drawBitmap(mDeleteBitmap,
                        mPoints[0] - mDeleteWidth / 2,
                        mPoints[1] - mDeleteHeight / 2, mBorderPaint);
                
            }
            
        }
    }
    
    /**
     * 图片左右翻转
     *
     * @param bitmap
     * @return
     */
    private Bitmap convertBitmap(Bitmap bitmap)
    {
        // Mirrors by scale(-1, 1); createBitmap re-bases the result to (0, 0), so the sticker's
        // matrix still fits it. The input is recycled, so only the returned bitmap may be used.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);   //镜像水平翻转
        Bitmap convertBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        bitmap.recycle();
        return convertBmp;
    }
    
    private float dpToPx(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    /**
     * Sends onSeleted only when turning the controls on, before the flag changes; turning them off
     * sends no callback. invalidate requires the UI thread.
     */
    public void setShowDrawController(boolean showDrawController)
    {
        if (showDrawController) {
            if (mOnStickerTouchListener != null) {
                mOnStickerTouchListener.onSeleted(StickerImageView.this);
            }
        }
        
        mDrawController = showDrawController;
        invalidate();
        
    }
    
    /**
     * 右下角点击是否在矩形内
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isInController(float x, float y)
    {
        // The hit box is the controller icon's size centred on the mapped bottom-right corner; it
        // stays axis-aligned even when the sticker is rotated.
        float fX = mPoints[4];
        float fY = mPoints[5];
        
        RectF rectF = new RectF(fX - mControllerWidth / 2, fY - mControllerHeight / 2,
                fX + mControllerWidth / 2, fY + mControllerHeight / 2);
        return rectF.contains(x, y);
    }
    
    /**
     * 点击是否在删除框内
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isInDelete(float x, float y)
    {
        // Centred on the mapped top-left corner, where onDraw places the delete icon.
        float fX = mPoints[0];
        float fY = mPoints[1];
        
        RectF rectF = new RectF(fX - mDeleteWidth / 2, fY - mDeleteHeight / 2,
                fX + mDeleteWidth / 2, fY + mDeleteHeight / 2);
        return rectF.contains(x, y);
    }
    
    /**
     * 翻转是否点在框内
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isInFlip(float x, float y)
    {
        // Centred on the mapped bottom-left corner, where onDraw places the flip icon.
        float fX = mPoints[6];
        float fY = mPoints[7];
        
        RectF rectF = new RectF(fX - mFlipWidth / 2, fY - mFlipHeight / 2,
                fX + mFlipWidth / 2, fY + mFlipHeight / 2);
        return rectF.contains(x, y);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Single-pointer events select, drag, flip, delete or rotate-and-scale; multi-pointer events
     * pinch and twist. onTextMoveToHead fires first on every event, even ones this view then
     * declines by returning false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mOnStickerTouchListener != null) {
            mOnStickerTouchListener.onTextMoveToHead(StickerImageView.this);
        }
        
        if (mViewRect == null) {
            mViewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            
        }
        // Only the current event's pointer count picks the branch, so flags set in one branch stay
        // in effect when a second finger lands or lifts.
        if (event.getPointerCount() == 1) {
            float fX = event.getX();
            float fY = event.getY();
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the view two levels up from intercepting the gesture once it starts
                    // here.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    //在旋转、缩放点上点击，不进行移动
                    if (isInController(fX, fY)) {
                        mInController = true;
                        mLastPointY = fY;
                        mLastPointX = fX;
                        // mid is fixed once per press as the midpoint of the mapped origin and the
                        // press point; both the rotation and the scale during ACTION_MOVE pivot on
                        // it.
                        midPointToStartPoint(fX, fY);
                    } else if (isInDelete(fX, fY)) {
                        // Deletion waits for ACTION_UP inside the same icon; a press that slides
                        // off the icon does not delete.
                        mInDelete = true;
                        
                    }
                    //左右翻转
                    else if (isInFlip(fX, fY)) {
                        // Only the pixels are mirrored; the matrix is untouched, so the sticker
                        // keeps its place and the frame still fits it.
                        mBitmap = convertBitmap(mBitmap);
                        if (mOnStickerTouchListener != null) {
                            mOnStickerTouchListener.onFlip(StickerImageView.this);
                        }
                    }
                    //在图片范围类，才允许进行图片操作 否则，不进行任何操作 返回false，父类会响应事件
                    else if (mContentRect.contains(fX, fY)) {
                        
                        setShowDrawController(true);
                        mLastPointY = fY;
                        mLastPointX = fX;
                        
                        mInMove = true;
                        // isMove starts false on each press and turns true once a move exceeds
                        // half a pixel.
                        isMove = false;
                    } else {
                        setShowDrawController(false);
                        // Returning false on ACTION_DOWN hands the rest of this gesture to other
                        // views.
                        return false;
                    }
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    //如果在旋转、缩放点touch，则进行旋转和缩放并绘制到画布
                    if (mInController) {
                        // The rotation is the change in angle about mid from the last touch point
                        // to the current one; moving from 0° to 10° around mid rotates the matrix
                        // by 10°.
                        mMatrix.postRotate(rotation(event),
                                mid.x, mid.y);
                        // befLen uses the controller corner as mapped at the last draw, so the
                        // scale is finger distance over corner distance from mid; 200px to 220px
                        // gives 1.1. The step is skipped if the accumulated scale would pass
                        // MAX_SCALE_SIZE.
                        float befLen = caculateLength(mPoints[4], mPoints[5]);
                        float aftLen = caculateLength(event.getX(), event.getY());
                        
                        float absLen = (float) Math.sqrt((befLen - aftLen) *
                                (befLen - aftLen));
                        
                        //缩放比例
                        if (absLen > 0) {
                            float scale = aftLen / befLen;
                            float tempSacle = mStickerScaleSize * scale;
                            if (tempSacle >= MIN_SCALE_SIZE && tempSacle <= MAX_SCALE_SIZE) {
                                mMatrix.postScale(scale, scale, mid.x, mid.y);
                                mStickerScaleSize = tempSacle;
                            }
                            
                        }
                        
                        invalidate();
                        // These positions feed rotation() on the next move.
                        mLastPointX = fX;
                        mLastPointY = fY;
                        
                        invalidate();
                        
                        return true;
                    } else {
                        //如果在移动框内，则只进行移动并绘制到画布
                        
                        if (mInMove == true) {
                            //计算手指在屏幕上的移动距离
                            
                            float offsetX = fX - mLastPointX;
                            float offsetY = fY - mLastPointY;
                            
                            mInController = false;
                            // Sub-half-pixel jitter before any real move leaves isMove false; once
                            // true it stays true until the next press.
                            if (!isMove && Math.abs(offsetX) < 0.5f &&
                                    Math.abs(offsetY) < 0.5f) {
                                isMove = false;
                            } else {
                                isMove = true;
                            }
                            
                            mMatrix.postTranslate(offsetX, offsetY);
                            
                            postInvalidate();
                            
                            mLastPointX = fX;
                            mLastPointY = fY;
                            
                            invalidate();
                            
                            return true;
                            
                        }
                        
                    }
                    
                    // Reached when neither controller nor drag is active, such as after a press on
                    // the delete or flip icon.
                    invalidate();
                    
                    return true;
                
                case MotionEvent.ACTION_UP:
                    mInController = false;
                    // Delete fires only if the press began on the delete icon and lifts inside it,
                    // checked against the icon's position at the last draw.
                    if (isInDelete(fX, fY) && mInDelete) {
                        mInDelete = false;
                        doDeleteSticker();
                    }
                    // 继续执行与取消相同的重置
                case MotionEvent.ACTION_CANCEL:
                    mLastPointX = 0;
                    mLastPointY = 0;
                    
                    mInController = false;
                    mInMove = false;
                    mInDelete = false;
                    break;
                
            }
        } else {
            
            // Masking with ACTION_MASK strips the pointer index bits, giving the same value as
            // getActionMasked.
            int type = event.getAction() & MotionEvent.ACTION_MASK;
            switch (type) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Indices 0 and 1 are the first two fingers present; any further fingers are
                    // ignored.
                    float x1 = event.getX(0);
                    float x2 = event.getX(1);
                    float y1 = event.getY(0);
                    float y2 = event.getY(1);
                    
                    //如果两个点都不在当前贴片内，则不处理
                    if (mContentRect.contains(x1, y1) || mContentRect.contains(x2, y2)) {
                        setShowDrawController(true);
                        
                    } else {
                        setShowDrawController(false);
                        return false;
                    }
                    // mInController doubles as the two-finger mode flag; the stored positions seed
                    // the first span and angle.
                    mInController = true;
                    oldx1 = x1;
                    oldy1 = y1;
                    oldx2 = x2;
                    oldy2 = y2;
                    break;
                
                // Lifting any finger ends the pinch; the remaining finger does not resume dragging
                // because mInMove is cleared.
                case MotionEvent.ACTION_POINTER_UP:
                    mInController = false;
                    mInMove = false;
                    mInDelete = false;
                    
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    x1 = event.getX(0);
                    x2 = event.getX(1);
                    y1 = event.getY(0);
                    y2 = event.getY(1);
                    if (mInController) {
                        float dsX, dsY, dmX, dmY;
                        dsX = oldx2 - oldx1;
                        dsY = oldy2 - oldy1;
                        dmX = x2 - x1;
                        dmY = y2 - y1;
                        // oldSpan and newSpan are the finger spans before and after. Their ratio is
                        // the scale, for example 200px to 300px gives 1.5.
                        float oldSpan = (float) Math.sqrt(dsX * dsX + dsY * dsY);
                        float newSpan = (float) Math.sqrt(dmX * dmX + dmY * dmY);
                        float spanChange = oldSpan - newSpan;
                        if (Math.sqrt(spanChange * spanChange) > 0.0f) {
                            float scale = newSpan / oldSpan;
                            
                            float tempSacle = mStickerScaleSize * scale;
                            
                            if (tempSacle >= MIN_SCALE_SIZE && tempSacle <= MAX_SCALE_SIZE) {
                                // The pinch scale pivots on the content rect centre from the last
                                // draw, not on mid.
                                mMatrix.postScale(scale, scale, mContentRect.centerX(), mContentRect.centerY());
                                mStickerScaleSize = tempSacle;
                            }
                            
                            // The turn angle is acos of the dot product over the product of spans,
                            // and its sign comes from the 2D cross product. Example: old vector
                            // (100, 0), new (0, 100) gives cosine 0, so 90°, and cross 100*100 > 0
                            // makes it +90.
                            float dotProduct = (dsX * dmX + dsY * dmY);
                            float spanProduct = oldSpan * newSpan;
                            double cosine = dotProduct / spanProduct;
                            double direction = dsX * dmY - dmX * dsY > 0 ? 1 : -1;
                            // Float error can push the cosine just outside [-1, 1], where acos
                            // gives NaN. It is then held at the nearer end, so the scale already
                            // applied is followed by advancing the finger positions below.
                            if (cosine > 1.0 || cosine < -1.0) {
                                cosine = Math.signum(cosine);
                            }
                            double degree = (float) (direction * ((float) Math.toDegrees(Math.acos(cosine))));
                            
                            roatetAngle += degree;
                            mMatrix.postRotate((float) degree, mContentRect.centerX(), mContentRect.centerY());
                            
                            invalidate();
                            
                        }
                        // Positions advance on every move so each event applies only the change
                        // since the previous one.
                        oldx1 = x1;
                        oldy1 = y1;
                        oldx2 = x2;
                        oldy2 = y2;
                        
                    } else {
                        mInController = false;
                        mInMove = false;
                        mInDelete = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            
        }
        
        // Events that did not return early are consumed here.
        invalidate();
        return true;
        
    }
    
    /**
     * 执行删除图片操作
     */
    private void doDeleteSticker()
    {
        // Removal itself is left to the listener; this view only reports the request.
        if (mOnStickerTouchListener != null) {
            mOnStickerTouchListener.onTextDelete(StickerImageView.this);
        }
    }
    
    /**
     * Tests whether the mapped centre (mPoints[8], mPoints[9]) shifted by (x, y) stays inside
     * mViewRect, so a touch must have created mViewRect first.
     */
    private boolean canStickerMove(float x, float y)
    {
        
        float offsetX = x + mPoints[8];
        
        float offsetY = y + mPoints[9];
        
        return mViewRect.contains(offsetX, offsetY);
        
    }
    
    /**
     * 计算点到中心点的距离
     *
     * @param offsetX
     * @param offsetY
     * @return
     */
    private float caculateLength(float offsetX, float offsetY)
    {
        // Distance from mid; the ratio of two such distances gives the controller scale step.
        float dX = offsetX - mid.x;
        
        float dY = offsetY - mid.y;
        
        return (float) Math.sqrt(dX * dX + dY * dY);
        
    }
    
    /**
     * Finger positions from the previous two-finger event, seeded on ACTION_POINTER_DOWN.
     */
    private float oldx1, oldx2, oldy1, oldy2;
    
    /**
     * 计算旋转的角度
     *
     * @param event
     * @return
     */
    private float rotation(MotionEvent event)
    {
        // A difference near ±360° across the ±180° line gives the same orientation as the small
        // turn it stands for.
        return calculateDegree(event.getX(), event.getY()) -
                calculateDegree(mLastPointX, mLastPointY);
        
    }
    
    /**
     * 计算第一次点击时，图片中点坐标与旋转点之间的角度
     *
     * @param x
     * @param y
     * @return
     */
    private float calculateDegree(float x, float y)
    {
        
        // Screen y grows downward, so angles grow clockwise: a point right of mid gives 0°, one
        // directly below gives 90°.
        double delta_x = x - mid.x;
        double delta_y = y - mid.y;
        
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
        
    }
    
    /**
     * 根据手指在第一次触摸屏幕的坐标点与当前图片的矩阵变化得出图片的中心点在屏幕上的坐标
     * 利用这个得到的中心点可以求移动手指时图片和手指之间的角度
     * 如果没有这个步骤，图片会在手指移动的方向出现旋转跳跃
     *
     * @param x
     * @param y
     */
    private void midPointToStartPoint(float x, float y)
    {
        // Values 2 and 5 are the matrix translation, which is where the bitmap's (0, 0) lands.
        // Example: origin at (100, 200) and press at (400, 500) give mid (250, 350).
        float[] arrayOfFloat = new float[9];
        mMatrix.getValues(arrayOfFloat);
        // 图片原点(0, 0)经矩阵变换后的坐标
        float originX = arrayOfFloat[0] * 0 + arrayOfFloat[1] * 0 + arrayOfFloat[2];
        float originY = arrayOfFloat[3] * 0 + arrayOfFloat[4] * 0 + arrayOfFloat[5];
        mid.set((originX + x) / 2, (originY + y) / 2);
    }
    
    public void setOnStickerTextTouchListener(OnStickerTextTouchListener listener)
    {
        this.mOnStickerTouchListener = listener;
    }
    
    /**
     * Callbacks raised from the touch handling; each passes this view so one listener can serve
     * several stickers.
     */
    public interface OnStickerTextTouchListener
    {
        /**
         * 贴纸被选中
         */
        public void onSeleted(StickerImageView stickerImageView);
        
        /**
         * 图片左右翻转后回调
         */
        public void onFlip(StickerImageView stickerImageView);
        
        /**
         * 删除图片
         */
        public void onTextDelete(StickerImageView stickerImageView);
        
        /**
         * Sent at the start of every touch event this view receives.
         */
        public void onTextMoveToHead(StickerImageView stickerImageView);
        
    }
    
    /**
     * Frees the sticker and the three icon bitmaps and nulls them; onDraw then draws nothing since
     * mBitmap is null. The icons are decoded only in init, so a later setImage does not restore
     * them.
     */
    public void recycle()
    {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        
        if (mControllerBitmap != null) {
            mControllerBitmap.recycle();
            mControllerBitmap = null;
        }
        if (mDeleteBitmap != null) {
            mDeleteBitmap.recycle();
            mDeleteBitmap = null;
        }
        if (mFlipBitmap != null) {
            mFlipBitmap.recycle();
            mFlipBitmap = null;
        }
    }
    
}
