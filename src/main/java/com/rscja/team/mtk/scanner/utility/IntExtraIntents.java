package com.rscja.team.mtk.scanner.utility;

import android.content.Intent;

/**
 * Only builds the Intent with an int extra. The caller sends it.
 */
public final class IntExtraIntents {

    /**
        创建带整型附加值的广播 Intent
        action 广播名字
        key 附加值的键
        value 附加值
        返回 广播
    */
    public static Intent createIntIntent(String action,String key, int value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        return intent;
    }

}
