/*
 * Adapts the IBleDevice interface onto a single UhfBleDevice, which does all the Bluetooth and UHF
 * work. The Bluetooth address and Context given to the constructor are kept here and supplied to
 * the calls that need them, namely connect and startLocation. The other methods forward their
 * arguments and return the device's result unchanged, except getBleDeviceInfo, which returns null.
 * Some methods map onto differently named device calls, such as the mainboard boot jump, mainboard
 * version and UHF software version. The wrapper keeps no connection or inventory state of its own,
 * so status queries come straight from the device.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.BleDevice;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBleDevice;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleDeviceQcom implements IBleDevice {
    /**
     * Created in the constructor; every delegated call goes through this object.
     */
    public UhfBleDevice device = null;
    /**
     * Read at call time by both connect overloads, so assigning it before connecting selects a
     * different device.
     */
    public String address;
    /**
     * Passed to the device only by startLocation; init takes its own context instead.
     */
    public Context context;

    public BleDeviceQcom(String address, Context context) {
        this.address = address;
        this.context = context;
        // The device is only constructed here; initialising it is a separate step through
        // init(Context).
        this.device = new UhfBleDevice();
    }

    /**
     * Initialises the device with the given context, which need not be the one stored at
     * construction.
     */
    public void init(Context context) {
        device.init(context);
    }

    @Override
    public void connect() {
        device.connect(address);
    }

    @Override
    public void connect(ConnectionStatusCallback<Object> callback) {
        // Same connection as connect(), with the callback handed to the device for status reports.
        device.connect(address, callback);
    }

    @Override
    public void disconnect() {
        device.disconnect();
    }

    @Override
    public void setSupportRssi(boolean isSupport) {
        // The RSSI flag is held by the device, and isSupportRssi reads it back from there.
        device.setSupportRssi(isSupport);
    }

    @Override
    public boolean uhfJumpToMainboardBoot() {
        // Maps the mainboard boot jump onto the device's uhfJump2BootSTM32 call.
        return device.uhfJump2BootSTM32();
    }

    @Override
    public boolean setRemoteBluetoothName(String bluetoothName) {
        return device.setRemoteBluetoothName(bluetoothName);
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return device.getBluetoothVersion();
    }

    @Override
    public String getBleHardwareVersion() {
        return device.getBleHardwareVersion();
    }

    @Override
    public String getMainboardVersion() {
        // The mainboard version comes from the device's getSTM32Version.
        return device.getSTM32Version();
    }

    @Override
    public int getBattery() {
        return device.getBattery();
    }

    @Override
    public boolean setBeep(boolean beep) {
        return device.setBeep(beep);
    }

    @Override
    public boolean setBeep(boolean beep, boolean saveToFlash) {
        // Adds the saveToFlash choice to the one-argument form; getBeep reads the current setting
        // back from the device.
        return device.setBeep(beep, saveToFlash);
    }

    @Override
    public int getBeep() {
        return device.getBeep();
    }

    @Override
    public String scanBarcode() {
        // Text and byte forms of the scan both come from the device, and no conversion happens in
        // this class.
        return device.scanBarcode();
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return device.scanBarcodeToBytes();
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback callback) {
        // Key events are reported straight from the device to this callback; nothing is buffered
        // here.
        device.setKeyEventCallback(callback);
    }

    @Override
    public int getPower() {
        return device.getPower();
    }

    @Override
    public boolean setPower(int power) {
        return device.setPower(power);
    }

    @Override
    public String getUhfSoftwareVersion() {
        // The UHF software version comes from the device's getVersion call.
        return device.getVersion();
    }

    @Override
    public int getFrequencyMode() {
        return device.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int frequencyMode) {
        return device.setFrequencyMode(frequencyMode);
    }

    @Override
    public boolean startInventoryTag() {
        // Inventory state lives in the device; isInventorying queries it rather than a flag kept
        // here.
        return device.startInventoryTag();
    }

    @Override
    public boolean stopInventory() {
        return device.stopInventory();
    }

    @Override
    public boolean triggerBeep(int durationMs) {
        return device.triggerBeep(durationMs);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return device.inventorySingleTag();
    }

    @Override
    public String readData(String accessPassword, int memBank, int offset, int length) {
        // Overload without filter arguments; the form below adds filter bank, pointer, count and
        // data to select the tag.
        return device.readData(accessPassword, memBank, offset, length);
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int offset, int length) {
        return device.readData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, offset, length);
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int offset, int dataLength, String data) {
        // Plain write without a filter; the overload below adds the same filter arguments as the
        // filtered read.
        return device.writeData(accessPassword, memBank, offset, dataLength, data);
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int offset, int dataLength, String data) {
        return device.writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, offset, dataLength, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        // Filtered EPC write; the two-argument overload below omits the filter.
        return device.writeDataToEpc(accessPassword, filterBank, filterPtr, filterCnt, filterData, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        return device.writeDataToEpc(accessPassword, data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int offset, int dataLength, String data) {
        // Block write takes the same arguments as the filtered writeData, and only the device call
        // differs.
        return device.blockWriteData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, offset, dataLength, data);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int offset, int length) {
        // Filtered erase; the four-argument overload below erases without a filter.
        return device.eraseData(accessPassword, filterBank, filterPtr, filterCnt, filterData, memBank, offset, length);
    }

    @Override
    public boolean eraseData(String accessPassword, int memBank, int offset, int length) {
        return device.eraseData(accessPassword, memBank, offset, length);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String filteringData) {
        // The filter is stored by the device itself, unlike the per-call filter arguments of the
        // read and write overloads.
        return device.setFilter(bank, ptr, cnt, filteringData);
    }

    @Override
    public boolean killTag(String pwd) {
        // Kill with the password alone; the overload below also selects the tag by filter.
        return device.killTag(pwd);
    }

    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return device.killTag(accessPassword, filterBank, filterPtr, filterCnt, filterData);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return device.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return device.getProtocol();
    }

    @Override
    public boolean setFreHop(float frequencyInterval) {
        // The float interval is passed through without conversion or range checks.
        return device.setFreHop(frequencyInterval);
    }

    @Override
    public boolean setRFLink(int rfmod) {
        return device.setRFLink(rfmod);
    }

    @Override
    public int getRFLink() {
        return device.getRFLink();
    }

    @Override
    public boolean setFastID(boolean open) {
        return device.setFastID(open);
    }

    @Override
    public boolean setTagFocus(boolean open) {
        return device.setTagFocus(open);
    }

    @Override
    public boolean setEPCMode() {
        // The three mode setters forward directly; getEPCAndTIDUserMode reads back the device's
        // current mode.
        return device.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return device.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int offset, int length) {
        return device.setEPCAndTIDUserMode(offset, length);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return device.getEPCAndTIDUserMode();
    }

    @Override
    public int getTemperature() {
        return device.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int ptr, int range, byte[] mask) {
        // Every permalock argument, including the mask array, is passed through unchecked.
        return device.uhfBlockPermalock(accessPassword, filterBank, filterPtr, filterCnt, filterData, readLock, bank, ptr, range, mask);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // The Gen2 entity is handed over as given, and getGen2 returns the device's own entity.
        return device.setGen2(gen2);
    }

    @Override
    public Gen2Entity getGen2() {
        return device.getGen2();
    }

    @Override
    public boolean setCW(int cw) {
        return device.setCW(cw);
    }

    @Override
    public int getCW() {
        return device.getCW();
    }

    @Override
    public boolean uhfJump2Boot() {
        // Boot jump without a mode; the overload below passes one explicitly.
        return device.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int mode) {
        // The mode value goes to the device unchanged.
        return device.uhfJump2Boot(mode);
    }

    @Override
    public boolean uhfStartUpdate() {
        // Update calls are forwarded one by one, and this class enforces no start, updating and
        // stop order.
        return device.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] bytes) {
        return device.uhfUpdating(bytes);
    }

    @Override
    public boolean uhfStopUpdate() {
        return device.uhfStopUpdate();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Replaces whatever callback the device holds, including one given through
        // connect(callback), if the device keeps a single one.
        device.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public BleDevice.BleDeviceInfo getBleDeviceInfo() {
        // Returns null in every case; the device is not consulted.
        return null;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return device.getConnectStatus();
    }

    @Override
    public boolean stopLocation() {
        return device.stopLocation();
    }

    @Override
    public boolean startLocation(String epc, int bank, int ptr, IUHFLocationCallback locationCallback) {
        // The only call that supplies the context stored at construction to the device.
        return device.startLocation(context, epc, bank, ptr, locationCallback);
    }

    @Override
    public boolean isInventorying() {
        return device.isInventorying();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockObjectList, int action) {
        // The lock code string comes from the device unchanged.
        return device.generateLockCode(lockObjectList, action);
    }

    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        // Filtered lock; the two-argument overload below locks without a filter.
        return device.lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    @Override
    public boolean lockMem(String password, String lockCode) {
        return device.lockMem(password, lockCode);
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        device.setInventoryCallback(inventoryCallback);
    }

    @Override
    public int getAllTagTotalFromFlash() {
        // Flash counts, tag data and deletion all come from the device, so no cached copy exists
        // here.
        return device.getAllTagTotalFromFlash();
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return device.deleteAllTagToFlash();
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return device.getTagDataFromFlash();
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return device.getNewTagTotalFromFlash();
    }

    @Override
    public int getFastID() {
        return device.getFastID();
    }

    @Override
    public int getTagfocus() {
        return device.getTagfocus();
    }

    @Override
    public boolean isSupportRssi() {
        return device.isSupportRssi();
    }

    @Override
    public boolean setUserSetting(int index, byte[] data) {
        // The setting index and bytes go to the device unchanged, and getUserSetting reads them
        // back by the same index.
        return device.setUserSetting(index, data);
    }

    @Override
    public byte[] getUserSetting(int index) {
        return device.getUserSetting(index);
    }
}
