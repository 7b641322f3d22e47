/*
 * In-place geometry helpers for RectF and Rect. They scale a rectangle about its centre, move its
 * centre around a pivot without turning its edges, and grow it downward to stack another rectangle
 * beneath it. Every method changes its first argument and returns nothing.
 */
package com.dalnoria.funpet.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {

    public static void scaleRect(RectF rect, float scale) {
        float w = rect.width();
        float h = rect.height();

        // Example: a 100 by 40 rect at scale 1.5 becomes 150 by 60, so each side moves out by 25
        // and 10. A scale below 1 shrinks it, and 0 collapses it to its centre.
        float scaleW = w * scale;
        float scaleH = h * scale;

        float diffX = (scaleW - w) / 2f;
        float diffY = (scaleH - h) / 2f;

        rect.left -= diffX;
        rect.top -= diffY;
        rect.right += diffX;
        rect.bottom += diffY;

    }

    public static void rotateRect(RectF rect, float cX, float cY, float rotate) {

        float midX = rect.centerX();
        float midY = rect.centerY();

        float sin = (float) Math.sin(Math.toRadians(rotate));
        float cos = (float) Math.cos(Math.toRadians(rotate));

        float diffX = midX - cX;
        float diffY = midY - cY;

        // 2D rotation of the centre about (cX, cY), with rotate in degrees; only the rect's
        // position changes, so width and height are kept. Example: centre (10,0) rotated 90
        // degrees about the origin moves to (0,10).
        float newX = cX + diffX * cos - diffY * sin;
        float newY = cY + diffY * cos + diffX * sin;
        rect.offset(newX - midX, newY - midY);

    }

    public static void rectAddV(RectF dstRect, RectF srcRect, int padding) {
        if (dstRect == null || srcRect == null) {
            return;
        }
        float left = dstRect.left;
        float top = dstRect.top;
        float right = dstRect.right;
        float bottom = dstRect.bottom;


        // The width grows to the source width when the source is at least as wide; otherwise the
        // right edge stays. The height grows by padding plus the source height.
        float newRight = dstRect.width() <= srcRect.width() ? left + srcRect.width() : right;
        float newBottom = bottom + (padding + srcRect.height());
        dstRect.set(left, top, newRight, newBottom);
    }

    public static void rectAddV(Rect dstRect, Rect srcRect, int padding) {
        if (dstRect == null || srcRect == null) {
            return;
        }
        int left = dstRect.left;
        int top = dstRect.top;
        int right = dstRect.right;
        int bottom = dstRect.bottom;


        int newRight = dstRect.width() <= srcRect.width() ? left + srcRect.width() : right;
        // Each added row takes at least 60 units of height here, even when srcRect is shorter,
        // unlike the float version.
        int newBottom = bottom + padding + Math.max(srcRect.height(), 60);
        dstRect.set(left, top, newRight, newBottom);
    }

}
