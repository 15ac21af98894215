/*
 * Drives a UHF RFID reader over a TCP connection by turning each public call into a command frame
 * from the shared command builder, sending it through the socket manager and parsing the matching
 * reply. Setup needs setIPAndPort before init; free closes the link and resets the inventory
 * state. Continuous inventory is split between startInventoryTag, which sends the start frame and
 * raises the inventorying flag, and a background InventoryThread that pulls parsed tag frames from
 * the socket and hands them to the registered callback. A connection listener clears that state on
 * disconnect. A three-step upload sends new TCP service firmware in fixed-size chunks.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.datahandle.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.rs232utils.Rs232ReaderCommands;
import com.rscja.team.qcom.socket.SocketManageAx;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Most commands follow one shape: build a frame, send it, treat a missing reply as failure (false,
 * null or -1), else return what the builder parses. The WithTimeout calls pass a number equal to
 * the one in the builder method's name.
 */
abstract class NetworkUhfBase extends UhfBase implements IUHFURAxExtend, IMultipleAntenna, IUHF {
    private static final String TAG = "RFIDWithUHFNetworkAx";

    /**
     * Cleared at the start of each inventory so a new run does not mix with tags from the previous
     * one.
     */
    protected List<UHFTAGInfo> tagList = null;// 盘点的结果

    /**
     * Last blink time in milliseconds for each antenna id string; used to rate-limit blink
     * commands per antenna.
     */
    private HashMap<String, Long> antBlinkTimes = new HashMap<String, Long>();

    /**
     * Owns the connection, its status listener and the packet parser whose buffer feeds
     * readTagFromBuffer.
     */
    protected SocketManageAx socket = new SocketManageAx();

    private boolean debugGen2 = false;

    /**
     * Taken from the socket in the constructor, so frames built here and replies parsed by the
     * socket use the same builder.
     */
    protected Rs232ReaderCommands commandBuilder = null; //指令构建

    /**
     * Cleared by free; nothing shown here sets it to true.
     */
    protected boolean readerReady = false;

    /**
     * Non-null only while a polling thread is running; stopInventoryThread nulls it so the next
     * start can create a fresh thread.
     */
    private InventoryThread inventoryThread = null;
    private IUHFInventoryCallback inventoryCallback = null;

    /**
     * Set only after the start frame was sent. Cleared by stopInventory, free and a DISCONNECTED
     * status. It also blocks network reconfiguration while true.
     */
    protected boolean inventorying = false;//接收盘点标签

    protected IGPIStateCallback gpiStateCallback = null;

    /**
     * Host and port come from setIPAndPort and are checked only when init runs.
     */
    private String host;

    private int port;

    private IUpgradeProgress upgradeProgress = null;

    /**
     * Upgrade bytes gathered across setUpgradeTcpServiceData calls, boxed one Byte per element
     * until startUpgradeTcpService copies them out.
     */
    private ArrayList<Byte> upgradeData = new ArrayList<Byte>();


    /**
     * 盘点线程
     */
    class InventoryThread extends Thread {
        /**
         * Volatile so the stop request made on the caller's thread is seen by the loop without
         * locking.
         */
        volatile boolean stopped = false;

        /**
         * Monitor used only to sleep between empty polls, so requestStop can wake the thread at
         * once instead of waiting out the timeout.
         */
        Object lock = new Object();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");

