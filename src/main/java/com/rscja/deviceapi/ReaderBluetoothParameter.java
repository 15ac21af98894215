/*
 * Reads and writes the settings of a reader's Bluetooth module over an IBluetoothData link, with
 * one small command per setting. Each setter builds a payload of command id, value length and
 * value bytes. It passes that payload to UhfProtocolParserQcom.setBootLoaderWriteSendData, sends
 * the result with sendAndReceive, and returns what parseSetBootLoaderData makes of the reply. Each
 * getter sends the same id with a zero length through setBootLoaderSendData and unpacks the reply
 * with parseBootLoaderResultData. Most getters then require the first byte to echo the id and the
 * second to be a positive length before decoding the bytes that follow. All methods share one
 * singleton and the reader most recently passed to getInstance, so getInstance must be given a
 * non-null reader before any command can succeed.
 */
package com.rscja.deviceapi;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * Singleton whose only state is one parser and the static reader. Missing readers, missing replies
 * and bad headers come back as false, -1 or null rather than exceptions.
 */
public class ReaderBluetoothParameter {
    private static String TAG = "ReaderBluetoothParameter";
    /**
     * Created lazily by getInstance the first time it is needed, and not reassigned after that.
     */
    private static ReaderBluetoothParameter instance;
    /**
     * Builds every outgoing frame and unpacks every reply. There is only one instance, so all
     * callers share this parser.
     */
    private UhfProtocolParserQcom uhfProtocolParse = new UhfProtocolParserQcom();

    /**
     * Static, so all callers share it and each getInstance call overwrites it. While it is null,
     * every command returns its failure value before building anything.
     */
    protected static IBluetoothData bluetoothReader;

    /**
     * Private so that instances only come from getInstance.
     */
    private ReaderBluetoothParameter() {
    }

    public static ReaderBluetoothParameter getInstance(IBluetoothData reader) {
        // The reader is stored on every call, even when the instance already exists, so the most
        // recent caller's reader is the one all later commands use.
        bluetoothReader = reader;
        // The class lock makes concurrent first calls create a single instance.
        synchronized (ReaderBluetoothParameter.class) {
            if (instance == null) {
                instance = new ReaderBluetoothParameter();
            }
        }
        return instance;
    }

    /**
     * Set the Bluetooth name.
     */
    public boolean setBluetoothName(String bluetoothName) {
        LogUtility_qcom.myLogDebug(TAG, "setBluetoothName=" + bluetoothName);
        if (bluetoothReader == null) {
            return false;
        }
        // A null or empty name is rejected before anything is sent.
        if (bluetoothName == null || bluetoothName.length() == 0) {
            return false;
        }
        // getBytes uses the platform default charset, so the length byte counts encoded bytes
        // rather than characters.
        byte[] name = bluetoothName.getBytes();
        byte[] data = new byte[2 + name.length];
        data[0] = 0x01;
        // The cast keeps only the low 8 bits of the length, so a 300-byte name would be announced
        // as 44. For "ABC" the payload is 01 03 41 42 43.
        data[1] = (byte) name.length;
        System.arraycopy(name, 0, data, 2, name.length);
        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        // A null CmdInfo means no reply came back, and that is reported as false.
        if (cmdInfo == null) {
            return false;
        }

        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setBluetoothName parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get the Bluetooth name.
     */
    public String getBluetoothName() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothName");
        if (bluetoothReader == null) {
            return null;
        }
        // A read request is the command id followed by a zero length byte, with no value.
        byte[] data = new byte[2];
        data[0] = 0x01;
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return null;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getBluetoothName Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return null;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getBluetoothName parse data="), TAG);
        // The reply must echo id 0x01 and declare a positive length. Bytes are signed, so a length
        // byte of 0x80 or above reads as negative and is rejected as well.
        if (d.length < 2 || d[0] != 0x01 || d[1] <= 0) {
            return null;
        }

        // If the declared length runs past the reply, copyOfRange pads with zero bytes instead of
        // throwing, so a short reply yields trailing NUL characters. For d = 01 03 41 42 43 the
        // result is "ABC".
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // Decoded with the platform default charset, the same one setBluetoothName encodes with.
        return new String(temp);
    }

