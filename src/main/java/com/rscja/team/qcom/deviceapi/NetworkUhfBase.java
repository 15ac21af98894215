/*
 * Client for a UHF RFID reader reached over a network socket: each reader operation becomes a
 * request frame, which is sent and whose reply is parsed into a result. Most methods take the same
 * path: commandBuilder (the socket's own protocol helper) builds the bytes,
 * socketClient.sendAndReceive waits for the reply, and a matching parse method converts it. A
 * missing reply becomes null, -1, false or an empty string. Continuous inventory works
 * differently: a start frame is sent without waiting, and an InventoryThread polls
 * readTagFromBuffer and passes each tag to the registered callback. Shared fields such as
 * inventorying, inventoryMode and the upgrade byte buffer tie calls together, so setIPAndPort must
 * come before init and the firmware upgrade must run as ready, fill, then start.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.IntStringAppender;
import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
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
import com.rscja.team.qcom.rs232utils.Rs232Command;
import com.rscja.team.qcom.socket.SocketManageAx;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The handler and statusCallback used below come from UhfBase. Every field here is public and is
 * read or written both by caller threads and by the inventory polling thread.
 */
public abstract class NetworkUhfBase extends UhfBase implements IUHFURAxExtend, IMultipleAntenna, IUHF {
    public static final String logTag = "RFIDWithUHFNetworkAx";
    /**
     * The what-code of the message the constructor posts to the inherited handler on every
     * connection status change.
     */
    private static final int MESSAGE_CONNECTION_STATUS = 1;
    /**
     * Cleared at the start of each inventory when a list has been assigned. It stays null until
     * something assigns it.
     */
    public List<UHFTAGInfo> tagList = null;  //标签数据
    /**
     * Maps an antenna string to the time in milliseconds of its last blink request that was
     * actually sent. requestAntBlink reads and updates it to throttle repeated blinks.
     */
    public HashMap<String,Long> antLastBlinkTimes=new HashMap<>();

    /**
     * Holds the one socket connection. Every command, raw read and status query in this class goes
     * through it.
     */
    public SocketManageAx socketClient = new SocketManageAx();
    public String host;
    public int port;
    /**
     * Only gates the diagnostic dump of the raw Gen2 bytes in getGen2.
     */
    public boolean debug = false;

    /**
     * Set in the constructor to the socket's protocol helper, so frames are built and parsed by
     * the same object that frames socket traffic.
     */
    public Rs232Command commandBuilder = null;
    /**
     * free resets this to false. Connection state itself is read from socketClient.getStatus()
     * through getConnectStatus.
     */
    public boolean connectedFlag = false;
    /**
     * Non-null while a polling thread exists. startInventoryThread refuses to create a second one,
     * and only stopInventoryThread clears it.
     */
    public InventoryThread inventoryThread = null;
    public IUHFInventoryCallback inventoryCallback = null;
    /**
     * True from a successfully sent start-inventory frame until stopInventory, free or a
     * disconnect. While it is true, the network setters refuse to send, and the polling thread
     * waits 10 ms instead of 200 ms between empty reads.
     */
    public boolean inventorying = false;
    /**
     * Passed into the TagInfoRule used by readTagFromBuffer, so it decides how tag replies are
     * split. init replaces it with the mode read from the device, and each successful mode setter
     * replaces it again.
     */
    public InventoryModeEntity inventoryMode = new InventoryModeEntity.Builder().build();
    public IGPIStateCallback gpiStateCallback = null;
    /**
     * Receives progress values from 0 to 100 and text messages during startUpgradeUHFService.
     * Every call to it is guarded by a null check.
     */
    public IUpgradeProgress upgradeProgress = null;

