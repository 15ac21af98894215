/*
 * Extends the UART reader with a mode that reports EPC data together with tamper-alarm data.
 * setEPCAndTamperAlarmMode switches the reader to this mode, and only when the switch succeeds it
 * sets a flag. While the flag is set, readTagFromBuffer and inventorySingleTag go through
 * readTagEPCAndTamperAlarm instead of the base methods. setEPCMode and free clear the flag. Raw
 * frames from the device API are decoded by ParseEPCAndTamperAlarm into a UHFTAGInfo holding
 * antenna, RSSI, PC, EPC and user data.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UHFUartDevice;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

public class UHFEPCTamperAlarmAPI extends UHFUartDevice implements IRFIDWithUHFUARTUAE  {
    /**
     * Reused by every buffered read; readTagEPCAndTamperAlarm zeroes receiveBuffer and then copies
     * it into epcBuffer before each parse.
     */
    private byte[] receiveBuffer = new byte[512];
    private char[] epcBuffer = new char[512];
    /**
     * Chooses the tamper-alarm parser over the base one. It changes only on a successful mode
     * command or on free.
     */
    private boolean tamperAlarmEnabled = false;

    private static UHFEPCTamperAlarmAPI instance;
    private static final String LOG_TAG = StringUtility.TAG_PREFIX + "UHFUARTUAE";
    /**
     * 单例模式，获取UHFUARTUAE实例
     * @return UHFUARTUAE单例
     * @throws ConfigurationException
     */
    public static synchronized UHFEPCTamperAlarmAPI getInstance5() throws ConfigurationException {
        if (instance == null) {
            synchronized (UHFEPCTamperAlarmAPI.class) {
                if (instance == null) {
                    instance = new UHFEPCTamperAlarmAPI();
                }
            }
        }
        return instance;
    }

    protected UHFEPCTamperAlarmAPI() throws ConfigurationException {
        super();
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarmMode() {
        boolean result = setEPCAndTamperAlarm();
        if(result) tamperAlarmEnabled = true;
        return result;
    }

    @Override
    public synchronized boolean setEPCMode(){
        boolean result = super.setEPCMode();
        if(result) tamperAlarmEnabled = false;
        return result;
    }

    @Override
    public boolean free() {
        // Cleared before the base free, so any later read falls back to the base parsing path.
        tamperAlarmEnabled = false;
        return super.free();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if(tamperAlarmEnabled) {
            return readTagEPCAndTamperAlarm(false);
        }else {
            return super.readTagFromBuffer();
        }
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag(){
        if(tamperAlarmEnabled) {
            return readTagEPCAndTamperAlarm(true);
        }else {
            return super.inventorySingleTag();
        }
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarm() {
        int error;
        error = getDeviceAPI().UHFSetEPCUserMode( (char) 0x3, (byte) 0x20, (byte) 1, ( byte)0);
        // The device call returns 0 on success; any other code is logged and reported as false.
        if(error == 0) return true;
        Log.e(LOG_TAG, "setEPCAndTamperAlarm() err :" + error);
        return false;
    }

    @Override
    public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingleTag){
        byte[] buffer = receiveBuffer;
        if(isSingleTag){
            char[] multilabeldata = getDeviceAPI().UHFInventorySingleEPCTIDUSER((byte) 0, (byte) 0);
            // The first element is a status code, and 0 means tag data follows. A null result or a
            // nonzero status ends in null.
            if (multilabeldata != null && multilabeldata[0] == 0) {
                return ParseEPCAndTamperAlarm(multilabeldata);
            }

        }else {
            int i, len = buffer.length;

            // Zeroing the buffer stops bytes left over from an earlier, longer frame from being
            // read as part of this one.
            for (i = 0; i < len; i++) {
                buffer[i] = (byte) 0x00;
            }
            int err = getDeviceAPI().UHFGetReceived_EX2(receiveBuffer);
            if (err != -1 && receiveBuffer[0] == (byte) 0) {
                len = buffer.length;
                // Each byte is widened to a char because the parser works on char arrays.
                for (i = 0; i < len; i++) {
                    epcBuffer[i] = (char) buffer[i];
                }

                return ParseEPCAndTamperAlarm(epcBuffer);
            }
        }
        return null;
    }


    @Override
    public UHFTAGInfo ParseEPCAndTamperAlarm(char[] data) {
        int startIndexOfEPC, lengthOfEPC;
        int startIndexOfRSSI;
        int startIndexOfUser = 0, lengthOfUser = 0;
        int startIndexOfAnt = 0;
        int startIndexOfPC;
        UHFTAGInfo info = new UHFTAGInfo();
        startIndexOfPC = 3;
        // data[2] 为PC+EPC的长度
        lengthOfEPC = data[2];
        startIndexOfEPC = startIndexOfPC + 2;
        startIndexOfRSSI = startIndexOfPC + (lengthOfEPC);
        lengthOfUser = data[startIndexOfRSSI];
        startIndexOfUser = startIndexOfRSSI + 1;
        // This reduces to lengthOfUser > 1. A length of 0 or 1 is reported as empty user data,
        // RSSI is read at the user start, and the antenna is read two positions later.
        if ((startIndexOfUser + lengthOfUser) - startIndexOfUser > 1) {
            char[] user = Arrays.copyOfRange(data, startIndexOfUser, startIndexOfUser + lengthOfUser);
            info.setUser(StringUtility.chars2HexString(user, user.length));
            startIndexOfAnt = startIndexOfUser + lengthOfUser + 2;
            startIndexOfUser = startIndexOfUser+lengthOfUser;
        } else {
            info.setUser("");
            startIndexOfAnt = startIndexOfUser + 2;
        }
        char[] ant = Arrays.copyOfRange(data, startIndexOfAnt, startIndexOfAnt + 2);
        char[] ryssi = Arrays.copyOfRange(data, startIndexOfUser , startIndexOfUser + 2);
        char[] pc = Arrays.copyOfRange(data, startIndexOfPC, startIndexOfPC + 2);
        char[] epc = Arrays.copyOfRange(data, startIndexOfEPC, startIndexOfRSSI);
        // The antenna number is little endian: ant[0] is the low byte and ant[1] the high byte.
        String antStr = ((ant[1] & 0xFF) << 8 | ant[0] & 0xFF) + "";
        String userReserved = StringUtility.chars2HexString(ryssi, ryssi.length);
        String pcData = StringUtility.chars2HexString(pc, pc.length);
        String epcData = StringUtility.chars2HexString(epc, epc.length);

        int userIntR = Integer.parseInt(userReserved, 16);
        // RSSI is (65535 - raw) / 10; for example 0xFC18 = 64536 gives 99.9, shown as "-99.90".
        // Results outside 0..200 (exclusive) stay "N/A".
        float rssir = (65535 - userIntR);
        rssir = rssir / 10;
        String vali = "N/A";
        if (rssir < 200 && rssir > 0) {
            DecimalFormat d = new DecimalFormat("##0.00");
            vali = "-" + d.format(rssir);
        }
        info.setAnt(antStr);
        info.setRssi(vali);
        info.setPc(pcData);
        info.setEPC(epcData);
        return info;
    }


}
