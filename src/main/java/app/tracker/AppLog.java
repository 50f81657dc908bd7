/*
 * Forwards each message to the platform log under one fixed tag, at the level the method's name
 * gives. log writes at verbose level, and logError and logException go through error(Throwable).
 */
package app.tracker;

import android.util.Log;

/** Application log, written to logcat under one tag. */
public class AppLog {

    private static final String TAG = "Tracker";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String format, Object... args) {
        // With no arguments the format is logged as it is, so a message containing a percent sign
        // never reaches String.format.
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a missing exception message into the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void error(Throwable e, String message) {
        Log.e(TAG, message, e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
