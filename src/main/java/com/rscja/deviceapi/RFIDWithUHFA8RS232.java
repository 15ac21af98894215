/*
 * Exposes the UHF RFID reader of an RS232 module on an A8 board as one process-wide object, and
 * nearly every method passes its call, with the same arguments, straight to a backing
 * IRFIDWithUHFA8RS232 implementation. The private constructor reads the device team once. For
 * TEAM_QCOM it takes the RFIDWithUHFA8RS232Qcom instance as that backing, and the choice then
 * stays fixed while the singleton lives. Callers get the object only through getInstance. This
 * class keeps no state of its own beyond that one handle, so inventory status, callbacks,
 * connection status and settings all live in the backing object.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8RS232;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA8RS232Qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于A8标准开发板的RS232模块，描述：超高频模块
 */
public class RFIDWithUHFA8RS232  implements IRFIDWithUHFA8RS232 {
	/**
	 * Every forwarding method below dereferences this handle without a null check. It is assigned
	 * only in the constructor, so those methods rely on the singleton having been built on a
	 * TEAM_QCOM device.
	 */
	private IRFIDWithUHFA8RS232 iuhf = null;
	/**
	 * Private, so the only way to build one is through getInstance. The team lookup here therefore
	 * happens once for each singleton created, not once per call.
	 */
	private RFIDWithUHFA8RS232() {
		int team = CWDeviceInfo.getDeviceInfo().getTeam();
		// TEAM_QCOM is the only team that gets a backing implementation. The else branch only reads
		// the team again and leaves the handle null.
		if (team == CWDeviceInfo.TEAM_QCOM) {
			iuhf = RFIDWithUHFA8RS232Qcom.getInstance();
		} else {
			team = CWDeviceInfo.getDeviceInfo().getTeam();
		}
	}
	/**
	 * Lazily created singleton. The field is volatile but not private, so code in the same
	 * package can replace or clear it, and the double-checked lock publishes it under a
	 * happens-before edge.
	 */
	static volatile RFIDWithUHFA8RS232 rfidWithUHFA8RS232 = null;
	/**
	 * Double-checked locking. The unlocked first read skips the monitor once the instance exists.
	 * The second read, inside the lock, stops two threads that both saw null from each building an
	 * instance.
	 */
	public static RFIDWithUHFA8RS232 getInstance() {
		if (rfidWithUHFA8RS232 == null) {
			synchronized (RFIDWithUHFA8RS232.class) {
				if (rfidWithUHFA8RS232 == null) {
					rfidWithUHFA8RS232 = new RFIDWithUHFA8RS232();
				}
			}
		}
		return rfidWithUHFA8RS232;
	}

	/**
	 * Returns the delegate's GPI state list as it comes, with no wrapping or null handling here.
	 */
	@Override
	public List<GPIStateEntity> inputStatus() {
		return iuhf.inputStatus();
	}

	/**
	 * Each output line has its own on/off pair, and each returns the delegate's success flag.
	 * outputOnAndOff further down sets several lines from one list instead.
	 */
	@Override
	public boolean output3On() {
		return iuhf.output3On();
	}

	@Override
	public boolean output3Off() {
		return iuhf.output3Off();
	}

	@Override
	public boolean output4On() {
		return iuhf.output4On();
	}

	@Override
	public boolean output4Off() {
		return iuhf.output4Off();
	}

	/**
	 * This boolean form and the FastInventoryEntity form near the end go to separate delegate
	 * overloads. getFastInventoryMode reports the mode as an int rather than a boolean.
	 */
	@Override
	public boolean setFastInventoryMode(boolean enable) {
		return iuhf.setFastInventoryMode(enable);
	}

	@Override
	public int getFastInventoryMode() {
		return iuhf.getFastInventoryMode();
	}

	/**
	 * Takes the Android Context for the delegate, and free is its counterpart. Nothing here
	 * records whether init succeeded, so calling either one twice is left to the delegate.
	 */
	@Override
	public boolean init(Context context) {
		return iuhf.init(context);
	}

