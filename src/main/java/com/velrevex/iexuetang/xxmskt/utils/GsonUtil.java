/*
 * Parses JSON into an object of the given class; Gson is thread-safe, so one shared instance
 * serves all callers.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import com.google.gson.Gson;

public final class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
