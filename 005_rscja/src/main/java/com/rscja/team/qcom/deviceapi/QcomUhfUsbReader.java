/*
 * Drives a USB-attached UHF RFID reader through one shared instance. Most device operations follow
 * the same pattern: ReadTagDataParser builds a command frame, RxUsbDevice sends it with
 * sendAndReceive, and the reply's data bytes go back to the parser for decoding. If no reply
 * arrives, the method returns a fallback such as null, false, -1 or an empty string. Connection
 * state lives in connectStatus, which init, free and the USB layer's status listener all update,
 * and each change is forwarded to an optional ConnectionStatusCallback. Continuous inventory
 * starts with startInventoryTag; a background InventoryThread then polls for buffered tags and
 * passes each one to the inventory callback until stopInventory, free or a disconnect.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUSB;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.usb.RxUsbDevice;
import com.rscja.team.qcom.usb.UsbBase_qcom;
import com.rscja.team.qcom.usb.pl2302.Pl2302UsbPort;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 超高频USB读写器
 */
public class QcomUhfUsbReader extends UhfBase implements IRFIDWithUHFUSB {

	/**
	 * Log tag passed to LogUtility_qcom by this class.
	 */
	private String logTag = "DeviceAPI_UHFUSB";
	/**
	 * Set through setConnectionStatusCallback. notifyStatus calls it before connectStatus is
	 * updated, and a null value means no listener is told.
	 */
	private ConnectionStatusCallback<Object> statusCallback = null;

	/**
	 * Created once in the constructor around a Pl2302UsbPort; every command method sends its frame
	 * through it.
	 */
	private RxUsbDevice usbBase = null;
	/**
	 * Builds each outgoing command frame and decodes the matching reply bytes.
	 */
	private ReadTagDataParser protocol = null;

	/**
	 * Set by startInventoryTag and cleared by stopInventory, free and a DISCONNECTED report.
	 * InventoryThread reads it through isInventorying to pick its polling rate.
	 */
	private boolean inventorying = false;
	/**
	 * Holds the result of the last openPort call: -1 until init reaches openPort, and 0 when the
	 * port opened.
	 */
	private int errCode = -1;
	/**
	 * Starts as DISCONNECTED. Both init overloads return false unless it is DISCONNECTED, so
	 * calling init while connecting or connected does nothing.
	 */
	private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;
	private Context context = null;

	/**
	 * Private, so instances come only from getInstance. Registering UsbStatusListener here routes
	 * port-level state changes into notifyStatus and the inventory shutdown.
	 */
	private QcomUhfUsbReader() {
		super();
		protocol = new ReadTagDataParser();
		usbBase = new RxUsbDevice(new Pl2302UsbPort());
		usbBase.setConnectionStatusCallback(new UsbStatusListener());
	}

	/**
	 * Lazily created shared instance; every caller shares its connection, inventory flag and tag
	 * cache.
	 */
	private static QcomUhfUsbReader instance = null;

	/**
	 * Creates the reader on the first call and returns that same object afterwards.
	 */
	public static synchronized QcomUhfUsbReader getInstance() {

		if (instance == null) {
			synchronized (QcomUhfUsbReader.class) {
				if (instance == null) {
					instance = new QcomUhfUsbReader();
				}
			}
		}

		return instance;
	}

	/**
	 * The callback runs before connectStatus changes, so a callback that calls getConnectStatus
	 * still sees the previous status.
	 */
	private void notifyStatus(ConnectionStatus status, UsbDevice usb) {
		if (statusCallback != null) {
			statusCallback.getStatus(status, usb);
		}
		connectStatus = status;
	}

	@Override
	public int getErrCode() {
		return errCode;
	}

