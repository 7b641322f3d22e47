/*
 * Page transformer that shrinks ViewPager pages linearly as they leave the centre. Scale runs from
 * 1 at position 0 down to 0.9 at position ±1, and stays at 0.9 for pages further out.
 */
package com.dalnoria.funpet.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Class describe：viewpager缩放效果
 */
public class ScaleTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    /**
     * @param position 记录了 page（view）在哪里（左边还是右边）和离开中心 view 的距离（从 -1 到 1）
     *
     * position > 1 说明此时view已经向左滑动到页面之外了
     * positon < -1 说明此时view已经向右滑动到页面之外了
     */
    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            if (position < 0) {
                // Example: position -0.5 gives 0.95, and -1 gives 0.9, which matches the
                // off-screen scale so the page does not jump.
                float scaleFactor = position * 0.1f + 1f;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                float scaleFactor = 1f - position * 0.1f;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
        }
    }
}
