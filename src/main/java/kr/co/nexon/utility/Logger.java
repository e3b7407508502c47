/*
 * Wraps android.util.Log: debug lines can be switched on at run time, and warnings always log.
 */
package kr.co.nexon.utility;

import android.util.Log;

public class Logger {
    /**
     * volatile, so a change made on one thread is seen by logging on the executor and the main
     * thread.
     */
    private static volatile boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Logs only while debug is enabled.
     */
    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
