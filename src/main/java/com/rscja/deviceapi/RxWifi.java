/*
 * Configures a reader's WiFi link over an ISendData transport: the WiFi mode, SSID and password,
 * listening port and IP settings, plus an asynchronous network scan. Each setter packs its values
 * as type-length-value entries, wraps them with the parser's flash-ext framing, and waits up to
 * 2000 ms for a reply whose status the parser decides. Each getter sends the wanted types with
 * zero length, unwraps the reply with the flash-data parser and walks the returned entries.
 * Scanning works in two steps: getWifiList stores a callback and sends an AT command, and results
 * later arrive as messages on mHandler, which parses them and calls the callback.
 */
package com.rscja.deviceapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.ISendData;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.socket.SocketManageR7;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no connection state of its own; every call builds a fresh frame and goes through the
 * transport given at construction.
 */
public class RxWifi {
    /**
     * Shared by all methods: it wraps each outgoing TLV payload in a frame and unwraps or checks
     * the reader's replies.
     */
    private UhfProtocolParserQcom uhfProtocolParse = new UhfProtocolParserQcom();
    /**
     * Transport for every command; when it is null, each method returns its failure value (false,
     * -1 or null) without building a frame.
     */
    protected ISendData bluetoothReader = null;

    private String TAG = "ReaderBootLoader";
    /**
     * The transport may be null and is not checked here, so callers only see that as failure
     * results from later calls.
     */
    public RxWifi(ISendData bluetoothReader) {
        this.bluetoothReader = bluetoothReader;
    }

    /**
     * Receives the parsed scan results from mHandler on the main thread; the list can be empty
     * when no line matched the scan format.
     */
    public interface IWifiListCallback{
        public void onWifiListReceived(List<WifiInfo> wifiList);
    }




    /**
     * 设置 WiFi 模式
     *
     * @param type    模式，取值范围 0~2
     * @return 返回 true 表示成功，false 表示失败
     * @throws IllegalArgumentException 如果模式不在 0~2 之间。
     */

    public boolean setWifiMode(int type) {
        QcomLogUtil.log("setWifiMode mode=", type,TAG );
        // The null check comes before the range check, so with no transport an out-of-range type
        // returns false instead of throwing.
        if(bluetoothReader == null){
            return false;
        }

        if (type < 0 || type > 2) {
            throw new IllegalArgumentException(TextBuilder.concatWithInt("Mode must be between 0 and 2, but got: ", type));
        }
        // The payload is one TLV entry: type 0x50, length 1, then the mode, so mode 2 is sent as
        // 50 01 02.
        byte [] s = new byte [3];
        s[0] = 0x50;
        s[1] = 0x01;
        s[2] = (byte)type;

        byte[] sendData = uhfProtocolParse.setFlashExtSendData(s);
        // Blocks for up to 2000 ms; a null result means no reply arrived, and that is reported as
        // failure.
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return false;
        }


