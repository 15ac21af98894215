/*
 * Sorts every incoming frame by command byte. 0xEC frames go onto cmdQueue, and 0xE6 key frames
 * are posted to keyEventHandler for delivery on the main thread. 0xE5 frames whose first data byte
 * is 0x02 are parsed as barcodes for barcodeDecodeCallback when one is set, and all remaining
 * frames go through purgeStale then addCmd. accept returns true for every frame, so dispatch sees
 * all of them.
 */
package com.rscja.team.qcom.uhfhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.deviceapi.HexLogger;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.BarcodeDecodeCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.UhfTagDataParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * UHF 数据处理
 */
public class UhfRxDataHandler extends UhfDataHandleBase {

    public String tag = "UHFRxUsbDataHandle";
    public UhfTagDataParser barcodeParser = new UhfTagDataParser();
    public KeyEventCallback keyEventCallback =null;
    public BarcodeDecodeCallback barcodeDecodeCallback = null;
    /**
     * Runs on the main looper so key callbacks execute on the main thread; the callback is read
     * again here because it may be replaced or cleared after the message was posted.
     */
    public Handler keyEventHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(tag, "handleMessage KeyEventCallback=" + keyEventCallback + "  msg.arg1=" + msg.arg1);
                }
                if (null != keyEventCallback) {
                    // Key code 4 is delivered as a key-up; any other code, e.g. 3, as a key-down.
                    if (msg.arg1 == 4) {
                        keyEventCallback.onKeyUp(msg.arg1);
                    } else {
                        keyEventCallback.onKeyDown(msg.arg1);
                    }
                }
            }
        }
    };

    @Override
    public boolean accept(CmdInfo info) {
        int cmdType = info.cmd;
        return true;
    }

    @Override
    public void dispatch(CmdInfo info) {
        int cmdType = info.cmd;
        if (cmdType == 0xEC) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 标签数据");
            }
            cmdQueue.offer(info);
            if (LogUtility_qcom.isDebug()) {
                HexLogger.logHexBytes(info.data, new StringBuilder("addCmdList 增加解析后的标签数据 data="), tag);
            }
        } else if(cmdType == 0xE6) {
            //0xE6返回的是KEY值
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "KeyEventCallback =" + keyEventCallback);
            }
            // No message is posted while no callback is set, so key frames are dropped then rather
            // than kept for later.
            if (null != keyEventCallback) {
                Message msg = keyEventHandler.obtainMessage();
                msg.what = 0;
                // data[0] is a signed byte, so codes 0x80 and above arrive as negative ints, e.g.
                // 0xFF becomes -1.
                msg.arg1 = info.data[0];
                keyEventHandler.sendMessage(msg);
            }
        } else if(cmdType == 0xE5 && info.data != null && info.data.length>0 && info.data[0] == 0x02 && barcodeDecodeCallback != null) {
            //E5 02表示  实时条码数据
            byte[] data = barcodeParser.parseBarcodeData(info.data);
            // A frame whose parse yields null is consumed without reaching the callback or addCmd;
            // unlike key events, the barcode callback runs on the dispatching thread.
            if (null != barcodeDecodeCallback && data!=null) {
                barcodeDecodeCallback.onDecodeComplete(BarcodeResult.build(data, false, false));
            }
        } else{
            // 0xE5 frames that fail any part of the barcode test, such as when no barcode callback
            // is set, land here and go to addCmd like any other reply.
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag, "addCmdList 其他命令数据数据");
            }

            purgeStale();
            addCmd(info);
            if (LogUtility_qcom.isDebug()) {
                HexLogger.logHexBytes(info.frame, new StringBuilder("addCmdList 增加解析后的命令数据 data="), tag);
            }
        }
    }

    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(tag, "setKeyEventCallback =" + keyEventCallback);
        }
        this.keyEventCallback = keyEventCallback;
    }

    public void setBarcodeDecodeCallback(BarcodeDecodeCallback barcodeDecodeCallback) {
        this.barcodeDecodeCallback = barcodeDecodeCallback;
    }

}
