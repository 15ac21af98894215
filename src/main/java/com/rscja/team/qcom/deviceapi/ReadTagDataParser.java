/*
 * Parses reader replies into tag records and supplies a fixed command frame for reading tag data.
 * In parseReadTagData the reply starts with a tag count and the first tag's length. Each tag's
 * bytes are then followed by the next tag's length byte. Every slice is decoded by
 * UHFProtocolParser.parseReadTagDataNoRule with the flag false. Single inventory frames go to the
 * same decoder with the flag true.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadTagDataParser extends UhfProtocolParserQcom {

    public ReadTagDataParser() {
        super();
    }

    @Override
    public byte[] getReadTagSendData() {
        return StringUtility.hexString2Bytes("A55A0008EBE30D0A");
    }

    public ArrayList<UHFTAGInfo> parseReadTagData(CmdInfo cmdInfo) {
        // Fewer than three bytes cannot hold a count, a length and any tag byte, so null is
        // returned, the same result as finding no tags.
        if (cmdInfo == null || cmdInfo.data == null || cmdInfo.data.length < 3) {
            return null;
        }

        byte[] data = cmdInfo.data;
        ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();
        if (data != null && data.length > 0) {
            if (LogUtility_qcom.isDebug()) {
                logDebug("parseReadTagDataEPC_TID_USER 纯数据:" + StringUtility.bytesHexString(data, data.length));
            }
            // Layout example: data = [2, 3, a, b, c, 2, d, e] gives tag one at indexes 2..4, its
            // successor's length 2 at index 5, and tag two at indexes 6..7, ending exactly at
            // length 8.
            int tagCount = data[0] & 0xff;
            int tagLenInfo = data[1] & 0xff;
            int epcStartIndex = 2;
            int epcEndIndex = epcStartIndex + tagLenInfo;

            logDebug("parseReadTagDataEPC_TID_USER 标签个数："+tagCount);

            // 每个标签数据前有一个长度字节
            for (int i = 0; i < tagCount && data.length >= epcEndIndex; i++) {
                byte[] tagData = Arrays.copyOfRange(data, epcStartIndex, epcEndIndex);

                UHFTAGInfo info = UHFProtocolParser.parseReadTagDataNoRule(tagData, false);
                if (info != null) {
                    tagList.add(info);
                }
                if (LogUtility_qcom.isDebug()) {
                    logDebug("parseReadTagDataEPC_TID_USER Data: " + " info=" + info);
                }
                if (info != null && info.getEPC() != null) {
                    if (LogUtility_qcom.isDebug()) {
                        logDebug("第" + i + "张标签：" + info.getEPC());
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        logDebug("异常数据原始数据" + StringUtility.bytesHexString(tagData, tagData.length));
                    }
                }
                // Stops after the announced count or when no length byte follows the current tag;
                // otherwise the byte right after the tag gives the next length.
                if (i == tagCount - 1 || epcEndIndex >= data.length) {
                    break;
                } else {
                    tagLenInfo = data[epcEndIndex] & 0xff;
                    epcStartIndex = epcEndIndex + 1;
                    epcEndIndex = epcStartIndex + tagLenInfo;
                }
            }
        }

        // An empty result becomes null, so callers see null both for bad input and for replies in
        // which no tag decoded.
        if (tagList.size() > 0) {
            return tagList;
        }
        return null;
    }

    @Override
    public UHFTAGInfo parseInventorySingleTagData(byte[] data) {
        logDebug("parseInventorySingleTagData 11");
        // Unlike parseReadTagData, empty or null input here throws instead of returning null.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        } else {
            return UHFProtocolParser.parseReadTagDataNoRule(data, true);
        }
    }
}
