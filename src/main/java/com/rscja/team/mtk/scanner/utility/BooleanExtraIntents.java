package com.rscja.team.mtk.scanner.utility;

import android.content.Intent;

/**
 * Only builds the Intent with a boolean extra. The caller sends it.
 */
public final class BooleanExtraIntents {

    /**
        创建带布尔附加值的广播 Intent
        action 广播名字
        key 附加值的键
        enable 附加值
        返回 广播
    */
    public static Intent createBooleanIntent(String action,String key, boolean enable) {
        Intent intent = new Intent(action);
        intent.putExtra(key, enable);
        return intent;
    }

}
