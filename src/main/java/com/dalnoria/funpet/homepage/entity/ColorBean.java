/*
 * Holds a color string and lazily builds one rounded GradientDrawable from it, which is cached for
 * later calls.
 */
package com.dalnoria.funpet.homepage.entity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.dalnoria.funpet.utils.AppUtil;

public class ColorBean {
    public GradientDrawable drawable;

    public String color;

    public ColorBean() {

    }

    public ColorBean(String color) {
        this.color = color;
    }

    public GradientDrawable getDrawable() {
        // The shape is built on first access only, so color must hold a string Color.parseColor
        // accepts by then; changing color afterwards does not rebuild a cached drawable.
        if (drawable == null) {
            drawable = AppUtil.createShape(Color.parseColor(color), 20);
        }
        return drawable;
    }
}
