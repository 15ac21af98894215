/*
 * Sends Type B card commands through a UhfUsbDevice and returns the reply payload. Each method
 * builds a frame, exchanges it with sendAndReceiveDefault and returns null when the reply is null
 * or its byte 1 is non-zero. Otherwise it returns the bytes from index 2 on.
 */
package com.rscja.team.qcom.rfid.hf;

import com.rscja.deviceapi.interfaces.IHF14443B;
import com.rscja.team.qcom.usb.UhfUsbDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

public class Hf14443BReader extends HfReaderBase implements IHF14443B {
    public static final String LOG_TAG = "HF14443B";
    /**
     * Every exchange goes through this public channel, which is set once by the constructor.
     */
    public UhfUsbDevice channel = null;

    public Hf14443BReader(UhfUsbDevice dev) {
        this.channel = dev;
    }

    @Override
    public byte[] resetTypeB() {
        // Four-byte frame of 0x64 followed by the fixed bytes 0x01 0x00 0x00. getUidTypeB differs
        // only in its first byte, 0x65.
        byte[] cmdData = new byte[4];

        cmdData[0] = 0x64;
        cmdData[1] = 0x01;
        cmdData[2] = 0x00;
        cmdData[3] = 0x00;


        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "resetTypeB fail!");
            return null;
        }

        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);
    }

    @Override
    public byte[] getUidTypeB() {
        byte[] cmdData = new byte[4];

        cmdData[0] = 0x65;
        cmdData[1] = 0x01;
        cmdData[2] = 0x00;
        cmdData[3] = 0x00;


        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "getUidTypeB fail!");
            return null;
        }

        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);

    }

    @Override
    public byte[] sendCommand(byte[] commandData) {
        // commandData follows the 0x67 prefix unchanged, the same frame that cpuCommand in
        // Hf14443AReader builds. An empty array sends only the prefix.
        byte[] cmdData = new byte[commandData.length + 1];
        cmdData[0] = 0x67;

        System.arraycopy(commandData, 0, cmdData, 1, commandData.length);

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null ||dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "sendCommand fail!");
            return null;
        }
        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);
    }
}