    /**
     * Set the Bluetooth program serial port baud rate
     */
    public boolean setBaudrate(int baudrate) {
        QcomLogUtil.log("setBaudrate=", baudrate, TAG);
        if (bluetoothReader == null) {
            return false;
        }

        // The rate is sent big-endian in four bytes after id 0x02 and length 4. For example,
        // 115200 (0x0001C200) becomes 02 04 00 01 C2 00. No range check is made.
        byte[] bs = new byte[6];
        bs[0] = 0x02;
        bs[1] = 0x04;
        bs[2] = (byte) ((baudrate >> 24) & 0xFF);
        bs[3] = (byte) ((baudrate >> 16) & 0xFF);
        bs[4] = (byte) ((baudrate >> 8) & 0xFF);
        bs[5] = (byte) (baudrate & 0xFF);
        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setBaudrate parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get the Bluetooth program serial port baud rate
     */
    public int getBaudrate() {
        LogUtility_qcom.myLogDebug(TAG, "getBaudrate");
        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x02;
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getBaudrate Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }


        HexLogger.logHexBytes(d, new StringBuilder("getBaudrate parse data="), TAG);
        // Same header checks as the other getters, here against id 0x02.
        if (d.length < 2 || d[0] != 0x02 || d[1] <= 0) {
            return -1;
        }

        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // A declared length under 4 fails here; when it is longer, only the first four bytes are
        // used.
        if (temp.length < 4) {
            return -1;
        }
        int mOriginalBaudrate = 0x00;
        // Each byte is masked to 0..255 before shifting so that sign extension cannot spill into
        // higher bits. Bytes 00 01 C2 00 give back 115200.
        mOriginalBaudrate |= (temp[0] & 0xFF) << 24;
        mOriginalBaudrate |= (temp[1] & 0xFF) << 16;
        mOriginalBaudrate |= (temp[2] & 0xFF) << 8;
        mOriginalBaudrate |= temp[3] & 0xFF;

        return mOriginalBaudrate;
    }

