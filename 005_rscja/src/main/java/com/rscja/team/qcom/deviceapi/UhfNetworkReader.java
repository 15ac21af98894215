/*
 * Drives a UHF RFID reader over one network socket owned by SocketManageUR4. Each command follows
 * the same pattern: UhfProtocolParser builds a request frame, sendAndReceive exchanges it, and the
 * parser turns the reply into a result. A missing connection or missing reply comes back as null,
 * false or -1. Continuous inventory works differently: startInventoryTag sends a start frame
 * without waiting for a reply, and an InventoryThread then pulls queued frames through
 * readTagFromBuffer and hands each parsed tag to the registered IUHFInventoryCallback. The
 * isInventorying flag is shared by the start and stop paths, the polling thread, the socket
 * heartbeat check and the disconnect handling. An init overload must succeed before any command
 * does anything, and a callback must be set before inventory starts if tags are to be pushed
 * rather than polled.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxNetwork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.datahandle.CmdInfo;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Reader implementation that also accepts connection-status notifications through Observer.update.
 * Most command methods are synchronized on the instance, so they take turns with readTagFromBuffer
 * calls made by the polling thread.
 */
public class UhfNetworkReader extends UhfBase implements IRFIDWithUHFUrxNetwork, Observer {
    private final static String TAG = StringUtility.b + "UHFNetwork";
    /**
     * The only connection this reader uses. isPowerOn and getConnectStatus take the status from it
     * on every call, so it is the single source of truth for "connected".
     */
    protected SocketManageUR4 socketManage = new SocketManageUR4();
    /**
     * Protocol codec assigned in the constructor. Every request frame is built through it and
     * every reply is decoded through it.
     */
    protected UhfProtocolParser uhfProtocolParse;
    /**
     * Holds the target IP and port. init and setIPAndPort write it; init(Context) and
     * uhfJump2BootSTM32 read it back to open the socket.
     */
    protected DeviceConfiguration_qcom config;
    /**
     * Read once at construction, so turning debug logging on later does not affect an existing
     * reader.
     */
    private boolean DEBUG = LogUtility_qcom.isDebug();
    /**
     * The polling thread, or null when none is running. startInventoryThread only creates a thread
     * while this is null, so at most one is started through it.
     */
    private InventoryThread inventoryThread = null;
    /**
     * True from the moment a start frame is about to be sent until stopInventory, a failed send or
     * a DISCONNECTED status clears it. It is the flag seen by the heartbeat check and by the
     * public isInventorying().
     */
    private boolean isInventorying = false;
    /**
     * Receives every tag the polling thread reads. While it is null no thread is started and tags
     * must be pulled with readTagFromBuffer.
     */
    private IUHFInventoryCallback inventoryCallback = null;
    private int inventoryMode = 0;

