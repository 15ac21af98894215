/*
 * Sorts parsed frames from a reader. Command 131 carries tag data and goes to the inherited
 * cmdQueue. Every other command runs purgeStale and is then added to cmdList for callers waiting
 * on replies.
 */
package com.rscja.team.qcom.datahandle;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UhfUrAxDataHandle extends UhfDataHandleBase {
    private UhfProtocolParser tagHelper = null;
    private String tag4 = "UHFUrAxDataHandle";

    public UhfUrAxDataHandle() {
    }

    /**
     * Command 131 is accepted only while debug logging is enabled; every other code is always
     * accepted.
     */
    public boolean accept(CmdInfo cmd) {
        if (cmd.cmd == 131) {
            return LogUtility_qcom.isDebug();
        } else {
            return true;
        }
    }

    /**
     * purgeStale runs only for non-131 frames; tag frames go straight to the queue.
     */
    public void dispatch(CmdInfo cmdInfo) {
        if (cmdInfo.cmd == 131) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag4, "addCmdList 标签数据");
            }

            this.cmdQueue.offer(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag4, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytes2HexString(cmdInfo.data));
            }
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag4, "addCmdList 其他命令数据数据");
            }

            this.purgeStale();
            this.cmdList.add(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag4, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytes2HexString(cmdInfo.frame));
            }
        }

    }
}
