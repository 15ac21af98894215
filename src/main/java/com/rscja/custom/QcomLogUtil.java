package com.rscja.custom;

import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * 日志工具类，用于输出调试信息
 */
public final class QcomLogUtil {

    /**
     * 使用LogUtility_qcom输出调试日志。
     *
     * @param prefix 日志前缀
     * @param value  日志数值
     * @param tag    日志TAG
     */
    public static void log(String prefix, int value, String tag) {
        // Debug-level counterpart of LogUtil. The prefix and value are joined without a separator.
        LogUtility_qcom.myLogDebug(tag, prefix + value);
    }
}
