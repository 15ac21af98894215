/*
 * Routes parsed frames from a USB-connected reader. Command 236 carries tag data and goes to the
 * inherited cmdQueue. Command 230 is a key event, forwarded through a main-looper Handler to the
 * KeyEventCallback. Any other command runs purgeStale and then joins cmdList for callers waiting
 * on replies. No key callback is set at construction, so key frames are ignored until
 * setKeyEventCallback is called.
 */
package com.rscja.team.qcom.datahandle;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UhfUsbDataHandle extends UhfDataHandleBase {
    /**
     * Read when a key frame is posted and again on the main thread; while null, key frames are
     * dropped.
     */
    private KeyEventCallback keyCallback = null;
    String tag3 = "UHFRxUsbDataHandle";
    private UhfProtocolParserQcom encoder = new UhfProtocolParserQcom();
    public UhfUsbDataHandle() {
    }

    /**
     * Every branch returns true, so all command codes are accepted.
     */
    public boolean accept(CmdInfo cmd) {
        if (cmd.cmd == 236) {
            return true;
        } else if (cmd.cmd == 230) {
            return true;
        } else {
            return true;
        }
    }

    public void dispatch(CmdInfo cmdInfo) {
        if (cmdInfo.cmd == 236) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag3, "addCmdList 标签数据");
            }

            this.cmdQueue.offer(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag3, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytesHexString(cmdInfo.data));
            }
        } else if (cmdInfo.cmd == 230) {

            if (this.keyCallback != null) {//通过消息触发按键回调
                Message msg = this.handler.obtainMessage();
                msg.what = 0;
                // The first payload byte, sign-extended to int, is the key code.
                msg.arg1 = cmdInfo.data[0];
                this.handler.sendMessage(msg);
            }

        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag3, "addCmdList 其他命令数据数据");
            }

            this.purgeStale();
            this.cmdList.add(cmdInfo);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(this.tag3, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
            }
        }

    }

    public void setKeyEventCallback(KeyEventCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    /**
     * Runs on the main looper: key code 4 becomes onKeyUp and any other code onKeyDown. The
     * callback is checked again since it may have been cleared after the message was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    if (UhfUsbDataHandle.this.keyCallback != null) {
                        if (msg.arg1 == 4) {
                            UhfUsbDataHandle.this.keyCallback.onKeyUp(msg.arg1);
                        } else {
                            UhfUsbDataHandle.this.keyCallback.onKeyDown(msg.arg1);
                        }
                    }
            }

        }
    };
}
