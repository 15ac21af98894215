/*
 * Builds an Intent for the given action carrying one int extra under the given key, then
 * broadcasts it through the supplied Context.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;

public final class BroadcastSender {
    public static void sendIntentExtra(String action, String extraKey, int extraValue, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(extraKey, extraValue);
        context.sendBroadcast(intent);
    }
}
