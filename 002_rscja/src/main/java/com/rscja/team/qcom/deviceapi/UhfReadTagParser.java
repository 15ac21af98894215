/*
 * Parses frames that pack several tags into one payload, as well as single inventory records. Both
 * hand each tag's bytes to UHFProtocolParser.parseReadTagDataNoRule, with a different final flag
 * for each. The request for reading tags is a fixed byte frame taken from a hex constant, with no
 * parameters encoded.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class UhfReadTagParser extends UhfProtocolParser {

    public UhfReadTagParser() {

    }

    @Override
    public byte[] getReadTagSendData() {
        byte[] sendData = StringUtility.hexString2Bytes("A55A0008EBE30D0A");
        return sendData;
    }

    @Override
    public ArrayList<UHFTAGInfo> parseReadTagData(CmdInfo receivedFrame) {
        if (receivedFrame == null) {
            return null;
        }
        byte[] epc_tid_userData = receivedFrame.data;  //EPC、TID、USER数据

        // At least three bytes are needed: a count, the first tag's length and one data byte.
        // Shorter or null payloads give null.
        if (epc_tid_userData == null || epc_tid_userData.length < 3) {
            return null;
        }

        ArrayList<UHFTAGInfo> uhftagInfoList = new ArrayList<>();

        if (epc_tid_userData != null && epc_tid_userData.length > 0) {
            if (LogUtility_qcom.isDebug()) {
                printLog("parseReadTagDataEPC_TID_USER 纯数据:" + StringUtility.bytesHexString(epc_tid_userData, epc_tid_userData.length));
            }
            // 第一个字节为标签个数，之后每个标签前有一个长度字节
            int tagCounter = epc_tid_userData[0] & 0xFF;
            // Byte 0 is the tag count, and each tag is preceded by its own length byte. For
            // example, [2, 3, a, b, c, 2, d, e] yields bytes a–c, then reads length 2 at index 5
            // and yields d–e.
            int len = epc_tid_userData[1] & 0xFF;
            int start = 2;
            int end = start + len;

            printLog("parseReadTagDataEPC_TID_USER 标签个数：" + tagCounter);
            for (int i = 0; i < tagCounter; i++) {
                // A tag whose declared length runs past the payload ends parsing, keeping only the
                // tags parsed before it.
                if (epc_tid_userData.length < end) {
                    break;
                }
                byte[] oneTag = Arrays.copyOfRange(epc_tid_userData, start, end);
                UHFTAGInfo tag = UHFProtocolParser.parseReadTagDataNoRule(oneTag, false);

                // A tag that fails to parse is left out, but the walk still moves on to the next
                // length byte.
                if (tag != null) {
                    uhftagInfoList.add(tag);
                }
                if (LogUtility_qcom.isDebug()) {
                    printLog("parseReadTagDataEPC_TID_USER Data:  info=" + tag);
                }
                if (tag == null || tag.getEPC() == null) {
                    if (LogUtility_qcom.isDebug()) {
                        printLog("异常数据原始数据" + StringUtility.bytesHexString(oneTag, oneTag.length));
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        printLog("第" + i + "张标签：" + tag.getEPC());
                    }
                }

                // Stops after the announced count, or when no byte remains to hold the next
                // length.
                if (i == tagCounter - 1 || end >= epc_tid_userData.length) {
                    break;
                }
                len = epc_tid_userData[end] & 0xFF;
                start = end + 1;
                end = start + len;
            }
        }

        // An empty result is turned into null, so callers see null both for a bad frame and for
        // one with no parsable tag.
        if (uhftagInfoList.size() > 0) {
            return uhftagInfoList;
        }
        return null;
    }

    @Override
    public UHFTAGInfo parseInventorySingleTagData(byte[] epc_tid_userData) {
        printLog("parseInventorySingleTagData 11");
        // Unlike parseReadTagData, empty or null input throws IllegalArgumentException instead of
        // returning null.
        if (epc_tid_userData == null || epc_tid_userData.length == 0) {
            throw new IllegalArgumentException();
        }
        UHFTAGInfo tag = UHFProtocolParser.parseReadTagDataNoRule(epc_tid_userData, true);
        return tag;
    }
}
