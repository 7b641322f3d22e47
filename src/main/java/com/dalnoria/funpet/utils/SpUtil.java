package com.dalnoria.funpet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnoria.funpet.App;

/**
 * Context-free preferences for cached data (ad config, current user).
 */
public class SpUtil {
    private static final String NAME = "sp_data";

    private static SharedPreferences sp() {
        return App.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key) {
        return sp().getString(key, "");
    }

    public static void writeString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