    /**
     * Set the PIN key. (Length of 6 digits and only contain numbers.)
     *
     * @param pinkey pin key
     */
    public boolean setPinkey(String pinkey) {
        LogUtility_qcom.myLogDebug(TAG, "setPinkey");
        if (bluetoothReader == null) {
            return false;
        }

        // Only exactly six characters that StringUtility.isNum accepts are sent.
        if (pinkey == null || pinkey.length() != 6) {
            return false;
        }

        if (!StringUtility.isNum(pinkey)) {
            return false;
        }


        byte[] bs = new byte[8];
        bs[0] = 0x03;//CMD
        bs[1] = 6;
        byte[] p = pinkey.getBytes();
        // Subtracting 0x30 turns each ASCII digit into its numeric value, so the device receives
        // raw digits, not characters. For example, "123456" becomes 03 06 01 02 03 04 05 06.
        for (int i = 0; i < p.length; i++) {
            p[i] -= 0x30;
        }
        System.arraycopy(p, 0, bs, 2, 6);
        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);


        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setPinkey parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }


    /**
     * Get the PIN key.
     *
     * @return PIN key
     */
    public String getPinkey() {
        LogUtility_qcom.myLogDebug(TAG, "getPinkey");

        if (bluetoothReader == null) {
            return null;
        }

        byte[] data = new byte[2];
        data[0] = 0x03;
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return null;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getPinkey Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return null;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getPinkey parse data="), TAG);
        // Same header checks as the other getters, here against id 0x03.
        if (d.length < 2 || d[0] != 0x03 || d[1] <= 0) {
            return null;
        }

        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // String.valueOf on a byte prints its decimal value, which undoes setPinkey's subtraction:
        // bytes 01 02 03 04 05 06 give "123456". Only the first six payload bytes are read.
        return String.valueOf(temp[0])
                + String.valueOf(temp[1])
                + String.valueOf(temp[2])
                + String.valueOf(temp[3])
                + String.valueOf(temp[4])
                + String.valueOf(temp[5]);
    }

    /**
     * Set Bluetooth MAC address.
     */
    public boolean setBluetoothMac(String bluetoothMac) {
        LogUtility_qcom.myLogDebug(TAG, "setBluetoothMac=" + bluetoothMac);
        if (bluetoothReader == null) {
            return false;
        }

        if (bluetoothMac == null || bluetoothMac.length() == 0) {
            return false;
        }

        // All colons are removed first, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" are both
        // accepted. What remains must be exactly 12 hex digits.
        String address = bluetoothMac.replace(":", "");
        if (address.length() != 12) {
            return false;
        }

        if (!StringUtility.isHexNumberRex(address)) {
            return false;
        }

        // The 12 hex digits become six bytes, which follow id 0x05 and length 6 in the payload.
        byte[] mac = StringUtility.hexStringToBytes(address);

        byte[] data = new byte[8];
        data[0] = 0x05;//CMD
        data[1] = 6;
        System.arraycopy(mac, 0, data, 2, 6);

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(data);

        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setBaudrate parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get MAC address of the Bluetooth.
     *
     * @return MAC address of the Bluetooth
     */
    public String getBluetoothMAC() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothMAC");

        if (bluetoothReader == null) {
            return null;
        }

        byte[] data = new byte[2];
        data[0] = 0x05;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return null;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getBluetoothMAC Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return null;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getBluetoothMAC parse data="), TAG);
        // Same header checks as the other getters, here against id 0x05.
        if (d.length < 2 || d[0] != 0x05 || d[1] <= 0) {
            return null;
        }
        // Every one of the d[1] payload bytes is used, so the string's length follows the length
        // the device declares.
        byte[] mac = Arrays.copyOfRange(d, 2, 2 + d[1]);
        String sMac = StringUtility.bytes2HexString(mac);

        // The regex inserts a colon after every two characters except the final pair, so
        // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Letter case is whatever bytes2HexString
        // produces.
        return sMac.replaceAll("(.{2})(?!$)", "$1:");

    }

    /**
     * Set the Bluetooth keyboard input mode.
     */
    public boolean setKeyboard(int boardType) {
        QcomLogUtil.log("setKeyboard=", boardType, TAG);
        if (bluetoothReader == null) {
            return false;
        }
        // The cast keeps only the low 8 bits of boardType, so 256 is sent as 0. The payload is 04
        // 01 followed by that byte.
        byte type = (byte) boardType;
        byte[] bs = new byte[3];
        bs[0] = 0x04;//CMD
        bs[1] = 1;
        bs[2] = type;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setKeyboard parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get the Bluetooth keyboard input mode.
     */
    public int getKeyboard() {

        LogUtility_qcom.myLogDebug(TAG, "getKeyboard");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x04;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getKeyboard Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getKeyboard parse data="), TAG);

        // Same header checks as the other getters, here against id 0x04.
        if (d.length < 2 || d[0] != 0x04 || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // Masking returns the mode in the range 0..255, so -1 from this method always means
        // failure.
        return temp[0] & 0xFF;

    }

    /**
     * Set time interval for input of each character in the Bluetooth keyboard mode.
     */
    public boolean setHidKeyboardCharInterval(short ms) {
        QcomLogUtil.log("setHidKeyboardCharInterval=", ms, TAG);
        if (bluetoothReader == null) {
            return false;
        }

        // The short is sent big-endian after id 0x06 and length 2. For example, 300 (0x012C) goes
        // out as 01 2C, and -1 goes out as FF FF.
        byte type = (byte) ((ms >> 8) & 0xFF);
        byte type2 = (byte) (ms & 0xFF);
        byte[] bs = new byte[4];
        bs[0] = 0x06;//CMD
        bs[1] = 2;
        bs[2] = type;
        bs[3] = type2;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setKeyboard parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get time interval of inputing each character in the Bluetooth keyboard mode.
     */
    public short getHidKeyboardCharInterval() {

        LogUtility_qcom.myLogDebug(TAG, "getHidKeyboardCharInterval");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x06;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getHidKeyboardCharInterval Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getHidKeyboardCharInterval parse data="), TAG);

        // Same header checks as the other getters, here against id 0x06.
        if (d.length < 2 || d[0] != 0x06 || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // Rebuilds the value from two big-endian bytes. Casting back to short makes 0x8000 and
        // above negative, which mirrors how the setter encodes negative values.
        return (short) (((temp[0] & 0xFF) << 8) | (temp[1] & 0xFF));
    }


    /**
     * Set whether to pair with the Bluetooth device to be connected.
     */
    public boolean setPairWithBluetoothDevice(int isPair) {
        QcomLogUtil.log("setPairWithBluetoothDevice=", isPair, TAG);
        if (bluetoothReader == null) {
            return false;
        }
        // Only the low byte of isPair is sent, as 07 01 followed by that byte.
        byte type = (byte) isPair;
        byte[] bs = new byte[3];
        bs[0] = 0x07;//CMD
        bs[1] = 1;
        bs[2] = type;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setPairWithBluetoothDevice parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get whether to pair with the Bluetooth device to be connected.
     */
    public int getPairWithBluetoothDevice() {


        LogUtility_qcom.myLogDebug(TAG, "getPairWithBluetoothDevice");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x07;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getPairWithBluetoothDevice Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getPairWithBluetoothDevice parse data="), TAG);

        // Same header checks as the other getters, here against id 0x07.
        if (d.length < 2 || d[0] != 0x07 || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // The byte is returned sign-extended rather than masked, so device values 0x80 to 0xFF
        // come back as -128 to -1.
        return temp[0];

    }

    /**
     * Remove the connected or paired Bluetooth devices.
     */
    public boolean removeBondedBluetoothDevice() {
        LogUtility_qcom.myLogDebug(TAG, "removeBondedBluetoothDevice=");
        if (bluetoothReader == null) {
            return false;
        }
        // The payload is id 0x14, a length byte of 0 and one more zero byte. The reply is judged
        // the same way as any setter's.
        byte[] bs = new byte[3];
        bs[0] = 0x14;
        bs[1] = 0;
        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("removeBondedBluetoothDevice parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }


    /**
     * Restore the default Bluetooth settings.
     */
    public boolean restoreDefaultBluetoothParams() {
        LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams=");
        if (bluetoothReader == null) {
            return false;
        }
        // Built the same way as removeBondedBluetoothDevice's payload, but with id 0x15.
        byte[] bs = new byte[3];
        bs[0] = 0x15;
        bs[1] = 0;
        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            // Only this method logs the missing reply before returning false.
            LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams CMDInfo == null");
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("restoreDefaultBluetoothParams Receive data="), TAG);
        // The parse result is kept in a local so that the reply can be logged once more before the
        // result is returned.
        boolean result = uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("restoreDefaultBluetoothParams parse data="), TAG);
        return result;
    }


    /**
     * Get the Bluetooth connection time after pairing.
     */
    public int getPostBluetoothConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getPostBluetoothConnectionTime");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x08;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getPostBluetoothConnectionTime Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getPostBluetoothConnectionTime parse data="), TAG);
        // Same header checks as the other getters, here against id 0x08.
        if (d.length < 2 || d[0] != 0x08 || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // copyOfRange never returns null, so in practice this requires a declared length of at
        // least 2. Longer payloads use only their first two bytes.
        if (temp == null || temp.length < 2) {
            return -1;
        }
        // Combined big-endian and unsigned, giving 0..65535. For example, bytes 03 E8 read as
        // 1000.
        return ((temp[0] & 0xFF) << 8) | (temp[1] & 0xFF);
    }


    /**
     * Set the Bluetooth connection time after pairing.
     */
    public boolean setPostBluetoothConnectionTime(int ms) {
        QcomLogUtil.log("setPostBluetoothConnectionTime=", ms, TAG);
        if (bluetoothReader == null) {
            return false;
        }

        // Only the low 16 bits of ms are sent, high byte first, after id 0x08 and length 2. So
        // 1000 becomes 03 E8, while 70000 (0x11170) is sent as 11 70 and reads back as 4464.
        byte type = (byte) ((ms >> 8) & 0xFF);
        byte type2 = (byte) (ms & 0xFF);
        byte[] bs = new byte[4];
        bs[0] = 0x08;//CMD
        bs[1] = 2;
        bs[2] = type;
        bs[3] = type2;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setPairWithBluetoothDevice parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get the minimum connection time.
     */
    public int getMinimumConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMinimumConnectionTime");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x09;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getMinimumConnectionTime Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getMinimumConnectionTime parse data="), TAG);

        // Same header checks as the other getters, here against id 0x09.
        if (d.length < 2 || d[0] != 0x09 || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // Returns one unsigned byte, 0..255. Only the first payload byte is read, even when d[1]
        // is larger.
        return temp[0] & 0xFF;

    }

    /**
     * Set the minimum connection time.
     */
    public boolean setMinimumConnectionTime(int ms) {
        QcomLogUtil.log("setPostBluetoothConnectionTime=", ms, TAG);
        if (bluetoothReader == null) {
            return false;
        }
        // The cast keeps only the low 8 bits, so 300 is sent as 0x2C and reads back as 44. Values
        // 0..255 round-trip through getMinimumConnectionTime unchanged.
        byte type = (byte) ms;
        byte[] bs = new byte[3];
        bs[0] = 0x09;//CMD
        bs[1] = 1;
        bs[2] = type;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setPairWithBluetoothDevice parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Reads setting 0x0A the same way getMinimumConnectionTime reads 0x09: the first payload byte,
     * unsigned, in 0..255. It returns -1 when there is no reader, no reply or a bad echo or
     * length.
     */
    public int getMaximumConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMaximumConnectionTime");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x0A;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getMaximumConnectionTime Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getMaximumConnectionTime parse data="), TAG);

        if (d.length < 2 || d[0] != 0x0A || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        return temp[0] & 0xFF;

    }

    /**
     * Writes setting 0x0A as a single byte. Values outside 0..255 are cut to their low 8 bits, so
     * 256 is sent as 0.
     */
    public boolean setMaximumConnectionTime(int ms) {
        QcomLogUtil.log("setMaximumConnectionTime=", ms, TAG);
        if (bluetoothReader == null) {
            return false;
        }

        byte type = (byte) ms;
        byte[] bs = new byte[3];
        bs[0] = 0x0A;//CMD
        bs[1] = 1;
        bs[2] = type;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setMaximumConnectionTime parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get the minimum send time.
     */
    public int getMinimumSendTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMinimumSendTime");

        if (bluetoothReader == null) {
            return -1;
        }

        byte[] data = new byte[2];
        data[0] = 0x0B;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return -1;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getMinimumSendTime Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return -1;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getMinimumSendTime parse data="), TAG);

        // Same one-byte read as the connection-time getters, under id 0x0B. The result is masked
        // to 0..255.
        if (d.length < 2 || d[0] != 0x0B || d[1] <= 0) {
            return -1;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        return temp[0] & 0xFF;

    }

    /**
     * Set the minimum send time.
     */
    public boolean setMinimumSendTime(int ms) {
        QcomLogUtil.log("setMinimumSendTime=", ms, TAG);
        if (bluetoothReader == null) {
            return false;
        }

        // Like the other one-byte setters, the value wraps to its low 8 bits: 257 is sent as 1.
        byte type = (byte) ms;
        byte[] bs = new byte[3];
        bs[0] = 0x0B;//CMD
        bs[1] = 1;
        bs[2] = type;

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(bs);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setMinimumSendTime parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Get Bluetooth service
     */
    public BluetoothServices getSupportedServices() {
        LogUtility_qcom.myLogDebug(TAG, "getSupportedServices");

        if (bluetoothReader == null) {
            return null;
        }

        byte[] data = new byte[2];
        data[0] = 0x0C;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return null;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getSupportedServices Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return null;
        }

        // The result object is created before the reply is checked, but it is returned only if the
        // echo and length checks below pass.
        BluetoothServices service = new BluetoothServices();

        HexLogger.logHexBytes(d, new StringBuilder("getSupportedServices parse data="), TAG);

        if (d.length < 2 || d[0] != 0x0C || d[1] <= 0) {
            return null;
        }
        byte[] temp = Arrays.copyOfRange(d, 2, 2 + d[1]);
        // bit0: serial port service, bit1: keyboard service
        if ((temp[0] & 0x01) == 0x01) {
            service.setSupportSerialPortService(true);
        } else {
            service.setSupportSerialPortService(false);
        }

        // Both flags are always assigned from this one byte, so a reply of 0x02 gives keyboard
        // true and serial port false. Bits above bit 1 are ignored.
        if ((temp[0] & 0x02) == 0x02) {
            service.setSupportKeyboardService(true);
        } else {
            service.setSupportKeyboardService(false);
        }

        return service;

    }

    /**
     * Packs the two flags into one byte after id 0x0C and length 1, using the bit layout
     * getSupportedServices reads. Both flags give 0x03, keyboard alone 0x02, serial port alone
     * 0x01. With neither flag the byte keeps its default of 0. A null argument returns false
     * before anything is sent.
     */
    public boolean setSupportedServices(BluetoothServices bluetoothServices) {

        LogUtility_qcom.myLogDebug(TAG, "bluetoothServices=" + bluetoothServices);
        if (bluetoothReader == null) {
            return false;
        }

        if (bluetoothServices == null) {
            return false;
        }

        byte[] as = new byte[3];
        as[0] = 0x0C;
        as[1] = 0x01;

        if (bluetoothServices.isSupportKeyboardService() && bluetoothServices.isSupportSerialPortService()) {
            as[2] = 0x03;
        } else if (bluetoothServices.isSupportKeyboardService()) {
            as[2] = 0x02;
        } else if (bluetoothServices.isSupportSerialPortService()) {
            as[2] = 0x01;
        }

        byte[] parameter = uhfProtocolParse.setBootLoaderWriteSendData(as);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);
        if (cmdInfo == null) {
            return false;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("setMinimumSendTime parse data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Reads id 0x16 and walks the reply as tag-length-value entries. It fills a BluetoothInfo with
     * the four tags it recognises and logs any others. It returns null when there is no reader, no
     * reply, a reply under two bytes, or an entry that makes the walk throw.
     */
    public BluetoothInfo getBluetoothInfo() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo");
        if (bluetoothReader == null) {
            return null;
        }

        byte[] data = new byte[2];
        data[0] = 0x16;//CMD
        data[1] = 0x00;
        byte[] parameter = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo cmdInfo = bluetoothReader.sendAndReceive(parameter, 2000);

        if (cmdInfo == null) {
            return null;
        }
        HexLogger.logHexBytes(cmdInfo.data, new StringBuilder("getBluetoothInfo Receive data="), TAG);

        byte[] d = uhfProtocolParse.parseBootLoaderResultData(cmdInfo.data);
        if (d == null) {
            return null;
        }

        HexLogger.logHexBytes(d, new StringBuilder("getBluetoothInfo parse data="), TAG);

        try {
            // Only the two header bytes are required. Their values are not compared with anything,
            // and the walk begins right after them.
            if (d.length < 2) {
                return null;
            }


            BluetoothInfo bluetoothInfo = new BluetoothInfo();

            // After the echoed command id and total length, entries are tag, length, value
            for (int i = 2; i < d.length; ) {
                // If a tag sits on the very last byte, reading d[i + 1] throws, and the catch
                // below turns that into null.
                byte tag = d[i];
                // The length is a signed byte. A negative length makes copyOfRange throw, so the
                // whole result becomes null. A length that runs past the end of the reply is
                // zero-padded instead.
                byte length = d[i + 1];
                switch (tag) {
                    case 0x65:
                        // Tags 0x65 to 0x68 fill the hardware, firmware and software version and
                        // the manufactor field, each decoded with the default charset. If a tag
                        // repeats, the later value overwrites the earlier one.
                        byte[] hardwareVersion = Arrays.copyOfRange(d, i + 2, (i + 2) + length);
                        bluetoothInfo.setHardwareVersion(new String(hardwareVersion));
                        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo hardwareVersion=" + bluetoothInfo.getHardwareVersion());
                        break;
                    case 0x66:
                        byte[] firmwareVersion = Arrays.copyOfRange(d, i + 2, (i + 2) + length);
                        bluetoothInfo.setFirmwareVersion(new String(firmwareVersion));
                        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo firmwareVersion=" + bluetoothInfo.getFirmwareVersion());
                        break;
                    case 0x67:
                        byte[] softwareVersion = Arrays.copyOfRange(d, i + 2, (i + 2) + length);
                        bluetoothInfo.setSoftwareVersion(new String(softwareVersion));
                        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo softwareVersion=" + bluetoothInfo.getSoftwareVersion());
                        break;
                    case 0x68:
                        byte[] manufactor = Arrays.copyOfRange(d, i + 2, (i + 2) + length);
                        bluetoothInfo.setManufactor(new String(manufactor));
                        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo manufactor=" + bluetoothInfo.getManufactor());
                        break;
                    default:
                        // Unrecognised tags are logged and skipped, so extra entries from the
                        // device do not stop the walk.
                        byte[] temp = Arrays.copyOfRange(d, i + 2, (i + 2) + length);
                        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo temp=" + StringUtility.bytesHexString(temp));
                        break;
                }
                // Each step skips the tag, the length and the value. For d = 16 05 65 03 31 2E 32,
                // the entry at index 2 yields "1.2" and moves i to 7, which ends the loop. A zero
                // length still advances i by 2, so the loop always moves forward.
                i += (length + 2);
            }

            return bluetoothInfo;

        } catch (Exception ex) {
            // Any exception during the walk is logged and produces null, so a partly filled
            // BluetoothInfo is never returned.
            LogUtility_qcom.myLogErr(TAG, "getBluetoothInfo ex=" + ex.toString());
        }
        return null;
    }


    /**
     * Holds the two service flags that getSupportedServices decodes and setSupportedServices packs
     * back into one byte. Both flags start as false.
     */
    public static class BluetoothServices {
        private boolean supportKeyboardService;
        private boolean supportSerialPortService;

        public boolean isSupportKeyboardService() {
            return supportKeyboardService;
        }

        public void setSupportKeyboardService(boolean supportKeyboardService) {
            this.supportKeyboardService = supportKeyboardService;
        }

        public boolean isSupportSerialPortService() {
            return supportSerialPortService;
        }

        public void setSupportSerialPortService(boolean supportSerialPortService) {
            this.supportSerialPortService = supportSerialPortService;
        }


    }

    /**
     * Plain holder for the text fields getBluetoothInfo decodes from tags 0x65 to 0x68. A field
     * stays null when its tag was absent from the reply.
     */
    public static class BluetoothInfo {
        private String hardwareVersion;
        private String firmwareVersion;
        private String softwareVersion;
        private String manufactor;

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public String getManufactor() {
            return manufactor;
        }

        public void setManufactor(String manufactor) {
            this.manufactor = manufactor;
        }
    }


}
