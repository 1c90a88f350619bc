/*
 * Writes live log messages to the Android log at verbose level, under a tag of their own kept
 * apart from the general tag.
 */
package de.fenrevia.funke_newsapp.util;

import android.util.Log;

public class LogUtils {

    private static final String LOG_TAG = "com.vendor.saas";
    private static final String LIVE_LOG_TAG = "livelog.com.vendor";

    public static void log(Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void logLive(String message) {
        Log.v(LIVE_LOG_TAG, message);
    }
}
