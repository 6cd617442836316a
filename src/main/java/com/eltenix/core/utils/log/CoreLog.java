/*
 * Gates Android logging on a global LogLevel that starts at No, so nothing is printed until
 * setLogLevel is called. A call prints when the set level's ordinal is at least that of the call's
 * own level.
 */
package com.eltenix.core.utils.log;

import android.util.Log;

public class CoreLog {
    public static final String TAG = "ElteNix";
    private static LogLevel level = LogLevel.No;

    @SuppressWarnings("unused")
    public static void setLogLevel(LogLevel logLevel) {
        CoreLog.level = logLevel;
    }

    public static void i(String tag, String msg) {
        // For example, level Error (ordinal 5) passes this Info (ordinal 3) check, while level
        // Info fails the Error check in e.
        if (level.ordinal() >= LogLevel.Info.ordinal()) {
            Log.i(tag, msg == null ? "" : msg);

        }
    }

    public static void i(String tag, String msg, Exception e) {
        if (level.ordinal() >= LogLevel.Info.ordinal()) {
            Log.i(tag, msg == null ? "" : msg, e);
        }
    }

    public static void e(String tag, String msg) {
        if (level.ordinal() >= LogLevel.Error.ordinal()) {
            Log.e(tag, msg == null ? "" : msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (level.ordinal() >= LogLevel.Error.ordinal()) {
            // The stack trace is printed as well as passed to Log.e, so an enabled call shows the
            // exception twice.
            e.printStackTrace();
            Log.e(tag, msg == null ? "" : msg, e);
        }
    }

    @SuppressWarnings("EmptyMethod")
    public static void d(String tag, String msg) {
        if (level.ordinal() >= LogLevel.Debug.ordinal()) {
            // debug output is not written
        }
    }

    public static void notInitializedMessage() {
        // Printed only when the level is Info or a later constant.
        i(TAG, "Initialize SDK first");
    }

}
