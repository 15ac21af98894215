/*
 * Runs continuous UHF tag inventory over the Bluetooth link held in bluetoothData.
 * startInventoryTag sends the start command, using flags taken from the inventory parameter, and
 * marks the reader as inventorying. When a callback is set, it also starts or wakes an
 * InventoryThread, which calls readTagFromBufferList over and over and passes each parsed tag to
 * the callback. readTagFromBufferList either polls the link after sending a read request or, once
 * inventoryModeEnabled is set, takes an already queued frame. readTagFromBuffer hands tags out one
 * at a time. setBluetoothData must be called before any of these methods.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.List;

/**
 * UHF蓝牙读取器
 * 
 */
public class UhfBleReader extends UhfBleStub implements IUhfBle, ConnectionStatusCallback<Object> {

	/**
	 * Builds the outgoing command frames and parses the replies that come back through
	 * bluetoothData.
	 */
	public UhfProtocolParserQcom commandBuilder = new UhfProtocolParserQcom();

	/**
	 * Set by startInventoryTag after the start command goes out, and cleared by stopInventory and
	 * on disconnect. InventoryThread reads it without a lock to choose how long to wait.
	 */
	public boolean inventorying = false;
	public IUHFInventoryCallback inventoryCallback = null; // 标签回调
	public InventoryThread inventoryThread = null; // 盘存线程
	/**
	 * Holds the rest of the last parsed list for readTagFromBuffer. startInventoryTag clears it so
	 * tags from an earlier run are not handed out.
	 */
	public List<UHFTAGInfo> tagBuffer = null; // 缓存标签数据
	/**
	 * Once true, readTagFromBufferList sends no read request and keeps only frames with code 227.
	 * It is set when a 227 frame arrives while UhfBleReader2.extendedMode is on, and cleared only
	 * on disconnect.
	 */
	public boolean inventoryModeEnabled = false;
	public InventoryModeEntity inventoryMode;

	public final String logTag = "RFIDWithUHFBLEN51";

	/**
	 * Each instance holds its own link, set through setBluetoothData.
	 */
	public IBluetoothData bluetoothData;

	/**
	 * stopInventory waits 3/10 of this, 300 ms, for each stop reply.
	 */
	public final int defaultTimeoutMs = 1000;

	/**
	 * readTagFromBufferList polls for up to this long in 20 ms steps, which is about 20 polls.
	 */
	public final int readTimeoutMs = 400;


	public void setBluetoothData(IBluetoothData data) {
		bluetoothData = data;
	}

