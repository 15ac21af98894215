/*
 * Controls a UHF RFID reader on a serial port through one eagerly created instance. Nearly every
 * operation follows the same path. The protocolCodec builds a request frame, and sendCommand
 * writes it through uartManager and waits for the matching reply. A codec parse method then turns
 * the reply's data into the result, with null, false or -1 standing for any failure. Continuous
 * inventory works differently: startInventoryTag sends a start frame and, when a callback is set,
 * InventoryThread keeps popping tag frames through readTagFromBuffer and hands each to the
 * callback. The inventorying flag is shared by the public methods, that thread and the port
 * manager's check, and a DISCONNECTED report from the manager tears everything down through
 * free().
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.rs232utils.UhfUartUR4Manage_qcom;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields such as handler, statusCallback and inventoryParameter are used here without being
 * declared, so they come from UhfBase. The handler receives connection status messages, and
 * inventoryParameter shapes how tag frames are parsed.
 */
public class UhfUartReaderQcom extends UhfBase implements IRFIDWithUHFUrxUart {
    /**
     * Background consumer for continuous inventory. It is created only by startInventoryThread and
     * only while a callback is registered. It keeps running after stopInventory(); only
     * stopInventoryThread(), reached from free(), ends it. Between tag frames it waits on its own
     * lock rather than blocking on the port.
     */
    class InventoryThread extends Thread {
        /**
         * Set once by stopThread(). The loop checks it before each poll, so the thread exits after
         * at most one more read and one wait.
         */
        boolean stopRequested = false;
        /**
         * Monitor used only to time the idle wait and to let stopThread() cut that wait short.
         */
        Object lock = new Object();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(UhfUartReaderQcom.this.logTag, "start InventoryThread!");
            while (!this.stopRequested) {
                // Each call removes one queued reply, so a frame taken here is no longer available
                // to any other reader of the same queue.
                UHFTAGInfo info = UhfUartReaderQcom.this.readTagFromBuffer();
                if (info == null) {
                    try {
                        synchronized (this.lock) {
                            // Short 10 ms naps while the reader is inventorying keep callback
                            // latency low. Once inventorying is false the loop drops to 200 ms,
                            // still draining frames that arrive after the stop command.
                            if (UhfUartReaderQcom.this.isInventorying()) {
                                this.lock.wait(10);
                            } else {
                                this.lock.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps running until stopRequested
                        // is set.
                        e.printStackTrace();
                    }
                } else if (UhfUartReaderQcom.this.inventoryCallback != null) {
                    // The callback runs on this background thread, not on the caller's thread, and
                    // a slow callback delays the next poll by the same amount.
                    UhfUartReaderQcom.this.inventoryCallback.callback(info);
                }
            }
            LogUtility_qcom.myLogDebug(UhfUartReaderQcom.this.logTag, "end InventoryThread!");
        }

        /**
         * Runs on the caller's thread and does not join, so the loop may still be inside
         * readTagFromBuffer or a callback when this returns.
         */
        public void stopThread() {
            LogUtility_qcom.myLogDebug(UhfUartReaderQcom.this.logTag, "InventoryThread stopThread begin");
            this.stopRequested = true;
            synchronized (this.lock) {
                // Wakes a thread parked in wait(10) or wait(200) so it sees stopRequested at once
                // instead of after the timeout.
                this.lock.notifyAll();
            }
            LogUtility_qcom.myLogDebug(UhfUartReaderQcom.this.logTag, "InventoryThread stopThread end");
        }
    }

    /**
     * Created when the class loads. getInstance() always returns this object, so all callers share
     * one port, one inventory flag and one callback.
     */
    private static UhfUartReaderQcom instance = new UhfUartReaderQcom();
    /**
     * Encoder and decoder for the request and reply frames; the port manager's check also gets its
     * version request frame from it.
     */
    private UhfProtocolParser protocolCodec = UhfProtocolParser.getInstance7();
    /**
     * Read once at construction, so later changes to the debug setting do not affect the checks
     * that use this field. getGen2 reads LogUtility_qcom.isDebug() directly instead.
     */
    private boolean debugEnabled = LogUtility_qcom.isDebug();
    /**
     * Read by InventoryThread for every tag. When it is null at start time no thread is created,
     * and queued frames are left for readTagFromBuffer() callers.
     */
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * Non-null only between startInventoryThread() and stopInventoryThread(), which keeps a second
     * consumer from being started.
     */
    private InventoryThread inventoryThread = null;
    /**
     * True from a successful start command until stopInventory() or free(). The port manager reads
     * it through the anonymous CheckConnectState below, and InventoryThread uses it to pick its
     * wait time.
     */
    private boolean inventorying = false;
    private String logTag = "RFIDWithUHFUrxUart2_qcom";
    /**
     * Owns the serial port, the receive buffer and the data handler whose reply queue sendCommand
     * and getLastResponse read from.
     */
    private UhfUartUR4Manage_qcom uartManager = new UhfUartUR4Manage_qcom();
    /**
     * Port name passed to configure() in init(); it stays null until setUart() is called.
     */
    private String uartPort = null;

    /**
     * getCW, getErrCode, setCW and uhfBlockPermalock answer with fixed values and send nothing to
     * the reader.
     */
    @Override
    public int getCW() {
        return 0;
    }

    @Override
    public int getErrCode() {
        return 0;
    }

    @Override
    public boolean setCW(int i) {
        return false;
    }

    @Override
    public boolean uhfBlockPermalock(String str, int i, int i2, int i3, String str2, int i4, int i5, int i6, int i7, byte[] bArr) {
        return false;
    }