        HexLogger.logHexBytes(uhfCmdInfo.data,new StringBuilder("setWifiMode parse data="),TAG);
        // Success depends only on the parser's reading of the reply; the mode is not read back.
        return uhfProtocolParse.parseFlashExtData(uhfCmdInfo.data) ;
    }

    /**
     * 获取 WiFi 模式
     * 通过将 WifiMode 作为 TLV 发送来获取当前配置的 WiFi 模式
     * @return 当前 WiFi 模式的字节值，失败返回 -1
     */
    public int getWifiMode() {
        LogUtility_qcom.myLogDebug(TAG,"getWifiMode");
        if(bluetoothReader == null){
            return -1;

        }

        // A zero-length 0x50 entry asks the reader to return its stored value for that type.
        byte [] s = new byte [2];
        s[0] = 0x50;
        s[1] = 0x00;

        byte[] sendData = uhfProtocolParse.setFlashDataSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return -1;
        }

        HexLogger.logHexBytes(uhfCmdInfo.data,new StringBuilder("getWifiMode Receive data="),TAG);
        // Unwraps the reply to the bare TLV list; null means the frame was not accepted.
        byte[] response =  uhfProtocolParse.parseFlashDataData(uhfCmdInfo.data);
        if(response == null){
            return -1;
        }


        HexLogger.logHexBytes(response,new StringBuilder("getWifiMode parse data="),TAG);

        try{
            if(response.length < 2) {
                return -1;
            }
            int index = 0;
            // Walks the entries as type, length, value, and the first 0x50 entry wins; for
            // example, 50 01 02 yields mode 2. A truncated entry raises an index error, which the
            // catch turns into -1.
            while (index < response.length) {
                // 读取 type（无符号）和 length（有符号）字节
                int type = response[index] & 0xFF;
                index++;
                int length = response[index];
                index++;

                if (type == 0x50) {
                    // 提取值的部分
                    byte[] value = Arrays.copyOfRange(response, index, index + length);
                    int mode = value[0]&0xFF;
                    LogUtility_qcom.myLogDebug(TAG,"getWifiMode mode=" + mode);
                    return mode;

                }

                // 跳到下一个 TLV
                index += length;
            }
        }catch(Exception ex){
            LogUtility_qcom.myLogErr(TAG,"getSsidAndPassword ex=" + ex.toString());
        }
        // Also reached when the reply holds no 0x50 entry.
        return -1;
    }



    /**
     * 发送 SSID 和密码为 TLV 格式（类型后跟长度+值）。
     *
     * @param ssid    要发送的 SSID。
     * @param password 要发送的密码。
     * @return        true 表示成功，false 表示失败。
     * @throws IllegalArgumentException 如果 SSID 或密码为空。
     */
    public boolean setSsidAndPassword(String ssid, String password)  {
        LogUtility_qcom.myLogDebug(TAG,"setSsidAndPassword ssid=" + ssid);
        if(bluetoothReader == null){
            return false;
        }

        // 检查 SSID 或密码是否为空
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("SSID and password cannot be empty");
        }
        // Both strings are encoded with the platform default charset, and getSsidAndPassword
        // decodes with the same default, so the two match on one device.
        byte[] ssidBytes = ssid.getBytes();
        byte[] passwordBytes = password.getBytes();
        // Two entries, each with a one-byte type and a one-byte length header; ssid "Lab" and
        // password "pw" give 51 03 4C 61 62 52 02 70 77, nine bytes in all.
        byte[] s = new byte[2 + ssidBytes.length + 2 + passwordBytes.length];

        int index = 0;

        // 为 SSID 写入 TLV
        s[index++] = (byte) 0x51;
        // The length is a single byte, so each encoded value must be at most 255 bytes to be
        // stored with its true length.
        s[index++] = (byte) ssidBytes.length;  // 长度
        for (byte b : ssidBytes) {
            s[index++] = b;
        }

        // 为密码写入 TLV
        s[index++] = (byte) 0x52;
        s[index++] = (byte) passwordBytes.length;  // 长度
        for (byte b : passwordBytes) {
            s[index++] = b;
        }


        byte[] sendData = uhfProtocolParse.setFlashExtSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return false;
        }


        HexLogger.logHexBytes(uhfCmdInfo.data,new StringBuilder("setSsidAndPassword parse data="),TAG);
        return uhfProtocolParse.parseFlashExtData(uhfCmdInfo.data);
    }


    /**
     * Result holder for getSsidAndPassword; a field stays null when the reply had no entry for it.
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
            return this.ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return this.password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * 从读写器的 TLV 数据中读取 SSID 和密码。
     *
     * @return SSID 和密码，失败返回 null。
     */
    public SSIDAndPasswordInfo getSsidAndPassword() {
        LogUtility_qcom.myLogDebug(TAG,"getSsid()");
        if(bluetoothReader == null){
            return null;
        }
        // Asks for both entries in one frame with zero-length 0x51 and 0x52 requests.
        byte [] s = new byte [4];
        s[0] = 0x51;
        s[1] = 0x00;
        s[2] = 0x52;
        s[3] = 0x00;

        byte[] sendData = uhfProtocolParse.setFlashDataSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return null;
        }
        byte[] response =  uhfProtocolParse.parseFlashDataData(uhfCmdInfo.data);
        if(response == null){
            return null;
        }


        HexLogger.logHexBytes(response,new StringBuilder("getSsidAndPassword parse data="),TAG);

        SSIDAndPasswordInfo ssidAndPasswordInfo = null;
        try{
            if(response.length < 2) {
                return null;
            }

            // The holder is created before the walk, so a reply with neither entry still returns
            // an object whose fields are null.
            ssidAndPasswordInfo = new SSIDAndPasswordInfo();
            int index = 0;
            // Entries may come in any order, and types other than 0x51 and 0x52 are skipped by
            // their length; 51 03 4C 61 62 52 02 70 77 gives ssid "Lab" and password "pw".
            while (index < response.length) {
                // 读取 type 和 length 字节并转换为无符号整数
                int type = response[index] & 0xFF;
                index++;
                int length = response[index] & 0xFF;
                index++;

                switch (type) {
                    case 0x51: // 处理 SSID
                        byte[] ssidBytes = Arrays.copyOfRange(response, index, index + length);
                        ssidAndPasswordInfo.setSsid(new String(ssidBytes));
                        index += length; // 移动索引超过 SSID 值
                        break;
                    case 0x52: // 处理密码
                        byte[] passwordBytes = Arrays.copyOfRange(response, index, index + length);
                        ssidAndPasswordInfo.setPassword(new String(passwordBytes));
                        index += length; // 移动索引超过密码值
                        break;
                    default:
                        // 在继续之前移动索引超过未知类型
                        index += length;
                        break;
                }
            }

        }catch(Exception ex){
            LogUtility_qcom.myLogErr(TAG,"getSsidAndPassword ex=" + ex.toString());
            // Any parse error discards partial results and returns null rather than a half-filled
            // holder.
            return null;
        }
        return ssidAndPasswordInfo;
    }

    /**
     * 设置端口
     * @param port 端口
     * @return true  表示成功
     */
    public boolean setReaderPort(int port) {
        if(bluetoothReader == null){
            return false;
        }

        // Only the low 16 bits of port are sent, high byte first; 8080 is 0x1F90, giving the
        // payload 54 02 1F 90.
        byte portHigh = (byte) ((port >> 8) & 0xFF); // 获取高字节
        byte portLow = (byte) (port & 0xFF);         // 获取低字节
        byte [] s = new  byte [4];
        s[0] = 0x54;
        s[1] = 0x02;
        s[2] = portHigh;
        s[3] = portLow;
        byte[] sendData = uhfProtocolParse.setFlashExtSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return false;
        }

        HexLogger.logHexBytes(uhfCmdInfo.data,new StringBuilder("setReaderIPAndPort parse data="),TAG);
        return uhfProtocolParse.parseFlashExtData(uhfCmdInfo.data);
    }





    /**
     * 读取读写器端口
     *
     * @return 端口，失败返回 -1
     */

    public int getReaderPort() {
        LogUtility_qcom.myLogDebug(TAG,"getReaderPort()");
        if(bluetoothReader == null){
            return -1;
        }
        // A zero-length 0x54 entry requests the stored port.
        byte [] s = new byte [2];
        s[0] = 0x54;
        s[1] = 0x00;

        byte[] sendData = uhfProtocolParse.setFlashDataSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return -1;
        }
        byte[] response =  uhfProtocolParse.parseFlashDataData(uhfCmdInfo.data);
        if(response == null){
            return -1;
        }
        HexLogger.logHexBytes(response,new StringBuilder("getReaderPort parse data="),TAG);


        try{
            if(response.length < 2) {
                return -1;
            }
            int index = 0;
            while (index < response.length) {
                // 读取 type 和 length 字节并转换为无符号整数
                int type = response[index] & 0xFF;
                index++;
                int length = response[index] & 0xFF;
                index++;
                LogUtility_qcom.myLogDebug(TAG,"type=" + type + " len=" + length);
                if (type == 0x54) {
                    // 提取值的部分
                    byte[] value = Arrays.copyOfRange(response, index, index + length);

                    // Rebuilds the port big-endian from the first two value bytes, mirroring
                    // setReaderPort: 1F 90 gives 8080.
                    int ret = (value[0] & 0xFF) << 8 | (value[1] & 0xFF);
                    LogUtility_qcom.myLogDebug(TAG,"getReaderIPAndPort port=" + ret);

                    return ret;

                }

                // 跳到下一个 TLV
                index += length;
            }
        }catch(Exception ex){
            LogUtility_qcom.myLogErr(TAG,"getReaderPort ex=" + ex.toString());
        }
        // -1 also covers a reply without a 0x54 entry and any parse error.
        return -1;
    }



    /**
     * 读取读写器 IP
     *
     * @return 读写器的 IP 配置
     */
    public ReaderIP getReaderIP() {

        LogUtility_qcom.myLogDebug(TAG,"getReaderIP");
        if(bluetoothReader == null){
            return null;
        }
        // Requests five entries in one frame, each with zero length: 0x53 address, 0x56 subnet
        // mask, 0x57 gateway, 0x58 DNS and 0x59 address mode.
        byte [] s = new byte [10];
        s[0] = 0x53;
        s[1] = 0x00;
        s[2] = 0x56;
        s[3] = 0x00;
        s[4] = 0x57;
        s[5] = 0x00;
        s[6] = 0x58;
        s[7] = 0x00;
        s[8] = 0x59;
        s[9] = 0x00;

        byte[] sendData = uhfProtocolParse.setFlashDataSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return null;
        }
        byte[] response =  uhfProtocolParse.parseFlashDataData(uhfCmdInfo.data);
        if(response == null){
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG,"getReaderIP parse data=" + StringUtility.bytesHexString(response));

        // This object is returned even when the reply is shorter than two bytes or lacks some
        // entries, and those fields stay unset; null comes only from a missing transport, reply or
        // unwrapped frame.
        ReaderIP info = new ReaderIP();

            // Every entry is walked, including zero-length ones, so later entries are still read.
            if(response.length >= 2) {
                int index = 0;
                while (index < response.length) {
                    // 读取 type 和 length 字节并转换为无符号整数
                    int type = response[index] & 0xFF;
                    index++;
                    int length = response[index] & 0xFF;
                    index++;
                    LogUtility_qcom.myLogDebug(TAG,"getReaderIP type=" + type + " len=" + length);
                    if(length > 0) {
                        LogUtility_qcom.myLogDebug(TAG,"getReaderIP data=" + StringUtility.bytesHexString(Arrays.copyOfRange(response, index, index + length)));
                    }
                    if (type == 0x53) {
                        if(length > 0) {
                            byte[] value = Arrays.copyOfRange(response, index, index + length);
                            // The bytes are read unsigned so that values above 127 print
                            // correctly: C0 A8 01 0A becomes 192.168.1.10.
                            info.setIp(String.format("%d.%d.%d.%d", Byte.toUnsignedInt(value[0]), Byte.toUnsignedInt(value[1]), Byte.toUnsignedInt(value[2]), Byte.toUnsignedInt(value[3])));
                        }
                    }else if(type == 0x57){
                        QcomLogUtil.log("Gateway  index=",index,TAG);
                        if(length > 0) {
                            byte[] value = Arrays.copyOfRange(response, index, index + length);
                            info.setGateway(String.format("%d.%d.%d.%d", Byte.toUnsignedInt(value[0]), Byte.toUnsignedInt(value[1]), Byte.toUnsignedInt(value[2]), Byte.toUnsignedInt(value[3])));
                        }
                    } else if(type == 0x58){
                        if(length > 0) {
                            byte[] value = Arrays.copyOfRange(response, index, index + length);
                            info.setDns1(String.format("%d.%d.%d.%d", Byte.toUnsignedInt(value[0]), Byte.toUnsignedInt(value[1]), Byte.toUnsignedInt(value[2]), Byte.toUnsignedInt(value[3])));
                        }
                    }else if(type == 0x56){
                        if(length > 0) {
                            byte[] value = Arrays.copyOfRange(response, index, index + length);
                            info.setSubnetMask(String.format("%d.%d.%d.%d", Byte.toUnsignedInt(value[0]), Byte.toUnsignedInt(value[1]), Byte.toUnsignedInt(value[2]), Byte.toUnsignedInt(value[3])));
                        }
                    }else if(type == 0x59){
                        if(length > 0) {
                            byte[] value = Arrays.copyOfRange(response, index, index + length);
                            LogUtility_qcom.myLogDebug(TAG,"dhcp=" + value[0]);
                            // A mode byte of 0x02 means DHCP and any other value means static,
                            // matching the bytes setReaderIP writes.
                            info.setDHCP(value[0] == 0x02);
                        }
                    }


                    // 跳到下一个 TLV
                    index += length;
                }
            }

        return info;
    }


    /**
     * 设置读写器 IP
     *
     * @param readerIP 读写器的 IP 配置
     * @return true 表示成功
     */
    public boolean setReaderIP(ReaderIP readerIP) {
        LogUtility_qcom.myLogDebug(TAG,"setReaderIP");
        if(bluetoothReader == null){
            return false;
        }
        // A null configuration is reported as failure instead of throwing.
        if(readerIP == null ){
            return false;
        }
         // The four addresses are checked only for a static address, since DHCP does not send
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

        byte [] s ;
        // For DHCP only the mode entry 59 01 02 is sent, and no address entries go out.
        if(readerIP.isDHCP()){
            s = new byte [3];
            s[0] = 0x59;
            s[1] = 0x01;
            s[2] = 0x02;//DHCP方式
        }else{
            // Static layout, 27 bytes: 59 01 01, then 53 04 with the address at offsets 5 to 8, 57
            // 04 with the gateway at 11 to 14, 56 04 with the mask at 17 to 20, and 58 04 with the
            // DNS at 23 to 26.
            s = new byte [27];
            s[0] = 0x59;
            s[1] = 0x01;
            s[2] = 0x01;//Static方式
            s[3] = 0x53;
            s[4] = 0x04;
            byte [] ipBytes = StringUtility.ipToBytes(readerIP.getIp());
            // The layout reserves four bytes for each address before the next header, which starts
            // at offset 9.
            System.arraycopy(ipBytes,0,s,5,ipBytes.length);

            s[9] = 0x57;
            s[10] = 0x04;
            ipBytes = StringUtility.ipToBytes(readerIP.getGateway());
            System.arraycopy(ipBytes,0,s,11,ipBytes.length);

            s[15] = 0x56;
            s[16] = 0x04;
            ipBytes = StringUtility.ipToBytes(readerIP.getSubnetMask());
            System.arraycopy(ipBytes,0,s,17,ipBytes.length);


            s[21] = 0x58;
            s[22] = 0x04;
            ipBytes = StringUtility.ipToBytes(readerIP.getDns1());
            System.arraycopy(ipBytes,0,s,23,ipBytes.length);
        }

        byte[] sendData = uhfProtocolParse.setFlashExtSendData(s);
        UhfDataHandleBase.CmdInfo uhfCmdInfo = bluetoothReader.sendAndReceive(sendData, 2000);
        if (uhfCmdInfo == null) {
            return false;
        }

        HexLogger.logHexBytes(uhfCmdInfo.data,new StringBuilder("setReaderIP Receive data="),TAG);
        return uhfProtocolParse.parseFlashExtData(uhfCmdInfo.data);

    }


    /**
     * 发送 AT 指令并通过回调接收返回的 WiFi 列表的异步方法。
     *
     * @param wifiListCallback 回调接口，用于在接收到 WiFi 列表时调用。
     * @return 如果 AT 指令发送成功，返回 true，否则返回 false。
     */
    public boolean getWifiList( IWifiListCallback wifiListCallback) {
        LogUtility_qcom.myLogDebug(TAG,"getWifiList()");
        if(bluetoothReader == null){
            return false;
        }
        // Scanning is refused over a SocketManageR7 transport; false is returned and the callback
        // is not stored.
        if(bluetoothReader instanceof SocketManageR7){
            return false;
        }
        // 保存回调
        this.callback = wifiListCallback;
        byte[] wifi_at =  "\r\nAT+QWSCAN\r\n".getBytes();
        byte [] s = uhfProtocolParse.setFlashExt2SendData(wifi_at);
        // send does not wait for a reply, so true means only that the frame went out, not that
        // scan results will follow.
        boolean sent = bluetoothReader.send(s); // 发送 AT 指令
        return sent;
    }



    /**
     * Set by getWifiList and read by mHandler; while it is null, scan messages are dropped.
     */
    private IWifiListCallback callback =null;

    /**
     * 解析来自 WiFi 扫描响应的行列表，返回 WifiInfo 对象的列表。
     * 此方法处理包含 WiFi 信息的特定格式的字符串数组。
     *
     * @param qwScanLines 包含从 WiFi 扫描命令获得的 WiFi 信息的字符串数组。
     */
    private List<WifiInfo> parseQwScanLines(String[] qwScanLines) {

        List<WifiInfo> wifiList = new ArrayList<>();
        // Groups: 1 SSID, 2 security type, 3 RSSI (may be negative), 4 a quoted field that is
        // matched but not stored, 5 channel. For example, +QWSCAN: "Lab","WPA2",-52,"x",6 gives
        // ssid Lab, WPA2, -52 and channel 6.
        Pattern pattern = Pattern.compile("^\\+QWSCAN: \"(.*?)\",\"(.*?)\",(-?\\d+),\"(.*?)\",(\\d+)$");

        // 遍历每一行并使用正则表达式匹配
        for (String line : qwScanLines) {
            // trim also drops the carriage return left after splitting on newline only, which the
            // full-line match would otherwise reject.
            line = line.trim(); // 移除多余的空格
            if (line.startsWith("+QWSCAN: ")) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    try {
                        // 创建 WifiInfo 对象
                        RxWifi.WifiInfo wifiInfo = new RxWifi.WifiInfo();
                        // 设置 WiFi 的详细信息
                        wifiInfo.setSsid( matcher.group(1));
                        wifiInfo.setSecurityType(matcher.group(2));
                        try {
                            wifiInfo.setRssi(Integer.parseInt(matcher.group(3)));
                        } catch (NumberFormatException e) {
                            // The regex already guarantees digits, so this only happens when the
                            // value overflows an int, and then it falls back to 0.
                            wifiInfo.setRssi(0);
                        }
                        try {
                            wifiInfo.setChannel(Integer.parseInt(matcher.group(5)));
                        } catch (NumberFormatException e) {
                            wifiInfo.setChannel(0);
                        }
                        // 将 WifiInfo 添加到列表
                        wifiList.add(wifiInfo);

                    }catch (Exception ex){
                        // Any other error drops only this line; the remaining lines are still
                        // parsed.
                        Log.e(TAG,"parseQwScanLines ex:" + ex.toString());
                    }
                }
            }
        }
        LogUtility_qcom.myLogDebug(TAG,"wifiList.sieze=" + wifiList.size());
        // 返回完整的 WiFi 列表
        return wifiList;
    }


    /**
     * WIFI的配置信息
     */
    public static class WifiInfo {
        /**
         * 信号强度
         */
        private int rssi;
        /**
         * 安全类型
         */
        private String securityType;
        /**
         * SSID（热点名称）
         */
        private String ssid;
        /**
         * 信道
         */
        private int channel;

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

        /**
         * 该方法用于获取 WiFi 的信号强度信息 RSSI。
         * RSSI（接收信号强度指标）是作为信号强度测量使用的。
         *
         * @return 返回 WiFi 的的信号强度
         */

        public int getRssi() {
            return rssi;
        }

        /**
         * 该方法用于设置 WiFi 的信号强度信息 RSSI。
         * RSSI（接收信号强度指标）代表信号强度。
         *
         * @param rssi WiFi 的信号强度，用于设置信号强度信息。
         */
        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }

    /**
     * Runs on the main thread. A message is handled only when what is 99, obj is a byte[] and a
     * callback is set; the bytes are unwrapped with the flash-ext2 parser, decoded, split into
     * lines and parsed. Each handled message makes one callback call, even when the list is empty.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                if (msg.obj == null) return;
                if(callback == null) return;
                byte[] atdata = (byte[]) msg.obj;
                byte[] buffer = uhfProtocolParse.parseFlashExt2Data(atdata);
                // A null unwrap result means the bytes did not form a scan reply frame, and the
                // message is ignored.
                if(buffer != null) {
                    String str = new String(buffer);
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(TAG, "at data=" + str);
                    }
                    String[] qwScanLines = str.split("\n");
                    if (qwScanLines != null && qwScanLines.length != 0) {

                        List<WifiInfo> wifiList = parseQwScanLines(qwScanLines);
                        callback.onWifiListReceived(wifiList); // 传递完整的 WiFi 列表
                    }
                }
            }
        }
    };


}
