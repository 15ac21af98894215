/*
 * Turns a multi-tag reply payload into a list of UHFTAGInfo. Byte 0 is the tag count and byte 1 is
 * the first record's length. Every later record is preceded by its own length byte. Each record is
 * parsed under the given TagInfoRule.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.custom.MessageBuilder;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class UhfTagDataParser extends UhfProtocolParserQcom{


    /**
     * 返回读多标签的指令
     *
     * @return 返回读多标签的指令
     * 0xA5 0x5A 0x00 0x08 0xEB(读标签起手式) 0xE3 0x0D 0x0A
     */
    @Override
    public byte[] getReadTagSendData() {
        return StringUtility.hexString2Bytes("A55A0008EBE30D0A");
    }


    public ArrayList<UHFTAGInfo> parseTagData(UhfDataHandleBase.CmdInfo cmdInfo,TagInfoRule tagInfoRule) {

        // Payloads under 3 bytes are rejected, so data[0] and data[1] always exist below.
        if(cmdInfo==null ||cmdInfo.data==null || cmdInfo.data.length <3)return null;
        ArrayList<UHFTAGInfo> list = new ArrayList<>();

        byte[] data = cmdInfo.data;
        if (data != null && data.length > 0) {

            if (LogUtility_qcom.isDebug()) {
                logDebug("parseReadTagDataEPC_TID_USER "+ "纯数据:" + StringUtility.bytesHexString(data, data.length));
            }

            int tagCount = data[0]&0xFF;
            int epcLength = data[1]&0xFF;
            int startIndex = 2;
            // E.g. {2,3,a,b,c,2,d,e}: the first record spans indexes 2..4, the length byte at
            // index 5 is 2, and the second record spans 6..7.
            int endIndex = 2 + epcLength;

            logDebug("parseReadTagDataEPC_TID_USER "+ "标签个数："+ tagCount);

            byte[] tmpData;

            for (int i = 0; i < tagCount; i++) {

                // A truncated record ends the loop, and records parsed before it are still
                // returned.
                if (data.length < endIndex){
                    break;
                }

                tmpData=Arrays.copyOfRange(data, startIndex, endIndex);
                UHFTAGInfo info=UHFProtocolParser.parseReadTagDataWithRule(tmpData, tagInfoRule);
                // A record that fails to parse is dropped, but the cursor still moves past it, so
                // the following records stay aligned.
                if(info!=null)list.add(info);
                if(LogUtility_qcom.isDebug()){
                    logDebug("parseReadTagDataEPC_TID_USER "+"Data:  info="+ info);
                }
                if(info==null || info.getEPC()==null){
                    if (LogUtility_qcom.isDebug())
                        logDebug("异常数据原始数据" + StringUtility.bytesHexString(tmpData, tmpData.length));
                }else{
                    if (LogUtility_qcom.isDebug())
                        logDebug(MessageBuilder.buildMessage("第", i, "张标签：").append(info.getEPC()).toString());
                }
                // Stops after tagCount records or when no length byte remains.
                if(i == tagCount - 1 || endIndex >= data.length){
                    break;
                }else{
                    epcLength = data[endIndex] & 0xFF;
                    startIndex = endIndex + 1;
                    endIndex = startIndex + epcLength;
                }
            }
        }
        // An empty list becomes null, so callers get null both for bad input and for no tags.
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

}
