/*
 * Appends the value to the caller's builder, which stays changed afterwards, then logs the result
 * at error level.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

public final class ErrorLogger {
    public static void logErrorWithValue(int value, StringBuilder prefix, String tag) {
        prefix.append(value);
        Log.e(tag, prefix.toString());
    }
}
