/*
 * Logs an error-level entry by appending the status to the caller's StringBuilder, which is
 * changed in place.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

public final class ErrorLog {

    public static void log(StringBuilder keywords, int status, String tag) {
        Log.e(tag, keywords.append(status).toString());
    }

}
