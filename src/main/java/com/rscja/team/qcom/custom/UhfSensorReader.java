/*
 * Reads sensor tags through two channels: per-tag reads and writes by EPC, and an inventory flow.
 * In the inventory flow, inventoryTempTag or inventoryTempTag_OnChipRSSI_TempeCode starts the
 * device. The matching uhfGetTempTagReceived method then fetches one reply into a 150-char buffer
 * and parses it by offsets. Both flows share encodePower, which turns the power argument into two
 * chars. Per-tag methods take the hex data from index 2 of the reply onward. The two parsers
 * differ only in which fields follow the variable-length PC+EPC and extra data.
 */
package com.rscja.team.qcom.custom;

import android.text.TextUtils;

import com.rscja.custom.UHFSensorCalibrationAPI;
import com.rscja.custom.interfaces.IRFIDWithUHFJieCe;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * Reader for sensor tags. Each read method addresses one tag by EPC and sends the access password
 * and the encoded power. It returns hex data only when the reply's first char is the status 0.
 */
public class UhfSensorReader extends UhfUartDevice implements IRFIDWithUHFJieCe {
    public static UhfSensorReader instance;

    public UhfSensorReader() throws ConfigurationException {
    }

    /**
     * Returns null if the constructor throws, and tries again on the next call.
     */
    public synchronized static UhfSensorReader getInstance6() {
        if (instance == null) {
            synchronized (UhfSensorReader.class) {
                if (instance == null) {
                    try {
                        instance = new UhfSensorReader();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public String readSensorCode(String epc, int pwd, int power) {
        if (TextUtils.isEmpty(epc)) {
            return null;
        }
        // An EPC that does not decode gives null before anything is sent.
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return null;
        }
        char[] powerChars = encodePower(power);
        // pwd is cast to char, so only its low 16 bits are sent. For example, 0x12345678 goes out
        // as 0x5678.
        char[] chars = getDeviceAPI().UHFGetSensorCode(epcBytes, (char) pwd, powerChars);
        if (chars != null && chars[0] == 0) {
            char[] dataBuffer = new char[2];
            // The payload starts at index 2. Two chars give a 4-digit hex string.
            dataBuffer[0] = chars[2];
            dataBuffer[1] = chars[3];
            return StringUtility.chars2HexString(dataBuffer, dataBuffer.length);
        }
        return null;
    }

    @Override
    public String readCalibrationData(String epc, int pwd, int power) {
        if (TextUtils.isEmpty(epc)) {
            return null;
        }
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return null;
        }
        char[] powerChars = encodePower(power);
        char[] chars = getDeviceAPI().UHFGetCalibrationData(epcBytes, (char) pwd, powerChars);
        if (chars != null && chars[0] == 0) {
            // Eight chars, from index 2 to index 9, give a 16-digit hex string.
            char[] dataBuffer = new char[8];
            for (int i = 0; i < dataBuffer.length; i++) {
                dataBuffer[i] = chars[i + 2];
            }
            return StringUtility.chars2HexString(dataBuffer, dataBuffer.length);
        }
        return null;
    }

    @Override
    public String readOnChipRSSI(String epc, int pwd, int power) {
        if (TextUtils.isEmpty(epc)) {
            return null;
        }
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return null;
        }
        char[] powerChars = encodePower(power);
        char[] chars = getDeviceAPI().UHFGetOnChipRSSI(epcBytes, (char) pwd, powerChars);
        if (chars != null && chars[0] == 0) {
            // Same two-char slice as readSensorCode.
            char[] dataBuffer = new char[2];
            dataBuffer[0] = chars[2];
            dataBuffer[1] = chars[3];
            return StringUtility.chars2HexString(dataBuffer, dataBuffer.length);
        }
        return null;
    }

    @Override
    public String readTempertureCode(String epc, int pwd, int power) {
        if (TextUtils.isEmpty(epc)) {
            return null;
        }
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return null;
        }
        char[] powerChars = encodePower(power);
        char[] chars = getDeviceAPI().UHFGetTempertureCode(epcBytes, (char) pwd, powerChars);
        if (chars != null && chars[0] == 0) {
            char[] dataBuffer = new char[2];
            dataBuffer[0] = chars[2];
            dataBuffer[1] = chars[3];
            return StringUtility.chars2HexString(dataBuffer, dataBuffer.length);
        }
        return null;
    }

    @Override
    public String readOnChipRSSIAndTempCode(String epc, int pwd, int power) {
        if (TextUtils.isEmpty(epc)) {
            return null;
        }
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return null;
        }
        char[] powerChars = encodePower(power);
        char[] chars = getDeviceAPI().UHFGetOnChipRSSIAndTempCode(epcBytes, (char) pwd, powerChars);
        if (chars != null && chars[0] == 0) {
            // Four chars, from index 2 to index 5, give an 8-digit hex string.
            char[] dataBuffer = new char[4];
            dataBuffer[0] = chars[2];
            dataBuffer[1] = chars[3];
            dataBuffer[2] = chars[4];
            dataBuffer[3] = chars[5];
            return StringUtility.chars2HexString(dataBuffer, dataBuffer.length);
        }
        return null;
    }

