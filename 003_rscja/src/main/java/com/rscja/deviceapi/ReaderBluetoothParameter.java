/*
 * Reads and writes the settings of a reader's Bluetooth module (name, baud rate, pairing code,
 * MAC, keyboard type, timing values, services and module info) by exchanging framed commands over
 * one shared IBluetoothData link. Each setter builds a block of [parameter byte][value
 * length][value bytes], wraps it with UhfProtocolParser.setBootLoaderSendData, sends it with
 * sendAndReceive and lets parseSetBootLoaderData decide success. Each getter sends [parameter
 * byte][0x00] through setBootLoaderDataSendData and unwraps the reply with parseGetBootLoaderData.
 * Every getter except getBluetoothInfo then accepts the reply only when its first byte echoes the
 * requested parameter and its length byte is positive. Every command method reads the static
 * reader installed by getInstance, so getInstance must run first; until then setters return false
 * and getters return null or -1.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.datahandle.DataHandleBase;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class ReaderBluetoothParameter {
    /**
     * Tag passed to every debug and error log call in this class.
     */
    private static String TAG = ReaderBluetoothParameter.class.getSimpleName();
    /**
     * The single shared instance, created lazily inside the class-level lock in getInstance and
     * never replaced afterwards.
     */
    private static ReaderBluetoothParameter _This = null;

    /**
     * Static link used by every command method; each getInstance call overwrites it, so all
     * holders of the singleton talk to the reader passed most recently.
     */
    protected static IBluetoothData bluetoothReader = null;

    /**
     * Frames outgoing parameter blocks and unwraps replies; one parser per singleton, shared by
     * all methods.
     */
    private UhfProtocolParser uhfProtocolParse = new UhfProtocolParser();

    /**
     * Private so that instances come only from getInstance.
     */
    private ReaderBluetoothParameter() {
    }

    /**
     * The reader is stored before the lock is taken and on every call, not only the first, so a
     * later call with a different reader (or null) redirects every existing user of the returned
     * object. The instance itself is built once under the class lock and reused.
     */
    public static ReaderBluetoothParameter getInstance(IBluetoothData reader) {
        bluetoothReader = reader;
        synchronized (ReaderBluetoothParameter.class) {
            if (_This == null) {
                _This = new ReaderBluetoothParameter();
            }
            return _This;
        }
    }

    /**
     * 设置蓝牙名称（RFID产品蓝牙功能）
     */
    public boolean setBluetoothName(String bluetoothName) {
        LogUtility_qcom.myLogDebug(TAG, "setBluetoothName=" + bluetoothName);
        // Null or empty names are rejected before anything is sent.
        if (bluetoothReader == null || bluetoothName == null
                || bluetoothName.length() == 0) {
            return false;
        }
        // String.getBytes uses the platform default charset, so "AB" becomes {0x41, 0x42} and the
        // block becomes {0x01, 0x02, 0x41, 0x42}.
        byte[] data = bluetoothName.getBytes();
        byte[] cmd_data = new byte[data.length + 2];
        cmd_data[0] = 0x01;
        // The cast keeps only the low 8 bits of the byte count, so the length field is exact only
        // for names up to 255 bytes.
        cmd_data[1] = (byte) data.length;
        System.arraycopy(data, 0, cmd_data, 2, data.length);
        // Setters use the setBootLoaderSendData framing; getters use setBootLoaderDataSendData.
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        // A null CmdInfo from sendAndReceive is treated as failure without parsing.
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setBluetoothName parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        // The outcome depends only on the parser's verdict on the reply bytes.
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取蓝牙名称（RFID产品蓝牙功能）
     */
    public String getBluetoothName() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothName");
        if (bluetoothReader == null) {
            return null;
        }
        // A query block: the same parameter byte the setter uses, followed by a zero value length.
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x01;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothName Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        // A null result means the reply could not be unwrapped, and the method gives up.
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothName parse data=" + StringUtility.bytesHexString(data));
        // data[1] is a signed byte, so only lengths 1 to 127 pass; a zero-length name or a reply
        // for another parameter yields null.
        if (data.length >= 2 && data[0] == 0x01 && data[1] > 0) {
            // Arrays.copyOfRange pads with zero bytes when the reply is shorter than its length
            // byte claims; the bytes are decoded with the platform default charset.
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            return new String(nameData);
        }
        return null;
    }

    /**
     * 设置波特率
     */
    public boolean setBaudrate(int baudrate) {
        LogUtility_qcom.myLogDebug(TAG, "setBaudrate=" + baudrate);
        if (bluetoothReader == null) {
            return false;
        }
        // Value length 4 followed by the rate in big-endian order, e.g. 115200 = 0x0001C200 is
        // sent as 00 01 C2 00.
        byte[] cmd_data = new byte[6];
        cmd_data[0] = 0x02;
        cmd_data[1] = 0x04;
        cmd_data[2] = (byte) ((baudrate >> 24) & 0xFF);
        cmd_data[3] = (byte) ((baudrate >> 16) & 0xFF);
        cmd_data[4] = (byte) ((baudrate >> 8) & 0xFF);
        cmd_data[5] = (byte) (baudrate & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setBaudrate parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取波特率
     */
    public int getBaudrate() {
        LogUtility_qcom.myLogDebug(TAG, "getBaudrate");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x02;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBaudrate Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBaudrate parse data=" + StringUtility.bytesHexString(data));
        // Only a reply that echoes 0x02 with a positive length is decoded; anything else falls
        // through to -1.
        if (data.length >= 2 && data[0] == 0x02 && data[1] > 0) {
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            // Fewer than four value bytes cannot form a rate, so -1 is returned.
            if (nameData.length >= 4) {
                // Each byte is masked with 0xFF before shifting so a byte such as 0xC2 is not
                // sign-extended; 00 01 C2 00 rebuilds to 115200.
                int baudrate = ((nameData[0] & 0xFF) << 24)
                        | ((nameData[1] & 0xFF) << 16)
                        | ((nameData[2] & 0xFF) << 8)
                        | (nameData[3] & 0xFF);
                return baudrate;
            }
        }
        return -1;
    }

    /**
     * 设置配对码
     */
    public boolean setPinkey(String pinkey) {
        LogUtility_qcom.myLogDebug(TAG, "setPinkey pinkey=" + pinkey);
        if (bluetoothReader == null) {
            return false;
        }
        // The code must be exactly six characters and pass StringUtility.isNum before a block is
        // built.
        if (pinkey == null || pinkey.length() != 6) {
            return false;
        }
        if (!StringUtility.isNum(pinkey)) {
            return false;
        }
        byte[] cmd_data = new byte[8];
        cmd_data[0] = 0x03;
        cmd_data[1] = 0x06;
        // The ASCII digits are turned into raw values by subtracting 0x30, so "123456" is sent as
        // 01 02 03 04 05 06.
        byte[] data = pinkey.getBytes();

        for (int i = 0; i < data.length; i++) {
            data[i] -= 0x30;
        }
        // Exactly six value bytes follow the 0x03, 0x06 header, matching the length check above.
        System.arraycopy(data, 0, cmd_data, 2, 6);

        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setPinkey parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取配对码
     */
    public String getPinkey() {
        LogUtility_qcom.myLogDebug(TAG, "getPinkey");
        if (bluetoothReader == null) {
            return null;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x03;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPinkey Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPinkey parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x03 with a positive length are decoded; all others return null.
        if (data.length >= 2 && data[0] == 0x03 && data[1] > 0) {
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);

            // Each of the first six value bytes is written as its decimal value, so bytes 01 02 03
            // 04 05 06 read back as "123456", the reverse of setPinkey.
            return (String.valueOf(nameData[0])
                    + String.valueOf(nameData[1])
                    + String.valueOf(nameData[2])
                    + String.valueOf(nameData[3])
                    + String.valueOf(nameData[4])
                    + String.valueOf(nameData[5]));
        }
        return null;
    }

    /**
     * 设置蓝牙mac地址
     */
    public boolean setBluetoothMac(String bluetoothMac) {
        LogUtility_qcom.myLogDebug(TAG, "setBluetoothMac=" + bluetoothMac);
        if (bluetoothReader == null || bluetoothMac == null
                || bluetoothMac.length() == 0) {
            return false;
        }
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" are both accepted; other
        // separators leave a string that fails the length or hex check.
        String tempMac = bluetoothMac.replace(":", "");
        if (tempMac.length() != 12) {
            return false;
        }
        if (!StringUtility.isHexNumberRex(tempMac)) {
            return false;
        }
        // Twelve hex characters convert to the six MAC bytes copied after the 0x05, 0x06 header.
        byte[] macData = StringUtility.hexStringToBytes(tempMac);
        byte[] cmd_data = new byte[8];
        cmd_data[0] = 0x05;
        cmd_data[1] = 0x06;
        System.arraycopy(macData, 0, cmd_data, 2, 6);

        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setBaudrate parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取蓝牙MAC（RFID产品蓝牙功能）
     */
    public String getBluetoothMAC() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothMAC");
        if (bluetoothReader == null) {
            return null;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x05;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothMAC Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothMAC parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x05 with a positive length are decoded; all others return null.
        if (data.length >= 2 && data[0] == 0x05 && data[1] > 0) {
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            // The value bytes become a hex string, e.g. AABBCCDDEEFF.
            String mac = StringUtility.bytes2HexString(nameData);
            // The regex adds a colon after every two characters except the final pair, so
            // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
            mac = mac.replaceAll("(.{2})(?!$)", "$1:");
            return mac;
        }
        return null;
    }

    /**
     * 设置键盘类型
     */
    public boolean setKeyboard(int keyboard) {
        LogUtility_qcom.myLogDebug(TAG, "setKeyboard=" + keyboard);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x04;
        cmd_data[1] = 0x01;
        // Only the low 8 bits of keyboard are sent, as a one-byte value.
        cmd_data[2] = (byte) keyboard;
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setKeyboard parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取键盘类型
     */
    public int getKeyboard() {
        LogUtility_qcom.myLogDebug(TAG, "getKeyboard");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x04;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getKeyboard Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getKeyboard parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x04 with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x04 && data[1] > 0) {
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            // Masking with 0xFF returns the byte unsigned, 0 to 255, so a real value never
            // collides with the -1 failure result.
            int keyboard = nameData[0] & 0xFF;
            return keyboard;
        }
        return -1;
    }

    /**
     * 设置HID键盘字符间隔时间
     */
    public boolean setHidKeyboardCharInterval(short i) {
        LogUtility_qcom.myLogDebug(TAG, "setHidKeyboardCharInterval=" + i);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[4];
        cmd_data[0] = 0x06;
        cmd_data[1] = 0x02;
        // The interval goes high byte first, e.g. 300 = 0x012C is sent as 01 2C.
        cmd_data[2] = (byte) ((i >> 8) & 0xFF);
        cmd_data[3] = (byte) (i & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setKeyboard parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取HID键盘字符间隔时间
     */
    public short getHidKeyboardCharInterval() {
        LogUtility_qcom.myLogDebug(TAG, "getHidKeyboardCharInterval");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x06;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getHidKeyboardCharInterval Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getHidKeyboardCharInterval parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x06 with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x06 && data[1] > 0) {
            byte[] nameData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            // The two bytes are rebuilt big-endian and cast to short, so 01 2C gives 300, while
            // values from 0x8000 upward come back negative.
            short mInterval = (short) (((nameData[0] & 0xFF) << 8) | (nameData[1] & 0xFF));
            return mInterval;
        }
        return -1;
    }

    /**
     * 设置是否与蓝牙通信设备配对
     */
    public boolean setPairWithBluetoothDevice(int i) {
        LogUtility_qcom.myLogDebug(TAG, "setPairWithBluetoothDevice=" + i);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x07;
        cmd_data[1] = 0x01;
        // Only the low 8 bits of i are sent, as a one-byte value.
        cmd_data[2] = (byte) i;
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setPairWithBluetoothDevice parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取是否与蓝牙通信设备配对
     */
    public int getPairWithBluetoothDevice() {
        LogUtility_qcom.myLogDebug(TAG, "getPairWithBluetoothDevice");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x07;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPairWithBluetoothDevice Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPairWithBluetoothDevice parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x07 with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x07 && data[1] > 0) {
            // The first value byte is returned without masking, so it is sign-extended: 0x01 gives
            // 1, but 0x80 to 0xFF give negative numbers.
            byte i = Arrays.copyOfRange(data, 2, 2 + data[1])[0];
            return i;
        }
        return -1;
    }

    /**
     * 支持使用该模块的设备的已配对蓝牙列表中删除自己
     */
    public boolean removeBondedBluetoothDevice() {
        LogUtility_qcom.myLogDebug(TAG, "removeBondedBluetoothDevice=");
        if (bluetoothReader == null) {
            return false;
        }
        // No value is carried: the length byte is 0 and the third byte stays at its default 0.
        // Success still comes from parseSetBootLoaderData.
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x14;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "removeBondedBluetoothDevice parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 恢复所有蓝牙参数为出厂默认值
     */
    public boolean restoreDefaultBluetoothParams() {
        LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams=");
        if (bluetoothReader == null) {
            return false;
        }
        // Same value-less block layout as removeBondedBluetoothDevice, with parameter byte 0x15.
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x15;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取蓝牙连接后的间隔时间，两个字节，范围 0-65535
     */
    public int getPostBluetoothConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getPostBluetoothConnectionTime");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x08;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPostBluetoothConnectionTime Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getPostBluetoothConnectionTime parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x08 with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x08 && data[1] > 0) {
            byte[] timeData = Arrays.copyOfRange(data, 2, 2 + data[1]);
            // copyOfRange always returns data[1] bytes, so this catches a length byte of 1, which
            // is too short for the two-byte value.
            if (timeData == null || timeData.length < 2) {
                return -1;
            }
            // Big-endian and unsigned, e.g. 01 F4 gives 500, so results range from 0 to 65535.
            int i = ((timeData[0] & 0xFF) << 8) | (timeData[1] & 0xFF);

            return i;
        }
        return -1;
    }

    /**
     * 设置蓝牙连接后的间隔时间，两个字节，范围 0-65535
     *
     * @param time 0-65535
     */
    public boolean setPostBluetoothConnectionTime(int time) {
        LogUtility_qcom.myLogDebug(TAG, "setPostBluetoothConnectionTime=" + time);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[4];
        cmd_data[0] = 0x08;
        cmd_data[1] = 0x02;
        // High byte then low byte; bits above the lowest 16 are dropped, so 65536 is sent as 00
        // 00.
        cmd_data[2] = (byte) ((time >> 8) & 0xFF);
        cmd_data[3] = (byte) (time & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setPairWithBluetoothDevice parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取最小连接时间
     */
    public int getMinimumConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMinimumConnectionTime");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x09;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMinimumConnectionTime Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMinimumConnectionTime parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x09 with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x09 && data[1] > 0) {
            byte time = Arrays.copyOfRange(data, 2, 2 + data[1])[0];
            // The first value byte is returned unsigned, 0 to 255.
            return time & 0xFF;
        }
        return -1;
    }

    /**
     * 设置最小连接时间
     *
     * @param time 最小连接时间
     */
    public boolean setMinimumConnectionTime(int time) {
        LogUtility_qcom.myLogDebug(TAG, "setPostBluetoothConnectionTime=" + time);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x09;
        cmd_data[1] = 0x01;
        // Only the low 8 bits are sent, so 256 would be written as 0.
        cmd_data[2] = (byte) (time & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setPairWithBluetoothDevice parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取最大连接时间
     */
    public int getMaximumConnectionTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMaximumConnectionTime");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x0A;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMaximumConnectionTime Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMaximumConnectionTime parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x0A with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x0A && data[1] > 0) {
            byte time = Arrays.copyOfRange(data, 2, 2 + data[1])[0];
            // Returned unsigned, 0 to 255, so it never equals the -1 failure value.
            return time & 0xFF;
        }
        return -1;
    }

    /**
     * 设置最大连接时间
     *
     * @param time 最大连接时间
     */
    public boolean setMaximumConnectionTime(int time) {
        LogUtility_qcom.myLogDebug(TAG, "setMaximumConnectionTime=" + time);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x0A;
        cmd_data[1] = 0x01;
        // One byte; values above 255 keep only their low 8 bits.
        cmd_data[2] = (byte) (time & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setMaximumConnectionTime parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取发送间隔时间
     */
    public int getMinimumSendTime() {
        LogUtility_qcom.myLogDebug(TAG, "getMinimumSendTime");
        if (bluetoothReader == null) {
            return -1;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x0B;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMinimumSendTime Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getMinimumSendTime parse data=" + StringUtility.bytesHexString(data));
        // Replies that echo 0x0B with a positive length are decoded; all others return -1.
        if (data.length >= 2 && data[0] == 0x0B && data[1] > 0) {
            byte time = Arrays.copyOfRange(data, 2, 2 + data[1])[0];
            // Returned unsigned, 0 to 255.
            return time & 0xFF;
        }
        return -1;
    }

    /**
     * 设置发送间隔时间
     */
    public boolean setMinimumSendTime(int time) {
        LogUtility_qcom.myLogDebug(TAG, "setMinimumSendTime=" + time);
        if (bluetoothReader == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x0B;
        cmd_data[1] = 0x01;
        // One byte; values above 255 keep only their low 8 bits.
        cmd_data[2] = (byte) (time & 0xFF);
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setMinimumSendTime parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * 获取蓝牙设备支持的服务功能（串口服务和键盘服务）
     */
    public BluetoothServices getSupportedServices() {
        LogUtility_qcom.myLogDebug(TAG, "getSupportedServices");
        if (bluetoothReader == null) {
            return null;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x0C;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getSupportedServices Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return null;
        }

        // Created before the echo check, but returned only when the reply matches; otherwise the
        // method returns null.
        BluetoothServices bluetoothServices = new BluetoothServices();


        LogUtility_qcom.myLogDebug(TAG, "getSupportedServices parse data=" + StringUtility.bytesHexString(data));
        // The first value byte is a bitmask: bit 0 maps to the serial port flag and bit 1 to the
        // keyboard flag, so 0x03 sets both and 0x02 sets only keyboard.
        if (data.length >= 2 && data[0] == 0x0C && data[1] > 0) {
            byte time = Arrays.copyOfRange(data, 2, 2 + data[1])[0];
            time &= 0xFF;
            if ((time & 0x01) == 0x01) {
                bluetoothServices.setSupportSerialPortService(true);
            } else {
                bluetoothServices.setSupportSerialPortService(false);
            }

            if ((time & 0x02) == 0x02) {
                bluetoothServices.setSupportKeyboardService(true);
            } else {
                bluetoothServices.setSupportKeyboardService(false);
            }

            return bluetoothServices;
        }
        return null;
    }

    /**
     * 设置蓝牙设备支持的服务功能（串口服务和键盘服务）
     */
    public boolean setSupportedServices(BluetoothServices bluetoothServices) {
        LogUtility_qcom.myLogDebug(TAG, "bluetoothServices=" + bluetoothServices);
        if (bluetoothReader == null) {
            return false;
        }

        // A null argument is rejected before anything is sent.
        if (bluetoothServices == null) {
            return false;
        }
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x0C;
        cmd_data[1] = 0x01;
        // The flags map to the same bits getSupportedServices decodes: both gives 0x03, keyboard
        // only 0x02, serial only 0x01; with neither set the value byte stays 0.
        if (bluetoothServices.isSupportKeyboardService() && bluetoothServices.isSupportSerialPortService()) {
            cmd_data[2] = 0x03;
        } else if (bluetoothServices.isSupportKeyboardService()) {
            cmd_data[2] = 0x02;
        } else if (bluetoothServices.isSupportSerialPortService()) {
            cmd_data[2] = 0x01;
        }
        byte[] send_data = uhfProtocolParse.setBootLoaderSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setMinimumSendTime parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        return uhfProtocolParse.parseSetBootLoaderData(cmdInfo.data);
    }

    /**
     * Plain holder for the two service flags; getSupportedServices fills it from the bitmask and
     * setSupportedServices turns it back into one byte.
     */
    public static class BluetoothServices {
        /**
         * 是否支持蓝牙串口服务
         */
        private boolean supportSerialPortService;

        /**
         * 是否支持蓝牙键盘服务
         */
        private boolean supportKeyboardService;

        /**
         * 是否支持蓝牙串口服务
         */
        public boolean isSupportSerialPortService() {
            return supportSerialPortService;
        }

        /**
         * 是否支持蓝牙串口服务
         */
        public void setSupportSerialPortService(boolean supportSerialPortService) {
            this.supportSerialPortService = supportSerialPortService;
        }

        /**
         * 是否支持蓝牙键盘服务
         */
        public boolean isSupportKeyboardService() {
            return supportKeyboardService;
        }

        /**
         * 是否支持蓝牙键盘服务
         */
        public void setSupportKeyboardService(boolean supportKeyboardService) {
            this.supportKeyboardService = supportKeyboardService;
        }

    }


    /**
     * 获取蓝牙模块相关信息
     */
    public BluetoothInfo getBluetoothInfo() {
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo");
        if (bluetoothReader == null) {
            return null;
        }
        byte[] cmd_data = new byte[2];
        cmd_data[0] = 0x16;
        cmd_data[1] = 0x00;
        byte[] send_data = uhfProtocolParse.setBootLoaderDataSendData(cmd_data);

        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(send_data, 2000);
        if (cmdInfo == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] data = uhfProtocolParse.parseGetBootLoaderData(cmdInfo.data);
        if (data == null) {
            return null;
        }


        LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo parse data=" + StringUtility.bytesHexString(data));

        try {
            // The first two bytes are skipped as a header; unlike the other getters, their values
            // are not checked.
            if (data.length >= 2) {
                BluetoothInfo bluetoothInfo = new BluetoothInfo();
                // The records after the header are parsed as repeated type, length and value
                // groups.
                int index = 2;
                // 数据为连续的 [类型][长度][内容] 结构
                while (index < data.length) {
                    // Type and length are read as signed bytes; reading data[index + 1] past the
                    // end throws, and the catch below turns that into null.
                    int cmd = data[index];
                    int len = data[index + 1];
                    byte[] temp;
                    switch (cmd) {
                        // Record types 101 to 104 (decimal) fill hardware, firmware, software and
                        // manufacturer strings; any other type is logged and skipped.
                        case 101:
                            // Each branch steps past the two header bytes so index points at the
                            // value.
                            index++;
                            index++;
                            // The value is decoded with the platform default charset; copyOfRange
                            // pads with zero bytes if len runs past the end of the data.
                            bluetoothInfo.setHardwareVersion(new String(Arrays.copyOfRange(data, index, index + len)));
                            LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo hardwareVersion=" + bluetoothInfo.getHardwareVersion());
                            break;
                        case 102:
                            index++;
                            index++;
                            bluetoothInfo.setFirmwareVersion(new String(Arrays.copyOfRange(data, index, index + len)));
                            LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo firmwareVersion=" + bluetoothInfo.getFirmwareVersion());
                            break;
                        case 103:
                            index++;
                            index++;
                            bluetoothInfo.setSoftwareVersion(new String(Arrays.copyOfRange(data, index, index + len)));
                            LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo softwareVersion=" + bluetoothInfo.getSoftwareVersion());
                            break;
                        case 104:
                            index++;
                            index++;
                            bluetoothInfo.setManufactor(new String(Arrays.copyOfRange(data, index, index + len)));
                            LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo manufactor=" + bluetoothInfo.getManufactor());
                            break;
                        default:
                            index++;
                            index++;
                            temp = Arrays.copyOfRange(data, index, index + len);
                            LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo temp=" + StringUtility.bytesHexString(temp));
                    }
                    // Moves to the next record, e.g. header bytes then 65 03 'V' '1' '0' sets
                    // hardwareVersion to "V10" and moves index from 2 to 7.
                    index += len;
                }
                // Fields whose record type did not appear stay null.
                return bluetoothInfo;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any exception, such as a truncated header or a negative len making copyOfRange fail,
            // discards the fields read so far and returns null.
            LogUtility_qcom.myLogErr(TAG, "getBluetoothInfo ex=" + ex.toString());
            return null;
        }
    }

    /**
     * Holder for the strings parsed by getBluetoothInfo; a field is null when its record was
     * absent from the reply.
     */
    public static class BluetoothInfo {
        private String hardwareVersion;//硬件版本
        private String firmwareVersion;//固件版本
        private String softwareVersion;//软件版本
        private String manufactor;//生产厂商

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
