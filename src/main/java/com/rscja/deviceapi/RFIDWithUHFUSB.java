/*
 * Gives callers one shared handle to a USB UHF reader. getInstance lazily builds the only
 * RFIDWithUHFUSB, and its constructor stores the reader object in a static field that every
 * forwarding method calls through. A caller must go through getInstance before calling anything,
 * and all callers then act on the same delegate. The delegate therefore holds all reader state,
 * such as active inventory, filters, callbacks and error codes, not this class.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;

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
import com.rscja.team.qcom.deviceapi.QcomUsbUhfReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the USB UHF reader: almost every call is passed unchanged to the object taken from
 * QcomUsbUhfReader.getInstance(), so return values, error codes and threading follow that object.
 * Only the radar location, dynamic distance and barcode SSI ID methods answer locally.
 */
public class RFIDWithUHFUSB extends UhfBase implements IRFIDWithUHFUSB {

    /**
     * Holds the one instance. It is null until the first getInstance call, and the private
     * constructor makes getInstance the only way to create it.
     */
    private static RFIDWithUHFUSB single = null;
    public static final String ACTION_USB_PERMISSION = "com.rscja.USB_PERMISSION";
    /**
     * Set only in the constructor. Every method here is an instance method, and the only instance
     * comes from that constructor, so this field is already set whenever any of them runs.
     */
    private static IRFIDWithUHFUSB irfidWithUHFUSB = null;

    private RFIDWithUHFUSB() {
        // Every forwarding method below returns this object's answer unchanged, including false,
        // null or error values.
        irfidWithUHFUSB = QcomUsbUhfReader.getInstance();
    }

    /**
     * Static synchronized locks on the class object. If two threads call at once, the second
     * waits; then it finds single non-null and gets the same object, so the constructor runs once.
     */
    public static synchronized RFIDWithUHFUSB getInstance() {
        if (single == null) {
            // This locks the same class monitor the method already holds. Java monitors are
            // reentrant, so this never blocks here.
            synchronized (RFIDWithUHFUSB.class) {
                if (single == null) {
                    single = new RFIDWithUHFUSB();
                }
            }
        }
        return single;
    }


    @Override
    public int getErrCode() {
        // Reports the code the delegate recorded. The locally answered methods near the end return
        // without touching the delegate, so they leave this value as it was.
        return irfidWithUHFUSB.getErrCode();
    }

    @Override
    public boolean init(UsbDevice usbDevice, Context context) {
        // Takes a specific device. A UsbDevice from getUsbDeviceList(context) has the type this
        // overload accepts; the other overload leaves the device choice to the delegate.
        return irfidWithUHFUSB.init(usbDevice,context);
    }

    @Override
    public boolean init(Context context) {
        return irfidWithUHFUSB.init(context);
    }

    @Override
    public boolean free() {
        return irfidWithUHFUSB.free();
    }

    @Override
    public String getVersion() {
        return irfidWithUHFUSB.getVersion();
    }

    @Override
    public String getSTM32Version() {
        return irfidWithUHFUSB.getSTM32Version();
    }

    @Override
    public int getPower() {
        return irfidWithUHFUSB.getPower();
    }

    @Override
    public boolean setPower(int power) {
        // No range check happens here. Whatever power value is given reaches the delegate as is,
        // and only its return value shows whether the reader accepted it.
        return irfidWithUHFUSB.setPower(power);
    }

    @Override
    public int getFrequencyMode() {
        return irfidWithUHFUSB.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int frequencyMode) {
        return irfidWithUHFUSB.setFrequencyMode(frequencyMode);
    }

