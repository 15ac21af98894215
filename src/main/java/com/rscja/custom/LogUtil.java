package com.rscja.custom;

import android.util.Log;

/**
 * 日志工具类，用于输出调试信息
 */
public final class LogUtil {

    /**
     * 使用Log.e输出错误日志。
     *
     * @param prefix 日志前缀
     * @param value  日志数值
     * @param tag    日志TAG
     */
    public static void log(String prefix, int value, String tag) {
        // No separator is added: prefix "err :" with value -1 logs "err :-1", always at error
        // level.
        Log.e(tag, prefix + value);
    }
}
