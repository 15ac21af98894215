/*
 * Logs an info-level entry by appending the boolean to the caller's StringBuilder, changing it in
 * place.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

public final class InfoLog {

    public static void log(StringBuilder keywords, boolean status, String tag) {
        Log.i(tag, keywords.append(status).toString());
    }
}
