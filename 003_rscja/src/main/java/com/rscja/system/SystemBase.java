/*
 * Sends the XML text as the "data" extra of a "cdm.intent.action.CDM_API" broadcast, and does
 * nothing when the given context is null.
 */
package com.rscja.system;

import android.content.Context;
import android.content.Intent;

class SystemBase {
    protected Context context;

    void sendCdmBroadcast(final Context context, String xmlData) {
        if (context == null)
            return;

        final Intent intent = new Intent("cdm.intent.action.CDM_API");
        intent.putExtra("data", xmlData);
        context.sendBroadcast(intent);
    }
}
