/*
 * Routes each frame parsed by the base class by its command code: tag frames go to the shared
 * queue, key events are posted to the main thread, scan results go to the decode callback and wifi
 * replies go to the wifi handler. Every frame that is not a wifi reply is also pruned and cached
 * for the base wait methods. Since accept always returns true, each frame arrives here with its
 * packet rebuilt.
 */
package com.rscja.team.qcom.datahandle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rscja.RDTest;
import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class RxBleDataHandle extends DataHandleBase {

	String tag3 = "UHFRxBLEDataHandle";

	private UhfProtocolParser commandBuilder = UhfProtocolParser.getInstance7();
	private IBluetoothReader reader = null;
	private KeyEventCallback keyCallback = null;
	private BluetoothReader.DecodeCallback decodeCallback = null;

	public RxBleDataHandle(IBluetoothReader rfidDevice, KeyEventCallback k) {
		this.reader = rfidDevice;
		this.keyCallback = k;
	}

	public void setDecodeCallback(BluetoothReader.DecodeCallback decodeCallback2) {
		this.decodeCallback = decodeCallback2;
	}

	/**
	 * Posting through the main looper makes key callbacks run on the UI thread, whichever thread
	 * does the parsing. arg1 carries the first data byte of the 0xE6 frame.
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
		int cmd = cmdInfo.cmd;
		return true;
	}

	@Override
	public void dispatch(CmdInfo cmdInfo) {
		int cmd = cmdInfo.cmd;
		if (cmd == 0xE1 || cmd == 0xE3 || cmd == 0x83) {// 标签数据

			if (cmd == 0x83) {
				// Any 0x83 frame sets the static directMode flag, and nothing here clears it.
				com.rscja.team.qcom.ble.UhfBleReader2.directMode = true;
			}

			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag3, "addCmdList 标签数据");
			}
			
			// In extended mode, a 0xE3 frame with at least three data bytes makes the reader send
			// an antenna command built from data bytes 1 and 2, before the frame is queued.
			if(cmdInfo.cmd==0xE3
					&& com.rscja.team.qcom.ble.UhfBleReader2.extendedMode
					&&cmdInfo.data!=null&&cmdInfo.data.length>=3) {
				byte param[] = {cmdInfo.data[1],cmdInfo.data[2]};
				reader.sendData(commandBuilder.setAntennaSendData(param));
			}
	        
			cmdQueue.offer(cmdInfo);

			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag3, "addCmdList 增加解析后的标签数据 data="
						+ StringUtility.bytesHexString(cmdInfo.packet));
			}
		} else if (cmd == 0xE6) {// 按键事件
			if (keyCallback != null) {
				Message msg = keyHandler.obtainMessage();
				msg.what = 0;
				msg.arg1 = cmdInfo.data[0];
				keyHandler.sendMessage(msg);
			}
		} else if (cmd == 0xE5) { // 扫码
			if (decodeCallback != null) {
				// A 3-byte frame of 02 02 or 02 00 is cached, not decoded; waitForFilteredCmd
				// skips this same shape.
				if (cmdInfo.data != null && cmdInfo.data.length > 1 && cmdInfo.data[0] == 0x02) {
					if (cmdInfo.data.length == 3 && (cmdInfo.data[1] == 0x02 || cmdInfo.data[1] == 0x00)) {
						cacheCmd(cmdInfo);
					} else {
						// Drops the leading 0x02, so data 02 41 42 yields a result built from 41
						// 42.
						byte[] scanData = Arrays.copyOfRange(cmdInfo.data, 1, cmdInfo.data.length);
						boolean isIncludeCodeId = BluetoothReaderImpl.isBarcodeDataContainCodeID == 1 ? true : false;
						boolean isIncludeSSIId = BluetoothReaderImpl.isBarcodeDataContainSSIID == 1 ? true : false;
						BarcodeResult result = BarcodeResult.build(scanData, isIncludeCodeId, isIncludeSSIId);
						decodeCallback.onDecodeComplete(result);
					}
				} else {
					cacheCmd(cmdInfo);
				}
			} else {
				cacheCmd(cmdInfo);
			}
		}

		// This check runs for every frame, whatever branch above handled it.
		if (cmdInfo.cmd == 0xF1 && cmdInfo.data != null && cmdInfo.data.length > 0
				&& (cmdInfo.data[0] & 0xFF) == 0x0A) {// 0A 是 wifi 的命令码
			Message msg = new Message();
			msg.what = 99;
			msg.obj = cmdInfo.data;
			BluetoothReaderImpl.rxWifi.mHandler.sendMessage(msg);
		} else {

			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag3, "addCmdList 其他命令数据数据");
			}
			removeStale();// 清除过期数据
			cacheCmd(cmdInfo);
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag3, "addCmdList 增加解析后的命令数据 data="
						+ StringUtility.bytesHexString(cmdInfo.packet));
			}

			if (RDTest.enabled) {
				// Test logging: the first data byte equals arg 0xFF and is dropped. The rest is
				// read as text in the platform charset, stamped with local time, appended to the
				// log file and passed as bytes to any registered callback.
				if (cmdInfo.cmd == 0xF0 && cmdInfo.arg == 0xFF && cmdInfo.data != null && cmdInfo.data.length > 2) {
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					byte[] raw = Arrays.copyOfRange(cmdInfo.data, 1, cmdInfo.data.length);
					String s = new String(raw);

					StringBuilder sb = new StringBuilder();
					sb.append(time).append("   ").append(s);
					Log.d(tag3, "data=" + sb.toString());
					// 写文件到 /sdcard/bleDeviceLog.txt
					FileUtility.WriteFile(new File("/sdcard/bleDeviceLog.txt"), sb.toString().getBytes(), true);
					// 如果有回调函数，可以抛出
					RDTest.IRawData rd = RDTest.rawDataCallback;
					if (rd != null) {
						rd.onData(raw);
					}
				}
			}
		}
	}
}
