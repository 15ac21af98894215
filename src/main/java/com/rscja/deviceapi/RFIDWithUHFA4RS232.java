/*
 * Gives callers one shared, process-wide handle to a UHF RFID reader on a serial link, and hands
 * each call on to the implementation object fetched from UhfA4Rs232Qcom.getInstance(). getInstance
 * builds the single wrapper lazily with double-checked locking. The private constructor stores the
 * delegate once, so every later call from any caller reaches that same delegate. Each interface
 * method passes its arguments through unchanged and returns the delegate's result as is. The
 * wrapper adds no checks, conversion, locking or state of its own to these calls.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaConnectState;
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4RS232;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.UhfA4Rs232Qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * Marked deprecated as a whole. Callers still get full reader behaviour, because each method below
 * only forwards to the delegate.
 */
@Deprecated
public class RFIDWithUHFA4RS232 implements IRFIDWithUHFA4RS232 {

    /**
     * volatile is what makes the double-checked locking in getInstance correct. Without it, a
     * thread could see a non-null reference before the constructor's write to delegate became
     * visible, and then call through a null delegate.
     */
    private static volatile RFIDWithUHFA4RS232 uhfa4UART;
    /**
     * Set once in the constructor and never reassigned in this class, so it stays non-null for the
     * singleton's lifetime as long as UhfA4Rs232Qcom.getInstance() returned a value.
     */
    private IRFIDWithUHFA4RS232 delegate = null;

    /**
     * Private, so getInstance is the only way to get an instance. It runs once per process unless
     * the class is loaded again.
     */
    private RFIDWithUHFA4RS232() {
        delegate = UhfA4Rs232Qcom.getInstance();
    }

    /**
     * Returns the same wrapper object on every call. The first call also triggers
     * UhfA4Rs232Qcom.getInstance() through the constructor.
     */
    public static RFIDWithUHFA4RS232 getInstance() {

        // Unlocked fast path: once the instance exists, callers skip the monitor entirely.
        if (uhfa4UART == null) {

            // Locking on the class object serializes the threads that all saw null in the first
            // check.
            synchronized (RFIDWithUHFA4RS232.class) {

                // Second check inside the lock. A thread that waited here while another thread
                // created the instance must not build a second one.
                if (uhfa4UART == null) {

                    uhfa4UART = new RFIDWithUHFA4RS232();
                }
            }
        }
        // Never null after the branch above, unless the constructor threw an exception.
        return uhfa4UART;
    }

    /**
     * The GPO output methods below each forward one switch command. The boolean is whatever the
     * delegate reports and is not checked here.
     */
    @Override
    public boolean output2Off() {
        return delegate.output2Off();
    }

    @Override
    public boolean output2On() {
        return delegate.output2On();
    }

    @Override
    public boolean output1Off() {
        return delegate.output1Off();
    }

    @Override
    public boolean output1On() {
        return delegate.output1On();
    }

    /**
     * May return the delegate's list as is, including null or empty. The wrapper does not copy or
     * filter it.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        return delegate.inputStatus();
    }

    @Override
    public boolean output3On() {
        return delegate.output3On();
    }

    @Override
    public boolean output3Off() {
        return delegate.output3Off();
    }

    @Override
    public boolean output4On() {
        return delegate.output4On();
    }

    @Override
    public boolean output4Off() {
        return delegate.output4Off();
    }

    /**
     * The Wiegand data-line outputs follow the same pattern as the numbered outputs: one forward
     * per on/off state.
     */
    @Override
    public boolean outputWgData0On() {
        return delegate.outputWgData0On();
    }

    @Override
    public boolean outputWgData0Off() {
        return delegate.outputWgData0Off();
    }

    @Override
    public boolean outputWgData1On() {
        return delegate.outputWgData1On();
    }

    @Override
    public boolean outputWgData1Off() {
        return delegate.outputWgData1Off();
    }

    /**
     * Two overloads: this one forwards a whole entity, and the one below forwards just an on/off
     * flag. Each reaches the delegate's matching overload.
     */
    @Override
    public boolean setFastInventoryMode(FastInventoryEntity entity) {
        return delegate.setFastInventoryMode(entity);
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return delegate.setFastInventoryMode(enable);
    }

    /**
     * The int mode encoding is defined by the delegate. It is returned unchanged.
     */
    @Override
    public int getFastInventoryMode() {
        return delegate.getFastInventoryMode();
    }

    /**
     * The context goes straight to the delegate. The wrapper keeps no reference to it.
     */
    @Override
    public boolean init(Context context) {
        return delegate.init(context);
    }

