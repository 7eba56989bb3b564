/*
 * Stand-in for the player library's Logger, which no registry serves: the two calls the app makes,
 * handed on to android.util.Log.
 */
package com.ocwvar.playerlibrary.ijk.Utils;

import android.util.Log;

public final class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
