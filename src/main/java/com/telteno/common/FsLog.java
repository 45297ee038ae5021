/*
 * The app's logging wrapper. Messages may be null (callers pass Exception.getMessage()), and
 * debug and verbose output is written only in debug builds (BuildInfo.debug), since some callers
 * log message bodies.
 */
package com.telteno.common;

import android.util.Log;

public class FsLog {
    public static void d(String tag, String msg) {
        if (BuildInfo.debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (BuildInfo.debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private FsLog() {
    }
}