    @Override
    public boolean inventoryTempTag(int pwd, int power) {
        char[] powerChars = encodePower(power);
        // Only starts the inventory. Tags are then fetched with uhfGetTempTagReceived.
        int res = getDeviceAPI().UHFInventoryTempTag((char) pwd, powerChars);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public UHFSensorCalibrationAPI.TempTagInfo uhfGetTempTagReceived() {
        char[] dataBuffer = new char[150];

        // A positive ret means a reply was copied into dataBuffer. Anything else gives null.
        int ret = getDeviceAPI().UHFGetTempTagReceived(dataBuffer);

        if (ret > 0) {
            // dataBuffer[0] is the PC+EPC length. It must cover the two PC chars and leave room
            // for the extra-data length char that follows.
            final char dataLen = dataBuffer[0];
            if (dataLen < 2 || dataLen + 1 >= dataBuffer.length) {
                return null;
            }
            // With extra data, it starts after its length char. With none, uiPos is the length
            // char's own index. Example: dataLen 14 and uiLen 0 give uiPos 15. dataLen 14 and
            // uiLen 4 give uiPos 16 and extra data in chars 16 to 19.
            final char uiLen = dataBuffer[dataLen + 1];
            int uiPos = 0;
            if (uiLen > 0) {
                uiPos = dataLen + 2;
            } else {
                uiPos = dataLen + 1;
            }

            // 附加数据的起始位置，各字段紧跟其后
            int tidPos = uiPos + uiLen;
            // The last slice ends at tidPos + 18, so this keeps every offset below inside the
            // 150-char buffer.
            if (tidPos + 18 > dataBuffer.length) {
                return null;
            }

            int sensorPos = uiPos + uiLen + 9;

            int temperatureCodePos = uiPos + uiLen + 11;

            int rssiCodePos = uiPos + uiLen + 13;

            int calibrationDataPos = uiPos + uiLen + 15;

            int rssiPos = uiPos + uiLen + 17;

            //PC + EPC 数据总长度
            char[] epcBuffer = new char[dataLen];
            //PC + EPC 的数据，EPC的长度 = epcBuffer.length - 2
            char[] epcRealBuffer = new char[dataLen - 2];

            //epc
            char[]  epcDataBuffer = Arrays.copyOfRange(Arrays.copyOfRange(dataBuffer, 1, dataLen + 1), 2, dataLen);

            char[] pidBuffer = new char[uiLen];
            if (uiLen > 0) {
                pidBuffer = Arrays.copyOfRange(dataBuffer, uiPos, tidPos);
            }

            // Taking tidPos 15 from the example: the TID is chars 16 to 23 (8 chars), sensor code
            // 24 to 25, temperature code 26 to 27, RSSI code 28 to 29, calibration 30 to 31, and
            // RSSI char 32.
            char[] tidBuffer = Arrays.copyOfRange(dataBuffer, tidPos + 1, sensorPos);

            char[] sensorCodeBuffer = Arrays.copyOfRange(dataBuffer, sensorPos, temperatureCodePos);

            char[] temperatureCodeBuffer = Arrays.copyOfRange(dataBuffer, temperatureCodePos, rssiCodePos);

            char[] rssiCodeBuffer = Arrays.copyOfRange(dataBuffer, rssiCodePos, calibrationDataPos);

            char[] calibrationDataBuffer = Arrays.copyOfRange(dataBuffer, calibrationDataPos, rssiPos);

            char[] rssiBuffer = Arrays.copyOfRange(dataBuffer, rssiPos, tidPos + 18);

            UHFSensorCalibrationAPI.TempTagInfo tagInfo = new UHFSensorCalibrationAPI.TempTagInfo();
            // The RSSI is kept as the raw first char, not as hex.
            tagInfo.rssi = rssiBuffer[0];
            tagInfo.tid = StringUtility.chars2HexString(tidBuffer, tidBuffer.length);
            tagInfo.epc = StringUtility.chars2HexString(epcDataBuffer, epcDataBuffer.length);
            // Big-endian value of the two calibration chars as a signed 16-bit number, then divided
            // by 10 with truncation toward zero. Example: {0xFF, 0x9C} gives -100, stored as
            // "-10".
            int calibrationValue = (short) (((calibrationDataBuffer[0] & 0xff) << 8) | (calibrationDataBuffer[1] & 0xff));
            tagInfo.calibrationData = calibrationValue / 10 + "";
            tagInfo.temperatureCode = StringUtility.chars2HexString(temperatureCodeBuffer, temperatureCodeBuffer.length);
            tagInfo.sensorCode = StringUtility.chars2HexString(sensorCodeBuffer, sensorCodeBuffer.length);
            tagInfo.rssiCode = StringUtility.chars2HexString(rssiCodeBuffer, rssiCodeBuffer.length);
            return tagInfo;
        }
        return null;
    }

    @Override
    public boolean writeCalibrationData(String epc, int pwd, int power, String data) {
        if (TextUtils.isEmpty(epc)) {
            return false;
        }
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        char[] epcBytes = StringUtility.hexString2Chars(epc);
        if (epcBytes == null) {
            return false;
        }
        char[] calibrationDataBytes = StringUtility.hexString2Chars(data);
        char[] powerChars = encodePower(power);
        int res = getDeviceAPI().UHFWriteCalibrationData(epcBytes, (char) pwd, powerChars, calibrationDataBytes);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean inventoryTempTag_OnChipRSSI_TempeCode(int pwd, int power) {
        char[] powerChars = encodePower(power);
        int res = getDeviceAPI().UHFInventoryTempTag2((char) pwd, powerChars);
        if (res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public UHFSensorCalibrationAPI.TempTagInfo uhfGetTempTagReceived_OnChipRSSI_TempeCode() {
        char[] dataBuffer = new char[150];

        int ret = getDeviceAPI().UHFGetTempTagReceived2(dataBuffer);

        // Same reply header and extra-data handling as uhfGetTempTagReceived.
        if (ret > 0) {
            final char dataLen = dataBuffer[0];
            if (dataLen < 2 || dataLen + 1 >= dataBuffer.length) {
                return null;
            }
            final char uiLen = dataBuffer[dataLen + 1];
            int uiPos = 0;
            if (uiLen > 0) {
                uiPos = dataLen + 2;
            } else {
                uiPos = dataLen + 1;
            }

            // 附加数据的起始位置，各字段紧跟其后
            int tidPos = uiPos + uiLen;
            // This layout ends at tidPos + 8, so a shorter bound suffices.
            if (tidPos + 8 > dataBuffer.length) {
                return null;
            }

            // With tidPos 15: temperature code is chars 16 to 17, RSSI code 18 to 19, calibration
            // 20 to 21, and RSSI char 22. No TID or sensor code is parsed, so those fields keep
            // their defaults.
            int temperatureCodePos = uiPos + uiLen + 1;

            int rssiCodePos = uiPos + uiLen + 3;

            int calibrationDataPos = uiPos + uiLen + 5;

            int rssiPos = uiPos + uiLen + 7;

            //PC + EPC 数据总长度
            char[] epcBuffer = new char[dataLen];
            //PC + EPC 的数据，EPC的长度 = epcBuffer.length - 2
            char[] epcRealBuffer = new char[dataLen - 2];

            //epc
            char[]  epcDataBuffer = Arrays.copyOfRange(Arrays.copyOfRange(dataBuffer, 1, dataLen + 1), 2, dataLen);

            char[] pidBuffer = new char[uiLen];
            if (uiLen > 0) {
                pidBuffer = Arrays.copyOfRange(dataBuffer, uiPos, tidPos);
            }

            char[] temperatureCodeBuffer = Arrays.copyOfRange(dataBuffer, temperatureCodePos, rssiCodePos);

            char[] rssiCodeBuffer = Arrays.copyOfRange(dataBuffer, rssiCodePos, calibrationDataPos);

            char[] calibrationDataBuffer = Arrays.copyOfRange(dataBuffer, calibrationDataPos, rssiPos);

            char[] rssiBuffer = Arrays.copyOfRange(dataBuffer, rssiPos, tidPos + 8);

            UHFSensorCalibrationAPI.TempTagInfo tagInfo = new UHFSensorCalibrationAPI.TempTagInfo();
            tagInfo.epc = StringUtility.chars2HexString(epcDataBuffer, epcDataBuffer.length);
            tagInfo.temperatureCode = StringUtility.chars2HexString(temperatureCodeBuffer, temperatureCodeBuffer.length);
            tagInfo.rssiCode = StringUtility.chars2HexString(rssiCodeBuffer, rssiCodeBuffer.length);
            // Same conversion as in uhfGetTempTagReceived: {0xFF, 0x9C} gives "-10".
            int calibrationValue = (short) (((calibrationDataBuffer[0] & 0xff) << 8) | (calibrationDataBuffer[1] & 0xff));
            tagInfo.calibrationData = calibrationValue / 10 + "";
            tagInfo.rssi = rssiBuffer[0];
            return tagInfo;
        }
        return null;
    }

    // 数值放大100倍后拆成高低两个字节
    public final char[] encodePower(int power) {
        // Example: power 20 becomes 2000 (0x07D0), sent as {0x07, 0xD0}. Bits above 16 are
        // dropped, so power 700 (70000, 0x11170) is sent as {0x11, 0x70}.
        int t = power * 100;
        char[] encoded = new char[2];
        encoded[0] = (char) ((t >> 8) & 0xFF);//MB
        encoded[1] = (char) (t & 0xFF);      //LB
        return encoded;
    }
}
