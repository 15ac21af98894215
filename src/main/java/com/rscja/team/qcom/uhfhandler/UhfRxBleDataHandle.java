/*
 * Routes frames from a Bluetooth reader by command code. Codes 225, 227 and 131 go to cmdQueue,
 * 230 becomes a key event on the main thread, and 241 whose first data byte is 0x0a goes to the
 * static Wi-Fi handler. Code 229 splits barcode results from status frames, and everything else
 * goes to cmdList with optional raw-data logging. Code 131 also sets UhfBleReader2.directMode, and
 * 227 in extendedMode sends a status reply through the reader.
 */
package com.rscja.team.qcom.uhfhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rscja.RDTest;
import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.HexLogger;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.ble.UhfBleReader2;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class UhfRxBleDataHandle extends UhfDataHandleBase {
	public String logTag4 = "UHFRxBLEDataHandle";
	public UhfProtocolParserQcom commandEncoder = new UhfProtocolParserQcom();
	public IBluetoothReader reader = null;
	public KeyEventCallback keyCallback = null;
	public BluetoothReader.DecodeCallback decodeCallback = null;

	/**
	 * Runs on the main looper, so key callbacks fire on the UI thread; code 4 means key up and any
	 * other code means key down.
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

	public UhfRxBleDataHandle(IBluetoothReader reader, KeyEventCallback keyCallback) {
		this.reader = reader;
		this.keyCallback = keyCallback;
	}

	public void setDecodeCallback(BluetoothReader.DecodeCallback decodeCallback) {
		this.decodeCallback = decodeCallback;
	}

	public void setKeyCallback(KeyEventCallback keyCallback) {
		this.keyCallback = keyCallback;
	}

	/**
	 * Always true, so every frame carries the raw bytes that the hex logging reads.
	 */
	@Override
	public boolean accept(CmdInfo info) {
		int cmd = info.cmd;

		return true;
	}

	@Override
	public void dispatch(CmdInfo info) {

		int cmd = info.cmd;
		if (info.cmd == 225
				|| info.cmd == 227
				|| info.cmd == 131) {
			if (info.cmd == 131) {
				UhfBleReader2.directMode = true;
			}
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag4, "addCmdList \u6807\u7b7e\u6570\u636e");
			}

			if (info.cmd == 227
					&& UhfBleReader2.extendedMode) {
				// Data bytes 1 and 2 are sent back through the reader, which needs at least three
				// data bytes.
				if (info.data != null && info.data.length >= 3) {
					reader.sendData(commandEncoder.setReaderStatusSendData(new byte[]{info.data[1], info.data[2]}));
				}
			}
			// offer drops the frame if the queue already holds 20480 entries.
			cmdQueue.offer(info);
			if (LogUtility_qcom.isDebug()) {
				HexLogger.logHexBytes(info.frame, new StringBuilder("addCmdList \u589e\u52a0\u89e3\u6790\u540e\u7684\u6807\u7b7e\u6570\u636e data="), logTag4);
			}
		} else if (cmd == 230) {
			if (keyCallback != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				// The first data byte is read as a signed value, so 0x84 arrives as -124.
				msg.arg1 = info.data[0];
				uiHandler.sendMessage(msg);
			}
		} else if (info.cmd == 241
				&& info.data != null && info.data.length > 0 && (info.data[0] & 0xff) == 0x0a) {
			Message myMessage = new Message();
			myMessage.what = 99;
			myMessage.obj = info.data;
			BluetoothReaderImpl.rxWifi.mHandler.sendMessage(myMessage);
		}else if (info.cmd == 229) {
			// Without a decode callback every 229 frame goes to cmdList. The three-byte status
			// frames added to cmdList are the ones waitFiltered skips, but waitLatest can still
			// return them.
			if (decodeCallback != null) {
				if (info.data != null && info.data.length > 1 && info.data[0] == 0x02) {
					// status frames go to the command list, barcode data to the callback
					if (info.data.length == 3 && (info.data[1] == 0x02 || info.data[1] == 0x00)) {
						addCmd(info);
					} else {
						// The leading 0x02 marker is stripped; the two static flags, each compared
						// with 1, are passed to BarcodeResult.build as its code-ID and SSI-ID
						// options.
						byte[] data = Arrays.copyOfRange(info.data, 1, info.data.length);
						BarcodeResult result = BarcodeResult.build(data, BluetoothReaderImpl.isBarcodeDataContainCodeID == 1, BluetoothReaderImpl.isBarcodeDataContainSSIID == 1);
						decodeCallback.onDecodeComplete(result);
					}
				} else {
					addCmd(info);
				}
			} else {
				addCmd(info);
			}

		} else {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag4, "addCmdList \u5176\u4ed6\u547d\u4ee4\u6570\u636e\u6570\u636e");
			}
			// The list is pruned before adding, so it stays bounded even if nobody reads it.
			purgeStale();
			addCmd(info);
			if (LogUtility_qcom.isDebug()) {
				HexLogger.logHexBytes(info.frame, new StringBuilder("addCmdList \u589e\u52a0\u89e3\u6790\u540e\u7684\u547d\u4ee4\u6570\u636e data="), logTag4);
			}

			if (RDTest.rawDataEnabled) {
				// Only cmd 0xf0 with param 0xff and more than two data bytes is logged. The bytes
				// after the first are decoded with the platform default charset, stamped with the
				// local time, appended to the file and passed to the listener.
				if (info.cmd == 0xf0 && info.param == 0xff && info.data != null && info.data.length > 2) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String time = formatter.format(curDate);
					byte[] data = Arrays.copyOfRange(info.data, 1, info.data.length);
					String readStr = new String(data);

					StringBuilder sbLog = new StringBuilder();
					sbLog.append(time).append("   ").append(readStr);
					Log.d(logTag4, "data=" + sbLog.toString());

					File f = new File("/sdcard/bleDeviceLog.txt");
					FileUtility.WriteFile(f, sbLog.toString().getBytes(), true);

					if (RDTest.rawDataListener != null) {
						RDTest.rawDataListener.onData(data);
					}
				}
			}

		}
	}

}
