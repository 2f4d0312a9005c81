package com.torlelin.sdk;

import android.util.Log;

final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    // Logs a caught exception at error level, with its stack trace
    static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
