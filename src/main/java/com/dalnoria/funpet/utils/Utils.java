/*
 * Returns a new empty mutable map on each call, so callers can fill it without affecting one
 * another.
 */
package com.dalnoria.funpet.utils;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static Map<String, Object> getDefaultParams() {
        return new HashMap<>();
    }

}
