/*
 * Adapts one UhfReaderCore to the IBleDevice interface, so callers can treat a Bluetooth UHF
 * reader as an IBleDevice. Nearly every method hands its arguments unchanged to the core and
 * returns the core's result. The instance holds only three fields: the device address, a context
 * and the core. The address is fixed at construction and is what both connect overloads pass on.
 * The constructor's context reaches the core only through startLocation, while initialize hands
 * its own, separately supplied context to the core's init.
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

public class QcomBleDevice implements IBleDevice {

    /**
     * Created in the constructor and never reassigned here, so every forwarded call on this object
     * reaches the same core instance.
     */
    private UhfReaderCore reader = null;
    /**
     * There is no setter, so an instance is bound to one remote address for its lifetime; to reach
     * another device, build another QcomBleDevice.
     */
    private String address = null;
    /**
     * Read only by startLocation. The context given to initialize is passed straight through and
     * never stored here.
     */
    private Context context = null;

    public QcomBleDevice(String address, Context context) {
        this.address = address;
        this.context = context;
        // Each QcomBleDevice gets its own core object from the constructor, not one shared with
        // other instances.
        reader = new UhfReaderCore();
    }

    /**
     * The context here goes only to the core's init and may differ from the one given to the
     * constructor.
     */
    public void initialize(Context context) {
        reader.init(context);
    }

    @Override
    public void connect() {
        // Uses the address captured at construction, so no address is needed at call time.
        reader.connect(address);
    }

    @Override
    public void connect(ConnectionStatusCallback<Object> connectCallback) {
        // Same stored address as the plain overload; the callback is passed to the core together
        // with it.
        reader.connect(address, connectCallback);
    }

    @Override
    public void disconnect() {
        reader.disconnect();
    }

    @Override
    public void setSupportRssi(boolean isSupportRssi) {
        reader.setSupportRssi(isSupportRssi);
    }
    @Override
    public boolean uhfJumpToMainboardBoot() {
        // The interface's mainboard-boot request maps onto the core's uhfJump2BootSTM32, which is
        // a different core method from the uhfJump2Boot overloads further down.
        return reader.uhfJump2BootSTM32();
    }
    @Override
    public boolean setRemoteBluetoothName(String name) {

        return reader.setRemoteBluetoothName(name);
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return reader.getBluetoothVersion();
    }
    @Override
    public BleDevice.BleDeviceInfo getBleDeviceInfo() {
        return null;
    }

    @Override
    public String getBleHardwareVersion() {
        return reader.getBleHardwareVersion();
    }

    @Override
    public boolean stopLocation() {
        return reader.stopLocation();
    }

    /**
     * 开启标签定位
     *
     * @param epc              定位的EPC
     * @param callback
     */
    @Override
    public boolean startLocation(String epc, int nMode, int nEBV, IUHFLocationCallback callback) {
        // Passes the constructor's context, not the one given to initialize, together with the
        // caller's EPC, mode values and callback.
        return reader.startLocation(context, epc, nMode, nEBV, callback);
    }

    @Override
    public String getMainboardVersion() {
        // The interface calls it the mainboard version; the core call it maps to is
        // getSTM32Version.
        return reader.getSTM32Version();
    }

    @Override
    public int getBattery() {
        return reader.getBattery();
    }

    @Override
    public boolean setBeep(boolean isOn) {
        return reader.setBeep(isOn);
    }

    @Override
    public String scanBarcode() {
        return reader.scanBarcode();
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return reader.scanBarcodeToBytes();
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback callback) {
        reader.setKeyEventCallback(callback);
    }

    @Override
    public int getPower() {

        return reader.getPower();
    }

    @Override
    public boolean setPower(int power) {

        return reader.setPower(power);
    }

    @Override
    public String getUhfSoftwareVersion() {
        // The interface's UHF software version maps onto the core's plain getVersion.
        return reader.getVersion();
    }

    @Override
    public int getFrequencyMode() {
        return reader.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int frequency) {

        return reader.setFrequencyMode(frequency);
    }

    @Override
    public boolean startInventoryTag() {
        return reader.startInventoryTag();
    }

    @Override
    public boolean stopInventory() {
        return reader.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> listMembank, int nOptCode) {
        return reader.generateLockCode(listMembank, nOptCode);
    }

    @Override
    public boolean lockMem(String accessPassword, int lockCode, int selectParam, int privilege, String filterAdr,
                           String filterData) {

        // Long form of lockMem: access password, precomputed lock code, selection and privilege
        // values, and an address/data filter, all passed in the same order.
        return reader.lockMem(accessPassword, lockCode, selectParam, privilege, filterAdr, filterData);
    }

    @Override
    public boolean lockMem(String accessPasswords, String EpcMask) {
        // Short overload that takes only passwords and an EPC mask; which tag gets locked is
        // decided by the core.
        return reader.lockMem(accessPasswords, EpcMask);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return reader.inventorySingleTag();
    }

    @Override
    public String readData(String accessPassword, int memBank, int startAddr, int wordCnt) {

        return reader.readData(accessPassword, memBank, startAddr, wordCnt);
    }

    @Override
    public String readData(String accessPassword, int memBank, int startAddr, int wordCnt, String filterAdr,
                           int maskMembank, int maskAdr, int maskLen) {

        // Filtered read: the first four arguments match the plain overload, and the filter address
        // and mask bank/address/length follow unchanged.
        return reader.readData(accessPassword, memBank, startAddr, wordCnt, filterAdr, maskMembank, maskAdr, maskLen);
    }

    @Override
    public boolean writeData(String accessPassword, int mem, int startAddr, int wordCnt, String data) {
        return reader.writeData(accessPassword, mem, startAddr, wordCnt, data);
    }

    @Override
    public boolean writeData(String accessPassword, int maskMembank, int maskAdr, int maskLen, String maskData,
                             int Membank, int Adr, int Len, String writeData) {

        // Mask arguments (bank, address, length, data) come before the target
        // bank/address/length/data here. Check this order carefully when switching between
        // overloads.
        return reader.writeData(accessPassword, maskMembank, maskAdr, maskLen, maskData, Membank, Adr, Len, writeData);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int maskMembank, int maskAdr, int maskLen, String maskData,
                                  String writeData) {

        return reader.writeDataToEpc(accessPassword, maskMembank, maskAdr, maskLen, maskData, writeData);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String writeData) {

        return reader.writeDataToEpc(accessPassword, writeData);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int maskMembank, int maskAdr, int maskLen, String maskData,
                                  int Membank, int Adr, int Len, String writeData) {

        // Same argument order as the masked writeData above; only the core method differs.
        return reader.blockWriteData(accessPassword, maskMembank, maskAdr, maskLen, maskData, Membank, Adr, Len, writeData);
    }

    @Override
    public boolean eraseData(String accessPassword, int Membank, int Adr, int Len, String maskData, int maskMembank,
                             int maskAdr, int maskLen) {

        // Unlike writeData and killTag, the target bank/address/length come first here, then
        // maskData, then the mask bank/address/length. The core receives them in exactly this
        // order.
        return reader.eraseData(accessPassword, Membank, Adr, Len, maskData, maskMembank, maskAdr, maskLen);
    }

    @Override
    public boolean eraseData(String accessPassword, int Membank, int Adr, int Len) {
        return reader.eraseData(accessPassword, Membank, Adr, Len);
    }

    @Override
    public boolean setFilter(int Membank, int Adr, int Len, String data) {

        // The filter is kept by the core, not by this class, so it lives as long as that core
        // instance.
        return reader.setFilter(Membank, Adr, Len, data);
    }

    @Override
    public boolean killTag(String accessPassword) {
        return reader.killTag(accessPassword);
    }

    @Override
    public boolean killTag(String accessPassword, int maskMembank, int maskAdr, int maskLen, String maskData) {
        return reader.killTag(accessPassword, maskMembank, maskAdr, maskLen, maskData);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return reader.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return reader.getProtocol();
    }

    @Override
    public boolean setFreHop(float fre) {
        return reader.setFreHop(fre);
    }

    @Override
    public boolean setRFLink(int antenna) {
        return reader.setRFLink(antenna);
    }

    @Override
    public int getRFLink() {
        return reader.getRFLink();
    }

    @Override
    public boolean setFastID(boolean fastID) {
        return reader.setFastID(fastID);
    }

    @Override
    public int getFastID() {
        return reader.getFastID();
    }

    @Override
    public boolean setTagFocus(boolean tagfocus) {
        return reader.setTagFocus(tagfocus);
    }

    @Override
    public int getTagfocus() {
        return reader.getTagfocus();
    }

    @Override
    public boolean setEPCMode() {
        // setEPCMode, setEPCAndTIDMode and setEPCAndTIDUserMode each forward to the core method of
        // the same name. getEPCAndTIDUserMode returns the core's InventoryModeEntity.
        return reader.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return reader.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int userAddr, int userLen) {
        return reader.setEPCAndTIDUserMode(userAddr, userLen);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return reader.getEPCAndTIDUserMode();
    }

    @Override
    public int getTemperature() {
        return reader.getTemperature();
    }

    @Override
    public boolean isSupportRssi() {
        return reader.isSupportRssi();
    }

    /**
     * 永久锁定
     *
     * @param password
     * @param memBank
     * @param startBlock
     * @param blockCount
     * @param selData
     * @param selMemBank
     * @param selStartAddr
     * @param selLength
     * @param readLock     0x00-Read, 0x01-Unread
     * @param mask
     * @return
     */
    @Override
    public boolean uhfBlockPermalock(String password, int memBank, int startBlock, int blockCount, String selData, int selMemBank, int selStartAddr, int selLength, int readLock, byte[] mask) {
        // All ten arguments, including the readLock flag and mask byte array, go to the core
        // unchanged and in declaration order.
        return reader.uhfBlockPermalock(password, memBank, startBlock, blockCount, selData, selMemBank, selStartAddr, selLength, readLock, mask);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        return reader.setGen2(gen2Entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return reader.getGen2();
    }

    @Override
    public boolean setCW(int duration) {
        return reader.setCW(duration);
    }

    @Override
    public int getCW() {
        return reader.getCW();
    }

    @Override
    public boolean uhfJump2Boot() {
        // The no-argument and programmer-number overloads both reach the core's uhfJump2Boot; no
        // other boot method is called here.
        return reader.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int programmer) {
        return reader.uhfJump2Boot(programmer);
    }

    @Override
    public boolean uhfStartUpdate() {
        // uhfStartUpdate, uhfUpdating and uhfStopUpdate are plain pass-throughs. Any order they
        // require is left to the core, since nothing here checks it.
        return reader.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] buf) {
        return reader.uhfUpdating(buf);
    }

    @Override
    public boolean uhfStopUpdate() {
        return reader.uhfStopUpdate();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Sets the status callback without connecting; the connect(callback) overload passes its
        // callback along with the address instead.
        reader.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return reader.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        // The inventory state belongs to the core; this class keeps no flag of its own, so the
        // answer reflects startInventoryTag/stopInventory calls made through the same core.
        return reader.isInventorying();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback mapCall) {
        reader.setInventoryCallback(mapCall);
    }

    @Override
    public int getAllTagTotalFromFlash()
    {
        // The four flash methods (totals, delete, tag list, new-tag total) each forward to the
        // core method of the same name and return its result unchanged.
        return reader.getAllTagTotalFromFlash();
    }

    @Override
    public boolean deleteAllTagToFlash()
    {
        return reader.deleteAllTagToFlash();
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash()
    {
        return reader.getTagDataFromFlash();
    }

    @Override
    public int getNewTagTotalFromFlash()
    {
        return reader.getNewTagTotalFromFlash();
    }
}