    /**
     * Wires the reader to its socket manager before any connection exists, so heartbeat and status
     * handling are in place by the time init opens the socket.
     */
    public UhfNetworkReader() {
        config = DeviceConfiguration_qcom.builderUrx();
        uhfProtocolParse = UhfProtocolParser.getInstance7();
        // Lets the socket manager ask whether an inventory is running and which bytes to send as a
        // heartbeat; the version request frame is reused for the heartbeat.
        socketManage.setCheckConnectState(new SocketManageUR4.CheckConnectState() {
            @Override
            public boolean isInventorying() {
                return UhfNetworkReader.this.isInventorying;
            }

            @Override
            public byte[] heartBeatData() {
                return uhfProtocolParse.getVersionSendData();
            }
        });

        // Every status change from the socket is forwarded to the inherited handler as message
        // what=1 carrying a ConnectionStatusEntity with a null second argument.
        socketManage.setStatusListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {
                LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFAxNetWorkBase_qcom update status=" + status);
                // On DISCONNECTED the flag is cleared and the polling thread is told to stop, so
                // nothing keeps polling a closed connection or reports a stale inventory state.
                if (status == ConnectionStatus.DISCONNECTED) {
                    isInventorying = false;
                    stopInventoryThread();
                }
                Message message = handler.obtainMessage(1, new ConnectionStatusEntity(status, null));
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Background loop that turns queued inventory frames into callback calls. It ends only when
     * stopThread sets stopped; stopInventory does not end it.
     */
    class InventoryThread extends Thread {
        /**
         * Written by stopThread and read by the loop on every pass.
         */
        boolean stopped;
        /**
         * Used only for the timed waits between empty polls and for the wake-up in stopThread.
         */
        Object lock = new Object();

        public InventoryThread() {
            super();
            stopped = false;
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "start InventoryThread!");
            while (!stopped) {
                // Takes at most one queued frame per pass. Because readTagFromBuffer is
                // synchronized on the reader, each poll waits for any command in progress on
                // another thread.
                UHFTAGInfo info = readTagFromBuffer();
                if (info == null) {
                    try {
                        synchronized (lock) {
                            // The wait is 10 ms while an inventory is running and 200 ms
                            // otherwise. A thread left alive after stopInventory therefore keeps
                            // draining leftover frames, but slowly. isInventorying() also returns
                            // false once the socket is not connected, so a dropped link gets the
                            // long wait.
                            if (isInventorying()) {
                                lock.wait(10);
                            } else {
                                lock.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only ends the current wait; the loop keeps going until
                        // stopped is set.
                        e.printStackTrace();
                    }
                    continue;
                }

                // The callback is read again for every tag. If setInventoryCallback(null) is
                // called while the thread runs, tags read afterwards are dropped.
                if (inventoryCallback != null) {
                inventoryCallback.callback(info);
                }
            }
            LogUtility_qcom.myLogDebug(TAG, "end InventoryThread!");
        }

        /**
         * Sets the flag and wakes a waiting loop at once instead of letting it finish up to 200 ms
         * of waiting. It does not join, so the thread may still be finishing one poll and callback
         * when this returns.
         */
        public void stopThread() {
            LogUtility_qcom.myLogDebug(TAG, "InventoryThread stopThread begin");
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            LogUtility_qcom.myLogDebug(TAG, "InventoryThread stopThread end");
        }
    }

    /**
     * Proves the device answers the protocol, not just that the socket opened. A version request
     * must get a reply, and that reply must parse to a non-null, non-empty string. init uses this
     * as its connection check.
     */
    private boolean isCheackConnect() {
        byte[] data = uhfProtocolParse.getVersionSendData();
        CmdInfo commResult = socketManage.sendAndReceive(data);
        if (commResult == null) return false;
        String vesionString = uhfProtocolParse.parseVersionData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "isCheackConnect v=" + vesionString);

        if (vesionString == null || vesionString.length() == 0) return false;
        return true;
    }


    /**
     * 盘存标签
     */
    private synchronized boolean startInventoryTag(int k0, int k1, int k2) {
        // A disconnected reader fails immediately. If an inventory is already running the call
        // reports success without sending anything, so repeated starts are harmless.
        if (!isPowerOn()) return false;
        if (isInventorying) {
            LogUtility_qcom.myLogDebug(TAG, "isInventorying....true");
            return true;
        }
        // Discards queued replies left by earlier commands, so the polling loop does not parse
        // them as tag frames.
        socketManage.clearResponses();
        LogUtility_qcom.myLogDebug(TAG, "startInventoryTag");
        // The flag is raised before sending so the heartbeat check already sees an inventory in
        // progress; it is lowered again if the send fails.
        isInventorying = true;
        // The payload is two bytes. k0 and k1 are narrowed to byte, so 0xff is sent as the byte
        // 0xFF (stored as -1) and 0xfe as 0xFE.
        byte[] data = {(byte) k0, (byte) k1};
        byte[] sendData = uhfProtocolParse.buildStartInventorySendData(data);

        // sendBytes waits for no reply; tag frames arrive afterwards as queued responses and are
        // read by readTagFromBuffer.
        if (!socketManage.sendBytes(sendData)) {
            isInventorying = false;
            return false;
        }
        // Starts the thread only when a callback is set and no thread exists. Without a callback
        // the caller has to poll readTagFromBuffer.
        startInventoryThread();
        return true;
    }

    /**
     * Signals the thread and drops the reference, so the next startInventoryThread creates a fresh
     * thread even if the old one is still finishing its last poll.
     */
    private void stopInventoryThread() {
        LogUtility_qcom.myLogDebug(TAG, "stopInventoryThread inventoryThread=" + inventoryThread);
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }

    }

    private void startInventoryThread() {
        LogUtility_qcom.myLogDebug(TAG, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        if (inventoryCallback != null && inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    @Override
    public synchronized void setIPAndPort(String iP, int nPort) {
        this.config.setPort(nPort);
        this.config.setIP(iP);
    }

    public synchronized boolean init(String iP) {
        // Reuses the last stored port with the new IP. For example, setIPAndPort("a", 8888)
        // followed by init("b") opens b:8888.
        return this.init(iP, this.config.getPort());
    }

    @Override
    public boolean init(Context context) {
       // The Context is not used; the stored IP and port are passed on. If no usable IP or port
       // was stored, the three-argument init throws IllegalArgumentException.
       return init(config.getIP(), config.getPort());
    }

    @Override
    public synchronized boolean init(String iP, int nPort) {
        // Always runs the version check after the socket opens.
        return init(iP, nPort, true);
    }

    @Override
    public boolean init(String iP, int nPort, boolean isHandleConfig) {
        // An existing connection counts as success even when iP and nPort name a different reader,
        // and the stored config is left unchanged.
        ConnectionStatus status = getConnectStatus();
        if (status == ConnectionStatus.CONNECTED) {
            if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "already connected!");
            return true;
        }


        // Validation happens only when not connected. A null or empty IP, or a port of 0 or below,
        // throws instead of returning false.
        if ((iP == null || iP.isEmpty()) || (nPort < 1)) throw new IllegalArgumentException();
        this.config.setPort(nPort);
        this.config.setIP(iP);
        boolean ret;
        boolean chkCon;
        // Makes two attempts. Any attempt that fails, whether the open failed or the version check
        // failed, closes the socket before the next try or before returning false.
        for (int i = 1; i <= 2; i++) {
            ret = socketManage.open(iP, nPort);
            if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "init host=" + iP + ", port=" + nPort + ">>result=" + ret);
            if (ret) {
                // After a 100 ms pause, a stop frame is sent so a reader left inventorying by an
                // earlier session is quiet before the version check or any other command.
                SystemClock.sleep(100);
                stopInventory();
                // With isHandleConfig false, an open socket is enough and the version check is
                // skipped.
                if (!isHandleConfig) {
                    return true;
                }
                chkCon = isCheackConnect();

                if (chkCon) {
                    return true;
                }
            }
            socketManage.close2();
        }
        return false;
    }

    @Override
    public String getSTM32Version() {
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getSTM32VersionSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        String vesionString = uhfProtocolParse.parseSTM32VersionData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "getVersion() vesionString:" + vesionString);
        return vesionString;
    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        if (!isPowerOn()) return null;
        byte[] data = UhfProtocolParser.getInstance7().getAntennaConnectStateSendData();
        CmdInfo commResult = socketManage.sendAndReceive(data);
        if (commResult == null) return null;
        return UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(commResult.data);
    }

    @Override
    public synchronized boolean free() {
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "free isInventorying=" + isInventorying);
        // isInventorying() is false once the socket is down, so the stop frame is only attempted
        // on a live connection.
        if (isInventorying()) {
            stopInventory();
        }
        socketManage.close2();
        stopInventoryThread();
        return true;
    }

