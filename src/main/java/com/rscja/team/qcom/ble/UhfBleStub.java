/*
 * Gives every IUhfBle operation a do-nothing body, so a subclass such as UhfBleReader overrides
 * only what its link supports. Calls that are not overridden touch no device and return a fixed
 * answer: false for commands and settings, and null for strings, lists, objects and maps. Most
 * numeric reads return 0, while getBaudRate, getFastID and getTagfocus return -1. getParameter and
 * scanBarcodeToBytes return a new empty array instead of null. The void methods, such as connect,
 * disconnect, device scanning and the callback setters, return without storing anything.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.RxWifi;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * UHF Bluetooth
 * */
public class UhfBleStub extends UhfBase implements IUhfBle {
    /**
     * Takes no arguments and sets nothing in this class.
     */
    public UhfBleStub() {
    }

    /**
     * Both decode-callback methods return false and do not keep the callback.
     */
    public boolean addDecodeCallback(BluetoothReader.DecodeCallback callback) {
        return false;
    }

    public boolean removeDecodeCallback(BluetoothReader.DecodeCallback callback) {
        return false;
    }

    /**
     * Barcode scanning is not done here: scanBarcode and startScanBarcode give null and
     * stopScanBarcode gives false.
     */
    @Override
    public String scanBarcode() {
        return null;
    }

    @Override
    public BarcodeResult startScanBarcode() {
        return null;
    }

    @Override
    public boolean stopScanBarcode() {
        return false;
    }

    /**
     * All three LED calls report failure and send nothing.
     */
    @Override
    public boolean closeLed() {
        return false;
    }


    @Override
    public boolean openLed() {
        return false;
    }


    @Override
    public boolean blinkOfLed(int onTime, int offTime, int count) {
        return false;
    }


    /**
     * Returns 0 whatever the device state, so a caller can't tell this from a real reading of 0.
     */
    @Override
    public int getBattery() {
        return 0;
    }


    @Override
    public int getBeep() {
        return 0;
    }


    @Override
    public boolean setBeep(boolean enable) {
        return false;
    }

    @Override
    public boolean triggerBeep(int duration) {
        return false;
    }


    /**
     * The power and frequency-mode getters return 0, and their setters return false.
     */
    @Override
    public int getPower() {
        return 0;
    }


    @Override
    public boolean setPower(int power) {
        return false;
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return false;
    }

    
	@Override
	public int getFrequencyMode() {
		return 0;
	}

	@Override
	public boolean setFrequencyMode(int mode) {
		return false;
	}

	/**
	 * UhfBleReader overrides both start methods, readTagFromBuffer, readTagFromBufferList,
	 * stopInventory and isInventorying with versions backed by the link.
	 */
	@Override
	public boolean startInventoryTag() {
		return false;
	}

	@Override
	public UHFTAGInfo readTagFromBuffer() {
		return null;
	}

	/**
	 * Null here matches what UhfBleReader returns when no frame arrived.
	 */
	@Override
	public List<UHFTAGInfo> readTagFromBufferList() {
		return null;
	}