            // When a tag is found the loop polls again straight away, so a burst of buffered tags
            // drains without pauses. Tags are still read while no callback is set, and they are
            // then dropped.
            while (!stopped) {
                UHFTAGInfo tagData = readTagFromBuffer();
                if (tagData != null) {
                    if (inventoryCallback != null) {
                        inventoryCallback.callback(tagData);
                    }
                    continue;
                }

                // An empty poll waits 10 ms while inventory runs and 200 ms otherwise, so the
                // thread stays responsive during a run and idles more slowly after stopInventory.
                try {
                    synchronized (lock) {
                        if (isInventorying()) {
                            lock.wait(10);
                        } else {
                            lock.wait(200);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
        }

        /**
         * Sets the flag first and then notifies, so a thread inside wait wakes, re-checks the flag
         * and exits. Without the notify it could sleep up to 200 ms more.
         */
        public void requestStop() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public NetworkUhfBase() {
        super();

        // The listener runs on status changes from the socket. On disconnect it drops the
        // inventory state and ends the polling thread, because no more tag frames can arrive.
        this.socket.setStatusListener(new IConnectionStatusChangedListener() {

            @Override
            public void onStatusChanged(ConnectionStatus status) {

                LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFAxNetWorkBase_qcom update status=" + status);

                if (status == ConnectionStatus.DISCONNECTED) {
                    inventorying = false;

                    stopInventoryThread();
                }

                // Every status change, not only disconnects, is forwarded as message 1 wrapping a
                // ConnectionStatusEntity, so the handler is the single place listeners hear about
                // it.
                Message message = handler.obtainMessage(1, new ConnectionStatusEntity(status, null));

                handler.sendMessage(message);
            }
        });

        commandBuilder = socket.rs232Command;
    }


    /**
     * Only stores the address; init must be called afterwards to connect.
     */
    public void setIPAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean init(Context context) {
        // An existing connection counts as success, so calling init twice does not reconnect or
        // fail.
        if (getConnectStatus() == ConnectionStatus.CONNECTED) {
            Log.d(TAG, "already connected!");
            return true;
        }

        if (context == null) {
            return false;
        }

        // Rejects a missing host or port 0 without touching the socket; any other port value goes
        // to connect unchecked.
        if (host == null || host.isEmpty() || port == 0) {
            return false;
        }

        LogUtility_qcom.myLogDebug(TAG, "init  host=" + host + "  port=" + port);
        boolean result = socket.connect(host, port, true);
        System.out.println("init end host=" + host + ", port=" + port + ">>result=" + result);

        return result;
    }

    @Override
    public synchronized boolean free() {
        LogUtility_qcom.myLogDebug(TAG, "free()");
        // The flag drops before the short sleep and the close, so isInventorying reports false
        // while the link is torn down.
        inventorying = false;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }

        socket.close3();
        stopInventoryThread();
        readerReady = false;
        // Clearing the parser buffer keeps tag frames from this session from being returned by
        // readTagFromBuffer after a later init.
        socket.getPacketParser().clearBuffer();//清空之前的盘点数据

        return true;
    }

    /**
     * 发送升级文件的md5码
     */
    private boolean sendUpgradeMd5(long fileLen, String md5Str) {
        // Announces the upload: the builder packs the total length together with the MD5 digest
        // converted from its hex string.
        byte[] sendCmd = this.commandBuilder.buildCmd21SendData(fileLen,
                StringUtility.hexStringToBytes(md5Str));

        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码!");

        // Waits for a reply to command 21 and reports success only if the builder accepts the
        // reply payload.
        CmdInfo ret = socket.sendAndReceiveWithTimeout(sendCmd, 21);
        if (ret == null) {
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码没有数据返回!");
            return false;
        }

        return commandBuilder.parseCmd21Data(ret.data);
    }

    /**
     * 发送十六进制
     */
    private boolean sendHexData(long fileLen, String hexString) {
        // Same pattern as sendUpgradeMd5 but with command 33. The reply is also awaited with key
        // 21.
        byte[] sendCmd = this.commandBuilder.buildCmd33SendData(fileLen,
                StringUtility.hexStringToBytes(hexString));

        LogUtility_qcom.myLogDebug(TAG, "send data" + StringUtility.bytesHexString(sendCmd, sendCmd.length));
        CmdInfo ret = socket.sendAndReceiveWithTimeout(sendCmd, 21);
        if (ret == null) {
            LogUtility_qcom.myLogDebug(TAG, "send data null");
            return false;
        }

        return commandBuilder.parseCmd33Data(ret.data);
    }

    /**
     * 开始盘点
     */
    private synchronized boolean startInventoryTag(int Option, int Q, int Count) {

        LogUtility_qcom.myLogDebug(TAG, "20220323开始盘点 startInventory() begin");

        if (inventorying) {
            LogUtility_qcom.myLogDebug(TAG, "不能重复开始盘点!");
            return false;
        }

        if (tagList != null) tagList.clear();

        // Drops parsed frames left from earlier commands or runs, so the thread only delivers tags
        // from this inventory.
        socket.getPacketParser().clearBuffer();//清空之前的盘点数据

        byte[] cmd = commandBuilder.getStartInventoryTagSendData();
        if (!socket.sendBytes(cmd)) {
            LogUtility_qcom.myLogDebug(TAG, "开始盘点 失败!");

            return false;
        }

        // Raised only after a successful send, so a failed start leaves the flag false and no
        // thread is started.
        inventorying = true;

        LogUtility_qcom.myLogDebug(TAG, "开始盘点 startInventory() result :  inventoryCallback=" + inventoryCallback + "  inventoryThread=" + inventoryThread);

        // The polling thread starts here only if a callback is set. Without one, the caller must
        // poll readTagFromBuffer itself.
        startInventoryThread();

        LogUtility_qcom.myLogDebug(TAG, "开始盘点 startInventory() end");

        return true;
    }

    /**
     * Sends at most one blink per antenna every 300 ms. Example: blink at t=1000 ms stored; a call
     * at 1200 is ignored (200 ≤ 300); a call at 1301 blinks and stores 1301. Null or empty ids are
     * ignored.
     */
    private void blinkAntennaThrottled(String ant) {
        if (ant == null || ant.isEmpty())
            return;

        Long lastTime = antBlinkTimes.get(ant);
        if (lastTime == null) {
            antBlinkTimes.put(ant, System.currentTimeMillis());

            setAntennaBlink(ant);
        } else {
            if ((System.currentTimeMillis() - lastTime) > 300) {
                antBlinkTimes.put(ant, System.currentTimeMillis());

                setAntennaBlink(ant);
            }
        }
    }

    /**
     * 天线闪烁
     */
    private void setAntennaBlink(String strAnt) {
        LogUtility_qcom.myLogV(TAG, "setAntBlink strAnt=" + strAnt);

        // Byte 0 stays zero and byte 1 gets one bit per antenna: "1" gives 0x01, "3" gives 0x04
        // and "8" gives 0x80. Any other string leaves both bytes zero.
        byte[] ants = new byte[2];
        ants[0] = 0x00;
        if ("1".equals(strAnt)) {
            ants[1] = 0x01;
        } else if ("2".equals(strAnt)) {
            ants[1] = 0x02;
        } else if ("3".equals(strAnt)) {
            ants[1] = 0x04;
        } else if ("4".equals(strAnt)) {
            ants[1] = 0x08;
        } else if ("5".equals(strAnt)) {
            ants[1] = 0x10;
        } else if ("6".equals(strAnt)) {
            ants[1] = 0x20;
        } else if ("7".equals(strAnt)) {
            ants[1] = (byte) 0x40;
        } else if ("8".equals(strAnt)) {
            ants[1] = (byte) 0x80;
        }

        // Sent without waiting for a reply, so no result is known.
        byte[] cmd = commandBuilder.setCmd39SendData(ants);
        socket.sendBytes(cmd);
    }

    /**
     * 获取字节的md5字符串
     */
    private static String md5Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Feeds the digest in 4096-byte slices and then the remainder. Example: 10000 bytes
            // gives two full slices (8192 bytes) and a 1808-byte remainder taken from offset 8192.
            int totalCount = bytes.length / 4096;
            int i = 0;
            for (; i < totalCount; ++i) {
                byte[] data1 = Arrays.copyOfRange(bytes, i * 4096, i * 4096 + 4096);
                digest.update(data1, 0, data1.length);
            }
            int remainder = bytes.length % 4096;
            if (remainder > 0) {
                byte[] dataRemain = Arrays.copyOfRange(bytes, bytes.length - remainder, bytes.length);
                digest.update(dataRemain, 0, dataRemain.length);
            }
            // BigInteger with signum 1 reads the digest as unsigned, and %032x left-pads with
            // zeros to the full 32 hex characters of a 16-byte MD5. A digest starting 0x0a… prints
            // as "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Not synchronized and does not join the thread; it only signals the thread and forgets it, so
     * the old thread may finish one more poll after this returns.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    /**
     * Creates a thread only when a callback exists and none is running, so repeated starts never
     * spawn duplicates. A callback set after the start takes effect for a running thread, but no
     * thread is created until the next start.
     */
    private synchronized void startInventoryThread() {

        LogUtility_qcom.myLogDebug(TAG, "startInventoryThread  inventoryCallback=" + inventoryCallback);

        if (inventoryCallback != null) {
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        this.statusCallback = callback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;

    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback l) {
        this.gpiStateCallback = l;

        LogUtility_qcom.myLogDebug(TAG, "setUHFGPIStateCallback  uhfGPIOStateCallback=" + l);
    }

    /**
     * Accepts 100 to 65535 and throws outside that range. Example: 50 throws, 100 is sent. The
     * parsed reply is not returned, so the caller cannot tell whether the reader accepted it.
     */
    public void setBuzzerDuration(int duration) {
        if (duration < 100 || duration > 65535)
            throw new IllegalArgumentException("Invalid parameter!");

        byte[] cmd = commandBuilder.setCmd13SendData(duration);
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 13);
        if (ret == null) {
            return;
        }

        commandBuilder.parseCmd13ResultData(ret.data);

    }

    @Override
    public String getTcpServiceVersion() {
        byte[] cmd = commandBuilder.getCmd22SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 22);
        if (ret == null)
            return null;

        return commandBuilder.parseCmd22Data(ret.data);
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity entity) {
        // A null entity or IP returns false, while badly formed addresses throw. The optional
        // second DNS is only checked when it is non-empty.
        if (entity == null || entity.getIp() == null)
            return false;

        if (!StringUtility.isIP(entity.getIp())) {
            throw new IllegalArgumentException("ip error!");
        }

        if (!StringUtility.isIP(entity.getGateway())) {
            throw new IllegalArgumentException("gateway error!");
        }

        if (!StringUtility.isIP(entity.getSubnetMask())) {
            throw new IllegalArgumentException("subnetMask error!");
        }

        if (!StringUtility.isIP(entity.getDns1())) {
            throw new IllegalArgumentException("dns1 error!");
        }

        if (entity.getDns2() != null && !entity.getDns2().isEmpty() && !StringUtility.isIP(entity.getDns2())) {
            throw new IllegalArgumentException("dns2 error!");
        }

        // All validation runs before this check, so invalid input throws even during an inventory.
        // Valid input is refused with false while tags are being read.
        if (inventorying) return false;

        byte[] cmd = commandBuilder.setIpConfigSendData(entity);
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 24);
        if (ret == null)
            return false;

        return commandBuilder.parseCmd24Data(ret.data);
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig config) {
        if (config == null || config.getSsid() == null)
            return false;

        // Unlike the Ethernet variant, the inventory check comes before validation, and static
        // addresses are only validated when static IP is selected.
        if (inventorying) return false;

        if (config.isStaticIp()) {
            ReaderIPEntity entity = config.getStaticIpConfig();
            if (!StringUtility.isIP(entity.getIp())) {
                throw new IllegalArgumentException("ip error!");
            }

            if (!StringUtility.isIP(entity.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            }

            if (!StringUtility.isIP(entity.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            }

            if (!StringUtility.isIP(entity.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            }

            if (entity.getDns2() != null && !entity.getDns2().isEmpty() && !StringUtility.isIP(entity.getDns2())) {
                throw new IllegalArgumentException("dns2 error!");
            }
        }

        byte[] cmd = commandBuilder.setWifiConfigSendData(config);
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 25);
        if (ret == null)
            return false;

        return commandBuilder.parseCmd25Data(ret.data);
    }

    @Override
    public boolean setTcpServicePort(int port) {
        // Ports of zero or below are refused before any frame is sent. No upper limit is checked
        // here.
        if (port <= 0) return false;
        if (inventorying) return false;
        byte[] cmd = commandBuilder.setCmd32SendData(port);
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 32);
        if (ret == null)
            return false;

        return commandBuilder.parseCmd32Data(ret.data);
    }

    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug(TAG, "GetWifiInfo");
        String strValue = "";
        byte[] cmd = commandBuilder.getCmd34SendData();
        // Up to 60 polls 100 ms apart, about 6 s in all. Once data has started arriving, 10 empty
        // polls end the wait early, on the assumption that the reply is complete.
        int len = 0, bufferSize = 10240, waitSecond = 60, index = 0, receiveByteBreak = 10;
        byte[] buff;
        byte[] receiveData = new byte[bufferSize];

        // Parsing is disabled so the reply arrives as raw bytes, and the drain removes older data
        // first. Parsing is turned back on before returning.
        this.socket.setParseEnabled(false);
        this.socket.drainData();
        // If the send fails nothing is read, and strValue keeps its initial value.
        if (this.socket.sendBytes(cmd)) {
            for (int count = 0; count < waitSecond; count++) {
                buff = this.socket.receiveBytes();
                if (buff != null) {
                    // Grows the buffer when a chunk does not fit. Example: len 10000 in a 10240
                    // buffer and a 500-byte chunk: 500 > 240, so the size becomes max(20480,
                    // 10500) = 20480.
                    if (buff.length > receiveData.length - len) {
                        receiveData = Arrays.copyOf(receiveData, Math.max(receiveData.length * 2, len + buff.length));
                    }
                    System.arraycopy(buff, 0, receiveData, len, buff.length);
                    len = len + buff.length;
                    System.out.println("receive data index=" + len);
                } else {
                    System.out.println("receive data buff==null");
                    // Empty polls only count after the first bytes arrive, so a slow start can
                    // still use the full 60 polls.
                    if (len > 0) index = index + 1;
                    if (index >= receiveByteBreak) {
                        break;
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            this.socket.setParseEnabled(true);
            if (len > 0) {
                try {
                    // Decodes the raw bytes as UTF-8. A decoding exception yields null rather than
                    // a partial string.
                    strValue = new String(receiveData, 0, len, "UTF-8");
                } catch (Exception ex) {
                    System.out.println("receive ex=" + ex);
                    strValue = null;
                }
                System.out.println("receive data =" + strValue);
            }
        }
        // Restores parsing on both paths. When the send failed, this is the only place it is
        // turned back on.
        this.socket.setParseEnabled(true);

        return strValue;

    }

    //step1
    @Override
    public void readyUpgradeTcpService() {
        // First step: empties any bytes left from an earlier upload so the next steps start with a
        // clean buffer.
        LogUtility_qcom.myLogDebug(TAG, "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第一步,准备升级tcp服务");
        upgradeData.clear();
    }

    //step2
    @Override
    public boolean setUpgradeTcpServiceData(byte[] data) {
        LogUtility_qcom.myLogDebug(TAG, "setUpgradeTcpServiceData");
        // Null or empty data is refused without changing the buffer. Otherwise bytes are appended,
        // so large files can be passed in several calls in order.
        if (data == null || data.length == 0) return false;

        for (int i = 0; i < data.length; i++) {
            upgradeData.add(data[i]);
        }

        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第二步,填充升级数据LEN:" + upgradeData.size());

        return true;
    }

    //step3
    @Override
    public boolean startUpgradeTcpService() {
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,开始发送数据到服务器LEN:" + upgradeData.size());

        // Without prior data the upgrade stops before touching the socket, and only a message is
        // reported.
        if (upgradeData.size() == 0) {
            if (upgradeProgress != null) upgradeProgress.mesage("no data!");
            return false;
        }

        byte[] upgradeByteData = new byte[upgradeData.size()];
        for (int i = 0; i < upgradeData.size(); i++) {
            upgradeByteData[i] = upgradeData.get(i);
        }

        // The buffer is emptied before sending, so a retry needs the data to be supplied again
        // through step two.
        upgradeData.clear();

        if (upgradeProgress != null) upgradeProgress.progress(0);

        int uFileSize = upgradeByteData.length;
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,发送文件长度uFileSize:" + uFileSize);

        int sendCount = 0;

        String hexMD5 = md5Hex(upgradeByteData);
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,hexMD5:" + hexMD5);

        // GPIO checking is off and stale input is drained before the MD5 announcement, so the
        // reply read belongs to this exchange. The finally block restores checking.
        this.socket.setCheckGpio(false);
        this.socket.drainData();

        // This local int shadows the progress-callback field, so the field is always reached
        // through this.upgradeProgress in the rest of the method.
        int upgradeProgress = 0;

        // The socket is closed in finally unless a reply showed the server is still talking: a
        // fail state during chunks, or any reply in the final wait.
        boolean isClose = true;

        try {

            if (!sendUpgradeMd5(uFileSize, hexMD5)) {
                LogUtility_qcom.myLogDebug(TAG, "发送升级命令失败!");
                if (this.upgradeProgress != null) this.upgradeProgress.mesage("Send command fail!");
                // This return still runs finally, so the socket is closed and progress 100 is
                // reported, but the "fail!" message after the try is skipped.
                return false;//升级失败，返回！！！！！！！！！！！！
            }

            // From here the server's replies are raw text containing words such as "success", so
            // packet parsing is turned off for the rest of the upload.
            this.socket.setParseEnabled(false);
            this.socket.drainData();

            int bufferSize = 10240;


            int waitSecond = 50;

            byte[] sendData = new byte[bufferSize];

            // Number of chunks rounded up. Example: 25000 bytes with 10240-byte chunks gives 25000
            // % 10240 = 4520, so one extra chunk, plus 25000 / 10240 = 2 full chunks: 3 chunks.
            if ((uFileSize % bufferSize) != 0)
                sendCount = sendCount + 1;
            sendCount = uFileSize / bufferSize + sendCount;

            for (int i = 0; i < sendCount; i++) {
                // Only the last chunk of a file that is not an exact multiple is sent short. In
                // the 25000-byte example it is bytes 20480 to 24999, 4520 bytes. Full chunks reuse
                // the one 10240-byte array.
                if ((i + 1) == sendCount && (uFileSize % bufferSize) != 0) {
                    sendData = Arrays.copyOfRange(upgradeByteData, uFileSize - uFileSize % bufferSize, uFileSize);

                    socket.sendBytes(sendData);
                } else {
                    System.arraycopy(upgradeByteData, i * bufferSize, sendData, 0, bufferSize);

                    socket.sendBytes(sendData);
                }

                boolean isBreak = false;
                // Each chunk waits up to 50 polls 100 ms apart, about 5 s, for a reply containing
                // "success". A fail reply does not abort early; it only keeps the socket open
                // afterwards.
                for (int count = 0; count < waitSecond; count++) {
                    byte[] buffer = this.socket.receiveBytes();
                    if (buffer != null) {
                        String resultData = new String(buffer, 0, buffer.length);
                        LogUtility_qcom.myLogDebug(TAG, "发送升级命令返回=" + resultData);
                        if (resultData.contains("success")) {
                            isBreak = true;
                            break;
                        } else if (resultData.contains("\"state\":\"fail\"")) {
                            isClose = false;
                            System.out.println("isClose = false");
                        }
                    }

                    Thread.sleep(100);
                }

                // Any chunk without a success reply ends the whole upgrade. Later chunks are not
                // sent.
                if (!isBreak) {
                    LogUtility_qcom.myLogDebug(TAG, "升级失败!");
                    if (this.upgradeProgress != null)
                        this.upgradeProgress.mesage("Send command fail2!");
                    return false;
                }

                if (this.upgradeProgress != null) {
                    // Progress after each chunk, capped at 99 so 100 is reported only in finally.
                    // For 3 chunks: 33, 66, then 100 capped to 99.
                    upgradeProgress = (int) (((i + 1) * 100) / sendCount);
                    if (upgradeProgress >= 100) {
                        upgradeProgress = 99;
                    }
                    this.upgradeProgress.progress(upgradeProgress);
                }
            }


            LogUtility_qcom.myLogDebug(TAG, "发送升级数据end");


            // After the last chunk, waits up to 30 polls, about 3 s, for the final result. A reply
            // needs both "upgrade_result" and "success" to count.
            int tmpWaitSecond = 30;
            for (int i = 0; i < tmpWaitSecond; i++) {
                Thread.sleep(100);
                byte[] buffer = this.socket.receiveBytes();
                if (buffer != null) {
                    String resultData = new String(buffer);
                    LogUtility_qcom.myLogDebug(TAG, "result resultData=" + resultData);
                    if (resultData.contains("upgrade_result") && resultData.contains("success")) {
                        if (this.upgradeProgress != null) {
                            // With a listener set, success is announced only after a further 5 s
                            // pause.
                            Thread.sleep(5000);
                            this.upgradeProgress.mesage("success!");
                        }
                        isClose = false;
                        return true;
                    }
                    // Any reply here, even an unsuccessful one, marks the link as alive so finally
                    // leaves it open.
                    isClose = false;
                }
            }
        } catch (Exception ex) {
            LogUtility_qcom.myLogDebug(TAG, "升级Exception:" + ex.toString());
        } finally {
            // Cleanup runs on every exit path, including the success return and exceptions. It
            // restores GPIO checking and parsing and always reports progress 100.
            if (isClose) {
                this.socket.close3();
            }
            this.socket.setCheckGpio(true);
            this.socket.setParseEnabled(true);
            if (this.upgradeProgress != null) {
                this.upgradeProgress.progress(100);
            }
        }

        // Reached only after an exception or when the final wait saw no success result.
        if (this.upgradeProgress != null) {
            this.upgradeProgress.mesage("fail!");
        }

        return false;
    }

    //**************底层升级开始*****************//

    @Override
    public synchronized boolean uhfJump2Boot() {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        // GPIO checking stays off after a valid jump so the firmware steps that follow are not
        // disturbed. It is turned back on by a failure here or in later steps, or by
        // uhfStopUpdate.
        socket.setCheckGpio(false);

        // Fixed boot type 1. The int overload below sends a caller-chosen type the same way.
        byte[] cmd = this.commandBuilder.uhfJump2BootSendData((char) 0x01);
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            socket.setCheckGpio(true);
            return false;
        }

        boolean valid = this.commandBuilder.parseUHFJump2BootData(ret.data);
        if (!valid) socket.setCheckGpio(true);

        try {
            // Waits 2 s after the reply, on both valid and invalid results, before returning so
            // the module has time to switch modes.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return valid;
    }


    @Override
    public boolean uhfJump2Boot(int type) {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        socket.setCheckGpio(false);

        byte[] cmd = this.commandBuilder.uhfJump2BootSendData((char) type);
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            socket.setCheckGpio(true);
            return false;
        }

        boolean valid = this.commandBuilder.parseUHFJump2BootData(ret.data);
        if (!valid) socket.setCheckGpio(true);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return valid;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStartUpdate");
        byte[] cmd = this.commandBuilder.uhfStartUpdateSendData();
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            socket.setCheckGpio(true);
            return false;
        }

        boolean valid = this.commandBuilder.parseUHFStartUpdateData(ret.data);
        if (!valid) socket.setCheckGpio(true);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }


        return valid;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        LogUtility_qcom.myLogDebug(TAG, "uhfUpdating");
        byte[] data_64 = new byte[64];
        if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                data_64[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                data_64[i] = data[i];
            }
        }