    @Override
    public synchronized String getVersion() {
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getVersionSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        String vesionString = uhfProtocolParse.parseVersionData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "getVersion() vesionString:" + vesionString);
        return vesionString;
    }

    /*************************************************************************************************/
    /***************************************************电源*******************************************/
    /*************************************************************************************************/

    /**
     * @return -1 错误 其他 输出功率
     */
    public synchronized int getPower() {
        // -1 means not connected or no reply. Any other value is what parseGetPowerData decodes,
        // so parser error codes are passed through unchanged.
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.getPowerSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return -1;
        int err = uhfProtocolParse.parseGetPowerData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "getPower() err :" + err);
        return err;
    }

    /**
     * k goes to the frame builder unchecked, unlike setAntennaPower, which clamps its value to
     * 1..30.
     */
    public synchronized boolean setPower(int k) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setPowerSendData(k);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean err = uhfProtocolParse.parseSetPowerData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "setPower() err :" + err);
        return err;
    }

    /**
     * get power of all antennas
     *
     * @return
     */
    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        // Sends the same request as getPower but decodes the reply as one power entry per antenna.
        // Returns null when there is no reply.
        byte[] sendData = uhfProtocolParse.getPowerSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        List<AntennaPowerEntity> list = uhfProtocolParse.parseAntennaPowerList(commResult.data);
        return list;
    }

    /**
     * set power
     * if antenna==null return false; power is clamped to 1~30
     *
     * @param antenna
     * @param power
     * @return
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antenna, int power) {
        // A null antenna fails without any I/O. Power is clamped before sending: 35 is sent as 30,
        // and 0 or -5 as 1. The result is judged by the same parser as setPower.
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        if (antenna == null) {
            return false;
        }
        if (power > 30)
            power = 30;
        else if (power < 1)
            power = 1;
        byte[] sendData = uhfProtocolParse.buildAntennaPowerSendData(antenna.getValue(), power);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean err = uhfProtocolParse.parseSetPowerData(commResult.data);
        System.out.println("setPower() err :" + err);
        return err;
    }

    /**
     * Get the power of an antenna
     *
     * @param antenna
     * @return
     */
    @Override
    public int getAntennaPower(AntennaEnum antenna) {
        // Makes one full getAntennaPower query and returns the first entry whose antenna matches
        // by identity. It returns -1 when the list is null or empty or no entry matches.
        List<AntennaPowerEntity> list = getAntennaPower();
        if (list == null || list.size() == 0) return -1;

        for (AntennaPowerEntity entity : list) {
            if (entity.getAnt() == antenna) {
                return entity.getPower();
            }
        }
        return -1;
    }

    /**
     * 获取频率模式
     */
    @Override
    public synchronized int getFrequencyMode() {
        // Returns the decoded mode, or -1 when not connected or when there is no reply.
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.getFrequencyModeSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return -1;
        int err = uhfProtocolParse.parseGetFrequencyModeData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode() err :" + err);
        return err;
    }

    /**
     * 设置频率模式
     */
    public synchronized boolean setFrequencyMode(byte k) {
        // Byte overload. The int overload further down builds its frame through the parser's int
        // variant, and both judge success with the same parser method.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setFrequencyModeSendData(k);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean err = uhfProtocolParse.parseSetFrequencyModeData(commResult.data);
        if (DEBUG) LogUtility_qcom.myLogDebug(TAG, "setFrequencyMode() err :" + err);
        return err;
    }

    /**
     * Sends the soft-reset frame and reports whether the parser accepts the reply as success.
     */
    @Override
    public boolean factoryReset() {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getSetSoftResetSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetSoftResetData(commResult.data);
        return result;
    }

    @Override
    public boolean setFastInventoryMode(boolean mode) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.requestSetFastInventoryMode(mode);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        return uhfProtocolParse.responseSetFastInventoryMode(commResult.data);
    }

    @Override
    public int getFastInventoryMode() {
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.requestGetFastInventoryMode();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) {
            return -1;
        }
        return uhfProtocolParse.responseGetFastInventoryMode(commResult.data);
    }



    /*************************************************************************************************/
    /************************************************盤存标签*****************************************/
    /*************************************************************************************************/

    /**
     * 盤存标签
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // A null parameter means a plain inventory: both payload bytes are 0 and readTagFromBuffer
        // parses with no extra fields.
        return startInventoryTag((InventoryParameter) null);

    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        // Phase is checked after frequency point, so phase wins when both are requested. Frequency
        // point alone sends 0xff,0xfe; phase alone or both sends 0xff,0xff; anything else sends
        // 0,0.
        int k0 = 0, k1 = 0, k2 = 6;
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                k0 = 0xff;
                k1 = 0xfe;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                k0 = 0xff;
                k1 = 0xff;
            }
        }

        // Taken before the start attempt. A second call while running returns true but leaves the
        // running inventory's parameter unchanged, so the frames in flight keep being parsed the
        // same way.
        boolean wasInventorying = isInventorying;
        if (startInventoryTag(k0, k1, k2)) {
            // The parameter is saved only when this call starts the inventory; readTagFromBuffer
            // uses it to decide which fields to parse out of each frame.
            if (!wasInventorying) {
                this.inventoryParameter = inventoryParameter;
            }
            return true;
        }
        return false;
    }

    /**
     * 读取缓冲区中的标签数据
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Removes one queued response and parses it as a tag. It returns null when the queue is
        // empty; otherwise the result is whatever parseTagFromCmd returns for that frame.
        CmdInfo readBufferResult = socketManage.getResponse();
        if (readBufferResult == null) return null;
        TagInfoRule tagInfoRule = new TagInfoRule();
        // Antenna information is always requested in the rule; the optional frequency-point or
        // phase fields come from the parameter saved at start.
        tagInfoRule.setContainAnt(true);
        tagInfoRule.setInventoryParameter(inventoryParameter);

        UHFTAGInfo tag = uhfProtocolParse.parseTagFromCmd(readBufferResult, tagInfoRule);
        return tag;
    }

    /**
     * 停止读取标签
     */
    @Override
    public synchronized boolean stopInventory() {
        // Returns false only when not connected. Otherwise it sends the stop frame up to three
        // times with a 1000 ms timeout each and stops at the first reply. It clears the flag and
        // returns true even when all three attempts time out, which can take about 3 seconds. The
        // polling thread keeps running.
        if (getConnectStatus() != ConnectionStatus.CONNECTED) return false;
        byte[] data = uhfProtocolParse.getStopInventorySendData();
        LogUtility_qcom.myLogDebug(TAG, "stopInventory begin");
        for (int k = 0; k < 3; k++) {
            CmdInfo commResult = socketManage.sendAndReceiveWithTimeout(data, 1000);
            LogUtility_qcom.myLogDebug(TAG, "stopInventory k=" + k);
            if (commResult != null) {
                break;
            }
        }
        isInventorying = false;
        LogUtility_qcom.myLogDebug(TAG, "stopInventory end");
        return true;
    }

    /*************************************************************************************************/
    /***************************************************锁标签*****************************************/
    /*************************************************************************************************/
    /**
     * @param data
     * @param lockMode 锁选择
     * @return
     */
    @Override
    public String generateLockCode(ArrayList<Integer> data, int lockMode) {
        // Null or empty data, or a negative lockMode, yields null. Any other lockMode except 16,
        // 32, 48 or 64 throws; for example, 20 raises IllegalArgumentException("lockMode error").
        if (data == null || data.size() == 0 || lockMode < 0) return null;
        if (lockMode != 16 && lockMode != 32 && lockMode != 48 && lockMode != 64)
            throw new IllegalArgumentException("lockMode error");
        return UhfProtocolParser.getInstance7().generateLockCode(data, lockMode);
    }


    /**
     * Delegates to the six-argument form with lockObject 1, lockType 0, st1 0, an empty
     * accessPassword, and lockCode in the st2 slot.
     */
    @Override
    public synchronized boolean lockMem(String password, String lockCode) {
        StringUtility.hexString2Chars(password);
        StringUtility.hexString2Chars(lockCode);
        boolean result = lockMem(password, 1, 0, 0, "", lockCode);

        if (!result) LogUtility_qcom.myLogDebug(TAG, "lockMem() err :" + result);
        return result;
    }

    /**
     * 标签锁定
     */
    @Override
    public boolean lockMem(String password, int lockObject, int lockType, int st1, String accessPassword, String st2) {
        // Sends the lock frame built from all six values and reports the parser's verdict. Unlike
        // the two-argument form it is not synchronized.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getLockSendData(password, lockObject, lockType, st1, accessPassword, st2);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseLockData(commResult.data);
        LogUtility_qcom.myLogDebug(TAG, "lockMem() err :" + result);
        return result;
    }

    /**
     * @return
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {

        // One-shot read over sendAndReceive that neither touches isInventorying nor starts the
        // polling thread. Returns null when not connected, on no reply, or when the parser yields
        // null.
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getInventorySingleTagSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        UHFTAGInfo data = uhfProtocolParse.parseInventorySingleTagData(commResult.data);
        return data;
    }

    /*************************************************************************************************/
    /**************************************读取数据********************************************************/
    /*************************************************************************************************/
    @Override
    public String readData(String accessPassword, int memBank, int startAddr, int len) {
        // Rejects an empty or non-hex password before any I/O. The delegation puts it in the
        // password slot, with action 1, st1 0, st2 0 and "00" in the accessPassword slot.
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) return null;
        return readData(accessPassword, 1, 0, 0, "00", memBank, startAddr, len);
    }

    /**
     * 读取数据
     */
    @Override
    public String readData(String password, int action, int st1, int st2, String accessPassword, int memBank, int startAddr, int len) {
        // Returns the parsed data string, or null when not connected or when there is no reply.
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getReadSendData(password, action, st1, st2, accessPassword, memBank, startAddr, len);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        String data = uhfProtocolParse.parseReadData(commResult.data);
        return data;
    }


    /*************************************************************************************************/
    /**************************************写入数据********************************************************/
    /*************************************************************************************************/

    @Override
    public boolean writeData(String accessPassword, int memBank, int wordPtr, int cnt, String data) {
        // Only checks that the password and data are non-empty; no hex check is made here. The
        // delegation puts the password in the password slot, with action 1, st1 32, st2 0 and "00"
        // in the accessPassword slot.
        if (StringUtility.isEmpty(accessPassword) || StringUtility.isEmpty(data)) return false;
        return writeData(accessPassword, 1, 32, 0, "00", memBank, wordPtr, cnt, data);
    }

    /**
     * 写入数据
     */
    @Override
    public boolean writeData(String password, int action, int st1, int st2, String accessPassword, int memBank, int startAddr, int len, String data) {
        // Sends the write frame built from all nine values and returns the parser's success flag.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getWriteSendData(password, action, st1, st2, accessPassword, memBank, startAddr, len, data);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean ret = uhfProtocolParse.parseWriteData(commResult.data);
        return ret;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int selectedMemBank, int epcLength, int pwdLen, String accessPwd, String data) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String epc, String password) {
        return false;
    }

    /**
     * action, selectedMemBank and pwdLen are narrowed to char, so values outside 0..65535 wrap
     * around; for example, -1 becomes 0xFFFF.
     */
    @Override
    public boolean blockWriteData(String password, int action, int st1, int st2, String accessPassword, int selectedMemBank, int epcLength, int pwdLen, String data) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.blockWriteDataSendData(password, (char) action, st1, st2, accessPassword, (char) selectedMemBank, epcLength, (char) pwdLen, data);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean ret = uhfProtocolParse.parseBlockWriteData(commResult.data);
        return ret;
    }

    /**
     * Uses the same char narrowing as blockWriteData and reports parseBlockEraseDataData's
     * verdict.
     */
    @Override
    public boolean eraseData(String password, int action, int st1, int st2, String accessPassword, int selectedMemBank, int epcLength, int pwdLen) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.blockEraseDataSendData(password, (char) action, st1, st2, accessPassword, (char) selectedMemBank, epcLength, (char) pwdLen);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseBlockEraseDataData(commResult.data);
        return result;
    }

    /**
     * The epc argument goes into the password slot, with action 1, st1 0, st2 0 and "00" in the
     * accessPassword slot.
     */
    @Override
    public boolean eraseData(String epc, int selectedMemBank, int epcLength, int pwdLen) {
        return eraseData(epc, 1, 0, 0, "00", selectedMemBank, epcLength, pwdLen);
    }

    /**
     * selectedMemBank is narrowed to char; the other values pass through to the filter frame
     * unchanged.
     */
    @Override
    public boolean setFilter(int selectedMemBank, int epcLength, int pwdLen, String accessPwd) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setFilterSendData((char) selectedMemBank, epcLength, pwdLen, accessPwd);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean ret = uhfProtocolParse.parseSetFilterData(commResult.data);
        return ret;
    }

    /**
     * Delegates with killPwdMem 0, pwdStartAddr 0, pwdLen 0 and killPwd "00".
     */
    @Override
    public synchronized boolean killTag(String password) {
        return killTag(password, 0, 0, 0, "00");
    }

    /**
     * Sends the kill frame and returns parseKillData's result, or false when not connected or when
     * there is no reply.
     */
    @Override
    public boolean killTag(String password, int killPwdMem, int pwdStartAddr, int pwdLen, String killPwd) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getKillSendData(password, killPwdMem, pwdStartAddr, pwdLen, killPwd);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseKillData(commResult.data);
        return result;
    }

    /**
     * 设置协议类型
     */
    @Override
    public synchronized boolean setProtocol(int protacol) {
        // The protocol number is passed to the frame builder unchecked.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setProtocolSendData(protacol);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetProtocolData(commResult.data);
        return result;
    }

    /**
     * 获取当前协议类型
     */
    @Override
    public synchronized int getProtocol() {
        // Returns the parsed protocol number, or -1 when not connected or when there is no reply.
        if (!isPowerOn()) return -1;
        byte[]  sendData=uhfProtocolParse.getProtocolSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if(commResult==null) return -1;
        return uhfProtocolParse.parseGetProtocolData(commResult.data);
    }

    /**
     * 设置跳频
     */
    @Override
    public synchronized boolean setFreHop(float min) {
        if (!isPowerOn()) return false;
        // The value is multiplied by 1000 and truncated, not rounded; for example, 915.25 becomes
        // 915250, and any fraction smaller than a thousandth is lost.
        int frequency = (int) (min * 1000);
        byte[] sendData = uhfProtocolParse.setJumpFrequencySendData(frequency);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
       return uhfProtocolParse.parseSetJumpFrequencyData(commResult.data);
    }

    /**
     * 设置RF链路
     */
    @Override
    public synchronized boolean setRFLink(int frequency) {
        // The int argument goes to the RF-link frame unchanged.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setRFLinkSendData(frequency);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetRFLinkData(commResult.data);
        return result;
    }

    /**
     * Get RF link
     */
    @Override
    public synchronized int getRFLink() {
        // Returns the decoded RF-link value, or -1 when not connected or when there is no reply.
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.getRFLinkSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return -1;
        int result = uhfProtocolParse.parseGetRFLinkData(commResult.data);
        return result;
    }


    /**
     * 功能描述：快速识别
     */
    @Override
    public synchronized boolean setFastID(boolean isFastId) {
        // The boolean is sent as 1 or 0.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setFastIdSendData(isFastId ? 1 : 0);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseFastIdData(commResult.data);
        return result;
    }


    /**
     * 功能描述：设置标签聚焦
     */
    @Override
    public synchronized boolean setTagFocus(boolean tagFocus) {
        // The boolean is sent as char 1 or 0.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setTagfocusSendData(tagFocus ? (char) 1 : (char) 0);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetTagfocusData(commResult.data);
        return result;
    }


    /**
     * 设置为EPC模式
     */
    @Override
    public synchronized boolean setEPCMode() {
        // Success is judged by parseSetEPCModeData.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setEPCModeSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetEPCModeData(commResult.data);
        return result;
    }


    /**
     * 设置为EPC+TID模式
     */
    @Override
    public synchronized boolean setEPCAndTIDMode() {
        // Same pattern as setEPCMode, with the EPC+TID frame and parser.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setEPCAndTIDModeSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetEPCAndTIDModeData(commResult.data);
        return result;
    }


    /**
     * 设置为EPC+TID+USER模式
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int k0, int k1) {
        // k0 and k1 pass to the frame builder unchanged; getEPCAndTIDUserMode reads the stored
        // settings back.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setEPCAndTIDUserModeSendData(k0, k1);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetEPCAndTIDUserModeData(commResult.data);
        return result;
    }


    /**
     * 获取模块温度
     */
    @Override
    public synchronized int getTemperature() {
        // Returns the decoded temperature, or -1 when not connected or when there is no reply.
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.getTemperatureSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return -1;
        int result = uhfProtocolParse.parseTemperatureData(commResult.data);
        return result;
    }


    /**
     * 功能描述: block Permalock，未实现，总是返回 false
     */
    @Override
    public boolean uhfBlockPermalock(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int readLockType, int mbBankType, int blockPtr, int blockRange, byte[] mask) {
        if (!isPowerOn()) return false;
        return false;
    }


    /*************************************************************************************************/
    /**************************************GEN2********************************************************/
    /*************************************************************************************************/

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // gen2 is read before the connection check, so a null argument throws NullPointerException
        // even when disconnected. All fourteen values are narrowed to char, and their order must
        // match setGen2SendData and the indexes getGen2 reads back.
        int target = gen2.getSelectTarget();
        int action = gen2.getSelectAction();
        int membank = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();

        int dr = gen2.getQueryDR();
        int coding = gen2.getQueryM();
        int p = gen2.getQueryTRext();
        int Sel = gen2.getQuerySel();
        int Session = gen2.getQuerySession();
        int g = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();

        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setGen2SendData((char) target, (char) action, (char) membank, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) Session, (char) g, (char) linkFrequency);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean ret = uhfProtocolParse.parseSetGen2Data(commResult.data);
        return ret;
    }

    /**
     * 获取当前的Gen2参数
     */
    @Override
    public com.rscja.deviceapi.entity.Gen2Entity getGen2() {

        // Decodes a byte array of at least 14 entries and maps indexes 0 to 13 onto the entity
        // setters, in the same order setGen2 sends them. Returns null when not connected, on no
        // reply, or when the parser yields null.
        if (DEBUG) Log.d(TAG, "GetGen2()=========");
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getGen2SendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        byte[] data = uhfProtocolParse.parseGetGen2Data(commResult.data);
        if (data == null) return null;

        if (DEBUG)
            if (DEBUG) Log.d(TAG,
                    "target data[0]=" + data[0] + ",action data[1]=" + data[1] + ",t data[2]=" + data[2] + ",q data[3]=" + data[3]
                            + ",startQ data[4]=" + data[4] + ",minQ data[5]=" + data[5] + ",maxQ data[6]=" + data[6] + ",dr data[7]=" + data[7]
                            + ",coding data[8]=" + data[8] + ", p data[9]=" + data[9] + ",Sel data[10]=" + data[10] + ",Session data[11]=" + data[11]
                            + ",g data[12]=" + data[12] + ",linkFrequency data[13]=" + data[13]);

        // The setters receive the converted char values; index 2 goes to setSelectTruncate,
        // matching the value setGen2 took from getSelectTruncate.
        char[] data1 = StringUtility.bytesTochars(data, data.length);
        com.rscja.deviceapi.entity.Gen2Entity entity = new com.rscja.deviceapi.entity.Gen2Entity();
        entity.setSelectTarget(data1[0]);
        entity.setSelectAction(data1[1]);
        entity.setSelectTruncate(data1[2]);
        entity.setQ(data1[3]);
        entity.setStartQ(data1[4]);
        entity.setMinQ(data1[5]);
        entity.setMaxQ(data1[6]);
        entity.setQueryDR(data1[7]);
        entity.setQueryM(data1[8]);
        entity.setQueryTRext(data1[9]);
        entity.setQuerySel(data1[10]);
        entity.setQuerySession(data1[11]);
        entity.setQueryTarget(data1[12]);
        entity.setLinkFrequency(data1[13]);

        return entity;
    }


    /**
     * 跳到bootloader操作
     * 返回的是 true 还是 false
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        // Fixed variant that always sends argument 0x01; the int overload below sends a
        // caller-chosen value.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.uhfJump2BootSendData((char) 0x01);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFJump2BootData(commResult.data);
        return result;
    }

    /**
     * k is narrowed to char before it is sent.
     */
    @Override
    public boolean uhfJump2Boot(int k) {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.uhfJump2BootSendData((char) k);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFJump2BootData(commResult.data);
        return result;
    }

    /**
     * Sends argument 0. On success it closes the socket, waits 1000 ms and reopens the stored IP
     * and port, and the reopen result becomes the return value. Unlike init, the reconnect runs no
     * version check and no stop frame.
     */
    @Override
    public boolean uhfJump2BootSTM32() {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.uhfJump2BootSendData((char) 0);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFJump2BootData(commResult.data);

        if (result) {
            socketManage.close2();
            if (DEBUG) Log.d(TAG, "uhfJump2BootSTM32 result  socketManage.close()");
            SystemClock.sleep(1000);

            boolean connect = socketManage.open(config.getIP(), config.getPort());
            result = connect;
            if (DEBUG) Log.d(TAG, "uhfJump2BootSTM32 result connect=" + connect);

        }
        return result;
    }

    /**
     * 开始更新固件
     * 返回的是 true 还是 false
     */

    @Override
    public synchronized boolean uhfStartUpdate() {
        // Sends the start-update frame and returns whether the parser accepts the reply.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.uhfStartUpdateSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFStartUpdateData(commResult.data);
        return result;
    }

    /**
     * 更新固件
     * 返回的是 true 还是 false
     */
    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        // Always sends exactly 64 bytes. A shorter chunk is padded with zeros, and a longer one is
        // cut, so a 100-byte array sends only its first 64 bytes. Callers must split firmware into
        // 64-byte pieces. A null array throws before the connection check.
        byte[] data1 = new byte[64];
        if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                data1[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                data1[i] = data[i];
            }
        }

        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.uhfUpdatingSendData(data1);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFUpdatingData(commResult.data);
        return result;
    }

    /**
     * 停止更新固件
     * 返回的是 true 还是 false
     */
    @Override
    public synchronized boolean uhfStopUpdate() {
        // Sends the stop-update frame and reports parseUHFStopUpdateData's verdict.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.UHFStopUpdateSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseUHFStopUpdateData(commResult.data);
        return result;
    }

    /**
     * 获取载波状态
     * -1 错误
     */
    @Override
    public synchronized int getCW() {
        // Returns the decoded carrier state, or -1 when not connected or when there is no reply.
        if (!isPowerOn()) return -1;
        byte[] sendData = uhfProtocolParse.getCWSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return -1;
        int result = uhfProtocolParse.parseGetCWData(commResult.data);
        return result;
    }

    /**
     * 设置载波状态
     * 返回的是 true 还是 false
     */
    @Override
    public boolean setCW(int k) {
        // k is narrowed to char before it is sent.
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.setCWSendData((char) k);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetCWData(commResult.data);
        return result;
    }


    /**
     * The query is sent with both arguments 0. The mode comes from data[0], and user offset and
     * length are read only when the mode is 2. They are masked to unsigned, so the byte -56
     * becomes 200. Other modes leave the builder's defaults.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getEPCTIDModeSendData((char) 0, (char) 0);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        byte[] data = uhfProtocolParse.parseGetEPCTIDModeData(commResult.data);
        if (data == null) return null;
        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(data[0]);
        if (data[0] == 2) {
            builder.setUserOffset(data[1]&0xff);
            builder.setUserLength(data[2]&0xff);
        }

        return builder.build();
    }

    /*************************************************************************************************/
    /**************************************reader ip ********************************************************/
    /*************************************************************************************************/
    /**
     * 设置UHF读写器IP地址
     */
    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIP) {
        // The connection check comes before the null check, so a null entity returns false without
        // I/O either way.
        if (!isPowerOn()) return false;
        if (readerIP == null) return false;

        byte[] sendData = uhfProtocolParse.setReaderIpSendData(readerIP);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseSetReaderIpData(commResult.data);
        return result;
    }

    /**
     * 获取UHF读写器IP地址
     */
    @Override
    public ReaderIPEntity getUhfReaderIP() {
        // Returns the parsed entity, or null when not connected or when there is no reply.
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getReaderIpSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        return uhfProtocolParse.parseGetReaderIpData(commResult.data);
    }

    /**
     * Observer entry with the same handling as the constructor's status listener. arg must be a
     * ConnectionStatus; a null arg throws at toString, and another type throws at the cast.
     */
    @Override
    public void update(Observable o, Object arg) {
        LogUtility_qcom.myLogDebug(TAG, "update status=" + arg.toString());
        ConnectionStatus status = (ConnectionStatus) arg;
        if (status == ConnectionStatus.DISCONNECTED) {
            isInventorying = false;
            stopInventoryThread();
        }
        Message message = handler.obtainMessage(1, new ConnectionStatusEntity(status, null));
        handler.sendMessage(message);
    }

    /***
     * 功能描述：修改频率模式
     * @param freMode 要修改的频率模式
     * @return true：成功    false：失败
     */
    @Override
    public synchronized boolean setFrequencyMode(int freMode) {
        // int overload; returns false when not connected or when there is no reply, otherwise
        // parseSetFrequencyModeData's result.
        if (!isPowerOn())
            return false;

        byte[] sendData = uhfProtocolParse.setFrequencyModeSendData(freMode);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return false;
        boolean err = uhfProtocolParse.parseSetFrequencyModeData(commResult.data);
        if (DEBUG)
            Log.d(TAG, "setFrequencyMode() err :" + err);
        return err;
    }

    /**
     * Only stores the callback in the inherited statusCallback field.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> cb) {
         this.statusCallback = cb;
    }


    /**
     * Read live from the socket manager on every call rather than cached.
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return socketManage.getStatus();
    }

    /**
     * Here "power on" simply means the socket status is CONNECTED. Almost every command returns
     * its failure value without I/O when this is false.
     */
    protected boolean isPowerOn() {
        return socketManage.getStatus() == ConnectionStatus.CONNECTED;
    }

    @Override
    public int getErrCode() {
        return 0;
    }

    /**
     * Beep on and off share one frame builder and one parser; only the boolean differs.
     */
    @Override
    public boolean enableBeep() {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getBeepSendData(true);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseBeepData(commResult.data);
        return result;
    }

    /**
     * Mirror of enableBeep, sending false.
     */
    @Override
    public boolean disableBeep() {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getBeepSendData(false);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = uhfProtocolParse.parseBeepData(commResult.data);
        return result;
    }

    /**
     * Returns true only when the parsed status is exactly 1. Not connected, no reply, or any other
     * value all report false, the same as a disabled beep.
     */
    @Override
    public boolean isEnableBeep() {
        if (!isPowerOn()) return false;
        byte[] sendData = uhfProtocolParse.getReaderBeepStatusSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        int beepStatus = uhfProtocolParse.parseGetReaderBeepStatusData(commResult.data);
        if (beepStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * Read-modify-write. It fetches the current 16 antenna states, overlays the requested ones by
     * name, and resends the whole mask, so antennas not listed keep their current state. More than
     * 16 entries fails. An empty list resends the current state unchanged. When a name appears
     * twice, the later entry wins.
     */
    @Override
    public boolean setANT(List<AntennaState> antennas) {
        if (!isPowerOn()) return false;

        if (antennas == null || antennas.size() > 16)
            return false;

        // data[1] holds ANT1 to ANT8 in bits 0 to 7, and data[0] holds ANT9 to ANT16. For example,
        // enabling only ANT1 and ANT10 gives data[1]=0x01 and data[0]=0x02.
        byte[] data = new byte[2];

        // 获取天线的使能情况
        List<AntennaState> list = getANT();
        if (list == null) {
            LogUtility_qcom.myLogDebug(TAG, "getANT fail");
            return false;
        }
        // 在使能情况的list中  更新antennas中的使能情况
        for (AntennaState mList : list) {
            for (AntennaState antenna : antennas) {
                if (mList.getAntennaName() == antenna.getAntennaName()) {
                    mList.setEnable(antenna.isEnable());
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            LogUtility_qcom.myLogDebug(TAG, list.get(i).getAntennaName() + " :" + list.get(i).isEnable());
            if (list.get(i).isEnable()) {  // 如果是true，就  |=
                if (list.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    data[1] |= 0x01;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    data[1] |= 0x02;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    data[1] |= 0x04;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    data[1] |= 0x08;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    data[1] |= 0x10;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    data[1] |= 0x20;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    data[1] |= 0x40;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    data[1] |= 0x80;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    data[0] |= 0x01;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    data[0] |= 0x02;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    data[0] |= 0x04;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    data[0] |= 0x08;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    data[0] |= 0x10;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    data[0] |= 0x20;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    data[0] |= 0x40;
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    data[0] |= 0x80;
                }
            }
        }

        // The rebuilt two-byte mask is sent, and the parser decides success.
        byte[] sendData = uhfProtocolParse.setAntSendData((char) 0x01, data);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return false;
        return uhfProtocolParse.parseSetAntData(commResult.data);
    }

    /**
     * The reply must decode to at least two bytes, or null is returned. The list always has 16
     * entries in order ANT1 to ANT16: bits of err[1] map to ANT1 to ANT8 and bits of err[0] to
     * ANT9 to ANT16. For example, err={0x01,0x81} enables ANT1, ANT8 and ANT9.
     */
    @Override
    public List<AntennaState> getANT() {
        if (!isPowerOn()) return null;
        byte[] sendData = uhfProtocolParse.getAntSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return null;
        byte[] err = uhfProtocolParse.parseGetAntData(commResult.data);
        if (err == null || err.length < 2)
            return null;
        List<AntennaState> list = new ArrayList<>();
        list.add(new AntennaState(AntennaEnum.ANT1,  (err[1] & 0x01) == 0x01));
        list.add(new AntennaState(AntennaEnum.ANT2, (err[1] & 0x02) == 0x02));
        list.add(new AntennaState(AntennaEnum.ANT3, (err[1] & 0x04) == 0x04));
        list.add(new AntennaState(AntennaEnum.ANT4, (err[1] & 0x08) == 0x08));
        list.add(new AntennaState(AntennaEnum.ANT5, (err[1] & 0x10) == 0x10));
        list.add(new AntennaState(AntennaEnum.ANT6, (err[1] & 0x20) == 0x20));
        list.add(new AntennaState(AntennaEnum.ANT7, (err[1] & 0x40) == 0x40));
        list.add(new AntennaState(AntennaEnum.ANT8, (err[1] & 0x80) == 0x80));

        list.add(new AntennaState(AntennaEnum.ANT9, (err[0] & 0x01) == 0x01));
        list.add(new AntennaState(AntennaEnum.ANT10, (err[0] & 0x02) == 0x02));
        list.add(new AntennaState(AntennaEnum.ANT11, (err[0] & 0x04) == 0x04));
        list.add(new AntennaState(AntennaEnum.ANT12, (err[0] & 0x08) == 0x08));
        list.add(new AntennaState(AntennaEnum.ANT13, (err[0] & 0x10) == 0x10));
        list.add(new AntennaState(AntennaEnum.ANT14, (err[0] & 0x20) == 0x20));
        list.add(new AntennaState(AntennaEnum.ANT15, (err[0] & 0x40) == 0x40));
        list.add(new AntennaState(AntennaEnum.ANT16, (err[0] & 0x80) == 0x80));

        return list;
    }

    /**
     * Returns the parsed destination-IP entity, or null when not connected or when there is no
     * reply.
     */
    @Override
    public ReaderIPEntity getDestIP() {
        if (!isPowerOn()) return null;
        byte[] sendData = UhfProtocolParser.getInstance7().getReaderDestIpSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return null;
        return UhfProtocolParser.getInstance7().parseGetReaderDestIpData(commResult.data);
    }

    /**
     * A null entity returns false without I/O; otherwise the parser's verdict on the reply is
     * returned.
     */
    @Override
    public boolean setDestIP(ReaderIPEntity readerDestIP) {
        if (!isPowerOn()) return false;
        if (readerDestIP == null) return false;

        byte[] sendData = UhfProtocolParser.getInstance7().setReaderDestIpSendData(readerDestIP);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) return false;
        boolean result = UhfProtocolParser.getInstance7().parseSetReaderDestIpData(commResult.data);
        return result;
    }

    /*************************************************************************************************/
    /**************************************work mode********************************************************/
    /*************************************************************************************************/

    @Override
    public int getWorkMode() {
        // Returns the decoded work mode, or -1 when not connected or when there is no reply.
        if (!isPowerOn())
            return -1;

        byte[] sendData = UhfProtocolParser.getInstance7().getWorkModeSendData();
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null) {
            return -1;
        }
        int result = UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(commResult.data);
        return result;
    }

    /**
     * The mode goes to the frame builder unchecked; the parser decides success.
     */
    @Override
    public boolean setWorkMode(int mode) {
        if (!isPowerOn())
            return false;
        byte[] sendData = UhfProtocolParser.getInstance7().setWorkModeSendData(mode);
        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return false;
        boolean value = UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(commResult.data);
        return value;
    }

    /**
     * All four values pass unchanged into one frame.
     */
    @Override
    public boolean setTriggerWorkModePara(int mode, int delay, int highPort, int lowPort) {

        if (!isPowerOn())
            return false;

        byte[] sendData = UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData(mode, delay, highPort, lowPort);

        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return false;

        boolean value = UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(commResult.data);

        return value;
    }

    /**
     * Returns the parser's int array as-is, or null when not connected or when there is no reply.
     */
    @Override
    public int[] getTriggerWorkModePara() {

        if (!isPowerOn())
            return null;

        byte[] sendData = UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData();

        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return null;

        int[] value = UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(commResult.data);

        return value;
    }

    /**
     * Returns the parser's input-status bytes as-is, or null when not connected or when there is
     * no reply.
     */
    @Override
    public byte[] getInputStatus() {

        if (!isPowerOn())
            return null;

        byte[] sendData = UhfProtocolParser.getInstance7().getIOControlSendData();

        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return null;

        byte[] data = UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(commResult.data);

        return data;
    }

    /**
     * The two leading bytes are always 0x01; only relayStatus varies with the caller.
     */
    @Override
    public boolean setRelayStatus(byte relayStatus) {

        if (!isPowerOn())
            return false;

        byte[] sendData = UhfProtocolParser.getInstance7().setIOControlSendData((byte)0x01,(byte)0x01,relayStatus);

        CmdInfo commResult = socketManage.sendAndReceive(sendData);
        if (commResult == null)
            return false;

        boolean result = UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(commResult.data);

        return result;
    }

    /**
     * Reports false whenever the socket is not connected, whatever the flag holds. The polling
     * thread uses this to choose its wait time.
     */
    @Override
    public boolean isInventorying() {
        if (!isPowerOn())
            return false;
        return isInventorying;
    }

    /**
     * The polling thread reads the new value on its next tag. Setting a callback after an
     * inventory has started does not create a thread, because startInventoryTag returns early
     * while isInventorying is true.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }


}
