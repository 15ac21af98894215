/*
 * Connects a software decode engine, reached through the ServiceTools and SoftEngine singletons,
 * to the BarcodeDecoder interface as a lazily created singleton. open initialises the service and
 * registers a ScanCallback; startScan then starts a scan, and the engine reports each outcome to
 * that callback. The callback parses the raw buffer, which holds a zero-terminated aim id followed
 * by barcode bytes from offset 128. It then posts a Message to a main-looper Handler, which builds
 * a BarcodeEntity and calls the DecodeCallback on the main thread. The scanning flag is set by a
 * successful startScan and cleared by stopScan, close or any engine callback, which keeps two
 * scans from overlapping.
 */
package com.rscja.team.qcom.decoder;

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
import com.rscja.team.qcom.barcode.symbol.DlSymbolTable;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftDecoder extends BarcodeDecoder {

    private static SoftDecoder instance;

    private ScanLed scanLed = null;

    //打印TAG
    private String tag = "DL2DSoftDecoder";

    //回调
    private DecodeCallback decodeCallback = null;
    /**
     * True from a successful startScan until the next engine callback, stopScan or close.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Set by startScan and read by the engine callback to compute the decode time.
     */
    private long startTime = System.currentTimeMillis();

    private SoftDecoder() {
    }

    public static SoftDecoder getInstance() {
        if (instance == null) {
            synchronized (SoftDecoder.class) {
                // Checked again inside the lock, so threads that waited on the lock reuse the
                // instance the first thread created.
                if (instance == null) {
                    instance = new SoftDecoder();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean open(Context context) {
        boolean result = ServiceTools.getInstance().startInit();
        LogUtility_qcom.myLogDebug(tag, "open() result=" + result);
        // The open state follows the init result, so a failed init leaves the decoder closed.
        setOpen(result);
        // The callback is registered even when init fails.
        SoftEngine.getInstance().setScanningCallback(new ScanCallback());
        if (result) {
            // The LED is fetched once and kept across close/open cycles; close only releases
            // it.
            if (scanLed == null) {
                scanLed = ScanLedManage.getInstance().getScanLed();
            }
            if (scanLed != null) {
                scanLed.init(context);
            }
        }

        return result;
    }

    @Override
    public void close() {
        LogUtility_qcom.myLogDebug(tag, "close()");
        if (scanLed != null) scanLed.free();
        ServiceTools.getInstance().deInit();
        setOpen(false);
        // Cleared so that a scan cut off by close does not block startScan after the next open.
        scanning.set(false);
    }


    public boolean scanEnable() {
        // Both scanEnable and scanDisable do nothing and return false until open has succeeded.
        if (!isOpen()) {
            LogUtility_qcom.myLogInfo(tag, "scanEnable()   isOpen()=false");
            return false;
        }
        LogUtility_qcom.myLogInfo(tag, "scanEnable() begin ");
        boolean result = SoftEngine.getInstance().Open();
        LogUtility_qcom.myLogInfo(tag, "scanEnable() end reuslt: " + result);
        return result;
    }

    public boolean scanDisable() {
        if (!isOpen()) {
            LogUtility_qcom.myLogInfo(tag, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_qcom.myLogInfo(tag, "scanDisable() begin ");
        boolean result = SoftEngine.getInstance().Close();
        LogUtility_qcom.myLogInfo(tag, "scanDisable() end nRet: " + result);
        return result;
    }

    @Override
    public boolean startScan() {
        // A second start is refused until the engine reports on the first scan or stopScan is
        // called.
        if (scanning.get()) {
            LogUtility_qcom.myLogDebug(tag, "startScan()  还在扫描中");
            return false;
        }
        // Taken before the start call, so the reported decode time includes the time that call
        // takes.
        startTime = System.currentTimeMillis();
        boolean result = ServiceTools.getInstance().startScan();
        LogUtility_qcom.myLogDebug(tag, "startScan()  result=" + result);
        // A failed start leaves scanning false, so a retry is allowed.
        if (result) {
            scanning.set(true);
        }
        return result;
    }

    @Override
    public void stopScan() {
        LogUtility_qcom.myLogDebug(tag, "stopScan()");
        // Runs whether or not a scan is active, and clears the flag in every case.
        ServiceTools.getInstance().stopScan();
        scanning.set(false);
    }

    public boolean scanUpdate(byte[] dataBuf, int len) {
        LogUtility_qcom.myLogDebug(tag, "scanUpdate()  data=" + len);

        int ret = ServiceTools.getInstance().scanUpdate(dataBuf, len);
        LogUtility_qcom.myLogDebug(tag, "scanUpdate() result=" + ret);

        // Only a return value of 0 counts as success.
        if (ret == 0) return true;
        return false;
    }

    @Override
    public String getDecoderSVersionInfo() {
        LogUtility_qcom.myLogDebug(tag, "getDecoderSVersionInfo()");
        return SoftEngine.getInstance().getDecodeVersion();
    }

    public void setFocusDecodeEnable(boolean enable) {
        LogUtility_qcom.myLogDebug(tag, "setFocusDecodeEnable =" + enable);
        SoftEngine.getInstance().setFocusDecodeEnable(enable ? 1 : 0);
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    @Override
    public void setTimeOut(int timeOut) {
        LogUtility_qcom.myLogDebug(tag, "setTimeOut()  timeOut=" + timeOut);
        // Takes seconds and passes milliseconds with no range check, so 5 becomes 5000.
        SoftEngine.getInstance().setScanTimeout(timeOut * 1000);
    }

    public void setFocusDecodeCalibration() {
        LogUtility_qcom.myLogDebug(tag, "setFocusDecodeCalibration");
        SoftEngine.getInstance().setFocusDecodeCalibration();
    }

    public boolean ScanSet(String Id, String Param1, String Param2) {
        LogUtility_qcom.myLogDebug(tag, "ScanSet  Id=" + Id
                + "  Param1=" + Param1
                + "  Param2=" + Param2);

        // Any non-negative return from the engine counts as success.
        return SoftEngine.getInstance().ScanSet(Id, Param1, Param2) >= 0;
    }

    public String ScanGet(String Id, String Param1) {
        LogUtility_qcom.myLogDebug(tag, "ScanGet  Id=" + Id
                + "  Param1=" + Param1);

        return SoftEngine.getInstance().ScanGet(Id, Param1);
    }

    public List<CodeEnableBean> get1DCodeEnableList() {
        return ServiceTools.getInstance().get1DCodeEnableList();
    }

    public List<CodeEnableBean> get2DCodeEnableList() {
        return ServiceTools.getInstance().get2DCodeEnableList();
    }

    public List<CodeEnableBean> getOtherCodeEnableList() {
        return ServiceTools.getInstance().getOtherCodeEnableList();
    }

    public List<AttrHelpBean> getAttrHelpsBeans(String id) {
        return ServiceTools.getInstance().getAttrHelpsBeans(id);
    }

    /**
     * Built on the main looper, so every DecodeCallback call from this class runs on the main
     * thread. Within this class it receives what 1 for a decode. Through sendMsg it also receives
     * 7 for a missing or short buffer and -1 for any other event code; both of these take the
     * default branch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each failure branch copies msg.what into errCode and sets result code -2, except for
            // what 2, which gives -1, and what 4, which gives 0.
            switch (msg.what) {
                case 0:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(0);
                        barcodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;

                case 1://正确结果
                    // Unlike the failure branches, this branch blinks the LED even when no
                    // callback is set.
                    if (scanLed != null) scanLed.blink();
                    byte[] msgBytes = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    // The decode time was measured in the engine callback, not here.
                    int decodeTime = msg.getData().getInt("decodeTime");
                    // Decoded with the platform default charset; the raw bytes are kept as well.
                    String retstr = new String(msgBytes);
                    LogUtility_qcom.myLogDebug(tag, "aimId:" + aimId + " data:" + retstr);

                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setResultCode(1);
                        barcodeEntity.setBarcodeData(retstr);
                        barcodeEntity.setBarcodeBytesData(msgBytes);
                        // The aim id is mapped by name to a symbology id, and that id is then
                        // mapped to a display name.
                        barcodeEntity.setBarcodeSymbology(DlSymbolTable.getInstance().getSymbolIdByName(aimId));
                        barcodeEntity.setBarcodeName(BarcodeSymbolUtility.getInstance().getBarcodeName(barcodeEntity.getBarcodeSymbology()));
                        barcodeEntity.setAimId(aimId);
                        barcodeEntity.setDecodeTime(decodeTime);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;
                case 2:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(2);
                        barcodeEntity.setResultCode(-1);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;

                case 3:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(3);
                        barcodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;

                case 4:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(4);
                        barcodeEntity.setResultCode(0);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;
                case 5:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(5);
                        barcodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;
                case 6:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setErrCode(6);
                        barcodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;

                default:
                    if (decodeCallback != null) {
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        // errCode takes the raw what value, for example 7 for a short buffer or -1
                        // for an unknown event.
                        barcodeEntity.setErrCode(msg.what);
                        barcodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(barcodeEntity);
                    }
                    break;
            }
        }
    };

    class ScanCallback implements SoftEngine.ScanningCallback {
        @Override
        public int onScanningCallback(int eventCode, int param1, byte[] result, int length) {
            LogUtility_qcom.myLogDebug(tag, "onScanningCallback  eventCode=" + eventCode + "  length=" + length);
            // Cleared on every event, success or not, so the next startScan is accepted as soon as
            // the engine reports.
            scanning.set(false);
            // Only event 1 carries data; any other code becomes a message with what -1, and the
            // code appears only in the logged text.
            if (eventCode == 1) {
                if (result == null) {
                    sendMsg("onScanningCallback data==null ", 7);//全是NULL数据
                    return 0;
                }

                LogUtility_qcom.myLogDebug(tag, "原始数据 param2 =" + StringUtility.bytesHexString(result, length));

                // The buffer must hold the declared length and at least 129 bytes so that offset
                // 128 exists; a shortfall of either kind is reported as what 7.
                if (result.length < length || result.length < 129) {
                    sendMsg("onScanningCallback 数据长度不够 ", 7);//数据异常
                    return 0;
                }

                // aimId 以 0 结尾，条码数据从第 128 字节开始
                int i;
                // Stops at the first zero byte; if bytes 0 to 2 are non-zero and byte 3 is zero, i
                // ends at 3 and aimId is three characters long.
                for (i = 0; result[i] != 0; i++) ;
                // Measured here, before the message is queued, so the handler's delay is not
                // counted.
                long deltaSystemTime = System.currentTimeMillis() - startTime;
                String aimId = new String(result, 0, i);
                // With a length of 140, bytes 128 to 139 are copied, which gives 12 bytes of
                // barcode data.
                byte[] msgBytes = Arrays.copyOfRange(result, 128, length);

                Message msg_record = new Message();
                Bundle msg_bundle = new Bundle();
                msg_bundle.putInt("decodeTime", (int) deltaSystemTime);
                msg_bundle.putString("aimId", aimId);
                msg_bundle.putByteArray("msgBytes", msgBytes);
                msg_record.setData(msg_bundle);
                msg_record.what = 1;

                handler.sendMessage(msg_record);
            } else {
                sendMsg("onScanningCallback event code:" + eventCode, -1);
            }
            return 0;
        }
    }

    private void sendMsg(String data, int what) {
        // The text is logged and stored under msg_str, while the handler reads only msg.what for
        // these messages.
        LogUtility_qcom.myLogDebug(tag, "sendMsg  data=" + data);
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString("msg_str", data);
        msg.setData(b);
        msg.what = what;
        handler.sendMessage(msg);
    }
}
