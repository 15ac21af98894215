/*
 * Adds a tamper-alarm inventory mode on top of the UART UHF reader. A flag chooses how tags are
 * read. setEPCAndTamperAlarmMode sets it on success, and a successful setEPCMode or any free call
 * clears it. While it is set, inventorySingleTag and readTagFromBuffer call
 * readTagEPCAndTamperAlarm. That method gets a raw reply, either from a single-step command or
 * from the continuous buffer copied through two reused arrays. It hands the reply to
 * ParseEPCAndTamperAlarm, which fills PC, EPC, user data, RSSI and antenna.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.LogUtil;
import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

public class UhfTamperAlarmReader extends UhfUartDevice implements IRFIDWithUHFUARTUAE {
    public static UhfTamperAlarmReader instance;

    public UhfTamperAlarmReader() throws ConfigurationException {
    }

    /**
     * A ConfigurationException from the constructor reaches the caller, and instance stays null.
     */
    public synchronized static UhfTamperAlarmReader getInstance8() throws ConfigurationException {
        if (instance == null) {
            synchronized (UhfTamperAlarmReader.class) {
                if (instance == null) {
                    instance = new UhfTamperAlarmReader();
                }
            }
        }
        return instance;
    }

    /**
     * 设置盘存模式为EPC+TamperAlarm模式。
     *
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public synchronized boolean setEPCAndTamperAlarmMode() {
        // Calling setEPCAndTamperAlarm directly changes the device mode but not the flag, so reads
        // keep the base parsing.
        boolean res = setEPCAndTamperAlarm();
        if (res) {
            tamperAlarmEnabled = true;
        }
        return res;
    }

    /**
     * 设置为EPC模式。
     *
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public synchronized boolean setEPCMode() {
        boolean res = super.setEPCMode();
        if (res) {
            // The flag is cleared only on success, so a failed switch keeps tamper parsing on.
            tamperAlarmEnabled = false;
        }

        return res;
    }

    /**
     * 关闭连接
     */
    @Override
    public boolean free() {
        // Cleared before the base free and regardless of its result.
        tamperAlarmEnabled = false;
        return super.free();
    }

    /**
     * Read by readTagFromBuffer and inventorySingleTag to choose between tamper parsing and the
     * base parsing.
     */
    public boolean tamperAlarmEnabled = false;

    /**
     * 从缓冲区中获取已识读到的标签数据。
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (this.tamperAlarmEnabled) {
            return readTagEPCAndTamperAlarm(false);
        } else {
            return super.readTagFromBuffer();
        }
    }

    /**
     * 单步识读一枚标签数据。
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if (this.tamperAlarmEnabled) {
            return readTagEPCAndTamperAlarm(true);
        } else {
            return super.inventorySingleTag();
        }
    }

    /**
     * 设置盘存模式为EPC+TamperAlarm模式。
     *
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public synchronized boolean setEPCAndTamperAlarm() {
        // Zero means success. Any other code is logged and gives false.
        int ret = getDeviceAPI().UHFSetEPCUserMode((char) 3, 32, 1, 0, 0);
        if (ret == 0) {
            return true;
        }
        LogUtil.log("setEPCAndTamperAlarm() err :", ret, logTag);
        return false;
    }

    /**
     * 设置盘存模式为EPC+TamperAlarm模式时，读取标签数据。
     *
     * @param isSingleTag true 单步识读，false 从缓冲区读取。
     * @return 返回标签数据对象。如果为null，表示没有读到标签。
     */
    @Override
    public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingleTag) {
        UHFTAGInfo uhftagInfo = null;
        if (isSingleTag) {
            // 单步
            char[] cmd = getDeviceAPI().UHFInventorySingleEPCTIDUSER(0, 0);
            // cmd[0] is the status, and only status 0 is parsed.
            if (cmd != null && cmd[0] == 0) {
                uhftagInfo = ParseEPCAndTamperAlarm(cmd);
            }
        } else {
            // 连续
            // Clear the receive buffer before reading
            for (int i = 0; i < receiveBytes.length; i++) {
                receiveBytes[i] = 0;
            }
            // receiveBytes and receiveChars are instance fields reused by every continuous read.
            int res = getDeviceAPI().UHFGetReceived_EX2(receiveBytes);
            // -1 means the call failed, and byte 0 is the status. Either failing leaves the result
            // null.
            if (res != -1 && receiveBytes[0] == 0) {
                for (int i = 0; i < receiveBytes.length; i++) {
                    receiveChars[i] = (char) receiveBytes[i];
                }
                uhftagInfo = ParseEPCAndTamperAlarm(receiveChars);
            }
        }
        return uhftagInfo;
    }

    @Override
    public UHFTAGInfo ParseEPCAndTamperAlarm(char[] data) {
        UHFTAGInfo info = new UHFTAGInfo();

        if (data == null || data.length < 3) {
            return null;
        }
        // data[2] is the PC+EPC length. The PC is at chars 3 to 4, the EPC runs from 5 up to
        // upPos, and data[upPos] holds the user length.
        int nLenPC = (int) (data[2]);
        int nPosPC = 3;// 3 ...
        // USER区长度所在位置
        int upPos = nLenPC + 3;
        // The length must cover at least the two PC chars, and the user-length char must lie
        // inside data.
        if (nLenPC < 2 || upPos >= data.length) {
            return null;
        }
        int userPos = nLenPC + 4;
        int userEnd = userPos + data[upPos];
        int rssiEnd;
        int antEnd;

        // Example: with nLenPC 14 and data[17] = 4, user is chars 18 to 21, RSSI 22 to 23 and
        // antenna 24 to 25. A user length of 0 or 1 gives user "" and puts RSSI right after the
        // length char.
        if (userEnd - userPos > 1) {// 有值
            char[] user = Arrays.copyOfRange(data, userPos, userEnd);
            info.setUser(StringUtility.chars2HexString(user, user.length));
            rssiEnd = userEnd + 2;
            antEnd = userEnd + 4;
        } else {// 空值
            info.setUser("");
            rssiEnd = nLenPC + 6;
            antEnd = nLenPC + 8;
            userEnd = userPos;
        }
        if (antEnd > data.length) {
            return null;
        }

        char[] ant = Arrays.copyOfRange(data, rssiEnd, antEnd);
        char[] rssi = Arrays.copyOfRange(data, userEnd, rssiEnd);
        char[] pc = Arrays.copyOfRange(data, nPosPC, 5);
        char[] epc = Arrays.copyOfRange(data, 5, upPos);

        // The antenna is little-endian, so {0x01, 0x00} gives "1".
        int intAnt = ((ant[1] & 0xff) << 8) | (ant[0] & 0xff);
        String strAnt = intAnt + "";
        String strRssi = StringUtility.chars2HexString(rssi, rssi.length);
        String strPC = StringUtility.chars2HexString(pc, pc.length);
        String strEPC = StringUtility.chars2HexString(epc, epc.length);

        // Example: RSSI hex FC18 (64536) gives 999 / 10 = 99.9, stored as "-99.90". Results
        // outside (0, 200), such as FFFF giving 0, become "N/A".
        float rssi1 = (65535 - Integer.parseInt(strRssi, 16)) / 10.0F;
        String strRSSI = "N/A";
        if (rssi1 < 200.0F && rssi1 > 0.0F) {
            NumberFormat f = new DecimalFormat("##0.00");
            strRSSI = "-" + f.format(rssi1);
        }
        info.setAnt(strAnt);
        info.setRssi(strRSSI);
        info.setPc(strPC);
        info.setEPC(strEPC);
        return info;
    }

    public static final String logTag = StringConcat.concat(new StringBuilder(), StringUtility.TAG_PREFIX, "UHFUARTUAE");

    /**
     * 512-byte receive buffer reused by each continuous read. receiveChars must be at least as
     * long, since the copy loop indexes both arrays with the same bound.
     */
    public byte[] receiveBytes = new byte[512];

    public char[] receiveChars = new char[512];
}