    @Override
    public boolean free() {
        // Releases resources only through the delegate. The singleton wrapper itself stays in
        // place afterwards, so getInstance keeps returning it.
        return delegate.free();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    /**
     * Starting and stopping continuous inventory is left entirely to the delegate. isInventorying
     * further down reports the delegate's view of that state.
     */
    @Override
    public boolean startInventoryTag() {
        return delegate.startInventoryTag();
    }

    @Override
    public boolean stopInventory() {
        return delegate.stopInventory();
    }

    /**
     * Forwarded as is, so a null result from the delegate reaches the caller unchanged.
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    /**
     * Deprecated on its own as well as through the class, but it still forwards like the rest.
     */
    @Deprecated
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public int getFrequencyMode() {
        return delegate.getFrequencyMode();
    }

    /**
     * Mode, protocol and RF-link values are passed through as plain ints without range checks.
     */
    @Override
    public boolean setFrequencyMode(int mode) {
        return delegate.setFrequencyMode(mode);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return delegate.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return delegate.getProtocol();
    }

    @Override
    public boolean setGen2(Gen2Entity cfg) {
        return delegate.setGen2(cfg);
    }

    @Override
    public Gen2Entity getGen2() {
        return delegate.getGen2();
    }

    @Override
    public boolean setRFLink(int mode) {
        return delegate.setRFLink(mode);
    }

    @Override
    public int getRFLink() {
        return delegate.getRFLink();
    }

    /**
     * The float frequency value is passed on unchanged. No rounding or unit conversion happens
     * here.
     */
    @Override
    public boolean setFreHop(float fre) {
        return delegate.setFreHop(fre);
    }

    @Override
    public boolean setFastID(boolean isOpen) {
        return delegate.setFastID(isOpen);
    }

    @Override
    public boolean setTagFocus(boolean isOpen) {
        return delegate.setTagFocus(isOpen);
    }

    @Override
    public boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return delegate.setEPCAndTIDMode();
    }

