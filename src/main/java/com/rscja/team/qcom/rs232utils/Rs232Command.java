/*
 * Builds request payloads and checks reply payloads for a reader's RS-232 command set, using the
 * makeSendData frame builder from UhfProtocolParserQcom. Most request methods put a sub-command
 * byte, then caller values as big-endian fields, into a byte array and pass it to makeSendData
 * with command code 0xA1; a few use their own codes, such as 0x28, 0x2A, 0x4A, 0x4C and 0x10. Most
 * parse methods take a reply payload and check that its first byte echoes the sub-command and its
 * second byte is 0x01. They then return true, a number, a string, an entity or a copied slice.
 * Short or non-matching input gives false, -1, 255 or null. The class declares no fields, so its
 * calls share no state and need no order.
 */
package com.rscja.team.qcom.rs232utils;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides getBeepSendData, parseBeepData and setAntennaPowerSendData from the parent with this
 * reader's byte layouts, and keeps the inherited makeSendData for framing.
 */
public class Rs232Command extends UhfProtocolParserQcom {

    /**
     * 获取天线数量强制检测
     *
     * @return
     */
    public byte[] getAntCheckSendData() {
        byte[] b = new byte[1];
        // Sub-command 0x37 is the whole payload, and parseAntCheckData expects the reply to echo
        // it.
        b[0] = 0x37;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取天线数量强制检测，解析返回值。
     * <p>
     * 例如获取的天线数量为1
     * <p>
     * 数据为：0xA4 0x37 0x01
     * <p>
     * 则返回：true
     *
     * @param receiveData
     * @return
     */
    public boolean parseAntCheckData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 2) {
            return false;
        }

