/*
 * Reads and writes a reader's Wi-Fi settings (mode, SSID and password, report port, IP
 * configuration) and asks it for a Wi-Fi scan, all through one ISendData link. Each setting
 * travels as type-length-value records: setters frame them with setFlashEraseSendData and read a
 * yes/no reply with parseFlashEraseData, while getters send the wanted types with length 0 through
 * setFlashWriteSendData and walk the records returned by parseFlashWriteData. Every blocking call
 * waits at most 2000 ms. The scan is asynchronous: getWifiList stores a callback and sends an AT
 * command, and mHandler later turns message 99 into WifiInfo objects for that callback.
 */
package com.rscja.deviceapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.ISendData;
import com.rscja.team.qcom.datahandle.DataHandleBase;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.socket.SocketManageR7;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.rscja.team.qcom.utility.LogUtility_qcom.isDebug;
import static com.rscja.team.qcom.utility.LogUtility_qcom.myLogDebug;
import static com.rscja.team.qcom.utility.LogUtility_qcom.myLogErr;

/**
 * 设备wifi相关操作
 */
public class RxWifi {
    /**
     * One parser instance frames every request and unwraps every reply, for both the blocking
     * commands and the asynchronous scan reply.
     */
    private UhfProtocolParser uhfProtocolParse = new UhfProtocolParser();
    /**
     * Link used by every command; when it is null each public method returns its failure value
     * (false, -1 or null) before building any bytes.
     */
    protected ISendData bluetoothReader = null;
    private String TAG = "ReaderBootLoader";

    public RxWifi(ISendData bluetoothReader) {
        this.bluetoothReader = bluetoothReader;
    }

    /**
     * Holder filled by getSsidAndPassword; a field stays null when the reply carries no record of
     * that type.
     */
    public static class SSIDAndPasswordInfo {
        private String ssid;
        private String password;

