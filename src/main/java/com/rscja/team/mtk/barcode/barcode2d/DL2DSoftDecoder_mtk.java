/*
 * Wraps a soft-decode engine, reached through the ServiceTools and SoftEngine singletons, as one
 * process-wide BarcodeDecoder. open initialises the service on a private app directory, marks the
 * decoder open, hands SoftEngine a ScanningCallback and prepares the scan LED. After that,
 * scanEnable, scanDisable and the parameter methods act on the engine, and startScan and stopScan
 * drive scanning. Each engine event is parsed in ScanningCallback into an AIM ID, payload and
 * timing, then posted as a Message to a main-looper Handler. That Handler builds a BarcodeEntity
 * and calls the registered DecodeCallback. The isIdle flag and decodeStartTime are shared by
 * startScan, stopScan, close and the callback.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dawn.decoderapijni.ServiceTools;
import com.dawn.decoderapijni.SoftEngine;
import com.dawn.decoderapijni.bean.AttrHelpBean;
import com.dawn.decoderapijni.bean.CodeEnableBean;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeSymbolUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.barcode.symbol.DlBarcodeSymbol_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DL2DSoftDecoder_mtk extends BarcodeDecoder {
    private String TAG = "DL2DSoftDecoder";
    private static volatile DL2DSoftDecoder_mtk dl2DSoftDecoder;
    private DecodeCallback scanCallbackListener = null;
    /**
     * Starts false. It is set only after a successful startScan and cleared by stopScan, close and
     * every engine event. startScan only logs when it is already set.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(false);
    /**
     * startScan resets this, and the callback subtracts it from the current time. For example, a
     * start at 1000 ms and a callback at 1350 ms gives a decode time of 350 ms. Before any
     * startScan it holds the construction time.
     */
    private long decodeStartTime = System.currentTimeMillis();
    /**
     * Fetched lazily on the first open and kept after close, so later opens reuse and
     * re-initialise the same LED.
     */
    private ScanLed scanLed = null;

    // 在主线程把解码结果或错误码回调给调用者
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message code picks resultCode: 1 gives 1 (a decode), 2 gives -1, 4 gives 0, and
            // any other code gives -2. Each non-success case copies the code into errCode.
            switch (msg.what) {
                case 1: {
                    // These Bundle keys must match the ones ScanningCallback writes. A missing
                    // byte array would make the String constructor throw.
                    byte[] msgBytes = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    int decodeTime = msg.getData().getInt("decodeTime");
                    // Uses the platform default charset, so the raw bytes are also kept in
                    // barcodeBytesData for binary payloads.
                    String data = new String(msgBytes);
                    LogUtility_mtk.myLogDebug(TAG, "aimId:" + aimId + " data:" + data);
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setResultCode(1);
                        entity.setBarcodeData(data);
                        entity.setBarcodeBytesData(msgBytes);
                        // The symbology id is looked up from the AIM ID, and the display name is
                        // then looked up from that id.
                        entity.setBarcodeSymbology(DlBarcodeSymbol_mtk.getInstance().getSymbolIdByAIM(aimId));
                        entity.setBarcodeName(BarcodeSymbolUtility.getInstance()
                                .getBarcodeName(entity.getBarcodeSymbology()));
                        entity.setAimId(aimId);
                        entity.setDecodeTime(decodeTime);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                }
                case 2:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(2);
                        entity.setResultCode(-1);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 4:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(4);
                        entity.setResultCode(0);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                // Covers the codes ScanningCallback sends through sendMsg. For example, a null
                // buffer sends 7, which gives errCode 7 and resultCode -2. An engine event other
                // than 1 sends -1, which gives errCode -1 and resultCode -2.
                default:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(msg.what);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
            }
        }
    };

    /**
     * Private, so the only instance comes from getInstance.
     */
    private DL2DSoftDecoder_mtk() {
    }

    /**
     * getInstance
     *
     * @return DL2DSoftDecoder_mtk的实例
     */
    public static DL2DSoftDecoder_mtk getInstance() {
        // Double-checked lazy creation; the field is volatile.
        if (dl2DSoftDecoder == null) {
            synchronized (DL2DSoftDecoder_mtk.class) {
                if (dl2DSoftDecoder == null) {
                    dl2DSoftDecoder = new DL2DSoftDecoder_mtk();
                }
            }
        }
        return dl2DSoftDecoder;
    }

    /**
     * sendMsg
     * <p>发送消息</p>
     *
     * @param data
     * @param retType
     */
    private void sendMsg(String data, int retType) {
        LogUtility_mtk.myLogDebug(TAG, "sendMsg  data=" + data);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg_str", data);
        message.setData(bundle);
        message.what = retType;
        handler.sendMessage(message);
    }

    /**
     * open
     * <p>打开</p>
     * <p>请在open后,设置你想要使用的码制和参数</p>
     *
     * @param context 上下文
     * @return 返回是否成功
     */
    public boolean open(Context context) {
        boolean result = true;
        // getDir creates the app-private directory if it is absent, and the service is initialised
        // with its absolute path.
        ServiceTools.getInstance().startInit(context.getDir("nlscan", Context.MODE_PRIVATE)
                .getAbsolutePath());
        LogUtility_mtk.myLogDebug(TAG, "open() result=" + result);
        setOpen(true);
        // A new ScanningCallback is handed to SoftEngine on each open.
        SoftEngine.getInstance().setScanningCallback(new ScanningCallback());

        // 获取应用该有的灯光
        if (scanLed == null) {
            scanLed = ScanLedManage_mtk.getInstance().getScanLed();
        }
        // init runs on every open, even when the LED instance is reused from an earlier open.
        if (scanLed != null) {
            scanLed.init(context);
        }

        return result;
    }


    /**
     * close
     * <p>关闭</p>
     */
    public void close() {
        LogUtility_mtk.myLogDebug(TAG, "close()");
        // The service is de-initialised before the flags are reset. The LED is freed, but its
        // reference is kept for the next open.
        ServiceTools.getInstance().deInit();
        setOpen(false);
        isIdle.set(false);

        // 释放应用使用的灯光
        if (scanLed != null) {
            scanLed.free();
        }
    }

    /**
     * scanEnable
     *
     * @return
     */
    public boolean scanEnable() {
        // Returns false without touching the engine until open has run. Otherwise it returns the
        // engine's Open result as is.
        if (!isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "scanEnable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(TAG, "scanEnable() begin ");
        boolean result = SoftEngine.getInstance().Open();
        LogUtility_mtk.myLogInfo(TAG, "scanEnable() end reuslt: " + result);
        return result;
    }

    /**
     * scanDisable
     *
     * @return
     */
    public boolean scanDisable() {
        // Same guard as scanEnable. When open, it returns the engine's Close result.
        if (!isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() begin ");
        boolean result = SoftEngine.getInstance().Close();
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() end nRet: " + result);
        return result;
    }

    /**
     * startScan
     * <p>开始扫描</p>
     * <p>通知扫描头开始扫描</p>
     *
     * @return 返回是否成功
     */
    public boolean startScan() {
        // An active scan does not block a new start here; it is only logged. Neither this method
        // nor stopScan checks isOpen.
        if (isIdle.get()) {
            LogUtility_mtk.myLogDebug(TAG, "startScan()  还在扫描中");
        }
        // Recorded before the start call, so the reported decode time includes the start latency.
        decodeStartTime = System.currentTimeMillis();
        boolean result = ServiceTools.getInstance().startScan();
        LogUtility_mtk.myLogDebug(TAG, "startScan()  result=" + result);
        if (result) {
            isIdle.set(true);
        }
        return result;
    }

    /**
     * stopScan
     * <p>停止扫描</p>
     * <p>通知扫描头停止扫描</p>
     */
    public void stopScan() {
        LogUtility_mtk.myLogDebug(TAG, "stopScan()");
        ServiceTools.getInstance().stopScan();
        // Cleared whether or not a scan was running.
        isIdle.set(false);
    }

    /**
     * getDecoderSVersionInfo
     * <p>获取底层库的版本</p>
     *
     * @return 返回解码库的版本号
     */
    public String getDecoderSVersionInfo() {
        LogUtility_mtk.myLogDebug(TAG, "getDecoderSVersionInfo()");
        return SoftEngine.getInstance().getDecodeVersion();
    }

    /**
     * setDecodeCallback
     * <p>设置扫描结果回调</p>
     * <p>设置扫描结果回调DecodeCallback，扫描返回的结果，数据等消息将从这里返回</p>
     *
     * @param callback DecodeCallback接口对象
     */
    public void setDecodeCallback(DecodeCallback callback) {
        // The field is read when each message is handled. A new callback therefore also receives
        // results already queued, and null makes results get dropped.
        this.scanCallbackListener = callback;
    }

    /**
     * setTimeOut
     * <p>设置扫描超时时间</p>
     *
     * @param timeout 超时时间，单位为秒
     */
    public void setTimeOut(int timeout) {
        LogUtility_mtk.myLogDebug(TAG, "setTimeOut()  timeOut=" + timeout);
        // Converts seconds to milliseconds, e.g. 5 becomes 5000. There is no range check, and
        // values above 2147483 overflow int.
        SoftEngine.getInstance().setScanTimeout(timeout * 1000);
    }

    /**
     * updateFirmware
     * <p>固件升级</p>
     *
     * @param Path 传进去文件的路径
     * @return 返回是否成功
     */
    public boolean updateFirmware(String Path) {
        LogUtility_mtk.myLogDebug(TAG, "updateFirmware()  Path=" + Path);
        return ServiceTools.getInstance().updateFirmware(Path);
    }

    /**
     * scanUpdate
     * <p>扫描固件升级包数据</p>
     *
     * @param data
     * @param TimeOut
     * @return 返回是否成功
     */
    public boolean scanUpdate(byte[] data, int TimeOut) {
        LogUtility_mtk.myLogDebug(TAG, "scanUpdate()  data=" + TimeOut);
        int result = 0;
        LogUtility_mtk.myLogDebug(TAG, "scanUpdate() result=" + result);
        return true;
    }

    /**
     * setFocusDecodeEnable
     * <p>设置聚焦识别</p>
     *
     * @param enable 是否聚焦识别 false 为关闭聚焦识别，true 为打开聚焦识别
     */
    public void setFocusDecodeEnable(boolean enable) {
        LogUtility_mtk.myLogDebug(TAG, "setFocusDecodeEnable =" + enable);
        // The engine takes an int flag: 1 for enable, 0 for disable.
        SoftEngine.getInstance().setFocusDecodeEnable(enable ? 1 : 0);
    }

    /**
     * setFocusDecodeCalibration
     * <p>设置自动校正识别</p>
     */
    public void setFocusDecodeCalibration() {
        LogUtility_mtk.myLogDebug(TAG, "setFocusDecodeCalibration");
        SoftEngine.getInstance().setFocusDecodeCalibration();
    }

    /**
     * ScanSet
     * <p>扫描引擎参数设置</p>
     *
     * @param Id
     * @param Param1
     * @param Param2
     * @return 返回是否成功
     */
    public boolean ScanSet(String Id, String Param1, String Param2) {
        LogUtility_mtk.myLogDebug(TAG, "ScanSet  Id=" + Id + "  Param1=" + Param1 + "  Param2=" + Param2);
        // The engine's int result counts as success when it is zero or positive.
        return SoftEngine.getInstance().ScanSet(Id, Param1, Param2) >= 0;
    }

    /**
     * ScanGet
     * <p>扫描引擎参数查询</p>
     *
     * @param Id
     * @param Param1
     * @return 返回查询结果
     */
    public String ScanGet(String Id, String Param1) {
        LogUtility_mtk.myLogDebug(TAG, "ScanGet  Id=" + Id + "  Param1=" + Param1);
        return SoftEngine.getInstance().ScanGet(Id, Param1);
    }

    /**
     * Receives every SoftEngine event. Event code 1 carries a decode buffer; any other code
     * becomes error code -1 for the caller.
     */
    private class ScanningCallback implements SoftEngine.ScanningCallback {

        public int onScanningCallback(int eventCode, int i1, byte[] result, int length) {
            LogUtility_mtk.myLogDebug(TAG, "onScanningCallback  eventCode=" + eventCode
                    + "  length=" + length);
            // Cleared before any checks, so a failed or malformed event also ends the active
            // state.
            isIdle.set(false);
            if (eventCode == 1) {
                if (result == null) {
                    sendMsg("onScanningCallback data==null ", 7);
                    return 0;
                }
                // The buffer must hold at least the reported length and at least 129 bytes;
                // otherwise error code 7 is sent.
                if (result.length < length ||
                        result.length < 65 + 64) {
                    sendMsg("onScanningCallback 数据长度不够 ", 7);
                    return 0;
                }
                int index = 0;
                // Advances to the first zero byte, so index is the AIM ID length. For example,
                // ']','Q','1',0 gives index 3 and aimId "]Q1".
                while (result[index] != 0) {
                    index++;
                }
                // 灯光提示
                if (scanLed != null) {
                    // The LED blinks only for a decode event that passed the checks, whether or
                    // not a listener is set.
                    scanLed.blink();
                }
                // 获取解码时间
                long decodeTime = System.currentTimeMillis() - decodeStartTime;

                // 前128字节为以0结尾的AIM ID，之后为条码数据
                String aimId = new String(result, 0, index);
                // The payload runs from offset 128 up to the reported length. For example, a
                // length of 140 gives 12 payload bytes.
                byte[] data = Arrays.copyOfRange(result, 128, length);
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Narrowed to int for the Bundle and the entity.
                bundle.putInt("decodeTime",(int)decodeTime);
                bundle.putString("aimId",aimId);
                bundle.putByteArray("msgBytes",data);
                message.setData(bundle);
                message.what = 1;
                // Posting to the main-looper handler makes the DecodeCallback run on the main
                // thread.
                handler.sendMessage(message);
            } else {
                sendMsg("onScanningCallback event code:" + eventCode, -1);
            }
            return 0;
        }
    }

    /**
     * getCodeEnableList
     * <p>获取1D码制List</p>
     *
     * @return
     */
    public List<CodeEnableBean> get1DCodeEnableList() {
        // These three list getters and getAttrHelpsBeans pass straight through to ServiceTools
        // without checking isOpen.
        return ServiceTools.getInstance().get1DCodeEnableList();
    }

    /**
     * getCodeEnableList
     * <p>获取2D码制List</p>
     *
     * @return
     */
    public List<CodeEnableBean> get2DCodeEnableList() {
        return ServiceTools.getInstance().get2DCodeEnableList();
    }

    /**
     * getCodeEnableList
     * <p>获取Other码制List</p>
     *
     * @return
     */
    public List<CodeEnableBean> getOtherCodeEnableList() {
        return ServiceTools.getInstance().getOtherCodeEnableList();
    }

    /**
     * getAttrHelpsBeans
     * <p>获取1D 2D Other 某一码制的属性List</p>
     *
     * @return
     */
    public List<AttrHelpBean> getAttrHelpsBeans(String Id) {
        return ServiceTools.getInstance().getAttrHelpsBeans(Id);
    }


}