    /**
     * Collects firmware bytes between readyUpgradeUHFService and startUpgradeUHFService. The start
     * step copies it out and empties it.
     */
    public ArrayList<Byte> upgradeData = new ArrayList<Byte>();
    /**
     * Registers one status listener on the socket, so disconnect handling happens here rather than
     * in each caller.
     */
    public NetworkUhfBase() {

        socketClient.setConnectionStatusChangedListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {

                LogUtility_qcom.myLogDebug(logTag, "RFIDWithUHFAxNetWorkBase_qcom update status=" + status);
                // On a disconnect, the inventory flag is cleared and the polling thread is asked
                // to stop, so no thread keeps polling a dead socket and the next start is not
                // rejected as a repeat.
                if(status == ConnectionStatus.DISCONNECTED){
                    inventorying = false;
                    stopInventoryThread();
                }

                // The status and the current host go to the inherited handler as a message, so
                // listeners are notified through it rather than on the socket's own thread.
                Message message = handler.obtainMessage(MESSAGE_CONNECTION_STATUS,new ConnectionStatusEntity(status,host));
                handler.sendMessage(message);
            }
        });
        // Must run after the socket exists, because it takes the socket's helper. Every method
        // below depends on this field being set.
        commandBuilder = socketClient.protocolHelper;
    }


    /**
     * Only stores the values. init checks them: an empty host or port 0 makes init return false.
     */
    public void setIPAndPort(String ip, int port) {
        this.host = ip;
        this.port = port;
    }

    @Override
    public boolean init(Context context) {
        if(getConnectStatus() == ConnectionStatus.CONNECTED){
            Log.d(logTag, "already connected!");
            return true;
        }

        if (context == null) {
            return false;
        }

        if (host == null || host.isEmpty() || port == 0) {
            return false;
        }

        LogUtility_qcom.myLogDebug(logTag, "init  host=" + host + "  port=" + port);
        // The third argument is passed through to SocketManageAx.connect. The result alone decides
        // success.
        boolean result = socketClient.connect(host, port,true);
        System.out.println("init end host="+host+", port="+port+">>result="+result);
        if (result) {
            InventoryModeEntity modeEntity = getEPCAndTIDUserMode();
            if (modeEntity != null) {
                this.inventoryMode = modeEntity;
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean free() {
        LogUtility_qcom.myLogDebug(logTag, "free()");
        inventorying =false;
        try {
            Thread.sleep(20);
        }catch (InterruptedException e){}

        socketClient.close4();
        stopInventoryThread();
        connectedFlag = false;
        socketClient.getResponseHandler().clearQueue();
        return true;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectStatusCallback) {
        this.statusCallback = connectStatusCallback;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress cb) {
        this.upgradeProgress = cb;
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback cb) {
        this.gpiStateCallback = cb;
        LogUtility_qcom.myLogDebug("RFIDWithUHFNetworkAx","setUHFGPIStateCallback  uhfGPIOStateCallback="+this.gpiStateCallback);
    }

    /**
     * Accepts ports from 100 to 65535 inclusive. For example, 80 throws IllegalArgumentException
     * and 8080 is sent. The request is built with setSleepTimeSendData. A missing reply returns
     * silently and the parse result is discarded, so the caller cannot see a failure.
     */
    public void setPortNumber(int port) {
        if (port >= 100 && port <= 65535) {
            byte data[] = commandBuilder.setSleepTimeSendData(port);
            UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 13);
            if (resultData == null) return;
            commandBuilder.parseSleepTimeData(resultData.data);
        } else {
            throw new IllegalArgumentException("Invalid parameter!");
        }
    }

    @Override
    public String getUHFServiceVersion() {
        byte[] data = commandBuilder.getSsidSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 22);
        if (resultData == null) {
            return null;
        }
        return commandBuilder.parseSsidData(resultData.data);
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity ethernetIpConfig){
        if (ethernetIpConfig == null || ethernetIpConfig.getIp() == null) {
            return false;
        }
        if (!StringUtility.isIP(ethernetIpConfig.getIp())) {
            throw new IllegalArgumentException("ip error!");
        }
        if (!StringUtility.isIP(ethernetIpConfig.getGateway())) {
            throw new IllegalArgumentException("gateway error!");
        }
        if (!StringUtility.isIP(ethernetIpConfig.getSubnetMask())) {
            throw new IllegalArgumentException("subnetMask error!");
        }
        if (!StringUtility.isIP(ethernetIpConfig.getDns1())) {
            throw new IllegalArgumentException("dns1 error!");
        }

        if (ethernetIpConfig.getDns2() != null && !ethernetIpConfig.getDns2().isEmpty()) {
            if (!StringUtility.isIP(ethernetIpConfig.getDns2())) {
                throw new IllegalArgumentException("dns2 error!");
            }
        }

        if (inventorying) {
            return false;
        }

        byte[] data = commandBuilder.setIpConfigSendData(ethernetIpConfig);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 24);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseSetIpConfigData(resultData.data);
    }

    /**
     * 设置无线连接信息
     *
     * @param wifiConfig 要设置的wifi配置信息
     * @return true：操作成功，false：操作失败
     */
    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (wifiConfig == null || wifiConfig.getSsid() == null) {
            return false;
        }
        if (inventorying) {
            return false;
        }

        ReaderIPEntity staticIpConfig = null;
        if (wifiConfig.isStaticIp()) {
            staticIpConfig = wifiConfig.getStaticIpConfig();

            if (!StringUtility.isIP(staticIpConfig.getIp())) {
                throw new IllegalArgumentException("ip error!");
            }

            if (!StringUtility.isIP(staticIpConfig.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            }
            if (!StringUtility.isIP(staticIpConfig.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            }
            if (!StringUtility.isIP(staticIpConfig.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            }

            if (staticIpConfig.getDns2() != null && !staticIpConfig.getDns2().isEmpty()) {
                if (!StringUtility.isIP(staticIpConfig.getDns2())) {
                    throw new IllegalArgumentException("dns2 error!");
                }
            }
        }


        byte data[] = commandBuilder.setWifiConfigSendData(wifiConfig);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 25);
        if (resultData == null) return false;
        return commandBuilder.parseSetWifiConfigData(resultData.data);
    }

    @Override
    public boolean setUHFServicePort(int port) {
        if (port <= 0) {
            return false;
        }
        if (inventorying) {
            return false;
        }
        byte data[] = commandBuilder.setAntIntervalSendData(port);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 32);
        if (resultData == null) return false;
        return commandBuilder.parseSetAntIntervalData(resultData.data);
    }

    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug(logTag, "GetWifiInfo");
        byte data[] = commandBuilder.getAntStatusSendData();
        socketClient.setParse(false);
        socketClient.pollData();
        boolean sendData = socketClient.sendData(data);
        byte[] buff = null;
        int readCount = 0;
        byte[] receiveData = new byte[10240];
        int emptyCount = 0;
        String wifiInfo = null;
        if (sendData) {
            for (int i = 0; i < 60; i++) {
                buff = socketClient.readData();
                if (buff != null) {
                    System.arraycopy(buff, 0, receiveData, readCount, buff.length);
                    readCount += buff.length;
                    System.out.println("receive data index="+readCount);
                }else{
                    System.out.println("receive data buff==null");
                    if(readCount > 0){
                        emptyCount ++;
                    }
                    if(emptyCount >= 10){
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
            // Parsing is switched back on on both exit paths, so later sendAndReceive calls work
            // again.
            socketClient.setParse(true);
            if (readCount > 0) {
                try {
                    wifiInfo = new String(receiveData, 0, readCount,"UTF-8");
                }catch (Exception e){
                    System.out.println("receive ex="+e);
                }
                System.out.println("receive data ="+wifiInfo);
                // If UTF-8 decoding throws, wifiInfo is still null and null is returned. A failed
                // send or an absent reply gives "" instead.
                return wifiInfo;
            }
        }
        socketClient.setParse(true);
        return "";
    }

    @Override
    public void readyUpgradeUHFService() {
        LogUtility_qcom.myLogDebug(logTag, "readyUpgradeTcpService");

        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第一步,准备升级tcp服务");
        upgradeData.clear();
    }
    @Override
    public boolean setUpgradeUHFServiceData(byte[] data) {
        LogUtility_qcom.myLogDebug(logTag, "setUpgradeTcpServiceData");
        if (data == null || data.length == 0) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            upgradeData.add(data[i]);
        }
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第二步,填充升级数据LEN:" + upgradeData.size());


        return true;
    }
    /**
     * Sends the total length and the MD5 (hex decoded to bytes) with the argument 21, and reports
     * the parsed acknowledgement. Only startUpgradeUHFService calls it, before any file data is
     * sent.
     */
    private boolean sendUpgradeMd5(long fileLength,String hexMD5){
        byte[] fileSend = commandBuilder.buildTimestampFrame(fileLength,StringUtility.hexStringToBytes(hexMD5));

        if(LogUtility_qcom.isDebug())LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码!");
        UhfDataHandleBase.CmdInfo rsp = socketClient.sendAndReceive(fileSend,21);
        if(rsp == null){
            LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码没有数据返回!");
            return false;
        }
        return commandBuilder.parseTimestampFrameData(rsp.data);
    }
    /**
     * Same exchange as sendUpgradeMd5, but with the V2 frame builder and parser.
     */
    public final boolean sendFileCommand(long uFileSize,String hexMD5){
        byte[] fileSend = commandBuilder.buildTimestampFrameV2(uFileSize,StringUtility.hexStringToBytes(hexMD5));
        LogUtility_qcom.myLogDebug(logTag, "send data"+ StringUtility.bytesHexString(fileSend,fileSend.length));

        UhfDataHandleBase.CmdInfo rsp = socketClient.sendAndReceive(fileSend,21);
        if(rsp == null){
            LogUtility_qcom.myLogDebug(logTag, "send data null");
            return false;
        }
        return commandBuilder.parseTimestampFrameV2Data(rsp.data);
    }

    // 同一天线300ms内不重复闪烁
    public final void requestAntBlink(String ant) {
        if (ant == null || ant.isEmpty()) {
            return;
        }
        Long lastTime = antLastBlinkTimes.get(ant);
        if (lastTime == null) {
            antLastBlinkTimes.put(ant, System.currentTimeMillis());
            setAntBlink(ant);
            return;
        }
        if (System.currentTimeMillis() - lastTime > 300) {
            antLastBlinkTimes.put(ant, System.currentTimeMillis());
            setAntBlink(ant);
        }
    }

    /**
     * Antennas "1" to "8" each set one bit in the second mask byte, for example "5" gives 0x10.
     * The first byte stays zero. Any other string still sends a frame with an all-zero mask. The
     * frame is sent without waiting for a reply.
     */
    public final void setAntBlink(String ant) {
        LogUtility_qcom.myLogV(logTag, "setAntBlink strAnt=" + ant);
        byte[] antMask = new byte[2];
        if ("1".equals(ant)) {
            antMask[1] = 0x01;
        } else if ("2".equals(ant)) {
            antMask[1] = 0x02;
        } else if ("3".equals(ant)) {
            antMask[1] = 0x04;
        } else if ("4".equals(ant)) {
            antMask[1] = 0x08;
        } else if ("5".equals(ant)) {
            antMask[1] = 0x10;
        } else if ("6".equals(ant)) {
            antMask[1] = 0x20;
        } else if ("7".equals(ant)) {
            antMask[1] = 0x40;
        } else if ("8".equals(ant)) {
            antMask[1] = (byte) 0x80;
        }
        byte[] data = commandBuilder.setAntSettingSendData(antMask);
        socketClient.sendData(data);
    }

    // 按4096字节分块计算MD5
    private static String computeMd5Hex(byte[] file) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int blockSize = 4096;
            int blocks = file.length / blockSize;
            for (int i = 0; i < blocks; i++) {
                byte[] block = Arrays.copyOfRange(file, i * blockSize, i * blockSize + blockSize);
                md5.update(block, 0, block.length);
            }
            int rest = file.length % blockSize;
            if (rest > 0) {
                byte[] block = Arrays.copyOfRange(file, file.length - rest, file.length);
                md5.update(block, 0, block.length);
            }
            // BigInteger drops leading zero nibbles, so the hex string is padded with zeros to
            // 32 characters.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean startUpgradeUHFService() {
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,开始发送数据到服务器LEN:" + upgradeData.size());
        if (upgradeData.size() == 0) {
            if(upgradeProgress != null){
                upgradeProgress.mesage("no data!");
            }
            return false;
        }
        byte[] file = new byte[upgradeData.size()];
        for (int i = 0; i < upgradeData.size(); i++) {
            file[i] = upgradeData.get(i).byteValue();
        }
        upgradeData.clear();
        if(upgradeProgress != null){
            upgradeProgress.progress(0);
        }
        long uFileSize = file.length;
        QcomLogUtil.log("TCP服务升级第三步,发送文件长度uFileSize:",file.length,logTag);



        // Computed before sending, because the device receives the digest ahead of the data.
        String hexMD5 = computeMd5Hex(file);
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,hexMD5:" + hexMD5);

        boolean result = false;
        int times = 1;
        socketClient.setCheckGPIO(false);
        // pollData is called here, before the MD5 exchange, and again before raw sending starts.
        socketClient.pollData();
        try {
            //发送文件长度、MD5码
            if(!sendUpgradeMd5(uFileSize,hexMD5)){
                LogUtility_qcom.myLogDebug(logTag, "发送升级命令失败!");
                if(upgradeProgress != null){
                    upgradeProgress.mesage("Send command fail!");
                }
                return false;
            }

            // Chunk acknowledgements are read as raw text, so frame parsing stays off until the
            // finally block.
            socketClient.setParse(false);
            //发送数据
            socketClient.pollData();
            int index = 0;
            int uLen = 1024 * 10;
            byte[] indexData = new byte[uLen];
            byte[] readBuffer = null;
            // Chunk count with a partial last chunk. For example, 25000 bytes give 2 full chunks
            // of 10240, a rest of 4520, and so 3 chunks.
            int num = (int) (uFileSize / uLen);// 获取数据包总数


            String resultData = "";
            int uLast = (int) (uFileSize % uLen);
            if (uLast != 0) {
                num = num + 1;
            }
            index = 0;
            while (index < num) {
                // The partial last chunk is copied to an array of exactly uLast bytes, so no stale
                // bytes from the reused 10240-byte buffer are sent. When the length is an exact
                // multiple of 10240, every chunk goes through the full-size copy.
                if (uLast != 0 && index == num - 1) {
                    indexData = Arrays.copyOfRange(file, file.length - uLast, file.length);
                    socketClient.sendData(indexData);
                } else {
                    System.arraycopy(file, index * uLen, indexData, 0, uLen);
                    socketClient.sendData(indexData);
                }

                //读取数据
                result = false;
                // Waits up to 50 reads 100 ms apart, about 5 s, per chunk. index advances only on
                // "success", so each chunk is sent once and the loop ends when all are
                // acknowledged.
                for (int i = 0; i < 50; i++) {
                    readBuffer = socketClient.readData();
                    if (readBuffer != null) {
                        resultData = new String(readBuffer, 0, readBuffer.length);
                        LogUtility_qcom.myLogDebug(logTag, "发送升级命令返回=" + resultData);
                        if (resultData.contains("success")) {
                            result = true;
                            index++;
                            if (upgradeProgress != null) {
                                // With 3 chunks the progress goes 33, 66, then 100, which is
                                // capped to 99, so 100 is reported only by the finally block.
                                int percent = index * 100 / num;
                                if (percent >= 100) {
                                    percent = 99;
                                }
                                upgradeProgress.progress(percent);
                            }
                            break;
                        } else if (resultData.contains("\"state\":\"fail\"")) {
                            // A reply reporting a fail state clears times, which keeps the
                            // connection open in the finally block, but the loop goes on waiting
                            // for "success".
                            times = 0;
                            System.out.println("isClose = false");
                        }
                    }
                    Thread.sleep(100);
                }
                if (!result) {
                    LogUtility_qcom.myLogDebug(logTag, "升级失败!");
                    if(upgradeProgress != null){
                        upgradeProgress.mesage("Send command fail2!");
                    }
                    return false;
                }

            }

            LogUtility_qcom.myLogDebug(logTag, "发送升级数据end");
            result = false;
            // After the last chunk, up to 30 reads 100 ms apart wait for one reply that contains
            // both "upgrade_result" and "success". Any other reply clears times.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                readBuffer = socketClient.readData();
                if (readBuffer != null) {
                    resultData = new String(readBuffer);
                    LogUtility_qcom.myLogDebug(logTag, "result resultData=" + resultData);
                    if (resultData.contains("upgrade_result") && resultData.contains("success")) {
                        if (upgradeProgress != null) {
                            // The 5 s pause happens only when a progress listener is set, and it
                            // delays the "success!" message and the return.
                            Thread.sleep(5000);
                            upgradeProgress.mesage("success!");
                        }
                        result = true;
                        break;
                    }
                    times = 0;
                }
            }
        } catch (Exception e) {
            result = false;
            LogUtility_qcom.myLogDebug(logTag, "升级Exception:" + e.toString());
        }finally {
            // 升级成功时不关闭连接
            if(!result && times != 0){
                socketClient.close4();
            }
            socketClient.setCheckGPIO(true);
            socketClient.setParse(true);
            if (upgradeProgress != null) {
                upgradeProgress.progress(100);
            }
        }

        // Reached only when the try block did not return early, that is after an exception or when
        // the final result never arrived.
        if (!result) {
            if(upgradeProgress != null){
                upgradeProgress.mesage("fail!");
            }
        }
        return result;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        LogUtility_qcom.myLogDebug(logTag, "uhfJump2Boot");
        socketClient.setCheckGPIO(false);
        byte[] data = commandBuilder.uhfJump2BootSendData((char) 0x01);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            socketClient.setCheckGPIO(true);
            return false;
        }
        boolean result = commandBuilder.parseUHFJump2BootData(resultData.data);
        if (!result) {
            socketClient.setCheckGPIO(true);
        }
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public boolean uhfJump2Boot(int mode) {
        LogUtility_qcom.myLogDebug(logTag, "uhfJump2Boot");
        socketClient.setCheckGPIO(false);
        byte[] data = commandBuilder.uhfJump2BootSendData((char) mode);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            socketClient.setCheckGPIO(true);
            return false;
        }
        boolean result = commandBuilder.parseUHFJump2BootData(resultData.data);
        if (!result) {
            socketClient.setCheckGPIO(true);
        }
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        LogUtility_qcom.myLogDebug(logTag, "uhfStartUpdate");
        byte[] data = commandBuilder.uhfStartUpdateSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            socketClient.setCheckGPIO(true);
            return false;
        }
        boolean result = commandBuilder.parseUHFStartUpdateData(resultData.data);
        if (!result) {
            socketClient.setCheckGPIO(true);
        }
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] buffer) {
        LogUtility_qcom.myLogDebug(logTag, "uhfUpdating");
        byte[] buf = new byte[64];
        if (buffer.length < 64) {
            for (int i = 0; i < buffer.length; i++) {
                buf[i] = buffer[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                buf[i] = buffer[i];
            }
        }

        byte[] data = commandBuilder.uhfUpdatingSendData(buf);

        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceiveWithTimeout(data, -1,5000);
        if (resultData == null) {
            socketClient.setCheckGPIO(true);
            return false;
        }
        boolean result = commandBuilder.parseUHFUpdatingData(resultData.data);
        if (!result) {
            socketClient.setCheckGPIO(true);
            return false;
        }

        return result;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        LogUtility_qcom.myLogDebug(logTag, "uhfStopUpdate");
        byte[] data = commandBuilder.UHFStopUpdateSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            socketClient.setCheckGPIO(true);
            return false;
        }
        boolean result = commandBuilder.parseUHFStopUpdateData(resultData.data);
        socketClient.setCheckGPIO(true);

        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return socketClient.getStatus();
    }

    @Override
    public synchronized String getVersion() {
        LogUtility_qcom.myLogDebug(logTag, "getVersion");
        byte[] data = commandBuilder.getVersionSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }

        String result = commandBuilder.parseVersionData(resultData.data);

        System.out.println("getVersion() vesionString:" + result);
        return result;
    }

    /**
     * -1 when no reply arrives. getAntennaPower sends the same request frame and parses it per
     * antenna.
     */
    public synchronized int getPower() {
        LogUtility_qcom.myLogDebug(logTag, "getPower");
        byte[] data = commandBuilder.getPowerSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }

        int result = commandBuilder.parseGetPowerData(resultData.data);

        System.out.println("getPower() err :" + result);
        return result;
    }

    /**
     * Values are clamped into 1 to 30 before sending, so 35 is sent as 30 and 0 as 1. No error is
     * raised.
     */
    public synchronized boolean setPower(int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");

        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] data = commandBuilder.setPowerSendData(power);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetPowerData(resultData.data);

        System.out.println("setPower() err :" + result);
        return result;
    }

    /**
     * The MAC request is sent with the argument 49. Null means no reply.
     */
    public String getEthernetMac() {
        LogUtility_qcom.myLogDebug(logTag, "getEthernetMac");
        byte data[] = commandBuilder.getMacAddressSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 49);
        if (resultData == null) {
            return null;
        }

        String result = commandBuilder.parseMacAddressData(resultData.data);

        System.out.println("getEthernetMac()  :" + result);
        return result;
    }

    @Override
    public synchronized int getFrequencyMode() {
        LogUtility_qcom.myLogDebug(logTag, "getFrequencyMode");
        byte[] data = commandBuilder.getFrequencyModeSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }

        int result = commandBuilder.parseGetFrequencyModeData(resultData.data);

        System.out.println("getFrequencyMode() err :" + result);
        return result;
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        LogUtility_qcom.myLogDebug(logTag, "getFrequencyMode");
        byte[] data = commandBuilder.setFrequencyModeSendData(mode);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetFrequencyModeData(resultData.data);

        System.out.println("setFrequencyMode() err :" + result);
        return result;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag(0, 0, 6);
    }
    /**
     * A second start while inventorying returns false without sending. The response queue is
     * cleared before the start frame so leftover replies are not parsed as tags. inventorying
     * becomes true only after a successful send, and the polling thread starts only if a callback
     * is registered. Without one, the caller must poll readTagFromBuffer.
     */
    private synchronized boolean startInventoryTag(int AdrTagl, int TIDFlag, int QValue) {
        LogUtility_qcom.myLogDebug(logTag, "20220323开始盘点 startInventory() begin");
        if (inventorying) {
            LogUtility_qcom.myLogDebug(logTag, "不能重复开始盘点!");
            return false;
        }
        if (tagList != null) {
            tagList.clear();
        }

        socketClient.getResponseHandler().clearQueue();
        byte[] command = commandBuilder.getStartInventoryTagSendData();
        boolean sent = socketClient.sendData(command);
        if (!sent) {
            LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
            return false;
        }
        inventorying = true;
        LogUtility_qcom.myLogDebug(logTag, "开始盘点 startInventory() result :" + "  inventoryCallback=" + inventoryCallback + "  inventoryThread=" + inventoryThread);
        startInventoryThread();
        LogUtility_qcom.myLogDebug(logTag, "开始盘点 startInventory() end" );
        return true;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        UhfDataHandleBase.CmdInfo tagData = socketClient.getLastResponse();
        if (tagData == null) {
            return null;
        }

        TagInfoRule tagInfoRule = new TagInfoRule();
        tagInfoRule.setContainAnt(true);
        tagInfoRule.setBLEDevice(false);
        tagInfoRule.setInventoryModeEntity(inventoryMode);
        tagInfoRule.setInventoryParameter(null);
        return commandBuilder.parseTagEpcTidUser(tagData, tagInfoRule);
    }

    @Override
    public synchronized boolean stopInventory() {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return true;
        }
        LogUtility_qcom.myLogDebug(logTag, "stopInventory() inventoryThread=" + inventoryThread);
        byte command[] = commandBuilder.getStopInventorySendData();
        socketClient.sendData(command);
        inventorying = false;
        LogUtility_qcom.myLogDebug(logTag, "stopInventory() end" );
        return true;
    }

    /**
     * Signals the thread and drops the reference without joining, so the old thread may finish its
     * current loop pass after a new one is started.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    /**
     * Does nothing without a callback or when a thread already exists. A callback registered after
     * the start therefore gets no thread until the next start.
     */
    private synchronized void startInventoryThread() {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryThread" + "  inventoryCallback=" + inventoryCallback);
        // start the inventory thread
        if (inventoryCallback == null || inventoryThread != null) {
            return;
        }
        inventoryThread = new InventoryThread();
        inventoryThread.start();
    }

    public class InventoryThread extends Thread {
        /**
         * Volatile so that the stop request made on another thread is seen by the loop check.
         */
        public volatile boolean stopped = false;
        /**
         * Used only for timed waits, so that requestStop can wake a sleeping thread at once.
         */
        public Object lock = new Object();

        public InventoryThread() {

        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
            while (!stopped) {
                UHFTAGInfo info = readTagFromBuffer();
                if (info == null) {
                    try {
                        synchronized (lock) {
                            if(isInventorying()){
                                lock.wait(10);
                            }else{
                                lock.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (inventoryCallback != null) {
                    info.setIp(host);
                    inventoryCallback.callback(info);
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

        /**
         * The flag is set before notifying, so the woken thread sees it at the loop check and
         * exits.
         */
        public void requestStop() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockDataList, int accessPermission) {
        if(lockDataList == null || lockDataList.size() == 0){
            return null;
        }
        if(accessPermission < 0){
            return null;
        }
        if(accessPermission != LockMode_LOCK
                && accessPermission != LockMode_OPEN
                && accessPermission != LockMode_PLOCK
                && accessPermission != LockMode_POPEN){
            throw new IllegalArgumentException("lockMode error");
        }
        return commandBuilder.generateLockCode(lockDataList,accessPermission);
    }

    @Override
    public synchronized boolean lockMem(String password, String field) {
        LogUtility_qcom.myLogDebug(logTag, "lockMem");

        StringUtility.hexString2Chars(password);//检测password格式
        StringUtility.hexString2Chars(field);//检测field格式

        // Delegates with filter bank 1, filter pointer 0, filter count 0 and empty filter data.
        boolean result = lockMem(password, Bank_EPC, 0, 0, "", field) ;
        if (result) {
            return true;
        }
        System.out.println("lockMem() err :" + result);
        return false;
    }

    @Override
    public boolean lockMem(String password, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        LogUtility_qcom.myLogDebug(logTag, "lockMem");
        byte[] data = commandBuilder.getLockSendData(password, filterBank, filterPtr, filterCnt, filterData, lockCode);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }
        boolean result = commandBuilder.parseLockData(resultData.data);
        System.out.println("lockMem() err :" + result);
        return result;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        LogUtility_qcom.myLogDebug(logTag, "inventorySingleTag");
        byte[] data = commandBuilder.getInventorySingleTagSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }

        return commandBuilder.parseTagInfo(resultData.data, true);
    }

    /**
     * Requires a non-empty hex access password and otherwise returns null without sending.
     * Delegates with filter bank 1, filter pointer 0, filter count 0 and filter data "00".
     */
    @Override
    public String readData(String accessPassword, int memBank, int address, int wordLen) {
        LogUtility_qcom.myLogDebug(logTag, "readData");
        boolean rightAccessPasswordFormat = !StringUtility.isEmpty(accessPassword) && StringUtility.isHexNumberRex(accessPassword);
        if (rightAccessPasswordFormat) {
            return readData(accessPassword, Bank_EPC, 0, 0, "00", memBank, address, wordLen);
        } else {
            return null;
        }
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int offset, int count) {
        LogUtility_qcom.myLogDebug(logTag, "readData");
        byte[] data = commandBuilder.getReadSendData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, offset, count);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }

        return commandBuilder.parseReadData(resultData.data);
    }

    /**
     * Returns false without sending when the password or data is empty, and delegates with filter
     * pointer 0x20.
     */
    @Override
    public boolean writeData(String accessPassword, int memBank, int address, int wordLen, String data) {
        LogUtility_qcom.myLogDebug(logTag, "writeData");

        // Only emptiness is checked here. Unlike readData, the password is not tested for hex
        // format before sending.
        boolean isRightFormat = !StringUtility.isEmpty(accessPassword) && !StringUtility.isEmpty(data);
        if (isRightFormat) {
            return writeData(accessPassword, Bank_EPC, 0x20, 0, "00", memBank, address, wordLen, data);
        }

        return false;
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int address, int wordLen, String data) {
        LogUtility_qcom.myLogDebug(logTag, "writeData");

        byte[] dataSend = commandBuilder.getWriteSendData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, address, wordLen, data);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(dataSend);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseWriteData(resultData.data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int offset, int count, String data) {

        LogUtility_qcom.myLogDebug(logTag, "blockWriteData");
        byte data_send[] = commandBuilder.blockWriteDataSendData(accessPassword, (char) filterBank, filterPtr, filterCnt, filterData, (char) bank, offset, (char) count, data);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data_send);
        if (resultData == null) {
            return false;
        }

        return commandBuilder.parseBlockWriteData(resultData.data);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int offset, int count) {

        LogUtility_qcom.myLogDebug(logTag, "eraseData");
        byte data[] = commandBuilder.blockEraseDataSendData(accessPassword, (char) filterBank, filterPtr, filterCnt, filterData, (char) bank, offset, (char) count);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseBlockEraseDataData(resultData.data);
    }

    /**
     * Delegates with filter bank 1, filter pointer 0, filter count 0 and filter data "00".
     */
    @Override
    public boolean eraseData(String accessPassword, int memBank, int address, int wordLen) {
        return eraseData(accessPassword, Bank_EPC, 0x00, 0, "00", memBank, address, wordLen);
    }

    @Override
    public boolean setFilter(int filterArea, int filterAddr, int filterLen, String filterData) {
        LogUtility_qcom.myLogDebug(logTag, "setFilter");
        byte[] data = commandBuilder.setFilterSendData((char) filterArea, filterAddr, filterLen, filterData);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        return commandBuilder.parseSetFilterData(resultData.data);
    }

    /**
     * Uses filter bank 0, filter pointer 0, filter count 0 and filter data "00".
     */
    @Override
    public synchronized boolean killTag(String accessPassword) {

        return killTag(accessPassword, 0, 0, 0, "00");
    }

    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {

        LogUtility_qcom.myLogDebug(logTag, "killTag");
        byte data[] = commandBuilder.getKillSendData(accessPassword, filterBank, filterPtr, filterCnt, filterData);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseKillData(resultData.data);
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        LogUtility_qcom.myLogDebug(logTag, "setProtocol");
        byte[] data = commandBuilder.setProtocolSendData(protocol);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetProtocolData(resultData.data);

        return result;
    }

    @Override
    public synchronized int getProtocol() {
        LogUtility_qcom.myLogDebug(logTag, "getProtocol");
        byte[] data = commandBuilder.getProtocolSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }

        int result = commandBuilder.parseGetProtocolData(resultData.data);

        return result;
    }

    @Override
    public synchronized boolean setFreHop(float fre) {
        LogUtility_qcom.myLogDebug(logTag, "setFreHop");

        byte[] data = commandBuilder.setJumpFrequencySendData((int) (fre * 1000));
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        return commandBuilder.parseSetJumpFrequencyData(resultData.data);
    }

    @Override
    public synchronized boolean setRFLink(int profile) {
        LogUtility_qcom.myLogDebug(logTag, "setRFLink");

        byte[] data = commandBuilder.setRFLinkSendData(profile);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        return commandBuilder.parseSetRFLinkData(resultData.data);
    }

    @Override
    public synchronized int getRFLink() {
        LogUtility_qcom.myLogDebug(logTag, "getRFLink");

        byte[] data = commandBuilder.getRFLinkSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }

        return commandBuilder.parseGetRFLinkData(resultData.data);
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {

        byte[] data = commandBuilder.setFastIdSendData(enable ? 1 : 0);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseFastIdData(resultData.data);
    }

    @Override
    public synchronized boolean setTagFocus(boolean tagFocus) {

        byte[] data = commandBuilder.setTagfocusSendData((char) (tagFocus ? 1 : 0));
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseSetTagfocusData(resultData.data);
    }

    /**
     * Built and parsed through UhfProtocolParser instead of commandBuilder.
     */
    public List<AntennaConnectState> getAntennaConnectState() {

        // Both request and parse use the same getInstance7 parser instance. Null means no reply.
        byte[] data = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }
        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(resultData.data);
    }

    /**
     * Not synchronized, unlike setFastID. -1 means no reply.
     */
    public int getFastId() {
        byte[] data = commandBuilder.getFastIDSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }
        return commandBuilder.parseGetFastIdData(resultData.data);
    }

    /**
     * -1 means no reply, otherwise the parsed tag-focus state.
     */
    public int getTagfocus() {
        byte[] data = commandBuilder.getTagfocusSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }
        return commandBuilder.parseGetTagfocusData(resultData.data);
    }

    @Override
    public synchronized boolean setEPCMode() {
        LogUtility_qcom.myLogDebug(logTag, "setEPCMode");
        byte data[] = commandBuilder.setEPCModeSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetEPCModeData(resultData.data);
        if (result) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC).build();
        }

        return result;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        LogUtility_qcom.myLogDebug(logTag, "setEPCAndTIDMode");
        byte data[] = commandBuilder.setEPCAndTIDModeSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetEPCAndTIDModeData(resultData.data);
        if (result) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID).build();
        }

        return result;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int wordAddr, int wordCount) {

        LogUtility_qcom.myLogDebug(logTag, "setEPCAndTIDUserMode");
        byte data[] = commandBuilder.setEPCAndTIDUserModeSendData(wordAddr, wordCount);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetEPCAndTIDUserModeData(resultData.data);
        if (result) {
            inventoryMode = new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID_USER)
                    .setUserOffset(wordAddr)
                    .setUserLength(wordCount)
                    .build();
        }
        return result;
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        int wordAddr = 0;
        int wordCount = 0;

        if (inventoryModeEntity.getMode() == 2) {
            wordAddr = inventoryModeEntity.getUserOffset();
            wordCount = inventoryModeEntity.getUserLength();
        } else if (inventoryModeEntity.getMode() == 10) {
            wordAddr = inventoryModeEntity.getReservedOffset();
            wordCount = inventoryModeEntity.getReservedLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            wordAddr = inventoryModeEntity.getReservedOffset();
            wordCount = inventoryModeEntity.getReservedLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_EPC) {
            wordAddr = inventoryModeEntity.getEpcOffset();
            wordCount = inventoryModeEntity.getEpcLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_TID) {
            wordAddr = inventoryModeEntity.getTidOffset();
            wordCount = inventoryModeEntity.getTidLength();
        } else if (inventoryModeEntity.getMode() == InventoryModeEntity.MODE_EPC_MEMORY_BANK_USER) {
            wordAddr = inventoryModeEntity.getUserOffset();
            wordCount = inventoryModeEntity.getUserLength();
        }

        String accessPassword = inventoryModeEntity.getHexAccessPassword();
        if (accessPassword != null && accessPassword.length() == 8 && StringUtility.isHexNumberRex(accessPassword)) {

            byte[] passwordBytes = StringUtility.hexString2Bytes(accessPassword);
            byte b0 = passwordBytes[0], b1 = passwordBytes[1], b2 = passwordBytes[2], b3 = passwordBytes[3];

        }

        // The raw mode number is sent together with the chosen range.
        byte data[] = commandBuilder.setTagModeSendData(inventoryModeEntity.getMode(),wordAddr,wordCount);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetEPCAndTIDUserModeData(resultData.data);
        if (result) {
            this.inventoryMode = inventoryModeEntity;
        }
        return result;
    }

    /**
     * 获取读头温度
     */
    @Override
    public synchronized int getTemperature() {
        LogUtility_qcom.myLogDebug(logTag, "getTemperature");
        byte[] data = commandBuilder.getTemperatureSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }
        return commandBuilder.parseTemperatureData(resultData.data);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        byte data_send[] = commandBuilder.setGen2SendData((char) gen2Entity.getSelectTarget(), (char) gen2Entity.getSelectAction(), (char) gen2Entity.getSelectTruncate(),
                (char) gen2Entity.getQ(), (char) gen2Entity.getStartQ(), (char) gen2Entity.getMinQ(), (char) gen2Entity.getMaxQ(),
                (char) gen2Entity.getQueryDR(), (char) gen2Entity.getQueryM(), (char) gen2Entity.getQueryTRext(), (char) gen2Entity.getQuerySel(), (char) gen2Entity.getQuerySession(),
                (char) gen2Entity.getQueryTarget(), (char) gen2Entity.getLinkFrequency());
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data_send);
        if (resultData == null) {
            return false;
        }

        return commandBuilder.parseSetGen2Data(resultData.data);
    }

    @Override
    public Gen2Entity getGen2() {
        LogUtility_qcom.myLogDebug(logTag, "getGen2");
        byte[] data = commandBuilder.getGen2SendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }
        char[] result = null;
        byte[] value = commandBuilder.parseGetGen2Data(resultData.data);
        if (value == null) {
            return null;
        } else {
            // The debug dump reads 16 positions, so it needs a reply of at least 16 bytes. It runs
            // only when debug is set.
            if (debug) {
                StringBuilder builder = new StringBuilder("result data[0]=");
                IntStringAppender.appendIntAndText(value[0], builder, "leng data[1]=");
                IntStringAppender.appendIntAndText(value[1], builder, "target data[2]=");
                IntStringAppender.appendIntAndText(value[2], builder, ",action data[3]=");
                IntStringAppender.appendIntAndText(value[3], builder, ",t data[4]=");
                IntStringAppender.appendIntAndText(value[4], builder, ",q data[5]=");
                IntStringAppender.appendIntAndText(value[5], builder, ",startQ data[6]=");
                IntStringAppender.appendIntAndText(value[6], builder, ",minQ data[7]=");
                IntStringAppender.appendIntAndText(value[7], builder, ",maxQ data[8]=");
                IntStringAppender.appendIntAndText(value[8], builder, ",dr data[9]=");
                IntStringAppender.appendIntAndText(value[9], builder, ",coding data[10]=");
                IntStringAppender.appendIntAndText(value[10], builder, ", p data[11]=");
                IntStringAppender.appendIntAndText(value[11], builder, ",Sel data[12]=");
                IntStringAppender.appendIntAndText(value[12], builder, ",Session data[13]=");
                IntStringAppender.appendIntAndText(value[13], builder, ",g data[14]=");
                IntStringAppender.appendIntAndText(value[14], builder, ",linkFrequency data[15]=");
                builder.append(String.valueOf(value[15]));
                System.out.println(builder.toString());
            }
            result = StringUtility.bytesTochars(value, value.length);
        }

        Gen2Entity gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget(result[0]);
        gen2Entity.setSelectAction(result[1]);
        gen2Entity.setSelectTruncate(result[2]);
        gen2Entity.setQ(result[3]);
        gen2Entity.setStartQ(result[4]);
        gen2Entity.setMinQ(result[5]);
        gen2Entity.setMaxQ(result[6]);
        gen2Entity.setQueryDR(result[7]);
        gen2Entity.setQueryM(result[8]);
        gen2Entity.setQueryTRext(result[9]);
        gen2Entity.setQuerySel(result[10]);
        gen2Entity.setQuerySession(result[11]);
        gen2Entity.setQueryTarget(result[12]);
        gen2Entity.setLinkFrequency(result[13]);
        return gen2Entity;
    }

    @Override
    public synchronized int getCW() {
        LogUtility_qcom.myLogDebug(logTag, "getCW");
        byte[] data = commandBuilder.getCWSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return -1;
        }

        int result = commandBuilder.parseGetCWData(resultData.data);

        return result;
    }

    @Override
    public boolean setCW(int cw) {
        LogUtility_qcom.myLogDebug(logTag, "setCW");
        byte data_send[] = commandBuilder.setCWSendData((char) cw);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data_send);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetCWData(resultData.data);

        return result;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(logTag, "getEPCAndTIDUserMode");
        byte[] data = commandBuilder.getEPCTIDModeSendData('\0', '\0');
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }

        byte[] epcTidUserMode = commandBuilder.parseGetEPCTIDModeData(resultData.data);

        if (epcTidUserMode == null) {
            return null;
        }

        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(epcTidUserMode[0]);
        if (epcTidUserMode[0] == 2) {
            builder.setUserOffset(epcTidUserMode[1]&0xFF);
            builder.setUserLength(epcTidUserMode[2] &0xFF);
        }
        return builder.build();
    }

    /**
     * 关闭蜂鸣器
     */
    @Override
    public boolean disableBeep() {
        return setBeep(0);
    }
    /**
     * 开启蜂鸣器
     */
    @Override
    public boolean enableBeep() {
        return setBeep(1);
    }

    @Override
    public void setBuzzerOff() {
        LogUtility_qcom.myLogDebug(logTag, "setBuzzerOff");
        byte[] data = commandBuilder.getAntResetSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return;
        }
        commandBuilder.parseAntResetData(resultData.data);
    }

    @Override
    public void setBuzzerOn(int beepTime) {
        QcomLogUtil.log("setBuzzerOn time=",beepTime,logTag);
        byte data[] = commandBuilder.setSleepTimeSendData(beepTime);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return;
        }
        commandBuilder.parseSleepTimeData(resultData.data);
    }

    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(logTag, "openWifi");
        byte data[] = commandBuilder.setAntEnableSendData(true);
        System.out.println("send data"+ StringUtility.bytesHexString(data,data.length));
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 35);
        if (resultData == null){
            System.out.println("send data null");
            return false;
        }
        return commandBuilder.parseAntEnableData(resultData.data);
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(logTag, "closeWifi");
        byte data[] = commandBuilder.setAntEnableSendData(false);
        System.out.println("send data"+ StringUtility.bytesHexString(data,data.length));
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data, 35);
        if (resultData == null){
            System.out.println("send data null");
            return false;
        }
        return commandBuilder.parseAntEnableData(resultData.data);
    }

    /**
     * Only 1 enables: 0, 2 or any other value sends the disable frame.
     */
    public boolean setBeep(int mode){
        LogUtility_qcom.myLogDebug(logTag, "setBeep");
        byte data[] = commandBuilder.getBeepSendData(mode==1);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) return false;
        return commandBuilder.parseBeepData(resultData.data);
    }

    /**
     * Returns a two-char array whose first char is always '\0' and whose second is the parsed
     * status narrowed to char. Null means no reply. Unlike isEnableBeep, this passes 8 to
     * sendAndReceive.
     */
    public char[] getBeep() {
        LogUtility_qcom.myLogDebug(logTag, "getBeep");
        byte data[] = commandBuilder.getReaderBeepStatusSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,8);
        if (resultData == null){
            System.out.println("send data null");
            return null;
        }
        int result = commandBuilder.parseGetReaderBeepStatusData(resultData.data);
        char beep_mode = (char)result;
        return new char[]{'\0', beep_mode};
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(logTag, "getAndroidDeviceHardwareVersion");
        byte data[] = commandBuilder.getDeviceNameSendData2();

        LogUtility_qcom.myLogDebug(logTag, "send data"+ StringUtility.bytesHexString(data,data.length));
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,36);
        if(resultData == null){
            System.out.println("send data null");
            return "";
        }
        return commandBuilder.parseDeviceNameData(resultData.data);
    }

    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getEthernetIpConfig");
        byte data[] = commandBuilder.getSerialNumberSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,37);
        if(resultData == null){
            return null;
        }
        return commandBuilder.parseSerialNumberData(resultData.data);
    }

    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getWifiIpConfig");
        byte[] data = commandBuilder.getDeviceModelSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,38);
        if(resultData == null){
            return null;
        }
        return commandBuilder.parseDeviceModelData(resultData.data);
    }

    @Override
    public boolean rebootDevice() {
        LogUtility_qcom.myLogDebug(logTag, "rebootAndroidDevice");
        byte data[] = commandBuilder.getRssiSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,41);
        if (resultData == null) return false;
        return commandBuilder.parseRssiData(resultData.data);
    }

    /**
     * Same frame as setBuzzerOff, but passes 13 to sendAndReceive. The parse result is discarded.
     */
    public void setBuzzerOffAndroid() {
        LogUtility_qcom.myLogDebug(logTag, "setBuzzerOffOfAndroid");
        byte data[] = commandBuilder.getAntResetSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,13);
        if (resultData == null) return;
        commandBuilder.parseAntResetData(resultData.data);
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        byte data[] = commandBuilder.getAntCountSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,50);
        if(resultData == null ){
            return false;
        }
        return commandBuilder.parseAntCountData(resultData.data);
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(logTag, "getUHFCurrentIpConfig");
        byte data[] = commandBuilder.getAntCalibrationSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceiveWithTimeout(data,54,4000);
        if(resultData == null){
            return null;
        }
        return commandBuilder.parseCurrentIpConfigData(resultData.data);
    }

    @Override
    public boolean isEnableBeep() {
        byte data[] = commandBuilder.getReaderBeepStatusSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if(resultData == null){
            return false;
        }
        int result = commandBuilder.parseGetReaderBeepStatusData(resultData.data);
        return result == 1;
    }

    /**
     * 将数据写入电子标签EPC区
     *
     * @param accessPassword 访问密码
     * @param data           需要写入的数据
     * @return true：成功  false：失败
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {

        if (data == null || data.length() == 0 || data.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }

        String pcStr = StringUtility.byte2HexString((byte) (LengthDivider.lengthDivide(data, 2, 2) << 3));
        data = pcStr + "00" + data;
        // The filter arguments are passed on unchanged. Writing starts at word 1 of bank 1, so
        // the PC word lands at word 1 and the EPC follows it; the length is taken from the
        // prefixed data.
        return writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData, Bank_EPC, 1, LengthDivider.lengthDivide(data, 2, 2), data);
    }

    /**
     * Uses filter bank 0, filter pointer 0, filter count 0 and filter data "00".
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", data);
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public List<AntennaState> getANT() {
        byte[] data = commandBuilder.getAntSendData();

        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }
        byte[] receive = commandBuilder.parseGetAntData(resultData.data);
        if (receive == null || receive.length < 2) {
            return null;
        }
        List<AntennaState> antennaStates = new ArrayList<>();
        antennaStates.add(new AntennaState(AntennaEnum.ANT1, (receive[1] & 0x01)==0x01));
        antennaStates.add(new AntennaState(AntennaEnum.ANT2, (receive[1] & 0x02)==0x02));
        antennaStates.add(new AntennaState(AntennaEnum.ANT3, (receive[1] & 0x04)==0x04));
        antennaStates.add(new AntennaState(AntennaEnum.ANT4, (receive[1] & 0x08)==0x08));
        antennaStates.add(new AntennaState(AntennaEnum.ANT5, (receive[1] & 0x10)==0x10));
        antennaStates.add(new AntennaState(AntennaEnum.ANT6, (receive[1] & 0x20)==0x20));
        antennaStates.add(new AntennaState(AntennaEnum.ANT7, (receive[1] & 0x40)==0x40));
        antennaStates.add(new AntennaState(AntennaEnum.ANT8, (receive[1] & 0x80)==0x80));
        antennaStates.add(new AntennaState(AntennaEnum.ANT9, (receive[0] & 0x01)==0x01));
        antennaStates.add(new AntennaState(AntennaEnum.ANT10, (receive[0] & 0x02)==0x02));
        antennaStates.add(new AntennaState(AntennaEnum.ANT11, (receive[0] & 0x04)==0x04));
        antennaStates.add(new AntennaState(AntennaEnum.ANT12, (receive[0] & 0x08)==0x08));
        antennaStates.add(new AntennaState(AntennaEnum.ANT13, (receive[0] & 0x10)==0x10));
        antennaStates.add(new AntennaState(AntennaEnum.ANT14, (receive[0] & 0x20)==0x20));
        antennaStates.add(new AntennaState(AntennaEnum.ANT15, (receive[0] & 0x40)==0x40));
        antennaStates.add(new AntennaState(AntennaEnum.ANT16, (receive[0] & 0x80)==0x80));
        return antennaStates;
    }

    @Override
    public boolean setANT(List<AntennaState> antennaStates) {
        LogUtility_qcom.myLogDebug(logTag, "setAnt");
        if (antennaStates == null || antennaStates.size() == 0) {
            return false;
        }

        byte[] data = new byte[2];
        for (int i = 0; i < antennaStates.size(); i++) {
            if(antennaStates.get(i).isEnable()){
                if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT1){
                    data[1] |= 0x01;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT2){
                    data[1] |= 0x02;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT3){
                    data[1] |= 0x04;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT4){
                    data[1] |= 0x08;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT5){
                    data[1] |= 0x10;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT6){
                    data[1] |= 0x20;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT7){
                    data[1] |= 0x40;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT8){
                    data[1] |= 0x80;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT9){
                    data[0] |= 0x01;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT10){
                    data[0] |= 0x02;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT11){
                    data[0] |= 0x04;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT12){
                    data[0] |= 0x08;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT13){
                    data[0] |= 0x10;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT14){
                    data[0] |= 0x20;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT15){
                    data[0] |= 0x40;
                }else if(antennaStates.get(i).getAntennaName() == AntennaEnum.ANT16){
                    data[0] |= 0x80;
                }
            }
        }
        // The char 1 is passed as the first argument to the set-antenna frame.
        byte[] command = commandBuilder.setAntSendData((char) 1, data);

        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(command);
        if (resultData == null) {
            return false;
        }
        return commandBuilder.parseSetAntData(resultData.data);
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");

        if (ant == null) {
            return false;
        }

        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }

        byte[] data = commandBuilder.setAntennaPowerSendData(ant.getValue(), power);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return false;
        }

        boolean result = commandBuilder.parseSetPowerData(resultData.data);

        System.out.println("setPower() err :" + result);
        return result;
    }

    @Override
    public int getAntennaPower(AntennaEnum ant) {
        List<AntennaPowerEntity> data = getAntennaPower();
        if (data == null || data.size() == 0) {
            return -1;
        }
        for (AntennaPowerEntity antennaPowerEntity : data) {
            if (antennaPowerEntity.getAnt() == ant) {
                return antennaPowerEntity.getPower();
            }
        }
        return -1;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        byte[] data = commandBuilder.getPowerSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if (resultData == null) {
            return null;
        }

        List<AntennaPowerEntity> result = commandBuilder.parseAntennaPowerData(resultData.data);

        for(int i= result.size() - 1;i >= 0;i--){
            if(result.get(i).getAnt().getValue() > 4){
                result.remove(i);
            }
        }

        return result;
    }

    @Override
    public boolean setCsn(String csn) {
        byte[] data = commandBuilder.setDeviceNameSendData(csn);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,85);
        if(resultData == null){
            return false;
        }
        return commandBuilder.parseSetDeviceNameData(resultData);
    }

    @Override
    public String getCsn() {
        byte[] data = commandBuilder.getDeviceNameSendData();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data,86);
        if(resultData == null){
            return null;
        }
        return commandBuilder.parseGetDeviceNameData(resultData);
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity entity) {
        byte[] data = commandBuilder.setFastInventoryModeSendData(entity);
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if(resultData == null){
            return false;
        }
        return commandBuilder.responseSetFastInventoryMode(resultData.data);
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    @Override
    public int getFastInventoryMode() {
        byte[] data = commandBuilder.requestGetFastInventoryMode();
        UhfDataHandleBase.CmdInfo resultData = socketClient.sendAndReceive(data);
        if(resultData == null){
            return -1;
        }
        return commandBuilder.responseGetFastInventoryMode(resultData.data);
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }
}
