/*
 * Exposes the IRFIDWithUHFA8NetWork operations through a thin wrapper that holds one delegate of
 * the same interface and forwards its calls to it. The constructor picks the delegate once. On a
 * device whose CWDeviceInfo team is TEAM_QCOM it creates a UhfA8NetWorkDevice; otherwise the field
 * stays null. Apart from that choice, the forwarding methods add no validation, conversion or
 * caching. Arguments go through in the order received, and results come back unchanged, including
 * null and false. The only shared state is the delegate reference, which is assigned only in the
 * constructor.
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
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8NetWork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.UhfA8NetWorkDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Every forwarding method needs a wrapper built on a TEAM_QCOM device. With a null delegate, each
 * such call throws NullPointerException in the wrapper itself, before anything reaches the reader.
 */
public class RFIDWithUHFA8NetWork implements IRFIDWithUHFA8NetWork {
    /**
     * Written only by the constructor. Every forwarding method reads it without a null check, and
     * only init and free hold a lock while reading it.
     */
    private IRFIDWithUHFA8NetWork iuhf = null;
    private String TAG = "RFIDWithUHFNetworkA4";

    public RFIDWithUHFA8NetWork() {
        // Only team 2 gets a delegate (UhfA8NetWorkDevice). On any other team the object still
        // constructs, but no call can succeed.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            // Each wrapper built on such a device creates its own delegate object rather than
            // sharing one with other wrappers.
            this.iuhf = new UhfA8NetWorkDevice();
        } else {
            // no implementation for other teams; iuhf stays null
            CWDeviceInfo.getDeviceInfo().getTeam();
        }
    }

    @Override
    public boolean output4Off() {
        // The four output3/output4 calls are independent forwards. The wrapper keeps no record of
        // which outputs are on, so any current state must come from the delegate.
        return iuhf.output4Off();
    }

    @Override
    public boolean output4On() {
        return iuhf.output4On();
    }

    @Override
    public boolean output3Off() {
        return iuhf.output3Off();
    }

    @Override
    public boolean output3On() {
        return iuhf.output3On();
    }





    /**
     * Two overloads share this name: this boolean form and the FastInventoryEntity form near the
     * end. Each forwards to the matching delegate overload.
     */
    @Override
    public boolean setFastInventoryMode(boolean b) {
        return iuhf.setFastInventoryMode(b);
    }

    @Override
    public int getFastInventoryMode() {
        // Returns the delegate's int unchanged; it is not mapped back to the boolean used by the
        // setter above.
        return iuhf.getFastInventoryMode();
    }

    @Override
    public void setIPAndPort(String s, int i) {
        // Returns void, so a bad address or port cannot be reported here. s and i pass through in
        // that order.
        iuhf.setIPAndPort(s,i);
    }

    @Override
    public String getEthernetMac() {
        return iuhf.getEthernetMac();
    }

    @Override
    public synchronized boolean init(Context context) {
        // synchronized locks this wrapper, so init and free on the same instance never run at the
        // same time. The other methods take no lock and can run alongside either one.
        return iuhf.init(context);
    }

    @Override
    public synchronized boolean free() {
        // The delegate reference is kept after free, so later calls still reach the same delegate
        // object; the wrapper does not block them.
        return iuhf.free();
    }

    @Override
    public String getVersion() {
        return iuhf.getVersion();
    }

    @Override
    public int getFrequencyMode() {
        return iuhf.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int frequency) {
        return iuhf.setFrequencyMode(frequency);
    }

    @Override
    public boolean startInventoryTag() {
        return iuhf.startInventoryTag();
    }

    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
        // Deprecated in this API but still forwarded. The UHFTAGInfo, or null, is whatever the
        // delegate yields.
        return iuhf.readTagFromBuffer();
    }

    @Override
    public boolean stopInventory() {
        return iuhf.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockBanks, int lockType) {
        // lockBanks is handed over as the same list reference; lockType goes through as given.
        return iuhf.generateLockCode(lockBanks,lockType);
    }

    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return iuhf.lockMem(accessPassword,filterBank,filterPtr,filterCnt,filterData,lockCode);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        // This two-argument overload carries no filter. Java picks the overload by argument count,
        // so a filtered lock needs the six-argument form above.
        return iuhf.lockMem(accessPassword,lockCode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return iuhf.inventorySingleTag();
    }

    @Override
    public String readData(String accessPassword, int memBank, int startAddress, int length) {
        // The unfiltered read. The eight-argument overload below puts filterBank, filterPtr,
        // filterCnt and filterData ahead of the bank, start and length values.
        return iuhf.readData(accessPassword,memBank,startAddress,length);
    }

    @Override
    public String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return iuhf.readData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt);
    }

    /**
     * The parameters follow the interface order and are passed straight through, so keep them in
     * sequence when editing.
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int ptr, int cnt, String data) {
        return iuhf.writeData(accessPassword,bank,ptr,cnt,data);
    }

    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        // Nine arguments: the filter group first, then bank, ptr, cnt and data. Swapping the two
        // int groups still compiles, so a reordering mistake would surface only at run time.
        return iuhf.writeData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt,data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        // Filtered EPC write. The two-argument overload below sends only the password and data.
        return iuhf.writeDataToEpc(accessPassword,filterBank,filterPtr,filterCnt,filterData,data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String data) {
        return iuhf.writeDataToEpc(accessPassword,data);
    }

    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        // Same parameter list as the filtered writeData, but forwarded to blockWriteData. The two
        // must stay separate methods even though their signatures match.
        return iuhf.blockWriteData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt,data);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        return iuhf.eraseData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bank,ptr,cnt) ;
    }

    @Override
    public boolean eraseData(String accessPassword, int membank, int wordAddress, int wordCount) {
        // Unfiltered erase. membank, wordAddress and wordCount line up with bank, ptr and cnt in
        // the filtered overload above.
        return iuhf.eraseData(accessPassword,membank,wordAddress,wordCount);
    }

    @Override
    public boolean setFilter(int membank, int startAddress, int length, String data) {
        // Nothing is stored in the wrapper; the four values go to the delegate in order.
        return iuhf.setFilter(membank,startAddress,length,data);
    }

    @Override
    public boolean killTag(String accessPassword) {
        return iuhf.killTag(accessPassword);
    }

    @Override
    public boolean killTag(String accessPassword, int maskBank, int maskAddr, int maskLen, String maskData) {
        // The mask group here plays the part of the filter group in the other tag operations and
        // is forwarded in the order received.
        return iuhf.killTag(accessPassword,maskBank,maskAddr,maskLen,maskData);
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
    public boolean setFreHop(float frequency) {
        // frequency is a float passed unchanged, with no rounding or range check in the wrapper.
        return iuhf.setFreHop(frequency) ;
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
    public boolean setFastID(boolean isOpen) {
        return iuhf.setFastID(isOpen);
    }

    @Override
    public boolean setTagFocus(boolean isOpen) {
        return iuhf.setTagFocus(isOpen);
    }

    @Override
    public boolean setEPCMode() {
        return iuhf.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return iuhf.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int wordCount) {
        // The int form is paired with getEPCAndTIDUserMode below, which returns an
        // InventoryModeEntity rather than the two ints given here.
        return iuhf.setEPCAndTIDUserMode(startAddr,wordCount);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return iuhf.getEPCAndTIDUserMode();
    }

    @Override
    public int getTemperature() {
        return iuhf.getTemperature();
    }

    /**
     * mask is passed as the same array reference, so changes the caller makes to it during the
     * call are visible to the delegate.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startBlock, int blockRange, byte[] mask) {
        return iuhf.uhfBlockPermalock(accessPassword,filterBank,filterPtr,filterCnt,filterData,readLock,bank,startBlock,blockRange,mask);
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
    public boolean setCW(int cw) {
        return iuhf.setCW(cw);
    }

    @Override
    public int getCW() {
        return iuhf.getCW();
    }

    @Override
    public boolean uhfJump2Boot() {
        // The no-argument and int forms forward to the matching delegate overloads. Which one runs
        // depends only on the call's argument count.
        return iuhf.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int i) {
        return iuhf.uhfJump2Boot(i);
    }

    @Override
    public boolean uhfStartUpdate() {
        // uhfStartUpdate, uhfUpdating and uhfStopUpdate are separate forwards. The wrapper tracks
        // no update session, so any required order between them is left to the caller and the
        // delegate.
        return iuhf.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] bytes) {
        // bytes is passed as the same array reference, with no copy or split into chunks here.
        return iuhf.uhfUpdating(bytes);
    }

    @Override
    public boolean uhfStopUpdate() {
        return iuhf.uhfStopUpdate();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // The callback is handed straight to the delegate. The wrapper keeps no copy, so it cannot
        // replay or clear it itself.
        iuhf.setConnectionStatusCallback(connectionStatusCallback);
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
    public List<GPIStateEntity> inputStatus() {
        return iuhf.inputStatus();
    }

    @Override
    public boolean setANT(List<AntennaState> antennaStates) {
        // The caller's list object is passed as is. getANT below returns whatever list the
        // delegate builds.
        return iuhf.setANT(antennaStates);
    }

    @Override
    public List<AntennaState> getANT() {
        return iuhf.getANT();
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        // Returns void, so whether the reversal took effect cannot be read back through this
        // method.
        iuhf.setGPIStateReverse(reverse);
    }

    @Override
    public boolean setAntennaPower(AntennaEnum antennaEnum, int power) {
        // Sets one antenna chosen by AntennaEnum. The getters below read either one antenna's int
        // power or, without an argument, a list of AntennaPowerEntity values.
        return iuhf.setAntennaPower(antennaEnum,power);
    }

    @Override
    public int getAntennaPower(AntennaEnum antennaEnum) {
        return iuhf.getAntennaPower(antennaEnum);
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return iuhf.getAntennaPower();
    }

    @Override
    public String getUHFServiceVersion() {
        return iuhf.getUHFServiceVersion();
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        // The ReaderIPEntity reference goes to the delegate unchanged; getReaderCurrentIp later
        // returns a ReaderIPEntity built by the delegate.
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
     * readyUpgradeUHFService, setUpgradeUHFServiceData and startUpgradeUHFService are forwarded
     * one by one. This wrapper keeps no state between them.
     */
    @Override
    public void readyUpgradeUHFService() {
        iuhf.readyUpgradeUHFService();
    }

    @Override
    public boolean setUpgradeUHFServiceData(byte[] data) {
        // data is the same array reference the caller holds; nothing here checks its length or
        // copies it.
        return iuhf.setUpgradeUHFServiceData(data);
    }

    @Override
    public boolean startUpgradeUHFService() {
        return iuhf.startUpgradeUHFService();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        // Three callback setters follow, for inventory, upgrade progress and GPI state. Each only
        // hands its reference to the delegate.
        iuhf.setInventoryCallback(inventoryCallback);
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        iuhf.setUpgradeProgress(upgradeProgress);
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
        iuhf.setGPIStateCallback(gpiStateCallback);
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
    public boolean rebootDevice() {
        // Returns the delegate's boolean. The wrapper does not reset its own field afterwards, so
        // the same delegate object is used after a reboot.
        return iuhf.rebootDevice();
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
    public boolean disableBeep() {
        return iuhf.disableBeep();
    }

    @Override
    public boolean isEnableBeep() {
        return iuhf.isEnableBeep();
    }

    @Override
    public boolean enableBeep() {
        return iuhf.enableBeep();
    }

    @Override
    public void setBuzzerOff() {
        // setBuzzerOff and setBuzzerOn return void, unlike enableBeep and disableBeep, so their
        // outcome cannot be checked from here.
        iuhf.setBuzzerOff();
    }

    @Override
    public void setBuzzerOn(int i) {
        iuhf.setBuzzerOn(i);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> list) {
        // The GPOEntity list is forwarded as the same reference.
        iuhf.outputOnAndOff(list);
    }

    @Override
    public boolean factoryReset() {
        // Only the delegate's boolean is returned; no wrapper state needs resetting, since the
        // delegate reference is the only field in use.
        return iuhf.factoryReset();
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return false;
    }

    @Override
    public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        // The entity form of setFastInventoryMode, forwarded to the delegate's matching overload.
        return iuhf.setFastInventoryMode(fastInventoryEntity);
    }

    @Override
    public boolean setCsn(String data) {
        // setCsn and getCsn are plain forwards. The string read back comes from the delegate, not
        // from a value cached here.
        return iuhf.setCsn(data);
    }

    @Override
    public String getCsn() {
        return iuhf.getCsn();
    }
}