    @Override
    public boolean startInventoryTag() {
        // stopInventory is the matching call. isInventorying reports the delegate's own view of
        // whether an inventory is running.
        return irfidWithUHFUSB.startInventoryTag();
    }

    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
        // Deprecated but still forwarded, so existing callers keep the delegate's behaviour.
        return irfidWithUHFUSB.readTagFromBuffer();
    }

    @Override
    @Deprecated
    public List<UHFTAGInfo> readTagFromBufferList() {
        return irfidWithUHFUSB.readTagFromBufferList();
    }

    @Override
    public boolean stopInventory() {
        return irfidWithUHFUSB.stopInventory();
    }

    /**
     * Builds a lock code from the list and lock type; the resulting string is what
     * lockMem(accessPwd, lockCode) takes as lockCode.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> arrayList, int lockType) {
        return irfidWithUHFUSB.generateLockCode(arrayList, lockType);
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        // The four filter arguments pick which tag the lock applies to. The two-argument overload
        // below sends no filter.
        return irfidWithUHFUSB.lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }


    @Override
    public boolean lockMem(String accessPwd, String lockCode) {
        return irfidWithUHFUSB.lockMem(accessPwd, lockCode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        // A null or empty result comes straight from the delegate; nothing here retries.
        return irfidWithUHFUSB.inventorySingleTag();
    }

    @Override
    public String readData(String accessPwd, int memBank, int startAddr, int wordCnt) {
        // Unfiltered form; the eight-argument overload below adds a tag filter before bank, ptr
        // and cnt.
        return irfidWithUHFUSB.readData(accessPwd, memBank, startAddr, wordCnt);
    }

    /**
     * The meaning of each position is defined by IRFIDWithUHFUSB.
     */
    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return irfidWithUHFUSB.readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    @Override
    public boolean writeData(String accessPassword, int bank, int addr, int wordCnt, String data) {
        // Unfiltered write; the nine-argument overload adds the same four filter arguments used by
        // readData and lockMem.
        return irfidWithUHFUSB.writeData(accessPassword, bank, addr, wordCnt, data);
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        return irfidWithUHFUSB.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        return irfidWithUHFUSB.writeDataToEpc(accessPwd, filterBank, filterPtr, filterCnt, filterData, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        // Unfiltered form of the EPC write above; both pass data through without checking its
        // length.
        return irfidWithUHFUSB.writeDataToEpc(accessPwd, data);
    }

    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        // Has the same argument order as the filtered writeData but calls a different delegate
        // method, so the two are not interchangeable.
        return irfidWithUHFUSB.blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        // Filtered erase. The four-argument overload further down erases without a filter.
        return irfidWithUHFUSB.eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        return irfidWithUHFUSB.setFilter(bank, ptr, cnt, data);
    }

    @Override
    public boolean killTag(String accessPwd) {
        return irfidWithUHFUSB.killTag(accessPwd);
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        // Filtered kill; the one-argument form above targets whatever tag the delegate addresses
        // by default.
        return irfidWithUHFUSB.killTag(accessPwd, filterBank, filterPtr, filterCnt, filterData);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return irfidWithUHFUSB.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return irfidWithUHFUSB.getProtocol();
    }

    @Override
    public boolean setEPCMode() {
        return irfidWithUHFUSB.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return irfidWithUHFUSB.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int address, int length) {
        // getEPCAndTIDUserMode reads this setting back as an InventoryModeEntity, again from the
        // delegate.
        return irfidWithUHFUSB.setEPCAndTIDUserMode(address, length);
    }

    @Override
    public int getTemperature() {
        return irfidWithUHFUSB.getTemperature();
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        // getGen2 is the read-back pair; the entity object is passed to the delegate as given.
        return irfidWithUHFUSB.setGen2(gen2Entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return irfidWithUHFUSB.getGen2();
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        // The callback is held by the delegate, so the thread it runs on is decided there.
        irfidWithUHFUSB.setKeyEventCallback(keyEventCallback);
    }

    @Override
    public List<UsbDevice> getUsbDeviceList(Context context) {
        return irfidWithUHFUSB.getUsbDeviceList(context);
    }

    @Override
    public int getBattery() {
        return irfidWithUHFUSB.getBattery();
    }

    @Override
    public boolean setBeep(boolean enable) {
        return irfidWithUHFUSB.setBeep(enable);
    }

    @Override
    public boolean triggerBeep(int ms) {
        return irfidWithUHFUSB.triggerBeep(ms);
    }

    @Override
    public String scanBarcode() {
        return irfidWithUHFUSB.scanBarcode();
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        // Same scan as scanBarcode but returns raw bytes; no conversion happens in this class.
        return irfidWithUHFUSB.scanBarcodeToBytes();
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean isSSIID) {
        // Returns false without contacting the reader. The requested SSI ID setting is never
        // applied, and getErrCode is not updated by this call.
        return false;
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        // Always 0, whatever was passed earlier to setBarcodeTypeInSSIID.
        return 0;
    }

    @Override
    public BarcodeResult startScanBarcode() {
        return irfidWithUHFUSB.startScanBarcode();
    }

    @Override
    public boolean setParameter(byte[] key, byte[] value) {
        // Key and value arrays reach the delegate unchanged; getParameter below reads with the
        // same raw key.
        return irfidWithUHFUSB.setParameter(key, value);
    }

    @Override
    public byte[] getParameter(byte[] key) {
        return irfidWithUHFUSB.getParameter(key);
    }

    @Override
    public boolean setCW(int value) {
        return irfidWithUHFUSB.setCW(value);
    }

    @Override
    public int getCW() {
        return irfidWithUHFUSB.getCW();
    }

    @Override
    public boolean setFreHop(float frequency) {
        return irfidWithUHFUSB.setFreHop(frequency);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        // All ten arguments keep their order. The mask array is handed over as the same reference.
        return irfidWithUHFUSB.uhfBlockPermalock(accessPassword, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startBlock, blockRange, mask);
    }

    @Override
    public boolean setRFLink(int mode) {
        return irfidWithUHFUSB.setRFLink(mode);
    }

    @Override
    public int getRFLink() {
        return irfidWithUHFUSB.getRFLink();
    }

    @Override
    public boolean setFastID(boolean state) {
        // Takes a boolean, but getFastID returns an int; that int's encoding is the delegate's.
        return irfidWithUHFUSB.setFastID(state);
    }

    @Override
    public boolean setTagFocus(boolean state) {
        // The read-back is getTagfocus, spelled with a lower-case f, and it returns an int.
        return irfidWithUHFUSB.setTagFocus(state);
    }

    @Override
    public boolean uhfJump2Boot() {
        // The firmware methods here only forward. Any order the reader needs between uhfJump2Boot,
        // uhfStartUpdate, uhfUpdating and uhfStopUpdate is enforced, if at all, by the delegate.
        return irfidWithUHFUSB.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int mode) {
        return irfidWithUHFUSB.uhfJump2Boot(mode);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return irfidWithUHFUSB.uhfJump2BootSTM32();
    }

    @Override
    public boolean uhfStartUpdate() {
        return irfidWithUHFUSB.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] srec) {
        // Each srec array is passed through as one call; splitting the image into pieces is left
        // to the caller.
        return irfidWithUHFUSB.uhfUpdating(srec);
    }

    @Override
    public boolean uhfStopUpdate() {
        return irfidWithUHFUSB.uhfStopUpdate();
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return irfidWithUHFUSB.getEPCAndTIDUserMode();
    }

    /**
     * Unfiltered erase, matching the filtered overload earlier.
     */
    @Override
    public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
        return irfidWithUHFUSB.eraseData(accessPwd, bank, ptr, cnt);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Stored by the delegate; getConnectStatus reads the current status on demand.
        irfidWithUHFUSB.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public int getAllTagTotalFromFlash() {
        // The flash tag count methods, together with deleteAllTagToFlash and getTagDataFromFlash,
        // all read or change the reader's own storage through the delegate.
        return irfidWithUHFUSB.getAllTagTotalFromFlash();
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return irfidWithUHFUSB.getNewTagTotalFromFlash();
    }

    @Override
    public int getFastID() {
        return irfidWithUHFUSB.getFastID();
    }

    @Override
    public int getTagfocus() {
        return irfidWithUHFUSB.getTagfocus();
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return irfidWithUHFUSB.deleteAllTagToFlash();
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return irfidWithUHFUSB.getTagDataFromFlash();
    }

    @Override
    public boolean setReaderAwaitSleepTime(int time) {
        // getReaderAwaitSleepTime reads this back; the time unit is the delegate's.
        return irfidWithUHFUSB.setReaderAwaitSleepTime(time);
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return irfidWithUHFUSB.getReaderAwaitSleepTime();
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return irfidWithUHFUSB.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        return irfidWithUHFUSB.isInventorying();
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        // The returned locator comes from the delegate. This class keeps no reference to it.
        return irfidWithUHFUSB.getTagLocate(context);
    }

    @Override
    public boolean stopLocation() {
        return irfidWithUHFUSB.stopLocation();
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback callback) {
        // Unlike the radar pair below, normal location is forwarded, and stopLocation above ends
        // it.
        return irfidWithUHFUSB.startLocation(context,epc,bank,ptr,callback);
    }

    @Override
    public boolean stopRadarLocation() {
        // Returns false without calling the delegate.
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback) {
        // Returns false at once. The callback is never stored or called, so a caller waiting on it
        // gets nothing.
        return false;
    }

    @Override
    public boolean setDynamicDistance(int distance) {
        // The distance is ignored, and false comes back for every value.
        return false;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback uhfInventoryCallback) {
        // Replaces whatever callback the delegate held before, if the delegate keeps only one.
        irfidWithUHFUSB.setInventoryCallback(uhfInventoryCallback);
    }

    @Override
    public boolean openLed() {
        return irfidWithUHFUSB.openLed();
    }

    @Override
    public boolean closeLed() {
        return irfidWithUHFUSB.closeLed();
    }

    @Override
    public boolean blinkOfLed(int onTime, int offTime, int blinkNum) {
        // onTime, offTime and blinkNum are forwarded without checks; their units are the
        // delegate's.
        return irfidWithUHFUSB.blinkOfLed(onTime, offTime, blinkNum);
    }


}
