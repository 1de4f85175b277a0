package net.lantavel.utils;

import android.util.Log;

/**
 * Logs exceptions that the app catches and carries on from.
 */
public class Logger {

    private static final String TAG = "Lantavel";

    public static void logException(Throwable throwable) {
        // String.valueOf logs a missing message as "null" and still records the stack trace.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