	/**
	 * All filtered and unfiltered overloads of lock, read, write, erase and kill return false or
	 * null, so no tag memory is touched.
	 */
	@Override
	public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String lockCode) {
		return false;
	}

	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		return false;
	}

	@Override
	public String readData(String accessPwd, int bank, int ptr, int cnt) {
		return null;
	}

	@Override
	public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt) {
		return null;
	}

	@Override
	public boolean writeData(String accessPwd, int bank, int ptr, int cnt,
			String data) {
		return false;
	}

	@Override
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt, String data) {
		return false;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String data) {
		return false;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, String data) {
		return false;
	}

	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt, String data) {
		return false;
	}

	@Override
	public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt) {
		return false;
	}

	@Override
	public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
		return false;
	}

	/**
	 * The filter is not stored, and a later inventory is not affected.
	 */
	@Override
	public boolean setFilter(int bank, int ptr, int cnt, String data) {
		return false;
	}

	@Override
	public boolean killTag(String accessPwd) {
		return false;
	}

	@Override
	public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData) {
		return false;
	}

	/**
	 * Protocol, FastID, tag focus and RF link settings all return false or 0 and keep no value.
	 */
	@Override
	public int getProtocol() {
		return 0;
	}

	@Override
	public boolean setProtocol(int protocol) {
		return false;
	}

	@Override
	public boolean setFastID(boolean enable) {
		return false;
	}

	@Override
	public boolean setTagFocus(boolean enable) {
		return false;
	}

	@Override
	public boolean setRFLink(int mode) {
		return false;
	}

	@Override
	public int getRFLink() {
		return 0;
	}

	/**
	 * The EPC and TID mode setters return false, and getEPCAndTIDUserMode returns null rather than
	 * an empty entity.
	 */
	@Override
	public boolean setEPCAndTIDMode() {
		return false;
	}

	@Override
	public boolean setEPCAndTIDUserMode(int startAddr, int dataLen) {
		return false;
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return null;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
		return null;
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return null;
	}

	/**
	 * No raw frame is sent, and false is returned for any input.
	 */
	@Override
	public boolean sendData(byte[] data) {
		return false;
	}

	@Override
	public boolean stopInventory() {
		return false;
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity) {
		return false;
	}

	@Override
	public Gen2Entity getGen2() {
		return null;
	}

	/**
	 * Scanning and connecting do nothing and never invoke the callback passed in, so no status
	 * change is ever reported from here.
	 */
	@Override
	public void startScanBTDevices(ScanBTCallback callback) {

	}

	@Override
	public void stopScanBTDevices() {

	}

	@Override
	public void connect(String address) {

	}

	@Override
	public void connect(String address, ConnectionStatusCallback<Object> callback) {

	}


	@Override
	public void disconnect() {

	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {

	}

	/**
	 * Returns null rather than any ConnectionStatus value, so callers comparing the result must
	 * allow for null.
	 */
	@Override
	public ConnectionStatus getConnectStatus() {
		return null;
	}

	/**
	 * UhfBleReader asks its link's isSupportRssi when parsing, not this method.
	 */
	@Override
	public boolean isSupportRssi() {
		return false;
	}

	@Override
	public RxWifi getRxWifi() {
		return null;
	}

	/**
	 * The argument is ignored, so isSupportRssi still returns false after this call.
	 */
	public void setSupportRssi(boolean supportRssi) {

	}

	/**
	 * Flash storage reports 0 tags, a null list and a failed delete.
	 */
	@Override
	public int getAllTagTotalFromFlash() {
		return 0;
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		return null;
	}

	@Override
	public boolean deleteAllTagToFlash() {
		return false;
	}

	/**
	 * The -1 from getBaudRate cannot be a real rate, unlike the 0 that most other getters here
	 * return.
	 */
	public boolean setBaudRate(int baudRate) {
		return false;
	}

	public int getBaudRate() {
		return -1;
	}

	/**
	 * Both version queries return null, not an empty string or an empty map.
	 */
	@Override
	public String getBleHardwareVersion() {
		return null;
	}

	@Override
	public HashMap<String, String> getBluetoothVersion() {
		return null;
	}

	@Override
	public boolean setVolume(int volume) {
		return false;
	}

	@Override
	public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener onDataChangeListener) {

	}

	@Override
	public String getSTM32Version() {
		return null;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	/**
	 * UhfBleReader overrides this to return its inventorying flag.
	 */
	@Override
	public boolean isInventorying() {
		return false;
	}

	/**
	 * The callback is dropped here, while UhfBleReader keeps it for its inventory thread.
	 */
	@Override
	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {

	}

	@Override
	public void setKeyEventCallback(KeyEventCallback callback) {

	}

	@Override
	public boolean startInventoryTag(InventoryParameter parameter) {
		return false;
	}

	@Override
	public int getNewTagTotalFromFlash() {
		return 0;
	}

	@Override
	public UHFTAGInfo inventorySingleTag(InventoryParameter parameter) {
		return null;
	}

	/**
	 * FastID and tag focus return -1 rather than 0.
	 */
	@Override
	public int getFastID() {
		return -1;
	}

	@Override
	public int getTagfocus() {
		return -1;
	}

	/**
	 * getParameter returns a new empty array instead of null for any key.
	 */
	@Override
	public boolean setParameter(byte[] key, byte[] value) {
		return false;
	}

	@Override
	public byte[] getParameter(byte[] key) {
		return new byte[0];
	}

	@Override
	public byte[] scanBarcodeToBytes() {
		return new byte[0];
	}

	@Override
	public boolean setBarcodeTypeInSSIID(boolean enabled) {
		return false;
	}

	@Override
	public int getBarcodeTypeInSSIID() {
		return 0;
	}

	/**
	 * No locator is created, so callers get null.
	 */
	@Override
	public ITagLocate getTagLocate(Context context) {
		return null;
	}

	/**
	 * UhfBleReader overrides both start methods, while stopLocation and stopRadarLocation stay
	 * false here.
	 */
	@Override
	public boolean startLocation(Context context, String label, int bank,
			int ptr, IUHFLocationCallback callback) {
		return false;
	}

	@Override
	public boolean stopLocation() {
		return false;
	}

	@Override
	public boolean startRadarLocation(Context context, String tag, int bank,
			int ptr, IUHFRadarLocationCallback callback) {
		return false;
	}

	@Override
	public boolean stopRadarLocation() {
		return false;
	}

	@Override
	public boolean setDynamicDistance(int value) {
		return false;
	}

	@Override
	public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr,
                                     int filterCnt, String filterData, int readLock,
                                     int bank, int startBlock, int blockRange, byte[] mask) {
		return false;
	}

	@Override
	public boolean setCW(int value) {
		return false;
	}

	@Override
	public int getCW() {
		return 0;
	}

	/**
	 * init and free both return false, so a subclass that relies on them must override both.
	 */
	@Override
    public boolean init(Context context) {
        return false;
    }

	@Override
	public boolean free() {
		return false;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public boolean setReaderAwaitSleepTime(int mSec) {
		return false;
	}

	@Override
	public int getReaderAwaitSleepTime() {
		return 0;
	}

	/**
	 * UhfBleReader routes this to readTagFromBufferList.
	 */
	@Override
	public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
		return null;
	}

	@Override
	public boolean setEPCMode() {
		return false;
	}

	/**
	 * Every step of the firmware update sequence, from the jump to boot through stopping the
	 * update, returns false.
	 */
	@Override
	public boolean uhfJump2Boot() {
		return false;
	}


	@Override
	public boolean uhfJump2Boot(int mode) {
		return false;
	}

	@Override
	public boolean uhfStartUpdate() {
		return false;
	}

	@Override
	public boolean uhfJump2BootSTM32() {
		return false;
	}


	@Override
	public boolean uhfUpdating(byte[] dataBuffer) {
		return false;
	}

	@Override
	public boolean uhfStopUpdate() {
		return false;
	}

	/**
	 * The firmware string is null and the temperature is 0.
	 */
	@Override
	public String getEx10SDKFirmware() {
		return null;
	}

	@Override
	public int getTemperature() {
		return 0;
	}

	@Override
	public boolean setFreHop(float hopTableValue) {
		return false;
	}
}
