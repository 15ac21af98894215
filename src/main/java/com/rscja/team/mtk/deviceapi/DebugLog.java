/*
 * Writes a debug-level log entry whose text is the keywords with the status number appended.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

public final class DebugLog {

    public static void log(String keywords, int status, String tag) {
        Log.d(tag, new StringBuilder(keywords).append(status).toString());
    }
}
