// Local replacement of SmartRefreshLayout 1.0.4's SmartRefreshLayout: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more around one content view (e.g. a RecyclerView). Pulling down while
 * the content is at its top and releasing past the header height refreshes; pulling up at its
 * bottom (or, with auto load-more, scrolling to the bottom) loads more. The listener is told, and
 * the header/footer stay shown until finishRefresh()/finishLoadmore().
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int HEADER_DP = 60, FOOTER_DP = 50;
    private static final int IDLE = ClassicsHeader.STATE_IDLE, RELEASE = ClassicsHeader.STATE_RELEASE,
            WORKING = ClassicsHeader.STATE_WORKING, DONE = ClassicsHeader.STATE_DONE;

    private View mHeader, mFooter, mContent;
    private final int mHeaderHeight, mFooterHeight, mTouchSlop;
    private boolean mEnableRefresh = true, mEnableLoadmore = true, mEnableAutoLoadmore = true;
    private boolean mRefreshing, mLoading, mDragging;
    private int mDragDirection; // 1: pulling down (refresh), -1: pulling up (load more)
    private float mOffset, mDownY;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (HEADER_DP * density);
        mFooterHeight = (int) (FOOTER_DP * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only ClassicsHeader and ClassicsFooter children are taken as header and footer here, and
        // the first other child becomes the content; the library also takes any child that
        // implements its RefreshHeader or RefreshFooter interface.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) mHeader = child;
            else if (child instanceof ClassicsFooter) mFooter = child;
            else if (mContent == null) setContent(child);
        }
        if (mHeader == null) setRefreshHeader(new ClassicsHeader(getContext()));
        if (mFooter == null) setRefreshFooter(new ClassicsFooter(getContext()));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && child != mHeader && child != mFooter
                && !(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter)) setContent(child);
    }

    private void setContent(View content) {
        mContent = content;
        // In this stub, only RecyclerView content triggers load-more by scrolling to the bottom;
        // other content loads more only when pulled up. The library also sets this up for other
        // list content.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && mEnableAutoLoadmore && mEnableLoadmore && !mRefreshing && !mLoading
                            && !recyclerView.canScrollVertically(1)) startLoadmore();
                }
            });
        }
    }

    /**
     * Any View is accepted here, but setState only passes state changes to a ClassicsHeader or
     * ClassicsFooter, while the library's method takes a RefreshHeader.
     */
    public void setRefreshHeader(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        addView(header);
    }

    public void setRefreshFooter(View footer) {
        if (mFooter != null) removeView(mFooter);
        mFooter = footer;
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public boolean isEnableLoadmore() {
        return mEnableLoadmore;
    }

    /** Whether reaching the bottom of the list by scrolling loads more without a pull. */
    public void setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** Shows the header and calls the refresh listener at once; false while busy. */
    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) return false;
        startRefresh();
        return true;
    }

    @Override
    public void finishRefresh() {
        if (!mRefreshing) return;
        mRefreshing = false;
        setState(mHeader, DONE);
        animateTo(0);
    }

    @Override
    public void finishLoadmore() {
        if (!mLoading) return;
        mLoading = false;
        setState(mFooter, DONE);
        animateTo(0);
    }

    private void startRefresh() {
        mRefreshing = true;
        setState(mHeader, WORKING);
        animateTo(mHeaderHeight);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        mLoading = true;
        setState(mFooter, WORKING);
        animateTo(-mFooterHeight);
        if (mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
    }

    private static void setState(View view, int state) {
        if (view instanceof ClassicsHeader) ((ClassicsHeader) view).onStateChanged(state);
        else if (view instanceof ClassicsFooter) ((ClassicsFooter) view).onStateChanged(state);
    }

    private void animateTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOffset == 0) {
                    if (!mRefreshing) setState(mHeader, IDLE);
                    if (!mLoading) setState(mFooter, IDLE);
                }
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        if (mContent != null) mContent.setTranslationY(offset);
        if (mHeader != null) mHeader.setTranslationY(offset);
        if (mFooter != null) mFooter.setTranslationY(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            w = mContent.getMeasuredWidth();
            h = mContent.getMeasuredHeight();
        }
        int width = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeader != null) mHeader.measure(exactWidth, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        if (mFooter != null) mFooter.measure(exactWidth, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mContent.getMeasuredWidth(), getPaddingTop() + mContent.getMeasuredHeight());
        }
        if (mHeader != null) mHeader.layout(0, -mHeaderHeight, width, 0);
        if (mFooter != null) mFooter.layout(0, height, width, height + mFooterHeight);
        setOffset(mOffset);
    }

    private boolean startDrag(float dy) {
        if (mRefreshing || mLoading || mContent == null) return false;
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) mDragDirection = 1;
        else if (dy < -mTouchSlop && mEnableLoadmore && !mContent.canScrollVertically(1)) mDragDirection = -1;
        else return false;
        if (mAnimator != null) mAnimator.cancel();
        mDragging = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDrag(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !startDrag(dy)) return true;
                if (mDragDirection > 0) {
                    setOffset(Math.max(0, Math.min(dy / 2, mHeaderHeight * 3)));
                    setState(mHeader, mOffset >= mHeaderHeight ? RELEASE : IDLE);
                } else {
                    setOffset(Math.min(0, Math.max(dy / 2, -mFooterHeight * 3)));
                    setState(mFooter, -mOffset >= mFooterHeight ? RELEASE : IDLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) return true;
                mDragging = false;
                if (mDragDirection > 0 && mOffset >= mHeaderHeight) startRefresh();
                else if (mDragDirection < 0 && -mOffset >= mFooterHeight) startLoadmore();
                else animateTo(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