    /**
     * This overload takes a start address and a word length. The one near the end of the class
     * takes an InventoryModeEntity. Both forward to the delegate's matching overload.
     */
    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int lenWord) {
        return delegate.setEPCAndTIDUserMode(startAddr, lenWord);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return delegate.getEPCAndTIDUserMode();
    }

    /**
     * cw is not range-checked here. Any validation is up to the delegate.
     */
    @Override
    public boolean setCW(int cw) {
        return delegate.setCW(cw);
    }

    @Override
    public int getCW() {
        return delegate.getCW();
    }

    @Override
    public boolean enableBeep() {
        return delegate.enableBeep();
    }

    @Override
    public boolean disableBeep() {
        return delegate.disableBeep();
    }

    @Override
    public String readData(String password, int memBank, int address, int wordCnt) {
        // Short overload with no filter arguments. The longer overload below takes the filter
        // block first.
        return delegate.readData(password, memBank, address, wordCnt);
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt,
                           String filterData, int bank, int ptr,
                           int cnt) {
        // Arguments are forwarded in the received order: the filter block first, then the bank,
        // start and length to read, as in the writeData and eraseData overloads.
        return delegate.readData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int wordAddr, int wordCnt,
                             String data) {
        return delegate.writeData(accessPassword, memBank, wordAddr, wordCnt, data);
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int ptr,
                             int cnt, String data) {
        // Arguments are forwarded in the received order: the filter block first, then the bank,
        // start, length and data to write, so the delegate signature lines up.
        return delegate.writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr,
                                  int filterCnt, String filterData, int bank, int ptr,
                                  int cnt, String data) {
        // Filter parameters are passed through unchanged. No range checks are done on the
        // addresses or lengths.
        return delegate.blockWriteData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
    }

    /**
     * Short erase overload without filter arguments, matching the short readData and writeData
     * forms.
     */
    @Override
    public boolean eraseData(String password, int memBank, int addr, int wordCnt) {
        return delegate.eraseData(password, memBank, addr, wordCnt);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt,
                             String filterData, int bank, int ptr,
                             int cnt) {
        return delegate.eraseData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    /**
     * The filter bank, start, length and data are forwarded unchanged, in the received order.
     */
    @Override
    public boolean setFilter(int filterBank, int start, int len, String data) {
        return delegate.setFilter(filterBank, start, len, data);
    }

    /**
     * The one-argument form carries only the password. The overload below adds the filter block.
     */
    @Override
    public boolean killTag(String password) {
        return delegate.killTag(password);
    }

    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {
        // The filter data string is the final argument here.
        return delegate.killTag(accessPassword, filterBank, filterPtr, filterCnt, filterData);
    }

    @Override
    public int getTemperature() {
        return delegate.getTemperature();
    }

    /**
     * Two boot-jump overloads, with and without a mode. The mode value is forwarded unvalidated.
     */
    @Override
    public boolean uhfJump2Boot() {
        return delegate.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int mode) {
        return delegate.uhfJump2Boot(mode);
    }

    @Override
    public boolean uhfStartUpdate() {
        return delegate.uhfStartUpdate();
    }

    /**
     * The byte array reference is handed on as received. This method neither splits nor copies it.
     */
    @Override
    public boolean uhfUpdating(byte[] data) {
        return delegate.uhfUpdating(data);
    }

    @Override
    public boolean uhfStopUpdate() {
        return delegate.uhfStopUpdate();
    }

    @Override
    public boolean rebootDevice() {
        return delegate.rebootDevice();
    }

    /**
     * The caller's list object itself is passed on. Any change the delegate makes to it is visible
     * to the caller.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockBank, int lockType) {
        return delegate.generateLockCode(lockBank, lockType);
    }

    /**
     * lockCode is forwarded as an opaque string, for example one built by generateLockCode above.
     */
    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return delegate.lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        return delegate.lockMem(accessPassword, lockCode);
    }

    /**
     * The void methods here return nothing, so a failure in the delegate shows up only as an
     * exception, if it throws one.
     */
    @Override
    public void setBuzzerOff() {
        delegate.setBuzzerOff();
    }

    @Override
    public void setBuzzerOn(int second) {
        delegate.setBuzzerOn(second);
    }

    @Override
    public void setGPIStateReverse(boolean isReverse) {
        delegate.setGPIStateReverse(isReverse);
    }

    @Override
    public String getUHFServiceVersion() {
        return delegate.getUHFServiceVersion();
    }

    /**
     * Network settings are passed as entity objects and forwarded untouched.
     */
    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity entity) {
        return delegate.setEthernetConfigInfo(entity);
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig entity) {
        return delegate.setWifiConfigInfo(entity);
    }

    @Override
    public boolean setUHFServicePort(int port) {
        return delegate.setUHFServicePort(port);
    }

    @Override
    public String getWifiInfo() {
        return delegate.getWifiInfo();
    }

    @Override
    public boolean openWifi() {
        return delegate.openWifi();
    }

    @Override
    public boolean closeWifi() {
        return delegate.closeWifi();
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        return delegate.getAndroidDeviceHardwareVersion();
    }

    /**
     * The three upgrade methods each forward one step to the delegate. The wrapper does not track
     * or enforce which of them has been called.
     */
    @Override
    public void readyUpgradeUHFService() {
        delegate.readyUpgradeUHFService();
    }

    @Override
    public boolean setUpgradeUHFServiceData(byte[] data) {
        return delegate.setUpgradeUHFServiceData(data);
    }

    @Override
    public boolean startUpgradeUHFService() {
        return delegate.startUpgradeUHFService();
    }

    /**
     * Callbacks are registered on the delegate, not stored here. Setting one again replaces or
     * adds to it only as far as the delegate decides.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        delegate.setInventoryCallback(callback);
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) {
        delegate.setUpgradeProgress(iUpgradeProgress);
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        delegate.setGPIStateCallback(callback);
    }

    @Override
    public String getEthernetIpConfig() {
        return delegate.getEthernetIpConfig();
    }

    @Override
    public String getWifiIpConfig() {
        return delegate.getWifiIpConfig();
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        return delegate.setEthernetIpDynamicAssign();
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        return delegate.getReaderCurrentIp();
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        return delegate.writeDataToEpc(accessPassword, filterBank, filterPtr, filterCnt, filterData, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String writeEpc) {
        return delegate.writeDataToEpc(accessPassword, writeEpc);
    }

    /**
     * All ten permalock arguments, including the mask array reference, are forwarded in the
     * received order.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr,
                                     int filterCnt, String filterData, int readLock, int bank,
                                     int startBlock, int blockRange, byte[] mask) {
        return delegate.uhfBlockPermalock(accessPassword, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startBlock, blockRange, mask);
    }

    /**
     * The connection-status listener lives in the delegate. getConnectStatus below reads the
     * delegate's current state.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        delegate.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return delegate.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        return delegate.isInventorying();
    }

    @Override
    public List<AntennaState> getANT() {
        return delegate.getANT();
    }

    /**
     * The caller's antenna list is passed through. The wrapper does not check its size or
     * contents.
     */
    @Override
    public boolean setANT(List<AntennaState> antList) {
        return delegate.setANT(antList);
    }

    /**
     * The power is forwarded per antenna without range checks. The no-argument getAntennaPower
     * further down returns the delegate's list for all antennas.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antenna, int power) {
        return delegate.setAntennaPower(antenna, power);
    }

    @Override
    public int getAntennaPower(AntennaEnum antenna) {
        return delegate.getAntennaPower(antenna);
    }

    @Override
    public boolean isEnableBeep() {
        return delegate.isEnableBeep();
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return delegate.getAntennaPower();
    }

    /**
     * The uart string is passed through as given.
     */
    @Override
    public void setUart(String uart) {
        delegate.setUart(uart);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        delegate.outputOnAndOff(list);
    }

    @Override
    public List<AntennaConnectState> getAntennaConnectState() {
        return delegate.getAntennaConnectState();
    }

    @Override
    public String getEthernetMac() {
        return delegate.getEthernetMac();
    }

    @Override
    public boolean factoryReset() {
        return delegate.factoryReset();
    }

    /**
     * Entity-based form of the inventory-mode setter. It reaches a different delegate overload
     * than the int-pair form above.
     */
    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return delegate.setEPCAndTIDUserMode(inventoryModeEntity);
    }

    @Override
    public boolean setCsn(String csn) {
        return delegate.setCsn(csn);
    }

    @Override
    public String getCsn() {
        return delegate.getCsn();
    }

    /**
     * Returns the delegate's int state for the tag-focus and FastID settings, which are set
     * through the boolean setters above.
     */
    @Override
    public int getTagfocus() {
        return delegate.getTagfocus();
    }

    @Override
    public int getFastId() {
        return delegate.getFastId();
    }

}
