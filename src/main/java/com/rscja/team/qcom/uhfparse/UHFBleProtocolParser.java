/*
 * Specializes the frame parser for the Bluetooth protocol: parse in the base class decodes frames
 * and passes each one to filter and then to dispatch here. Command 230 goes to the key callback
 * with its first data byte. 0xE1 tag packets go to the tag queue. All other replies are stored in
 * the shared packet list for later retrieval.
 */
package com.rscja.team.qcom.uhfparse;

import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * @Description 蓝牙系列协议解析
 */
public class UHFBleProtocolParser extends UHFProtocolParseBase {

    public String tag = "UHFBleProtocolParseUtils";

    public boolean enabled = false;

    public KeyEventCallback keyEventCallback = null;

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyEventCallback = callback;
    }

    @Override
    public boolean filter(Packet packet) {
        // Tag reports (0xE1) skip the frame rebuild in parse, so their frame field stays null;
        // every other command gets a full copy of its frame.
        if (packet.cmd == 0xE1) {
            return false;
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void dispatch(Packet packet) {
        switch (packet.cmd) {
            case 230: {
                if (keyEventCallback != null) {
                    keyEventCallback.onKeyDown(packet.data[0]);
                }
                break;
            }
            case 0xE1: {
                tagQueue.offer(packet);
                if (LogUtility_qcom.isDebug())  LogUtility_qcom.myLogInfo(tag, "tagCmdList 增加标签数据 data=" + StringUtility.bytes2HexString(packet.data));
                break;
            }
            default: {
                // Other replies go to packetList under the lock, which is first pruned of packets
                // older than 5000 ms, or emptied if it holds more than 100.
                addPacket(packet);
            }
        }
    }

}
