/*
 * Controls a Bluetooth LE handheld reader through request and reply commands. Each operation
 * builds a frame with UhfProtocolParserQcom, writes it through BLEService_qcom, and waits on
 * UhfBleDataHandle for a reply. That reply's code is the byte at index 4 of the sent frame plus
 * one, and the reply is then parsed. Incoming bytes reach the handle through BleDataReceiver,
 * which is registered on connect, so init must run first to create the service. Barcode scanning
 * has single, blink and trigger modes, tracked in scanMode so stopScanBarcode sends the matching
 * stop command. Static flags cache whether barcode data carries an SSI ID or a code ID prefix.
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
import com.rscja.team.qcom.datahandle.UhfBleDataHandle;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.service.BLEService_qcom;

import java.util.HashMap;

import static com.rscja.team.qcom.utility.LogUtility_qcom.myLogDebug;

public class QcomBluetoothReader implements IBluetoothReader {
    private String TAG = "DeviceAPI_BluetoothReader";
    protected BLEService_qcom mService = null;

    protected Context context = null;
    /**
     * Barcode wait in milliseconds: -1 means not yet read from the device, -2 means the read
     * failed and the 3000 ms default is used, and a positive value is the cached timeout, capped
     * at 10000.
     */
    protected int barcodeScanTimeOut = -1;

    private BluetoothReader.OnDataChangeListener onDataChangeListener = null;
    /**
     * Default reply wait in milliseconds for most commands.
     */
    protected int TimeOut = 1000;

    protected UhfProtocolParserQcom uhfProtocolParse = null;

    /**
     * Registered with the service on every connect call, so replies reach uhfRxBLEDataHandle only
     * after connect.
     */
    private BleDataReceiver bataCallBack = new BleDataReceiver();

    private QcomBarcode1D.UhfProtocolParser uhfProtocolParseBase = new QcomBarcode1D.UhfProtocolParser();
    protected UhfBleDataHandle uhfRxBLEDataHandle = null;

    private int SCANMODE_BLINK_MODE = 1;
    private int SCANMODE_SINGLE = 2;
    private int SCANMODE_TRIGGLE_MODE = 3;
    /**
     * Set by each start method and read by stopScanBarcode to pick the stop command; it starts in
     * single mode.
     */
    private int scanMode = SCANMODE_SINGLE;
    /**
     * Volatile because stopScanBarcode reads it without the lock while another thread is blocked
     * inside scanBarcodeToBytes.
     */
    private volatile boolean isScaning = false;

    /**
     * -1 means unknown and triggers a device query in checkBarcodeType; 0 or 1 is the device
     * answer; -2 means the answer was missing or out of range. Writing the matching parameter
     * resets the value to -1.
     */
    public static int isBarcodeDataContainCodeID = -1;
    public static int isBarcodeDataContainSSIID = -1;

    private static QcomBluetoothReader single;

    /**
     * Protected so subclasses can build on it; the data handle is given this reader when it is
     * created.
     */
    protected QcomBluetoothReader() {
        uhfProtocolParse = UhfProtocolParserQcom.getInstance();
        uhfRxBLEDataHandle = new UhfBleDataHandle(this, null);
    }
    public static synchronized QcomBluetoothReader getInstance() {
        if (single == null) {
            synchronized (QcomBluetoothReader.class) {
                if (single == null) {
                    single = new QcomBluetoothReader();
                }
            }
        }
        return single;
    }

    /**
     * Reads parameter 0x88, whose first byte counts 100 ms steps. For example, 25 gives 2500 ms,
     * and 200 gives 20000, which is capped to 10000. Returns -1 when there is no reply or the
     * reply is empty.
     */
    private int getBarcodeTimeOut() {
        byte[] bParamId = new byte[1];
        bParamId[0] = (byte) 0x88;
        byte[] bValue = getParameter(bParamId);
        if (bValue == null || bValue.length == 0) {
            return -1;
        }
        int timeout = (bValue[0] & 0xFF) * 100;
        myLogDebug(TAG, "getBarcodeTimeOut timeout=" + timeout);
        return timeout > 1000 * 10 ? 1000 * 10 : timeout;
    }

    /**
     * The decode callback is cleared whether or not the disable reply arrives, so no further
     * decoded barcodes are delivered after this call.
     */
    private synchronized boolean stopScanBarcodeInBlinkMode() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.disableBarcodeSendData(), 3000);
        uhfRxBLEDataHandle.setDecodeCallback(null);
        if (cmd != null) {
            return uhfProtocolParse.parseDisableBarcodeData(cmd.data);
        }
        return false;
    }

    /**
     * Leaves trigger mode by switching the device back to its single-scan setting, then drops the
     * callback.
     */
    private synchronized boolean stopScanBarcodeInTriggleMode() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setBarcodeSingleSendData(), 3000);
        uhfRxBLEDataHandle.setDecodeCallback(null);
        if (cmd != null) {
            return uhfProtocolParse.parseBarcodeSingleData(cmd.data);
        }
        return false;
    }

    /**
     * An existing service is reused; an initialize failure is only logged, so init still reports
     * success.
     */
    private void service_init(Context context) {
        if(mService == null) {
            mService = new BLEService_qcom();
        }
        if (mService.initialize(context)) {
            myLogDebug(TAG, "mService.initialize   ok");
        } else {
            myLogDebug(TAG, "mService.initialize   fail");
        }
    }

    /**
     * Writes parameter 0x9F and gives the parser the expected id and value to check the reply;
     * returns false when there is no reply.
     */
    private boolean enableBarcodeACK(boolean enable) {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setBarcodeRepeatSendData(enable), TimeOut);
        if (cmd == null) {
            return false;
        }
        return uhfProtocolParse.parseSetParameterData(cmd.data, new byte[] { (byte) 0x9F }, new byte[] { (byte) (enable ? 1 : 0) });
    }

    /**
     * Queries only the flags still at -1, so the device is asked once until a setter resets them.
     * A device SSI ID answer of 1 also turns the barcode ACK off. Results of -1 or 1000 and above
     * are stored as -2, which stops later queries.
     */
    private void checkBarcodeType() {
        if (isBarcodeDataContainSSIID == -1) {
            int code = getBarcodeTypeInSSIID();
            myLogDebug(TAG, "ContainType=" + code);
            if (code == 0 || code == 1) {
                if (code == 1) {
                    this.enableBarcodeACK(false);
                }
                isBarcodeDataContainSSIID = code;
            } else {
                isBarcodeDataContainSSIID = -2;
            }
        }
        if (isBarcodeDataContainCodeID == -1) {
            int code = getBarcodeDataCodeIdContainType();
            if (code == 0 || code == 1) {
                isBarcodeDataContainCodeID = code;
            } else {
                isBarcodeDataContainCodeID = -2;
            }
        }
    }

    protected DeviceAPI getDeviceAPI(){
        return DeviceAPI.getInstance();
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        Log.d(TAG, "init");
        service_init(this.context);
        return true;
    }

    @Override
    public boolean free() {
        if (mService != null) {
            mService.close();
            mService.stopScanDevices();
            mService.disconnect();
            return true;
        }
        return false;
    }

    @Override
    public void startScanBTDevices(ScanBTCallback callBack) {
        if (mService != null) {
            mService.startScanDevices(callBack);
        }
    }

    @Override
    public void stopScanBTDevices() {
        if (mService != null) {
            mService.stopScanDevices();
        }
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        mService.setConnectionStatusCallback(statusCallback);
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> statusCallback) {
        if (address != null && mService != null) {
            mService.connect(address, statusCallback);
            mService.setDataCallBack(bataCallBack);
        }
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        if (uhfRxBLEDataHandle != null) {
            uhfRxBLEDataHandle.setKeyEventCallback(keyEventCallback);
        }
    }

    @Override
    public boolean openLed() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.openLedSendData(), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseOpenLedData(cmd.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean closeLed() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.closeLedSendData(), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseCloseLedData(cmd.data);
        } else {
            return false;
        }
    }

    @Override
    public boolean blinkOfLed(int MSDelayOn, int MSDelayOff, int blinkTimes) {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.blinkOfLedSendData(MSDelayOn, MSDelayOff, blinkTimes), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseBlinkOfLedData(cmd.data);
        } else {
            return false;
        }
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
            return mService.getConnectionStatus();
        }
        return ConnectionStatus.DISCONNECTED;
    }

    @Override
    public synchronized int getBattery() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.getBatterySendData(), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseBatteryData(cmd.data);
        }
        return -1;
    }

    @Override
    public synchronized boolean setBeep(boolean state) {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.getBeepSendData(state), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseBeepData(cmd.data);
        } else {
            return false;
        }
    }

    @Override
    public int getBeep() {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.getBeepStatusSendData(), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseBeepStatusData(cmd.data);
        }
        return -1;
    }

    @Override
    public boolean triggerBeep(int durationTime) {
        myLogDebug(TAG, "triggerBeep durationTime=" + durationTime);
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setBeepTimeOfDurationSendData(durationTime), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseSetBeepTimeOfDuration(cmd.data);
        } else {
            return false;
        }
    }

    @Override
    public synchronized String scanBarcode() {
        byte[] btData = scanBarcodeToBytes();
        if (btData != null) {
            return new String(btData);
        }
        return null;
    }

    @Override
    public synchronized byte[] scanBarcodeToBytes() {
        // A scan already marked in progress returns null at once instead of sending a second
        // command.
        if (isScaning) {
            myLogDebug(TAG, "正在扫码...");
            return null;
        }
        myLogDebug(TAG, "isBarcodeDataContainSSIID="+isBarcodeDataContainSSIID + " isBarcodeDataContainCodeID="+isBarcodeDataContainCodeID);
        checkBarcodeType();
        isScaning = true;
        scanMode = SCANMODE_SINGLE;
        int timeOut = 3000;
        myLogDebug(TAG, "barcodeScanTimeOut="+barcodeScanTimeOut);
        if(barcodeScanTimeOut == -1){
            barcodeScanTimeOut = getBarcodeTimeOut();
            timeOut = barcodeScanTimeOut;
            myLogDebug(TAG, "getBarcodeTimeOut="+timeOut);
            if(timeOut <= 0){
                //找不到命令
                barcodeScanTimeOut = -2;
                timeOut = 3000;
            }else{
                barcodeScanTimeOut = timeOut;
            }
        }else{
            if(barcodeScanTimeOut <= 0){
                timeOut = 3000;
            }else{
                timeOut = barcodeScanTimeOut;
            }
        }
        myLogDebug(TAG, "scanBarcodeToBytes  timeOut="+timeOut);

        // Clears any callback left from blink or trigger mode before waiting for the scan reply.
        uhfRxBLEDataHandle.setDecodeCallback(null);
        CmdInfo cmd = sendAndReceiveBarcode(uhfProtocolParse.getScanBarcodeSendData(), timeOut);
        // Reset after the wait ends, whether it ended through a reply, a timeout or the interrupt
        // flag set by stopScanBarcode.
        isScaning = false;
        if (cmd != null) {
            return uhfProtocolParse.parseBarcodeData(cmd.data);
        }
        return null;
    }

    /**
     * 开启条码扫描
     *
     * @param decodeCallback 扫描到条码的回调函数
     * */
    public synchronized boolean startScanBarcodeInBlinkMode(BluetoothReader.DecodeCallback decodeCallback) {
        checkBarcodeType();
        scanMode = SCANMODE_BLINK_MODE;
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.enableBarcodeSendData(), 3000);
        // The callback is installed even if the enable reply is missing; the return value reports
        // only whether the reply parsed as success.
        uhfRxBLEDataHandle.setDecodeCallback(decodeCallback);
        if (cmd != null) {
            return uhfProtocolParse.parseEnableBarcodeData(cmd.data);
        }
        return false;
    }

    /**
     * 开启条码扫描
     *
     * @param decodeCallback 扫描到条码的回调函数
     * */
    public synchronized boolean startScanBarcodeInTriggleMode(BluetoothReader.DecodeCallback decodeCallback) {
        checkBarcodeType();
        scanMode = SCANMODE_TRIGGLE_MODE;
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setBarcodeCheckSendData(), 3000);
        // As in blink mode, the callback is set regardless of the reply, and scanMode is already
        // switched before the command is sent.
        uhfRxBLEDataHandle.setDecodeCallback(decodeCallback);
        if (cmd != null) {
            return uhfProtocolParse.parseBarcodeCheckData(cmd.data);
        }
        return false;
    }

    /**
     * 停止扫码
     *
     * @return true 停止成功，否则失败
     * */
    @Override
    public boolean stopScanBarcode() {
        if (scanMode == SCANMODE_BLINK_MODE) {
            return stopScanBarcodeInBlinkMode();
        } else if (scanMode == SCANMODE_TRIGGLE_MODE) {
            return stopScanBarcodeInTriggleMode();
        }
        // In single mode the stop command is sent without waiting for a reply, because the scan
        // thread is still blocked in sendAndReceiveBarcode and owns the reply queue. Setting
        // UhfDataHandleBase.interrupted lets that wait end early.
        if(isScaning){
            // 发送“停止扫码”的命令
            sendDataNotSyn(uhfProtocolParse.setBarcodeModeTwoSendData());
            // Must follow the send, because sendDataNotSyn itself resets interrupted to false.
            UhfDataHandleBase.interrupted = true;
            // Gives the blocked scan thread a short moment to see the flag before the caller
            // continues.
            SystemClock.sleep(50);
        }
        return true;
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean contain) {
        byte[] bParamId = new byte[1];
        bParamId[0] = (byte) 0xEE;
        byte[] bValue = new byte[1];
        bValue[0] = (byte) (contain ? 1 : 0);
        boolean state = setParameter(bParamId, bValue);
        if (state) {
            isBarcodeDataContainSSIID = -1;
        }
        return state;
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        byte[] bParamId = new byte[1];
        bParamId[0] = (byte) 0xEE;

        byte[] bValue = getParameter(bParamId);
        if (bValue == null || bValue.length == 0) {
            return -1;
        }
        myLogDebug(TAG, "getBarcodeDataContainType v=" + bValue[0]);
        if (bValue[0] == 0) {
            return 0;
        } else if (bValue[0] == 1) {
            return 1;
        } else {
            // Any value other than 0 or 1 is returned as 1000 plus byte 5, which keeps it away
            // from the valid 0 and 1. A reply shorter than 6 bytes uses byte 0.
            return bValue.length > 5 ? 1000 + bValue[5] : 1000 + bValue[0];
        }
    }

    /**
     * Reads parameter 0x2D. A device value of 2 means the code ID is included and returns 1, and 0
     * returns 0; -1 and values of 1000 or more follow the same scheme as getBarcodeTypeInSSIID.
     */
    public int getBarcodeDataCodeIdContainType() {
        byte[] bParamId = new byte[1];
        bParamId[0] = (byte) 0x2D;

        byte[] bValue = getParameter(bParamId);
        if (bValue == null || bValue.length == 0) {
            return -1;
        }
        myLogDebug(TAG, "getBarcodeDataContainType v=" + bValue[0]);
        if (bValue[0] == 0) {
            return 0;
        } else if (bValue[0] == 2) {
            return 1;
        } else {
            return bValue.length > 5 ? 1000 + bValue[5] : 1000 + bValue[0];
        }
    }

    @Override
    public synchronized BarcodeResult startScanBarcode() {
        if (isScaning) {
            myLogDebug(TAG, "startScanBarcode正在扫码...");
            return null;
        }
        byte[] btData = scanBarcodeToBytes();
        if (btData != null) {
            boolean isContainCodeID = isBarcodeDataContainCodeID == 1;
            boolean isContainSSIID = isBarcodeDataContainSSIID == 1;
            return BarcodeResult.build(btData, isContainCodeID, isContainSSIID);
        }
        return null;
    }

    @Override
    public boolean setParameter(byte[] paramId, byte[] values) {
        enableBarcodeACK(true);
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setParameterSendData(paramId, values), TimeOut);
        if (cmd != null) {
            boolean state = uhfProtocolParse.parseSetParameterData(cmd.data, paramId, values);
            if (state) {
                if (paramId.length == 1 && (paramId[0] & 0xFF) == 0x88) {
                    // Keeps the cached scan timeout in step with parameter 0x88. For example, 50
                    // gives 5000 ms, and 120 gives 12000, which is capped to 10000.
                    barcodeScanTimeOut = (values[0] & 0xFF) * 100;
                    if (barcodeScanTimeOut > 1000 * 10) {
                        barcodeScanTimeOut = 1000 * 10;
                    }
                }
                // Reads paramId[0], so paramId must hold at least one byte.
                if (paramId[0] == (byte) 0xEE) {
                    isBarcodeDataContainSSIID = -1;
                }

                if (paramId[0] == (byte) 0x2D) {
                    isBarcodeDataContainCodeID = -1;
                }
            }
            enableBarcodeACK(false);
            return state;
        }
        enableBarcodeACK(false);
        return false;
    }

    @Override
    public byte[] getParameter(byte[] paramId) {
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.setRegisterSendData(paramId), TimeOut);
        if (cmd != null) {
            return uhfProtocolParse.parseGetParameterData(cmd.data, paramId);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null frame or a failed write. Queued replies are cleared before sending
     * so a stale reply is not matched. The frame must be at least 5 bytes long; a byte 4 of 0x12,
     * for example, waits for reply code 0x13.
     */
    protected CmdInfo sendAndReceive(byte[] sendData, int timeoutMs) {
        if(sendData == null) return null;
        cleanCache();
        if (!sendData(sendData)) {
            return null;
        }
        CmdInfo info = uhfRxBLEDataHandle.waitLatest((sendData[4] & 0xFF) + 1, timeoutMs);
        return info;
    }

    /**
     * Same steps as sendAndReceive, but the wait goes through the handle's filtered lookup used
     * for barcode replies.
     */
    protected CmdInfo sendAndReceiveBarcode(byte[] sendData, int timeoutMs) {
        if(sendData == null) return null;
        cleanCache();
        if (!sendData(sendData)) {
            return null;
        }
        CmdInfo info = uhfRxBLEDataHandle.waitFiltered((sendData[4] & 0xFF) + 1, 2, timeoutMs);
        return info;
    }

    void cleanCache() {
        uhfRxBLEDataHandle.clearList();
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    /**
     * Ignores null data; bytes go to the reply handle first, then to the optional listener.
     */
    class BleDataReceiver implements BLEService_qcom.IDataCallBack {

        @Override
        public void receiveBTData(byte[] data) {
            if (data != null) {
                uhfRxBLEDataHandle.receive(data);
                if (onDataChangeListener != null)
                    onDataChangeListener.receive(data);
            }
        }

    }

    @Override
    public synchronized boolean sendData(byte[] data) {
        UhfDataHandleBase.interrupted = false;
        String errorMsg[] = new String[1];
        if (mService.writeData(data, errorMsg)) {
            return true;
        }
        return false;
    }

    /**
     * Same write without the object lock, so stopScanBarcode can send while a scan thread holds
     * that lock.
     */
    public boolean sendDataNotSyn(byte[] data) {
        UhfDataHandleBase.interrupted = false;
        String errorMsg[] = new String[1];
        if (mService.writeData(data, errorMsg)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setRemoteBluetoothName(String bleName) {
        if(mService != null) {
            return mService.setRemoteBluetoothName(bleName);
        }
        return false;
    }

    @Override
    public synchronized String getSTM32Version() {
        // Uses a short 300 ms wait; returns null when no version reply arrives.
        CmdInfo cmd = sendAndReceive(uhfProtocolParse.getSTM32VersionSendData(), 300);
        if (cmd != null) {
            return uhfProtocolParse.parseSTM32VersionData(cmd.data);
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
        if(mService != null){
            return mService.getBleHardwareVersion();
        }
        return null;
    }

    @Override
    public void connect(String address) {
        if (address != null && mService != null) {
            mService.connect(address);
            mService.setDataCallBack(bataCallBack);
        }
    }

    /**
     * 获取已连接的蓝牙设备的Mac地址
     * */
    public String getBluetoothDeviceAddress(){
        // Returns null before init has created the service.
        if(mService == null) return null;
        return mService.getBluetoothDeviceAddress();
    }

    /**
     * Reads user setting 0x17. The parsed reply must be 3 bytes long and start with 0x17; its last
     * byte is returned as 0 to 255, and any other case returns -1.
     */
    public synchronized int getKeyMode(){
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)0x17), TimeOut);
        if (cmdInfo != null) {
            byte[] params = uhfProtocolParse.parseUserSettingData(cmdInfo.data);
            if (params == null) return -1;
            if(params.length == 3){
                if(params[0] == (byte)0x17){
                    return params[2]&0xff;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public synchronized boolean setEnableKeyMode(boolean enabled){
        byte[] values = new byte[1];
        values[0] = (byte) (enabled ? 1 : 0);
        // Writes user setting 0x17 as 1 or 0; false when there is no reply.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)0x17, values), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetUserSettingData(cmdInfo.data);
        } else {
            return false;
        }
    }

    /**
     * Same checks as getKeyMode, but for user setting 0x19.
     */
    public synchronized int getTurnkey(){
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)0x19), TimeOut);
        if (cmdInfo != null) {
            byte[] params = uhfProtocolParse.parseUserSettingData(cmdInfo.data);
            if (params == null) return -1;
            if(params.length == 3){
                if(params[0] == (byte)0x19){
                    return params[2]&0xff;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public synchronized boolean setEnableTurnkey(boolean enabled){
        byte[] values = new byte[1];
        values[0] = (byte) (enabled ? 1 : 0);
        // Writes user setting 0x19 as 1 or 0; false when there is no reply.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setUserSettingSendData((byte)0x19, values), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetUserSettingData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean setVolume(int vol) {
        // Returns false when no reply arrives; otherwise the parser decides success.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.setVolumeSendData(vol), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseSetVolumeData(cmdInfo.data);
        } else {
            return false;
        }
    }

    @Override
    public synchronized int getVolume() {
        // Returns -1 when no reply arrives.
        CmdInfo cmdInfo = sendAndReceive(uhfProtocolParse.getVolumeSendData(), TimeOut);
        if (cmdInfo != null) {
            return uhfProtocolParse.parseGetVolumeData(cmdInfo.data);
        } else {
            return -1;
        }
    }

}
