/*
 * Drives a UHF RFID reader over a network socket: each command method builds a request with
 * commandBuilder, sends it through socketManage and parses the reply, returning null, -1 or false
 * when the socket is not connected or no reply arrives. Continuous inventory sets the shared
 * inventorying flag and sends a start command, then an InventoryThread polls readTagFromBuffer and
 * hands each parsed tag to inventoryCallback until stopInventory, disconnect or a DISCONNECTED
 * status ends it. The socket manager reads inventorying through a callback and takes its heartbeat
 * bytes from the version query. Connection status changes clear the inventory state and are posted
 * to the inherited handler. connect or connectSocket must succeed before any reader command can
 * return a real result.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.IntStringAppender;
import com.rscja.deviceapi.LengthDivider;
import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.UHFProtocolParser;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRx;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.socket.SocketManageR7;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also implements Observer, so update can receive a ConnectionStatus from an Observable and handle
 * it the same way as the socket status listener set up in the constructor.
 */
public class NetworkUhfReader extends UhfBase implements IUHFRx, Observer {

    public static final String LOG_TAG = StringConcat.concat(new StringBuilder(), StringUtility.tagPrefix, "UHFNetwork");

    /**
     * Background poller for continuous inventory. It runs only while an inventory callback exists
     * and is created by startInventoryThread. It loops until stopThread sets isStop.
     */
    public class InventoryThread extends Thread {
        /**
         * Set by stopThread and read by the run loop before each poll, so the loop ends after the
         * poll or wait that is in progress.
         */
        public boolean isStop = false;
        /**
         * Monitor used only for the timed waits between empty polls, so that stopThread can wake a
         * sleeping poller at once through notifyAll.
         */
        public Object lock = new Object();

