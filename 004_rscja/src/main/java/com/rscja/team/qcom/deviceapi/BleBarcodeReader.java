/*
 * Drives a Bluetooth LE barcode scanner through one shared instance. Each request builds a command
 * frame with ProtocolParser and sends it through BLEService_qcom. It then blocks in
 * UhfBleDataHandle until a reply frame whose code is the sent code plus one arrives, or the
 * timeout ends. Replies reach that handle only through the inner callback that connect registers,
 * so init and connect must run before any request. Static flags cache whether barcode data carries
 * a code ID and a suffix ID, and a field caches the device scan timeout. Scanning runs in single,
 * blink or trigger mode, and stopScanBarcode picks the stop command from the last mode set.
 */
package com.rscja.team.qcom.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.deviceapi.protocol.ProtocolParserBase;
import com.rscja.team.qcom.datahandle.UhfBleDataHandle;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.service.BLEService_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 蓝牙扫描模块 注：代码中只支持单例模式
 */
public class BleBarcodeReader implements IBluetoothReader {

    private String TAG = "DeviceAPI_BluetoothReader";

    private static BleBarcodeReader single = null;

    /**
     * Static cache states shared by every scan path: -1 means not yet read from the device, 0 or 1
     * is the device answer, and -2 means the device gave some other answer. checkBarcodeType fills
     * them, and setParameter or setBarcodeTypeInSSIID resets them to -1 so they are read again.
     */
    public static int isBarcodeDataContainCodeID = -1;//码制ID
    public static int isBarcodeDataContainSSIID = -1;//后缀名ID

    /**
     * Created in service_init, so it stays null until init has run; most methods check for null,
     * but setConnectionStatusCallback and sendData do not.
     */
    protected BLEService_qcom mService = null;
    protected Context context = null;

    /**
     * Scan timeout cache in milliseconds: -1 means not read yet, -2 means the device gave no
     * usable value and 3000 ms is used, and a positive value is used directly.
     */
    protected int barcodeScanTimeOut = -1;

    private BluetoothReader.OnDataChangeListener onDataChangeListener = null;
    /**
     * Default wait in milliseconds for a reply to an ordinary command.
     */
    protected int TimeOut = 1000;

    protected ProtocolParser uhfProtocolParse = null;//UHF协议解析

    /**
     * Registered with the service in both connect overloads; it is the only path in this class by
     * which received bytes reach uhfRxBLEDataHandle.
     */
    private BluetoothDataCallBack bataCallBack = new BluetoothDataCallBack();
    private ProtocolParserBase uhfProtocolParseBase = new ProtocolParserBase();
    protected UhfBleDataHandle uhfRxBLEDataHandle = null;

    /**
     * 连续扫描模式
     */
    private int SCANMODE_BLINK_MODE = 0x01;
    /**
     * 单扫模式
     */
    private int SCANMODE_SINGLE = 0x02;
    /**
     * 触发扫描模式
     */
    private int SCANMODE_TRIGGLE_MODE = 0x03;
    /**
     * Set by each scan-start method and read by stopScanBarcode to choose which stop command to
     * send.
     */
    private int scanMode = SCANMODE_SINGLE;

    /**
     * Volatile because stopScanBarcode reads it without holding the monitor while a synchronized
     * scan on another thread sets it.
     */
    private volatile boolean isScaning = false;

    protected BleBarcodeReader() {
        uhfProtocolParse = ProtocolParser.getInstance();
        // The data handle gets this reader, and it is the buffer that sendAndReceive clears and
        // then waits on.
        uhfRxBLEDataHandle = new UhfBleDataHandle(this, null);
    }

    /**
     * Lazily creates the one instance; the method is synchronized and also does a double-checked
     * lock on the class.
     */
    public synchronized static BleBarcodeReader getInstance() {
        if (single == null) {
            synchronized (BleBarcodeReader.class) {
                if (single == null) {
                    single = new BleBarcodeReader();
                }
            }
        }
        return single;
    }