	@Override
	public boolean free() {
		return iuhf.free();
	}

	@Override
	public String getVersion() {
		return iuhf.getVersion();
	}

	/**
	 * Starts a continuous inventory on the delegate. Nothing here tracks the run; stopInventory
	 * ends it and isInventorying asks the delegate about it.
	 */
	@Override
	public boolean startInventoryTag() {
		return iuhf.startInventoryTag();
	}

	@Override
	public boolean stopInventory() {
		return iuhf.stopInventory();
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return iuhf.inventorySingleTag();
	}

	/**
	 * Kept for older callers; it still forwards, so deprecation changes nothing at run time.
	 */
	@Deprecated
	@Override
	public UHFTAGInfo readTagFromBuffer() {
		return iuhf.readTagFromBuffer();
	}

	@Override
	public int getFrequencyMode() {
		return iuhf.getFrequencyMode();
	}

	@Override
	public boolean setFrequencyMode(int frequencyMode) {
		return iuhf.setFrequencyMode(frequencyMode);
	}

	@Override
	public boolean setProtocol(int protocol) {
		return iuhf.setProtocol(protocol);
	}

	@Override
	public int getProtocol() {
		return iuhf.getProtocol();
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity) {
		return iuhf.setGen2(gen2Entity);
	}

	@Override
	public Gen2Entity getGen2() {
		return iuhf.getGen2();
	}

	@Override
	public boolean setRFLink(int mode) {
		return iuhf.setRFLink(mode);
	}

	@Override
	public int getRFLink() {
		return iuhf.getRFLink();
	}

	@Override
	public boolean setFreHop(float value) {
		return iuhf.setFreHop(value);
	}

	@Override
	public boolean setFastID(boolean enable) {
		return iuhf.setFastID(enable);
	}

	@Override
	public boolean setTagFocus(boolean enable) {
		return iuhf.setTagFocus(enable);
	}

	@Override
	public boolean setEPCMode() {
		return iuhf.setEPCMode();
	}

	@Override
	public boolean setEPCAndTIDMode() {
		return iuhf.setEPCAndTIDMode();
	}

