/*
 * Supplies an implementation of the IUhfBle interface on top of UhfBase in which no method does
 * any work. Every void method has an empty body, and every boolean method returns false. The
 * object-returning methods return null, except scanBarcodeToBytes and getParameter, which return
 * an empty byte array. The int methods return 0, except getFastID and getTagfocus, which return
 * -1. The class has no fields, so calls share no state, need no order and have no side effects
 * here; a subclass that overrides a method replaces its default.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;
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

public class BleReaderBase extends UhfBase implements IUhfBle {
    /**
     * Makes no connection attempt and keeps nothing from the address, so a later getConnectStatus
     * still returns null.
     */
    @Override
    public void connect(String address) {

    }

    /**
     * The callback is never invoked, so a caller that waits for a status change through it is
     * never notified.
     */
    @Override
    public void connect(String address, ConnectionStatusCallback<Object> callbcak) {

    }

    @Override
    public void disconnect() {

    }

    /**
     * Returns false without reading the byte array, so a false result cannot be told apart from a
     * send that failed.
     */
    @Override
    public boolean sendData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return false;
    }

    /**
     * Returns null rather than an empty map, so callers must null-check before looking up any key.
     */
    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return null;
    }

    @Override
    public String getBleHardwareVersion() {
        return null;
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener listener) {

    }

    public boolean setDecodeCallback(BluetoothReader.DecodeCallback decodeCallback) {
        return false;
    }

    /**
     * Behaves like setDecodeCallback: the callback is dropped and false is returned.
     */
    public boolean setDecodeCallbackExtended(BluetoothReader.DecodeCallback decodeCallback) {
        return false;
    }

    @Override
    public boolean stopScanBarcode() {
        return false;
    }

    @Override
    public int getBeep() {
        return 0;
    }

    @Override
    public boolean setVolume(int voluem) {
        return false;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public String getSTM32Version() {
        return null;
    }

    /**
     * A result of 0 here looks the same as a real reading of zero, so it cannot serve as a sign
     * that the call is unsupported.
     */
    @Override
    public int getBattery() {
        return 0;
    }

    @Override
    public boolean setBeep(boolean isOpen) {
        return false;
    }

    @Override
    public boolean triggerBeep(int durationMs) {
        return false;
    }

    @Override
    public String scanBarcode() {
        return null;
    }

    /**
     * Returns an empty array rather than null, unlike scanBarcode, so callers can read its length
     * without a null check.
     */
    @Override
    public byte[] scanBarcodeToBytes() {
        return new byte[0];
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean enable) {
        return false;
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        return 0;
    }

    /**
     * Null here means no BarcodeResult object at all, not a failed scan result.
     */
    @Override
    public BarcodeResult startScanBarcode() {
        return null;
    }

    @Override
    public boolean setParameter(byte[] tag, byte[] value) {
        return false;
    }

    /**
     * Returns an empty array whatever tag is passed, matching scanBarcodeToBytes rather than the
     * null returned by the other object getters.
     */
    @Override
    public byte[] getParameter(byte[] tag) {
        return new byte[0];
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return false;
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {

    }

    @Override
    public boolean openLed() {
        return false;
    }

    @Override
    public boolean closeLed() {
        return false;
    }

    @Override
    public boolean blinkOfLed(int times, int onTime, int offTime) {
        return false;
    }

    @Override
    public int getPower() {
        return 0;
    }

    @Override
    public boolean setPower(int power) {
        return false;
    }

    /**
     * Returns false without touching the context, so code that gates later calls on a successful
     * init stops at this point.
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
    public int getFrequencyMode() {
        return 0;
    }

    @Override
    public boolean setFrequencyMode(int band) {
        return false;
    }

    /**
     * Returns false, so no inventory starts and isInventorying stays false.
     */
    @Override
    public boolean startInventoryTag() {
        return false;
    }

    @Override
    public boolean startInventoryTag(InventoryParameter inventoryParameter) {
        return false;
    }

    /**
     * A polling loop that reads tags until it gets null ends on its first call.
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return null;
    }

    /**
     * Returns null rather than an empty list, so iterating the result directly throws
     * NullPointerException.
     */
    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        return null;
    }

    @Override
    public boolean stopInventory() {
        return false;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockObject, int lockType) {
        return null;
    }

    /**
     * Neither lockMem overload changes any tag; both return false whatever password or lock
     * arguments are given.
     */
    @Override
    public boolean lockMem(String password, int lockBank, int hasPassword, int lockType, String strPwd, String strEPC) {
        return false;
    }

    @Override
    public boolean lockMem(String password, String strLockAccess) {
        return false;
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return null;
    }

    /**
     * Both readData overloads return null, so callers must null-check before parsing the hex or
     * text result.
     */
    @Override
    public String readData(String password, int memBank, int wordAddr, int wordCnt) {
        return null;
    }

    @Override
    public String readData(String password, int memBank, int wordAddr, int wordCnt, String strEPC, int filterModel, int filerWordAddr, int filterWordCnt) {
        return null;
    }

    @Override
    public boolean writeData(String password, int memBank, int wordAddr, int wordCnt, String wdata) {
        return false;
    }

    @Override
    public boolean writeData(String password, int memBank, int wordAddr, int wordCnt, String wdata, int filterModel, int filerWordAddr, int filterWordCnt, String strEPC) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String password, int memBank, int wordAddr, int wordCnt, String wdata, String epc) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String password, String epc) {
        return false;
    }

    @Override
    public boolean blockWriteData(String password, int memBank, int wordAddr, int wordCnt, String wdata, int filterModel, int filerWordAddr, int filterWordCnt, String strEPC) {
        return false;
    }

    @Override
    public boolean eraseData(String password, int memBank, int wordAddr, int wordCnt, String strEPC, int filterModel, int filerWordAddr, int filterWordCnt) {
        return false;
    }

    @Override
    public boolean eraseData(String password, int memBank, int wordAddr, int wordCnt) {
        return false;
    }

    @Override
    public boolean setFilter(int bank, int startAddr, int length, String bitData) {
        return false;
    }

    @Override
    public boolean killTag(String password) {
        return false;
    }

    @Override
    public boolean killTag(String password, int filterModel, int filerWordAddr, int filterWordCnt, String strEPC) {
        return false;
    }

    @Override
    public boolean setProtocol(int nProcotol) {
        return false;
    }

    @Override
    public int getProtocol() {
        return 0;
    }

    @Override
    public boolean setFreHop(float start) {
        return false;
    }

    @Override
    public boolean setRFLink(int value) {
        return false;
    }

    @Override
    public int getRFLink() {
        return 0;
    }

    @Override
    public boolean setFastID(boolean isOpen) {
        return false;
    }

    @Override
    public boolean setTagFocus(boolean isOpen) {
        return false;
    }

    @Override
    public boolean setEPCMode() {
        return false;
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return false;
    }

    @Override
    public boolean setEPCAndTIDUserMode(int baseAddr, int userLen) {
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return null;
    }

    @Override
    public int getTemperature() {
        return 0;
    }

    @Override
    public boolean uhfBlockPermalock(String password, int memBank, int blockAddr, int blockCnt, String strEPC, int filterModel, int filerWordAddr, int filterWordCnt, int lockType, byte[] readProtect) {
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        return false;
    }

    @Override
    public Gen2Entity getGen2() {
        return null;
    }

    @Override
    public boolean setCW(int CW) {
        return false;
    }

    @Override
    public int getCW() {
        return 0;
    }

    @Override
    public boolean uhfJump2Boot() {
        return false;
    }

    @Override
    public boolean uhfJump2Boot(int addr) {
        return false;
    }

    @Override
    public boolean uhfStartUpdate() {
        return false;
    }

    @Override
    public boolean uhfUpdating(byte[] datas) {
        return false;
    }

    @Override
    public boolean uhfStopUpdate() {
        return false;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {

    }

    /**
     * Returns null rather than any ConnectionStatus constant, so a switch on the result throws
     * NullPointerException.
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return null;
    }

    @Override
    public boolean isInventorying() {
        return false;
    }

    /**
     * The callback is dropped, so no inventory results are ever delivered through it.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {

    }


    @Override
    public int getAllTagTotalFromFlash() {
        return 0;
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return false;
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return null;
    }

    @Override
    public boolean stopLocation() {
        return false;
    }

    /**
     * Returns null, so a caller must check the result before using the ITagLocate.
     */
    @Override
    public ITagLocate getTagLocate(Context context) {
        return null;
    }

    /**
     * Returns false and never calls the location callback.
     */
    @Override
    public boolean startLocation(Context context, String epc, int direction, int frequencyMode, IUHFLocationCallback callbcak) {
        return false;
    }

    @Override
    public boolean stopRadarLocation() {
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String epc, int direction, int frequencyMode, IUHFRadarLocationCallback callbcak) {
        return false;
    }

    @Override
    public boolean setReaderAwaitSleepTime(int sleepTime) {
        return false;
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return 0;
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return 0;
    }

    /**
     * Returns -1 rather than the 0 that the other int getters here return.
     */
    @Override
    public int getFastID() {
        return -1;
    }

    /**
     * Returns -1, the same value getFastID uses.
     */
    @Override
    public int getTagfocus() {
        return -1;
    }

    /**
     * The scan callback is never called, so no devices are reported.
     */
    @Override
    public void startScanBTDevices(ScanBTCallback scanBTCallback){

    }

    @Override
    public void stopScanBTDevices(){

    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return null;
    }

    @Override
    public boolean setDynamicDistance(int value) {
        return false;
    }

    public void setSupportRssi(boolean z) {

    }

    /**
     * Returns null, like the other String getters in this class.
     */
    @Override
    public String getEx10SDKFirmware() {
        return null;
    }
}