    /**
     * Private, so the static instance is the only one. Both listeners are installed here once,
     * before any port is opened.
     */
    private UhfUartReaderQcom() {
        // The manager calls back into this object: isInventorying() reports the shared flag, and
        // heartBeatData() supplies a version request frame from the codec.
        this.uartManager.setCheckState(new SocketManageUR4.CheckConnectState() {
            @Override
            public boolean isInventorying() {
                return UhfUartReaderQcom.this.inventorying;
            }

            @Override
            public byte[] heartBeatData() {
                return UhfUartReaderQcom.this.protocolCodec.getVersionSendData();
            }
        });
        this.uartManager.setConnectionStatusListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus connectionStatus) {
                if (UhfUartReaderQcom.this.debugEnabled) {
                    LogUtility_qcom.myLogDebug(UhfUartReaderQcom.this.logTag, "onStatusChanged ConnectionStatus=" + connectionStatus);
                }
                // A disconnect reported by the port manager runs the full teardown in free(),
                // which also stops inventory and the consumer thread. Other statuses cause no
                // action beyond the optional log.
                if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                    UhfUartReaderQcom.this.free();
                }
            }
        });
    }

    public static UhfUartReaderQcom getInstance() {
        return instance;
    }

    /**
     * Status changes go through the inherited handler as a message with what=1, carrying a
     * ConnectionStatusEntity with no extra object. The receiving code therefore runs on the
     * handler's thread, not the caller's.
     */
    private void setConnectStatus(ConnectionStatus status) {
        handler.sendMessage(handler.obtainMessage(1, new ConnectionStatusEntity(status, null)));
    }

    /**
     * Shared start path for both public overloads, synchronized with stopInventory and free so the
     * flag and the thread field change together. The two ints become the two bytes of the start
     * request, and the byte cast keeps only their low eight bits, so 256 would be sent as 0.
     */
    private synchronized boolean startInventoryTag(int i, int i2, int i3) {
        if (this.uartManager == null) {
            return false;
        }
        // A second start while the flag is set is refused and leaves the running inventory
        // untouched.
        if (this.inventorying) {
            LogUtility_qcom.myLogDebug(this.logTag, "不能重复开始盘点!");
            return false;
        }
        // Stale bytes in the receive buffer are discarded first, so replies to earlier commands
        // are not later parsed as tag frames.
        this.uartManager.flushReceive();
        boolean sendData = this.uartManager.sendData(this.protocolCodec.setInventoryStartParamSendData(new byte[]{(byte) i, (byte) i2}));
        if (!sendData) {
            LogUtility_qcom.myLogDebug(this.logTag, "开始盘点 失败!");
            return false;
        }
        // The flag is set before the thread starts, so its first wait already uses the 10 ms
        // interval. If the send failed above, neither the flag nor the thread changes.
        this.inventorying = true;
        startInventoryThread();
        return sendData;
    }

    /**
     * Signals the consumer to stop and forgets it, so a later start creates a fresh thread; with a
     * null field this does nothing.
     */
    private void stopInventoryThread() {
        if (this.inventoryThread != null) {
            this.inventoryThread.stopThread();
            this.inventoryThread = null;
        }
    }

    private void startInventoryThread() {
        LogUtility_qcom.myLogDebug(this.logTag, "startInventoryThread  inventoryCallback=" + this.inventoryCallback);
        // Without a callback no thread is started, and tags must be pulled with
        // readTagFromBuffer(). A thread that still exists is reused rather than doubled.
        if (this.inventoryCallback != null && this.inventoryThread == null) {
            InventoryThread inventoryThread = new InventoryThread();
            this.inventoryThread = inventoryThread;
            inventoryThread.start();
        }
    }

    /**
     * Takes the next queued reply from the manager's data handler; readTagFromBuffer treats a null
     * result as nothing available.
     */
    private CmdInfo getLastResponse() {
        if (this.uartManager == null) {
            return null;
        }
        return this.uartManager.getDataHandler().pollCmd();
    }

    /**
     * Default overload: -1 as the second waitLatest argument and a wait limit of 2000.
     */
    private CmdInfo sendCommand(byte[] bArr) {
        return sendCommand(bArr, -1, 2000);
    }

    private CmdInfo sendCommand(byte[] bArr, int i) {
        return sendCommand(bArr, i, 2000);
    }

    /**
     * Core request and reply step behind nearly every public method. It returns null when the
     * manager is missing, the port is closed, the write fails or waitLatest yields nothing, and
     * callers turn that null into false, -1 or null. i2 is the limit handed to waitLatest: 2000 by
     * default, 500 in init and 3000 in getVersion.
     */
    private CmdInfo sendCommand(byte[] bArr, int i, int i2) {
        LogUtility_qcom.myLogDebug(this.logTag, "sendAndReceive begin");
        if (this.uartManager == null) {
            return null;
        }
        if (!this.uartManager.isOpen()) {
            return null;
        }
        boolean sent = this.uartManager.sendData(bArr);
        // A fixed 10 ms pause follows every write, even a failed one, before the result is
        // checked.
        SystemClock.sleep(10);
        if (!sent) {
            return null;
        }
        // The value to wait for is byte 4 of the outgoing frame, read unsigned, plus one: a byte
        // of 0x10 gives 17 (0x11), and 0xFF gives 256. Every frame passed in must therefore be at
        // least five bytes long.
        int i3 = (bArr[4] & 255) + 1;
        LogUtility_qcom.myLogDebug(this.logTag, "sendAndReceive begin");
        // The data handler's waitLatest picks the reply, and its result, null included, is passed
        // straight back.
        CmdInfo waitForCmdLatest = this.uartManager.getDataHandler().waitLatest(i3, i, i2);
        LogUtility_qcom.myLogDebug(this.logTag, "sendAndReceive cmdInfo=" + waitForCmdLatest);
        return waitForCmdLatest;
    }

    /**
     * Returns true at once while the port is open. Otherwise it opens uartPort at 115200 baud and
     * proves the link by asking for the version, so a port that opens but has no responding reader
     * still fails.
     */
    @Override
    public synchronized boolean init(Context context) {
        if (this.uartManager.isOpen()) {
            if (this.debugEnabled) {
                LogUtility_qcom.myLogDebug(this.logTag, "already connected!");
            }
            return true;
        }
        this.uartManager.configure(this.uartPort, 115200);
        if (!this.uartManager.openPort()) {
            return false;
        }
        // Up to two attempts, each with a limit of 500, and the first reply ends the loop with
        // CONNECTED. If both fail, DISCONNECTED is posted and the port is closed again, so the
        // next init starts from a closed port.
        for (int i = 0; i < 2; i++) {
            if (sendCommand(this.protocolCodec.getVersionSendData(), -1, 500) != null) {
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            }
        }
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        this.uartManager.closePort();
        return false;
    }

    /**
     * Teardown used both by callers and by the disconnect listener, and the order matters. The
     * stop command is sent before the port closes, the consumer thread is told to stop, and the
     * flag is cleared afterwards. It always returns true, even if the port was never opened.
     */
    @Override
    public synchronized boolean free() {
        super.free();
        stopInventory();
        stopInventoryThread();
        this.uartManager.closePort();
        this.inventorying = false;
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        return true;
    }

    @Override
    public String getVersion() {
        if (this.uartManager == null) {
            return null;
        }
        // Uses a wait limit of 3000 rather than the default 2000.
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getVersionSendData(), -1, 3000);
        if (sendCommand == null) {
            return null;
        }
        String parseVersionData = this.protocolCodec.parseVersionData(sendCommand.data);
        return parseVersionData;
    }

    /**
     * Returns -1 when the manager is missing or no reply arrives; otherwise it returns the mode
     * byte decoded by the codec.
     */
    @Override
    public int getFrequencyMode() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getFrequencyModeSendData());
        if (sendCommand == null) {
            return -1;
        }
        byte parseGetFrequencyModeData = this.protocolCodec.parseGetFrequencyModeData(sendCommand.data);
        LogUtility_qcom.myLogDebug(this.logTag, "getFrequencyMode() result :" + parseGetFrequencyModeData);
        return parseGetFrequencyModeData;
    }

    @Override
    public boolean setFrequencyMode(int i) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setFrequencyModeSendData(i));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetFrequencyModeData = this.protocolCodec.parseSetFrequencyModeData(sendCommand.data);
        LogUtility_qcom.myLogDebug(this.logTag, "setFrequencyMode()  result :" + parseSetFrequencyModeData);
        return parseSetFrequencyModeData;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag(null);
    }

    /**
     * Picks the two start-request bytes from the result options. With none requested they are (0,
     * 0), and with frequency point only they are (255, 254). Phase gives (255, 255) whether or not
     * frequency point is also set, because the phase check runs second. The private overload
     * receives i2 first.
     */
    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        int i = 0;
        int i2 = 0;
        if (inventoryParameter != null) {
            if (inventoryParameter.getResultData() != null) {
                if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                    i2 = 255;
                    i = 254;
                }
                if (inventoryParameter.getResultData().isNeedPhase()) {
                    i = 255;
                    i2 = 255;
                }
            }
        }
        // Stored before the start and restored if the start fails. readTagFromBuffer() uses it to
        // decide which extra fields each tag frame carries.
        InventoryParameter previousParameter = this.inventoryParameter;
        this.inventoryParameter = inventoryParameter;
        if (!startInventoryTag(i2, i, 6)) {
            this.inventoryParameter = previousParameter;
            return false;
        }
        return true;
    }

    /**
     * Sends the soft-reset request and returns the codec's reading of the reply. It is
     * synchronized, so it cannot interleave with a start, stop or free.
     */
    @Override
    public synchronized boolean factoryReset() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getSetSoftResetSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetSoftResetData(sendCommand.data);
    }

    @Override
    public boolean setFastInventoryMode(boolean flag) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.requestSetFastInventoryMode(flag));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.responseSetFastInventoryMode(sendCommand.data);
    }

    @Override
    public int getFastInventoryMode() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.requestGetFastInventoryMode());
        if (sendCommand == null) {
            return -1;
        }
        return this.protocolCodec.responseGetFastInventoryMode(sendCommand.data);
    }

    /**
     * Non-blocking poll used by InventoryThread, and open to callers when no callback is set. Each
     * call removes one reply and parses it with the antenna field enabled and the
     * inventoryParameter stored by the last successful start. It returns null when nothing is
     * queued, or whatever the codec returns otherwise.
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo lastResponse = getLastResponse();
        if (lastResponse == null) {
            return null;
        }
        TagInfoRule tagInfoRule = new TagInfoRule();
        tagInfoRule.setContainAnt(true);
        tagInfoRule.setInventoryParameter(this.inventoryParameter);
        UHFTAGInfo tagInfo = this.protocolCodec.parseTagEpcTidUser(lastResponse, tagInfoRule);
        return tagInfo;
    }

    /**
     * Reflects only whether the port is open, not the last status posted through the handler.
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        if (this.uartManager.isOpen()) {
            return ConnectionStatus.CONNECTED;
        }
        return ConnectionStatus.DISCONNECTED;
    }

    @Override
    public boolean isInventorying() {
        return this.inventorying;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback iUHFInventoryCallback) {
        this.inventoryCallback = iUHFInventoryCallback;
    }

    /**
     * The send result is not used: the flag is cleared and true is returned whenever the manager
     * exists, even if no inventory was running. The consumer thread is left running and just
     * switches to its slower wait.
     */
    @Override
    public synchronized boolean stopInventory() {
        if (this.uartManager == null) {
            return false;
        }
        this.uartManager.sendData(this.protocolCodec.getStopInventorySendData());
        this.inventorying = false;
        return true;
    }

    /**
     * Returns null for a null or empty list and for a negative mode. Any other mode except 16, 32,
     * 48 or 64 throws IllegalArgumentException, so 8 throws while -1 returns null. Valid input is
     * encoded by the codec's generateLockCode.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> arrayList, int i) {
        if (arrayList == null) {
            return null;
        }
        if (arrayList.size() == 0) {
            return null;
        }
        if (i >= 0) {
            if (!(i == 16 || i == 32 || i == 48 || i == 64)) {
                throw new IllegalArgumentException("lockMode error");
            }
            String generateLockCode = UhfProtocolParser.getInstance7().generateLockCode(arrayList, i);
            return generateLockCode;
        }
        return null;
    }

    @Override
    public boolean lockMem(String str, int i, int i2, int i3, String str2, String str3) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getLockSendData(str, i, i2, i3, str2, str3));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseLockData(sendCommand.data);
    }

    /**
     * Delegates with 1, 0, 0 and an empty string as the middle arguments, passing str first and
     * str2 last.
     */
    @Override
    public boolean lockMem(String str, String str2) {
        StringUtility.hexString2Chars(str);
        StringUtility.hexString2Chars(str2);
        return lockMem(str, 1, 0, 0, "", str2);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getInventorySingleTagSendData());
        if (sendCommand == null) {
            return null;
        }
        UHFTAGInfo parseInventorySingleTagData = this.protocolCodec.parseInventorySingleTagData(sendCommand.data);
        return parseInventorySingleTagData;
    }

    /**
     * Only a non-empty string that passes the hex check is used; anything else returns null
     * without touching the port. It forwards 1, 0, 0 and "00" as the four arguments after str.
     */
    @Override
    public String readData(String str, int i, int i2, int i3) {
        if (StringUtility.isEmpty(str)) {
            return null;
        }
        if (StringUtility.isHexNumberRex(str)) {
            return readData(str, 1, 0, 0, "00", i, i2, i3);
        }
        return null;
    }

    @Override
    public String readData(String str, int i, int i2, int i3, String str2, int i4, int i5, int i6) {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getReadSendData(str, i, i2, i3, str2, i4, i5, i6));
        if (sendCommand == null) {
            return null;
        }
        String parseReadData = this.protocolCodec.parseReadData(sendCommand.data);
        return parseReadData;
    }

    /**
     * Both str and the data must be non-empty. It forwards 1, 32, 0 and "00" after str, unlike
     * readData's 1, 0, 0.
     */
    @Override
    public boolean writeData(String str, int i, int i2, int i3, String str2) {
        if (StringUtility.isEmpty(str)) {
            return false;
        }
        if (StringUtility.isEmpty(str2)) {
            return false;
        }
        return writeData(str, 1, 32, 0, "00", i, i2, i3, str2);
    }

    @Override
    public boolean writeData(String str, int i, int i2, int i3, String str2, int i4, int i5, int i6, String str3) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getWriteSendData(str, i, i2, i3, str2, i4, i5, i6, str3));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseWriteData(sendCommand.data);
    }

    /**
     * The data length must be a non-zero multiple of four characters, or IllegalArgumentException
     * is thrown. The word count, shifted left by three, becomes a prefix byte that is followed by
     * "00" and the data; for "11223344", 8 characters are 4 bytes and 2 words, so the prefix byte
     * is 16. The word count passed on is recomputed from the prefixed string, so it covers the
     * prefix and the "00" too.
     */
    @Override
    public boolean writeDataToEpc(String str, int i, int i2, int i3, String str2, String str3) {
        if (str3 == null || str3.length() == 0 || str3.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        int length = str3.length() / 2;
        int i4 = length / 2;
        String byte2HexString = StringUtility.byte2HexString((byte) (i4 << 3));
        str3 = new StringBuilder(String.valueOf(byte2HexString)).append("00").append(str3).toString();
        int length2 = str3.length() / 2;
        return writeData(str, i, i2, i3, str2, 1, 1, length2 / 2, str3);
    }

    /**
     * Uses 0, 0, 0 and "00" as the arguments between str and the data.
     */
    @Override
    public boolean writeDataToEpc(String str, String str2) {
        return writeDataToEpc(str, 0, 0, 0, "00", str2);
    }

    /**
     * The second, sixth and eighth arguments are narrowed to char, keeping their low 16 bits, so
     * -1 becomes 65535 and 70000 becomes 4464.
     */
    @Override
    public boolean blockWriteData(String str, int i, int i2, int i3, String str2, int i4, int i5, int i6, String str3) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.blockWriteDataSendData(str, (char) i, i2, i3, str2, (char) i4, i5, (char) i6, str3));
        if (sendCommand == null) {
            return false;
        }
        boolean parseBlockWriteData = this.protocolCodec.parseBlockWriteData(sendCommand.data);
        return parseBlockWriteData;
    }

    /**
     * Applies the same char narrowing as blockWriteData to i, i4 and i6.
     */
    @Override
    public boolean eraseData(String str, int i, int i2, int i3, String str2, int i4, int i5, int i6) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.blockEraseDataSendData(str, (char) i, i2, i3, str2, (char) i4, i5, (char) i6));
        if (sendCommand == null) {
            return false;
        }
        boolean parseBlockEraseDataData = this.protocolCodec.parseBlockEraseDataData(sendCommand.data);
        return parseBlockEraseDataData;
    }

    /**
     * Puts 1, 0, 0 and "00" ahead of the three caller values.
     */
    @Override
    public boolean eraseData(String str, int i, int i2, int i3) {
        return eraseData(str, 1, 0, 0, "00", i, i2, i3);
    }

    /**
     * Only the first int is narrowed to char before encoding.
     */
    @Override
    public boolean setFilter(int i, int i2, int i3, String str) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setFilterSendData((char) i, i2, i3, str));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetFilterData = this.protocolCodec.parseSetFilterData(sendCommand.data);
        return parseSetFilterData;
    }

    /**
     * Uses 0, 0, 0 and "00" for the arguments after str.
     */
    @Override
    public boolean killTag(String str) {
        return killTag(str, 0, 0, 0, "00");
    }

    @Override
    public boolean killTag(String str, int i, int i2, int i3, String str2) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getKillSendData(str, i, i2, i3, str2));
        if (sendCommand == null) {
            return false;
        }
        boolean parseKillData = this.protocolCodec.parseKillData(sendCommand.data);
        return parseKillData;
    }

    @Override
    public boolean setProtocol(int i) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setProtocolSendData(i));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetProtocolData = this.protocolCodec.parseSetProtocolData(sendCommand.data);
        LogUtility_qcom.myLogDebug(this.logTag, "setProtocol()   result:" + parseSetProtocolData);
        return parseSetProtocolData;
    }

    @Override
    public int getProtocol() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getProtocolSendData());
        if (sendCommand == null) {
            return -1;
        }
        int parseGetProtocolData = this.protocolCodec.parseGetProtocolData(sendCommand.data);
        return parseGetProtocolData;
    }

    /**
     * The frequency is scaled by 1000 and truncated toward zero. 920.625 becomes 920625, and any
     * fraction beyond three decimals is dropped.
     */
    @Override
    public boolean setFreHop(float f) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setJumpFrequencySendData((int) (1000.0f * f)));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetJumpFrequencyData(sendCommand.data);
    }

    @Override
    public boolean setRFLink(int i) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setRFLinkSendData(i));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetRFLinkData(sendCommand.data);
    }

    @Override
    public int getRFLink() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getRFLinkSendData());
        if (sendCommand == null) {
            return -1;
        }
        int parseGetRFLinkData = this.protocolCodec.parseGetRFLinkData(sendCommand.data);
        return parseGetRFLinkData;
    }

    /**
     * Encoded as 1 for true and 0 for false.
     */
    @Override
    public boolean setFastID(boolean flag) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setFastIdSendData(flag ? 1 : 0));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseFastIdData(sendCommand.data);
    }

    /**
     * Encoded as char 1 for true and char 0 for false.
     */
    @Override
    public boolean setTagFocus(boolean flag) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setTagfocusSendData(flag ? (char) 1 : (char) 0));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetTagfocusData(sendCommand.data);
    }

    @Override
    public boolean setEPCMode() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setEPCModeSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetEPCModeData(sendCommand.data);
    }

    @Override
    public boolean setEPCAndTIDMode() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setEPCAndTIDModeSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetEPCAndTIDModeData(sendCommand.data);
    }

    @Override
    public boolean setEPCAndTIDUserMode(int i, int i2) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setEPCAndTIDUserModeSendData(i, i2));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetEPCAndTIDUserModeData(sendCommand.data);
    }

    /**
     * Byte 0 of the parsed reply is the mode. Only when it equals 2 are bytes 1 and 2 read,
     * unsigned, as user offset and length; a reply of {2, 0x10, 0x04} gives offset 16 and length
     * 4.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(this.logTag, "getEPCAndTIDUserMode");
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getEPCTIDModeSendData((char) 0, (char) 0));
        if (sendCommand == null) {
            return null;
        }
        byte[] parseGetEPCTIDModeData = this.protocolCodec.parseGetEPCTIDModeData(sendCommand.data);
        if (parseGetEPCTIDModeData == null) {
            return null;
        }
        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(parseGetEPCTIDModeData[0]);
        if (parseGetEPCTIDModeData[0] == (byte) 2) {
            builder.setUserOffset(parseGetEPCTIDModeData[1] & 255);
            builder.setUserLength(parseGetEPCTIDModeData[2] & 255);
        }
        return builder.build();
    }

    @Override
    public int getTemperature() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getTemperatureSendData());
        if (sendCommand == null) {
            return -1;
        }
        int parseTemperatureData = this.protocolCodec.parseTemperatureData(sendCommand.data);
        return parseTemperatureData;
    }

    /**
     * All fourteen settings are read from the entity and narrowed to char in the fixed order the
     * codec encodes, so gen2Entity must not be null.
     */
    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        int selectTarget = gen2Entity.getSelectTarget();
        int selectAction = gen2Entity.getSelectAction();
        int selectTruncate = gen2Entity.getSelectTruncate();
        int q = gen2Entity.getQ();
        int startQ = gen2Entity.getStartQ();
        int minQ = gen2Entity.getMinQ();
        int maxQ = gen2Entity.getMaxQ();
        int queryDR = gen2Entity.getQueryDR();
        int queryM = gen2Entity.getQueryM();
        int queryTRext = gen2Entity.getQueryTRext();
        int querySel = gen2Entity.getQuerySel();
        int querySession = gen2Entity.getQuerySession();
        int queryTarget = gen2Entity.getQueryTarget();
        int linkFrequency = gen2Entity.getLinkFrequency();
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setGen2SendData((char) selectTarget, (char) selectAction, (char) selectTruncate, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM, (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetGen2Data(sendCommand.data);
    }

    @Override
    public Gen2Entity getGen2() {
        Gen2Entity gen2Entity = null;
        if (this.uartManager == null) {
            return gen2Entity;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getGen2SendData());
        if (sendCommand == null) {
            return gen2Entity;
        }
        // The codec result must hold at least fourteen values. Index n maps to the same field
        // position that setGen2 sends, so the two methods use one order.
        byte[] parseGetGen2Data = this.protocolCodec.parseGetGen2Data(sendCommand.data);
        if (parseGetGen2Data == null) {
            return gen2Entity;
        }
        // Building the dump string is skipped unless debug logging is on.
        if (LogUtility_qcom.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("target data[0]=").append(String.valueOf(parseGetGen2Data[0])).append(",action data[1]=").append(String.valueOf(parseGetGen2Data[1])).append(",t data[2]=").append(String.valueOf(parseGetGen2Data[2])).append(",q data[3]=").append(String.valueOf(parseGetGen2Data[3])).append(",startQ data[4]=").append(String.valueOf(parseGetGen2Data[4])).append(",minQ data[5]=").append(String.valueOf(parseGetGen2Data[5])).append(",maxQ data[6]=").append(String.valueOf(parseGetGen2Data[6])).append(",dr data[7]=").append(String.valueOf(parseGetGen2Data[7])).append(",coding data[8]=").append(String.valueOf(parseGetGen2Data[8])).append(", p data[9]=").append(String.valueOf(parseGetGen2Data[9])).append(",Sel data[10]=").append(String.valueOf(parseGetGen2Data[10])).append(",Session data[11]=").append(String.valueOf(parseGetGen2Data[11])).append(",g data[12]=").append(String.valueOf(parseGetGen2Data[12])).append(",linkFrequency data[13]=").append(String.valueOf(parseGetGen2Data[13]));
            if (LogUtility_qcom.isDebug()) {
                Log.d(this.logTag, stringBuilder.toString());
            }
        }
        char[] bytesTochars = StringUtility.bytesTochars(parseGetGen2Data, parseGetGen2Data.length);
        Gen2Entity gen2Entity2 = new Gen2Entity();
        gen2Entity2.setSelectTarget(bytesTochars[0]);
        gen2Entity2.setSelectAction(bytesTochars[1]);
        gen2Entity2.setSelectTruncate(bytesTochars[2]);
        gen2Entity2.setQ(bytesTochars[3]);
        gen2Entity2.setStartQ(bytesTochars[4]);
        gen2Entity2.setMinQ(bytesTochars[5]);
        gen2Entity2.setMaxQ(bytesTochars[6]);
        gen2Entity2.setQueryDR(bytesTochars[7]);
        gen2Entity2.setQueryM(bytesTochars[8]);
        gen2Entity2.setQueryTRext(bytesTochars[9]);
        gen2Entity2.setQuerySel(bytesTochars[10]);
        gen2Entity2.setQuerySession(bytesTochars[11]);
        gen2Entity2.setQueryTarget(bytesTochars[12]);
        gen2Entity2.setLinkFrequency(bytesTochars[13]);
        return gen2Entity2;
    }

    /**
     * Sends the jump request with 1; uhfJump2BootSTM32 sends 0, and the overload below sends any
     * value, all parsed the same way.
     */
    @Override
    public boolean uhfJump2Boot() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.uhfJump2BootSendData((char) 1));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFJump2BootData(sendCommand.data);
    }

    @Override
    public boolean uhfJump2Boot(int i) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.uhfJump2BootSendData((char) i));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFJump2BootData(sendCommand.data);
    }

    @Override
    public boolean uhfStartUpdate() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.uhfStartUpdateSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFStartUpdateData(sendCommand.data);
    }

    /**
     * Every chunk is sent as exactly 64 bytes. Shorter input is zero-padded, so 10 bytes become 10
     * data bytes plus 54 zeros, and anything past byte 64 is ignored. bArr must not be null.
     */
    @Override
    public boolean uhfUpdating(byte[] bArr) {
        if (this.uartManager == null) {
            return false;
        }
        byte[] bArr2 = new byte[64];
        if (bArr.length < 64) {
            for (int i = 0; i < bArr.length; i++) {
                bArr2[i] = bArr[i];
            }
        } else {
            for (int i2 = 0; i2 < 64; i2++) {
                bArr2[i2] = bArr[i2];
            }
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.uhfUpdatingSendData(bArr2));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFUpdatingData(sendCommand.data);
    }

    @Override
    public boolean uhfStopUpdate() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.UHFStopUpdateSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFStopUpdateData(sendCommand.data);
    }

    /**
     * Stores the callback in the field inherited from UhfBase.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        this.statusCallback = connectionStatusCallback;
    }

    @Override
    public boolean enableBeep() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getBeepSendData(true));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseBeepData(sendCommand.data);
    }

    @Override
    public boolean disableBeep() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getBeepSendData(false));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseBeepData(sendCommand.data);
    }

    /**
     * Only a parsed status of exactly 1 counts as on. Any failure also returns false, the same as
     * a reader that reports the beep off.
     */
    @Override
    public boolean isEnableBeep() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getReaderBeepStatusSendData());
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseGetReaderBeepStatusData(sendCommand.data) == 1;
    }

    /**
     * A null entity is refused before anything is sent.
     */
    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIPEntity) {
        if (this.uartManager == null) {
            return false;
        }
        if (readerIPEntity == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setReaderIpSendData(readerIPEntity));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseSetReaderIpData(sendCommand.data);
    }

    @Override
    public ReaderIPEntity getUhfReaderIP() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getReaderIpSendData());
        if (sendCommand == null) {
            return null;
        }
        ReaderIPEntity parseGetReaderIpData = this.protocolCodec.parseGetReaderIpData(sendCommand.data);
        return parseGetReaderIpData;
    }

    /**
     * Gets the codec from UhfProtocolParser.getInstance7() on each call, the same factory the
     * protocolCodec field is set from. The work mode, trigger, IO and antenna-connect methods do
     * the same.
     */
    @Override
    public ReaderIPEntity getDestIP() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().getReaderDestIpSendData());
        if (sendCommand == null) {
            return null;
        }
        ReaderIPEntity parseGetReaderDestIpData = UhfProtocolParser.getInstance7().parseGetReaderDestIpData(sendCommand.data);
        return parseGetReaderDestIpData;
    }

    @Override
    public boolean setDestIP(ReaderIPEntity readerIPEntity) {
        if (this.uartManager == null) {
            return false;
        }
        if (readerIPEntity == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().setReaderDestIpSendData(readerIPEntity));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetReaderDestIpData = UhfProtocolParser.getInstance7().parseSetReaderDestIpData(sendCommand.data);
        return parseSetReaderDestIpData;
    }

    /**
     * Works as a read, then modify, then write. The current 16 states are fetched with getANT, and
     * each entry in list overwrites the enable flag of the antenna with the same name, while
     * antennas missing from list keep their current state. If list names an antenna twice, the
     * later entry wins. The call is refused for null, for more than 16 entries, or when the
     * current states cannot be read.
     */
    @Override
    public boolean setANT(List<AntennaState> list) {
        if (this.uartManager == null) {
            return false;
        }
        if (list == null) {
            return false;
        }
        if (list.size() > 16) {
            return false;
        }
        byte b = (byte) 0;
        byte b2 = (byte) 0;
        byte[] bArr = new byte[]{b, b2};
        List ant = getANT();
        if (ant == null) {
            LogUtility_qcom.myLogDebug(this.logTag, "getANT fail");
            return false;
        }
        for (AntennaState antennaState : (List<AntennaState>) ant) {
            for (AntennaState antennaState2 : list) {
                if (antennaState.getAntennaName() == antennaState2.getAntennaName()) {
                    antennaState.setEnable(antennaState2.isEnable());
                }
            }
        }
        // Builds the two-byte mask: ANT1 to ANT8 set bits 0 to 7 of byte 1, and ANT9 to ANT16 set
        // bits 0 to 7 of byte 0. With ANT1, ANT3 and ANT10 enabled the mask is {0x02, 0x05}.
        for (int i = 0; i < ant.size(); i++) {
            LogUtility_qcom.myLogDebug(this.logTag, new StringBuilder(String.valueOf(((AntennaState) ant.get(i)).getAntennaName())).append(" :").append(((AntennaState) ant.get(i)).isEnable()).toString());
            if (((AntennaState) ant.get(i)).isEnable()) {
                if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT1) {
                    bArr[1] = (byte) (bArr[1] | 1);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT2) {
                    bArr[1] = (byte) (bArr[1] | 2);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT3) {
                    bArr[1] = (byte) (bArr[1] | 4);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT4) {
                    bArr[1] = (byte) (bArr[1] | 8);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT5) {
                    bArr[1] = (byte) (bArr[1] | 16);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT6) {
                    bArr[1] = (byte) (bArr[1] | 32);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT7) {
                    bArr[1] = (byte) (bArr[1] | 64);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT8) {
                    bArr[1] = (byte) (bArr[1] | 128);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT9) {
                    bArr[0] = (byte) (bArr[0] | 1);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT10) {
                    bArr[0] = (byte) (bArr[0] | 2);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT11) {
                    bArr[0] = (byte) (bArr[0] | 4);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT12) {
                    bArr[0] = (byte) (bArr[0] | 8);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT13) {
                    bArr[0] = (byte) (bArr[0] | 16);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT14) {
                    bArr[0] = (byte) (bArr[0] | 32);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT15) {
                    bArr[0] = (byte) (bArr[0] | 64);
                } else if (((AntennaState) ant.get(i)).getAntennaName() == AntennaEnum.ANT16) {
                    bArr[0] = (byte) (bArr[0] | 128);
                }
            }
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setAntSendData((char) 1, bArr));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetAntData = this.protocolCodec.parseSetAntData(sendCommand.data);
        return parseSetAntData;
    }

    /**
     * Reverses the mask built in setANT, so {0x02, 0x05} marks ANT1, ANT3 and ANT10 enabled. The
     * list always has 16 entries in ANT1 to ANT16 order, and a reply shorter than two bytes yields
     * null.
     */
    @Override
    public List<AntennaState> getANT() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getAntSendData());
        if (sendCommand == null) {
            return null;
        }
        byte[] parseGetAntData = this.protocolCodec.parseGetAntData(sendCommand.data);
        if (parseGetAntData == null || parseGetAntData.length < 2) {
            return null;
        }
        List arrayList = new ArrayList();
        arrayList.add(new AntennaState(AntennaEnum.ANT1, (parseGetAntData[1] & 1) == 1));
        arrayList.add(new AntennaState(AntennaEnum.ANT2, (parseGetAntData[1] & 2) == 2));
        arrayList.add(new AntennaState(AntennaEnum.ANT3, (parseGetAntData[1] & 4) == 4));
        arrayList.add(new AntennaState(AntennaEnum.ANT4, (parseGetAntData[1] & 8) == 8));
        arrayList.add(new AntennaState(AntennaEnum.ANT5, (parseGetAntData[1] & 16) == 16));
        arrayList.add(new AntennaState(AntennaEnum.ANT6, (parseGetAntData[1] & 32) == 32));
        arrayList.add(new AntennaState(AntennaEnum.ANT7, (parseGetAntData[1] & 64) == 64));
        arrayList.add(new AntennaState(AntennaEnum.ANT8, (parseGetAntData[1] & 128) == 128));
        arrayList.add(new AntennaState(AntennaEnum.ANT9, (parseGetAntData[0] & 1) == 1));
        arrayList.add(new AntennaState(AntennaEnum.ANT10, (parseGetAntData[0] & 2) == 2));
        arrayList.add(new AntennaState(AntennaEnum.ANT11, (parseGetAntData[0] & 4) == 4));
        arrayList.add(new AntennaState(AntennaEnum.ANT12, (parseGetAntData[0] & 8) == 8));
        arrayList.add(new AntennaState(AntennaEnum.ANT13, (parseGetAntData[0] & 16) == 16));
        arrayList.add(new AntennaState(AntennaEnum.ANT14, (parseGetAntData[0] & 32) == 32));
        arrayList.add(new AntennaState(AntennaEnum.ANT15, (parseGetAntData[0] & 64) == 64));
        arrayList.add(new AntennaState(AntennaEnum.ANT16, (parseGetAntData[0] & 128) == 128));
        return arrayList;
    }

    /**
     * Power is clamped to 1..30 before encoding, so 35 is sent as 30 and 0 or any negative value
     * as 1. A null antenna is refused.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antennaEnum, int i) {
        LogUtility_qcom.myLogDebug(this.logTag, "setPower");
        if (this.uartManager == null) {
            return false;
        }
        if (antennaEnum == null) {
            return false;
        }
        int i2 = i;
        if (i2 > 30) {
            i2 = 30;
        } else if (i2 < 1) {
            i2 = 1;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.setAntennaPowerSendData(antennaEnum.getValue(), i2));
        if (sendCommand == null) {
            return false;
        }
        boolean parseSetPowerData = this.protocolCodec.parseSetPowerData(sendCommand.data);
        System.out.println("setPower() err :" + parseSetPowerData);
        return parseSetPowerData;
    }

    /**
     * Fetches the full list and returns the power of the first entry whose antenna matches. -1
     * covers a failed read, an empty list and an antenna absent from the reply.
     */
    @Override
    public int getAntennaPower(AntennaEnum antennaEnum) {
        if (this.uartManager == null) {
            return -1;
        }
        List antennaPower = getAntennaPower();
        if (antennaPower != null && antennaPower.size() != 0) {
            Iterator it = antennaPower.iterator();
            while (it.hasNext()) {
                AntennaPowerEntity antennaPowerEntity = (AntennaPowerEntity) it.next();
                if (antennaPowerEntity.getAnt() == antennaEnum) {
                    return antennaPowerEntity.getPower();
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * One request returns the codec's parse of the power reply for all antennas; the
     * single-antenna lookup above is built on it.
     */
    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getPowerSendData());
        if (sendCommand == null) {
            return null;
        }
        return this.protocolCodec.parseAntennaPowerData(sendCommand.data);
    }

    @Override
    public int getWorkMode() {
        if (this.uartManager == null) {
            return -1;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().getWorkModeSendData());
        if (sendCommand == null) {
            return -1;
        }
        int parseGetWorkModeReceiveData = UhfProtocolParser.getInstance7().parseGetWorkModeReceiveData(sendCommand.data);
        return parseGetWorkModeReceiveData;
    }

    @Override
    public boolean setWorkMode(int i) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().setWorkModeSendData(i));
        if (sendCommand == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetWorkModeReceiveData(sendCommand.data);
    }

    @Override
    public boolean setTriggerWorkModePara(int i, int i2, int i3, int i4) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().setTriggerWorkModeParaSendData(i, i2, i3, i4));
        if (sendCommand == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetTriggerWorkModeParaReceiveData(sendCommand.data);
    }

    @Override
    public int[] getTriggerWorkModePara() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().getTriggerWorkModeParaSendData());
        if (sendCommand == null) {
            return null;
        }
        int[] parseGetTriggerWorkModeParaReceiveData = UhfProtocolParser.getInstance7().parseGetTriggerWorkModeParaReceiveData(sendCommand.data);
        return parseGetTriggerWorkModeParaReceiveData;
    }

    @Override
    public byte[] getInputStatus() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().getIOControlSendData());
        if (sendCommand == null) {
            return null;
        }
        byte[] parseGetIOControlReceiveData = UhfProtocolParser.getInstance7().parseGetIOControlReceiveData(sendCommand.data);
        return parseGetIOControlReceiveData;
    }

    /**
     * The first two encoded bytes are fixed at 1 and 1; only b varies.
     */
    @Override
    public boolean setRelayStatus(byte b) {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().setIOControlSendData((byte) 1, (byte) 1, b));
        if (sendCommand == null) {
            return false;
        }
        return UhfProtocolParser.getInstance7().parseSetIOControlReceiveData(sendCommand.data);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        if (this.uartManager == null) {
            return false;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.uhfJump2BootSendData((char) 0));
        if (sendCommand == null) {
            return false;
        }
        return this.protocolCodec.parseUHFJump2BootData(sendCommand.data);
    }

    /**
     * Same request and reply pattern as getVersion, but with the default wait limit of 2000.
     */
    @Override
    public String getSTM32Version() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(this.protocolCodec.getSTM32VersionSendData());
        if (sendCommand == null) {
            return null;
        }
        String parseSTM32VersionData = this.protocolCodec.parseSTM32VersionData(sendCommand.data);
        if (this.debugEnabled) {
            LogUtility_qcom.myLogDebug(this.logTag, "getVersion() vesionString:" + parseSTM32VersionData);
        }
        return parseSTM32VersionData;
    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        if (this.uartManager == null) {
            return null;
        }
        CmdInfo sendCommand = sendCommand(UhfProtocolParser.getInstance7().getAntennaConnectStateSendData());
        if (sendCommand == null) {
            return null;
        }
        List parseGetAntennaConnectStateReceiveData = UhfProtocolParser.getInstance7().parseGetAntennaConnectStateReceiveData(sendCommand.data);
        return parseGetAntennaConnectStateReceiveData;
    }

    /**
     * Takes effect only at the next init() that opens the port; while a port is open, init returns
     * early and keeps its settings.
     */
    @Override
    public void setUart(String str) {
        this.uartPort = str;
    }
}
