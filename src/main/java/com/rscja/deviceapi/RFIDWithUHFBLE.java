/*
 * Presents a Bluetooth LE UHF RFID reader as a singleton that extends BluetoothReader. Its
 * constructor takes the UhfBleDevice instance and uses it twice: as the static delegate2 behind
 * this class's overrides, and as the delegate handed to the base class, so inherited and
 * overridden calls reach the same device object. Most methods forward their arguments to delegate2
 * unchanged. A few take other routes: the RSSI switches cast delegate2 to UhfBleDevice, the
 * parameterised single-tag read calls UhfBleDevice.getInstance() itself, connect with only an
 * address goes to the base class, and getVersion first registers an entry with
 * RFIDWithUHFBLEManage. Several inventory, buffer and location methods are synchronized on the
 * instance, so those calls run one at a time.
 */
package com.rscja.deviceapi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于BLE模块开发的模块，描述：超高频模块
 *
 */
public class RFIDWithUHFBLE extends BluetoothReader implements IUhfBle {

	/**
	 * Not volatile. getInstance is static synchronized, so every read and write of this field
	 * there happens under the class monitor, which makes it visible across threads.
	 */
	private static RFIDWithUHFBLE instance2;

	/**
	 * Static and typed as IUhfBle, but the constructor only ever stores a UhfBleDevice in it. The
	 * RSSI methods depend on that when they cast.
	 */
	private static IUhfBle delegate2;

	/**
	 * The chained assignment makes delegate2 and the local refer to the same device. setDelegate
	 * then gives that object to BluetoothReader, so base-class connection handling and these
	 * overrides share one device.
	 */
	private RFIDWithUHFBLE() {
		UhfBleDevice device;
		delegate2 = device = UhfBleDevice.getInstance();
		setDelegate(device);
	}

	/**
	 * The static synchronized modifier already holds the class monitor. The inner block locks the
	 * same class again, which Java allows for a thread that already owns the monitor, so both null
	 * checks run under the lock on every call.
	 */
	public static synchronized RFIDWithUHFBLE getInstance() {

		if (instance2 == null) {
			synchronized (RFIDWithUHFBLE.class) {
				if (instance2 == null) {
					instance2 = new RFIDWithUHFBLE();
				}
			}
		}

		return instance2;
	}

	@SuppressLint("NewApi")
	@Override
	public String getVersion() {
		// registers an empty BLE device entry before the version is queried
		RFIDWithUHFBLEManage.getInstance().addBleDevice("", null);
		// Forwarded only after the manage call above, which runs on every version query, not just
		// the first.
		return delegate2.getVersion();
	}

	@Override
	public int getPower() {
		return delegate2.getPower();
	}

	@Override
	public boolean setPower(int power) {
		return delegate2.setPower(power);
	}

	@Override
	public int getFrequencyMode() {
		return delegate2.getFrequencyMode();
	}

	@Override
	public boolean setFrequencyMode(int frequencyMode) {
		return delegate2.setFrequencyMode(frequencyMode);
	}

	@Override
	public boolean startInventoryTag() {
		return delegate2.startInventoryTag();
	}

	/**
	 * Synchronized on this instance, so it cannot overlap stopInventory, the buffer reads or the
	 * location start and stop methods. The startInventoryTag without parameters above is not
	 * synchronized and is not held back by them.
	 */
	@Override
	public synchronized boolean startInventoryTag(InventoryParameter parameter) {
		return delegate2.startInventoryTag(parameter);
	}

