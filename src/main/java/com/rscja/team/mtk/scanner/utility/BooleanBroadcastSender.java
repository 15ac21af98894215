/*
 * Builds an intent carrying the given action, attaches one boolean extra under the given key, and
 * broadcasts it through the supplied context.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;

public final class BooleanBroadcastSender {

    /**
        创建带布尔附加值的广播，并发送
        action 广播名字
        key 附加值的键
        enable 附加值
        context
    */
    public static void sendBooleanBroadcast(String action,String key, boolean enable,Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(key, enable);
        context.sendBroadcast(intent);
    }
}