        // Only the first two bytes are read, so trailing bytes do not change the result. Example:
        // {0x37, 0x01} gives true and {0x37, 0x00} gives false.
        if (receiveData[0] == 0x37 && receiveData[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 获取天线功率
     *
     * @return
     */
    public byte[] getAntPowerSendData() {
        byte[] b = new byte[1];
        b[0] = 0x38;

        // Sub-command 0x38. parseAntPowerData reports only echo and status, so no power value
        // comes back through it.
        return makeSendData(0xA1, b);
    }

    /**
     * 获取天线功率，解析返回值。
     * <p>
     * Recv: A4 38 01
     *
     * @param receiveData
     * @return
     */
    public boolean parseAntPowerData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 2) {
            return false;
        }

        if (receiveData[0] == 0x38 && receiveData[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 设置读写器功率
     *
     * @return
     */
    public byte[] setAntSendData(char power, byte[] data) {
        // The char is cast to byte, so only its low 8 bits are sent; 0x11E and 0x1E give the same
        // byte. data must hold at least two bytes, which are copied unchanged.
        byte power_msb = (byte) power;
        byte data_msb = data[0];
        byte data_lsb = data[1];
        byte[] b = new byte[3];
        b[0] = power_msb;
        b[1] = data_msb;
        b[2] = data_lsb;

        // Uses its own command code 0x28 with no sub-command byte, so the reply that
        // parseSetAntData checks starts with a status byte.
        return makeSendData(0x28, b);
    }

    /**
     * 设置读写器功率 ，解析返回值。
     * <p>
     * Recv: AA 28 00 28<Status> 01 A7 55
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetAntData(byte[] receiveData) {
        // Only the first byte is tested. {0x01} alone gives true, and an empty array or any other
        // leading byte gives false.
        if (receiveData != null && receiveData.length > 0 && receiveData[0] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 获取读写器功率
     *
     * @return
     */
    public byte[] getAntSendData() {

        // The payload is empty, so command 0x2A alone makes up the request.
        return makeSendData(0x2A, new byte[0]);
    }


    /**
     * 获取读写器功率
     *
     * @param receiveData
     * @return
     */
    public byte[] parseGetAntData(byte[] receiveData) {

        // Returns the same array object, not a copy, whenever it holds at least two bytes, and the
        // contents are not checked. A one-byte or empty reply gives null.
        if (receiveData != null && receiveData.length > 1) {
            return receiveData;
        }

        return null;
    }

    /**
     * 读取读写器蜂鸣器状态
     *
     * @return
     */
    public byte[] getReaderBeepStatusSendData() {
        byte[] data = new byte[1];
        data[0] = 0x08;
        // Sub-command 0x08 reads the beeper state, and getBeepSendData writes it under 0x07.
        return makeSendData(0xA1, data);
    }


    /**
     * 解析读写器蜂鸣器状态并返回
     *
     * @param receiveData
     */
    public int parseGetReaderBeepStatusData(byte[] receiveData) {
        if (receiveData != null && receiveData.length > 1
                && receiveData[0] == 0x08) {
            // The state byte is masked to 0..255, which keeps -1 free as the failure value.
            // Example: {0x08, 0x01} returns 1.
            return receiveData[1] & 0XFF;
        }
        return -1;
    }

    /**
     * 打开或关闭读写器的蜂鸣器。
     * <p>
     * enable = 1, 蜂鸣器打开.
     * <p>
     * enable = 0, 蜂鸣器关闭
     *
     * @param enable
     * @return
     */
    @Override
    public byte[] getBeepSendData(boolean enable) {
        byte[] data = new byte[2];
        data[0] = 0x07;
        // true sends 0x01 and false sends 0x00 after sub-command 0x07.
        data[1] = (enable ? (byte) 0x01 : (byte) 0x00);

        return makeSendData(0xA1, data);
    }

    /**
     * 打开或关闭读写器的蜂鸣器，解析返回值。
     *
     * @param receiveData
     * @return
     */
    @Override
    public boolean parseBeepData(byte[] receiveData) {

        if (receiveData != null && receiveData.length > 0) {
            // Unlike the other 0xA1 parsers, this one checks only that the first byte is 0x01 and
            // does not look for the 0x07 echo.
            if (receiveData[0] == 0x01) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取信号强度
     *
     * @return
     */
    public byte[] getRssiSendData() {
        byte[] b = new byte[1];
        b[0] = 0x29;

        // Sub-command 0x29. parseRssiData reports only success and returns no signal value.
        return makeSendData(0xA1, b);
    }

    /**
     * 获取信号强度，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public boolean parseRssiData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 2) {
            return false;
        }

        if (receiveData[0] == 0x29 && receiveData[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 获取复位天线
     *
     * @return
     */
    public byte[] getAntResetSendData() {
        byte[] b = new byte[2];
        b[0] = (byte) 0x0D;
        // Under sub-command 0x0D, a second byte of 0x00 selects reset. setSleepTimeSendData reuses
        // 0x0D with 0x01, so the two requests differ only in this byte.
        b[1] = 0x00;

        return makeSendData(0xA1, b);
    }

    /**
     * 天线复位，解析返回值。
     * <p>
     * Recv: A4 0D 01
     *
     * @param receiveData
     * @return
     */
    public boolean parseAntResetData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 2) {
            return false;
        }

        // Reset replies and sleep-time replies match the same bytes {0x0D, 0x01}. This parser and
        // parseSleepTimeData therefore give the same answer for any input.
        if (receiveData[0] == 0x0D && receiveData[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 设置休眠时间
     *
     * @return
     */
    public byte[] setSleepTimeSendData(int time) {
        // Only the low 16 bits of time are sent, big-endian. Example: 300 becomes 01 2C, and 70000
        // (0x11170) becomes 11 70.
        byte time_msb = (byte) ((time >> 8) & 0xFF);
        byte time_lsb = (byte) ((time & 0xFF));
        byte[] b = new byte[4];
        b[0] = 0x0D;
        b[1] = 0x01;
        b[2] = time_msb;
        b[3] = time_lsb;
        return makeSendData(0xA1, b);
    }

    /**
     * 设置休眠时间，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public boolean parseSleepTimeData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 2) {
            return false;
        }

        if (receiveData[0] == 0x0D && receiveData[1] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 获取天线工作时间
     * <p>
     * 仅成功返回的帧格式。请求固定帧数据帧格式为： Head+Len+Type+AntNum
     *
     * @return
     */
    public byte[] getAntWorkTimeSendData2() {
        byte[] b = new byte[2];
        // Index 1 is never assigned, so it keeps the zero from array initialisation.
        b[0] = (byte) 0x14;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取天线工作时间，解析返回值。
     * <p>
     * Recv:
     * <p>
     * A4 14 Ant PwTime
     *
     * @param receiveData
     * @return
     */
    public int parseAntWorkTimeData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 3) {
            return -1;
        }

        if (receiveData[0] == 0x14) {
            // Bytes 1 and 2 form an unsigned big-endian 16-bit value, so a match gives 0..65535
            // and -1 marks failure. Example: {0x14, 0x01, 0x2C} returns 300.
            int param_msb = receiveData[1] & 0xFF;
            int param_lsb = receiveData[2] & 0xFF;
            return (param_msb << 8 | param_lsb);
        }
        return -1;
    }

    /**
     * 设置天线工作时间
     *
     * @return
     */
    public byte[] setAntWorkTimeSendData(byte antId, int time) {
        byte ant_msb = antId;
        // The antenna id is sent as given, followed by the low 16 bits of time, big-endian; higher
        // bits are dropped. Example: antId 1 and time 500 give 01 01 F4 under command 0x4A.
        byte time_msb = (byte) ((time >> 8) & 0xFF);
        byte time_lsb = (byte) ((time & 0xFF));
        byte[] b = new byte[3];
        b[0] = ant_msb;
        b[1] = time_msb;
        b[2] = time_lsb;

        return makeSendData(0x4A, b);
    }

    /**
     * 设置天线工作时间，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetAntWorkTimeReceiveData(byte[] receiveData) {
        if (receiveData == null || receiveData.length == 0) {
            return false;
        }

        // Only the leading status byte counts, and the rest of the reply is ignored.
        if (receiveData[0] == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * 获取天线工作时间，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public int parseGetAntWorkTimeReceiveData(byte[] receiveData) {
        if (receiveData == null || receiveData.length < 4) {
            return -1;
        } else {
            // Byte 0 must be status 0x01, and the result is built from bytes 2 and 3 only.
            // Example: {0x01, 0x02, 0x00, 0x64} returns 100.
            if (receiveData[0] == 0x01) {
                byte ant = receiveData[1];
                byte pwTime_msb = receiveData[2];
                byte pwTime_lsb = receiveData[3];
                return ((pwTime_msb & 0xFF) << 8) | (pwTime_lsb & 0xFF);
            } else {
                return -1;
            }
        }
    }

    /**
     * 获取天线工作时间
     *
     * @return
     */
    public byte[] getAntWorkTimeSendData(byte antId) {
        byte ant = antId;
        byte[] b = new byte[2];
        b[0] = ant;
        b[1] = (byte) 0x00;

        // Command 0x4C takes the antenna id followed by a zero byte.
        return makeSendData(0x4C, b);
    }

    /**
     * 构造带时间戳的数据帧
     *
     * @param timestamp
     * @param data
     * @return
     */
    public byte[] buildTimestampFrame(long timestamp, byte[] data) {
        // The payload is sub-command 0x15, then the timestamp as eight big-endian bytes, then
        // data, so its length is data.length + 9. Example: timestamp 258 puts 00 00 00 00 00 00 01
        // 02 in slots 1 to 8. A null data throws NullPointerException before anything is built.
        byte[] b = new byte[data.length + 9];
        b[0] = 0x15;
        b[1] = (byte) ((timestamp >> 56) & 0x00000000000000FF);
        b[2] = (byte) ((timestamp >> 48) & 0x00000000000000FF);
        b[3] = (byte) ((timestamp >> 40) & 0x00000000000000FF);
        b[4] = (byte) ((timestamp >> 32) & 0x00000000000000FF);
        b[5] = (byte) ((timestamp >> 24) & 0x00000000000000FF);
        b[6] = (byte) ((timestamp >> 16) & 0x00000000000000FF);
        b[7] = (byte) ((timestamp >> 8) & 0x00000000000000FF);
        b[8] = (byte) (timestamp & 0x00000000000000FF);
        // Copies data[0..n-1] into b[9..n+8]. Because the loop index starts at 1, the offsets are
        // i + 8 and i - 1.
        for (int i = 1; i <= data.length; i++) {
            b[i + 8] = data[i - 1];
        }
        return makeSendData(0xA1, b);
    }

    /**
     * 解析带时间戳的数据帧
     *
     * @param receiveData
     * @return
     */
    public boolean parseTimestampFrameData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x15 && receiveData[1] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取SSID
     *
     * @return
     */
    public byte[] getSsidSendData() {
        byte[] b = new byte[1];
        b[0] = 0x16;

        // Sub-command 0x16. parseSsidData decodes the reply.
        return makeSendData(0xA1, b);
    }

    /**
     * 获取SSID，解析返回值。
     * <p>
     * Recv: 5A40272<Status>05 16 53 53 49 44 3D 62 4E CC 66 A5
     *
     * @param receiveData
     * @return
     */
    public String parseSsidData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 6) {
            if (receiveData[0] == 0x16) {
                // Exactly five bytes after the sub-command are taken as the SSID, whatever the
                // reply length. A reply shorter than six bytes gives null, and a longer one still
                // yields five characters, decoded with the platform default charset.
                byte[] ssid = new byte[5];
                System.arraycopy(receiveData, 1, ssid, 0, ssid.length);
                return new String(ssid);
            }
        }
        return null;
    }

    /**
     * 设置天线功率
     *
     * @return
     */
    public byte[] setAntParamsSendData(byte[] data) {
        // data must hold at least six bytes: antenna, power high and low, search time, and time
        // high and low. They are copied unchanged after 0x17.
        byte ant = data[0];
        byte pow_msb = data[1];
        byte pow_lsb = data[2];
        byte search_time = data[3];
        byte time_msb = data[4];
        byte time_lsb = data[5];

        byte[] b = new byte[7];
        // 0x17 comes first, then the six caller bytes in the order given.
        b[0] = 0x17;
        b[1] = ant;
        b[2] = pow_msb;
        b[3] = pow_lsb;
        b[4] = search_time;
        b[5] = time_msb;
        b[6] = time_lsb;

        return makeSendData(0xA1, b);
    }

    /**
     * 设置天线功率，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetAntParamsData(byte[] receiveData) {
        // At least four bytes are required even though only the first two are compared, so {0x17,
        // 0x01} alone gives false.
        if (receiveData == null || receiveData.length < 4) {
            return false;
        } else {
            if (receiveData[0] == 0x17 && receiveData[1] == 0x01) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 设置网络IP
     *
     * @param readerIPEntity
     * @return
     */
    public byte[] setIpConfigSendData(ReaderIPEntity readerIPEntity) {
        // Layout after sub-command 0x18: IP in slots 1 to 4, gateway 5 to 8, subnet mask 9 to 12,
        // DNS1 13 to 16, DNS2 17 to 20 and port 21 to 24. The slots of a null or empty optional
        // address keep their initial zeros.
        byte[] b = new byte[25];
        b[0] = 0x18;

        String ip = readerIPEntity.getIp();
        // The IP is required. A null IP throws NullPointerException, fewer than four dot-separated
        // parts throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. Each octet is cast to byte, so 192 is sent as 0xC0 and 256 as
        // 0x00.
        String[] ips = ip.split("\\.");
        b[1] = (byte) Integer.parseInt(ips[0]);
        b[2] = (byte) Integer.parseInt(ips[1]);
        b[3] = (byte) Integer.parseInt(ips[2]);
        b[4] = (byte) Integer.parseInt(ips[3]);

        if (readerIPEntity.getGateway() != null && !readerIPEntity.getGateway().isEmpty()) {
            ip = readerIPEntity.getGateway();
            ips = ip.split("\\.");
            b[5] = (byte) Integer.parseInt(ips[0]);
            b[6] = (byte) Integer.parseInt(ips[1]);
            b[7] = (byte) Integer.parseInt(ips[2]);
            b[8] = (byte) Integer.parseInt(ips[3]);
        }

        if (readerIPEntity.getSubnetMask() != null && !readerIPEntity.getSubnetMask().isEmpty()) {
            ip = readerIPEntity.getSubnetMask();
            ips = ip.split("\\.");
            b[9] = (byte) Integer.parseInt(ips[0]);
            b[10] = (byte) Integer.parseInt(ips[1]);
            b[11] = (byte) Integer.parseInt(ips[2]);
            b[12] = (byte) Integer.parseInt(ips[3]);
        }

        if (readerIPEntity.getDns1() != null && !readerIPEntity.getDns1().isEmpty()) {
            ip = readerIPEntity.getDns1();
            ips = ip.split("\\.");
            b[13] = (byte) Integer.parseInt(ips[0]);
            b[14] = (byte) Integer.parseInt(ips[1]);
            b[15] = (byte) Integer.parseInt(ips[2]);
            b[16] = (byte) Integer.parseInt(ips[3]);
        }

        if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty()) {
            ip = readerIPEntity.getDns2();
            ips = ip.split("\\.");
            b[17] = (byte) Integer.parseInt(ips[0]);
            b[18] = (byte) Integer.parseInt(ips[1]);
            b[19] = (byte) Integer.parseInt(ips[2]);
            b[20] = (byte) Integer.parseInt(ips[3]);
        }

        // The port goes out as 32 bits, big-endian. Example: 8080 becomes 00 00 1F 90.
        b[21] = (byte) ((readerIPEntity.getPort() >> 24) & 0xFF);
        b[22] = (byte) ((readerIPEntity.getPort() >> 16) & 0xFF);
        b[23] = (byte) ((readerIPEntity.getPort() >> 8) & 0xFF);
        b[24] = (byte) ((readerIPEntity.getPort() & 0xFF));

        return makeSendData(0xA1, b);
    }

    /**
     * 设置网络IP，解析返回值。
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetIpConfigData(byte[] receiveData) {
        // The reply must be exactly the two bytes {0x18, 0x01}. A longer reply gives false even
        // when it starts with those bytes.
        if (receiveData == null || receiveData.length != 2) {
            return false;
        } else {
            if (receiveData[0] == 0x18 && receiveData[1] == 0x01) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 配置Wifi网络
     *
     * @param wifiConfig
     * @return
     */
    public byte[] setWifiConfigSendData(WifiConfig wifiConfig) {
        // A list is used because the length depends on the SSID and password. The order is 0x19,
        // SSID length, SSID bytes, password length, password bytes, security type, proxy and
        // static flag, then 24 address bytes only when static IP is on.
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add((byte) 0x19);
        // Each length is a single byte, so a length above 255 wraps. Each char keeps only its low
        // 8 bits, so characters above 0xFF change. Example: SSID "ab" gives 02 61 62.
        cmd.add((byte) wifiConfig.getSsid().length());
        for (char ch : wifiConfig.getSsid().toCharArray()) {
            cmd.add((byte) ch);
        }
        cmd.add((byte) wifiConfig.getPassword().length());
        for (char ch : wifiConfig.getPassword().toCharArray()) {
            cmd.add((byte) ch);
        }
        // securityType and proxy are cast to byte, so only their low 8 bits are sent.
        cmd.add((byte) wifiConfig.getSecurityType());
        cmd.add((byte) wifiConfig.getProxy());
        cmd.add((byte) (wifiConfig.isStaticIp() ? 1 : 0));
        // Within this block the IP is required and parsed as in setIpConfigSendData. An absent
        // optional address is written as four zero bytes, which keeps the block at 24 bytes: IP,
        // gateway, mask, DNS1, DNS2 and port, four bytes each.
        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity staticIpConfig = wifiConfig.getStaticIpConfig();
            String[] ip = staticIpConfig.getIp().split("\\.");
            cmd.add((byte) Integer.parseInt(ip[0]));
            cmd.add((byte) Integer.parseInt(ip[1]));
            cmd.add((byte) Integer.parseInt(ip[2]));
            cmd.add((byte) Integer.parseInt(ip[3]));
            if (staticIpConfig.getGateway() != null && !staticIpConfig.getGateway().isEmpty()) {
                ip = staticIpConfig.getGateway().split("\\.");
                cmd.add((byte) Integer.parseInt(ip[0]));
                cmd.add((byte) Integer.parseInt(ip[1]));
                cmd.add((byte) Integer.parseInt(ip[2]));
                cmd.add((byte) Integer.parseInt(ip[3]));
            } else {
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
            }
            if (staticIpConfig.getSubnetMask() != null && !staticIpConfig.getSubnetMask().isEmpty()) {
                ip = staticIpConfig.getSubnetMask().split("\\.");
                cmd.add((byte) Integer.parseInt(ip[0]));
                cmd.add((byte) Integer.parseInt(ip[1]));
                cmd.add((byte) Integer.parseInt(ip[2]));
                cmd.add((byte) Integer.parseInt(ip[3]));
            } else {
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
            }
            if (staticIpConfig.getDns1() != null && !staticIpConfig.getDns1().isEmpty()) {
                ip = staticIpConfig.getDns1().split("\\.");
                cmd.add((byte) Integer.parseInt(ip[0]));
                cmd.add((byte) Integer.parseInt(ip[1]));
                cmd.add((byte) Integer.parseInt(ip[2]));
                cmd.add((byte) Integer.parseInt(ip[3]));
            } else {
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
            }
            if (staticIpConfig.getDns2() != null && !staticIpConfig.getDns2().isEmpty()) {
                ip = staticIpConfig.getDns2().split("\\.");
                cmd.add((byte) Integer.parseInt(ip[0]));
                cmd.add((byte) Integer.parseInt(ip[1]));
                cmd.add((byte) Integer.parseInt(ip[2]));
                cmd.add((byte) Integer.parseInt(ip[3]));
            } else {
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
                cmd.add((byte) 0);
            }
            // Sets the port on the caller's ReaderIPEntity to 0 before it is read. The four port
            // bytes are therefore always zero, and the caller's object is changed by this call.
            staticIpConfig.setPort(0);
            cmd.add((byte) ((staticIpConfig.getPort() >> 24) & 0xFF));
            cmd.add((byte) ((staticIpConfig.getPort() >> 16) & 0xFF));
            cmd.add((byte) ((staticIpConfig.getPort() >> 8) & 0xFF));
            cmd.add((byte) ((staticIpConfig.getPort() & 0xFF)));
        }

        // Unboxes the list into the plain byte array that makeSendData takes.
        byte[] cmdBytes = new byte[cmd.size()];
        for (int i=0; i<cmdBytes.length; i++) {
            cmdBytes[i] = cmd.get(i);
        }
        return makeSendData(0xA1, cmdBytes);
    }

    /**
     * 解析Wifi网络配置
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetWifiConfigData(byte[] receiveData) {
        // Only the exact two-byte reply {0x19, 0x01} counts as success.
        if (receiveData == null || receiveData.length != 2) {
            return false;
        } else {
            if (receiveData[0] == 0x19 && receiveData[1] == 0x01) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 配置天线间隔时间
     *
     * @param time
     * @return
     */
    public byte[] setAntIntervalSendData(int time) {
        // time is sent as 32 bits, big-endian, after 0x20. Example: 1000 becomes 00 00 03 E8, and
        // a negative value sends its two's-complement bytes.
        byte hh = (byte) ((time >> 24) & 0xFF);
        byte hl = (byte) ((time >> 16) & 0xFF);
        byte lh = (byte) ((time >> 8) & 0xFF);
        byte ll = (byte) ((time & 0xFF));
        byte[] b = new byte[5];
        b[0] = 0x20;
        b[1] = hh;
        b[2] = hl;
        b[3] = lh;
        b[4] = ll;

        return makeSendData(0xA1, b);
    }

    /**
     * 配置天线间隔时间，解析返回值。
     * <p>
     * Recv:
     * <p>
     * a5 5a 00 0c <Status>
     * <p>
     * 01 20 00 00 00 00 A0 12
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetAntIntervalData(byte[] receiveData) {
        // Only the exact two-byte reply {0x20, 0x01} counts as success, even though a longer
        // example reply is documented above.
        if (receiveData == null || receiveData.length != 2) {
            return false;
        } else {
            if (receiveData[0] == 0x20 && receiveData[1] == 0x01) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 构造带时间戳的数据帧V2
     *
     * @param timestamp
     * @param data
     * @return
     */
    public byte[] buildTimestampFrameV2(long timestamp, byte[] data) {
        // Same layout as buildTimestampFrame, except that the sub-command is 0x21; the matching
        // reply check differs only in that byte.
        byte[] b = new byte[data.length + 9];
        b[0] = 0x21;
        b[1] = (byte) ((timestamp >> 56) & 0x00000000000000FF);
        b[2] = (byte) ((timestamp >> 48) & 0x00000000000000FF);
        b[3] = (byte) ((timestamp >> 40) & 0x00000000000000FF);
        b[4] = (byte) ((timestamp >> 32) & 0x00000000000000FF);
        b[5] = (byte) ((timestamp >> 24) & 0x00000000000000FF);
        b[6] = (byte) ((timestamp >> 16) & 0x00000000000000FF);
        b[7] = (byte) ((timestamp >> 8) & 0x00000000000000FF);
        b[8] = (byte) (timestamp & 0x00000000000000FF);
        for (int i = 1; i <= data.length; i++) {
            b[i + 8] = data[i - 1];
        }
        return makeSendData(0xA1, b);
    }

    /**
     * 解析带时间戳的数据帧V2
     *
     * @param receiveData
     * @return
     */
    public boolean parseTimestampFrameV2Data(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x21 && receiveData[1] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取天线状态
     *
     * @return
     */
    public byte[] getAntStatusSendData() {
        byte[] b = new byte[1];
        b[0] = 0x22;

        // Sub-command 0x22. parseAntStatusData returns the status bytes that follow the reply's
        // status.
        return makeSendData(0xA1, b);
    }

    /**
     * 解析 获取天线状态返回数据
     *
     * @param receiveData
     * @return
     */
    public byte[] parseAntStatusData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x22 && receiveData[1] == 0x01) {
                // On success returns a new array holding the bytes after the status. A reply of
                // exactly {0x22, 0x01} returns an empty array, not null, while a failed or short
                // reply returns null.
                byte[] status = new byte[receiveData.length - 2];
                status = Arrays.copyOfRange(receiveData, 2, receiveData.length);
                return status;
            }
        }
        return null;
    }

    /**
     * 设置天线启用禁用状态
     * <p>
     * status : 天线启用禁用状态0-禁用，1-启用
     *
     * @param status
     * @return
     */
    public byte[] setAntEnableSendData(boolean status) {
        byte[] b = new byte[2];
        b[0] = 0x23;
        // true sends 0x01 (enable) and false sends 0x00 (disable) after sub-command 0x23.
        b[1] = status ? (byte) 0X01 : (byte) 0X00;

        return makeSendData(0xA1, b);
    }

    /**
     * 设置天线启用禁用状态，解析返回值。
     * <p>
     * Recv: A5 5A 00 03 ＜Status> 01 A3
     *
     * @param receiveData
     * @return
     */
    public boolean parseAntEnableData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x23 && receiveData[1] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public byte[] getDeviceNameSendData2() {
        byte[] b = new byte[1];
        b[0] = 0x24;

        return makeSendData(0xA1, b);
    }

    /**
     * 解析 获取设备名称返回数据
     * <p>
     * Recv: A5 5A 0 0 0c5 <Status> 01 24 <Name>
     *
     * @param recvData
     * @return String
     */
    public String parseDeviceNameData(byte[] recvData) {
        if (recvData != null && recvData.length >= 2) {
            if (recvData[0] != 0x24 || recvData[1] != 0x01) {
                return null;
            }
            // The name is everything after the sub-command and status, decoded with the platform
            // default charset. {0x24, 0x01} alone yields the empty string.
            byte[] deviceName = Arrays.copyOfRange(recvData, 2, recvData.length);
            return new String(deviceName);
        }
        return null;
    }

    /**
     * 获设备序列号
     *
     * @return
     */
    public byte[] getSerialNumberSendData() {
        byte[] b = new byte[1];
        b[0] = 0x25;

        return makeSendData(0xA1, b);
    }

    /**
     * 解析 获设备序列号返回数据
     * <p>
     * Recv: A5 5A 0 0 0c5 <Status> 01 25 <Name>
     *
     * @param recvData
     * @return String
     */
    public String parseSerialNumberData(byte[] recvData) {
        if (recvData != null && recvData.length >= 2) {
            if (recvData[0] != 0x25 || recvData[1] != 0x01) {
                return null;
            }
            // Same rule as parseDeviceNameData, with sub-command 0x25.
            byte[] deviceName = Arrays.copyOfRange(recvData, 2, recvData.length);
            return new String(deviceName);
        }
        return null;
    }

    /**
     * 获设备型号
     *
     * @return
     */
    public byte[] getDeviceModelSendData() {
        byte[] b = new byte[1];
        b[0] = 0x26;

        return makeSendData(0xA1, b);
    }

    /**
     * 解析 获设备型号返回数据
     * <p>
     * Recv: A5 5A 0 0 0c5 <Status> 01 26 <Name>
     *
     * @param recvData
     * @return String
     */
    public String parseDeviceModelData(byte[] recvData) {
        if (recvData != null && recvData.length >= 2) {
            if (recvData[0] != 0x26 || recvData[1] != 0x01) {
                return null;
            }
            // Same rule as parseDeviceNameData, with sub-command 0x26.
            byte[] deviceName = Arrays.copyOfRange(recvData, 2, recvData.length);
            return new String(deviceName);
        }
        return null;
    }

    /**
     * 天线功率查询消息
     *
     * @param data
     * @return
     */
    public byte[] setAntSettingSendData(byte[] data) {
        // data must hold at least two bytes: antenna and detect item.
        byte antenna_ID = data[0];
        byte antenna_detect_item = data[1];

        byte[] b = new byte[3];
        b[0] = 0x27;
        b[1] = antenna_ID;
        b[2] = antenna_detect_item;

        return makeSendData(0xA1, b);
    }

    /**
     * 天线功率查询消息,解析返回值。
     * <p>
     * Recv:
     * <p>
     * 01 27 01 12 00 0A 00 7C CF
     *
     * @param receiveData
     * @return
     */
    public boolean parseSetAntSettingData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x27 && receiveData[1] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测天线是否连接结果,解析返回值。
     * <p>
     * Recv:
     * <p>
     * 01 28 <status> 12 A5 55
     *
     * @param receiveData
     * @return
     */
    public int parseAntSendResult(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x28 && receiveData[1] == 0x01) {
                // Byte 1 must already equal 0x01 to reach this line, so a match always returns 1
                // and every other input returns 255. Example: {0x28, 0x01, 0x12} returns 1.
                return receiveData[1]&0xFF;
            }
        }
        return 255;
    }

    /**
     * 设置天线功率
     * @param ant
     * @param power
     * @return
     */
    @Override
    public byte[] setAntennaPowerSendData(int ant, int power) {
        // power is scaled by 100 and sent as 16 bits big-endian, e.g. 30 becomes 3000, sent as
        // 0B B8. Values above 655 overflow 16 bits and only the low part is sent. The same two
        // bytes fill both power slots.
        byte antenna = (byte) ant;
        int powerint = power * 100;
        byte pow_msb = (byte) ((powerint >> 8) & 0xFF);
        byte pow_lsb = (byte) (powerint & 0xFF);
        byte[] b = new byte[6];
        b[0] = 0x02;
        b[1] = antenna;
        b[2] = pow_msb;
        b[3] = pow_lsb;
        b[4] = pow_msb;
        b[5] = pow_lsb;
        return makeSendData(0x10, b);
    }

    /**
     * 设置天线工作时间
     *
     * @param data
     * @return
     */
    public byte[] setAntTimeSendData(byte[] data) {
        // data must hold at least six bytes, copied unchanged after 0x30.
        byte antid = data[0];
        byte searctime_msb = data[1];
        byte searctime_lsb = data[2];
        byte searcMactime_msb = data[3];
        byte searcMactime_lsb = data[4];
        byte reapettime = data[5];

        byte[] b = new byte[7];
        // 0x30 comes first, then the six caller bytes in the order given.
        b[0] = 0x30;
        b[1] = antid;
        b[2] = searctime_msb;
        b[3] = searctime_lsb;
        b[4] = searcMactime_msb;
        b[5] = searcMactime_lsb;
        b[6] = reapettime;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取天线校准次数
     *
     * @return
     */
    public byte[] getAntCalibrationSendData() {
        byte[] b = new byte[1];
        b[0] = 0x32;

        return makeSendData(0xA1, b);
    }

    /**
     * 查询天线校准次数,解析返回值。
     * <p>
     * Recv:
     * <p>
     * AA 32 00 03 <Status>01 <CNT>
     *
     * @param receiveData
     * @return
     */
    public boolean parseAntCountData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            // Only success is reported, and the count byte after the status is not returned.
            if (receiveData[0] == 0x32 && receiveData[1] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取天线工作时间统计
     *
     * @return
     */
    public byte[] getAntDataSendData() {
        byte[] b = new byte[1];
        b[0] = 0x33;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取射频工作模式
     *
     * @return
     */
    public byte[] getAntModeSendData() {
        byte[] b = new byte[1];
        b[0] = 0x34;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取IP地址
     *
     * @param receiveData
     * @return
     */
    public ReaderIPEntity parseAntIpEntity(byte[] receiveData) {

        return null;
    }

    /**
     * 获取射频模块温度
     *
     * @return
     */
    public byte[] getAntTempSendData() {
        byte[] b = new byte[1];
        b[0] = 0x35;

        return makeSendData(0xA1, b);
    }

    /**
     * 解析Wifi网络配置
     *
     * @param receiveData
     * @return
     */
    public WifiConfig parseAntWifiConfig(byte[] receiveData) {
        return null;
    }

    /**
     * 获取天线数量
     *
     * @return
     */
    public byte[] getAntCountSendData() {
        byte[] b = new byte[1];
        b[0] = 0x36;

        // Sub-command 0x36 is also the byte that parseCurrentIpConfigData expects echoed at the
        // start of a reply.
        return makeSendData(0xA1, b);
    }

    /**
     * 获取当前网络IP配置,解析返回的JSON数据。
     *
     * @param receiveData
     * @return
     */
    public ReaderIPEntity parseCurrentIpConfigData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            if (receiveData[0] == 0x36 && receiveData[1] == 0x01) {
                // The part of the reply after the sub-command and status is taken as JSON text and
                // decoded with the platform default charset.
                byte[] data = Arrays.copyOfRange(receiveData, 2, receiveData.length);
                String responseInfo = new String(data);
                try {
                    // Every key read below must be present, or a JSONException is thrown and the
                    // method returns null. The string fields must hold JSON strings and
                    // networkType must hold an integer, or the casts throw ClassCastException,
                    // which the catch below also handles by returning null.
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    String ssid = (String) jsonObject.get("ssid");
                    String rssi = (String) jsonObject.get("rssi");
                    String ipv4 = (String) jsonObject.get("ipv4");
                    String ipv61 = (String) jsonObject.get("ipV61");
                    String ipv62 = (String) jsonObject.get("ipV62");
                    String ipv63 = (String) jsonObject.get("ipV63");
                    String subnetMask = (String) jsonObject.get("subnetMask");
                    String gateway = (String) jsonObject.get("gateway");
                    String ipv4dns1 = (String) jsonObject.get("ipv4dns1");
                    String ipv4dns2 = (String) jsonObject.get("ipv4dns2");
                    String ipv6dns1 = (String) jsonObject.get("ipv6dns1");
                    String ipv6dns2 = (String) jsonObject.get("ipv6dns2");
                    int networkType = (int) jsonObject.get("networkType");
                    // The IPv4 address, DNS servers, mask and gateway go to the same entity fields
                    // that setIpConfigSendData reads. The IPv6 fields, network type and SSID go to
                    // their own setters.
                    ReaderIPEntity netEntity = new ReaderIPEntity();
                    netEntity.setGateway(gateway);
                    netEntity.setIp(ipv4);
                    netEntity.setDns1(ipv4dns1);
                    netEntity.setDns2(ipv4dns2);
                    netEntity.setIpv6Ip1(ipv61);
                    netEntity.setIpv6Ip2(ipv62);
                    netEntity.setIpv6Ip3(ipv63);
                    netEntity.setIpv6Dns1(ipv6dns1);
                    netEntity.setIpv6Dns2(ipv6dns2);
                    netEntity.setNetworkType(networkType);
                    netEntity.setSsid(ssid);
                    netEntity.setSubnetMask(subnetMask);
                    return netEntity;
                } catch (JSONException | ClassCastException e1) {
                    // Logs the error and falls through to the null return at the end, so to the
                    // caller a bad JSON body looks the same as a failed status.
                    Log.e("uhf_", "parseUHFCurrentIpConfigResultData ex=" + e1.toString());
                }
            }
        }
        return null;
    }

    /**
     * 获取MAC地址
     *
     * @return
     */
    public byte[] getMacAddressSendData() {
        byte[] b = new byte[1];
        b[0] = 0x31;

        return makeSendData(0xA1, b);
    }

    /**
     * 获取MAC地址,解析返回值。
     * <p>
     * Recv:
     * <p>
     * A0 03 <STATUS> 40 C7
     *
     * @param receiveData
     * @return
     */
    public String parseMacAddressData(byte[] receiveData) {
        if (receiveData != null && receiveData.length >= 2) {
            System.out.println("data=" + StringUtility.bytes2HexString(receiveData));
            if (receiveData[0] == 0x31 && receiveData[1] == 0x01) {
                // Only an eight-byte reply is formatted: two header bytes and six address bytes.
                // The hex text is split into six pairs joined by colons. Example: 00 11 22 33 44
                // 55 gives 00:11:22:33:44:55. Any other length gives null.
                if (receiveData.length == 8) {
                    byte[] data = Arrays.copyOfRange(receiveData, 2, receiveData.length);
                    String macStr = StringUtility.bytes2HexString(data);
                    // A hex string shorter than 12 characters returns null, so the substring calls
                    // below never run past its end.
                    if (macStr == null || macStr.length() < 12) {
                        return null;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(macStr.substring(0, 2)).append(":");
                    sb.append(macStr.substring(2, 4)).append(":");
                    sb.append(macStr.substring(4, 6)).append(":");
                    sb.append(macStr.substring(6, 8)).append(":");
                    sb.append(macStr.substring(8, 10)).append(":");
                    sb.append(macStr.substring(10, 12));
                    return sb.toString();
                }
            } else if (receiveData[0] == 0x31 && receiveData[1] != 0x01) {

            }
        }
        return null;
    }

}