    /**
     * Reads device parameter 0x88 and turns its first byte into milliseconds at 100 ms a step,
     * capped at 10000. For example, 0x1E is 30, giving 3000 ms, while 0xFF is 255, giving 25500,
     * which is cut to 10000. Returns -1 when the read gets no reply or an empty value.
     */
    private int getBarcodeTimeOut() {

        int timeOut = -1;
        byte[] command = new byte[1];
        command[0] = (byte) 0x88;
        byte[] v = getParameter(command);
        if (v == null || v.length == 0) {
            return -1;
        }
        timeOut = ((v[0] & 0xFF) * 100);
        LogUtility_qcom.myLogDebug(TAG, "getBarcodeTimeOut timeout=" + timeOut);
        if (timeOut > 10000) {
            timeOut = 10000;
        }
        return timeOut;
    }

    /**
     * Clears the decode callback whether or not the stop reply arrives, so blink-mode results stop
     * going to the caller even on failure.
     */
    private synchronized boolean stopScanBarcodeInBlinkMode() {
        byte[] data = uhfProtocolParse.stopBlinkScanSendData();
        CmdInfo frameResponse = sendAndReceive(data, 3000);
        uhfRxBLEDataHandle.setDecodeCallback(null);
        boolean b = false;
        if (frameResponse != null) {
            b = uhfProtocolParse.parseStopBlinkScanData(frameResponse.data);
        }
        return b;
    }

    /**
     * Same flow as the blink-mode stop, using the trigger-mode stop command and parser.
     */
    private synchronized boolean stopScanBarcodeInTriggleMode() {
        byte[] data = uhfProtocolParse.stopTriggerScanSendData();
        CmdInfo frameResponse = sendAndReceive(data, 3000);
        uhfRxBLEDataHandle.setDecodeCallback(null);
        boolean b = false;
        if (frameResponse != null) {
            b = uhfProtocolParse.parseStopTriggerScanData(frameResponse.data);
        }
        return b;
    }

    /**
     * 绑定service
     *
     * @param c
     */
    private void service_init(Context c) {
        if (mService == null) {
            mService = new BLEService_qcom();
        }

        // A failed initialize is only logged, so init still returns true and later calls run
        // against an uninitialized service.
        if (mService.initialize(c)) {
            LogUtility_qcom.myLogDebug(TAG, "mService.initialize   ok");
        } else {
            LogUtility_qcom.myLogDebug(TAG, "mService.initialize   fail");
        }
    }

