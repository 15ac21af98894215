/*
 * Routes reader frames by command code. Code 131 tag data goes to cmdQueue, 230 becomes a key
 * event on the main thread, and 241 whose first data byte is 0x0a goes to the RxWifi handler set
 * through setWifi. All other codes go to cmdList after purgeStale. Outside debug mode accept
 * rejects 131, so queued tag frames carry no raw bytes.
 */
package com.rscja.team.qcom.uhfhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UhfUrAxDataHandle extends UhfDataHandleBase {
	public String logTag3 = "UHFUrAxDataHandle";
	public UhfProtocolParser deviceHelper = null;
	public KeyEventCallback keyCallback = null;
	public RxWifi wifi = null;


	public void setWifi(RxWifi wifi){
		this.wifi = wifi;
	}
	/**
	 * Key events are posted here so callbacks run on the main thread; code 4 means key up.
	 */
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					if (keyCallback != null) {
						int code = msg.arg1;
						if (code == 4) {
							keyCallback.onKeyUp(code);
						} else {
							keyCallback.onKeyDown(code);
						}

					}
					break;
				default: {

					break;
				}
			}
		}
	};

	public void setKeyCallback(KeyEventCallback keyCallback) {
		this.keyCallback = keyCallback;
	}
	
	@Override
	public boolean accept(CmdInfo info) {
		int cmd = info.cmd;
		if(cmd == 131){
			// Rebuilding the raw frame for each tag read is skipped unless debug logging is on;
			// the frame is still dispatched.
			return LogUtility_qcom.isDebug();
		}
		return true;
	}

	@Override
	public void dispatch(CmdInfo info) {
		int cmd = info.cmd;
		if (cmd == 131) {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag3, "addCmdList \u6807\u7b7e\u6570\u636e");
			}
			cmdQueue.offer(info);
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag3, "addCmdList \u589e\u52a0\u89e3\u6790\u540e\u7684\u6807\u7b7e\u6570\u636e data=" + StringUtility.bytes2HexString(info.data));
			}
		} else if (cmd == 230) {
			if (keyCallback != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.arg1 = info.data[0];
				uiHandler.sendMessage(msg);
			}
		} else if (info.cmd == 241
				&& info.data != null && info.data.length > 0 && (info.data[0] & 0xff) == 0x0a ) {
			// With no RxWifi set, these frames are dropped.
			if(wifi != null) {
				Message myMessage = new Message();
				myMessage.what = 99;
				myMessage.obj = info.data;
				wifi.mHandler.sendMessage(myMessage);
			}
		} else {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag3, "addCmdList \u5176\u4ed6\u547d\u4ee4\u6570\u636e\u6570\u636e");
			}
			// The list is pruned before adding, so it stays bounded even if nobody reads it.
			purgeStale();
			addCmd(info);
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag3, "addCmdList \u589e\u52a0\u89e3\u6790\u540e\u7684\u547d\u4ee4\u6570\u636e data=" + StringUtility.bytes2HexString(info.frame));
			}

		}
	}

}