        byte[] cmd = this.commandBuilder.uhfUpdatingSendData(data_64);
        // Waits up to 5000 for the reply through sendAndWaitFor rather than the plain exchange
        // used by the other steps.
        CmdInfo ret = socket.sendAndWaitFor(cmd, -1, 5000);
        if (ret == null) {
            socket.setCheckGpio(true);
            return false;
        }

        boolean valid = this.commandBuilder.parseUHFUpdatingData(ret.data);
        if (!valid) {
            socket.setCheckGpio(true);
        }

        return valid;


    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStopUpdate");
        byte[] cmd = this.commandBuilder.UHFStopUpdateSendData();
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            socket.setCheckGpio(true);
            return false;
        }

        boolean valid = this.commandBuilder.parseUHFStopUpdateData(ret.data);

        socket.setCheckGpio(true);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        return valid;
    }
    //**************底层升级结束*****************//


    @Override
    public ConnectionStatus getConnectStatus() {
        // Reads the socket's own status, so it reflects the latest change the listener saw.
        return socket.getStatus();
    }

    @Override
    public synchronized String getVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getVersion");

        String version = null;

        byte[] sendCmd = commandBuilder.getVersionSendData();
        CmdInfo ret = socket.sendAndReceive(sendCmd);
        if (ret == null) {
            return null;
        }

        version = commandBuilder.parseVersionData(ret.data);
        System.out.println("getVersion() vesionString:" + version);

        return version;
    }

    /**
     * Returns -1 when no reply arrives, else whatever the builder parses.
     */
    public synchronized int getPower() {
        LogUtility_qcom.myLogDebug(TAG, "getPower");
        int power = -1;

        byte[] sendData = commandBuilder.getPowerSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return power;
        }

        power = commandBuilder.parseGetPowerData(ret.data);
        System.out.println("getPower() err :" + power);

        return power;
    }

    public synchronized boolean setPower(int power) {
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        boolean result = false;

        // Clamps to 1 to 30 before building the frame. Example: 35 is sent as 30 and 0 as 1.
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] sendData = commandBuilder.setPowerSendData(power);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return result;
        }

        result = commandBuilder.parseSetPowerData(ret.data);
        System.out.println("setPower() err :" + result);

        return result;
    }

    public String getEthernetMac() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetMac");

        byte[] sendData = commandBuilder.getCmd49SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(sendData, 49);
        if (ret == null) {
            return null;
        }

        String mac = commandBuilder.parseCmd49Data(ret.data);
        System.out.println("getEthernetMac()  :" + mac);

        return mac;
    }


    @Override
    public synchronized int getFrequencyMode() {
        LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode");
        // The parsed value is narrowed to a byte before it is returned, so only values that fit a
        // signed byte come back unchanged.
        byte mode = -1;

        byte[] sendData = commandBuilder.getFrequencyModeSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return -1;
        }

        mode = (byte) commandBuilder.parseGetFrequencyModeData(ret.data);

        System.out.println("getFrequencyMode() err :" + mode);
        return mode;
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode");
        boolean result = false;

        byte[] sendData = commandBuilder.setFrequencyModeSendData(mode);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetFrequencyModeData(ret.data);

        System.out.println("setFrequencyMode() err :" + result);

        return result;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // Passes fixed option, Q and count values to the private start method, which adds the
        // duplicate-start check and thread start-up.
        return startInventoryTag((byte) 0x00, (byte) 0x00, (byte) 0x06);
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo uhfTagInfo = null;

        // Takes the next frame the socket's parser has ready, or null when none is queued. No
        // frame is sent to the reader here.
        CmdInfo cmd = socket.getResponse();
        if (cmd == null) return null;

        uhfTagInfo = commandBuilder.parseContinuousInventoryTagData(cmd.data);

        return uhfTagInfo;
    }

    @Override
    public synchronized boolean stopInventory() {
        boolean result = false;

        // When not connected it returns true at once, since there is no running inventory to stop
        // on the device.
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return true;
        }
        LogUtility_qcom.myLogDebug(TAG, "stopInventory() inventoryThread=" + inventoryThread);

        byte[] sendData = commandBuilder.getStopInventorySendData();
        // The stop frame is sent without waiting for a reply and its result is ignored. The
        // polling thread keeps running and switches to 200 ms waits.
        socket.sendBytes(sendData);

        inventorying = false;

        LogUtility_qcom.myLogDebug(TAG, "stopInventory() end");

        result = true;

        return result;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockParam, int lockMode) {
        // Empty parameters or a negative mode return null. Any other mode that is not 0x10, 0x20,
        // 0x30 or 0x40 throws.
        if (lockParam == null || lockParam.size() == 0 || lockMode < 0) {
            return null;
        }

        if (lockMode != 0x10 && lockMode != 0x20 && lockMode != 0x30 && lockMode != 0x40) {
            throw new IllegalArgumentException("lockMode error");
        }

        return commandBuilder.generateLockCode(lockParam, lockMode);
    }

    @Override
    public synchronized boolean lockMem(String accessPassword, String lockCode) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");
        char[] password = StringUtility.hexString2Chars(accessPassword);
        char[] code = StringUtility.hexString2Chars(lockCode);
        // Delegates with filter bank 1, start 0, length 0 and empty filter data, so the lock is
        // not limited to a particular tag.
        boolean result = lockMem(accessPassword, (byte) 0x01, (byte) 0x00, (byte) 0x00, "", lockCode);
        if (result) {
            return true;
        }

        System.out.println("lockMem() err :" + result);

        return false;
    }

    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterStartAddr, int filterLengthBit, String filterData, String lockCode) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");
        boolean result = false;

        byte[] sendData = this.commandBuilder.getLockSendData(accessPassword, filterBank, filterStartAddr, filterLengthBit, filterData, lockCode);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseLockData(ret.data);

        System.out.println("lockMem() err :" + result);

        return result;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        LogUtility_qcom.myLogDebug(TAG, "inventorySingleTag");
        UHFTAGInfo uhfTagInfo = null;

        byte[] sendData = commandBuilder.getInventorySingleTagSendData();
        CmdInfo cmd = socket.sendAndReceive(sendData);
        if (cmd == null) {
            return null;
        }


        uhfTagInfo = commandBuilder.parseInventorySingleTagData(cmd.data, true);


        return uhfTagInfo;
    }

    @Override
    public String readData(String accessPassword, int bank, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");
        // Only a non-empty hex password is accepted. The read then uses filter bank 1 with zero
        // length and filter data "00".
        if (!StringUtility.isEmpty(accessPassword) && StringUtility.isHexNumberRex(accessPassword))
            return readData(accessPassword, (byte) 0x01, (byte) 0x00, (byte) 0x00, "00", bank, startAddr, length);
        else
            return null;
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterStartAddr, int filterLengthBit, String filterData, int bank, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");

        byte[] sendData = commandBuilder.getReadSendData(accessPassword, filterBank, filterStartAddr, filterLengthBit, filterData, bank, startAddr, length);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return null;
        }

        return commandBuilder.parseReadData(ret.data);
    }

    @Override
    public boolean writeData(String accessPassword, int bank, int startAddr, int length, String data) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");

        // Requires both password and data to be non-empty. Unlike readData, the password is not
        // checked for hex here.
        if (!StringUtility.isEmpty(accessPassword) && !StringUtility.isEmpty(data))
            return writeData(accessPassword, (byte) 0x01, (byte) 0x20, (byte) 0x00, "00", bank, startAddr, length, data);
        else
            return false;
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterStartAddr, int filterLengthBit, String filterData, int bank, int startAddr, int length, String data) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");

        byte[] sendData = commandBuilder.getWriteSendData(accessPassword, filterBank, filterStartAddr, filterLengthBit, filterData, bank, startAddr, length, data);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        return commandBuilder.parseWriteData(ret.data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterStartAddr, int filterLengthBit, String filterData, int bank, int startAddr, int length, String data) {
        LogUtility_qcom.myLogDebug(TAG, "blockWriteData");
        boolean result = false;

        // The banks and the length are narrowed to char for the builder, so values above 0xFFFF
        // would be truncated.
        byte[] sendData = this.commandBuilder.blockWriteDataSendData(accessPassword, (char) filterBank, filterStartAddr, filterLengthBit, filterData, (char) bank, startAddr, (char) length, data);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseBlockWriteData(ret.data);

        return result;
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterStartAddr, int filterLengthBit, String filterData, int bank, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "eraseData");
        boolean result = false;

        byte[] sendData = this.commandBuilder.blockEraseDataSendData(accessPassword, (char) filterBank, filterStartAddr, filterLengthBit, filterData, (char) bank, startAddr, (char) length);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseBlockEraseDataData(ret.data);

        return result;

    }

    @Override
    public boolean eraseData(String accessPassword, int bank, int startAddr, int length) {
        // Default filter for erase: bank 1, start 0, length 0, data "00".
        return eraseData(accessPassword, (byte) 0x01, (byte) 0x00, (byte) 0x00, "00", bank, startAddr, length);

    }

    @Override
    public boolean setFilter(int bank, int startAddr, int lengthBit, String data) {
        LogUtility_qcom.myLogDebug(TAG, "setFilter");

        byte[] sendData = commandBuilder.setFilterSendData((char) bank, startAddr, lengthBit, data);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        return commandBuilder.parseSetFilterData(ret.data);
    }

    @Override
    public synchronized boolean killTag(String killPwd) {
        // Default filter with bank, start and length all 0 and data "00".
        return killTag(killPwd, (byte) 0x00, (byte) 0x00, (byte) 0x00, "00");
    }

    @Override
    public boolean killTag(String killPwd, int filterBank, int filterStartAddr, int filterLengthBit, String filterData) {
        LogUtility_qcom.myLogDebug(TAG, "killTag");
        boolean result = false;

        byte[] sendData = this.commandBuilder.getKillSendData(killPwd, filterBank, filterStartAddr, filterLengthBit, filterData);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseKillData(ret.data);

        return result;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        LogUtility_qcom.myLogDebug(TAG, "setProtocol");
        boolean result = false;

        byte[] sendData = this.commandBuilder.setProtocolSendData(protocol);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetProtocolData(ret.data);
        return result;
    }

    @Override
    public synchronized int getProtocol() {
        LogUtility_qcom.myLogDebug(TAG, "getProtocol");
        int value = -1;

        byte[] sendData = this.commandBuilder.getProtocolSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return value;
        }

        value = commandBuilder.parseGetProtocolData(ret.data);
        return value;
    }

    @Override
    public synchronized boolean setFreHop(float freqHop) {
        LogUtility_qcom.myLogDebug(TAG, "setFreHop");
        boolean result = false;

        // Converts to an int in thousandths, truncating toward zero. Example: 915.25 becomes
        // 915250.
        byte[] sendData = this.commandBuilder.setJumpFrequencySendData((int) (freqHop * 1000));
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetJumpFrequencyData(ret.data);
        return result;
    }

    @Override
    public synchronized boolean setRFLink(int mode) {
        LogUtility_qcom.myLogDebug(TAG, "setRFLink");
        boolean result = false;

        byte[] sendData = this.commandBuilder.setRFLinkSendData(mode);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetRFLinkData(ret.data);

        return result;
    }

    @Override
    public synchronized int getRFLink() {
        LogUtility_qcom.myLogDebug(TAG, "getRFLink");
        int value = -1;

        byte[] sendData = this.commandBuilder.getRFLinkSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return value;
        }

        value = commandBuilder.parseGetRFLinkData(ret.data);
        return value;
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        LogUtility_qcom.myLogDebug(TAG, "setFastID");
        // Always reports failure without sending anything.
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        LogUtility_qcom.myLogDebug(TAG, "setTagFocus");
        //协议不支持
        return false;
    }

    @Override
    public synchronized boolean setEPCMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCMode");
        boolean result = false;
        byte[] sendData = this.commandBuilder.setEPCModeSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetEPCModeData(ret.data);
        return result;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDMode");
        boolean result = false;

        byte[] sendData = this.commandBuilder.setEPCAndTIDModeSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetEPCAndTIDModeData(ret.data);
        return result;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddr, int len) {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDUserMode");
        boolean result = false;

        byte[] sendData = this.commandBuilder.setEPCAndTIDUserModeSendData(startAddr, len);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetEPCAndTIDUserModeData(ret.data);
        return result;
    }

    @Override
    public synchronized int getTemperature() {
        LogUtility_qcom.myLogDebug(TAG, "getTemperature");
        int temp = -1;
        byte[] sendData = this.commandBuilder.getTemperatureSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return temp;
        }

        temp = commandBuilder.parseTemperatureData(ret.data);

        return temp;
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int fl3, int fl_1, int lockBank, String maskAdr, int maskLen, int maskFlag, int bank, int lockStartAddr, byte[] mask) {
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // Each Gen2 field is narrowed to char and passed in the order the builder's parameters
        // expect.
        char Sel = (char) gen2.getSelectTarget();
        char Session = (char) gen2.getSelectAction();
        char Target = (char) gen2.getSelectTruncate();
        char Q = (char) gen2.getQ();
        char startQValue = (char) gen2.getStartQ();
        char minQValue = (char) gen2.getMinQ();
        char maxQValue = (char) gen2.getMaxQ();

        char queryDR = (char) gen2.getQueryDR();
        char queryM = (char) gen2.getQueryM();
        char queryTRext = (char) gen2.getQueryTRext();
        char querySel = (char) gen2.getQuerySel();
        char querySession = (char) gen2.getQuerySession();
        char queryTarget = (char) gen2.getQueryTarget();

        char linkFrequency = (char) gen2.getLinkFrequency();

        byte[] sendData = commandBuilder.setGen2SendData(Sel, Session, Target, Q, startQValue, minQValue, maxQValue, queryDR, queryM, queryTRext, querySel, querySession, queryTarget, linkFrequency);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        return commandBuilder.parseSetGen2Data(ret.data);
    }

    @Override
    public Gen2Entity getGen2() {
        LogUtility_qcom.myLogDebug(TAG, "getGen2");

        byte[] sendData = this.commandBuilder.getGen2SendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return null;
        }

        byte[] value = commandBuilder.parseGetGen2Data(ret.data);
        if (value == null) {
            return null;
        }

        // Debug dump of the raw reply; debugGen2 starts false and nothing here sets it.
        if (debugGen2) {
            System.out.println("result data[0]=" + String.valueOf(value[0]) + "leng data[1]=" + String.valueOf(value[1])
                    + "target data[2]=" + String.valueOf(value[2]) + ",action data[3]=" + String.valueOf(value[3])
                    + ",t data[4]=" + String.valueOf(value[4]) + ",q data[5]=" + String.valueOf(value[5])
                    + ",startQ data[6]=" + String.valueOf(value[6])
                    + ",minQ data[7]=" + String.valueOf(value[7])
                    + ",maxQ data[8]=" + String.valueOf(value[8])
                    + ",dr data[9]=" + String.valueOf(value[9])
                    + ",coding data[10]=" + String.valueOf(value[10])
                    + ", p data[11]=" + String.valueOf(value[11])
                    + ",Sel data[12]=" + String.valueOf(value[12])
                    + ",Session data[13]=" + String.valueOf(value[13])
                    + ",g data[14]=" + String.valueOf(value[14])
                    + ",linkFrequency data[15]=" + String.valueOf(value[15]));
        }

        // Reply bytes are mapped in order: indices 0 to 6 to select and Q settings, 7 to 12 to
        // query settings, and 13 to link frequency.
        char[] datas = StringUtility.bytesTochars(value, value.length);
        Gen2Entity gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget(datas[0]);
        gen2Entity.setSelectAction(datas[1]);
        gen2Entity.setSelectTruncate(datas[2]);
        gen2Entity.setQ(datas[3]);
        gen2Entity.setStartQ(datas[4]);
        gen2Entity.setMinQ(datas[5]);
        gen2Entity.setMaxQ(datas[6]);

        gen2Entity.setQueryDR(datas[7]);
        gen2Entity.setQueryM(datas[8]);
        gen2Entity.setQueryTRext(datas[9]);
        gen2Entity.setQuerySel(datas[10]);
        gen2Entity.setQuerySession(datas[11]);
        gen2Entity.setQueryTarget(datas[12]);

        gen2Entity.setLinkFrequency(datas[13]);

        return gen2Entity;
    }

    @Override
    public synchronized int getCW() {
        LogUtility_qcom.myLogDebug(TAG, "getCW");
        int cw = -1;

        byte[] sendData = commandBuilder.getCWSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return cw;
        }

        cw = commandBuilder.parseGetCWData(ret.data);
        return cw;
    }

    @Override
    public boolean setCW(int value) {
        LogUtility_qcom.myLogDebug(TAG, "setCW");
        boolean result = false;
        char enable = (char) value;
        byte[] sendData = commandBuilder.setCWSendData(enable);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetCWData(ret.data);
        return result;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(TAG, "getEPCAndTIDUserMode");
        // Both query arguments are zero. Only the reply decides the mode returned.
        byte[] sendData = this.commandBuilder.getEPCTIDModeSendData((char) 0x00, (char) 0x00);

        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return null;
        }

        byte[] value = this.commandBuilder.parseGetEPCTIDModeData(ret.data);
        if (value == null) {
            return null;
        }

        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(value[0]);
        // User offset and length are read only in mode 0x02 and are taken unsigned. Example: a
        // byte of -1 becomes 255.
        if (value[0] == 0x02) {
            builder.setUserOffset(value[1] & 0xff);
            builder.setUserLength(value[2] & 0xff);
        }

        return builder.build();
    }

    @Override
    public boolean disableBeep() {
        // setBeep treats 1 as on and any other value as off, so 0 disables the beep.
        return setBeep(0);
    }

    @Override
    public boolean enableBeep() {
        return setBeep(1);
    }

    @Override
    public void setBuzzerOff() {
        LogUtility_qcom.myLogDebug(TAG, "setBuzzerOff");
        // Sends command 13 with the plain exchange. disableBuzzerOnAndroid builds the same frame
        // but waits with key 13.
        byte[] cmd = commandBuilder.getCmd13SendData();
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            return;
        }

        commandBuilder.parseCmd13Data(ret.data);

    }

    @Override
    public void setBuzzerOn(int time) {
        LogUtility_qcom.myLogDebug(TAG, "setBuzzerOn time=" + time);
        // No range check here, unlike setBuzzerDuration, which refuses values outside 100 to 65535
        // before sending.
        byte[] cmd = this.commandBuilder.setCmd13SendData(time);
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            return;
        }

        commandBuilder.parseCmd13ResultData(ret.data);
    }

    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(TAG, "openWifi");
        // Command 35 carries the on or off flag. closeWifi sends the same command with false.
        byte[] cmd = this.commandBuilder.setCmd35SendData(true);
        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 35);
        if (ret == null) {
            System.out.println("send data null");
            return false;
        }

        return commandBuilder.parseCmd35Data(ret.data);
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(TAG, "closeWifi");
        byte[] cmd = this.commandBuilder.setCmd35SendData(false);
        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 35);
        if (ret == null) {
            System.out.println("send data null");
            return false;
        }

        return commandBuilder.parseCmd35Data(ret.data);
    }

    public boolean setBeep(int value) {
        LogUtility_qcom.myLogDebug(TAG, "setBeep");
        boolean result = false;

        // Only 1 enables the beep. Example: 2 is sent as disable.
        byte[] sendData = commandBuilder.getBeepSendData(value == 1 ? true : false);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseBeepData(ret.data);

        return result;
    }

    public char[] getBeepStatus() {
        LogUtility_qcom.myLogDebug(TAG, "getBeep");

        byte[] sendData = this.commandBuilder.getReaderBeepStatusSendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(sendData, 8);
        if (ret == null) {
            System.out.println("send data null");
            return null;
        }

        int valid = this.commandBuilder.parseGetReaderBeepStatusData(ret.data);

        // The first char is always 0 and the second holds the parsed status.
        return new char[]{0x00, (char) valid};
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getAndroidDeviceHardwareVersion");
        byte[] cmd = this.commandBuilder.getCmd36SendData();
        LogUtility_qcom.myLogDebug(TAG, "send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 36);

        if (ret == null) {
            System.out.println("send data null");
            // On no reply this returns an empty string rather than null, unlike the IP config
            // getters.
            return "";
        }

        return commandBuilder.parseCmd36Data(ret.data);
    }

    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetIpConfig");
        byte[] cmd = this.commandBuilder.getCmd37SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 37);

        if (ret == null) {
            return null;
        }

        return commandBuilder.parseCmd37Data(ret.data);
    }

    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getWifiIpConfig");
        byte[] cmd = this.commandBuilder.getCmd38SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 38);

        if (ret == null) {
            return null;
        }

        return commandBuilder.parseCmd38Data(ret.data);
    }

    @Override
    public boolean rebootDevice() {
        LogUtility_qcom.myLogDebug(TAG, "rebootAndroidDevice");

        byte[] cmd = commandBuilder.getCmd41SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 41);

        if (ret == null) {
            return false;
        }

        return commandBuilder.parseCmd41Data(ret.data);
    }

    public void disableBuzzerOnAndroid() {
        LogUtility_qcom.myLogDebug(TAG, "setBuzzerOffOfAndroid");
        byte[] cmd = commandBuilder.getCmd13SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 13);

        if (ret == null) {
            return;
        }

        commandBuilder.parseCmd13Data(ret.data);
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        byte[] cmd = this.commandBuilder.getCmd50SendData();
        CmdInfo ret = socket.sendAndReceiveWithTimeout(cmd, 50);
        if (ret == null) {
            return false;
        }

        return commandBuilder.parseCmd50Data(ret.data);
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(TAG, "getUHFCurrentIpConfig");
        byte[] cmd = this.commandBuilder.getCmd54SendData();
        // Waits up to 4000 for a reply to command 54.
        CmdInfo ret = socket.sendAndWaitFor(cmd, 54, 4000);
        if (ret == null) {
            return null;
        }

        return commandBuilder.parseCmd54Data(ret.data);
    }

    @Override
    public boolean isEnableBeep() {
        byte[] sendData = this.commandBuilder.getReaderBeepStatusSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        int value = this.commandBuilder.parseGetReaderBeepStatusData(ret.data);
        // True only when the parsed status is exactly 1. No reply also gives false.
        return value == 1;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int bank, int startAddr, int length, String epc, String data) {
        // Data must be whole 16-bit words in hex, so its length must be a multiple of 4
        // characters. Null, empty or other lengths throw.
        if (data == null || data.length() == 0 || data.length() % 4 != 0)
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");

        // Builds a word count shifted left by 3 into one byte. Example: "11223344" is 8 chars, 2
        // words, 2 << 3 = 16, hex "10". The byte cast wraps at 32 words, where 256 becomes 0.
        String sepcialData = StringUtility.byte2HexString((byte) ((data.length() / 2 / 2) << 3));

        data = sepcialData + "00" + data;

        // The caller's bank, start, length and EPC become the filter. The write goes to bank 1 at
        // word 1 with the prefixed data. In the example, "100011223344" is 12 chars, which is 3
        // words.
        return writeData(accessPassword, bank, startAddr, length, epc, 0x01, 0x01, data.length() / 2 / 2, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        // Filter bank, start and length 0 with data "00", so no EPC filter is applied.
        return writeDataToEpc(accessPassword, 0x00, 0x00, 0x00, "00", data);
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public List<AntennaState> getANT() {
        byte[] cmd = commandBuilder.getAntSendData();
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            return null;
        }

        byte[] antBuffer = commandBuilder.parseGetAntData(ret.data);
        if (antBuffer == null || antBuffer.length < 2) {
            return null;
        }

        List<AntennaState> antennalist = new ArrayList<AntennaState>();

        // Byte 1 holds antennas 1 to 8 from bit 0 up and byte 0 holds 9 to 16. Example: {0x01,
        // 0x05} enables ANT1, ANT3 and ANT9. The list always has all 16 entries.
        antennalist.add(new AntennaState(AntennaEnum.ANT1, (antBuffer[1] & 0x01) == 0x01));
        antennalist.add(new AntennaState(AntennaEnum.ANT2, (antBuffer[1] & 0x02) == 0x02));
        antennalist.add(new AntennaState(AntennaEnum.ANT3, (antBuffer[1] & 0x04) == 0x04));
        antennalist.add(new AntennaState(AntennaEnum.ANT4, (antBuffer[1] & 0x08) == 0x08));
        antennalist.add(new AntennaState(AntennaEnum.ANT5, (antBuffer[1] & 0x10) == 0x10));
        antennalist.add(new AntennaState(AntennaEnum.ANT6, (antBuffer[1] & 0x20) == 0x20));
        antennalist.add(new AntennaState(AntennaEnum.ANT7, (antBuffer[1] & 0x40) == 0x40));
        antennalist.add(new AntennaState(AntennaEnum.ANT8, (antBuffer[1] & 0x80) == 0x80));

        antennalist.add(new AntennaState(AntennaEnum.ANT9, (antBuffer[0] & 0x01) == 0x01));
        antennalist.add(new AntennaState(AntennaEnum.ANT10, (antBuffer[0] & 0x02) == 0x02));
        antennalist.add(new AntennaState(AntennaEnum.ANT11, (antBuffer[0] & 0x04) == 0x04));
        antennalist.add(new AntennaState(AntennaEnum.ANT12, (antBuffer[0] & 0x08) == 0x08));
        antennalist.add(new AntennaState(AntennaEnum.ANT13, (antBuffer[0] & 0x10) == 0x10));
        antennalist.add(new AntennaState(AntennaEnum.ANT14, (antBuffer[0] & 0x20) == 0x20));
        antennalist.add(new AntennaState(AntennaEnum.ANT15, (antBuffer[0] & 0x40) == 0x40));
        antennalist.add(new AntennaState(AntennaEnum.ANT16, (antBuffer[0] & 0x80) == 0x80));

        return antennalist;
    }

    @Override
    public boolean setANT(List<AntennaState> list) {
        LogUtility_qcom.myLogDebug(TAG, "setAnt");
        if (list == null || list.size() == 0) return false;

        // Starts all 16 bits clear, so antennas that are missing from the list or disabled end up
        // off. Repeated entries are harmless because bits are ORed.
        byte[] antBuffer = new byte[2];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEnable()) {
                if (list.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    antBuffer[1] |= 0x01;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    antBuffer[1] |= 0x02;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    antBuffer[1] |= 0x04;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    antBuffer[1] |= 0x08;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    antBuffer[1] |= 0x10;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    antBuffer[1] |= 0x20;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    antBuffer[1] |= 0x40;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    antBuffer[1] |= 0x80;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    antBuffer[0] |= 0x01;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    antBuffer[0] |= 0x02;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    antBuffer[0] |= 0x04;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    antBuffer[0] |= 0x08;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    antBuffer[0] |= 0x10;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    antBuffer[0] |= 0x20;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    antBuffer[0] |= 0x40;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    antBuffer[0] |= 0x80;
                }
            }
        }

        // The reverse of getANT's layout: ANT9 sets bit 0x01 of byte 0, and ANT1 sets bit 0x01 of
        // byte 1.
        byte[] cmd = commandBuilder.setAntSendData((char) 0x01, antBuffer);
        CmdInfo ret = socket.sendAndReceive(cmd);
        if (ret == null) {
            return false;
        }

        return commandBuilder.parseSetAntData(ret.data);
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        if (ant == null) return false;

        boolean result = false;

        // Same 1 to 30 clamp as setPower. Example: 40 is sent as 30.
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }


        byte[] sendData = commandBuilder.setAntennaPowerSendData(ant.getValue(), power);
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return false;
        }

        result = commandBuilder.parseSetPowerData(ret.data);
        System.out.println("setPower() err :" + result);

        return result;
    }

    @Override
    public int getAntennaPower(AntennaEnum ant) {
        // Queries all antenna powers and picks the one asked for. It returns -1 when there is no
        // reply, the list is empty or the antenna is not listed.
        List<AntennaPowerEntity> list = getAntennaPower();
        if (list == null || list.size() == 0) return -1;

        for (AntennaPowerEntity entity : list) {
            if (entity.getAnt() == ant) {
                return entity.getPower();
            }
        }

        return -1;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        byte[] sendData = commandBuilder.getPowerSendData();
        CmdInfo ret = socket.sendAndReceive(sendData);
        if (ret == null) {
            return null;
        }

        List<AntennaPowerEntity> list = commandBuilder.parseGetAntennaPowerData(ret.data);

        // Walks backward so removing an entry does not shift the ones still to be checked. Only
        // antennas with a value of 0x04 or lower are kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAnt().getValue() > 0x04) {
                list.remove(i);
            }
        }

        return list;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        // Used by the next startInventoryTag to decide whether to start the polling thread. A
        // thread that is already running reads this field on each tag.
        inventoryCallback = callback;
    }


}