        public SSIDAndPasswordInfo(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        public SSIDAndPasswordInfo() {
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * 解析应答数据，
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so this method, and with it the callback, runs
        // on the main thread. Only message code 99 is handled; the message is dropped when it has
        // no payload or when getWifiList has not yet registered a callback.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    if (msg.obj != null && callback != null) {
                        // Unwraps the framed reply to the raw AT text; a null result ends handling
                        // without calling the callback.
                        byte[] atData = uhfProtocolParse.parseFlashReadData((byte[]) msg.obj);
                        if (atData == null) {
                            return;
                        }
                        // Decoded with the platform default charset; the text is split on LF only,
                        // so any CR left at a line end is removed later by trim in
                        // parseQwScanLines.
                        String dataStr = new String(atData);
                        if (isDebug()) myLogDebug(TAG, "at data=" + dataStr);

                        String[] linneArr = dataStr.split("\n");
                        if (linneArr == null || linneArr.length == 0) {
                            return;
                        }

                        // The callback gets the list even when no line matched, so an empty list
                        // means no scan lines were recognised.
                        List<WifiInfo> wifiList = parseQwScanLines(linneArr);
                        callback.onWifiListReceived(wifiList);
                    }
                    break;
            }
        }
    };

    /**
     * One scan entry built by parseQwScanLines; of the five fields in a scan line, the fourth
     * quoted field is matched but not stored.
     */
    public static class WifiInfo {
        private String securityType;//加密方式
        private String ssid;//名称
        private int rssi;//信号强度
        private int channel; //信道

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getSecurityType() {
            return securityType;
        }

        public void setSecurityType(String securityType) {
            this.securityType = securityType;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }


    /**
     * 设置wifi工作模式
     *
     * @param mode 工作模式，范围0~2
     */
    public boolean setWifiMode(int mode) {
        myLogDebug(TAG, "setWifiMode mode=" + mode);
        if (bluetoothReader == null) {
            return false;
        }
        // The range check comes after the null-link check, so with no link an out-of-range mode
        // returns false instead of throwing.
        if (mode < 0 || mode > 2) {
            throw new IllegalArgumentException("Mode must be between 0 and 2, but got: " + mode);
        }
        // Single record: type 0x50, length 1, then the mode byte; mode 2 gives 50 01 02.
        byte[] data = new byte[3];
        byte[] modeData = new byte[1];
        modeData[0] = (byte) (mode & 0xFF);

        data[0] = (byte) 0x50;
        data[1] = (byte) modeData.length;
        data[2] = modeData[0];

        byte[] sendData = uhfProtocolParse.setFlashEraseSendData(data);
        // Blocks for up to 2000 ms; a null result means no reply arrived, reported as false.
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return false;
        }

        myLogDebug(TAG, "setWifiMode parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        boolean ret = uhfProtocolParse.parseFlashEraseData(cmdInfo.data);
        return ret;
    }

    /**
     * 获取WiFi工作模式
     *
     * @return Wi fi mode
     */
    public int getWifiMode() {
        myLogDebug(TAG, "getWifiMode");
        if (bluetoothReader == null) {
            return -1;
        }
        // Query record 0x50 with length 0 asks the device to return the mode record.
        byte[] data = new byte[2];
        data[0] = (byte) 0x50;
        data[1] = 0x00;
        byte[] sendData = uhfProtocolParse.setFlashWriteSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        myLogDebug(TAG, "getWifiMode Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        byte[] parseData = uhfProtocolParse.parseFlashWriteData(cmdInfo.data);
        if (parseData == null) {
            return -1;
        }
        myLogDebug(TAG, "getWifiMode parse data=" + StringUtility.bytesHexString(parseData));

        try {
            if (parseData.length < 2) {
                return -1;
            }

            // Each record is a type byte, a length byte and that many value bytes, so the index
            // advances by 2 + len; a reply 50 01 02 yields mode 2.
            for (int i = 0; i < parseData.length; ) {
                int end = i + 2;
                int type = parseData[i];
                int len = parseData[i + 1];
                if (type == 0x50) { //mode
                    // Only the first value byte is used, masked to 0..255; a zero-length 0x50
                    // record makes this index throw, which the catch below turns into -1.
                    int mode = Arrays.copyOfRange(parseData, end, end + len)[0] & 0xFF;
                    myLogDebug(TAG, "getWifiMode mode=" + mode);
                    return mode;
                }
                i += 2 + len;
            }
        } catch (Exception ex) {
            myLogErr(TAG, "getSsidAndPassword ex=" + ex.toString());
        }

        // Also reached when the reply holds no 0x50 record.
        return -1;
    }

    /**
     * 设置SSID及密码
     *
     * @param ssid
     * @param password
     */
    public boolean setSsidAndPassword(String ssid, String password) {
        myLogDebug(TAG, "setSsidAndPassword ssid=" + ssid);
        if (bluetoothReader == null) {
            return false;
        }
        // Both values must be non-empty; unlike a null link, which returns false, empty input
        // throws.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("SSID and password cannot be empty");
        }

        // Encoded with the platform default charset, and each record length is stored in a single
        // byte.
        byte[] ssidBytes = ssid.getBytes();
        byte[] pwdBytes = password.getBytes();
        // Two records back to back: 0x51 with the SSID and 0x52 with the password. For SSID "ab"
        // and password "xyz" the payload is 51 02 61 62 52 03 78 79 7A, nine bytes, matching 2 + 2
        // + 2 + 3.
        byte[] data = new byte[2 + ssidBytes.length + 2 + pwdBytes.length];
        int index = 0;

        data[index] = (byte) 0x51;
        index++;
        data[index] = (byte) ssidBytes.length;
        index++;
        for (int i = 0; i < ssidBytes.length; i++) {
            data[index++] = ssidBytes[i];
        }

        data[index] = (byte) 0x52;
        index++;
        data[index] = (byte) pwdBytes.length;
        index++;
        for (int i = 0; i < pwdBytes.length; i++) {
            data[index++] = pwdBytes[i];
        }

        byte[] sendData = uhfProtocolParse.setFlashEraseSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return false;
        }

        myLogDebug(TAG, "setSsidAndPassword parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        boolean ret = uhfProtocolParse.parseFlashEraseData(cmdInfo.data);
        return ret;
    }

    /**
     * 获取SSID及密码
     */
    public SSIDAndPasswordInfo getSsidAndPassword() {
        myLogDebug(TAG, "getSsid()");
        if (bluetoothReader == null) {
            return null;
        }
        // Requests both the SSID record (0x51) and the password record (0x52) with length 0 in one
        // command.
        byte[] data = new byte[2 * 2];
        int index = 0;
        data[index] = (byte) 0x51;
        index++;
        data[index] = 0x00;
        index++;

        data[index] = (byte) 0x52;
        index++;
        data[index] = 0x00;
        index++;

        byte[] sendData = uhfProtocolParse.setFlashWriteSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return null;
        }
        byte[] parseData = uhfProtocolParse.parseFlashWriteData(cmdInfo.data);
        if (parseData == null) {
            return null;
        }
        myLogDebug(TAG, "getSsidAndPassword parse data=" + StringUtility.bytesHexString(parseData));

        SSIDAndPasswordInfo ssidAndPasswordInfo = null;
        try {
            if (parseData.length < 2) {
                return null;
            }

            // Created before the walk, so a reply carrying only one of the two records still
            // returns an object with the other field null.
            ssidAndPasswordInfo = new SSIDAndPasswordInfo();
            for (int i = 0; i < parseData.length; ) {
                // Type and length are masked to 0..255, so lengths up to 255 bytes are read as
                // positive.
                int type = parseData[i] & 0xFF;
                int len = parseData[i + 1] & 0xFF;
                switch (type) {
                    case 0x51:
                        String ssid = new String(Arrays.copyOfRange(parseData, i + 2, i + 2 + len));
                        ssidAndPasswordInfo.setSsid(ssid);
                        break;
                    case 0x52:
                        String pwd = new String(Arrays.copyOfRange(parseData, i + 2, i + 2 + len));
                        ssidAndPasswordInfo.setPassword(pwd);
                        break;
                    // Unknown record types are skipped by their length so later records are still
                    // reached.
                    default:
                        break;
                }
                i += 2 + len;
            }
        } catch (Exception ex) {
            myLogErr(TAG, "getSsidAndPassword ex=" + ex.toString());
            return null;
        }

        return ssidAndPasswordInfo;
    }

    /**
     * 设置报告主机端口
     *
     * @param port 端口
     */
    public boolean setReaderPort(int port) {
        if (bluetoothReader == null) {
            return false;
        }

        // Record 0x54 with length 2 and the port in big-endian order; port 8080 (0x1F90) becomes
        // 54 02 1F 90. Only the low 16 bits of the int are sent.
        byte[] data = new byte[4];
        data[0] = (byte) 0x54;
        data[1] = 2;
        data[2] = (byte) ((port >> 8) & 0xFF);
        data[3] = (byte) (port & 0xFF);

        byte[] sendData = uhfProtocolParse.setFlashEraseSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return false;
        }

        myLogDebug(TAG, "setReaderIPAndPort parse data=" + StringUtility.bytesHexString(cmdInfo.data));
        boolean ret = uhfProtocolParse.parseFlashEraseData(cmdInfo.data);
        return ret;
    }

    /**
     * 获取报告主机端口
     */
    public int getReaderPort() {
        myLogDebug(TAG, "getReaderPort()");
        if (bluetoothReader == null) {
            return -1;
        }

        // Query record 0x54 with length 0 asks for the stored port.
        byte[] data = new byte[1 * 2];
        data[0] = (byte) 0x54;
        data[1] = 0;

        byte[] sendData = uhfProtocolParse.setFlashWriteSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return -1;
        }
        byte[] parseData = uhfProtocolParse.parseFlashWriteData(cmdInfo.data);
        if (parseData == null) {
            return -1;
        }
        myLogDebug(TAG, "getReaderPort parse data=" + StringUtility.bytesHexString(parseData));

        try {
            if (parseData.length < 2) {
                return -1;
            }

            // Scans records until the first 0x54 and returns at once; other records are skipped by
            // their length.
            for (int i = 0; i < parseData.length; ) {
                int type = parseData[i] & 0xFF;
                int len = parseData[i + 1] & 0xFF;
                myLogDebug(TAG, "type=" + type + " len=" + len);
                if (type == 0x54) {
                    byte[] portData = Arrays.copyOfRange(parseData, i + 2, i + 2 + len);
                    // Rebuilds the big-endian value from the first two bytes: 1F 90 gives 0x1F90 =
                    // 8080.
                    int port = ((portData[0] & 0xFF) << 8) |
                            (portData[1] & 0xFF);
                    myLogDebug(TAG, "getReaderIPAndPort port=" + port);
                    return port;
                } else {
                    i += 2 + len;
                }
            }
        } catch (Exception ex) {
            myLogErr(TAG, "getReaderPort ex=" + ex.toString());
        }

        // Returned when no 0x54 record is found or when reading a record throws.
        return -1;
    }

    /**
     * 获取wifi的IP地址
     */
    public ReaderIP getReaderIP() {
        myLogDebug(TAG, "getReaderIP");
        if (bluetoothReader == null) {
            return null;
        }

        // Five zero-length requests in one command: IP (0x53), subnet mask (0x56), gateway (0x57),
        // DNS (0x58) and DHCP flag (0x59).
        byte[] data = new byte[2 * 5];
        data[0] = (byte) 0x53;
        data[1] = 0;

        data[2] = (byte) 0x56; //子网掩码
        data[3] = 0;

        data[4] = (byte) 0x57;//Gateway
        data[5] = 0;

        data[6] = (byte) 0x58;//dns1
        data[7] = 0;

        data[8] = (byte) 0x59;//dhcp
        data[9] = 0;

        byte[] sendData = uhfProtocolParse.setFlashWriteSendData(data);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return null;
        }
        byte[] parseData = uhfProtocolParse.parseFlashWriteData(cmdInfo.data);
        if (parseData == null) {
            return null;
        }
        myLogDebug(TAG, "getReaderIP parse data=" + StringUtility.bytesHexString(parseData));
        // A reply shorter than two bytes yields this empty object rather than null, unlike the
        // failure paths above.
        ReaderIP readerIP = new ReaderIP();

        if (parseData.length < 2) {
            return readerIP;
        }

        // Every record is walked, including zero-length ones, so later records are still read.
        if (parseData.length >= 2) {
            for (int i = 0; i < parseData.length; ) {
                int type = parseData[i] & 0xFF;
                int len = parseData[i + 1] & 0xFF;
                int index = i + 2;
                myLogDebug(TAG, "getReaderIP type=" + type + " len=" + len);
                if (len > 0) {
                    myLogDebug(TAG, "getReaderIP data=" + StringUtility.bytesHexString(Arrays.copyOfRange(parseData, index, index + len)));
                }
                if (type == 0x53) {//IP
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(parseData, index, index + len);
                        String ipAddress = String.format("%d.%d.%d.%d",
                                Byte.toUnsignedInt(ipBytes[0]),
                                Byte.toUnsignedInt(ipBytes[1]),
                                Byte.toUnsignedInt(ipBytes[2]),
                                Byte.toUnsignedInt(ipBytes[3])
                        );
                        readerIP.setIp(ipAddress);
                    }
                } else if (type == 0x57) { //gateway
                    myLogDebug(TAG, "Gateway  index=" + index);
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(parseData, index, index + len);
                        String ipAddress = String.format("%d.%d.%d.%d",
                                Byte.toUnsignedInt(ipBytes[0]),
                                Byte.toUnsignedInt(ipBytes[1]),
                                Byte.toUnsignedInt(ipBytes[2]),
                                Byte.toUnsignedInt(ipBytes[3])
                        );
                        readerIP.setGateway(ipAddress);
                    }
                } else if (type == 0x58) { //dns1
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(parseData, index, index + len);
                        String ipAddress = String.format("%d.%d.%d.%d",
                                Byte.toUnsignedInt(ipBytes[0]),
                                Byte.toUnsignedInt(ipBytes[1]),
                                Byte.toUnsignedInt(ipBytes[2]),
                                Byte.toUnsignedInt(ipBytes[3])
                        );
                        readerIP.setDns1(ipAddress);
                    }
                } else if (type == 0x56) { //sub net mask
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(parseData, index, index + len);
                        String ipAddress = String.format("%d.%d.%d.%d",
                                Byte.toUnsignedInt(ipBytes[0]),
                                Byte.toUnsignedInt(ipBytes[1]),
                                Byte.toUnsignedInt(ipBytes[2]),
                                Byte.toUnsignedInt(ipBytes[3])
                        );
                        readerIP.setSubnetMask(ipAddress);
                    }
                } else if (type == 0x59) { //dhcp
                    if (len > 0) {
                        byte[] dhcpData = Arrays.copyOfRange(parseData, index, index + len);
                        myLogDebug(TAG, "dhcp=" + dhcpData[0]);
                        // DHCP counts as on only when the value byte is 0x02; any other value is
                        // read as off, matching the 2 and 1 that setReaderIP writes.
                        boolean dhcp = dhcpData[0] == 0x02 ? true : false;
                        readerIP.setDHCP(dhcp);
                    }
                }
                // Records can come in any order, since each one is matched by type and not by
                // position.
                i += 2 + len;
            }
        }
        return readerIP;
    }

    /**
     * 设置wifi的IP地址
     */
    public boolean setReaderIP(final ReaderIP readerIP) {
        myLogDebug(TAG, "setReaderIP");
        if (bluetoothReader == null) {
            return false;
        }
        // A null argument returns false instead of throwing.
        if (readerIP == null) {
            return false;
        }
        // The four addresses are validated only for a static address, since DHCP does not send
        // them.
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getIp())) {
            Log.d(TAG, "Invalid ip address:" + readerIP.getIp());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getGateway())) {
            Log.d(TAG, "Invalid gateway:" + readerIP.getGateway());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getSubnetMask())) {
            Log.d(TAG, "Invalid subnetMask:" + readerIP.getSubnetMask());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getDns1())) {
            Log.d(TAG, "Invalid dns1:" + readerIP.getDns1());
            return false;
        }

        byte[] dataIp;
        // With DHCP only the three-byte record 59 01 02 is sent. A static setup sends 59 01 01 and
        // then four address records, each with a 2-byte header and a 4-byte value, in the order
        // IP, gateway, mask, DNS, which gives the fixed size 3 + 4 × 6 = 27.
        if (readerIP.isDHCP()) {
            dataIp = new byte[3];
            dataIp[0] = (byte) 0x59;
            dataIp[1] = 1;
            dataIp[2] = 2;
        } else {
            dataIp = new byte[27];
            dataIp[0] = (byte) 0x59;
            dataIp[1] = 1;  //len
            dataIp[2] = 1;

            int index = 3;
            dataIp[index++] = (byte) 0x53;
            dataIp[index++] = 4;

            byte[] ipBytes = StringUtility.ipToBytes(readerIP.getIp());
            // Each converted address is copied after its record header, and index moves past it so
            // the next header lands right after it.
            System.arraycopy(ipBytes, 0, dataIp, index, ipBytes.length);
            index += ipBytes.length;

            dataIp[index++] = (byte) 0x57;
            dataIp[index++] = 4;

            byte[] gatewayBytes = StringUtility.ipToBytes(readerIP.getGateway());
            System.arraycopy(gatewayBytes, 0, dataIp, index, gatewayBytes.length);
            index += gatewayBytes.length;

            dataIp[index++] = (byte) 0x56;
            dataIp[index++] = 4;

            byte[] subnetMaskBytes = StringUtility.ipToBytes(readerIP.getSubnetMask());
            System.arraycopy(subnetMaskBytes, 0, dataIp, index, subnetMaskBytes.length);
            index += subnetMaskBytes.length;

            dataIp[index++] = (byte) 0x58;
            dataIp[index++] = 4;

            byte[] dns1Bytes = StringUtility.ipToBytes(readerIP.getDns1());
            System.arraycopy(dns1Bytes, 0, dataIp, index, dns1Bytes.length);
        }

        // Sent as one command, so mode and addresses are written together and one reply reports
        // the result.
        byte[] sendData = uhfProtocolParse.setFlashEraseSendData(dataIp);
        DataHandleBase.CmdInfo cmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (cmdInfo == null) {
            return false;
        }

        myLogDebug(TAG, "setReaderIP Receive data=" + StringUtility.bytesHexString(cmdInfo.data));
        boolean ret = uhfProtocolParse.parseFlashEraseData(cmdInfo.data);
        return ret;
    }

    /**
     * Receives the parsed scan result; it is called from mHandler on the main thread.
     */
    public interface IWifiListCallback {
        void onWifiListReceived(List<WifiInfo> wifiList);
    }

    /**
     * Written by getWifiList and read by mHandler; each call to getWifiList replaces it, and it
     * stays set for any later scan replies.
     */
    private IWifiListCallback callback = null;

    /**
     * 获取Wi - Fi 列表（AT+QWSCAN）
     *
     * @param callback 回调对象
     * @return true 表示命令已提交；false 表示提交失败
     */
    public boolean getWifiList(IWifiListCallback callback) {
        myLogDebug(TAG, "getWifiList()");
        if (bluetoothReader == null) {
            return false;
        }

        // Scanning is refused on a SocketManageR7 link, returning false before the callback is
        // stored.
        if (bluetoothReader instanceof SocketManageR7) {
            return false;
        }

        // Stored before sending so that a reply arriving through mHandler finds the callback
        // already in place.
        this.callback = callback;

        // The AT command is wrapped in CR LF on both sides and framed as flash-read data. It is
        // sent with send, not sendAndReceive, so the return value only says whether sending
        // succeeded, and the list arrives later.
        String atCmd = "\r\nAT+QWSCAN\r\n";
        byte[] data = uhfProtocolParse.setFlashReadSendData(atCmd.getBytes());
        return bluetoothReader.send(data);
    }

    /**
     * 解析设备返回的 Wi - Fi 扫描结果行（形如：+QWSCAN: "SSID","WPA2_PSK",-42,"C0",2）
     *
     * @param lines WiFi行信息
     * @return 解析后的 WifiInfo 列表
     */
    private List<WifiInfo> parseQwScanLines(String[] lines) {
        List<WifiInfo> wifiList = new ArrayList<>();
        // 简单正则
        Pattern p = Pattern.compile("^\\+QWSCAN: \"(.*?)\",\"(.*?)\",(-?\\d+),\"(.*?)\",(\\d+)$");
        for (String line : lines) {
            // Trimming removes the CR left after splitting on LF and any surrounding spaces, which
            // the anchored pattern would otherwise reject.
            line = line.trim();
            // Lines without the prefix, such as echoes or OK, are skipped; a prefixed line that
            // fails the full pattern is dropped without any log.
            if (!line.startsWith("+QWSCAN: ")) continue;
            Matcher m = p.matcher(line);
            if (m.matches()) {
                try {
                    WifiInfo info = new WifiInfo();

                    info.setSsid(m.group(1));
                    info.setSecurityType(m.group(2));
                    int rssi = 0;
                    try {
                        // The pattern allows only digits here, but a value too large for int still
                        // throws, so it falls back to 0 instead of dropping the entry.
                        rssi = Integer.parseInt(m.group(3));
                    } catch (NumberFormatException e) {
                        rssi = 0;
                    }
                    info.setRssi(rssi);

                    int channel = 0;
                    try {
                        channel = Integer.parseInt(m.group(5));
                    } catch (NumberFormatException e) {
                        channel = 0;
                    }
                    info.setChannel(channel);

                    wifiList.add(info);
                } catch (Exception ex) {
                    Log.e(TAG, "parseQwScanLines ex:" + ex.toString());
                }
            }
        }

        myLogDebug(TAG, "wifiList.sieze=" + wifiList.size());
        return wifiList;
    }
}