	/**
	 * 读取标签列表，包含EPC和TID等
	 * @return  返回标签列表
	 */
	@Override
	public List<UHFTAGInfo> readTagFromBufferList() {
		byte[] cmdData = null;
		UhfDataHandleBase.CmdInfo cmdInfo = null;
		if(!inventoryModeEnabled){
			bluetoothData.send(commandBuilder.getReadTagSendData());
			long timeStart = SystemClock.uptimeMillis();
			while (SystemClock.uptimeMillis() - timeStart < readTimeoutMs) {
				cmdInfo = bluetoothData.getTagCmd();
				if (cmdInfo != null) {
					cmdData = cmdInfo.data;
					if(cmdInfo.cmd == 227  && UhfBleReader2.extendedMode){
						inventoryModeEnabled = true;
					}
					break;
				}
				SystemClock.sleep(20);
			}
		}else{
			cmdInfo = bluetoothData.getTagCmd();
			if (cmdInfo != null) {
				cmdData = cmdInfo.data;
			}
		}



		// A frame shorter than 5 bytes counts as nothing read, the same as a timeout.
		if (cmdData == null || cmdData.length < 5){
			return null;
		}

		List<UHFTAGInfo> tagsList = null;
		// In queued mode a frame with any code other than 227 leaves tagsList null, so it is
		// dropped. Otherwise a link that supports RSSI gets the full EPC/TID/User parse, and any
		// other link gets the EPC-only parse.
		if(inventoryModeEnabled){
			if(cmdInfo.cmd == 227) {
				tagsList = commandBuilder.parseTagListEpcTidUser(cmdInfo, new TagInfoRule().setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryMode).setBLEDevice(true));
			}
		}else if (bluetoothData.isSupportRssi()){
			tagsList = commandBuilder.parseTagListEpcTidUser(cmdInfo, new TagInfoRule().setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryMode).setBLEDevice(true));
		}else{
			tagsList = commandBuilder.parseReadTagData_EPC(cmdData);
		}
		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(logTag,
					"readTagFromBufferList list.size="
							+ (tagsList == null ? 0 : tagsList.size()) + " 原始数据="
							+ StringUtility.bytesHexString(cmdData, cmdData.length));
		}
		// Each tag records the device address under the key address, so tags from several readers
		// can be told apart.
		for (int i = 0; tagsList != null && i < tagsList.size(); i++) {
			tagsList.get(i)
					.setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
		}
		return tagsList;
	}

	@Override
	public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
		return readTagFromBufferList();
	}

	@Override
	public boolean startInventoryTag(InventoryParameter parameter) {
		LogUtility_qcom.myLogDebug(logTag, "startInventoryTag isInventorying=" + isInventorying());
		// A second start while inventory is running returns true without resending the command.
		if (isInventorying()) {
			return true;
		}

		// Both bytes stay zero unless extra result data is requested. If both frequency point and
		// phase are requested, the phase check runs last, so FF FF wins over FF FE.
		byte[] flag = new byte[2];
		inventoryParameter = parameter;
		if(parameter != null && parameter.getResultData() != null) {
			if(parameter.getResultData().isNeedFrequencyPoint()) {
				flag[0] = (byte) 0xFF;
				flag[1] = (byte) 0xFE;
			}
			if(parameter.getResultData().isNeedPhase()) {
				flag[0] = (byte) 0xFF;
				flag[1] = (byte) 0xFF;
			}
		}

		tagBuffer = null;
		byte[] data = commandBuilder.setInventoryStartParamSendData(flag);
		try {
			// Tries the send twice, 200 ms apart, and only a second failure returns false. After a
			// good send it pauses 100 ms before the polling thread starts.
			for (int i = 0; i < 2; i++) {
				if (!bluetoothData.send(data)) {
					if (i == 1) {
						LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail!");
						inventorying = false;
						return false;
					}
					Thread.sleep(200);
					continue;
				}
				break;
			}
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		inventorying = true;
		startInventoryThread();
		LogUtility_qcom.myLogDebug(logTag, "startInventoryTag success!");
		return true;
	}

	@Override
	public boolean startInventoryTag() {
		return startInventoryTag(null);
	}

	@Override
	public boolean stopInventory() {
		// Sends the stop command up to five times and ends at the first reply, followed by a 100
		// ms pause, or as soon as inventorying is already false. It returns true whether or not
		// any reply came.
		for (int i = 0; i < 5; i++) {
			UhfDataHandleBase.CmdInfo reply = bluetoothData.sendAndReceive(commandBuilder.getStopInventorySendData(), defaultTimeoutMs * 3 / 10);
			if (reply != null) {
				SystemClock.sleep(100);
				break;
			}
			if (!inventorying) {
				break;
			}
		}
		inventorying = false;
		return true;
	}


	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		// Serves cached tags first. Only an empty cache causes a new read, and in request mode
		// that read can block for up to 400 ms. The new list becomes the cache, and its first tag
		// is returned.
		if (tagBuffer != null && tagBuffer.size() > 0) {
			UHFTAGInfo info = tagBuffer.get(0);
			tagBuffer.remove(0);
			return info;
		} else {
			List<UHFTAGInfo> lst = readTagFromBufferList();
			tagBuffer = lst;
			if (lst != null && tagBuffer.size() > 0) {
				UHFTAGInfo info = tagBuffer.get(0);
				tagBuffer.remove(0);
				return info;
			}
		}
		return null;
	}


	@Override
	public boolean isInventorying() {
		return inventorying;
	}


	@Override
	public void getStatus(ConnectionStatus status, Object device) {
		// Losing the link resets both flags and stops the thread, so a reconnect starts in request
		// mode.
		if (status == ConnectionStatus.DISCONNECTED) {
			inventoryModeEnabled = false;
			inventorying = false;
			stopInventoryThread();
		}
	}


	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		LogUtility_qcom.myLogV(logTag, "setInventoryCallback inventoryCallback=" + callback);
		inventoryCallback = callback;
	}

	/**
	 * No location is run here: it stops the inventory thread and returns true.
	 */
	@Override
	public synchronized boolean startLocation(Context context, String label, int bank,
											  int ptr, IUHFLocationCallback callback) {
		stopInventoryThread();
		return true;
	}

	@Override
	public boolean startRadarLocation(Context context, String tag, int bank, int ptr,
			IUHFRadarLocationCallback callback) {
		stopInventoryThread();
		return true;
	}

	public synchronized void startInventoryThread() {

		LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
		// With no callback no thread starts, so tags must be pulled with readTagFromBuffer or
		// readTagFromBufferList.
		if (inventoryCallback == null) {
			return;
		}
		// An existing thread is woken instead of starting a second one.
		if (inventoryThread != null) {
			inventoryThread.wakeUp();
		}

		if (inventoryThread == null) {
			inventoryThread = new InventoryThread();
			inventoryThread.start();
		}


	}

	/**
	 * 读取标签的线程
	 *
	 */
	public class InventoryThread extends Thread {
		/**
		 * The loop checks this once per pass, so the thread ends after its current read or wait.
		 */
		public boolean stopRequested = false;
		public Object lock = new Object();
		/**
		 * This is the time of the last tag, or of the last empty poll while inventorying. After
		 * inventory stops, the thread keeps reading until 2000 ms past this time.
		 */
		public long lastActiveTime = SystemClock.elapsedRealtime();

		@Override
		public void run() {

			LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
			while (!stopRequested) {

				// For example, if inventory has stopped and the last tag came 2500 ms ago, the
				// thread skips reading and waits up to 100 ms on lock, then checks again.
				if (!isInventorying() && (SystemClock.elapsedRealtime() - lastActiveTime) > 2000) {
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {

						}
						continue;
					}
				}

				List<UHFTAGInfo> tagInfoList = readTagFromBufferList();

				if (tagInfoList != null && !tagInfoList.isEmpty()) {
					lastActiveTime = SystemClock.elapsedRealtime();
					if (inventoryCallback != null) {
						for (UHFTAGInfo info : tagInfoList) {
							inventoryCallback.callback(info);
						}
					}
				} else {

					// With no tags it waits 10 ms while inventorying, or 200 ms during the tail
					// after a stop. wakeUp cuts either wait short.
					try {
						synchronized (lock) {
							if (isInventorying()) {
								lastActiveTime = SystemClock.elapsedRealtime();
								lock.wait(10);
							} else {
								lock.wait(200);
							}
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
		}

		/**
		 * Notifies lock after setting the flag, so a waiting thread exits without sleeping out its
		 * timeout.
		 */
		public void requestStop() {
			stopRequested = true;
			wakeUp();
		}

		public void wakeUp() {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	public void setInventoryMode(InventoryModeEntity entity) {
		inventoryMode = entity;
	}

	/**
	 * Drops the reference at once, so the next startInventoryThread creates a new thread even if
	 * the old one is still finishing its pass.
	 */
	public final synchronized void stopInventoryThread() {
		if (inventoryThread != null) {
			inventoryThread.requestStop();
			inventoryThread = null;
		}
	}

}
