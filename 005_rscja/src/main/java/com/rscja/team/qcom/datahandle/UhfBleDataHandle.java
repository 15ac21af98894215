/*
 * Routes each parsed reader frame that arrives over Bluetooth by its command code. Tag frames 225
 * and 227 go to the inherited cmdQueue. Key events 230 are posted to a main-thread Handler that
 * calls the KeyEventCallback. Barcode frames 229 are either decoded into a BarcodeResult for the
 * DecodeCallback or kept in cmdList as replies. Every other code first runs the inherited
 * purgeStale and then joins cmdList, where callers waiting for a reply look for it. For 227 frames
 * in multi-tag mode, a status frame is also sent back through the IBluetoothReader before the
 * frame is queued.
 */
package com.rscja.team.qcom.datahandle;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.ble.BleUhfReader52;
import com.rscja.team.qcom.deviceapi.QcomBluetoothReader;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class UhfBleDataHandle extends UhfDataHandleBase {
    private IBluetoothReader reader = null;
    private KeyEventCallback keyCallback = null;
    private BluetoothReader.DecodeCallback decodeCallback = null;
    String tag2 = "UHFRxBLEDataHandle";

    /**
     * Builds the reader-status frame sent back for 227 tag frames.
     */
    private UhfProtocolParserQcom encoder = new UhfProtocolParserQcom();
    /**
     * keyCallback may be null, and key frames are then dropped until setKeyEventCallback supplies
     * one.
     */
    public UhfBleDataHandle(IBluetoothReader reader, KeyEventCallback keyCallback) {
        this.reader = reader;
        this.keyCallback = keyCallback;
    }

    public void setDecodeCallback(BluetoothReader.DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setKeyEventCallback(KeyEventCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    /**
     * Every branch returns true, so every command code is accepted; the listed codes are only the
     * ones dispatch treats specially.
     */
    public boolean accept(CmdInfo cmd) {
        if (cmd.cmd == 225) {
            return true;
        } else if (cmd.cmd == 227) {
            return true;
        } else if (cmd.cmd == 230) {
            return true;
        } else if (cmd.cmd == 229) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Chooses a path by cmd, the frame's command byte held as an unsigned value from 0 to 255. Tag
     * frames are queued without a call to purgeStale, while the catch-all branch calls it before
     * adding to cmdList.
     */
    public void dispatch(CmdInfo cmdInfo) {
        if (cmdInfo.cmd == 225) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 标签数据");
            }

            this.cmdQueue.offer(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
            }
        } else if (cmdInfo.cmd == 227) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 标签数据");
            }

            // Runs only when the static multiTagEnabled flag is on and the payload has at least
            // three bytes. Payload bytes 1 and 2 are sent back as lastId in a reader-status frame
            // before the tag frame is queued; for payload 01 0A 0B, lastId is 0A 0B.
            if (cmdInfo.cmd == 227 && BleUhfReader52.multiTagEnabled && cmdInfo.data != null && cmdInfo.data.length >= 3) {
                byte[] lastId = new byte[]{cmdInfo.data[1], cmdInfo.data[2]};
                reader.sendData(this.encoder.setReaderStatusSendData(lastId));
            }

            this.cmdQueue.offer(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
            }
        } else if (cmdInfo.cmd == 230) {


            if (this.keyCallback != null) {
                // The key callback runs on the main looper, not on the thread calling dispatch.
                // arg1 is the first payload byte sign-extended, so bytes 0x80 and above arrive as
                // negative codes.
                Message msg = this.handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = cmdInfo.data[0];
                this.handler.sendMessage(msg);
            }

        } else if (cmdInfo.cmd == 229) {


            // With no DecodeCallback set, every 229 frame is kept in cmdList as a plain reply.
            if (this.decodeCallback != null) {
                // Only payloads that start with 2 and are at least two bytes long count as barcode
                // data. A three-byte payload 02 02 xx or 02 00 xx is kept as a reply instead.
                if (cmdInfo.data != null && cmdInfo.data.length > 1 && cmdInfo.data[0] == 2) {
                    if (cmdInfo.data.length == 3 && (cmdInfo.data[1] == 2 || cmdInfo.data[1] == 0)) {
                        // Added without purgeStale, unlike other replies.
                        this.cmdList.add(cmdInfo);
                    } else {
                        // Drops the leading 2 marker; payload 02 41 42 gives resultData 41 42.
                        byte[] resultData = Arrays.copyOfRange(cmdInfo.data, 1, cmdInfo.data.length);
                        boolean isContainCodeID = false;
                        boolean isContainSSIID = false;
                        // Each static setting counts as true only when it is exactly 1; any other
                        // value means false.
                        if (QcomBluetoothReader.isBarcodeDataContainCodeID == 1) {
                            isContainCodeID = true;
                        }

                        if (QcomBluetoothReader.isBarcodeDataContainSSIID == 1) {
                            isContainSSIID = true;
                        }

                        BarcodeResult result = BarcodeResult.build(resultData, isContainCodeID, isContainSSIID);
                        // Called synchronously on the thread running dispatch, unlike key events,
                        // which are moved to the main thread.
                        this.decodeCallback.onDecodeComplete(result);
                    }
                } else {
                    this.cmdList.add(cmdInfo);
                }
            } else {
                this.cmdList.add(cmdInfo);
            }
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 其他命令数据数据");
            }

            this.purgeStale();
            this.cmdList.add(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag2, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
            }
        }

    }

    /**
     * Bound to the main looper. Message 0 carries a key code in arg1: code 4 is reported as key up
     * and every other code as key down. The callback is read again here because it may be replaced
     * or cleared between posting and handling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    if (UhfBleDataHandle.this.keyCallback != null) {
                        if (msg.arg1 == 4) {
                            UhfBleDataHandle.this.keyCallback.onKeyUp(msg.arg1);
                        } else {
                            UhfBleDataHandle.this.keyCallback.onKeyDown(msg.arg1);
                        }
                    }
            }

        }
    };
}