	/**
	 * Opens one given device. Returns false without touching the port if the reader is not
	 * DISCONNECTED, if either argument is null, or if the vendor/product ids differ. Otherwise it
	 * reports CONNECTING, prepares the transport and opens the port. An errCode of 0 reports
	 * CONNECTED and returns true; any other code reports DISCONNECTED, returns false and leaves
	 * the code for getErrCode.
	 */
	@Override
	public boolean init(UsbDevice usb, Context context) {
		if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
			return false;
		}
		if (context == null) {
			return false;
		}
		if (usb == null) {
			return false;
		}
		// Only vendor id 0x2047 with product id 0x0301 is accepted. For example, vid 0x2047 with
		// pid 0x0302 is logged and refused.
		if (usb.getVendorId() == 0x2047 && usb.getProductId() == 0x0301) {
		} else {
			LogUtility_qcom.myLogDebug(logTag, "init vid=" + usb.getVendorId() + "  pid=" + usb.getProductId());
			return false;
		}
		this.context = context;
		// CONNECTING is reported before the port opens, so listeners see the attempt even when
		// openPort then fails.
		notifyStatus(ConnectionStatus.CONNECTING, usb);
		usbBase.init(context);
		errCode = usbBase.openPort(usb);
		if (errCode == 0) {
			notifyStatus(ConnectionStatus.CONNECTED, usb);
			return true;
		} else {
			notifyStatus(ConnectionStatus.DISCONNECTED, usb);
			return false;
		}
	}

	/**
	 * Discovers the device itself. It logs each attached device's ids and hands the first matching
	 * device to init(usb, context), returning that result. Later matches are never tried, even if
	 * the first one fails to open. A null or empty list, or no match, returns false.
	 */
	@Override
	public boolean init(Context context) {
		if (getConnectStatus() != ConnectionStatus.DISCONNECTED) {
			return false;
		}
		if (context == null) {
			return false;
		}

		List<UsbDevice> usbList = usbBase.getDeviceList(context);
		if (usbList == null || usbList.size() == 0) {
			return false;
		}
		UsbDevice usb = null;
		for (int i = 0; i < usbList.size(); i++) {
			usb = usbList.get(i);
			LogUtility_qcom.myLogDebug(logTag, "vid=" + usb.getVendorId() + "  pid=" + usb.getProductId());
			if (usb.getVendorId() == 0x2047 && usb.getProductId() == 0x0301) {
				return init(usb, context);
			}
		}

		return false;
	}

	/**
	 * Registered with usbBase in the constructor. On DISCONNECTED it clears the inventory flag and
	 * stops the polling thread before notifying, so a dropped cable ends inventory. The cast
	 * expects the transport to report a UsbDevice or null.
	 */
	class UsbStatusListener implements ConnectionStatusCallback {

		@Override
		public void getStatus(ConnectionStatus cStatus, Object dev) {
			if(cStatus == ConnectionStatus.DISCONNECTED) {
				inventorying = false;
				stopInventoryThread();
			}

			QcomUhfUsbReader.this.notifyStatus(cStatus, (UsbDevice) dev);
		}

	}

	/**
	 * Closes the port first to learn which device was open, so the DISCONNECTED report can carry
	 * it. It then stops the thread and returns true whatever the port did.
	 */
	@Override
	public boolean free() {
		UsbDevice dev = usbBase.closeport();
		inventorying = false;
		notifyStatus(ConnectionStatus.DISCONNECTED, dev);
		stopInventoryThread();
		return true;
	}

	/**
	 * Returns an empty string when the reader does not answer, whereas getSTM32Version returns
	 * null in the same case.
	 */
	@Override
	public String getVersion() {
		byte[] cmdData = protocol.getVersionSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		String version = "";
		if (cmdInfo != null) {
			version = protocol.parseVersionData(cmdInfo.data);
		}
		return version;
	}

	@Override
	public String getSTM32Version() {
		byte[] cmdData = protocol.getSTM32VersionSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		String version = null;
		if (cmdInfo != null) {
			version = protocol.parseSTM32VersionData(cmdInfo.data);
		}
		return version;
	}

	/**
	 * Returns -1 when no reply arrives; otherwise returns the parser's decoded value.
	 */
	@Override
	public int getPower() {
		byte[] cmdData = protocol.getPowerSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		int power = -1;
		if (cmdInfo != null) {
			power = protocol.parseGetPowerData(cmdInfo.data);
		}
		return power;
	}

	/**
	 * Returns false when no reply arrives; otherwise returns the parser's verdict on the reply.
	 */
	@Override
	public boolean setPower(int pwr) {
		byte[] cmdData = protocol.setPowerSendData(pwr);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseSetPowerData(cmdInfo.data);
		}
		return result;
	}

	/**
	 * Returns -1 on no reply; setFrequencyMode below returns false in that case.
	 */
	@Override
	public int getFrequencyMode() {
		byte[] cmdData = protocol.getFrequencyModeSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		int value = -1;
		if (cmdInfo != null) {
			value = protocol.parseGetFrequencyModeData(cmdInfo.data);
		}
		return value;
	}

	@Override
	public boolean setFrequencyMode(int mode) {
		byte[] cmdData = protocol.setFrequencyModeSendData(mode);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseSetFrequencyModeData(cmdInfo.data);
		}
		return result;
	}

	private void log(String string) {
	}

	/**
	 * Holds the tags from the last readTagFromBufferList batch, which readTagFromBuffer hands out
	 * one at a time. startInventoryTag resets it to null so a new inventory does not return tags
	 * left from an earlier one.
	 */
	List<UHFTAGInfo> tagBuffer = null;

	/**
	 * Returns true at once if inventory is already running. Otherwise it sends the start frame
	 * without checking the reply, sets the flag and starts the thread, so it returns true even if
	 * the reader never answered.
	 */
	@Override
	public boolean startInventoryTag() {
		log("开始盘点startInventoryTag");
		if (inventorying) {
			return true;
		}
		tagBuffer = null;
		byte[] cmdData = protocol.getStartInventoryTagSendData();
		usbBase.sendAndReceive(cmdData, true);
		inventorying = true;
		startInventoryThread();
		return true;
	}

	/**
	 * Serves tags from the cache first and queries the reader only when the cache is empty. For
	 * example, a fetched batch of 3 tags means this call returns tag 0, the next two calls return
	 * the cached tags without any USB traffic, and the fourth call queries the reader again.
	 * Returns null when the reader has nothing.
	 */
	@Override
	public UHFTAGInfo readTagFromBuffer() {
		if (tagBuffer != null && tagBuffer.size() > 0) {
			UHFTAGInfo tmp = tagBuffer.get(0);
			tagBuffer.remove(0);
			return tmp;
		}
		List<UHFTAGInfo> list = readTagFromBufferList();
		this.tagBuffer = list;
		// The list and the cache are the same object here, so removing the first tag also shrinks
		// the stored batch.
		if (list != null && tagBuffer.size() > 0) {
			UHFTAGInfo tmp = tagBuffer.get(0);
			tagBuffer.remove(0);
			return tmp;
		}

		return null;
	}

	/**
	 * Uses false as the second sendAndReceive argument, unlike the other commands. Returns the
	 * parsed list only if it is non-empty and its first tag has a non-empty EPC; otherwise returns
	 * null, never an empty list.
	 */
	@Override
	public List<UHFTAGInfo> readTagFromBufferList() {

		byte[] cmdData = protocol.getReadTagSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, false);
		if (cmdInfo != null) {
			List<UHFTAGInfo> tags = protocol.parseReadTagData(cmdInfo);
			if (tags != null && tags.size() > 0 && !TextUtils.isEmpty(tags.get(0).getEPC())) {
				return tags;
			}
		}

		return null;
	}

	/**
	 * Clears the flag even when no reply arrives. The polling thread then drops to its slower
	 * waits but keeps running until free or a disconnect stops it.
	 */
	@Override
	public boolean stopInventory() {
		byte[] cmdData = protocol.getStopInventorySendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		inventorying = false;
		if (cmdInfo != null) {
			return protocol.parseStopInventoryData(cmdInfo.data);
		}

		return false;
	}

	/**
	 * Throws IllegalArgumentException for a null or empty mask, or for a type other than 16, 32,
	 * 48 or 64. The code is built by the parser alone, with no USB traffic.
	 */
	@Override
	public String generateLockCode(ArrayList<Integer> mask, int type) {
		if (mask == null || mask.size() == 0) {
			throw new IllegalArgumentException();
		}
		if (!(type == 16 || type == 32 || type == 48 || type == 64)) {
			throw new IllegalArgumentException();
		}
		return protocol.generateLockCode(mask, type);
	}

	@Override
	public boolean lockMem(String accessPwd, int lockMem, int lockArea, int lockType, String lockPwd, String filterData) {
		byte[] cmdData = protocol.getLockSendData(accessPwd, lockMem, lockArea, lockType, lockPwd, filterData);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseLockData(cmdInfo.data);
		}

		return false;
	}

	/**
	 * Arguments are passed by position: lockCode fills filterData, and 1, 0, 0 and "00" fill
	 * lockMem, lockArea, lockType and lockPwd.
	 */
	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		return lockMem(accessPwd, 1, 0, 0, "00", lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		byte[] cmdData = protocol.getInventorySingleTagSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		UHFTAGInfo info = null;
		if (cmdInfo != null) {
			info = protocol.parseInventorySingleTagData(cmdInfo.data);
		}
		return info;
	}

	/**
	 * Unfiltered read: filter area 1, pointer 0, length 0 and empty filter data.
	 */
	@Override
	public String readData(String password, int memBank, int address, int wordCount) {
		return readData(password, 1, 0, 0, "", memBank, address, wordCount);
	}

	@Override
	public String readData(String password, int filterArea, int filterPtrWord, int filterLenWord, String filterData, int memBank, int address, int wordCount) {
		byte[] cmdData = protocol.getReadSendData(password, filterArea, filterPtrWord, filterLenWord, filterData, memBank, address, wordCount);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		String data = null;
		if (cmdInfo != null) {
			data = protocol.parseReadData(cmdInfo.data);
		}
		return data;
	}

	/**
	 * Unfiltered write with filter area 1, pointer 0, length 0, passing "00" as filter data, where
	 * the short readData passes an empty string.
	 */
	@Override
	public boolean writeData(String password, int memBank, int address, int wordCount, String data) {
		return writeData(password, 1, 0, 0, "00", memBank, address, wordCount, data);
	}

	@Override
	public boolean writeData(String password, int filterArea, int filterPtrWord, int filterLenWord, String filterData, int memBank, int address, int wordCount, String data) {
		byte[] cmdData = protocol.getWriteSendData(password, filterArea, filterPtrWord, filterLenWord, filterData, memBank, address, wordCount, data);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseWriteData(cmdInfo.data);
		}
		return result;
	}

	/**
	 * Throws IllegalArgumentException unless the hex EPC length is a positive multiple of 4. It
	 * prefixes a length byte and "00" to the EPC, then writes by position: the caller's memBank,
	 * address and wordCount become the filter area, pointer and length, and the write goes to bank
	 * 1 at word 1. For example, 24 hex chars give 24/2/2 = 6 words, and 6 << 3 is the byte 0x30.
	 * The data then grows to 28 chars, so 7 words are written.
	 */
	@Override
	public boolean writeDataToEpc(String password, int memBank, int address, int wordCount, String filterData, String epcData) {

		if (epcData == null || epcData.length() == 0 || epcData.length() % 4 != 0) {
			throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
		}
		String epcLength = StringUtility.byte2HexString((byte) (epcData.length() / 2 / 2 << 3));
		epcData = epcLength + "00" + epcData;
		return writeData(password, memBank, address, wordCount, filterData, 1, 1, epcData.length() / 2 / 2, epcData);
	}

	/**
	 * Defaults pass 0, 0, 0 and "00", which become filter area 0, pointer 0, length 0 and filter
	 * data "00".
	 */
	@Override
	public boolean writeDataToEpc(String password, String epcData) {
		return writeDataToEpc(password, 0, 0, 0, "00", epcData);
	}

	/**
	 * When null, startInventoryThread starts no thread. The running thread reads it again for each
	 * batch.
	 */
	private IUHFInventoryCallback inventoryCallback = null;
	/**
	 * Holds the running poller or null; it is changed only inside the synchronized start and stop
	 * methods.
	 */
	private InventoryThread inventoryThread = null;

	/**
	 * Background poller that drains the reader's tag buffer and passes the tags to
	 * inventoryCallback until stopThread is called.
	 */
	class InventoryThread extends Thread {
		/**
		 * Set by stopThread and checked at the top of each loop pass.
		 */
		boolean stopRequested = false;
		/**
		 * Used only for the timed waits, so wakeUp and stopThread can cut a wait short.
		 */
		Object lock = new Object();
		/**
		 * Refreshed when tags arrive and on each empty poll during inventory. Polling stops 2000
		 * ms after the last refresh once inventory is off.
		 */
		long lastActivityTime = SystemClock.elapsedRealtime();

		@Override
		public void run() {
			LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");

			// Three wait patterns. Idle (not inventorying and more than 2 s since activity) waits
			// 100 ms with no polling. An empty poll during inventory waits 10 ms. An empty poll
			// within the 2 s after stopping waits 200 ms. For example, after stopInventory at t=0
			// the thread keeps polling about every 200 ms until about t=2 s, then only waits.
			while (!stopRequested) {
				// 未在盘点且空闲超过2秒时，低频等待
				if (!isInventorying() && SystemClock.elapsedRealtime() - lastActivityTime > 1000 * 2) {
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {
						}
					}

					continue;

				}
				// Polls even during the 2-second window after inventory stops, so tags still
				// buffered on the reader are delivered.
				List<UHFTAGInfo> list = readTagFromBufferList();
				// 如果读到电子标签
				if (list != null && list.size() > 0) {
					lastActivityTime = SystemClock.elapsedRealtime();
					// 如果设置了回调
					if (inventoryCallback != null) {
						// Callbacks run on this thread, one call per tag, in the order the parser
						// returned them.
						for (UHFTAGInfo info : list) {
							inventoryCallback.callback(info);
						}

					}
				} else {
					try {
						synchronized (lock) {
							if (isInventorying()) {
								// Keeping this fresh during inventory makes the 2-second window
								// after a stop start from the last poll.
								lastActivityTime = SystemClock.elapsedRealtime();
								int sleepTime = 10;
								lock.wait(sleepTime);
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
		 * Sets the flag, then wakes the thread so it exits without finishing a wait of up to 200
		 * ms. It does not wait for the thread to end, so a pass already under way can still
		 * deliver tags.
		 */
		public void stopThread() {
			stopRequested = true;
			wakeUp();
		}

		public void wakeUp() {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Dropping the reference means the next startInventoryThread creates a fresh thread rather
	 * than reusing a stopping one.
	 */
	private synchronized void stopInventoryThread() {
		if (inventoryThread != null) {
			inventoryThread.stopThread();
			inventoryThread = null;
		}
	}

	/**
	 * Without a callback no thread runs, and tags must be pulled with readTagFromBuffer. An
	 * existing thread is woken to end its idle wait; otherwise a new one starts. A callback set
	 * after startInventoryTag starts no thread, because startInventoryTag returns early while
	 * inventorying.
	 */
	private synchronized void startInventoryThread() {
		LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
		if (inventoryCallback == null) {
			return;
		}
		if (inventoryThread != null) {
			inventoryThread.wakeUp();
		}
		if (inventoryThread == null) {
			inventoryThread = new InventoryThread();
			inventoryThread.start();
		}
	}

	/**
	 * Uses the password itself as filter data, with filter area 1, start 0 and count 0.
	 */
	@Override
	public boolean killTag(String password) {
		return killTag(password, 1, 0, 0, password);
	}

	@Override
	public boolean killTag(String password, int filterArea, int filterStartWord, int filterWordCount, String data) {
		byte[] cmdData = protocol.getKillSendData(password, filterArea, filterStartWord, filterWordCount, data);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseKillData(cmdInfo.data);
		}
		return result;
	}

	/**
	 * filterType is narrowed to char before the frame is built.
	 */
	@Override
	public boolean setFilter(int filterType, int captureType, int offset, String matchData) {
		byte[] cmdData = protocol.setFilterSendData((char) filterType, captureType, offset, matchData);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseSetFilterData(cmdInfo.data);
		}
		return result;
	}

	/**
	 * Lists attached devices through the transport without opening any; returns null if there is
	 * no transport.
	 */
	@Override
	public List<UsbDevice> getUsbDeviceList(Context context) {
		List<UsbDevice> usbdevs = null;
		UsbBase_qcom usbBaseTmp = usbBase;
		if (usbBaseTmp != null) {
			usbdevs = usbBaseTmp.getDeviceList(context);
		}
		return usbdevs;
	}

	/**
	 * Passes the key callback straight to the transport, which owns key-event delivery.
	 */
	@Override
	public void setKeyEventCallback(KeyEventCallback callback) {
		RxUsbDevice usbBaseTmp = usbBase;
		if (usbBaseTmp != null) {
			usbBaseTmp.setKeyEventCallback(callback);
		}
	}

	@Override
	public int getBattery() {
		byte[] cmdData = protocol.getBatterySendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		int battery = -1;
		if (cmdInfo != null) {
			battery = protocol.parseBatteryData(cmdInfo.data);
		}
		return battery;
	}

	@Override
	public boolean setBeep(boolean flag) {
		byte[] cmdData = protocol.getBeepSendData(flag);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseBeepData(cmdInfo.data);
		}

		return result;
	}

	@Override
	public boolean triggerBeep(int time) {
		byte[] cmdData = protocol.setBeepTimeOfDurationSendData(time);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			result = protocol.parseSetBeepTimeOfDuration(cmdInfo.data);
		}
		return result;
	}

	/**
	 * Decodes the bytes with the platform default charset; returns null when no barcode arrives.
	 */
	@Override
	public String scanBarcode() {
		byte[] barcodeBytes = scanBarcodeToBytes();
		if (barcodeBytes != null) {
			return new String(barcodeBytes);
		}
		return null;
	}

	/**
	 * Waits with a timeout of 3000 for the scan reply. With no reply, it sends the stop-scan frame
	 * with a 500 timeout, ignores that reply and returns null.
	 */
	@Override
	public byte[] scanBarcodeToBytes() {
		byte[] cmdData = protocol.getScanBarcodeSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceiveWithTimeout(cmdData, true, 3000);
		if (cmdInfo != null) {
			return protocol.parseBarcodeData(cmdInfo.data);
		} else {
			// 发个数据停止扫描
			byte[] stopCmdData = protocol.getStopScanSendData();
			usbBase.sendAndReceiveWithTimeout(stopCmdData, true, 500);
		}

		return null;
	}

	/**
	 * Returns the parser's verdict on a reply, or false when none arrives.
	 */
	@Override
	public boolean setBarcodeTypeInSSIID(boolean value) {
		byte[] cmdData = protocol.setBarcodeTypeInSSIIDSendData(value);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		boolean result = false;
		if (cmdInfo != null) {
			return protocol.parseSetBarcodeTypeInSSIIDData(cmdInfo.data);
		}
		return result;
	}

	@Override
	public int getBarcodeTypeInSSIID() {
		byte[] cmdData = protocol.getBarcodeTypeInSSIIDSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseGetBarcodeTypeInSSIIDData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public boolean setParameter(byte[] param, byte[] value) {
		return false;
	}

	@Override
	public byte[] getParameter(byte[] param) {
		return new byte[0];
	}

	@Override
	public BarcodeResult startScanBarcode() {
		return null;
	}

	/**
	 * value is narrowed to char before it is encoded.
	 */
	@Override
	public boolean setCW(int value) {
		byte[] cmdData = protocol.setCWSendData((char)value);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseSetCWData(cmdInfo.data);
		}
		return false;
	}

	@Override
	public int getCW() {
		byte[] cmdData = protocol.getCWSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseGetCWData(cmdInfo.data);
		}
		return -1;
	}

	/**
	 * The input is scaled by 1000 and truncated to int, so 915.25 is sent as 915250.
	 */
	@Override
	public boolean setFreHop(float fre) {
		// 设置传过来的参数单位为MHZ
		fre *= 1000;
		byte[] cmdData = protocol.setJumpFrequencySendData((int) fre);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseSetJumpFrequencyData(cmdInfo.data);
		}
		return false;
	}

	@Override
	public boolean uhfBlockPermalock(String Password, int Bank, int StartAddress, int BlockRange, String filter, int filterBank, int filterStartAddress, int filterBankLen,
			int IsPermalock, byte[] Mask) {
		return false;
	}

	@Override
	public boolean setRFLink(int link) {
		return false;
	}

	@Override
	public int getRFLink() {
		return 0;
	}

	/**
	 * true is sent as 1 and false as 0.
	 */
	@Override
	public boolean setFastID(boolean flag) {
		byte[] cmdData = protocol.setFastIdSendData(flag == true ? 1 : 0);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseFastIdData(cmdInfo.data);
		}
		return false;
	}

	@Override
	public boolean setTagFocus(boolean flag) {

		byte[] cmdData = protocol.setTagfocusSendData((char) (flag == true ? 1 : 0));
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseSetTagfocusData(cmdInfo.data);
		}
		return false;
	}

	/**
	 * Sends jump code 1. uhfJump2BootSTM32 sends 0, and the int overload sends the caller's value
	 * narrowed to char.
	 */
	@Override
	public boolean uhfJump2Boot() {

		byte[] cmdData = protocol.uhfJump2BootSendData((char) (1));
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFJump2BootData(cmdInfo.data);
		}
		return false;

	}

	// 按照指定的方式跳转
	@Override
	public boolean uhfJump2Boot(int data) {

		byte[] cmdData = protocol.uhfJump2BootSendData((char) (data));
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFJump2BootData(cmdInfo.data);
		}

		return false;

	}

	// STM32跳转
	@Override
	public boolean uhfJump2BootSTM32() {

		byte[] cmdData = protocol.uhfJump2BootSendData((char) (0));
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFJump2BootData(cmdInfo.data);
		}

		return false;

	}

	/**
	 * The three update calls each send one frame and report the parser's verdict; this class keeps
	 * no update state, so calling them in order is up to the caller.
	 */
	@Override
	public boolean uhfStartUpdate() {

		byte[] cmdData = protocol.uhfStartUpdateSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFStartUpdateData(cmdInfo.data);
		}

		return false;
	}

	@Override
	public boolean uhfUpdating(byte[] data) {

		byte[] cmdData = protocol.uhfUpdatingSendData(data);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFUpdatingData(cmdInfo.data);
		}

		return false;
	}

	@Override
	public boolean uhfStopUpdate() {
		byte[] cmdData = protocol.UHFStopUpdateSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseUHFStopUpdateData(cmdInfo.data);
		}

		return false;
	}

	/**
	 * Queries the inventory mode with two zero arguments. The first byte is the mode, and only
	 * mode 2 also reads a user offset and length. For example, {2, 4, 6} gives mode 2, offset 4
	 * and length 6, while {0} gives mode 0 alone. Returns null with no reply or an empty payload.
	 */
	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		byte[] cmdData = protocol.getEPCTIDModeSendData((char) (0), (char) (0));
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		InventoryModeEntity inventoryModeEntity;
		byte[] data;
		if (cmdInfo != null) {
			data = protocol.parseGetEPCTIDModeData(cmdInfo.data);
			if (data != null && data.length > 0) {
				InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
				builder.setMode(data[0]);
				if (data[0] == 2) {
					builder.setUserOffset(data[1]);
					builder.setUserLength(data[2]);
				}
				inventoryModeEntity = builder.build();
				return inventoryModeEntity;
			}
		}

		return null;
	}

	/**
	 * Unfiltered erase with filter area 1, pointer 0, length 0 and filter data "00".
	 */
	@Override
	public boolean eraseData(String password, int memBank, int address, int wordCount) {
		return eraseData(password, 1, 0, 0, "00", memBank, address, wordCount);
	}

	/**
	 * filterArea, memBank and wordCount are narrowed to char for the frame.
	 */
	@Override
	public boolean eraseData(String password, int filterArea, int filterPtrWord, int filterLenWord, String filterData, int memBank, int address, int wordCount) {
		byte[] cmdData = protocol.blockEraseDataSendData(password, (char) filterArea, filterPtrWord, filterLenWord, filterData, (char) memBank, address, (char) wordCount);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBlockEraseDataData(cmdInfo.data);
		}
		return false;
	}

	/**
	 * Same char narrowing as eraseData; returns false when no reply arrives.
	 */
	@Override
	public boolean blockWriteData(String password, int filterArea, int filterPtrWord, int filterLenWord, String filterData, int memBank, int address, int wordCount, String data) {
		byte[] cmdData = protocol.blockWriteDataSendData(password, (char) filterArea, filterPtrWord, filterLenWord, filterData, (char) memBank, address, (char) wordCount, data);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBlockWriteData(cmdInfo.data);
		}
		return false;
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
		statusCallback = callback;
	}

	/**
	 * Returns -1 when no reply arrives; the same holds for getNewTagTotalFromFlash.
	 */
	@Override
	public int getAllTagTotalFromFlash() {
		byte[] cmdData = protocol.btGetAllTagNumFromFlashSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBtGetAllTagNumFromFlashData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public int getNewTagTotalFromFlash() {
		byte[] cmdData = protocol.btGetNewTagNumFromFlashSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBtGetNewTagNumFromFlashData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public int getFastID() {
		byte[] cmdData = protocol.getFastIDSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseGetFastIdData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public int getTagfocus() {
		byte[] cmdData = protocol.getTagfocusSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseGetTagfocusData(cmdInfo.data);
		}
		return -1;
	}

	@Override
	public boolean deleteAllTagToFlash() {
		byte[] cmdData = protocol.btDeleteAllTagToFlashSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBtDeleteAllTagToFlashData(cmdInfo.data);
		}
		return false;
	}

	/**
	 * The payload starts with an unsigned tag count. Each record is a length byte followed by that
	 * many EPC bytes, which become the tag's EPC hex string. For example, {2, 2, AA, BB, 1, CC}
	 * gives two tags with EPCs of 2 and 1 bytes. A count of 0 gives an empty list; no reply or an
	 * empty payload gives null.
	 */
	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		byte[] cmdData = protocol.btGetTagDataFromFlashSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		byte[] data;
		if (cmdInfo != null) {
			data = protocol.parseBtGetTagDataFromFlashData(cmdInfo.data);
			if (data != null && data.length > 0) {
				List<UHFTAGInfo> uhftagInfos = new ArrayList<UHFTAGInfo>();
				int num = data[0] & 0xff;
				int index = 1;
				for (int i = 0; i < num; i++) {
					UHFTAGInfo info = new UHFTAGInfo();
					int length = data[index++];
					byte[] epc = Arrays.copyOfRange(data, index, index + length);
					index = index + length;
					info.setEPC(StringUtility.bytesHexString(epc, epc.length));
					uhftagInfos.add(info);
				}
				return uhftagInfos;
			}
		}
		return null;
	}

	/**
	 * Accepts 0 to 254. Negatives and values of 255 or more throw IllegalArgumentException before
	 * anything is sent.
	 */
	@Override
	public boolean setReaderAwaitSleepTime(int value) {
		if (value < 0 || value >= 255) {
			throw new IllegalArgumentException();
		}

		byte[] cmdData = protocol.setReaderAwaitSleepTimeSendData((char) value);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseSetReaderAwaitSleepTimeData(cmdInfo.data);
		}

		return false;
	}

	@Override
	public int getReaderAwaitSleepTime() {
		byte[] cmdData = protocol.getReaderAwaitSleepTimeSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseGetReaderAwaitSleepTimeData(cmdInfo.data);
		}
		return -1;
	}

	/**
	 * Returns the cached status kept by notifyStatus; the device is not queried.
	 */
	@Override
	public ConnectionStatus getConnectStatus() {
		return connectStatus;
	}


	/**
	 * Reports this class's own flag, not the reader's state.
	 */
	@Override
	public boolean isInventorying() {
		return inventorying;
	}

	@Override
	public ITagLocate getTagLocate(Context context) {
		return null;
	}

	@Override
	public boolean stopLocation() {
		return false;
	}

	@Override
	public boolean startLocation(Context context, String uid, int ill, int interval, IUHFLocationCallback callback) {
		return false;
	}

	@Override
	public boolean stopRadarLocation() {
		return false;
	}

	@Override
	public boolean startRadarLocation(Context context, String uid, int ill, int interval, IUHFRadarLocationCallback callback) {
		return false;
	}

	@Override
	public boolean setDynamicDistance(int distance) {
		return false;
	}

	/**
	 * Set this before startInventoryTag so that startInventoryThread finds a callback and starts
	 * polling.
	 */
	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		inventoryCallback = callback;
	}

	@Override
	public boolean openLed() {
		byte[] cmdData = protocol.openLedSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseOpenLedData(cmdInfo.data);
		}
		return false;
	}

	@Override
	public boolean closeLed() {
		byte[] cmdData = protocol.closeLedSendData();
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseCloseLedData(cmdInfo.data);
		}
		return false;
	}

	/**
	 * The on time, off time and count go to the parser unchanged; returns false when no reply
	 * arrives.
	 */
	@Override
	public boolean blinkOfLed(int onTime, int offTime, int times) {
		byte[] cmdData = protocol.blinkOfLedSendData(onTime, offTime, times);
		CmdInfo cmdInfo = usbBase.sendAndReceive(cmdData, true);
		if (cmdInfo != null) {
			return protocol.parseBlinkOfLedData(cmdInfo.data);
		}
		return false;
	}

}