        public InventoryThread() {
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(LOG_TAG, "start InventoryThread!");
            // Each pass takes at most one parsed tag. With no tag it sleeps briefly; with a tag it
            // calls back at once and does not sleep, so a burst of tags is drained as fast as
            // readTagFromBuffer can return them.
            while (!isStop) {
                UHFTAGInfo taginfo = readTagFromBuffer();
                if (taginfo == null) {
                    try {
                        synchronized (lock) {
                            // The wait is short (10 ms) while inventory is active and longer (200
                            // ms) once isInventorying turns false, for example after a stop or a
                            // lost connection, until stopThread ends the loop.
                            if (isInventorying()) {
                                lock.wait(10);
                            } else {
                                lock.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (inventoryCallback != null) {
                    taginfo.setIp(deviceConfig.getIP());
                    inventoryCallback.callback(taginfo);
                }
            }
            LogUtility_qcom.myLogDebug(LOG_TAG, "end InventoryThread!");
        }

        /**
         * Sets the stop flag first and then notifies under the lock, so a poller that is waiting
         * on the lock wakes up and sees isStop on its next loop check. It does not join the
         * thread.
         */
        public void stopThread() {
            LogUtility_qcom.myLogDebug(LOG_TAG, "InventoryThread stopThread begin");
            isStop = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            LogUtility_qcom.myLogDebug(LOG_TAG, "InventoryThread stopThread end");
        }
    }

    public Context context;
    /**
     * Owns the socket. Every request and reply in this class goes through it, along with the
     * connection status, the heartbeat and the uhfHandler that key and WiFi callbacks are attached
     * to.
     */
    public SocketManageR7 socketManage = new SocketManageR7();
    public DeviceConfiguration_qcom deviceConfig;
    /**
     * Receiver for tags found during continuous inventory. It must be set before
     * startInventoryTag, because the poller thread is started only when it is non-null at that
     * moment.
     */
    public IUHFInventoryCallback inventoryCallback = null;
    /**
     * Builds every outgoing frame and parses every reply payload for this reader type.
     */
    public UhfProtocolParser commandBuilder = UhfProtocolParser.getInstance7();
    /**
     * Null whenever no poller is running. startInventoryThread creates at most one, and
     * stopInventoryThread stops it and resets this to null.
     */
    public InventoryThread inventoryThread = null;
    public UhfLocator locationHelper = null;
    public UhfRadarLocator radarHelper = null;
    /**
     * Cached tag-reading mode. It is set by a successful setEPCAndTIDUserMode or by the query in
     * inventorySingleTag, cleared when a phase inventory is requested, and passed into the parse
     * rule for single-tag reads.
     */
    public InventoryModeEntity inventoryModeEntity=null;
    public RxWifi rxWifi=null;
    /**
     * True from the moment a start command is about to be sent until stopInventory or a
     * disconnect. The socket manager reads it through CheckConnectState, and isInventorying
     * reports it only while connected.
     */
    public boolean inventorying = false;
    public int reserved = 0;

    /**
     * Takes the URx device configuration and registers two hooks on the socket manager: one for
     * the inventory flag and heartbeat bytes, and one listener for connection status changes.
     */
    public NetworkUhfReader() {
        super();
        deviceConfig = DeviceConfiguration_qcom.builderUrx();

        // Lets the socket manager ask whether inventory is running and which bytes to send as a
        // heartbeat. The heartbeat is the same version query that checkConnect and getVersion
        // send.
        socketManage.setCheckConnectState(new SocketManageR7.CheckConnectState() {

            @Override
            public boolean isInventorying() {
                return NetworkUhfReader.this.inventorying;
            }

            @Override
            public byte[] heartBeatData() {
                return commandBuilder.getVersionSendData();
            }
        });

        // On DISCONNECTED, the flag is cleared and the poller stopped before the status is posted,
        // so no thread keeps polling a dead socket and isInventorying is already false when
        // listeners run.
        socketManage.setStatusListener(new IConnectionStatusChangedListener() {

            @Override
            public void onStatusChanged(ConnectionStatus connectionStatus) {
                LogUtility_qcom.myLogDebug(LOG_TAG, "RFIDWithUHFAxNetWorkBase_qcom update status=" + connectionStatus);
                if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                    inventorying = false;
                    stopInventoryThread();
                }
                // Posts message code 1 carrying the status and the configured IP to the inherited
                // handler, so the status is delivered on the handler's thread and not on the
                // socket thread.
                Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(connectionStatus, deviceConfig.getIP()));
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Only records the target in deviceConfig without opening a socket. reconnect and the
     * boot-jump reconnect later use these values.
     */
    public synchronized void setIPAndPort(String host, int port) {
        deviceConfig.setPort(port);
        deviceConfig.setIP(host);
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        return true;
    }

    /**
     * A plain connect never sends a version query after the socket opens. Pass checkConnect=true
     * to connectSocket to require a reply from the reader as well.
     */
    public synchronized boolean connect(String host, int port) {
        return connectSocket(host, port, false);
    }

    /**
     * Reuses the last IP and port stored in deviceConfig. If nothing was stored yet, connectSocket
     * sees those values and throws when the host is empty or the port is not positive.
     */
    public synchronized boolean reconnect(){
        return connect(deviceConfig.getIP(), deviceConfig.getPort());
    }

    /**
     * Returns true when the socket opens and, if checkConnect is set, the reader answers the
     * version query. A failed socket or failed check closes the socket and returns false. A null
     * or empty host, or a port of zero or less, throws IllegalArgumentException.
     */
    public boolean connectSocket(String host, int port, boolean checkConnect) {
        boolean result = false;
        // An existing connection short-circuits before the arguments are checked, so a call with a
        // bad host still returns true while connected, and the stored IP and port are left
        // unchanged.
        if (getConnectStatus() == ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "already connected!");
            return true;
        }
        if (host != null && !host.isEmpty()) {
            if (port > 0) {
                deviceConfig.setPort(port);
                deviceConfig.setIP(host);
                boolean connect_state = socketManage.connect(host, port);
                result = connect_state;
                LogUtility_qcom.myLogDebug(LOG_TAG, "init host=" + host + ", port=" + port + ">>result=" + result);
                if (connect_state) {
                    // Waits 100 ms after the socket opens and before deciding, whether or not the
                    // version check follows.
                    SystemClock.sleep(100);
                    if (checkConnect) {
                        if (checkConnect()) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                LogUtility_qcom.myLogDebug(LOG_TAG, "connect->socketManage.close()");
                // Reached after a failed socket open or a failed version check. Both paths close
                // through close2 so that a half-open socket is not left behind.
                socketManage.close2();
                return false;
            }
        }
        // Only reached when the host is null or empty or the port is zero or less, because every
        // branch after the port check returns.
        throw new IllegalArgumentException();
    }

    /**
     * 获取STM32版本
     */
    @Override
    public String getSTM32Version() {
        // Like most queries here, a null result means either not connected or no reply within the
        // default sendAndReceive2 wait. Callers cannot tell the two apart.
        if (!isPowerOn()) {
            return null;
        }
        byte[] data = commandBuilder.getSTM32VersionSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        String s = commandBuilder.parseSTM32VersionData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "getVersion() vesionString:" + s);
        return s;
    }

    @Override
    public String getEx10SDKFirmware(){
        // Tests getConnectStatus directly, which is the same test isPowerOn makes.
        if(getConnectStatus() != ConnectionStatus.CONNECTED){
            return null;
        }
        byte[] data = commandBuilder.requestGetEx10SDKFirmware();
        CmdInfo info = socketManage.sendAndReceive2(data);
        if(info != null){
            return commandBuilder.responseGetEx10SDKFirmware(info.data);
        }
        return null;
    }

    /**
     * Sends the heartbeat version query and treats any non-empty parsed version string as proof
     * that the reader answers. A missing reply, or a parse giving null or an empty string, gives
     * false.
     */
    public final boolean checkConnect() {
        byte[] data = commandBuilder.getVersionSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        String v = commandBuilder.parseVersionData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "isCheackConnect v=" + v);
        return (v != null && v.length() != 0);
    }

    @Override
    public void disconnect() {
        LogUtility_qcom.myLogDebug(LOG_TAG, "free isInventorying=" + inventorying);
        // The stop command is sent before the socket closes because stopInventory returns early
        // unless the status is CONNECTED. The poller is stopped last, so it may run a few more
        // empty polls in between.
        if (isInventorying()) {
            stopInventory();
        }
        LogUtility_qcom.myLogDebug(LOG_TAG, "disconnect->socketManage.close()");
        socketManage.close2();
        stopInventoryThread();
    }

    @Override
    public int getBattery(){
        // No connection check is made first. A disconnected socket shows up as no reply, and the
        // method returns -1 as it does for a missing reply.
        byte[] data = commandBuilder.getBatterySendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseBatteryData(cmdInfo.data);
    }

    @Override
    public boolean setBeep(boolean enable) {
        byte[] data = commandBuilder.getBeepSendData(enable);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBeepData(cmdInfo.data);
    }

    @Override
    public boolean triggerBeep( int durationTime) {
        // Sends the duration as given and reports the parsed acknowledgement. The beep itself runs
        // on the reader.
        QcomLogUtil.log("triggerBeep durationTime=" ,durationTime ,LOG_TAG);
        byte[] data = commandBuilder.setBeepTimeOfDurationSendData(durationTime);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetBeepTimeOfDuration(cmdInfo.data);
    }

    @Override
    public String scanBarcode() {
        byte[] data = scanBarcodeToBytes();
        if (data != null) {
            // Decodes the raw barcode bytes with the platform default charset. Use
            // scanBarcodeToBytes when the barcode may hold binary or other encodings.
            return new String(data);
        }
        return null;
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return readBarcodeRaw();
    }

    private byte[] readBarcodeRaw() {
        // Scanning waits up to 3000 ms for the reply, instead of the default wait used by
        // sendAndReceive2, to leave time for the physical scan.
        int timeOut = 3000;
        LogUtility_qcom.myLogDebug(LOG_TAG, "scanBarcodeToBytes  timeOut=" + timeOut);
        byte[] data = commandBuilder.getScanBarcodeSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive(data, timeOut);
        if (cmdInfo != null) {
            return commandBuilder.parseBarcodeData(cmdInfo.data);
        }
        return null;
    }


    @Override
    public boolean stopScanBarcode() {
        // Sends the mode command without waiting for a reply, then raises the static interrupted
        // flag on UhfDataHandleBase, which all handler instances share, and pauses 50 ms. It
        // returns true whatever the outcome.
        socketManage.send(commandBuilder.setBarcodeModeTwoSendData());
        UhfDataHandleBase.interrupted = true;
        SystemClock.sleep(50);
        return true;
    }

    /**
     * 有些Reader通过发送标签时携带的RSSI进行射频寻卡， 有些Reader通过信号强度进行射频寻卡。
     * 此方法用于返回当前Reader是否是使用的发送标签时携带的RSSI进行射频寻卡
     *
     * @return true：使用的是发送标签时携带的RSSI进行射频寻卡   false：使用的是信号强度进行射频寻卡
     */
    @Override
    public boolean isSupportRssi() {
        return true;
    }

    @Override
    public RxWifi getRxWifi() {
        // Created on first use around the current socket manager and bound once to its uhfHandler.
        // Later calls return the same object without binding it again.
        if (rxWifi == null) {
            rxWifi = new RxWifi(socketManage);
            bindRxWifi();
        }
        return rxWifi;
    }

    public final void bindRxWifi(){
        // Binding is skipped when the socket manager has no uhfHandler yet. Calling this again
        // after a handler exists attaches the stored rxWifi.
        UhfUrAxDataHandle hl = socketManage.uhfHandler;
        if (hl != null) {
            hl.setWifi(rxWifi);
        }
    }

    public boolean setBaudRate(int baudRate){
        // Only the codes 2 and 3 are accepted. Any other value returns false before the connection
        // is checked or anything is sent.
        if (baudRate != 2 && baudRate != 3) {
            return false;
        }
        if(getConnectStatus() != ConnectionStatus.CONNECTED){
            return false;
        }
        byte[] data = commandBuilder.setBaudRateSendData(baudRate);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseSetBaudRateData(cmdInfo.data);
        }
        return false;
    }

    public int getBaudRate(){
        if(getConnectStatus() != ConnectionStatus.CONNECTED){
            return -1;
        }
        // The request is built from a raw command code with a null payload instead of a dedicated
        // builder method. The reply goes through parseGetBaudRateData.
        byte[] data = commandBuilder.makeSendData(0x1e, null);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseGetBaudRateData(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean isHeadType) {
        return false;
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        return 0;
    }

    @Override
    public BarcodeResult startScanBarcode() {
        byte[] data = readBarcodeRaw();
        if(data != null){
            return BarcodeResult.build(data, false, false);
        }
        return null;
    }


    @Override
    public boolean setParameter(byte[] key, byte[] value) {
        byte[] data = commandBuilder.setParameterSendData(key, value);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            // The parser receives the key and value as well as the reply, so success depends on
            // the reply matching the parameter that was written, not just on a reply arriving.
            boolean result = commandBuilder.parseSetParameterData(cmdInfo.data, key, value);
            if (result)
                return true;
        }
        return false;
    }

    @Override
    public byte[] getParameter(byte[] key) {
        // Reading a parameter uses the register request builder with just the key, and the reply
        // is parsed against that same key. A null result covers both a missing reply and a failed
        // parse.
        byte[] data = commandBuilder.setRegisterSendData(key);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseGetParameterData(cmdInfo.data, key);
        }
        return null;
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback callback) {
        // Has no effect if the socket manager has no uhfHandler at the time of the call. The
        // callback is not stored here for a later handler.
        UhfUrAxDataHandle hl = socketManage.uhfHandler;
        if (hl != null) {
            hl.setKeyCallback(callback);
        }
    }

    @Override
    public boolean openLed() {
        byte[] data = commandBuilder.openLedSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseOpenLedData(cmdInfo.data);
        }
        return false;
    }

    @Override
    public boolean closeLed() {
        byte[] data = commandBuilder.closeLedSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseCloseLedData(cmdInfo.data);
        }
        return false;
    }