    /**
     * Toggles device parameter 0x9F; the reply is checked as a set-parameter echo of 0x9F with
     * value 1 or 0.
     */
    private boolean enableBarcodeACK(boolean enable) {
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.enableBarcodeAckSendData(enable), TimeOut);
        if (frameResponse == null) {
            return false;
        }
        return uhfProtocolParse.parseSetParameterData(frameResponse.data, new byte[]{(byte) 0x9F}, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    /**
     * Queries each flag only while its cache is -1, so after the first scan no extra round trips
     * happen until a reset. Any answer other than 0 or 1, including a failed read, is stored as
     * -2. This means the flag is not queried again and reads as "not present" when results are
     * built.
     */
    private void checkBarcodeType() {
        if (isBarcodeDataContainSSIID == -1) {
            //判断设备是否支持后缀ID
            int containSSIID = getBarcodeTypeInSSIID();
            LogUtility_qcom.myLogDebug(TAG, "ContainType=" + containSSIID);
            if (containSSIID == 0 || containSSIID == 1) {
                if (containSSIID == 1) {
                    // When the device reports a suffix ID, barcode ACK is switched off after the
                    // query.
                    enableBarcodeACK(false);
                }
                isBarcodeDataContainSSIID = containSSIID;
            } else {
                isBarcodeDataContainSSIID = -2;
            }
        }

        if (isBarcodeDataContainCodeID == -1) {
            //判断设备是否支持码制ID
            int containSSIID = getBarcodeDataCodeIdContainType();
            if (containSSIID == 0 || containSSIID == 1) {
                isBarcodeDataContainCodeID = containSSIID;
            } else {
                isBarcodeDataContainCodeID = -2;
            }
        }
    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        // Returns false without creating the service when the device has no Bluetooth adapter.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        Log.d(TAG, "init");
        service_init(this.context);
        return true;
    }

    @Override
    public boolean free() {
        // Returns false only when init never created the service; the close, scan stop and
        // disconnect results are not checked.
        if (mService != null) {
            mService.close();
            mService.stopScanBTDevices();
            mService.disconnect();
            return true;
        }

        return false;
    }

    @Override
    public void startScanBTDevices(ScanBTCallback callback) {
        if (mService != null) {
            mService.startScanBTDevices(callback);
        }
    }

    @Override
    public void stopScanBTDevices() {
        if (mService != null) {
            mService.stopScanBTDevices();
        }
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Requires init to have run first, because mService is used without a null check.
        mService.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> statusListener) {
        if (address == null || mService == null)
            return;
        mService.connect(address, statusListener);
        // Registers the receive callback after the connect call; without it, replies never reach
        // uhfRxBLEDataHandle, and every sendAndReceive would wait out its timeout.
        mService.setDataCallBack(bataCallBack);
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        if (uhfRxBLEDataHandle != null) {
            uhfRxBLEDataHandle.setKeyEventCallback(keyEventCallback);
        }
    }

    @Override
    public boolean openLed() {
        // LED, beep and volume commands all follow one pattern: send, wait TimeOut ms, and report
        // failure when no reply arrives or the parser rejects it.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.openLedSendData(),TimeOut);
        if (frameResponse != null) {
            if (uhfProtocolParse.parseOpenLedData(frameResponse.data)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean closeLed() {
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.closeLedSendData(),TimeOut);
        if (frameResponse != null) {
            if (uhfProtocolParse.parseCloseLedData(frameResponse.data)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean blinkOfLed(int timesOfLightsUp, int timeOfLightsUp, int lightGapTime) {
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.blinkOfLedSendData(timesOfLightsUp,timeOfLightsUp,lightGapTime),TimeOut);
        if (frameResponse != null) {
            if (uhfProtocolParse.parseBlinkOfLedData(frameResponse.data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void disconnect() {
        if (mService != null) {
            mService.disconnect();
        }
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        if (mService != null) {
            return mService.getConnectStatus();
        }
        return ConnectionStatus.DISCONNECTED;
    }

    @Override
    public synchronized int getBattery() {

        // Returns -1 when no reply arrives; otherwise the value is whatever parseBatteryData
        // derives from the reply.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getBatterySendData(), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseBatteryData(frameResponse.data);
        }
        return -1;
    }

    @Override
    public synchronized boolean setBeep(boolean isOpen) {

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getBeepSendData(isOpen), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseBeepData(frameResponse.data);
        }
        return false;
    }

    @Override
    public int getBeep() {

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getBeepStatusSendData(), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseBeepStatusData(frameResponse.data);
        }
        return -1;
    }

    @Override
    public boolean triggerBeep(int durationTime){
        LogUtility_qcom.myLogDebug(TAG,"triggerBeep durationTime="+durationTime);
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setBeepTimeOfDurationSendData(durationTime), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSetBeepTimeOfDuration(frameResponse.data);
        }
        return false;
    }

    @Override
    public synchronized String scanBarcode() {
        byte[] data = scanBarcodeToBytes();
        if (data != null) {
            // Decodes the bytes with the platform default charset.
            String str = new String(data);
            return str;
        }
        return null;
    }

    @Override
    public synchronized byte[] scanBarcodeToBytes() {
        byte[] data = scanBarcodeData();
        if (data != null) {
            // Only a cached value of exactly 1 counts as present; -1 and -2 both build the result
            // as if the ID were absent.
            boolean isCodeId = isBarcodeDataContainCodeID == 1;
            boolean isSSIID = isBarcodeDataContainSSIID == 1;
            BarcodeResult barcodeResult = BarcodeResult.build(data, isCodeId, isSSIID);
            return barcodeResult.getBarcodeBytesData();
        }
        return null;
    }

    /**
     * Not synchronized itself; the synchronized callers hold the monitor, so the isScaning check
     * mainly guards a direct call that overlaps one of them.
     */
    public byte[] scanBarcodeData() {

        if (isScaning) {
            LogUtility_qcom.myLogDebug(TAG, "正在扫码...");
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "isBarcodeDataContainSSIID=" + isBarcodeDataContainSSIID + " isBarcodeDataContainCodeID=" + isBarcodeDataContainCodeID);

        // Runs before isScaning is set, so the parameter queries use the normal reply wait rather
        // than the barcode wait.
        checkBarcodeType();

        isScaning = true;
        scanMode = SCANMODE_SINGLE;

        int timeOut = 3000;
        LogUtility_qcom.myLogDebug(TAG, "barcodeScanTimeOut=" + barcodeScanTimeOut);
        // Resolves the wait once and caches it. For example, if the device reports 2500 ms, that
        // is stored and reused. If it reports 0 or fails, -2 is stored and 3000 ms is used without
        // asking again until setParameter changes 0x88.
        if (barcodeScanTimeOut == -1) {
            timeOut = getBarcodeTimeOut();
            LogUtility_qcom.myLogDebug(TAG, "getBarcodeTimeOut=" + timeOut);
            if (timeOut <= 0) {
                barcodeScanTimeOut = -2;
                timeOut = 3000;
            } else {
                barcodeScanTimeOut = timeOut;
            }
        } else if (barcodeScanTimeOut > 0) {
            timeOut = barcodeScanTimeOut;
        }
        LogUtility_qcom.myLogDebug(TAG, "scanBarcodeToBytes  timeOut=" + timeOut);

        // Drops any decode callback left from a blink or trigger session before the single scan.
        uhfRxBLEDataHandle.setDecodeCallback(null);
        byte[] data = uhfProtocolParse.getScanBarcodeSendData();
        // Uses the filtered wait and the device-derived timeout instead of the fixed 3000 ms used
        // by the other scan modes.
        CmdInfo frameResponse = sendAndReceiveBarcode(data, timeOut);
        // Cleared right after the wait returns, whether a frame, a timeout or an interrupt ended
        // it.
        isScaning = false;
        byte[] result = null;
        if (frameResponse != null) {
            result = uhfProtocolParse.parseBarcodeData(frameResponse.data);
        }
        return result;
    }

    public synchronized boolean startScanBarcodeInBlinkMode(BluetoothReader.DecodeCallback callback) {
        checkBarcodeType();

        scanMode = SCANMODE_BLINK_MODE;
        byte[] data = uhfProtocolParse.startBlinkScanSendData();
        CmdInfo frameResponse = sendAndReceive(data, 3000);
        // The callback is installed after the start reply wait and regardless of whether the start
        // succeeded; the matching stop clears it.
        uhfRxBLEDataHandle.setDecodeCallback(callback);
        boolean b = false;
        if (frameResponse != null) {
            b = uhfProtocolParse.parseStartBlinkScanData(frameResponse.data);
        }
        return b;
    }

    public synchronized boolean startScanBarcodeInTriggleMode(BluetoothReader.DecodeCallback callback) {
        checkBarcodeType();

        scanMode = SCANMODE_TRIGGLE_MODE;
        byte[] data = uhfProtocolParse.startTriggerScanSendData();
        CmdInfo frameResponse = sendAndReceive(data, 3000);
        uhfRxBLEDataHandle.setDecodeCallback(callback);
        boolean b = false;
        if (frameResponse != null) {
            b = uhfProtocolParse.parseStartTriggerScanData(frameResponse.data);
        }
        return b;
    }

    /**
     * Not synchronized, so it can run while a synchronized single scan on another thread holds the
     * monitor; this is why the single-mode branch uses sendDataNotSyn. In that branch it sets the
     * shared interrupted flag that sendData clears, then sleeps 50 ms. It returns true when no
     * blink or trigger session is recorded, even if nothing was scanning.
     */
    @Override
    public boolean stopScanBarcode() {

        if (scanMode == SCANMODE_BLINK_MODE) {
            return stopScanBarcodeInBlinkMode();
        } else if (scanMode == SCANMODE_TRIGGLE_MODE) {
            return stopScanBarcodeInTriggleMode();
        } else if (isScaning) {
            byte[] cmd = uhfProtocolParse.stopScanBarcodeSendData();
            sendDataNotSyn(cmd);
            UhfDataHandleBase.interrupted = true;
            SystemClock.sleep(50);
        }
        return true;
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean enable) {
        byte[] command = new byte[1];
        command[0] = (byte) 0xEE;
        byte[] value = new byte[1];
        value[0] = (byte) (enable ? 1 : 0);
        // Writes parameter 0xEE; on success, the suffix cache goes back to -1 so the next scan
        // re-reads it.
        boolean b = setParameter(command, value);
        if (b) {
            isBarcodeDataContainSSIID = -1;
        }
        return b;
    }

    /**
     * Reads parameter 0xEE: returns -1 when there is no reply or an empty value, and 0 or 1 when
     * the first byte is 0 or 1.
     */
    @Override
    public int getBarcodeTypeInSSIID() {
        byte[] command = new byte[1];
        command[0] = (byte) 0xEE;
        byte[] v = getParameter(command);
        if (v == null || v.length == 0) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBarcodeDataContainType v=" + v[0]);
        if (v[0] == 0) {
            return 0;
        }
        if (v[0] == 1) {
            return 1;
        }
        // Any other value is returned offset by 1000, which never equals 0 or 1, so
        // checkBarcodeType stores -2. This reads v[5] when the reply holds at least six bytes,
        // and v[0] otherwise.
        return v.length > 5 ? 1000 + v[5] : 1000 + v[0];
    }

    /**
     * Reads parameter 0x2D: device value 0 maps to 0 and device value 2 maps to 1. Any other value
     * is offset by 1000, which checkBarcodeType stores as -2, and -1 means no reply.
     */
    public int getBarcodeDataCodeIdContainType() {
        byte[] command = new byte[1];
        command[0] = (byte) 0x2D;
        byte[] v = getParameter(command);
        if (v == null || v.length == 0) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBarcodeDataContainType v=" + v[0]);
        if (v[0] == 0) {
            return 0;
        }
        if (v[0] == 2) {
            return 1;
        }
        return v.length > 5 ? 1000 + v[5] : 1000 + v[0];
    }

    @Override
    public synchronized BarcodeResult startScanBarcode() {

        // Checked here as well as in scanBarcodeData; unlike scanBarcodeToBytes, this returns the
        // whole BarcodeResult rather than only its barcode bytes.
        if (isScaning) {
            LogUtility_qcom.myLogDebug(TAG, "startScanBarcode正在扫码...");
            return null;
        }
        byte[] data = scanBarcodeData();
        if (data != null) {
            boolean isCodeId = isBarcodeDataContainCodeID == 1;
            boolean isSSIID = isBarcodeDataContainSSIID == 1;
            BarcodeResult barcodeResult = BarcodeResult.build(data, isCodeId, isSSIID);
            return barcodeResult;
        }
        return null;
    }

    @Override
    public boolean setParameter(byte[] command, byte[] value) {
        // ACK is enabled around every parameter write and disabled afterwards even when the write
        // fails; this disable also runs after the write to 0x9F made by enableBarcodeACK itself.
        enableBarcodeACK(true);
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setParameterSendData(command, value), TimeOut);
        boolean result = false;
        if (frameResponse != null) {
            result = uhfProtocolParse.parseSetParameterData(frameResponse.data, command, value);
            if (result) {
                // A successful write to 0x88 updates the timeout cache directly with the same
                // scaling as getBarcodeTimeOut. For example, value 0x32 is 50, giving 5000 ms.
                if (command.length == 1 && (command[0] & 0xFF) == 0x88) {
                    int timeOut = ((value[0] & 0xFF) * 100);
                    if (timeOut > 10000) {
                        timeOut = 10000;
                    }
                    barcodeScanTimeOut = timeOut;
                }
                // Writes to the suffix or code ID parameters reset the matching cache so
                // checkBarcodeType re-reads it before the next scan.
                if (command[0] == (byte) 0xEE) {
                    isBarcodeDataContainSSIID = -1;
                }
                if (command[0] == (byte) 0x2D) {
                    isBarcodeDataContainCodeID = -1;
                }
            }
        }
        enableBarcodeACK(false);
        return result;
    }

    @Override
    public byte[] getParameter(byte[] command) {

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getParameterSendData(command), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseGetParameterData(frameResponse.data, command);
        }
        return null;
    }

    /**
     * Clears buffered frames first so an older reply cannot satisfy this wait. The expected reply
     * code is the unsigned byte at index 4 of the frame plus one; for example, 0x10 there waits
     * for 0x11. Returns null on a null command or a failed send.
     */
    protected CmdInfo sendAndReceive(byte[] command, int timeOut) {
        if (command == null)
            return null;
        cleanCache();
        if (sendData(command)) {
            return uhfRxBLEDataHandle.waitLatest((command[4] & 0xff) + 1, timeOut);
        } else {
            return null;
        }
    }

    /**
     * Same as sendAndReceive, but passes 0x02 as an extra filter value to waitFiltered.
     */
    protected CmdInfo sendAndReceiveBarcode(byte[] command, int timeOut) {
        if (command == null)
            return null;
        cleanCache();
        if (sendData(command)) {
            return uhfRxBLEDataHandle.waitFiltered((command[4] & 0xff) + 1, 0x02, timeOut);
        } else {
            return null;
        }
    }

    void cleanCache() {
        uhfRxBLEDataHandle.clearList();
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    /**
     * Clears the shared interrupted flag before each send, so a stop from an earlier scan does not
     * cut off this request. The error text array is filled by the service but not read here.
     */
    @Override
    public synchronized boolean sendData(byte[] data) {
        UhfDataHandleBase.interrupted = false;
        String[] errorStr = new String[1];
        if (mService.sendData(data, errorStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as sendData, but not synchronized, so it can send while another thread holds this
     * object's monitor.
     */
    public boolean sendDataNotSyn(byte[] data) {
        UhfDataHandleBase.interrupted = false;
        String[] errorStr = new String[1];
        if (mService.sendData(data, errorStr)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        if (mService != null) {
            return mService.setRemoteBluetoothName(name);
        }
        return false;
    }

    @Override
    public synchronized String getSTM32Version() {
        // Uses a 300 ms reply wait instead of the default TimeOut.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getSTM32VersionSendData(), 300);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSTM32VersionData(frameResponse.data);
        }
        return null;
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        if (mService != null) {
            return mService.getBluetoothVersion();
        }
        return null;
    }

    @Override
    public synchronized String getBleHardwareVersion() {
        if (mService != null) {
            return mService.getBleHardwareVersion();
        }
        return null;
    }

    @Override
    public void connect(String address) {
        if (address == null || mService == null)
            return;
        mService.connect(address);
        mService.setDataCallBack(bataCallBack);
    }

    // 获取蓝牙设备的地址
    public String getBluetoothDeviceAddress() {
        if (mService == null)
            return null;

        return mService.getBluetoothDeviceAddress();
    }

    /**
     * 获取按键模式
     *
     * @return >=0代表按键模式 等于-1代表命令执行失败
     */
    public synchronized int getKeyMode() {
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getUserSettingSendData((byte) 0x17), TimeOut);
        if (frameResponse != null) {
            byte[] data = uhfProtocolParse.parseGetUserSettingData(frameResponse.data);
            if (data == null)
                return -1;
            if (data.length == 3) {
                if (data[0] == 0x17) {
                    return data[2] & 0xFF;
                }
            }
        }
        return -1;
    }

    /**
     * 设置用户参数
     *
     * @param key  参数KEY
     * @param data 参数值
     * @return true 代表成功
     */
    public synchronized boolean setUserSetting(int key, byte[] data) {

        if (data == null)
            return false;

        // The key is cast to a byte, so only its low eight bits are sent.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) key, data), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSetUserSettingData(frameResponse.data);
        }

        return false;
    }

    /**
     * 获取用户参数
     *
     * @param key 参数KEY
     */
    public synchronized byte[] getUserSetting(int key) {

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getUserSettingSendData((byte) key), TimeOut);
        if (frameResponse != null) {
            byte[] data = uhfProtocolParse.parseGetUserSettingData(frameResponse.data);
            // The key echo is compared unsigned against the int key, so a key above 255 never
            // matches here.
            if (data != null && data.length >= 3 && (data[0] & 0xFF) == key) {
                int len = data[1] & 0xFF;
                LogUtility_qcom.myLogDebug(TAG, "getUserSetting len=" + len + " data.length=" + data.length);
                if ((data.length - 2) >= len) {
                    byte[] v = Arrays.copyOfRange(data, 2, len + 2);
                    LogUtility_qcom.myLogDebug(TAG, "getUserSetting resultData=" + StringUtility.bytes2HexString(v));
                    return v;
                }
                LogUtility_qcom.myLogDebug(TAG, "(data.length-2) < len");
            } else {
                if (data == null) {
                    LogUtility_qcom.myLogDebug(TAG, "data==null");
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "data.length!=3 || key" + (data[0] & 0xFF) + " !=id" + key);
                }
            }
            // When the key or length check fails, the whole parsed reply, or null, is returned
            // instead of the value slice.
            return data;
        }
        return null;

    }

    /**
     * 开关物理按键
     *
     * @param bEnable true:代表开启物理按键
     * @return true 代表成功
     */
    public synchronized boolean setEnableKeyMode(boolean bEnable) {
        byte[] data = new byte[1];
        data[0] = (byte) (bEnable ? 1 : 0);

        // Uses the same user setting 0x17 that getKeyMode reads, writing 1 to enable and 0 to
        // disable.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 0x17, data), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSetUserSettingData(frameResponse.data);
        }

        return false;
    }

    /**
     * 获取Turnkey状态
     *
     * @return 状态值，失败返回-1
     */
    public synchronized int getTurnkey() {
        // Same reply check as getKeyMode, applied to user setting 0x19.
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getUserSettingSendData((byte) 0x19), TimeOut);
        if (frameResponse != null) {
            byte[] data = uhfProtocolParse.parseGetUserSettingData(frameResponse.data);
            if (data == null)
                return -1;
            if (data.length == 3) {
                if (data[0] == 0x19) {
                    return data[2] & 0xFF;
                }
            }
        }
        return -1;
    }

    public synchronized boolean setEnableTurnkey(boolean bEnable) {
        byte[] data = new byte[1];
        data[0] = (byte) (bEnable ? 1 : 0);

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte) 0x19, data), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSetUserSettingData(frameResponse.data);
        }

        return false;
    }

    @Override
    public synchronized boolean setVolume(int volume) {

        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.setVolumeSendData(volume), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseSetVolumeData(frameResponse.data);
        }
        return false;
    }

    @Override
    public synchronized int getVolume() {
        CmdInfo frameResponse = sendAndReceive(uhfProtocolParse.getVolumeSendData(), TimeOut);
        if (frameResponse != null) {
            return uhfProtocolParse.parseGetVolumeData(frameResponse.data);
        }
        return -1;
    }

    /**
     * Receives raw bytes from the service. Each non-null chunk goes first to the data handle,
     * where waiting requests look for replies, and then to the optional listener.
     */
    class BluetoothDataCallBack implements BLEService_qcom.IDataCallBack {
        @Override
        public void receiveBTData(byte[] data) {
            if (data != null) {
                uhfRxBLEDataHandle.receive(data);
                if (onDataChangeListener != null) {
                    onDataChangeListener.receive(data);
                }
            }
        }
    }

}
