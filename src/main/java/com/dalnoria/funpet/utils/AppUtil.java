/*
 * Static helpers with no state: each reads display metrics, resources or package info from the
 * given Context, or formats a value. AdUtil uses the screen measurements to size its ad requests.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.math.BigDecimal;

/**
 * Screen, unit, version and price helpers.
 */
public class AppUtil {

    /** Pads the title bar by the status-bar height, since immersive screens draw under it. */
    public static void setImmerseLayoutPadding(Context context, View view) {
        if (view == null) return;
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The id is 0 when the platform has no such dimen, and the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, int dp) {
        float density = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, cast to 28. A null context falls back to the system density.
        return (int) (dp * density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        // No rounding: 1080 px at density 3 gives 360.0.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int measurePhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int measurePhoneHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Amount in fen as yuan text: 600 → "6", 650 → "6.5", 1 → "0.01". */
    public static String convertIntAmount(long amount) {
        // Scale 2 turns fen into yuan. toPlainString keeps 1000 as "10", where the stripped value
        // 10.00 would otherwise print as 1E+1.
        return BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString();
    }

    /** A filled rounded rectangle of the colour, radius in px. */
    public static GradientDrawable createShape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Release channel from the manifest meta-data "CHANNEL", empty when absent. */
    public static String getChannel(Context context) {
        String channel = PermissionUtils.getAppMetaData(context, "CHANNEL");
        return channel == null ? "" : channel;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the app's own package cannot be found.
            return 0;
        }
    }
}
