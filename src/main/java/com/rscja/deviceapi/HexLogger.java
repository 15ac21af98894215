/*
 * Appends the hex text of bytes to the caller's builder, changing it in place, then logs the whole
 * message at debug level.
 */
package com.rscja.deviceapi;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public final class HexLogger {
    public static void logHexBytes(byte[] bytes, StringBuilder logMessage, String logTag) {
        LogUtility_qcom.myLogDebug(logTag, logMessage.append(StringUtility.bytesHexString(bytes)).toString());
    }
}
