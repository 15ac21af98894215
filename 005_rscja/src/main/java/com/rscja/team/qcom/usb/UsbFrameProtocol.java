/*
 * A PL2302 USB port that registers itself as its own data callback, so every received chunk goes
 * into frameBuffer. buildFrame wraps a command code and parameters in an A5 5A frame with a
 * two-byte length, an XOR check and CR LF. sendAndReceive sends that frame and polls frameBuffer
 * every 50 ms for a 0xF3 reply until the timeout; sendCommand and sendDefaultCommand call it with
 * 2000 ms, the latter with command 0xF2.
 */
package com.rscja.team.qcom.usb;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.datahandle.UhfGenericDataHandle;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UsbFrameProtocol extends Pl2302UsbPort implements UsbBase_qcom.DataCallback {
    private String logTag7 = "R1HFUSB";
    private UhfGenericDataHandle frameBuffer = new UhfGenericDataHandle();

    final int frameHead1 = 0xA5;
    final int frameHead2 = 0x5A;
    final int frameCr = 13;
    final int frameLf = 10;

    public UsbFrameProtocol() {
        super();
        // Without this registration received bytes would never reach frameBuffer and every wait
        // would time out.
        this.setDataCallback(this);
    }

    
    public byte[] sendCommand(int cmd, byte[] data) {
        return sendAndReceive(cmd, data, 2000); 
    }

   
    public byte[] sendDefaultCommand(byte[] data) {
        return sendAndReceive(0xF2, data, 2000); 
    }

    /**
     * data must hold at least one byte once the send succeeds, because data[0] is read in the wait
     * loop even though buildFrame accepts null.
     */
    public byte[] sendAndReceive(int cmd, byte[] data, int timeout) {
        byte[] sendData = buildFrame(cmd, data);
        int length = sendData(sendData);
        LogUtility_qcom.myLogDebug(logTag7, "sendAndReceive==> send=" + StringUtility.bytesHexString(sendData));
        if (length > 0) {
            long startTime = android.os.SystemClock.elapsedRealtime();
            while (true) {
                // The reply is looked up with code 0xF3 and the first parameter byte whatever cmd
                // was sent.
                UhfDataHandleBase.CmdInfo cmdInfo = frameBuffer.waitLatest(0xF3, data[0]); 
                if (cmdInfo != null) {
                    LogUtility_qcom.myLogDebug(logTag7, "sendAndReceive==> cmdInfo.data=" + StringUtility.bytesHexString(cmdInfo.data) + "  cmdInfo.fulldata=" + StringUtility.bytesHexString(cmdInfo.frame));
                    return cmdInfo.data;
                }
                // The time check comes after each lookup, so at least one lookup happens even with
                // a timeout of 0.
                if (android.os.SystemClock.elapsedRealtime() - startTime > timeout)
                    break;
                android.os.SystemClock.sleep(50);
            }
        }
        return null;
    }

    @Override
    public void getData(byte[] buffer) {
        frameBuffer.receive(buffer); 
    }

    /**
     * 组帧: A5 5A + 长度(2字节) + 指令 + 数据 + 异或校验 + 0D 0A
     */
    protected byte[] buildFrame(int cmd, byte[] param) {
        if (param == null) {
            param = new byte[0];
        }
        // Frame size is 8 plus the parameters: two head bytes, two length bytes, command, check
        // byte, CR and LF.
        byte[] sendData = new byte[8 + param.length];

        int i = 0;
        sendData[i++] = (byte) 0xA5;
        sendData[i++] = (byte) 0x5A;

        // The length is written high byte first; lengths above 65535 lose their upper bits in the
        // cast.
        sendData[i++] = (byte) ((8 + param.length) / 256);
        sendData[i++] = (byte) ((8 + param.length) % 256);

        sendData[i++] = (byte) cmd;

        for (int j = 0; j < param.length; j++) {
            sendData[i++] = param[j];
        }
        int crcValue = 0;
        // The XOR covers the length, command and parameter bytes but not the A5 5A head; for cmd
        // 0xF2 and param {0x01} it gives 00^09^F2^01 = FA, so the frame is A5 5A 00 09 F2 01 FA 0D
        // 0A.
        for (int j = 2; j < i; j++) {
            crcValue ^= sendData[j];
        }
        sendData[i++] = (byte) (crcValue);

        sendData[i++] = (byte) frameCr;
        sendData[i++] = (byte) frameLf;


        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag7,
                    Integer.toHexString(cmd) + "==>makeSendData的数据:" + StringUtility.bytesHexString(sendData, sendData.length));
        }

        return sendData;
    }

}
