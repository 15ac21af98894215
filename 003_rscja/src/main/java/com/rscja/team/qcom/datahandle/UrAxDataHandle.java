/*
 * Splits parsed frames by command code much like the BLE handler, with two differences. Here 0x83
 * tag frames go only to the shared queue and are not cached, and wifi replies go to the RxWifi
 * given through setWifi rather than to a static one. Key events are posted to the main thread for
 * the key callback, and all other frames are cached for the base wait methods.
 */
package com.rscja.team.qcom.datahandle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UrAxDataHandle extends DataHandleBase {

	private String tag2 = "UHFUrAxDataHandle";
	private UhfProtocolParser device = null;
	private KeyEventCallback keyCallback = null;
	private RxWifi wifi = null;

	public void setWifi(RxWifi wifi) {
		this.wifi = wifi;
	}

	/**
	 * Key callbacks run on the main looper, whatever thread calls dispatch.
	 */
	private Handler keyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (keyCallback != null) {
					if (msg.arg1 == 4) {// 4 表示按键抬起
						keyCallback.onKeyUp(msg.arg1);
					} else {
						keyCallback.onKeyDown(msg.arg1);
					}
				}

			}
				break;

			default:
				break;
			}
		}

	};

	public void setKeyCallback(KeyEventCallback k) {
		this.keyCallback = k;
	}

	@Override
	public boolean accept(CmdInfo cmdInfo) {
		boolean b = false;
		int cmd = cmdInfo.cmd;
		if (cmd == 0x83) {
			if (LogUtility_qcom.isDebug()) {
				b = true;
			}
		} else {
			b = true;
		}
		return b;
	}

	@Override
	public void dispatch(CmdInfo cmdInfo) {
		int cmd = cmdInfo.cmd;
		if (cmd == 0x83) {// 标签数据
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag2, "addCmdList 标签数据");
			}
			cmdQueue.offer(cmdInfo);
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag2, "addCmdList 增加解析后的标签数据 data="
						+ StringUtility.bytes2HexString(cmdInfo.data));
			}
		} else if (cmd == 0xE6) {// 按键事件
			if (keyCallback != null) {
				Message msg = keyHandler.obtainMessage();
				msg.what = 0;
				msg.arg1 = cmdInfo.data[0];
				keyHandler.sendMessage(msg);
			}
		} else if (cmd == 0xF1 && cmdInfo.data != null && cmdInfo.data.length > 0
				&& (cmdInfo.data[0] & 0xFF) == 0x0A) {// 0A 是 wifi 的命令码
			// With no wifi handler set, wifi replies are dropped, not cached.
			if (wifi != null) {
				Message msg = new Message();
				msg.what = 99;
				msg.obj = cmdInfo.data;
				wifi.mHandler.sendMessage(msg);
			}
		} else {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag2, "addCmdList 其他命令数据数据");
			}

			removeStale();
			cacheCmd(cmdInfo);
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag2, "addCmdList 增加解析后的命令数据 data="
						+ StringUtility.bytes2HexString(cmdInfo.packet));
			}
		}
	}
}
