/*
 * Lazily creates one shared Gson; synchronized so concurrent first calls make only one.
 */
package com.oblenix.programedu.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson;

    public static synchronized Gson instance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
