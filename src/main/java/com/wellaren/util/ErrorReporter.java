/*
 * Logs an exception with its stack trace; a null message is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorReporter {
    /** Writes the exception to the log. */
    public static void log(Exception ex) {
        Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
    }
}
