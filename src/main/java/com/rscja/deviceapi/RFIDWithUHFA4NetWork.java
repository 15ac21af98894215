/*
 * Exposes a network-attached UHF RFID reader through the IRFIDWithUHFA4NetWork interface by
 * holding one implementation of that same interface and forwarding calls to it. The constructor
 * picks that implementation once, from the team reported by CWDeviceInfo. The wrapper keeps no
 * other reader state, so connection, inventory, callbacks and configuration all live in the
 * delegate. Most methods pass their arguments through and return the delegate's result unchanged,
 * adding no checks, conversions or retries. Only init and free are synchronized, which keeps those
 * two calls from overlapping on one wrapper and leaves every other call unlocked.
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4NetWork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.UhfNetworkA4Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块封装类
 */
public class RFIDWithUHFA4NetWork implements IRFIDWithUHFA4NetWork {
    private String TAG = "RFIDWithUHFNetworkA4";

    /**
     * Set only in the constructor and never reassigned, so one wrapper talks to the same delegate
     * for its whole life; to reach a different implementation, build a new wrapper.
     */
    private IRFIDWithUHFA4NetWork irfidWithUHFA4NetWork = null;

    /**
     * The team is read from CWDeviceInfo.getDeviceInfo() at construction time, so the delegate
     * choice does not follow any later change in that value.
     */
    public RFIDWithUHFA4NetWork() {
        // Only team 2 gets UhfNetworkA4Device. Any other team value leaves the delegate
        // null.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            irfidWithUHFA4NetWork = new UhfNetworkA4Device();
        } else {
            // no implementation for other teams
            CWDeviceInfo.getDeviceInfo().getTeam();
        }
    }

    @Override
    public void setIPAndPort(String ip, int port) {
        // Address and port go straight to the delegate with no validation here, and the method
        // returns nothing, so the caller gets no success signal from this step.
        irfidWithUHFA4NetWork.setIPAndPort(ip, port);
    }

    /**
     * Synchronized on this wrapper object, so an init and a free on the same wrapper cannot
     * overlap. Calls to the other methods are not held back while either runs. The boolean comes
     * from the delegate unchanged.
     */
    @Override
    public synchronized boolean init(Context context) {
        return irfidWithUHFA4NetWork.init(context);
    }

    /**
     * Shares init's lock, so a free waits for a running init on the same wrapper and the other way
     * round.
     */
    @Override
    public synchronized boolean free() {
        return irfidWithUHFA4NetWork.free();
    }

    /**
     * Returned as the delegate gives it; the wrapper neither caches nor parses the version, so
     * each call reaches the delegate.
     */
    @Override
    public String getVersion() {
        return irfidWithUHFA4NetWork.getVersion();
    }

    /**
     * The mode is a plain int in both directions, and this class does no range check, so any value
     * reaches the delegate and its boolean decides success.
     */
    @Override
    public int getFrequencyMode() {
        return irfidWithUHFA4NetWork.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        return irfidWithUHFA4NetWork.setFrequencyMode(mode);
    }

    /**
     * Starting, stopping and querying inventory are separate delegate calls; isInventorying
     * reports the delegate's own state, since the wrapper tracks none.
     */
    @Override
    public boolean startInventoryTag() {
        return irfidWithUHFA4NetWork.startInventoryTag();
    }

    /**
     * Still forwarded despite the deprecation mark, so existing callers keep working; whatever tag
     * object the delegate yields, including null, reaches the caller.
     */
    @Deprecated
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return irfidWithUHFA4NetWork.readTagFromBuffer();
    }

    @Override
    public boolean stopInventory() {
        return irfidWithUHFA4NetWork.stopInventory();
    }

    /**
     * The wrapper does not inspect lockItems, so a null or empty list and duplicate entries are
     * handled, or not, by the delegate alone.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockItems, int lockState) {
        return irfidWithUHFA4NetWork.generateLockCode(lockItems, lockState);
    }

    /**
     * Filtered form with the same five leading parameters as the other filtered calls; the
     * two-argument overload below sends no filter.
     */
    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return irfidWithUHFA4NetWork.lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        return irfidWithUHFA4NetWork.lockMem(accessPassword, lockCode);
    }

    /**
     * Returns the delegate's tag object unchanged, including null; it is a separate call from the
     * startInventoryTag and stopInventory pair.
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        return irfidWithUHFA4NetWork.inventorySingleTag();
    }

    /**
     * Unfiltered read ordered as password, bank, offset and length; the string result passes back
     * unchanged, so an empty or null result has to be checked by the caller.
     */
    @Override
    public String readData(String pwd, int bank, int offset, int length) {
        return irfidWithUHFA4NetWork.readData(pwd, bank, offset, length);
    }

    /**
     * Variant that restricts the read to a tag matching the filter bank, pointer, count and data.
     * The filter block comes first, as in the writeData and eraseData variants, then the bank,
     * start and length to read.
     */
    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return irfidWithUHFA4NetWork.readData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    /**
     * Unfiltered write with the data string last; the length argument is not compared with the
     * data here, so any mismatch is left to the delegate.
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int offset, int length, String data) {
        return irfidWithUHFA4NetWork.writeData(accessPassword, bank, offset, length, data);
    }

    /**
     * The filter block comes first, then the bank, start, length and data to write, as in
     * readData and eraseData.
     */
    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        return irfidWithUHFA4NetWork.writeData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
    }

    /**
     * Takes no bank or start address, only the usual filter block followed by the data.
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        return irfidWithUHFA4NetWork.writeDataToEpc(accessPassword, filterBank, filterPtr, filterCnt, filterData, data);
    }

    /**
     * Unfiltered EPC write: only the access password and data go to the delegate.
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        return irfidWithUHFA4NetWork.writeDataToEpc(accessPassword, data);
    }

    /**
     * Same parameter order as the filtered writeData, with writeBank, writeAdr and writeLen in the
     * bank, start and length places. It is a distinct delegate call, not routed through writeData.
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int writeBank, int writeAdr, int writeLen, String writeData) {
        return irfidWithUHFA4NetWork.blockWriteData(accessPassword, filterBank, filterPtr, filterCnt, filterData, writeBank, writeAdr, writeLen, writeData);
    }

    /**
     * Filtered erase, ordered like the filtered readData; the short overload below drops the
     * filter block.
     */
    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return irfidWithUHFA4NetWork.eraseData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
    }

    /**
     * Unfiltered erase keyed by password, bank, offset and length, in the same order as the short
     * readData.
     */
    @Override
    public boolean eraseData(String pwd, int bank, int offset, int length) {
        return irfidWithUHFA4NetWork.eraseData(pwd, bank, offset, length);
    }


    /**
     * Unlike the per-call filter blocks, this call takes no password; the four values go to the
     * delegate unchanged.
     */
    @Override
    public boolean setFilter(int bank, int offset, int len, String strFilterData) {
        return irfidWithUHFA4NetWork.setFilter(bank, offset, len, strFilterData);
    }


    /**
     * The unfiltered kill needs only the kill password; the five-argument overload adds the filter
     * block.
     */
    @Override
    public boolean killTag(String killPassword) {
        return irfidWithUHFA4NetWork.killTag(killPassword);
    }

    /**
     * Same filtered form as the other overloads, with the filter data placed last.
     */
    @Override
    public boolean killTag(String killPassword, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return irfidWithUHFA4NetWork.killTag(killPassword, filterBank, filterPtr, filterCnt, filterData);
    }

    /**
     * setProtocol and getProtocol are separate round trips to the delegate. The wrapper keeps no
     * copy, so a read after a failed set reports whatever the delegate holds.
     */
    @Override
    public boolean setProtocol(int protocol) {
        return irfidWithUHFA4NetWork.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return irfidWithUHFA4NetWork.getProtocol();
    }

    /**
     * The hop frequency is a float, the only floating-point parameter in this class, and is passed
     * through without rounding.
     */
    @Override
    public boolean setFreHop(float frequency) {
        return irfidWithUHFA4NetWork.setFreHop(frequency);
    }

    /**
     * The RF link is an int in both directions; no range check is made here.
     */
    @Override
    public boolean setRFLink(int value) {
        return irfidWithUHFA4NetWork.setRFLink(value);
    }

    @Override
    public int getRFLink() {
        return irfidWithUHFA4NetWork.getRFLink();
    }

    /**
     * FastID and TagFocus are plain on/off flags, each forwarded as one delegate call with its
     * boolean result.
     */
    @Override
    public boolean setFastID(boolean enable) {
        return irfidWithUHFA4NetWork.setFastID(enable);
    }

    @Override
    public boolean setTagFocus(boolean enable) {
        return irfidWithUHFA4NetWork.setTagFocus(enable);
    }

    /**
     * setEPCMode, setEPCAndTIDMode and setEPCAndTIDUserMode are separate calls;
     * getEPCAndTIDUserMode reads the setting back from the delegate as an InventoryModeEntity.
     */
    @Override
    public boolean setEPCMode() {
        return irfidWithUHFA4NetWork.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return irfidWithUHFA4NetWork.setEPCAndTIDMode();
    }

    /**
     * Start address and length are forwarded as given, with no check here that they are
     * non-negative.
     */
    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int len) {
        return irfidWithUHFA4NetWork.setEPCAndTIDUserMode(startAddr, len);
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity mode) {
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return irfidWithUHFA4NetWork.getEPCAndTIDUserMode();
    }

    /**
     * The temperature comes back as a raw int from the delegate, with no unit conversion in this
     * class.
     */
    @Override
    public int getTemperature() {
        return irfidWithUHFA4NetWork.getTemperature();
    }

    /**
     * The mask is passed as bytes here, while the filter data is a hex string as in the other
     * filtered calls.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        return irfidWithUHFA4NetWork.uhfBlockPermalock(accessPassword, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startBlock, blockRange, mask);
    }

    /**
     * Gen2 settings travel as a Gen2Entity in both directions; the type sent to setGen2 is the
     * type getGen2 returns.
     */
    @Override
    public boolean setGen2(Gen2Entity params) {
        return irfidWithUHFA4NetWork.setGen2(params);
    }

    @Override
    public Gen2Entity getGen2() {
        return irfidWithUHFA4NetWork.getGen2();
    }

    /**
     * CW is an int setting with a matching getter, and the wrapper stores neither value.
     */
    @Override
    public boolean setCW(int value) {
        return irfidWithUHFA4NetWork.setCW(value);
    }

    @Override
    public int getCW() {
        return irfidWithUHFA4NetWork.getCW();
    }

    /**
     * The module update steps uhfJump2Boot, uhfStartUpdate, uhfUpdating and uhfStopUpdate are
     * forwarded one by one. This class neither orders nor tracks them, so any required sequence is
     * the delegate's to enforce.
     */
    @Override
    public boolean uhfJump2Boot() {
        return irfidWithUHFA4NetWork.uhfJump2Boot();
    }

    /**
     * The same step as the no-argument form, plus an int mode chosen by the caller; the mode is
     * not range-checked here.
     */
    @Override
    public boolean uhfJump2Boot(int mode) {
        return irfidWithUHFA4NetWork.uhfJump2Boot(mode);
    }

    @Override
    public boolean uhfStartUpdate() {
        return irfidWithUHFA4NetWork.uhfStartUpdate();
    }

    /**
     * Each data block goes to the delegate as the same array reference. Its boolean covers only
     * that call, so callers check it per block.
     */
    @Override
    public boolean uhfUpdating(byte[] upgradeData) {
        return irfidWithUHFA4NetWork.uhfUpdating(upgradeData);
    }

    @Override
    public boolean uhfStopUpdate() {
        return irfidWithUHFA4NetWork.uhfStopUpdate();
    }


    /**
     * The callback is registered on the delegate, not stored here; getConnectStatus below likewise
     * asks the delegate on each call.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        irfidWithUHFA4NetWork.setConnectionStatusCallback(callback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return irfidWithUHFA4NetWork.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        return irfidWithUHFA4NetWork.isInventorying();
    }

    /**
     * Each output line has its own On and Off call, each a single delegate call with its own
     * boolean; outputOnAndOff further down takes a list of GPOEntity instead.
     */
    @Override
    public boolean output2Off() {
        return irfidWithUHFA4NetWork.output2Off();
    }

    @Override
    public boolean output2On() {
        return irfidWithUHFA4NetWork.output2On();
    }

    @Override
    public boolean output1Off() {
        return irfidWithUHFA4NetWork.output1Off();
    }

    @Override
    public boolean output1On() {
        return irfidWithUHFA4NetWork.output1On();
    }

    /**
     * Input states come back as a list built by the delegate; setGPIStateReverse and
     * setGPIStateCallback further down also act on the delegate, not on this wrapper.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        return irfidWithUHFA4NetWork.inputStatus();
    }

    @Override
    public boolean output3On() {
        return irfidWithUHFA4NetWork.output3On();
    }

    @Override
    public boolean output3Off() {
        return irfidWithUHFA4NetWork.output3Off();
    }

    @Override
    public boolean output4On() {
        return irfidWithUHFA4NetWork.output4On();
    }

    @Override
    public boolean output4Off() {
        return irfidWithUHFA4NetWork.output4Off();
    }

    /**
     * The two Wg data lines follow the same On/Off pattern as the numbered outputs.
     */
    @Override
    public boolean outputWgData0On() {
        return irfidWithUHFA4NetWork.outputWgData0On();
    }

    @Override
    public boolean outputWgData0Off() {
        return irfidWithUHFA4NetWork.outputWgData0Off();
    }

    @Override
    public boolean outputWgData1On() {
        return irfidWithUHFA4NetWork.outputWgData1On();
    }

    @Override
    public boolean outputWgData1Off() {
        return irfidWithUHFA4NetWork.outputWgData1Off();
    }

    /**
     * Antenna states go in and come out as lists of AntennaState; the wrapper does not check the
     * list for null, empty or repeated entries.
     */
    @Override
    public boolean setANT(List<AntennaState> antennaStateList) {
        return irfidWithUHFA4NetWork.setANT(antennaStateList);
    }

    @Override
    public List<AntennaState> getANT() {
        return irfidWithUHFA4NetWork.getANT();
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        irfidWithUHFA4NetWork.setGPIStateReverse(reverse);
    }

    /**
     * Per-antenna power is keyed by AntennaEnum; the overload without arguments below returns a
     * list of AntennaPowerEntity in one delegate call.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antennaEnum, int power) {
        return irfidWithUHFA4NetWork.setAntennaPower(antennaEnum, power);
    }

    @Override
    public int getAntennaPower(AntennaEnum antennaEnum) {
        return irfidWithUHFA4NetWork.getAntennaPower(antennaEnum);
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return irfidWithUHFA4NetWork.getAntennaPower();
    }

    /**
     * A separate version query from getVersion, and each goes to its own delegate method.
     */
    @Override
    public String getUHFServiceVersion() {
        return irfidWithUHFA4NetWork.getUHFServiceVersion();
    }

    /**
     * Ethernet and Wi-Fi configuration, the service port, and Wi-Fi on/off each map to one
     * delegate call. Nothing is cached, so getters such as getWifiInfo ask again each time.
     */
    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        return irfidWithUHFA4NetWork.setEthernetConfigInfo(readerIPEntity);
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        return irfidWithUHFA4NetWork.setWifiConfigInfo(wifiConfig);
    }

    @Override
    public boolean setUHFServicePort(int port) {
        return irfidWithUHFA4NetWork.setUHFServicePort(port);
    }

    @Override
    public String getWifiInfo() {
        return irfidWithUHFA4NetWork.getWifiInfo();
    }

    @Override
    public boolean openWifi() {
        return irfidWithUHFA4NetWork.openWifi();
    }

    @Override
    public boolean closeWifi() {
        return irfidWithUHFA4NetWork.closeWifi();
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        return irfidWithUHFA4NetWork.getAndroidDeviceHardwareVersion();
    }

    /**
     * TCP service upgrade runs in the order readyUpgradeUHFService, then setUpgradeUHFServiceData
     * for each block, then startUpgradeUHFService. Register setUpgradeProgress first if progress
     * reports are wanted.
     */
    @Override
    public void readyUpgradeUHFService() {
        irfidWithUHFA4NetWork.readyUpgradeUHFService();
    }

    /**
     * The boolean covers only the block just sent, so a caller can stop at the first false before
     * calling startUpgradeUHFService.
     */
    @Override
    public boolean setUpgradeUHFServiceData(byte[] dataBlock) {
        return irfidWithUHFA4NetWork.setUpgradeUHFServiceData(dataBlock);
    }

    @Override
    public boolean startUpgradeUHFService() {
        return irfidWithUHFA4NetWork.startUpgradeUHFService();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        irfidWithUHFA4NetWork.setInventoryCallback(callback);
    }

    /**
     * The boolean setter and the FastInventoryEntity overload further down are two separate
     * delegate calls; getFastInventoryMode reports the mode as an int, not a boolean.
     */
    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return irfidWithUHFA4NetWork.setFastInventoryMode(enable);
    }

    @Override
    public int getFastInventoryMode() {
        return irfidWithUHFA4NetWork.getFastInventoryMode();
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        irfidWithUHFA4NetWork.setUpgradeProgress(upgradeProgress);
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback iiStateCallback) {
        irfidWithUHFA4NetWork.setGPIStateCallback(iiStateCallback);
    }

    /**
     * The IP configuration reads return strings from the delegate, while getReaderCurrentIp below
     * returns a ReaderIPEntity, the same type setEthernetConfigInfo accepts.
     */
    @Override
    public String getEthernetIpConfig() {
        return irfidWithUHFA4NetWork.getEthernetIpConfig();
    }

    @Override
    public String getWifiIpConfig() {
        return irfidWithUHFA4NetWork.getWifiIpConfig();
    }

    /**
     * rebootDevice and factoryReset are forwarded like any other call. The wrapper keeps its
     * delegate afterwards, so isInventorying and getConnectStatus still reflect only what the
     * delegate reports.
     */
    @Override
    public boolean rebootDevice() {
        return irfidWithUHFA4NetWork.rebootDevice();
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        return irfidWithUHFA4NetWork.setEthernetIpDynamicAssign();
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        return irfidWithUHFA4NetWork.getReaderCurrentIp();
    }

    /**
     * Beep is toggled by enableBeep and disableBeep and read back by isEnableBeep; setBuzzerOn and
     * setBuzzerOff are separate void calls that give no success result.
     */
    @Override
    public boolean disableBeep() {
        return irfidWithUHFA4NetWork.disableBeep();
    }

    @Override
    public boolean isEnableBeep() {
        return irfidWithUHFA4NetWork.isEnableBeep();
    }

    @Override
    public boolean enableBeep() {
        return irfidWithUHFA4NetWork.enableBeep();
    }

    @Override
    public void setBuzzerOff() {
        irfidWithUHFA4NetWork.setBuzzerOff();
    }

    /**
     * The time value is forwarded as is, and its unit and range are left to the delegate.
     */
    @Override
    public void setBuzzerOn(int time) {
        irfidWithUHFA4NetWork.setBuzzerOn(time);
    }

    /**
     * Applies a list of GPOEntity in one delegate call, where the single-line On and Off methods
     * set one line per call; the list is not checked for null or empty here.
     */
    @Override
    public void outputOnAndOff(List<GPOEntity> gpoEntityList) {
        irfidWithUHFA4NetWork.outputOnAndOff(gpoEntityList);
    }

    @Override
    public String getEthernetMac() {
        return irfidWithUHFA4NetWork.getEthernetMac();
    }

    @Override
    public boolean factoryReset() {
        return irfidWithUHFA4NetWork.factoryReset();
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        return irfidWithUHFA4NetWork.setFastInventoryMode(fastInventoryEntity);
    }

    /**
     * The CSN is set and read as a string through two delegate calls; nothing is cached, so getCsn
     * always asks the delegate.
     */
    @Override
    public boolean setCsn(String data) {
        return irfidWithUHFA4NetWork.setCsn(data);
    }

    @Override
    public String getCsn() {
        return irfidWithUHFA4NetWork.getCsn();
    }
}
