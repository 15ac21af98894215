/*
 * Separates tag frames from command replies: 0x83 frames go onto cmdQueue and all others through
 * purgeStale and then addCmd. accept turns 0x83 frames away unless debug logging is on, and
 * accepts every other frame.
 */
package com.rscja.team.qcom.uhfhandler;

import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * UHF 数据处理
 */
public class UhfUrAxDataHandler extends UhfDataHandleBase {

    public String tag = "UHFUrAxDataHandle";
    public UhfProtocolParser cmdProcessor = null;

    @Override
    public boolean accept(CmdInfo info) {

        int cmdType = info.cmd;
        // Whether 0x83 frames are taken depends on LogUtility_qcom.isDebug() at the moment accept
        // is called, so the same frame type can be accepted or rejected as logging changes.
        if (cmdType == 0x83) {
            if (LogUtility_qcom.isDebug()) {
                return true;
            } else{
                return false;
            }

        }
        return true;
    }

    @Override
    public void dispatch(CmdInfo info) {
        int cmdType = info.cmd;
        if (cmdType == 0x83) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag,"addCmdList 标签数据");
            }
            // Tag frames skip purgeStale and addCmd and are only queued for the tag reader.
            cmdQueue.offer(info);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytes2HexString(info.data));
            }
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag,"addCmdList 其他命令数据数据");
            }
            purgeStale();
            addCmd(info);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytes2HexString(info.frame));
            }
        }
    }


}
