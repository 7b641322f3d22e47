/*
 * ViewPager that swallows IllegalArgumentException and ArrayIndexOutOfBoundsException raised while
 * deciding whether to intercept a touch. It answers false in those cases, so the event goes on to
 * the child views instead of crashing.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // 父类拦截触摸事件时抛出的异常直接忽略，不拦截
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Index errors are handled the same way: do not intercept.
            return false;
        }
    }
}