	/**
	 * Takes the inventory window as a plain start address and word count. The entity overload just
	 * below does not forward.
	 */
	@Override
	public boolean setEPCAndTIDUserMode(int startAddr, int wordCount) {
		return iuhf.setEPCAndTIDUserMode(startAddr, wordCount);
	}

	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity entity) {
		return false;
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return iuhf.getEPCAndTIDUserMode();
	}

	@Override
	public boolean setCW(int value) {
		return iuhf.setCW(value);
	}

	@Override
	public int getCW() {
		return iuhf.getCW();
	}

	@Override
	public boolean enableBeep() {
		return iuhf.enableBeep();
	}

	@Override
	public boolean disableBeep() {
		return iuhf.disableBeep();
	}

	/**
	 * The short form without a tag filter goes to the delegate's own short overload; no filter
	 * defaults are filled in here. The same pattern holds for writeData, eraseData, killTag,
	 * lockMem and writeDataToEpc.
	 */
	@Override
	public String readData(String accessPassword, int bank, int ptr,
			int cnt) {
		return iuhf.readData(accessPassword, bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPassword, int filterBank,
			int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt) {
		return iuhf.readData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean writeData(String accessPassword, int bank,
			int ptr, int cnt, String data) {
		return iuhf.writeData(accessPassword, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeData(String accessPassword, int filterBank,
			int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt, String data) {
		return iuhf.writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	/**
	 * Only the filtered form exists for block writes, so callers must always supply the filter
	 * arguments.
	 */
	@Override
	public boolean blockWriteData(String accessPassword, int filterBank,
			int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt, String data) {
		return iuhf.blockWriteData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean eraseData(String accessPassword, int filterBank,
			int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt) {
		return iuhf.eraseData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean eraseData(String accessPassword, int bank,
			int ptr, int cnt) {
		return iuhf.eraseData(accessPassword, bank, ptr, cnt);
	}

	@Override
	public boolean setFilter(int bank, int ptr, int cnt,
			String data) {
		return iuhf.setFilter(bank, ptr, cnt, data);
	}

	@Override
	public boolean killTag(String accessPassword) {
		return iuhf.killTag(accessPassword);
	}

	@Override
	public boolean killTag(String accessPassword, int filterBank, int filterPtr,
			int filterCnt, String filterData) {
		return iuhf.killTag(accessPassword, filterBank, filterPtr, filterCnt, filterData);
	}

	@Override
	public int getTemperature() {
		return iuhf.getTemperature();
	}

	/**
	 * The plain and the timed forms reach separate delegate overloads, so any default wait is
	 * decided by the delegate.
	 */
	@Override
	public boolean uhfJump2Boot() {
		return iuhf.uhfJump2Boot();
	}

	@Override
	public boolean uhfJump2Boot(int time) {
		return iuhf.uhfJump2Boot(time);
	}

	@Override
	public boolean uhfStartUpdate() {
		return iuhf.uhfStartUpdate();
	}

	/**
	 * Hands one firmware chunk to the delegate. This class does not check chunk size or track
	 * progress; progress is reported through the listener set by setUpgradeProgress.
	 */
	@Override
	public boolean uhfUpdating(byte[] buf) {
		return iuhf.uhfUpdating(buf);
	}

	@Override
	public boolean uhfStopUpdate() {
		return iuhf.uhfStopUpdate();
	}

	@Override
	public boolean rebootDevice() {
		return iuhf.rebootDevice();
	}

	/**
	 * Builds a lock code string from the chosen banks and lock type. Both lockMem overloads below
	 * take such a string as their lockCode argument.
	 */
	@Override
	public String generateLockCode(ArrayList<Integer> lockBank, int lockType) {
		return iuhf.generateLockCode(lockBank, lockType);
	}

	@Override
	public boolean lockMem(String accessPassword, int filterBank, int filterPtr,
			int filterCnt, String filterData, String lockCode) {
		return iuhf.lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
	}

	@Override
	public boolean lockMem(String password, String lockCode) {
		return iuhf.lockMem(password, lockCode);
	}

	/**
	 * Void, so a buzzer command that fails cannot be seen by the caller through this method.
	 */
	@Override
	public void setBuzzerOff() {
		iuhf.setBuzzerOff();
	}

	@Override
	public void setBuzzerOn(int type) {
		iuhf.setBuzzerOn(type);
	}

	/**
	 * Void as well; it flips how GPI levels are reported, and the setting is held by the delegate.
	 */
	@Override
	public void setGPIStateReverse(boolean reverse) {
		iuhf.setGPIStateReverse(reverse);
	}

	@Override
	public String getUHFServiceVersion() {
		return iuhf.getUHFServiceVersion();
	}

	/**
	 * Network settings are each applied by the delegate and report success as a boolean. The
	 * matching readers, such as getEthernetIpConfig and getReaderCurrentIp, follow further down.
	 */
	@Override
	public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
		return iuhf.setEthernetConfigInfo(readerIPEntity);
	}

	@Override
	public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
		return iuhf.setWifiConfigInfo(wifiConfig);
	}

	@Override
	public boolean setUHFServicePort(int port) {
		return iuhf.setUHFServicePort(port);
	}

	@Override
	public String getWifiInfo() {
		return iuhf.getWifiInfo();
	}

	@Override
	public boolean openWifi() {
		return iuhf.openWifi();
	}

	@Override
	public boolean closeWifi() {
		return iuhf.closeWifi();
	}

	@Override
	public String getAndroidDeviceHardwareVersion() {
		return iuhf.getAndroidDeviceHardwareVersion();
	}

	/**
	 * Void preparation step for the UHF service upgrade. setUpgradeUHFServiceData and
	 * startUpgradeUHFService are the steps that report success.
	 */
	@Override
	public void readyUpgradeUHFService() {
		iuhf.readyUpgradeUHFService();
	}

	@Override
	public boolean setUpgradeUHFServiceData(byte[] data) {
		return iuhf.setUpgradeUHFServiceData(data);
	}

	@Override
	public boolean startUpgradeUHFService() {
		return iuhf.startUpgradeUHFService();
	}

	/**
	 * Callback setters keep no reference here. Replacing or clearing a callback is handled
	 * entirely by the delegate.
	 */
	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		iuhf.setInventoryCallback(callback);
	}

	@Override
	public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
		iuhf.setUpgradeProgress(upgradeProgress);
	}

	@Override
	public void setGPIStateCallback(IGPIStateCallback callback) {
		iuhf.setGPIStateCallback(callback);
	}

	@Override
	public String getEthernetIpConfig() {
		return iuhf.getEthernetIpConfig();
	}

	@Override
	public String getWifiIpConfig() {
		return iuhf.getWifiIpConfig();
	}

	@Override
	public boolean setEthernetIpDynamicAssign() {
		return iuhf.setEthernetIpDynamicAssign();
	}

	@Override
	public ReaderIPEntity getReaderCurrentIp() {
		return iuhf.getReaderCurrentIp();
	}

	@Override
	public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
		return iuhf.writeDataToEpc(accessPassword, filterBank, filterPtr, filterCnt, filterData, data);
	}

	@Override
	public boolean writeDataToEpc(String accessPassword, String data) {
		return iuhf.writeDataToEpc(accessPassword, data);
	}

	/**
	 * The permalock mask array and block range go through together and unchanged, so their sizes
	 * must agree with what the delegate expects.
	 */
	@Override
	public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
		return iuhf.uhfBlockPermalock(accessPassword,filterBank,filterPtr,filterCnt,filterData,readLock,bank,startBlock,blockRange,mask);
	}

	/**
	 * Takes the connection listener, typed on Object; getConnectStatus below asks the delegate for
	 * the current status on demand.
	 */
	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
		iuhf.setConnectionStatusCallback(connectionStatusCallback);
	}

	@Override
	public boolean factoryReset() {
		return iuhf.factoryReset();
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		return iuhf.getConnectStatus();
	}

	@Override
	public boolean isInventorying() {
		return iuhf.isInventorying();
	}

	@Override
	public List<AntennaState> getANT() {
		return iuhf.getANT();
	}

	@Override
	public boolean setANT(List<AntennaState> states) {
		return iuhf.setANT(states);
	}

	/**
	 * Power is set per antenna through AntennaEnum. getAntennaPower(AntennaEnum) reads one antenna
	 * back, and the overload without arguments returns a list of entries.
	 */
	@Override
	public boolean setAntennaPower(AntennaEnum antennaEnum, int value) {
		return iuhf.setAntennaPower(antennaEnum,value);
	}

	@Override
	public int getAntennaPower(AntennaEnum antennaEnum) {
		return iuhf.getAntennaPower(antennaEnum);
	}

	@Override
	public boolean isEnableBeep() {
		return iuhf.isEnableBeep();
	}

	@Override
	public List<AntennaPowerEntity> getAntennaPower() {
		return iuhf.getAntennaPower();
	}

	/**
	 * Void; it selects the serial port by name on the delegate, and the result of that choice is
	 * not reported here.
	 */
	@Override
	public void setUart(String uartName) {
		iuhf.setUart(uartName);
	}

	@Override
	public void outputOnAndOff(List<GPOEntity> gpoEntities) {
		iuhf.outputOnAndOff(gpoEntities);
	}

	@Override
	public String getEthernetMac() {
		return iuhf.getEthernetMac();
	}

	@Override
	public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
		return iuhf.setFastInventoryMode(fastInventoryEntity);
	}

	/**
	 * The CSN string is written and read back through the delegate. Any format check on it happens
	 * there, not here.
	 */
	@Override
	public boolean setCsn(String data) {
		return iuhf.setCsn(data);
	}

	@Override
	public String getCsn() {
		return iuhf.getCsn();
	}
}
