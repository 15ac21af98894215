/*
 * Drives a network-attached UHF RFID reader through a SocketManager. Nearly every public method
 * builds a request with the shared CommandSender and sends it through the link. A missing reply
 * becomes false, null or -1; otherwise the reply payload goes to the matching parse method.
 * Continuous inventory is split in two: startInventoryTag sends the start frame and launches an
 * InventoryThread, which drains the link's tag queue through readTagFromBuffer, blinks each tag's
 * antenna, can drop repeats, and passes tags to the inventory callback until stopInventory or free
 * stops it. Connection changes arrive through the Observer update method, and two firmware paths
 * (TCP service upgrade, reader boot update) need a fixed call order.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.UhfIpConfig;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFAxBase;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFGPIOStateCallback;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.protocol.packet.ResponsePacket;
import com.rscja.team.qcom.options.CommandSender;
import com.rscja.team.qcom.socket.SocketManager;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.UhfTagUtils;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base holding the whole command set for subclasses; it observes its own link so status
 * changes reach update. The Ethernet, Wi-Fi and TCP port setters refuse to run while
 * inventoryRunning is set.
 */
abstract class UHFNetworkBase implements IUHFURAxExtend, IRFIDWithUHFAxBase,
        IUHF, Observer {
    private static final String LOG_TAG = "RFIDWithUHFNetworkAx";
    /**
     * Sorted store of tags already delivered in the current run, consulted by the inventory thread
     * only when filterRepeat is set; startInventoryTag clears it when it is non-null.
     */
    protected List<UHFTAGInfo> tagBuffer = null;
    /**
     * Last time in milliseconds a blink frame was sent for each antenna label, read and written
     * only by blinkAnt from the inventory thread.
     */
    private HashMap<String, Long> antBlinkTimes = new HashMap<String, Long>();
    /**
     * Single connection used by every command, by the raw-data reads of the Wi-Fi info and upgrade
     * paths, and as the source of the tag queue the inventory thread drains.
     */
    protected SocketManager link = new SocketManager();
    private boolean debug = false;
    /**
     * Builds request frames and parses reply payloads; the constructor takes the link's own
     * commandSender instead of creating a separate one.
     */
    protected CommandSender cmdCodec = null;
    private ConnectionStatusCallback connectionCallback = null;
    protected boolean ready = false;
    /**
     * Non-null only between startInventoryThread and stopInventoryThread, which lets
     * startInventoryThread avoid launching a second worker.
     */
    private InventoryThread inventoryThread = null;
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * True from a successful start send until stopInventory or free; it blocks a repeated start
     * and the network setters.
     */
    protected boolean inventoryRunning = false;
    protected IUHFGPIOStateCallback gpioStateCallback = null;
    private IUpgradeProgress upgradeProgress = null;
    /**
     * Image bytes collected by setUpgradeTcpServiceData and consumed, then cleared, by
     * startUpgradeTcpService; each byte is stored boxed.
     */
    private ArrayList<Byte> upgradeData = new ArrayList();
    /**
     * When true the inventory thread drops tags already present in tagBuffer; it starts false and
     * this class only reads it.
     */
    private boolean filterRepeat = false;

    /**
     * Registering as the link's status observer is what routes connect and disconnect events into
     * update; reusing the link's command sender keeps a single codec for the whole object.
     */
    public UHFNetworkBase() {
        this.link.addStatusObserver(this);
        this.cmdCodec = this.link.commandSender;
    }


    /**
     * First exchange of the TCP service upgrade: announces the image size and its MD5 digest, with
     * the 32-character hex string converted to bytes. Returns false when no reply arrives,
     * otherwise whatever the codec reads from the reply payload.
     */
    private boolean sendUpgradeMd5(long fileSize, String md5) {
        byte[] senData = this.cmdCodec.getUpgradeMd5SendData(fileSize, StringUtility.hexStringToBytes(md5));
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "发送升级文件的MD5码!");
        }

        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 21);
        if (receiveData == null) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "发送升级文件的MD5码没有数据返回!");
            return false;
        } else {
            return this.cmdCodec.parseUpgradeMd5Data(receiveData.data);
        }
    }



    /**
     * Sends a tools command code with a hex-string payload converted to bytes, logging the frame
     * in hex, and reports the codec's reading of the reply, or false when none arrives.
     */
    private boolean sendCommand(long littoolsCMD, String data) {
        byte[] senData = this.cmdCodec.getToolsCommandSendData(littoolsCMD, StringUtility.hexStringToBytes(data));
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx","send data"+StringUtility.bytesHexString(senData, senData.length));
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 21);
        if (receiveData == null) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx","send data null");
            return false;
        } else {
            return this.cmdCodec.parseToolsCommandData(receiveData.data);
        }
    }

    /**
     * Starts continuous inventory without waiting for a reply from the reader. A second start
     * while running is refused with false. The running flag is set only after the send succeeds,
     * and the worker is started after that, so a failed send leaves no thread and no flag behind.
     */
    private synchronized boolean startInventoryTag(int tagFocus, int fastID,
                                                int useQT) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "20220323开始盘点 startInventory() begin");
        if (this.inventoryRunning) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "不能重复开始盘点!");
            return false;
        } else {
            // tagBuffer is the repeat filter's memory, so emptying it lets every tag be reported
            // again in the new run.
            if (this.tagBuffer != null) {
                this.tagBuffer.clear();
            }

            // Tags left in the link's queue from an earlier run are discarded here, before the
            // start frame goes out, so the new worker only sees tags read after this point.
            this.link.getTagQueue().clear();
            byte[] sendData = this.cmdCodec.getStartInventoryTagSendData();
            boolean result = this.link.send(sendData);
            if (!result) {
                LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "开始盘点 失败!");
                return false;
            } else {
                this.inventoryRunning = true;
                LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "开始盘点 startInventory() result : " + " inventoryCallback=" + this.inventoryCallback + "  inventoryThread=" + this.inventoryThread);
                this.startInventoryThread();
                LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "开始盘点 startInventory() end");
                return true;
            }
        }
    }

    /**
     * Creates a worker only when none exists; stopInventoryThread nulls the field, so each restart
     * gets a fresh Thread object, which matters because a Thread cannot be started twice.
     */
    private void startInventoryThread() {
        if (this.inventoryThread == null) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "开启盘点线程");
            this.inventoryThread = new InventoryThread();
            this.inventoryThread.start();
        }

    }

    /**
     * Signals the worker and drops the reference without joining it, so the old thread may still
     * be finishing a callback when this returns.
     */
    private void stopInventoryThread() {
        if (this.inventoryThread != null) {
            this.inventoryThread.stopThread();
            this.inventoryThread = null;
        }

    }

    /**
     * Throttles blink frames to one per antenna label per 300 ms. For example, tags on antenna "3"
     * at 0, 200 and 350 ms send a blink at 0 and at 350 only, since 200 is not above 300 but 350
     * is. Null or empty labels send nothing and are not recorded.
     */
    private void blinkAnt(String strAnt) {
        if (strAnt != null && !strAnt.isEmpty()) {
            Long time = (Long) this.antBlinkTimes.get(strAnt);
            if (time == null) {
                this.antBlinkTimes.put(strAnt, System.currentTimeMillis());
                this.setAntBlink(strAnt);
            } else {
                long timeout = System.currentTimeMillis() - time;
                if (timeout > 300L) {
                    this.antBlinkTimes.put(strAnt, System.currentTimeMillis());
                    this.setAntBlink(strAnt);
                }
            }
        }

    }

    /**
     * Maps labels "1" to "8" onto one bit of the second byte, antenna 1 to bit 0 through antenna 8
     * to bit 7, where -128 is 0x80 as a signed byte. Any other label leaves both bytes zero and
     * the frame is still sent. No reply is awaited and the send result is ignored.
     */
    private void setAntBlink(String strAnt) {
        LogUtility_qcom.myLogV("RFIDWithUHFNetworkAx", "setAntBlink strAnt=" + strAnt);
        byte[] data = new byte[2];
        if ("1".equals(strAnt)) {
            data[1] = 1;
        } else if ("2".equals(strAnt)) {
            data[1] = 2;
        } else if ("3".equals(strAnt)) {
            data[1] = 4;
        } else if ("4".equals(strAnt)) {
            data[1] = 8;
        } else if ("5".equals(strAnt)) {
            data[1] = 16;
        } else if ("6".equals(strAnt)) {
            data[1] = 32;
        } else if ("7".equals(strAnt)) {
            data[1] = 64;
        } else if ("8".equals(strAnt)) {
            data[1] = -128;
        }

        byte[] senData = this.cmdCodec.getAntBlinkSendData(data);
        this.link.send(senData);
    }

    /**
     * Feeds the data to the digest in 4096-byte slices and returns it as 32 lowercase hex digits;
     * %032x restores the leading zeros that BigInteger drops. For 10000 bytes, two full slices
     * cover bytes 0 to 8191 and the 1808-byte remainder covers 8192 to 9999. Any exception yields
     * an empty string.
     */
    private static String computeMd5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int remainder;
            int offset;
            int byteleng = (int) data.length / 4096;
            byte[] byteNum = new byte[4096];
            for (int i = 0; i < byteleng; i++) {
                offset = i * 4096;
                byteNum = Arrays.copyOfRange(data, offset, offset + 4096);
                digest.update(byteNum, 0, byteNum.length);
            }
            remainder = (int) data.length % 4096;
            if (remainder > 0) {
                byteNum = Arrays.copyOfRange(data, data.length - remainder, data.length);
                digest.update(byteNum, 0, byteNum.length);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Target address stored by setIPAndPort and read only by init.
     */
    private String ip;
    private int port;

    public void setIPAndPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Connects to the address stored by setIPAndPort, which must be called first. A null context,
     * a null or empty ip, or port 0 return false without a connect attempt. Beyond the null check
     * the context is not used; the result is link.connect's own.
     */
    @Override
    public boolean init(Context context) {
        if (context == null) {
            return false;
        } else if (this.ip != null && !this.ip.isEmpty() && this.port != 0) {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "开始连接 " + " host=" + this.ip + "  port=" + this.port);
            boolean result = this.link.connect(this.ip, this.port, true);
            System.out.println("init end host=" + this.ip + ", port=" + this.port + ">>result=" + result);
            if (result)

                return true;
            else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Clears inventoryRunning first, sleeps 20 ms, then disconnects, stops the worker and empties
     * the tag queue, so a later init and start begin with no leftover tags. Always returns true.
     */
    @Override
    public synchronized boolean free() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "free 断开连接");
        this.inventoryRunning = false;
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
        }

        this.link.disconnect();
        this.stopInventoryThread();
        this.ready = false;
        this.link.getTagQueue().clear();
        return true;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        this.connectionCallback = statusCallback;
    }

    @Override
    public void setUpgradeProgress(final IUpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    @Override
    public void setUHFGPIOStateCallback(IUHFGPIOStateCallback callback) {
        this.gpioStateCallback = callback;
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setUHFGPIOStateCallback  uhfGPIOStateCallback=" + callback);
    }

    public void setTimeoutValue(int timeoutValue) {
        if (timeoutValue >= 100 && timeoutValue <= '\uffff') {
            byte[] senData = this.cmdCodec.getTimeoutSendData(timeoutValue);
            ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 13);
            if (receiveData == null) {
                return;
            }
            this.cmdCodec.parseTimeoutData(receiveData.data);
        } else {
            throw new IllegalArgumentException("Invalid parameter!");
        }
    }


    /**
     * Returns null when no reply arrives, otherwise the codec's version string.
     */
    @Override
    public String getTcpServiceVersion() {
        byte[] senData = this.cmdCodec.getTcpServiceVersionSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 22);
        if (receiveData == null) {
            return null;
        } else {
            String ver = this.cmdCodec.parseTcpServiceVersionData(receiveData.data);
            return ver;
        }
    }

    /**
     * Validates before anything is sent: ip, gateway, subnet mask and dns1 must all pass
     * StringUtility.isIP, while dns2 is checked only when non-empty; the first bad field throws
     * IllegalArgumentException naming it. A null config or null ip returns false. The running
     * check comes after validation, so a bad address throws even during inventory.
     */
    @Override
    public boolean setEthernetConfigInfo(UhfIpConfig ipConfig) {
        if (ipConfig != null && ipConfig.getIp() != null) {
            if (!StringUtility.isIP(ipConfig.getIp())) {
                throw new IllegalArgumentException("ip error!");
            } else if (!StringUtility.isIP(ipConfig.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            } else if (!StringUtility.isIP(ipConfig.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            } else if (!StringUtility.isIP(ipConfig.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            } else if (ipConfig.getDns2() != null && !ipConfig.getDns2().isEmpty() && !StringUtility.isIP(ipConfig.getDns2())) {
                throw new IllegalArgumentException("dns2 error!");
            } else if (this.inventoryRunning) {
                return false;
            } else {
                byte[] senData = this.cmdCodec.getEthernetConfigSendData(ipConfig);
                ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 24);
                if (receiveData == null) {
                    return false;
                } else {
                    return this.cmdCodec.parseEthernetConfigData(receiveData.data);
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike the Ethernet setter, the inventory check runs before validation, so during inventory
     * this returns false without looking at the addresses. The address fields are checked only
     * when the config asks for a static IP; otherwise only a non-null SSID is required before
     * sending.
     */
    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (wifiConfig != null && wifiConfig.getSsid() != null) {
            if (this.inventoryRunning) {
                return false;
            } else {
                if (wifiConfig.isStaticIp()) {
                    UhfIpConfig ipConfig = wifiConfig.getIpConfig();
                    if (!StringUtility.isIP(ipConfig.getIp())) {
                        throw new IllegalArgumentException("ip error!");
                    }
                    if (!StringUtility.isIP(ipConfig.getGateway())) {
                        throw new IllegalArgumentException("gateway error!");
                    }
                    if (!StringUtility.isIP(ipConfig.getSubnetMask())) {
                        throw new IllegalArgumentException("subnetMask error!");
                    }
                    if (!StringUtility.isIP(ipConfig.getDns1())) {
                        throw new IllegalArgumentException("dns1 error!");
                    }
                    if (ipConfig.getDns2() != null && !ipConfig.getDns2().isEmpty() && !StringUtility.isIP(ipConfig.getDns2())) {
                        throw new IllegalArgumentException("dns2 error!");
                    }
                }

                byte[] senData = this.cmdCodec.getWifiConfigSendData(wifiConfig);
                ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 25);
                if (receiveData == null) {
                    return false;
                } else {
                    return this.cmdCodec.parseWifiConfigData(receiveData.data);
                }
            }
        } else {
            return false;
        }
    }


    /**
     * Zero or negative ports, and any call during inventory, return false without sending; no
     * upper bound is checked here.
     */
    @Override
    public boolean setTcpServicePort(int value) {
        if (value <= 0) {
            return false;
        } else if (this.inventoryRunning) {
            return false;
        } else {
            byte[] senData = this.cmdCodec.getTcpServicePortSendData(value);
            ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 32);
            if (receiveData == null) {
                return false;
            } else {
                return this.cmdCodec.parseTcpServicePortData(receiveData.data);
            }
        }
    }

    /**
     * Reads a free-form reply as raw bytes rather than through the packet parser. Parsing is
     * turned off and the receive buffer cleared before the send, then raw chunks are collected for
     * up to 60 polls 100 ms apart, about 6 seconds. Parsing is switched back on before every
     * return.
     */
    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "GetWifiInfo");
        byte[] senData = this.cmdCodec.getWifiInfoSendData();
        this.link.setParseEnabled(false);
        this.link.clearReceiveBuffer();
        boolean send = this.link.send(senData);
        byte[] data = new byte[10240];
        int length = 0;
        int resultCnt = 0;
        String result = "";
        if (!send) {
            result = "";
        } else {
            int receData;
            // Before the first chunk arrives, empty polls are not counted. After it, each empty
            // poll adds one and 10 ends the wait; the count is never reset by later data, so it is
            // 10 empty polls in total, not 10 in a row.
            for (receData = 0; receData < 60; ++receData) {
                byte[] receBuff;
                if ((receBuff = this.link.readRawData()) != null) {
                    // Data past the 10240-byte buffer is cut off: with 10000 bytes held, a
                    // 500-byte chunk copies only 240 and every later chunk copies nothing.
                    int copyLen = Math.min(receBuff.length, data.length - length);
                    System.arraycopy(receBuff, 0, data, length, copyLen);
                    length += copyLen;
                    System.out.println("receive data index=" + length);
                } else {
                    System.out.println("receive data buff==null");
                    if (length > 0) {
                        ++resultCnt;
                    }

                    if (resultCnt >= 10) {
                        break;
                    }
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }

            this.link.setParseEnabled(true);
            // The result is "" when the send failed or nothing arrived, the UTF-8 text otherwise,
            // and null if decoding throws.
            if (length > 0) {
                try {
                    result = new String(data, 0, length, "UTF-8");
                } catch (Exception e) {
                    System.out.println("receive ex=" + e);
                    result = null;
                }

                System.out.println("receive data =" + result);
            } else {
                result = "";
            }
        }
        this.link.setParseEnabled(true);

        return result;
    }


    /**
     * Step one of the TCP service upgrade: discards any bytes left by an earlier sequence that
     * never reached startUpgradeTcpService.
     */
    @Override
    public void readyUpgradeTcpService() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "TCP服务升级第一步,准备升级tcp服务");
        this.upgradeData.clear();
    }

    /**
     * Step two: appends the chunk to the buffer, so the image may be passed in several calls, in
     * order. A null or empty chunk returns false and leaves the buffer unchanged.
     */
    @Override
    public boolean setUpgradeTcpServiceData(byte[] upgradeData) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setUpgradeTcpServiceData");
        if (upgradeData != null && upgradeData.length != 0) {
            for (Integer i = 0; i < upgradeData.length; i++) {
                this.upgradeData.add(upgradeData[i]);
            }
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "TCP服务升级第二步,填充升级数据LEN:" + this.upgradeData.size());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Step three: copies and clears the buffer, so the image is consumed even when the transfer
     * fails and has to be buffered again to retry. It announces size and MD5, streams the image in
     * 10240-byte slices with heartbeat and parsing off, waits for a "success" reply after each
     * slice, then waits for a final upgrade_result success.
     */
    @Override
    public boolean startUpgradeTcpService() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "TCP服务升级第三步,开始发送数据到服务器LEN:" + this.upgradeData.size());
        // An empty buffer returns here, before progress 0 is reported and before the heartbeat or
        // parsing are touched; the finally block below does not run on this path.
        if (this.upgradeData.size() == 0) {
            if (this.upgradeProgress != null) {
                this.upgradeProgress.mesage("no data!");
            }
            return false;
        } else {
            byte[] bytesData = new byte[this.upgradeData.size()];
            for (int i = 0; i < this.upgradeData.size(); i++) {
                bytesData[i] = this.upgradeData.get(i);
            }
            this.upgradeData.clear();
            if (this.upgradeProgress != null) {
                this.upgradeProgress.progress(0);
            }
            int uFileSize = bytesData.length;
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "TCP服务升级第三步,发送文件长度uFileSize:" + uFileSize);
            String hexMD5 = computeMd5(bytesData);
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "TCP服务升级第三步,hexMD5:" + hexMD5);

            int MAXSEND = 10240;//切片最大长度
            // Heartbeat stays off for the whole transfer and the receive buffer is emptied, so the
            // raw reads below only see bytes arriving after this point; the finally block turns
            // the heartbeat back on.
            this.link.setHeartbeatEnabled(false);
            this.link.clearReceiveBuffer();
            byte success = 1;
            // set only on the successful path, which keeps the connection open
            boolean upgraded = false;
            try {
                // If the MD5 announcement fails, this return still passes through the finally
                // block: upgraded is false and success is still 1, so the link is disconnected.
                // The "fail!" message at the end is not sent on this path because the method has
                // already returned.
                if (!this.sendUpgradeMd5(uFileSize, hexMD5)) {
                    LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "发送升级命令失败!");
                    if (this.upgradeProgress != null) {
                        this.upgradeProgress.mesage("Send command fail!");
                    }
                    return false;
                }
                // Parsing is switched off only after the MD5 reply has been parsed by
                // sendAndReceiveCmd, because the replies to the slices are read below as raw text.
                this.link.setParseEnabled(false);
                this.link.clearReceiveBuffer();
                int u64SendSum = 0;
                byte[] sendPack = new byte[MAXSEND];
                // The slice count rounds up: 25000 bytes give 25000 / 10240 = 2 full slices and a
                // 4520-byte remainder, so 3 slices, the last covering bytes 20480 to 24999. When
                // the size divides evenly, sendLen is 0 and every slice is full.
                u64SendSum = uFileSize / MAXSEND;
                int sendLen = uFileSize % MAXSEND;
                if (sendLen != 0) {
                    u64SendSum++;
                }

                int u64PackNum = 0;
                for (int u64SendCount = 0; u64SendCount < u64SendSum; u64SendCount++) {
                    u64PackNum = u64PackNum + 1;

                    // The short last slice gets its own array of exactly sendLen bytes; full
                    // slices reuse the 10240-byte sendPack. Send results are not checked, so a
                    // lost slice only shows up as a missing "success" reply.
                    if (sendLen != 0 && u64SendCount == u64SendSum - 1) {
                        sendPack = Arrays.copyOfRange(bytesData, uFileSize - sendLen, uFileSize);
                        this.link.send(sendPack);
                    } else {
                        System.arraycopy(bytesData, u64SendCount * MAXSEND, sendPack, 0, MAXSEND);

                        this.link.send(sendPack);
                    }

                    boolean isClose = false;
                    int i = 0;
                    // Waits up to 50 polls 100 ms apart, about 5 seconds, for a reply containing
                    // "success". A reply containing "state":"fail" sets success to 0 but does not
                    // end the wait, so the slice still only fails on timeout; with success at 0
                    // the finally block then leaves the link connected.
                    while (i < 50) {
                        byte[] x = this.link.readRawData();
                        if (x != null) {
                            String result = new String(x, 0, x.length);
                            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "发送升级命令返回=" + result);
                            if (result.contains("success")) {
                                isClose = true;
                                break;
                            }
                            if (result.contains("\"state\":\"fail\"")) {
                                System.out.println("isClose = false");
                                success = 0;
                            }
                        }
                        Thread.sleep(100);
                        i++;
                    }
                    if (!isClose) {
                        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "升级失败!");
                        if (this.upgradeProgress != null) {
                            this.upgradeProgress.mesage("Send command fail2!");
                        }
                        return false;
                    }

                    if (this.upgradeProgress != null) {
                        // Progress is the share of slices sent, capped at 99 so that 100 is
                        // reported only by the finally block: with 3 slices it reports 33, 66,
                        // then 99 instead of 100.
                        int progress = u64PackNum * 100 / u64SendSum;
                        if (progress >= 100) {
                            progress = 99;
                        }
                        this.upgradeProgress.progress(progress);
                    }

                }
                LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "发送升级数据end");
                // Final wait of 30 polls, about 3 seconds, for a reply holding both
                // "upgrade_result" and "success". Any other reply sets success to 0, and if the
                // wait then runs out, the link is left connected rather than dropped.
                for (int i = 0; i <= 29; i++) {
                    Thread.sleep(100);
                    byte[] x = this.link.readRawData();
                    if (x != null) {
                        String result = new String(x);
                        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "result resultData=" + result);
                        if (result.contains("upgrade_result") && result.contains("success")) {
                            if (this.upgradeProgress != null) {
                                // The 5-second sleep happens only when a progress listener is set;
                                // it delays both the "success!" message and the true return.
                                Thread.sleep(5000);
                                this.upgradeProgress.mesage("success!");
                            }
                            upgraded = true;
                            return true;
                        }
                        success = 0;
                    }
                }
            } catch (Exception e) {
                LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "升级Exception:" + e.toString());
            } finally {
                // Disconnects only when the upgrade did not succeed and no reply marked a failure,
                // as after an MD5 failure, a silent timeout, or an exception before any failing
                // reply. Heartbeat, parsing and the final progress 100 are restored or reported on
                // every path that entered the try.
                if (!upgraded && success != 0) {
                    this.link.disconnect();
                }
                this.link.setHeartbeatEnabled(true);
                this.link.setParseEnabled(true);
                if (this.upgradeProgress != null) {
                    this.upgradeProgress.progress(100);
                }
            }
            if (this.upgradeProgress != null) {
                this.upgradeProgress.mesage("fail!");
            }
            return false;
        }
    }



    /**
     * First call of the reader firmware update: turns the heartbeat off, sends the boot request,
     * and sleeps 2 seconds after any reply. On success the heartbeat stays off for uhfStartUpdate,
     * uhfUpdating and uhfStopUpdate; no reply or a failed reply turns it back on at once.
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "uhfJump2Boot");
        this.link.setHeartbeatEnabled(false);
        byte[] senData = this.cmdCodec.uhfJump2BootSendData((char) 1);
        ResponsePacket receiveData = this.link.sendAndReceive(senData);
        if (receiveData == null) {
            this.link.setHeartbeatEnabled(true);
            return false;
        } else {
            boolean flag = this.cmdCodec.parseUHFJump2BootData(receiveData.data);
            if (!flag) {
                this.link.setHeartbeatEnabled(true);
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }

            return flag;
        }
    }

    /**
     * Second step: leaves the heartbeat as uhfJump2Boot set it, turns it back on if the reply is
     * missing or negative, and sleeps 2 seconds after any reply.
     */
    @Override
    public synchronized boolean uhfStartUpdate() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "uhfStartUpdate");
        byte[] senData = this.cmdCodec.uhfStartUpdateSendData();
        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            this.link.setHeartbeatEnabled(true);
            return false;
        } else {
            boolean flag = this.cmdCodec.parseUHFStartUpdateData(receiveData.data);
            if (!flag) {
                this.link.setHeartbeatEnabled(true);
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }

            return flag;
        }
    }

    /**
     * Sends exactly 64 bytes per call: longer data is cut to its first 64 bytes and shorter data
     * is zero-padded, so 40 bytes go out with bytes 40 to 63 set to 0. An image therefore has to
     * be passed one 64-byte block per call. A failed block turns the heartbeat back on; there is
     * no sleep between blocks.
     */
    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "uhfUpdating");
        byte[] sub = new byte[64];
        int i;
        if (data.length < 64) {
            for (i = 0; i < data.length; ++i) {
                sub[i] = data[i];
            }
        } else {
            for (i = 0; i < 64; ++i) {
                sub[i] = data[i];
            }
        }

        byte[] senData = this.cmdCodec.uhfUpdatingSendData(sub);
        ResponsePacket receiveData = this.link.sendAndReceiveCmdTimeout(senData, -1, 5000);

        if (receiveData == null) {
            this.link.setHeartbeatEnabled(true);
            return false;
        } else {
            boolean flag = this.cmdCodec.parseUHFUpdatingData(receiveData.data);
            if (!flag) {
                this.link.setHeartbeatEnabled(true);
            }

            return flag;
        }
    }

    /**
     * Final step: turns the heartbeat back on whether or not a reply arrives, and sleeps 2 seconds
     * after a reply before returning the parsed result.
     */
    @Override
    public synchronized boolean uhfStopUpdate() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "uhfStopUpdate");

        byte[] senData = this.cmdCodec.UHFStopUpdateSendData();
        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            this.link.setHeartbeatEnabled(true);
            return false;
        } else {
            boolean flag = this.cmdCodec.parseUHFStopUpdateData(receiveData.data);
            this.link.setHeartbeatEnabled(true);

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }

            return flag;
        }
    }
    @Override
    public ConnectionStatus getConnectStatus() {
        return null;
    }

    /**
     * Like most commands below, this maps a missing reply to null, false or -1. The synchronized
     * ones share this object's monitor with readTagFromBuffer, so they take turns with the
     * inventory thread's polls.
     */
    @Override
    public synchronized String getVersion() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getVersion");
        byte[] senData = this.cmdCodec.getVersionSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return null;
        } else {
            String vesionString = this.cmdCodec.parseVersionData(receiveData.data);
            System.out.println("getVersion() vesionString:" + vesionString);
            return vesionString;
        }
    }

    /**
     * Returns -1 when no reply arrives, otherwise the codec's parsed power.
     */
    @Override
    public synchronized int getPower() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getPower");

        byte[] senData = this.cmdCodec.getPowerSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            int power = this.cmdCodec.parseGetPowerData(receiveData.data);
            System.out.println("getPower() err :" + power);
            return power;
        }
    }

    /**
     * Out-of-range values are clamped rather than rejected: 35 becomes 30 and 0 becomes 1.
     */
    @Override
    public synchronized boolean setPower(int power) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setPower");
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] senData = this.cmdCodec.setPowerSendData(power);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetPowerData(receiveData.data);
            System.out.println("setPower() err :" + err);
            return err;
        }
    }


    /**
     * The parsed value is a signed byte widened to int, so codes 128 to 255 come back negative; -1
     * is also the no-reply result.
     */
    @Override
    public synchronized int getFrequencyMode() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getFrequencyMode");
        byte[] senData = this.cmdCodec.getFrequencyModeSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            byte nFrequencyMode = this.cmdCodec.parseGetFrequencyModeData(receiveData.data);
            System.out.println("getFrequencyMode() err :" + nFrequencyMode);
            return nFrequencyMode;
        }
    }

    @Override
    public boolean setFrequencyMode(int nFrequencyMode) {
        return false;
    }

    /**
     * Passes the byte code to the codec unchanged; no range check is made here.
     */
    public synchronized boolean setFrequencyModeCode(byte nFrequencyMode) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setFrequencyMode");

        byte[] senData = this.cmdCodec.setFrequencyModeSendData(
                nFrequencyMode);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetFrequencyModeData(receiveData.data);
            System.out.println("setFrequencyMode() err :" + err);
            return err;
        }
    }

    /**
     * Calling the private synchronized overload from here does not block, because Java monitors
     * are re-entrant for the thread that already holds them.
     */
    @Override
    public synchronized boolean startInventoryTag() {
        return this.startInventoryTag(0, 0, 6);
    }

    /**
     * Takes one packet from the link's tag queue and parses its whole frame rather than the
     * payload; returns null when the link yields no packet. The inventory thread calls this in a
     * loop, so any other caller competes with it for the same queued tags.
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        ResponsePacket receiveData = this.link.readTagPacket();
        if (receiveData == null) {
            return null;
        } else {
            UHFTAGInfo uhftagInfo = this.cmdCodec.parseInventoryTagData(receiveData.frame);
            return uhftagInfo;
        }
    }

    /**
     * Sends the stop frame without checking the send or waiting for a reply, clears the flag and
     * signals the worker; always returns true. Tags still queued in the link stay there until the
     * next start or free clears them.
     */
    @Override
    public synchronized boolean stopInventory() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "停止盘点stopInventory() inventoryThread=" + this.inventoryThread);
        byte[] senData = this.cmdCodec.getStopInventorySendData();
        this.link.send(senData);
        this.inventoryRunning = false;
        this.stopInventoryThread();
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "停止盘点stopInventory() end");
        return true;
    }


    /**
     * A null or empty list, and a negative lockPower, both return null. Any other lockPower
     * outside 16, 32, 48 and 64, for example 20, throws IllegalArgumentException.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> listLock, int lockPower) {
        if (listLock != null && listLock.size() != 0) {
            if (lockPower < 0) {
                return null;
            } else if (lockPower != 16 && lockPower != 32 && lockPower != 48 && lockPower != 64) {
                throw new IllegalArgumentException("lockMode error");
            } else {
                String lockCode = this.cmdCodec.generateLockCode(listLock, lockPower);
                return lockCode;
            }
        } else {
            return null;
        }
    }


    /**
     * Shortcut that locks with selection bank 1, pointer 0, length 0 and an empty selData string,
     * where the other shortcuts pass "00".
     */
    @Override
    public synchronized boolean lockMem(String accessPassword, String lockCode) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "lockMem");

        StringUtility.hexString2Chars(accessPassword);
        StringUtility.hexString2Chars(lockCode);
        String selData = "";
        boolean err = this.lockMem(accessPassword, 1, 0, 0, selData,
                lockCode);

        if (err) {
            return true;
        } else {
            System.out.println("lockMem() err :" + err);
            return false;
        }
    }


    /**
     * Full form with an explicit selection; it is not synchronized, so it does not wait for the
     * monitor the inventory thread takes on each poll.
     */
    @Override
    public boolean lockMem(String accessPwd, int selBank, int selPointer,
                           int selLength, String selData, String lockCode) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "lockMem");

        byte[] senData = this.cmdCodec.getLockSendData(accessPwd, selBank,
                selPointer, selLength, selData, lockCode);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);
        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseLockData(receiveData.data);

            System.out.println("lockMem() err :" + err);
            return err;
        }
    }


    /**
     * Each int selector and lock setting is narrowed to char before encoding, so only the low 16
     * bits reach the codec.
     */
    @Override
    public boolean uhfGBTagLock(String accessPwd, int selBank, int selPointer,
                                int selLength, String selData, int lockPower, int lockMode,
                                int lockSelect) {

        byte[] senData = this.cmdCodec.GBTagLockSendData(accessPwd, (char) selBank, selPointer, selLength, selData,
                (char) lockPower, (char) lockMode, (char) lockSelect);
        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseGBTagLockData(receiveData.data);
            System.out.println("uhfGBTagLock() err :" + err);
            return err;
        }
    }

    /**
     * Shortcut with selection bank 1, pointer 0, length 0 and selData "00".
     */
    @Override
    public synchronized boolean uhfGBTagLock(String accessPwd, int lockPower,
                                             int lockMode, int lockSelect) {
        String selData = "00";
        return this.uhfGBTagLock(accessPwd, 1, 0, 0, selData, lockPower,
                lockMode, lockSelect);
    }

    /**
     * One-shot read: parses the whole reply frame, passing true as the codec's second argument,
     * and returns null when no reply arrives.
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "inventorySingleTag");
        byte[] senData = this.cmdCodec.getInventorySingleTagSendData();
        ResponsePacket receiveData = this.link.sendAndReceive(senData);
        if (receiveData == null) {
            return null;
        } else {
            UHFTAGInfo singleTagInfo = this.cmdCodec.parseSingleTagData(receiveData.frame, true);

            return singleTagInfo;
        }
    }


    /**
     * Rejects an empty or non-hex password with null before anything is sent; otherwise reads with
     * selection bank 1, pointer 0, length 0 and selData "00".
     */
    @Override
    public String readData(String accessPassword, int area, int startAddress,
                           int dataLen) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "readData");

        if (!StringUtility.isEmpty(accessPassword)
                && StringUtility.isHexNumberRex(accessPassword)) {
            String selData = "00";
            return this.readData(accessPassword, 1, 0, 0, selData, area,
                    startAddress, dataLen);
        } else {
            return null;
        }
    }


    /**
     * No argument checks are made at this level; the result is the codec's reading of the reply,
     * or null when none arrives.
     */
    @Override
    public String readData(String accessPassword, int selBank,
                           int selPointer, int selLength, String selData,
                           int area, int startAddress, int dataLen) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "readData");
        byte[] senData = this.cmdCodec.getReadSendData(accessPassword, selBank,
                selPointer, selLength, selData, area, startAddress, dataLen);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return null;
        } else {
            String rdata = this.cmdCodec.parseReadData(receiveData.data);
            return rdata;
        }
    }


    /**
     * Requires a non-empty password and data, else returns false. Unlike the read, erase and lock
     * shortcuts it passes selection pointer 32, with bank 1, length 0 and selData "00".
     */
    @Override
    public boolean writeData(String accessPassword, int area,
                             int startAddress, int dataLen, String data) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "writeData");
        if (!StringUtility.isEmpty(accessPassword)
                && !StringUtility.isEmpty(data)) {
            String selData = "00";
            return this.writeData(accessPassword, 1, 32, 0, selData,
                    area, startAddress, dataLen, data);
        } else {
            return false;
        }
    }


    /**
     * Returns false when no reply arrives, otherwise the codec's parsed write status.
     */
    @Override
    public boolean writeData(String accessPassword, int selBank,
                             int selPointer, int selLength, String selData, int area,
                             int startAddress, int dataLen, String data) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "writeData");

        byte[] senData = this.cmdCodec.getWriteSendData(accessPassword,
                selBank, selPointer, selLength, selData, area, startAddress,
                dataLen, data);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseWriteData(receiveData.data);

            return err;
        }
    }


    /**
     * selBank, area and dataLen are narrowed to char, so values above 65535 wrap before encoding.
     */
    @Override
    public boolean blockWriteData(String accessPassword, int selBank,
                                  int selPointer, int selLength, String selData, int area,
                                  int startAddress, int dataLen, String data) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "blockWriteData");

        byte[] senData = this.cmdCodec.blockWriteDataSendData(accessPassword,
                (char) selBank, selPointer, selLength, selData, (char) area,
                startAddress, (char) dataLen, data);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseBlockWriteData(receiveData.data);
            return err;
        }
    }


    /**
     * The same char narrowing as blockWriteData applies to selBank, area and dataLen.
     */
    @Override
    public boolean eraseData(String accessPassword, int selBank,
                             int selPointer, int selLength, String selData, int area,
                             int startAddress, int dataLen) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "eraseData");

        byte[] senData = this.cmdCodec.blockEraseDataSendData(accessPassword,
                (char) selBank, selPointer, selLength, selData, (char) area,
                startAddress, (char) dataLen);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseBlockEraseDataData(receiveData.data);
            return err;
        }
    }


    /**
     * Shortcut with selection bank 1, pointer 0, length 0 and selData "00".
     */
    @Override
    public boolean eraseData(String accessPassword, int area, int startAddress, int dataLen) {
        String selData = "00";
        return this.eraseData(accessPassword, 1, 0, 0, selData, area,
                startAddress, dataLen);
    }


    /**
     * Only filtBank is narrowed to char; pointer, length and data go to the codec unchanged.
     */
    @Override
    public boolean setFilter(int filtBank, int filtPtr, int filtLen,
                             String filtData) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setFilter");
        byte[] senData = this.cmdCodec.setFilterSendData((char) filtBank,
                filtPtr, filtLen, filtData);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetFilterData(receiveData.data);

            return err;
        }
    }


    /**
     * Shortcut that passes selection bank 0, not the bank 1 used by the read, write, erase and
     * lock shortcuts, with pointer 0, length 0 and selData "00".
     */
    @Override
    public synchronized boolean killTag(String accessPwd) {
        String selData = "00";
        return this.killTag(accessPwd, 0, 0, 0, selData);
    }


    @Override
    public boolean killTag(String accessPwd, int selBank, int selPointer,
                           int selLength, String selData) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "killTag");

        byte[] senData = this.cmdCodec.getKillSendData(accessPwd, selBank,
                selPointer, selLength, selData);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseKillData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized boolean setProtocol(int protocol) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setProtocol");
        byte[] senData = this.cmdCodec.setProtocolSendData(protocol);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetProtocolData(receiveData.data);
            return err;
        }
    }

    @Override
    public synchronized int getProtocol() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getProtocol");
        byte[] senData = this.cmdCodec.getProtocolSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            int protocol = this.cmdCodec.parseGetProtocolData(receiveData.data);
            return protocol;
        }
    }

    /**
     * Scales the value by 1000 and truncates toward zero: 915.25 becomes 915250, and any fraction
     * below 0.001 is lost.
     */
    @Override
    public synchronized boolean setFreHop(float uFreHopValue) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setFreHop");
        byte[] senData = this.cmdCodec
                .setJumpFrequencySendData((int) (uFreHopValue * 1000.0F));

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetJumpFrequencyData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized boolean setRFLink(int rfLink) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setRFLink");
        byte[] senData = this.cmdCodec.setRFLinkSendData(rfLink);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetRFLinkData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized int getRFLink() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getRFLink");

        byte[] senData = this.cmdCodec.getRFLinkSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            int err = this.cmdCodec.parseGetRFLinkData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized boolean setFastID(boolean enable) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setFastID");
        return false;
    }


    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setTagFocus");
        return false;
    }


    @Override
    public synchronized boolean setEPCMode() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setEPCMode");
        byte[] senData = this.cmdCodec.setEPCModeSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetEPCModeData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized boolean setEPCAndTIDMode() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setEPCAndTIDMode");

        byte[] senData = this.cmdCodec.setEPCAndTIDModeSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec
                    .parseSetEPCAndTIDModeData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddress,
                                                     int wordCnt) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setEPCAndTIDUserMode");

        byte[] senData = this.cmdCodec.setEPCAndTIDUserModeSendData(
                startAddress, wordCnt);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec
                    .parseSetEPCAndTIDUserModeData(receiveData.data);
            return err;
        }
    }


    @Override
    public synchronized int getTemperature() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getTemperature");
        byte[] senData = this.cmdCodec.getTemperatureSendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            int temprature = this.cmdCodec
                    .parseTemperatureData(receiveData.data);
            return temprature;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int readLock, int bank,
                                     int startAddress, String writeData, int mode, int range,
                                     int blockRange, int lockType, byte[] payload) {
        return false;
    }

    /**
     * All fourteen parameters are narrowed to char before encoding, so a negative value such as -1
     * arrives as 65535. The parameter dump is built only when debug logging is on.
     */
    @Override
    public boolean setGen2(int target, int action, int t, int q, int startQ,
                           int minQ, int maxQ, int dr, int coding, int p, int sel,
                           int session, int g, int linkFrequency) {
        if (LogUtility_qcom.isDebug()) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("target=");
            strBuilder.append(String.valueOf(target));
            strBuilder.append(",action=");
            strBuilder.append(String.valueOf(action));
            strBuilder.append(",t=");
            strBuilder.append(String.valueOf(t));
            strBuilder.append(",q=");
            strBuilder.append(String.valueOf(q));
            strBuilder.append(",startQ=");
            strBuilder.append(String.valueOf(startQ));
            strBuilder.append(",minQ=");
            strBuilder.append(String.valueOf(minQ));
            strBuilder.append(",maxQ=");
            strBuilder.append(String.valueOf(maxQ));
            strBuilder.append(",dr=");
            strBuilder.append(String.valueOf(dr));
            strBuilder.append(",coding=");
            strBuilder.append(String.valueOf(coding));
            strBuilder.append(", p=");
            strBuilder.append(String.valueOf(p));
            strBuilder.append(",Sel=");
            strBuilder.append(String.valueOf(sel));
            strBuilder.append(",Session=");
            strBuilder.append(String.valueOf(session));
            strBuilder.append(",g=");
            strBuilder.append(String.valueOf(g));
            strBuilder.append(",linkFrequency=");
            strBuilder.append(String.valueOf(linkFrequency));
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setGen2" + strBuilder.toString());
        }
        byte[] senData = this.cmdCodec.setGen2SendData((char) target,
                (char) action, (char) t, (char) q, (char) startQ,
                (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) sel,
                (char) session, (char) g, (char) linkFrequency);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetGen2Data(receiveData.data);
            return err;
        }
    }

    /**
     * Returns null when there is no reply or the codec returns null; otherwise each parsed byte
     * becomes one char in an array of the same length. The dump reads result[0] through result[15]
     * and runs only with the private debug flag set.
     */
    @Override
    public char[] getGen2() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getGen2");
        byte[] senData = this.cmdCodec.getGen2SendData();

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return null;
        } else {
            byte[] result = this.cmdCodec.parseGetGen2Data(receiveData.data);
            if (result == null) {
                return null;
            } else {
                if (this.debug) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("result data[0]=");
                    strBuilder.append(String.valueOf(result[0]));
                    strBuilder.append("leng data[1]=");
                    strBuilder.append(String.valueOf(result[1]));
                    strBuilder.append("target data[2]=");
                    strBuilder.append(String.valueOf(result[2]));
                    strBuilder.append(",action data[3]=");
                    strBuilder.append(String.valueOf(result[3]));
                    strBuilder.append(",t data[4]=");
                    strBuilder.append(String.valueOf(result[4]));
                    strBuilder.append(",q data[5]=");
                    strBuilder.append(String.valueOf(result[5]));
                    strBuilder.append(",startQ data[6]=");
                    strBuilder.append(String.valueOf(result[6]));
                    strBuilder.append(",minQ data[7]=");
                    strBuilder.append(String.valueOf(result[7]));
                    strBuilder.append(",maxQ data[8]=");
                    strBuilder.append(String.valueOf(result[8]));
                    strBuilder.append(",dr data[9]=");
                    strBuilder.append(String.valueOf(result[9]));
                    strBuilder.append(",coding data[10]=");
                    strBuilder.append(String.valueOf(result[10]));
                    strBuilder.append(", p data[11]=");
                    strBuilder.append(String.valueOf(result[11]));
                    strBuilder.append(",Sel data[12]=");
                    strBuilder.append(String.valueOf(result[12]));
                    strBuilder.append(",Session data[13]=");
                    strBuilder.append(String.valueOf(result[13]));
                    strBuilder.append(",g data[14]=");
                    strBuilder.append(String.valueOf(result[14]));
                    strBuilder.append(",linkFrequency data[15]=");
                    strBuilder.append(String.valueOf(result[15]));
                    System.out.println(strBuilder.toString());
                }

                return StringUtility.bytesTochars(result, result.length);
            }
        }
    }


    @Override
    public synchronized boolean setPwm(int high, int low) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setPwm");
        return false;
    }


    @Override
    public synchronized int[] getPwm() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getPwm");
        return null;
    }


    @Override
    public synchronized boolean setQTPara(boolean value) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setQTPara");
        return false;
    }


    @Override
    public synchronized int[] getQTPara() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getQTPara");
        return null;
    }


    /**
     * Returns -1 when no reply arrives, otherwise the codec's parsed value.
     */
    @Override
    public synchronized int getCW() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getCW");
        byte[] senData = this.cmdCodec.getCWSendData();
        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return -1;
        } else {
            int err = this.cmdCodec.parseGetCWData(receiveData.data);
            return err;
        }
    }


    /**
     * The power is narrowed to char before encoding; no range check or clamping is done, unlike
     * setPower.
     */
    @Override
    public boolean setCW(int power) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setCW");
        byte[] senData = this.cmdCodec.setCWSendData((char) power);
        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetCWData(receiveData.data);
            return err;
        }
    }


    /**
     * Queries with both request arguments fixed at 0 and returns the codec's parsed bytes, or null
     * when no reply arrives.
     */
    @Override
    public byte[] getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getEPCAndTIDUserMode");
        byte[] senData = this.cmdCodec.getEPCTIDModeSendData((char) 0,
                (char) 0);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return null;
        } else {
            byte[] result = this.cmdCodec
                    .parseGetEPCTIDModeData(receiveData.data);
            return result;
        }
    }


    @Override
    public boolean setEPCAndTIDUserModeEx(int deviceType, int enable,
                                          int startAddress, int wordCnt, int dsfid) {
        return false;
    }

    @Override
    public int getEPCAndTIDUserModeEx(int[] deviceType, int[] enable,
                                      int[] startAddress, int[] wordCnt) {
        return 0;
    }

    /**
     * Called by the link on a status change: CONNECTED is reported as CONNECTED and every other
     * value as DISCONNECTED. Each callback runs on a new thread, so it never runs on the reporting
     * thread, and two quick changes may reach the callback in either order. Nothing happens when
     * no callback is registered.
     */
    @Override
    public void update(Observable o, Object arg) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "RFIDWithUHFNetworkMT update status=" + arg.toString());

        ConnectionStatus status = ConnectionStatus.DISCONNECTED;
        if (arg == ConnectionStatus.CONNECTED) {
            if (this.connectionCallback != null) {
                (new Thread() {
                    @Override
                    public void run() {
                        UHFNetworkBase.this.connectionCallback
                                .getStatus(ConnectionStatus.CONNECTED, null);
                    }
                }).start();
            }
        } else {
            if (this.connectionCallback != null) {
                (new Thread() {
                    @Override
                    public void run() {
                        UHFNetworkBase.this.connectionCallback
                                .getStatus(ConnectionStatus.DISCONNECTED, null);
                    }
                }).start();
            }


        }
    }

    @Override
    public boolean disableBeep() {
        return false;
    }

    @Override
    public boolean enableBeep() {
        return false;
    }

    @Override
    public void setBuzzerOff() {
    }

    @Override
    public void setBuzzerOn(int time) {
    }

    /**
     * Accepts 10 to 65535 and throws IllegalArgumentException outside that range; the antenna's
     * enum value is narrowed to a byte.
     */
    @Override
    public boolean setAntennaWorkTime(AntennaEnum antName, int time) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setAntWorkTime");
        if (time >= 10 && time <= '\uffff') {
            byte[] send = this.cmdCodec.setAntWorkTimeSendData((byte) antName.getValue(), time);
            ResponsePacket receiveData = this.link.sendAndReceive(send);

            if (receiveData == null) {
                return false;
            } else {
                boolean err = this.cmdCodec
                        .parseSetAntWorkTimeReceiveData(receiveData.data);
                System.out.println("setAntWorkTime() reuslt :" + err);
                return err;
            }
        } else {
            throw new IllegalArgumentException("WorkTime error !");
        }
    }

    /**
     * Both Wi-Fi switches send the same command with a flag and read the reply through the same
     * parser; false means either no reply or a negative status.
     */
    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "openWifi");
        byte[] sendByteNum = this.cmdCodec.getWifiSwitchSendData(true);
        System.out.println("send data" + StringUtility.bytesHexString(sendByteNum, sendByteNum.length));
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(sendByteNum, 35);
        if (receiveData == null) {
            System.out.println("send data null");
            return false;
        } else {
            return this.cmdCodec.parseWifiSwitchData(receiveData.data);
        }
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "closeWifi");
        byte[] sendByteNum = this.cmdCodec.getWifiSwitchSendData(false);
        System.out.println("send data" + StringUtility.bytesHexString(sendByteNum, sendByteNum.length));
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(sendByteNum, 35);
        if (receiveData == null) {
            System.out.println("send data null");
            return false;
        } else {
            return this.cmdCodec.parseWifiSwitchData(receiveData.data);
        }
    }

    /**
     * Only mode 1 turns the beep on; every other value, including 2, turns it off.
     */
    public boolean setBeep(int mode) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setBeep");
        byte[] senData = this.cmdCodec.getBeepSendData(mode == 1);

        ResponsePacket receiveData = this.link.sendAndReceive(senData);

        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseBeepData(receiveData.data);
            return err;
        }
    }


    /**
     * Returns a two-char array whose first element is always 0 and whose second holds the parsed
     * status, or null when no reply arrives.
     */
    public char[] getBeep() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getBeep");
        byte[] send = this.cmdCodec.getReaderBeepStatusSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(send, 8);
        if (receiveData == null) {
            System.out.println("send data null");
            return null;
        } else {
            int beepStatus = this.cmdCodec.parseGetReaderBeepStatusData(receiveData.data);
            return new char[]{0, (char) beepStatus};
        }
    }

    /**
     * Returns an empty string, not null, when no reply arrives.
     */
    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getAndroidDeviceHardwareVersion");
        byte[] sendByteNum = this.cmdCodec.getHardwareVersionSendData();
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx","send data"+StringUtility.bytesHexString(sendByteNum, sendByteNum.length));
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(sendByteNum,36);
        if (receiveData == null) {
            System.out.println("send data null");
            return "";
        }
        return this.cmdCodec.parseHardwareVersionData(receiveData.data);
    }

    /**
     * Returns null when no reply arrives, otherwise the codec's text form of the Ethernet
     * settings.
     */
    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getEthernetIpConfig");
        byte[] senData = this.cmdCodec.getEthernetIpConfigSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 37);
        if (receiveData == null) {
            return null;
        } else {
            String value = this.cmdCodec.parseEthernetIpConfigData(receiveData.data);
            return value;
        }
    }

    /**
     * Returns null when no reply arrives, otherwise the codec's text form of the Wi-Fi settings.
     */
    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "getWifiIpConfig");
        byte[] senData = this.cmdCodec.getWifiIpConfigSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 38);
        if (receiveData == null) {
            return null;
        } else {
            String value = this.cmdCodec.parseWifiIpConfigData(receiveData.data);
            return value;
        }
    }

    /**
     * Returns false when no reply arrives, otherwise the codec's reading of the reboot reply.
     */
    @Override
    public boolean rebootAndroidDevice() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "rebootAndroidDevice");
        byte[] senData = this.cmdCodec.getRebootSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 41);
        if (receiveData == null) {
            return false;
        } else {
            boolean value = this.cmdCodec.parseRebootData(receiveData.data);
            return value;
        }
    }

    /**
     * The reply is parsed, but its result is neither returned nor thrown, so the caller cannot see
     * whether the buzzer was turned off.
     */
    public void setBuzzerOffAndroid() {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setBuzzerOffOfAndroid");
        byte[] senData = this.cmdCodec.getBuzzerOffSendData();
        ResponsePacket receiveData = this.link.sendAndReceiveCmd(senData, 13);
        if (receiveData == null) {
            return;
        } else {
            this.cmdCodec.parseBuzzerOffData(receiveData.data);
        }
    }
    /**
     * The worker reads this field afresh for each tag, so a callback set or cleared during a run
     * applies from a later tag onward.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setInventoryCallback inventoryCallback=" + inventoryCallback);
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String epc, int area, int startAddress, int dataLen, String password, String data) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String epc, String data) {
        return false;
    }

    @Override
    public boolean isWorking() {
        return false;
    }

    @Override
    public boolean stopLocation() {
        return false;
    }

    @Override
    public boolean startLocation(Context context, String epc, int mode, int msgTime, IUHFLocationCallback locationCallback) {
        return false;
    }

    /**
     * Decodes two status bytes: bits 0 to 7 of byte 1 are ANT1 to ANT8 and bits 0 to 7 of byte 0
     * are ANT9 to ANT16, so {0x02, 0x01} means ANT1 and ANT10 are on. The & 128 test works on a
     * signed byte because the mask keeps only bit 7. No reply, a null parse or fewer than two
     * bytes return null.
     */
    @Override
    public List<AntennaState> getANT() {
        ResponsePacket receiveData = this.link.sendAndReceive(this.cmdCodec.getAntSendData());
        if (receiveData == null) {
            return null;
        } else {
            byte[] ant = this.cmdCodec.parseGetAntData(receiveData.data);
            if (ant != null && ant.length >= 2) {
                ArrayList<AntennaState> antennaStatus = new ArrayList();
                AntennaState a1 = new AntennaState(AntennaEnum.ANT1, (ant[1] & 1) == 1);
                antennaStatus.add(a1);

                AntennaState a2 = new AntennaState(AntennaEnum.ANT2, (ant[1] & 2) == 2);
                antennaStatus.add(a2);

                AntennaState a3 = new AntennaState(AntennaEnum.ANT3, (ant[1] & 4) == 4);
                antennaStatus.add(a3);

                AntennaState a4 = new AntennaState(AntennaEnum.ANT4, (ant[1] & 8) == 8);
                antennaStatus.add(a4);

                AntennaState a5 = new AntennaState(AntennaEnum.ANT5, (ant[1] & 16) == 16);
                antennaStatus.add(a5);

                AntennaState a6 = new AntennaState(AntennaEnum.ANT6, (ant[1] & 32) == 32);
                antennaStatus.add(a6);

                AntennaState a7 = new AntennaState(AntennaEnum.ANT7, (ant[1] & 64) == 64);
                antennaStatus.add(a7);

                AntennaState a8 = new AntennaState(AntennaEnum.ANT8, (ant[1] & 128) == 128);
                antennaStatus.add(a8);

                AntennaState a9 = new AntennaState(AntennaEnum.ANT9, (ant[0] & 1) == 1);
                antennaStatus.add(a9);

                AntennaState a10 = new AntennaState(AntennaEnum.ANT10, (ant[0] & 2) == 2);
                antennaStatus.add(a10);

                AntennaState a11 = new AntennaState(AntennaEnum.ANT11, (ant[0] & 4) == 4);
                antennaStatus.add(a11);

                AntennaState a12 = new AntennaState(AntennaEnum.ANT12, (ant[0] & 8) == 8);
                antennaStatus.add(a12);

                AntennaState a13 = new AntennaState(AntennaEnum.ANT13, (ant[0] & 16) == 16);
                antennaStatus.add(a13);

                AntennaState a14 = new AntennaState(AntennaEnum.ANT14, (ant[0] & 32) == 32);
                antennaStatus.add(a14);

                AntennaState a15 = new AntennaState(AntennaEnum.ANT15, (ant[0] & 64) == 64);
                antennaStatus.add(a15);

                AntennaState a16 = new AntennaState(AntennaEnum.ANT16, (ant[0] & 128) == 128);
                antennaStatus.add(a16);

            return antennaStatus;
            }

            return null;
        }
    }

    /**
     * Builds the same two-byte mask getANT reads: disabled entries and repeats add nothing, and
     * antennas not listed keep their bit at 0. ANT1 and ANT10 enabled give {0x02, 0x01}. A null or
     * empty list returns false without sending.
     */
    @Override
    public boolean setANT(List<AntennaState> ants) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setAnt");
        if (ants != null && ants.size() != 0) {
            byte[] data = new byte[2];
            for (int i = 0; i < ants.size(); ++i) {
                if (ants.get(i).isEnable()) {
                    if (ants.get(i).getAntennaName() == AntennaEnum.ANT1) {
                        data[1] = (byte) (data[1] | 1);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT2) {
                        data[1] = (byte) (data[1] | 2);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT3) {
                        data[1] = (byte) (data[1] | 4);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT4) {
                        data[1] = (byte) (data[1] | 8);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT5) {
                        data[1] = (byte) (data[1] | 16);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT6) {
                        data[1] = (byte) (data[1] | 32);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT7) {
                        data[1] = (byte) (data[1] | 64);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT8) {
                        data[1] = (byte) (data[1] | 128);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT9) {
                        data[0] = (byte) (data[0] | 1);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT10) {
                        data[0] = (byte) (data[0] | 2);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT11) {
                        data[0] = (byte) (data[0] | 4);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT12) {
                        data[0] = (byte) (data[0] | 8);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT13) {
                        data[0] = (byte) (data[0] | 16);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT14) {
                        data[0] = (byte) (data[0] | 32);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT15) {
                        data[0] = (byte) (data[0] | 64);
                    } else if (ants.get(i).getAntennaName() == AntennaEnum.ANT16) {
                        data[0] = (byte) (data[0] | 128);
                    }
                }
            }
            byte[] senData = this.cmdCodec.setAntSendData((char) 1, data);
            ResponsePacket receiveData = this.link.sendAndReceive(senData);
            if (receiveData == null) {
                return false;
            } else {
                boolean err = this.cmdCodec.parseSetAntData(receiveData.data);
                return err;
            }
        } else {
            return false;
        }
    }


    /**
     * Clamps like setPower, 35 to 30 and 0 to 1; a null antenna returns false, and the reply goes
     * through the same parser as setPower.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "setPower");
        if (ant == null) {
            return false;
        }

        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] senData = this.cmdCodec.setAntennaPowerSendData(ant.getValue(), power);
        ResponsePacket receiveData = this.link.sendAndReceive(senData);
        if (receiveData == null) {
            return false;
        } else {
            boolean err = this.cmdCodec.parseSetPowerData(receiveData.data);
            System.out.println("setPower() err :" + err);
            return err;
        }
    }


    @Override
    public int getAntennaWorkTime(AntennaEnum antennaEnum) {
        return 0;
    }



    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return null;
    }


    /**
     * Delivers tags to the callback while inventory runs. It polls readTagFromBuffer, which takes
     * the outer object's monitor on each call, and waits up to 100 ms on its own lock whenever the
     * queue is empty. stopThread wakes that wait, so a stop does not have to sit out the interval.
     */
    class InventoryThread extends Thread {
        /**
         * Volatile so a stop set by stopThread on the caller's thread is seen by the loop.
         */
        volatile boolean stopped = false;
        Object lock = new Object();

        public InventoryThread() {
            this.stopped = false;
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "start InventoryThread!" + " isRuning=" + UHFNetworkBase.this.inventoryRunning + " isFilterRepeat=" + UHFNetworkBase.this.filterRepeat);

            while (!this.stopped) {
                UHFTAGInfo tag = UHFNetworkBase.this.readTagFromBuffer();
                if (tag == null) {
                    try {
                        synchronized (this.lock) {
                            this.lock.wait(100L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A tag obtained after stopThread is dropped rather than delivered.
                    if (this.stopped) {
                        break;
                    }

                    // Every tag triggers a throttled blink for its antenna, including tags that
                    // are then skipped as repeats.
                    blinkAnt(tag.getAnt());
                    if (filterRepeat) {
                        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "标签去重");

                        // findInsertIndex reports a duplicate through boRepeat[0]. Duplicates are
                        // skipped before the callback, so each tag is reported once per run.
                        boolean[] boRepeat = new boolean[1];
                        int index = UhfTagUtils.findInsertIndex(tagBuffer, tag, boRepeat);
                        if (boRepeat[0]) {
                            continue;
                        }
                        // Inserting at the returned index keeps tagBuffer in the order
                        // findInsertIndex searches by.
                        tagBuffer.add(index, tag);
                    }
                    if (inventoryCallback != null) {
                        LogUtility_qcom.isDebug();
                        inventoryCallback.callback(tag);
                    }

                }
            }
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "退出盘点线程 end InventoryThread!" + " isRuning=" + UHFNetworkBase.this.inventoryRunning);

        }

        /**
         * Only sets the flag and wakes the wait; it neither interrupts nor joins, so a callback
         * already running finishes first.
         */
        public void stopThread() {
            LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx", "停止盘点线程!");

            this.stopped = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }



}
