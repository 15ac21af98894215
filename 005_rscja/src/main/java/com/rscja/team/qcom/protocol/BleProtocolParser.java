/*
 * Sorts frames decoded by the base parser: tag frames (cmd 0xE1) go to the tag queue without a
 * rebuilt full frame, key frames (cmd 0xE6) go to the key callback, and all others are stored for
 * command lookups.
 */
package com.rscja.team.qcom.protocol;

import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class BleProtocolParser extends ProtocolParserBase {
    private String logTag6 = "UHFBleProtocolParseUtils";

    @Override
    public boolean wantsFullFrame(Frame cmd) {
        // Returning false for tag frames spares the base class from rebuilding fullData, which
        // stays null for them.
        if (cmd.cmd == 0xE1) {
            return false;
        }
        return true;
    }

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void acceptCmd(Frame cmd) {
        if (cmd.cmd == 0xE1) {
            tagCmdList.offer(cmd);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(logTag6, "tagCmdList 增加标签数据 data=" + StringUtility.bytes2HexString(cmd.data));
            }
        } else if (cmd.cmd == 0xE6) {
            // Key frames are dropped when no callback is set; the first data byte is passed on as
            // the key value.
            if (keyCallback != null) {
                keyCallback.onKeyDown(cmd.data[0]);
            }
        } else {
            // Drops frames older than 5 s, or the whole list when above 100, before adding under
            // the lock.
            addCmd(cmd);
        }
    }

    private KeyEventCallback keyCallback = null;

    public void setKeyCallback(KeyEventCallback callback) {
        this.keyCallback = callback;
    }
}
