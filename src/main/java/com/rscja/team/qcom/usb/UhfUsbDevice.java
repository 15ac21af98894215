/*
 * Frames commands for a UHF reader over the inherited PL2302 USB port and matches replies through
 * a PassThroughUhfHandle. makeSendData wraps a command and payload in an A5 5A head, a two-byte
 * length, an XOR checksum and a 0D 0A tail. sendAndReceiveWithTimeout sends that frame, then polls
 * the handler until a parsed reply appears or the time runs out. Incoming USB bytes reach the
 * handler through getData, because the constructor registers this object as its own data callback.
 */
package com.rscja.team.qcom.usb;

import android.os.SystemClock;

import com.rscja.team.qcom.uhfhandler.PassThroughUhfHandle;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * UHF USB 设备，按 A5 5A ... 0D 0A 帧格式收发
 */
public class UhfUsbDevice extends Pl2302UsbPort implements UsbBase_qcom.DataCallback {
    public String tag = "R1HFUSB"; // 日志前缀

    public final int headByte1 = 0xA5;
    public final int headByte2 = 0x5A;
    public final int tailByte1 = 0x0D;
    public final int tailByte2 = 0x0A;

    // 指令包解析处理器（本类独占）
    public PassThroughUhfHandle uhfHandler = new PassThroughUhfHandle();

    /**
     * Registering itself means bytes read by the port are fed to uhfHandler; if another data
     * callback is set on this port later, the handler stops receiving and the waits here time out.
     */
    public UhfUsbDevice() {
        super();
        // 设置数据回调为自身
        setDataCallback(this);
    }

    /**
     * 发送指定cmd并等待响应（超时2000毫秒）
     */
    public byte[] sendAndReceive(int cmd, byte[] data) {
        // The reply awaited is command 0xF3 whatever cmd is, because sendAndReceiveWithTimeout
        // fixes that value.
        return sendAndReceiveWithTimeout(cmd, data, 2000);
    }

    /**
     * 以命令0xF2发送并等待响应（超时2000毫秒）
     */
    public byte[] sendAndReceiveDefault(byte[] data) {
        return sendAndReceiveWithTimeout(0xF2, data, 2000);
    }

    /**
     * 发送cmd并等待指定超时返回目标命令的数据负载
     * @param timeout 超时（毫秒）
     */
    public byte[] sendAndReceiveWithTimeout(int cmd, byte[] data, int timeout) {
        // The reply is matched on command 0xF3 and on data[0], so data needs at least one byte
        // even though makeSendData accepts null. A send result of zero or less returns null
        // without waiting.
        byte[] cmddata = makeSendData(cmd, data);
        int result = sendData(cmddata);
        LogUtility_qcom.myLogDebug(tag, "sendAndReceive==> send=" + StringUtility.bytesHexString(cmddata));
        if (result <= 0) return null;

        long start = SystemClock.elapsedRealtime();
        boolean found = false;
        CmdInfo cmdInfo = null;

        // 轮询等待解析器就绪（目标命令 0xF3 + 查询字节=data[0]）
        while (!found) {
            cmdInfo = uhfHandler.waitLatest(0xF3, data[0], 0);
            if (cmdInfo != null) {
                found = true;
                break;
            }
            // The clock is checked only after each query, so a reply that is already parsed is
            // returned even with a zero timeout. With the 50 ms sleep, the wait can run up to
            // about 50 ms past the timeout.
            if (SystemClock.elapsedRealtime() - start > timeout) {
                // 超时
                return null;
            }
            SystemClock.sleep(50);
        }

        if (found && cmdInfo != null) {
            LogUtility_qcom.myLogDebug(tag, "sendAndReceive==> cmdInfo.data=" + StringUtility.bytesHexString(cmdInfo.data)
                    + "  cmdInfo.fulldata=" + StringUtility.bytesHexString(cmdInfo.frame));
            // Only the payload is returned; the full frame is logged and then dropped.
            return cmdInfo.data;
        } else {
            return null;
        }
    }

    @Override
    public void getData(byte[] data) {
        // 收到USB数据 -> 交给解析器处理
        uhfHandler.receive(data);
    }

    /**
     * 构造发送帧:
     * | a5 5a | len(hi) | len(lo) | cmd | payload | checksum | 0d 0a |
     * len = 8 + payload长度（整帧长度）
     */
    public byte[] makeSendData(int cmd, byte[] data) {
        if (data == null) data = new byte[0];

        // The eight framing bytes are two head, two length, one command, one checksum and two
        // tail. For cmd 0xF2 and payload {0x01}, dataLen is 9 and the frame is A5 5A 00 09 F2 01
        // FA 0D 0A.
        int dataLen = data.length + 8;
        byte[] datas = new byte[dataLen];
        int loc = 0;

        // 包头
        datas[loc++] = (byte) headByte1;
        datas[loc++] = (byte) headByte2;

        // 长度（高/低）：总帧长度（含尾0D 0A）
        datas[loc++] = (byte) ((dataLen) / 256);
        datas[loc++] = (byte) ((dataLen) % 256);

        // 命令
        datas[loc++] = (byte) cmd;

        // 负载
        for (byte b : data) {
            datas[loc++] = b;
        }

        // 校验：从“长度高”开始异或到“负载结束”
        byte cs = 0;
        // Starting at index 2 skips the head bytes; in the example, 00 ^ 09 ^ F2 ^ 01 gives FA.
        // The checksum and tail are written afterwards, so the checksum does not cover them.
        for (int i = 2; i < loc; ++i) {
            cs ^= datas[i];
        }
        datas[loc++] = cs;

        // 包尾
        datas[loc++] = (byte) tailByte1;
        datas[loc++] = (byte) tailByte2;

        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(tag, Integer.toHexString(cmd) + "==>makeSendData的数据:"
                    + StringUtility.bytesHexString(datas, datas.length));
        }
        return datas;
    }
}