    /**
     * Led闪烁
     *
     * @param time 闪烁持续时间
     * @param onTime 每次闪烁点亮的时间
     * @param offTime 每次闪烁熄灭的时间
     * @return true 设置成功    false 设置失败
     */
    @Override
    public boolean blinkOfLed(int time,int onTime,int offTime) {
        // All three durations go to the reader unchanged. No range check happens on this side.
        byte[] data = commandBuilder.blinkOfLedSendData(time, onTime, offTime);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseBlinkOfLedData(cmdInfo.data);
        }
        return false;
    }

    @Override
    public synchronized boolean free() {
        // Synchronized wrapper around disconnect that always reports true, so it cannot run while
        // another synchronized command on this instance is in progress.
        disconnect();
        return true;
    }

    @Override
    public synchronized String getVersion() {
        if (!isPowerOn()) {
            return null;
        }
        byte[] data = commandBuilder.getVersionSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        String s = commandBuilder.parseVersionData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "getVersion() vesionString:" + s);
        return s;
    }

    @Override
    public synchronized int getPower() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getPowerSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        // The parsed power is returned as is, so the caller sees -1 only for the not-connected and
        // no-reply cases above, plus whatever value the parser itself returns on a bad payload.
        int power = commandBuilder.parseGetPowerData(cmdInfo.data);
        QcomLogUtil.log("getPower() err :" , power ,LOG_TAG );
        return power;
    }

    @Override
    public synchronized boolean setPower(int power) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setPowerSendData(power);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean err = commandBuilder.parseSetPowerData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "setPower() err :" + err);
        return err;
    }

    @Override
    public synchronized int getFrequencyMode() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getFrequencyModeSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        // The parsed mode is a byte and is widened to int on return.
        byte freMode = commandBuilder.parseGetFrequencyModeData(cmdInfo.data);
        QcomLogUtil.log("getFrequencyMode() err :" ,freMode ,LOG_TAG);
        return freMode;
    }

    /**
     * Byte overload. A call with a byte argument binds here and not to the int overload further
     * down. Both send through setFrequencyModeSendData with the argument's own type.
     */
    public synchronized boolean setFrequencyMode(byte area) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setFrequencyModeSendData(area);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean status = commandBuilder.parseSetFrequencyModeData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "setFrequencyMode() err :" + status);
        return status;
    }

    @Override
    public boolean factoryReset() {
        if (!isPowerOn()) {
            return false;
        }
        // Sends the soft-reset command. The result is the parsed acknowledgement, and the
        // connection is left open.
        byte[] data = commandBuilder.getSetSoftResetSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetSoftResetData(cmdInfo.data);
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setFastInventoryModeSendData(fastInventoryEntity);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if(cmdInfo != null){
            return commandBuilder.responseSetFastInventoryMode(cmdInfo.data);
        }
        return false;
    }

    @Override
    public int getFastInventoryMode() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.requestGetFastInventoryMode();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if(cmdInfo != null){
            return commandBuilder.responseGetFastInventoryMode(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // Starts continuous inventory with no extra result data, which makes the start parameters
        // memory 0 and word address 0.
        return startInventoryTag((InventoryParameter) null);
    }

    /**
     * 获取蜂鸣器状态
     * @return -1:获取失败
     *
     */
    @Override
    public int getBeep(){
        byte[] data = commandBuilder.getBeepStatusSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {
            return commandBuilder.parseBeepStatusData(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        // The defaults 0 and 0 request plain tag data. A frequency-point request changes them to
        // 255/254 and a phase request to 255/255.
        int memory = 0;
        int wordAddr = 0;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                memory = 255;
                wordAddr = 254;
            }
            // Checked after the frequency-point case, so when both are requested phase wins. For
            // example, both flags set give memory 255 and word address 255, and the frequency
            // point is not requested.
            if (inventoryParameter.getResultData().isNeedPhase()) {
                memory = 255;
                wordAddr = 255;
            }
        }
        // Captured before the start call because the private start returns true without sending
        // anything when inventory is already running.
        boolean wasInventorying = inventorying;
        if (!startInventoryTag(memory, wordAddr, 6)){
            return false;
        }
        // The parameter is kept only when this call starts the inventory, so a failed start or a
        // start while one runs leaves the running parsing rule in place.
        if (!wasInventorying) {
            this.inventoryParameter = inventoryParameter;
        }
        return true;
    }

    private synchronized boolean startInventoryTag(int memory, int wordAddr, int memoryLen) {
        if (!isPowerOn()) {
            return false;
        }
        // A second start while running is reported as success without touching the reader, so its
        // memory and word address are ignored.
        if (inventorying) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "isInventorying....true");
            return true;
        }
        socketManage.resetHandler();
        LogUtility_qcom.myLogDebug(LOG_TAG, "startInventoryTag");
        // The flag is raised before the start frame is sent, so the socket manager's
        // isInventorying hook already sees inventory as active while the frame and the first tag
        // frames are in flight.
        this.inventorying = true;
        byte[] para = {(byte) memory, (byte) wordAddr};
        byte[] data = commandBuilder.setInventoryStartParamSendData(para);
        boolean rs = socketManage.sendBytes(data);
        // A failed send rolls the flag back and starts no thread, so a failed start leaves the
        // object as it was before the call.
        if (rs == false) {
            this.inventorying = false;
        } else {
            // The poller starts only after a successful send, and only if a callback is set and no
            // poller already exists.
            startInventoryThread();
        }
        return rs;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Takes one pending response from the socket manager. Null means nothing has arrived since
        // the last take, which makes the poller wait.
        CmdInfo cmdInfo = socketManage.getLastResponse();
        if (cmdInfo == null) {
            return null;
        }

        // A fresh rule is built for each tag from the current inventoryParameter, so each response
        // is parsed with whatever parameter startInventoryTag has set by then. The rule also marks
        // the data as carrying an antenna field.
        TagInfoRule rule = new TagInfoRule().setContainAnt(true).setInventoryParameter(inventoryParameter);
        return commandBuilder.parseTagEpcTidUser(cmdInfo, rule);
    }

    private void stopInventoryThread() {
        LogUtility_qcom.myLogDebug(LOG_TAG, "stopInventoryThread inventoryThread=" + inventoryThread);
        // Safe to call repeatedly: with no thread it only logs. The reference is cleared right
        // after the stop request, so a later start can create a new poller.
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }
    }

    private void startInventoryThread() {
        LogUtility_qcom.myLogDebug(LOG_TAG, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        // A callback set after inventory has started does not start a poller for the running
        // inventory. The next startInventoryTag call creates one.
        if (inventoryCallback != null && inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    @Override
    public synchronized boolean stopInventory() {
        // Unlike the start, this checks only the connection and not the inventorying flag, so a
        // stop frame is sent even when no inventory is running.
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return false;
        }
        byte[] data = commandBuilder.getStopInventorySendData();
        LogUtility_qcom.myLogDebug(LOG_TAG, "stopInventory begin");

        CmdInfo cmdInfo = null;
          // Up to three attempts, each waiting 1000 ms for a reply, so a silent reader blocks this
          // call (and every other synchronized method) for about three seconds.
          for (int k = 0; k < 3; k++) {
            cmdInfo = socketManage.sendAndReceive(data,1000);
            QcomLogUtil.log("stopInventory k=" ,k ,LOG_TAG);
            if (cmdInfo != null) {
                break;
            }
        }
        // The flag is cleared and true is returned whether or not any of the three attempts got a
        // reply. The poller thread keeps running and switches to its 200 ms wait until
        // stopInventoryThread ends it.
        inventorying = false;
        LogUtility_qcom.myLogDebug(LOG_TAG, "stopInventory end");
        return true;
    }


    @Override
    public String generateLockCode(ArrayList<Integer> lockBank,  int lockType) {
        // Empty or null lock banks, or a negative lockType, give null. These checks run before
        // the lockType check, so a negative lockType never throws.
        if(lockBank == null || lockBank.size() == 0 || lockType <0){
            return null;
        }
        // Any lockType other than the four LockMode_ values throws IllegalArgumentException.
        if(lockType != LockMode_LOCK && lockType != LockMode_OPEN && lockType != LockMode_PLOCK && lockType != LockMode_POPEN){
            throw new IllegalArgumentException("lockMode error");
        }
        return UhfProtocolParser.getInstance7().generateLockCode(lockBank , lockType);
    }

    @Override
    public synchronized boolean lockMem(String password, String lockCode) {
        StringUtility.hexString2Chars(password);
        StringUtility.hexString2Chars(lockCode);
        // Delegates with filter bank 1, filter pointer 0, filter count 0 and empty filter data.
        boolean result = lockMem(password, Bank_EPC, 0, 0, "", lockCode);
        if (result)
            return true;
        LogUtility_qcom.myLogDebug(LOG_TAG, "lockMem() err :" + result);
        return false;
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        if (!isPowerOn()) {
            return false;
        }
        // Builds one lock frame from the access password, the filter (bank, bit pointer, count,
        // data) and the lock code, and returns the parsed acknowledgement.
        byte[] data = commandBuilder.getLockSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseLockData(cmdInfo.data);
        LogUtility_qcom.myLogDebug(LOG_TAG, "lockMem() err :" + result);
        return result;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if (!isPowerOn()) {
            return null;
        }
        // The parameterless single read uses its own request and parser, with no inventory mode or
        // result-data rule applied, unlike the overload below.
        byte[] data = commandBuilder.getInventorySingleTagSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseInventorySingleTagData(cmdInfo.data);
    }

    @Override
    public UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return null;
        }
        // Same memory and word-address selection as the continuous start: frequency point gives
        // 255/254, and phase gives 255/255 and takes precedence.
        byte memory = 0;
        byte wordAddr = 0;
        boolean needPhase = false;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                memory = (byte) 255;
                wordAddr = (byte) 254;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                memory = (byte) 255;
                wordAddr = (byte) 255;
                // A phase request drops the cached mode entity, so a later non-phase single read
                // queries the mode again.
                inventoryModeEntity = null;
                needPhase = true;
            }
        }
        // with phase data the inventory mode is not queried
        if(!needPhase && inventoryModeEntity == null){
            // Up to three tries to learn the reader's tag mode. The loop stops early if the
            // connection drops. If all three fail the read still goes ahead with a null mode
            // entity in the rule.
            for(int i = 0 ;i < 3 ;i++){
                if(getConnectStatus() != ConnectionStatus.CONNECTED){
                    return null;
                }
                InventoryModeEntity userMode = getEPCAndTIDUserMode();
                if(userMode != null){
                    inventoryModeEntity = userMode;
                    break;
                }
            }
        }
        byte[] para = {memory, wordAddr};
        byte[] data = commandBuilder.setInventoryParamSendData(para);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo != null) {

            TagInfoRule rule = new TagInfoRule().setContainAnt(true)
                    .setInventoryParameter(inventoryParameter)
                    .setInventoryModeEntity(inventoryModeEntity);
            // Parsing uses the static UHFProtocolParser with a rule that combines the antenna
            // flag, the caller's parameter and the cached mode, not the commandBuilder parser used
            // by the other reads.
            return UHFProtocolParser.parseReadTagDataWithRule(cmdInfo.data, rule);
        }
        return null;
    }

    @Override
    public String readData(String password, int memBank, int startAddr, int wordCount) {
        // The password must be a non-empty hex string. The call then delegates with filter bank 1,
        // filter pointer 0, filter count 0 and filter data "00".
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return null;
        }
        return readData(password, Bank_EPC, 0, 0, "00", memBank, startAddr, wordCount);
    }

    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int wordAddr, int wordCnt) {
        if (!isPowerOn()) {
            return null;
        }
        // Null covers three cases: not connected, no reply, or whatever parseReadData returns for
        // a failed read.
        byte[] data = commandBuilder.getReadSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, wordAddr, wordCnt);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        return commandBuilder.parseReadData(cmdInfo.data);
    }

    @Override
    public boolean writeData(String password, int memBank, int startAddr, int wordCnt, String data) {
        // Only emptiness is checked here. The call delegates with filter bank 1, filter pointer
        // 32, filter count 0 and filter data "00".
        if (StringUtility.isEmpty(password) || StringUtility.isEmpty(data)) {
            return false;
        }
        return writeData(password, Bank_EPC, 32, 0, "00", memBank, startAddr, wordCnt, data);
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int wordCnt, String data) {
        if (!isPowerOn()) {
            return false;
        }
        // The filtered write passes its parameters to the frame builder unchecked. Only the
        // acknowledgement from parseWriteData decides the result.
        byte[] _data = commandBuilder.getWriteSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, wordCnt, data);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(_data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseWriteData(cmdInfo.data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return false;
        }
        // The check runs after the connection test, so a disconnected call returns false even for
        // bad data, while a connected call with empty or misaligned data throws instead of
        // returning.
        if (data == null || data.length() == 0 || data.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // The EPC gets a two-byte prefix before it is written from word address 1: the first byte
        // is the divided length shifted left three bits, the second is 00. For example, a divided
        // length of 6 gives the byte 0x30, so the write data becomes "3000" followed by the EPC,
        // and the length is then computed again over the longer string for the word count.
        int length = LengthDivider.lengthDivide(data, 2, 2);
        data=StringUtility.byte2HexString((byte)(length << 3)) + "00"+ data;
        length = LengthDivider.lengthDivide(data, 2, 2);
        return writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, Bank_EPC, 1, length, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        if (getConnectStatus() != ConnectionStatus.CONNECTED) {
            return false;
        }
        // Delegates with filter bank 0, filter pointer 0, filter count 0 and filter data "00".
        return writeDataToEpc(accessPwd, 0, 0, 0, "00", data);
    }

    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int wordCnt, String data) {
        if (!isPowerOn()) {
            return false;
        }
        // Bank, memory bank and word count are narrowed to char, a 16-bit unsigned value, so for
        // example a wordCnt of 65537 reaches the builder as 1.
        byte[] _data = commandBuilder.blockWriteDataSendData(accessPwd, (char)filterBank, filterPtr, filterCnt, filterData, (char)memBank,
                startAddr, (char)wordCnt,data);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(_data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBlockWriteData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int wordCnt) {
        if (!isPowerOn()) {
            return false;
        }
        // Uses the same char narrowing of bank, memory bank and word count as blockWriteData.
        byte[] data = commandBuilder.blockEraseDataSendData(accessPwd, (char)filterBank, filterPtr, filterCnt, filterData, (char)memBank, startAddr, (char)wordCnt);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBlockEraseDataData(cmdInfo.data);
    }

    @Override
    public boolean eraseData(String password, int memBank, int startAddr, int wordCnt) {
        // Delegates with filter bank 1, filter pointer 0, filter count 0 and filter data "00".
        return eraseData(password, Bank_EPC, 0, 0, "00", memBank, startAddr, wordCnt);
    }

    @Override
    public boolean setFilter(int startMemoryBank, int startAddress, int bitLen, String data) {
        if (!isPowerOn()) {
            return false;
        }
        // Only the start bank is narrowed to char. Address, bit length and data go to the builder
        // unchanged.
        byte[] command = commandBuilder.setFilterSendData((char)startMemoryBank, startAddress, bitLen, data);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(command);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetFilterData(cmdInfo.data);
    }

    @Override
    public synchronized boolean killTag(String password) {
        // Delegates with filter bank 0, filter pointer 0, filter count 0 and filter data "00".
        return killTag(password, 0, 0, 0, "00");
    }


    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.getKillSendData(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseKillData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setProtocol(int para) {
        if (!isPowerOn()) {
            return false;
        }
        // Sends the protocol code unchecked and returns the parsed acknowledgement.
        byte[] data = commandBuilder.setProtocolSendData(para);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetProtocolData(cmdInfo.data);
    }

    @Override
    public synchronized int getProtocol() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getProtocolSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseGetProtocolData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setFreHop(float frequency) {
        if (!isPowerOn()) {
            return false;
        }
        // The frequency is scaled by 1000 and truncated toward zero. For example, 915.25f becomes
        // 915250, and any fraction smaller than one thousandth is dropped.
        byte[] data = commandBuilder.setJumpFrequencySendData((int) (frequency * 1000));
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetJumpFrequencyData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setRFLinkSendData(rfLink);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetRFLinkData(cmdInfo.data);
    }

    @Override
    public synchronized int getRFLink() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getRFLinkSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseGetRFLinkData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setFastID(boolean on) {
        if (!isPowerOn()) {
            return false;
        }
        // The boolean is sent as the integer 1 for on and 0 for off.
        byte[] data = commandBuilder.setFastIdSendData(on ? 1 : 0);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseFastIdData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setTagFocus(boolean on){
        if(!isPowerOn()){
            return false;
        }
        // Same as setFastID but encoded as char 1 or 0.
        byte[] data=commandBuilder.setTagfocusSendData(on ? (char) 1 : (char) 0);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetTagfocusData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setEPCMode() {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setEPCModeSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCModeData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setEPCAndTIDModeSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCAndTIDModeData(cmdInfo.data);
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int start, int len) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.setEPCAndTIDUserModeSendData(start, len);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseSetEPCAndTIDUserModeData(cmdInfo.data);
    }

    /**
     * 设置读取标签的模式
     * @param modeEntity
     */
    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity modeEntity){
        // The payload depends on the mode. Mode 2 carries the user offset and length, mode 10 and
        // MODE_LED_TAG carry the reserved offset and length, and any other mode sends 0 and 0.
        // There is no connection check here, so a disconnected socket shows up as no reply.
        byte[] data = commandBuilder.setTagModeSendData(modeEntity.getMode(),0,0);
        if(modeEntity.getMode() == 2){
            data = commandBuilder.setTagModeSendData(modeEntity.getMode(),modeEntity.getUserOffset(),modeEntity.getUserLength());
        }else if(modeEntity.getMode() == 10){
            data = commandBuilder.setTagModeSendData(modeEntity.getMode(),modeEntity.getReservedOffset(),modeEntity.getReservedLength());
        }else if(modeEntity.getMode() == InventoryModeEntity.MODE_LED_TAG){
            data = commandBuilder.setTagModeSendData(modeEntity.getMode(),modeEntity.getReservedOffset(),modeEntity.getReservedLength());
        }
        // Waits up to 2000 ms for this reply instead of the default wait.
        CmdInfo cmdInfo = socketManage.sendAndReceive(data,2000);
        if (cmdInfo != null) {
            boolean result = commandBuilder.parseSetEPCAndTIDUserModeData(cmdInfo.data);
            if (result) {
                // Caches the entity only after the reader confirms, so inventorySingleTag parses
                // with the mode the reader accepted and does not need to query it.
                inventoryModeEntity=modeEntity;
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized int getTemperature() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getTemperatureSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        return commandBuilder.parseTemperatureData(cmdInfo.data);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
            int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        if (!isPowerOn()) {
            return false;
        }
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        // All fourteen values are read from the entity before the connection is checked. Their
        // order in the call below differs from the order of these reads.
        int target = gen2Entity.getSelectTarget();
        int gen2ActionValue = gen2Entity.getSelectAction();
        int gen2MemorybankValue = gen2Entity.getSelectTruncate();
        int startValue = gen2Entity.getStartQ();
        int maxValue = gen2Entity.getMaxQ();
        int minValue = gen2Entity.getMinQ();
        int proflieValue = gen2Entity.getQ();
        int sessionValue = gen2Entity.getQuerySession();
        int mValue=gen2Entity.getQueryM();
        int trextValue=gen2Entity.getQueryTRext();
        int selValue= gen2Entity.getQuerySel();
        int getmValue= gen2Entity.getQueryTarget();
        int drValue=  gen2Entity.getQueryDR();
        int linkfrequencyValue=gen2Entity.getLinkFrequency();

        if (!isPowerOn()) {
            return false;
        }

        // The fourteen values are narrowed to char in this order: target, action, truncate, Q,
        // startQ, minQ, maxQ, DR, M, TRext, Sel, session, query target, link frequency. That is
        // the same index order getGen2 reads back from data[0] to data[13].
        byte[] data = commandBuilder.setGen2SendData(
                (char)target, (char)gen2ActionValue, (char)gen2MemorybankValue,(char)proflieValue,
                (char)startValue, (char)minValue, (char)maxValue,(char)drValue, (char)mValue,
                (char)trextValue,(char)selValue , (char)sessionValue, (char)getmValue,(char)linkfrequencyValue);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
       boolean result= commandBuilder.parseSetGen2Data(cmdInfo.data);

        return result ;
    }

    @Override
    public Gen2Entity getGen2() {
        Log.d(LOG_TAG,"GetGen2()=========");
        if (!isPowerOn()) {
            return null;
        }
        byte[] data = commandBuilder.getGen2SendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        // The parsed payload is expected to hold the fourteen Gen2 values in the same order
        // setGen2 sends them. A null payload returns null.
        byte[] resData = commandBuilder.parseGetGen2Data(cmdInfo.data);
        if (resData == null) {
            return null;
        }

        if(LogUtility_qcom.isDebug()){
            StringBuilder sb=new StringBuilder("target data[0]=");
            IntStringAppender.appendIntAndText(resData[0], sb, ",action data[1]=");
            IntStringAppender.appendIntAndText(resData[1], sb, ",t data[2]=");
            IntStringAppender.appendIntAndText(resData[2], sb, ",q data[3]=");
            IntStringAppender.appendIntAndText(resData[3], sb, ",startQ data[4]=");
            IntStringAppender.appendIntAndText(resData[4], sb, ",minQ data[5]=");
            IntStringAppender.appendIntAndText(resData[5], sb, ",maxQ data[6]=");
            IntStringAppender.appendIntAndText(resData[6], sb, ",dr data[7]=");
            IntStringAppender.appendIntAndText(resData[7], sb, ",coding data[8]=");
            IntStringAppender.appendIntAndText(resData[8], sb, ", p data[9]=");
            IntStringAppender.appendIntAndText(resData[9], sb, ",Sel data[10]=");
            IntStringAppender.appendIntAndText(resData[10], sb, ",Session data[11]=");
            IntStringAppender.appendIntAndText(resData[11], sb, ",g data[12]=");
            IntStringAppender.appendIntAndText(resData[12], sb, ",linkFrequency data[13]=");
            sb.append(String.valueOf(resData[13]));
            Log.d(LOG_TAG, sb.toString());
        }

        // Converts the bytes to chars and fills the entity by index. Each index matches the
        // argument position used by setGen2, so a value read here can be passed back through
        // setGen2 in the same slot.
        char[] params = StringUtility.bytesTochars(resData, resData.length);
        Gen2Entity gen2Entity=new Gen2Entity();
        gen2Entity.setSelectTarget(params[0]);
        gen2Entity.setSelectAction(params[1]);
        gen2Entity.setSelectTruncate(params[2]);
        gen2Entity.setQ(params[3]);
        gen2Entity.setStartQ(params[4]);
        gen2Entity.setMinQ(params[5]);
        gen2Entity.setMaxQ(params[6]);
        gen2Entity.setQueryDR(params[7]);
        gen2Entity.setQueryM(params[8]);
        gen2Entity.setQueryTRext(params[9]);
        gen2Entity.setQuerySel(params[10]);
        gen2Entity.setQuerySession(params[11]);
        gen2Entity.setQueryTarget(params[12]);
        gen2Entity.setLinkFrequency(params[13]);

        return gen2Entity;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        if (!isPowerOn()) {
            return false;
        }
        // The parameterless boot jump always sends target 1 and never reconnects, unlike the
        // overload with target 0.
        byte[] data = commandBuilder.uhfJump2BootSendData((char)1);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseUHFJump2BootData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean uhfJump2Boot(int target) {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.uhfJump2BootSendData((char)target);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseUHFJump2BootData(cmdInfo.data);

        // After a confirmed jump with target 0 the socket is closed, there is a 2000 ms wait, and
        // then a new connection to the stored IP and port. The return value is the reconnect
        // result, not the jump acknowledgement.
        if(result && target == 0){
            LogUtility_qcom.myLogDebug(LOG_TAG,"uhfJump2Boot->socketManage.close()");
            socketManage.close2();
            Log.d(LOG_TAG,"uhfJump2BootSTM32 result  socketManage.close()");
            SystemClock.sleep(2000);
            boolean con = socketManage.connect(deviceConfig.getIP(), deviceConfig.getPort());
            Log.d(LOG_TAG,"uhfJump2BootSTM32 result connect=" + con);
            return con;
        }
        return result;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        if (!isPowerOn()) {
        return false;
    }
        byte[] data = commandBuilder.uhfStartUpdateSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
        return false;
    }
        boolean result = commandBuilder.parseUHFStartUpdateData(cmdInfo.data);

        return result;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        // Every update frame carries exactly 64 bytes. Shorter input is zero-padded (for example
        // 10 bytes leave positions 10 to 63 as zero) and anything past 64 bytes is not sent.
        byte[] k = new byte[64];
        if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                k[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                k[i] = data[i];
            }
        }

            if (!isPowerOn()) {
            return false;
        }

            byte[] _data = commandBuilder.uhfUpdatingSendData(k);
            CmdInfo cmdInfo = socketManage.sendAndReceive2(_data);
            if (cmdInfo == null) {
            return false;
        }
            boolean result = commandBuilder.parseUHFUpdatingData(cmdInfo.data);

            return result;
    }


    @Override
    public synchronized boolean uhfStopUpdate() {
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.UHFStopUpdateSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseUHFStopUpdateData(cmdInfo.data);

        return result;
    }

    /**
     * 获取连续波状态
     */
    @Override
    public synchronized int getCW() {
        if (!isPowerOn()) {
            return -1;
        }
        byte[] data = commandBuilder.getCWSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return -1;
        }
        // Returns the parsed continuous-wave state, or -1 when not connected or no reply arrives.
        int result = commandBuilder.parseGetCWData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean setCW(int cw) {
        if(!isPowerOn()){
            return false;
        }
        // The int is narrowed to char before it goes to the frame builder.
        byte[] por=commandBuilder.setCWSendData((char)cw);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(por);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseSetCWData(cmdInfo.data);

        return result;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode(){
        if (!isPowerOn()) {
            return null;
        }
        // The query is sent with two zero arguments. Only the first byte of the reply, the mode,
        // is always read. The next two bytes are read only for modes 2 and 10.
        byte[] data = commandBuilder.getEPCTIDModeSendData((char)0,(char)0);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return null;
        }
        byte[] resData = commandBuilder.parseGetEPCTIDModeData(cmdInfo.data);
        if (resData == null || resData.length <= 0) {
            return null;
        }

        InventoryModeEntity.Builder builder=new InventoryModeEntity.Builder();
        builder.setMode(resData[0]);
        // Mode 2 fills the user offset and length, mode 10 the reserved offset and length. Other
        // modes build an entity with only the mode set.
        if(resData[0] == 2){
            builder.setUserOffset(resData[1]);
            builder.setUserLength(resData[2]);
        }else if(resData[0] == 10){
            builder.setReservedOffset(resData[1]);
            builder.setReservedLength(resData[2]);
        }

        return builder.build();
    }

    public boolean setUhfReaderIP(ReaderIPEntity uhfReaderIP) {
        if (!isPowerOn() || uhfReaderIP == null) {
            return false;
        }
        // A null entity returns false before any frame is built, in the same branch as the
        // connection check.
        byte[] data = commandBuilder.setReaderIpSendData(uhfReaderIP);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = commandBuilder.parseSetReaderIpData(cmdInfo.data);

        return result;
    }

    public ReaderIPEntity getUhfReaderIP() {
        Log.e("DeviceAPI", "getUhfReaderIP: 1203 : ");
        if (!isPowerOn()) {
            return null;
        }
        byte[] data = commandBuilder.getReaderIpSendData();
        Log.e("DeviceAPI", "getUhfReaderIP: 1208 : "+ StringUtility.bytes2HexString(data));
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            Log.e(LOG_TAG, "getUhfReaderIP: 1211 : " );
            return null;
        }
        ReaderIPEntity resData = commandBuilder.parseGetReaderIpData(cmdInfo.data);
        Log.e("DeviceAPI", "getUhfReaderIP: 1213 : " );
        return resData;
    }

    /**
     * Observer path for status changes. It behaves like the constructor's listener, except that
     * the posted entity carries no IP.
     */
    @Override
    public void update(Observable o, Object arg) {
        LogUtility_qcom.myLogDebug(LOG_TAG, "update status=" + arg.toString());
        ConnectionStatus connectionStatus = (ConnectionStatus) arg;
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            inventorying = false;
            stopInventoryThread();
        }
        // Uses the same message code 1 as the socket listener, so both status sources reach the
        // inherited handler in the same form.
        Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(connectionStatus, null));
        handler.sendMessage(msg);
    }

    @Override
    public synchronized boolean setFrequencyMode(int FMmode) {
        if (!isPowerOn()) {
            return false;
        }
        // Int overload of setFrequencyMode. It differs from the byte overload only in argument
        // type and in logging through Log.d.
        byte[] data = commandBuilder.setFrequencyModeSendData(FMmode);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        boolean status = commandBuilder.parseSetFrequencyModeData(cmdInfo.data);
        Log.d(LOG_TAG, "setFrequencyMode() err :" + status);
        return status;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        // Stores the callback in the inherited field. Status changes reach this class through the
        // inherited handler, which is posted to from the listener in the constructor and from
        // update.
        this.statusCallback = statusCallback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return socketManage.getStatus();
    }

    /**
     * Here "power on" means the socket status is CONNECTED. Nearly every command method uses this
     * as its guard.
     */
    public boolean isPowerOn() {
        if (socketManage.getStatus() == ConnectionStatus.CONNECTED) {
            return true;
        }
        return false;
    }

    public int getErrCode() {
        return 0;
    }

    public boolean enableBeep(){
        if (!isPowerOn()) {
            return false;
        }
        // Same request as setBeep(true), with a connection check added first.
        byte[] data = commandBuilder.getBeepSendData(true);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBeepData(cmdInfo.data);
    }

    public boolean disableBeep(){
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.getBeepSendData(false);
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        return commandBuilder.parseBeepData(cmdInfo.data);
    }

    public boolean isEnableBeep(){
        if (!isPowerOn()) {
            return false;
        }
        byte[] data = commandBuilder.getReaderBeepStatusSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if (cmdInfo == null) {
            return false;
        }
        // True only when the parsed status is exactly 1. Any other value, a missing reply or a
        // disconnected socket all give false.
        int result = commandBuilder.parseGetReaderBeepStatusData(cmdInfo.data);
        if(result == 1){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean isInventorying() {
        // Reports false while disconnected even if the flag is still set. The poller relies on
        // this to switch to its slower wait.
        if (!isPowerOn()) {
            return false;
        }
        return this.inventorying;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        // Takes effect for the next start only, because the poller thread is created when
        // startInventoryTag succeeds.
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        return null;
    }

    @Override
    public boolean stopLocation() {
        if(locationHelper!=null){
            locationHelper.stopLocation();
        }
        return true;
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback locationCallback) {
        // The locator is created once with the first Context passed in. Later calls reuse it and
        // ignore their own context argument.
        if(locationHelper==null){
            this.locationHelper=new UhfLocator(context,this);
        }

        boolean result=false;
        // The result comes straight from the locator's startLocation2.
        result=this.locationHelper.startLocation2(epc,bank,ptr,locationCallback);
        if(result)
            return true;
        return false;
    }

    @Override
    public boolean stopRadarLocation()
    {
        // Stops the radar locator only if one was created, and reports true either way.
        if(radarHelper!=null)
        {
            radarHelper.stop();
        }
        return true;
    }

    @Override
    public boolean startRadarLocation(final Context context, final String epc, final int bank, final int ptr, final IUHFRadarLocationCallback callback)
    {
        // Created once with the first Context, like the tag locator above. Later calls reuse it.
        if (radarHelper == null)
        {
            radarHelper = new UhfRadarLocator(context, this);
        }

        return this.radarHelper.start(epc, bank, ptr, callback);
    }

    @Override
    public boolean setDynamicDistance(final int distance)
    {
        if (getConnectStatus() != ConnectionStatus.CONNECTED)
        {
            return false;
        }

        boolean result = false;
        final byte[] data = commandBuilder.setPowerOnDynamicSendData(distance);
        // Sends the frame without waiting for a reply, with at most two tries. The result only
        // says whether a send succeeded, not whether the reader applied the distance.
        for (int k = 0; k < 2; k++)
        {
            result = socketManage.send(data);
            LogUtility_qcom.myLogV(LOG_TAG, "setPowerOnDynamic k=" + k + "   result=" + result);
            if (result)
                break;
        }

        return result;
    }

    @Override   
    public List<UHFTAGInfo> readTagFromBufferList() {
        return null;
    }

    @Override
    public int getAllTagTotalFromFlash()
    {
        return 0;
    }

    @Override
    public boolean deleteAllTagToFlash()
    {
        return false;
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash()
    {
        return Collections.emptyList();
    }

    @Override
    public boolean setReaderAwaitSleepTime(int nMin)
    {
        return false;
    }

    @Override
    public int getReaderAwaitSleepTime()
    {
        return 0;
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return 0;
    }

    @Override
    public int getFastID() {
        // Reads the FastID setting back. -1 means not connected or no reply, and any other value
        // comes from parseGetFastIdData.
        if(getConnectStatus() != ConnectionStatus.CONNECTED){
            return -1;
        }
        byte[] data = commandBuilder.getFastIDSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if(cmdInfo != null){
            return commandBuilder.parseGetFastIdData(cmdInfo.data);
        }
        return -1;
    }

    @Override
    public int getTagfocus() {
        // Reads the tag-focus setting back with the same -1 rule as getFastID.
        if(getConnectStatus() != ConnectionStatus.CONNECTED){
            return -1;
        }
        byte[] data = commandBuilder.getTagfocusSendData();
        CmdInfo cmdInfo = socketManage.sendAndReceive2(data);
        if(cmdInfo != null){
            return commandBuilder.parseGetTagfocusData(cmdInfo.data);
        }
        return -1;
    }
}