	@Deprecated
	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		// The deprecated buffer reads are synchronized too. A read never runs while stopInventory
		// or a parameterised start is in progress on the same object.
		return delegate2.readTagFromBuffer();
	}

	@Deprecated
	@Override
	public synchronized List<UHFTAGInfo> readTagFromBufferList() {
		return delegate2.readTagFromBufferList();
	}

	@Deprecated
	@Override
	public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
		return delegate2.readTagFromBufferList_EpcTidUser();
	}

	/**
	 * 设置读取标签时返回rssi参数
	 */
	public void setSupportRssi(boolean isSupport){
		((UhfBleDevice)delegate2).setSupportRssi(isSupport);
	}
	/**
	 * 判断是否支持读取标签时返回rssi参数
	 */
	public boolean isSupportRssi(){
		// The cast cannot fail while delegate2 holds what the constructor stored. The RSSI flag is
		// kept in the device object, not in this class.
		return ((UhfBleDevice)delegate2).isSupportRssi();
	}

	@Override
	public synchronized boolean stopInventory() {
		return delegate2.stopInventory();
	}

	/**
	 * 生成锁代码
	 *
	 * @param lock_arr 要锁定的参数属性(可多选)
	 * @param Password 锁定操作密码
	 */
	@Override
	public String generateLockCode(ArrayList<Integer> lock_arr, int Password) {
		// Forwards the bank list and the second argument as given. The string that comes back is
		// meant for the lockCode argument of lockMem.
		return delegate2.generateLockCode(lock_arr, Password);
	}

	@Override
	public boolean lockMem(String accessPwd, int filterBank, int filterPtr,
						   int filterCnt, String filterData, String lockCode) {
		return delegate2.lockMem(accessPwd, filterBank, filterPtr, filterCnt,
				filterData, lockCode);
	}

	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		return delegate2.lockMem(accessPwd, lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return delegate2.inventorySingleTag();
	}

	/**
	 * Not part of IUhfBle. It reaches the device through UhfBleDevice.getInstance() rather than
	 * delegate2, and unlike the synchronized start it takes no lock.
	 */
	public UHFTAGInfo inventorySingleTag(InventoryParameter parameter) {
		return UhfBleDevice.getInstance().inventorySingleTag(parameter);
	}

	@Override
	public String readData(String accessPwd, int bank, int ptr, int cnt) {
		// The short form without a filter goes to the delegate's short overload. Write, erase,
		// kill, lock and EPC-write keep the same split further down.
		return delegate2.readData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
						   String filterData, int bank, int ptr, int cnt) {
		return delegate2.readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr,
				cnt);
	}

	@Override
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
							 String filterData, int bank, int ptr, int cnt, String data) {
		return delegate2.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
		return delegate2.writeData(accessPwd, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
		return delegate2.writeDataToEpc(accessPwd,filterBank,filterPtr,filterCnt,filterData,data);
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, String data) {
		return delegate2.writeDataToEpc(accessPwd,data);
	}

	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
								  String filterData, int bank, int ptr, int cnt, String data) {
		// Only the filtered form exists for block writes, so callers must always supply the filter
		// arguments.
		return delegate2.blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean eraseData(String accessPwd, int filterBank, int filterPtr,
			int filterCnt, String filterData, int bank, int ptr, int cnt) {
		return delegate2.eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
		return delegate2.eraseData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public boolean setFilter(int bank, int ptr, int cnt, String data) {
		return delegate2.setFilter(bank, ptr, cnt, data);
	}

	@Override
	public boolean killTag(String accessPwd) {
		return delegate2.killTag(accessPwd);
	}

	@Override
	public boolean killTag(String killPwd, int filterBank, int filterPtr,
			int filterCnt, String filterData) {
		return delegate2.killTag(killPwd, filterBank, filterPtr, filterCnt, filterData);
	}

	@Override
	public boolean setProtocol(int protocol) {
		return delegate2.setProtocol(protocol);
	}

	@Override
	public int getProtocol() {
		return delegate2.getProtocol();
	}

	@Override
	public boolean setFreHop(float f) {

		// The frequency-hop value is passed as a float with no range check here.
		return delegate2.setFreHop(f);
	}

	@Override
	public boolean setRFLink(int mode) {
		return delegate2.setRFLink(mode);
	}

	@Override
	public int getRFLink() {
		return delegate2.getRFLink();
	}

	@Override
	public boolean setFastID(boolean state) {
		return delegate2.setFastID(state);
	}

	@Override
	public boolean setTagFocus(boolean state) {

		return delegate2.setTagFocus(state);
	}

	@Override
	public boolean setEPCMode() {
		return delegate2.setEPCMode();
	}

	@Override
	public boolean setEPCAndTIDMode() {
		return delegate2.setEPCAndTIDMode();
	}

	@Override
	public boolean setEPCAndTIDUserMode(int wordAdd, int wordCnt) {
		return delegate2.setEPCAndTIDUserMode(wordAdd, wordCnt);
	}

	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity entity) {
		return delegate2.setEPCAndTIDUserMode(entity);
	}

	@Override
	public int getTemperature() {
		return delegate2.getTemperature();
	}

	@Override
	public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
		return delegate2.uhfBlockPermalock(accessPwd, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startBlock, blockRange, mask);
	}

	@Override
	public boolean setGen2(Gen2Entity entity) {
		return delegate2.setGen2(entity);
	}

	@Override
	public Gen2Entity getGen2() {
		return delegate2.getGen2();
	}

	@Override
	public boolean setCW(int cw) {
		return delegate2.setCW(cw);
	}

	@Override
	public int getCW() {
		return delegate2.getCW();
	}

	@Override
	public boolean uhfJump2BootSTM32() {
		// A separate entry point from uhfJump2Boot below; the two are not routed through each
		// other here.
		return delegate2.uhfJump2BootSTM32();
	}

	@Override
	public String getEx10SDKFirmware() {
		return delegate2.getEx10SDKFirmware();
	}

	@Override
	public boolean stopRadarLocation() {
		// The radar location pair is not synchronized, unlike startLocation and stopLocation, so
		// radar calls do not wait on inventory calls.
		return delegate2.stopRadarLocation();
	}

	@Override
	public boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback) {
		return delegate2.startRadarLocation(context,tag,bank,ptr,callback);
	}

	@Override
	public boolean setDynamicDistance(int distance) {
		// The distance goes to the delegate unchecked; zero or negative values are left to it.
		return delegate2.setDynamicDistance(distance);
	}


	@Override
	public boolean uhfJump2Boot() {
		return delegate2.uhfJump2Boot();
	}

	@Override
	public boolean uhfJump2Boot(int time) {
		return delegate2.uhfJump2Boot(time);
	}

	@Override
	public boolean uhfStartUpdate() {
		return delegate2.uhfStartUpdate();
	}

	@Override
	public boolean uhfUpdating(byte[] buf) {
		return delegate2.uhfUpdating(buf);
	}

	@Override
	public boolean uhfStopUpdate() {
		return delegate2.uhfStopUpdate();
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
		delegate2.setConnectionStatusCallback(connectionStatusCallback);
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return delegate2.getEPCAndTIDUserMode();
	}

	@Override
	public int getAllTagTotalFromFlash() {
		// Flash counters and the flash tag list are read straight from the device.
		// deleteAllTagToFlash clears what they report.
		return delegate2.getAllTagTotalFromFlash();
	}

	@Override
	public int getNewTagTotalFromFlash() {
		return delegate2.getNewTagTotalFromFlash();
	}

	@Override
	public int getFastID() {
		return delegate2.getFastID();
	}

	@Override
	public int getTagfocus() {
		return delegate2.getTagfocus();
	}

	@Override
	public boolean deleteAllTagToFlash() {
		return delegate2.deleteAllTagToFlash();
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		return delegate2.getTagDataFromFlash();
	}

	@Override
	public boolean setReaderAwaitSleepTime(int time) {
		// The sleep time is set and read back through the delegate, with no unit conversion here.
		return delegate2.setReaderAwaitSleepTime(time);
	}

	@Override
	public int getReaderAwaitSleepTime() {
		return delegate2.getReaderAwaitSleepTime();
	}

	@Override
	public void connect(String address, ConnectionStatusCallback<Object> connectionStatusCallback) {
		// With a callback, connection goes to delegate2. The overload below without a callback
		// goes to BluetoothReader instead.
		delegate2.connect(address, connectionStatusCallback);
	}

	@Override
	public void connect(String address) {
		// Calls the base-class connect, which uses the delegate passed to setDelegate in the
		// constructor.
		super.connect(address);
	}

	@Override
	public boolean init(Context context) {
		return delegate2.init(context);
	}

	@Override
	public boolean isInventorying() {
		return delegate2.isInventorying();
	}

	@Override
	public synchronized boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback callback) {
		// Synchronized like the inventory calls, so a location start waits for any running
		// inventory start or stop on this object.
		return delegate2.startLocation(context, label, bank, ptr, callback);
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		delegate2.setInventoryCallback(callback);
	}

	@Override
	public boolean setFastInventoryMode(boolean enable) {
		return delegate2.setFastInventoryMode(enable);
	}

	@Override
	public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
		return delegate2.setFastInventoryMode(fastInventoryEntity);
	}

	@Override
	public int getFastInventoryMode() {
		return delegate2.getFastInventoryMode();
	}

	@Override
	public ITagLocate getTagLocate(Context context) {
		// Returns whatever locator the delegate builds for the given Context; no instance of it is
		// kept here.
		return delegate2.getTagLocate(context);
	}

	@Override
	public synchronized boolean stopLocation() {
		return delegate2.stopLocation();
	}

	@Override
	public boolean setBarcodeTypeInSSIID(boolean enable) {
		return delegate2.setBarcodeTypeInSSIID(enable);
	}

	@Override
	public BarcodeResult startScanBarcode() {
		// Returns the delegate's scan result directly. Nothing here waits, retries or handles a
		// null result.
		return delegate2.startScanBarcode();
	}

	@Override
	public boolean factoryReset() {
		return delegate2.factoryReset();
	}

	@Override
	public RxWifi getRxWifi() {
		return delegate2.getRxWifi();
	}

	/**
	 * Told of the remote RSSI read on the Bluetooth link.
	 */
	public interface IRssiCallback {
		/**
		 * Takes one reading per call, carrying both the RSSI value and the status of that read.
		 */
		void onRssi(RssiEntity rssiEntity);
	}

	/**
	 * RSSI of the Bluetooth link in dBm, with the GATT status of the read (0 success).
	 */
	public static class RssiEntity {
		/**
		 * Both fields are final and set only in the constructor, so an instance never changes
		 * after it is built.
		 */
		private final int rssi;
		private final int status;

		public RssiEntity(int rssi, int status) {
			this.rssi = rssi;
			this.status = status;
		}

		public int getRssi() {
			return rssi;
		}

		public int getStatus() {
			return status;
		}
	}
}
