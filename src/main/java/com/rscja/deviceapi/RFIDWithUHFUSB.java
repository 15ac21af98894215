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

    private static RFIDWithUHFUSB single = null;
    public static final String ACTION_USB_PERMISSION = "com.rscja.USB_PERMISSION";
    /**
     * Static, yet assigned only in the private constructor, so it is null until getInstance() has
     * run once. It is never reset here, so free() leaves the same delegate in place for the next
     * init().
     */
    private static IRFIDWithUHFUSB irfidWithUHFUSB = null;

    /**
     * Private so getInstance() is the only way in; this keeps one facade and one delegate
     * assignment per class loader.
     */
    private RFIDWithUHFUSB() {
        irfidWithUHFUSB = QcomUsbUhfReader.getInstance();
    }

    /**
     * The method is already synchronized on the class, so the inner lock and second null check add
     * nothing beyond that; the check still guarantees the constructor runs at most once.
     */
    public static synchronized RFIDWithUHFUSB getInstance() {
        if (single == null) {
            synchronized (RFIDWithUHFUSB.class) {
                if (single == null) {
                    single = new RFIDWithUHFUSB();
                }
            }
        }
        return single;
    }


    /**
     * Reports the delegate's last error code, so it is only meaningful right after a delegate call
     * that failed.
     */
    @Override
    public int getErrCode() {
        return irfidWithUHFUSB.getErrCode();
    }

    /**
     * Opens the given USB device; the delegate owns the connection until free() is called.
     */
    @Override
    public boolean init(UsbDevice usbDevice, Context context) {
        return irfidWithUHFUSB.init(usbDevice,context);
    }

    /**
     * Variant without an explicit device; which attached device is used is decided by the
     * delegate.
     */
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
        return irfidWithUHFUSB.startInventoryTag();
    }

    /**
     * Deprecated polling reads; setInventoryCallback() is the callback-based way to receive tags
     * during inventory.
     */
    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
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
     * Builds a lock code from the list and lock type; the resulting string is what lockMem(code,
     * epc) takes.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> arrayList, int lockType) {
        return irfidWithUHFUSB.generateLockCode(arrayList, lockType);
    }

    @Override
    public boolean lockMem(String psdOrAccess, int lockMemBank, int lockType, int AccPsdOrKillPsd, String epc, String filter) {
        return irfidWithUHFUSB.lockMem(psdOrAccess, lockMemBank, lockType, AccPsdOrKillPsd, epc, filter);
    }


    @Override
    public boolean lockMem(String code, String epc) {
        return irfidWithUHFUSB.lockMem(code, epc);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return irfidWithUHFUSB.inventorySingleTag();
    }

    @Override
    public String readData(String epc, int memBank, int startAddr, int wordCnt) {
        return irfidWithUHFUSB.readData(epc, memBank, startAddr, wordCnt);
    }

    /**
     * Parameter names are kept as the interface declares them; the meaning of each position is
     * defined by IRFIDWithUHFUSB.
     */
    @Override
    public String readData(String s, int i, int i2, int i3, String s2, int i4, int i5, int i6) {
        return irfidWithUHFUSB.readData(s, i, i2, i3, s2, i4, i5, i6);
    }

    @Override
    public boolean writeData(String accessPassword, int bank, int addr, int wordCnt, String data) {
        return irfidWithUHFUSB.writeData(accessPassword, bank, addr, wordCnt, data);
    }

    @Override
    public boolean writeData(String s, int i, int i2, int i3, String s2, int i4, int i5, int i6, String s3) {
        return irfidWithUHFUSB.writeData(s, i, i2, i3, s2, i4, i5, i6, s3);
    }

    @Override
    public boolean writeDataToEpc(String s, int i, int i2, int i3, String s2, String s3) {
        return irfidWithUHFUSB.writeDataToEpc(s, i, i2, i3, s2, s3);
    }

    @Override
    public boolean writeDataToEpc(String s, String s2) {
        return irfidWithUHFUSB.writeDataToEpc(s, s2);
    }

    @Override
    public boolean blockWriteData(String s, int i, int i2, int i3, String s2, int i4, int i5, int i6, String s3) {
        return irfidWithUHFUSB.blockWriteData(s, i, i2, i3, s2, i4, i5, i6, s3);
    }

    @Override
    public boolean eraseData(String s, int i, int i2, int i3, String s2, int i4, int i5, int i6) {
        return irfidWithUHFUSB.eraseData(s, i, i2, i3, s2, i4, i5, i6);
    }

    @Override
    public boolean setFilter(int i, int i2, int i3, String s) {
        return irfidWithUHFUSB.setFilter(i, i2, i3, s);
    }

    @Override
    public boolean killTag(String s) {
        return irfidWithUHFUSB.killTag(s);
    }

    @Override
    public boolean killTag(String s, int i, int i2, int i3, String s2) {
        return irfidWithUHFUSB.killTag(s, i, i2, i3, s2);
    }

    @Override
    public boolean setProtocol(int i) {
        return irfidWithUHFUSB.setProtocol(i);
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
    public boolean setEPCAndTIDUserMode(int i, int i2) {
        return irfidWithUHFUSB.setEPCAndTIDUserMode(i, i2);
    }

    @Override
    public int getTemperature() {
        return irfidWithUHFUSB.getTemperature();
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        return irfidWithUHFUSB.setGen2(gen2Entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return irfidWithUHFUSB.getGen2();
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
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
    public boolean setBeep(boolean b) {
        return irfidWithUHFUSB.setBeep(b);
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
        return irfidWithUHFUSB.scanBarcodeToBytes();
    }

    /**
     * Never reaches the reader: it always reports failure, and the getter below always reports 0,
     * whatever was set.
     */
    @Override
    public boolean setBarcodeTypeInSSIID(boolean z) {
        return false;
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        return 0;
    }

    @Override
    public BarcodeResult startScanBarcode() {
        return irfidWithUHFUSB.startScanBarcode();
    }

    /**
     * Raw byte parameters go through unchanged; no length or content check is made at this level.
     */
    @Override
    public boolean setParameter(byte[] bytes, byte[] bytes1) {
        return irfidWithUHFUSB.setParameter(bytes, bytes1);
    }

    @Override
    public byte[] getParameter(byte[] bytes) {
        return irfidWithUHFUSB.getParameter(bytes);
    }

    @Override
    public boolean setCW(int power) {
        return irfidWithUHFUSB.setCW(power);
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
    public boolean uhfBlockPermalock(String accessPassword, int bank, int offset, int blockCount, String data, int bitOffset, int bitCount, int lockType, int blockRange, byte[] extSessionBuff) {
        return irfidWithUHFUSB.uhfBlockPermalock(accessPassword, bank, offset, blockCount, data, bitOffset, bitCount, lockType, blockRange, extSessionBuff);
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
        return irfidWithUHFUSB.setFastID(state);
    }

    @Override
    public boolean setTagFocus(boolean state) {
        return irfidWithUHFUSB.setTagFocus(state);
    }

    /**
     * The jump-to-boot, start, updating and stop calls form the firmware update sequence; they are
     * forwarded one by one and the order is left to the caller.
     */
    @Override
    public boolean uhfJump2Boot() {
        return irfidWithUHFUSB.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int sec) {
        return irfidWithUHFUSB.uhfJump2Boot(sec);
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

    @Override
    public boolean eraseData(String s, int i, int i2, int i3) {
        return irfidWithUHFUSB.eraseData(s, i, i2, i3);
    }

    /**
     * Registering is forwarded; getConnectStatus() reads the delegate's current state.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        irfidWithUHFUSB.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public int getAllTagTotalFromFlash() {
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

    /**
     * The value is forwarded without any range check.
     */
    @Override
    public boolean setReaderAwaitSleepTime(int springtail) {
        return irfidWithUHFUSB.setReaderAwaitSleepTime(springtail);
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
        return irfidWithUHFUSB.getTagLocate(context);
    }

    @Override
    public boolean stopLocation() {
        return irfidWithUHFUSB.stopLocation();
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback callback) {
        return irfidWithUHFUSB.startLocation(context,epc,bank,ptr,callback);
    }

    /**
     * Radar location is not forwarded on this reader: stop and start always return false and the
     * callback is never stored or called.
     */
    @Override
    public boolean stopRadarLocation() {
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String edt, int bank, int ptr, IUHFRadarLocationCallback callback) {
        return false;
    }

    /**
     * Always returns false; the distance is dropped.
     */
    @Override
    public boolean setDynamicDistance(int distance) {
        return false;
    }

    /**
     * Only one inventory callback is kept by the delegate as far as this facade can show; a new
     * one is passed on as given, and null is not filtered.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback uhfInventoryCallback) {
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
        return irfidWithUHFUSB.blinkOfLed(onTime, offTime, blinkNum);
    }


}
