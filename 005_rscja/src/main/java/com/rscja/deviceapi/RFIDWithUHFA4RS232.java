/*
 * Provides one shared facade for an A4 UHF RFID reader over RS232 and hands almost all of its
 * interface calls to a single backing object. That object is taken from
 * RFIDWithUHFA4RS232Qcom.getInstance() when the facade is first built. Callers reach the facade
 * only through getInstance(), which builds it lazily. After that, each forwarding method passes
 * its arguments to the delegate unchanged and returns the delegate's result as is. The facade
 * holds no reader state beyond the delegate reference, so connection status, callbacks, inventory
 * state and antenna settings are all kept by the delegate. No method here adds locking, null
 * checks or argument validation, so any such rules belong to the delegate.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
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
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA4RS232Qcom;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA4RS232 implements IRFIDWithUHFA4RS232 {
    /**
     * Set once in the private constructor and not reassigned anywhere in this class. The
     * forwarding methods dereference it directly, so they rely on the constructor having stored a
     * non-null delegate.
     */
    private IRFIDWithUHFA4RS232 delegate = null;

    /**
     * Stays null until the first getInstance() call and then holds the one facade for the rest of
     * the process.
     */
    private static volatile RFIDWithUHFA4RS232 uhfa4UART = null;

    /**
     * Private, so getInstance() is the only way to create a facade. The delegate is whatever the
     * backend's getInstance() returns at this moment; it is captured once and not looked up again
     * later.
     */
    private RFIDWithUHFA4RS232() {
        delegate = RFIDWithUHFA4RS232Qcom.getInstance();
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     * The field is volatile, so other threads that skip the lock still see a fully built object.
     */
    public static RFIDWithUHFA4RS232 getInstance() {
        if (uhfa4UART == null) {
            synchronized (RFIDWithUHFA4RS232.class) {
                if (uhfa4UART == null) {
                    uhfa4UART = new RFIDWithUHFA4RS232();
                }
            }
        }
        return uhfa4UART;
    }


    /**
     * Each GPO switch from here through outputWgData1Off forwards one on or off request and
     * returns the delegate's boolean. This class does not record which outputs are currently on.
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
     * The list comes straight from the delegate, and this layer takes no copy of it.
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
     * The setter takes a boolean but the getter returns an int from the delegate; this layer does
     * no conversion between the two forms.
     */
    @Override
    public boolean setFastInventoryMode(boolean enabled) {
        return delegate.setFastInventoryMode(enabled);
    }

    @Override
    public int getFastInventoryMode() {
        return delegate.getFastInventoryMode();
    }

    /**
     * The Context is passed to the delegate and not kept here, so how long it is held is decided
     * by the delegate.
     */
    @Override
    public boolean init(Context context) {
        return delegate.init(context);
    }

    @Override
    public boolean free() {
        return delegate.free();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    /**
     * Only the delegate's boolean is returned; no tag data comes back through this call or through
     * stopInventory.
     */
    @Override
    public boolean startInventoryTag() {
        return delegate.startInventoryTag();
    }

    @Override
    public boolean stopInventory() {
        return delegate.stopInventory();
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    /**
     * Marked deprecated but still forwarded, so existing callers keep getting the delegate's
     * result.
     */
    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public int getFrequencyMode() {
        return delegate.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int i) {
        return delegate.setFrequencyMode(i);
    }

    @Override
    public boolean setProtocol(int i) {
        return delegate.setProtocol(i);
    }

    @Override
    public int getProtocol() {
        return delegate.getProtocol();
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        return delegate.setGen2(gen2Entity);
    }

    @Override
    public Gen2Entity getGen2() {
        return delegate.getGen2();
    }

    @Override
    public boolean setRFLink(int i) {
        return delegate.setRFLink(i);
    }

    @Override
    public int getRFLink() {
        return delegate.getRFLink();
    }

    @Override
    public boolean setFreHop(float v) {
        return delegate.setFreHop(v);
    }

    @Override
    public boolean setFastID(boolean b) {
        return delegate.setFastID(b);
    }

    @Override
    public boolean setTagFocus(boolean b) {
        return delegate.setTagFocus(b);
    }

    @Override
    public boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return delegate.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int i, int i1) {
        return delegate.setEPCAndTIDUserMode(i, i1);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return delegate.getEPCAndTIDUserMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return false;
    }


    @Override
    public boolean setCW(int i) {
        return delegate.setCW(i);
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

    /**
     * The four-argument and eight-argument forms forward their parameters in the same order they
     * arrive. What each int selects is set by the interface contract, not checked here.
     */
    @Override
    public String readData(String s, int i, int i1, int i2) {
        return delegate.readData(s, i, i1, i2);
    }

    @Override
    public String readData(String s, int i, int i1, int i2, String s1, int i3, int i4, int i5) {
        return delegate.readData(s, i, i1, i2, s1, i3, i4, i5);
    }

    /**
     * Both write overloads forward their strings without checking length or format, so any bad
     * input is only caught by the delegate.
     */
    @Override
    public boolean writeData(String s, int i, int i1, int i2, String s1) {
        return delegate.writeData(s, i, i1, i2, s1);
    }

    @Override
    public boolean writeData(String s, int i, int i1, int i2, String s1, int i3, int i4, int i5, String s2) {
        return delegate.writeData(s, i, i1, i2, s1, i3, i4, i5, s2);
    }

    @Override
    public boolean blockWriteData(String s, int i, int i1, int i2, String s1, int i3, int i4, int i5, String s2) {
        return delegate.blockWriteData(s, i, i1, i2, s1, i3, i4, i5, s2);
    }

    @Override
    public boolean eraseData(String s, int i, int i1, int i2, String s1, int i3, int i4, int i5) {
        return delegate.eraseData(s, i, i1, i2, s1, i3, i4, i5);
    }

    /**
     * The short form takes only the EPC, bank, word address and word count and forwards them in
     * that order.
     */
    @Override
    public boolean eraseData(String epc, int bank, int wordAddr, int wordCount) {
        return delegate.eraseData(epc, bank, wordAddr, wordCount);
    }


    /**
     * Forwarded unchanged; this class keeps no copy of the filter, so only the delegate knows what
     * filter is active.
     */
    @Override
    public boolean setFilter(int i, int i1, int i2, String s) {
        return delegate.setFilter(i, i1, i2, s);
    }

    @Override
    public boolean killTag(String s) {
        return delegate.killTag(s);
    }

    @Override
    public boolean killTag(String s, int i, int i1, int i2, String s1) {
        return delegate.killTag(s, i, i1, i2, s1);
    }

    @Override
    public int getTemperature() {
        return delegate.getTemperature();
    }

    /**
     * uhfJump2Boot, uhfStartUpdate, uhfUpdating and uhfStopUpdate each forward one step of a
     * firmware update. The wrapper neither enforces their order nor remembers which step ran last.
     */
    @Override
    public boolean uhfJump2Boot() {
        return delegate.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int addr) {
        return delegate.uhfJump2Boot(addr);
    }

    @Override
    public boolean uhfStartUpdate() {
        return delegate.uhfStartUpdate();
    }

    /**
     * The array reference is handed over as is, and this layer takes no copy of it.
     */
    @Override
    public boolean uhfUpdating(byte[] bytes) {
        return delegate.uhfUpdating(bytes);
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
     * The action list and target are forwarded as given, and the delegate builds the code; the two
     * lockMem overloads below pass their strings on the same way.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> action, int target) {
        return delegate.generateLockCode(action, target);
    }

    @Override
    public boolean lockMem(String accessPwd, int memBank, int target, int action, String lockCode1, String lockCode2) {
        return delegate.lockMem(accessPwd, memBank, target, action, lockCode1, lockCode2);
    }

    @Override
    public boolean lockMem(String accessPwd, String lockCode) {
        return delegate.lockMem(accessPwd, lockCode);
    }

    /**
     * Both buzzer calls return void, so callers get no success or failure result through them.
     */
    @Override
    public void setBuzzerOff() {
        delegate.setBuzzerOff();
    }

    @Override
    public void setBuzzerOn(int i) {
        delegate.setBuzzerOn(i);
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        delegate.setGPIStateReverse(reverse);
    }

    /**
     * The TCP-service and network methods from here down to setTcpServicePort forward
     * configuration objects and ports to the delegate without checking them.
     */
    @Override
    public String getTcpServiceVersion() {
        return delegate.getTcpServiceVersion();
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity config) {
        return delegate.setEthernetConfigInfo(config);
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig config) {
        return delegate.setWifiConfigInfo(config);
    }

    @Override
    public boolean setTcpServicePort(int tcpPort) {
        return delegate.setTcpServicePort(tcpPort);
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
     * Returns void, so a failed preparation is not reported here; only setUpgradeTcpServiceData
     * and startUpgradeTcpService return a result.
     */
    @Override
    public void readyUpgradeTcpService() {
        delegate.readyUpgradeTcpService();
    }

    @Override
    public boolean setUpgradeTcpServiceData(byte[] data) {
        return delegate.setUpgradeTcpServiceData(data);
    }

    @Override
    public boolean startUpgradeTcpService() {
        return delegate.startUpgradeTcpService();

    }

    /**
     * None of the three callback setters keeps a reference in this class. Whether a later call
     * replaces or adds to an earlier callback is up to the delegate.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        delegate.setInventoryCallback(inventoryCallback);
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress upgradeProgress) {
        delegate.setUpgradeProgress(upgradeProgress);
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
        delegate.setGPIStateCallback(gpiStateCallback);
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
    public boolean writeDataToEpc(String s, int i, int i1, int i2, String s1, String s2) {
        return delegate.writeDataToEpc(s, i, i1, i2, s1, s2);
    }

    @Override
    public boolean writeDataToEpc(String password, String data) {
        return delegate.writeDataToEpc(password, data);
    }

    @Override
    public boolean uhfBlockPermalock(String s, int i, int i1, int i2, String s1, int i3, int i4, int i5, int i6, byte[] bs) {
        return delegate.uhfBlockPermalock(s, i, i1, i2, s1, i3, i4, i5, i6, bs);
    }

    /**
     * Connection status is read from and reported by the delegate; this facade caches nothing
     * about it.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> statusCallback) {
        delegate.setConnectionStatusCallback(statusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return delegate.getConnectStatus();
    }

    @Override
    public boolean isInventorying() {
        return delegate.isInventorying();
    }

    /**
     * Antenna lists are passed through in both directions without copying or checking them.
     */
    @Override
    public List<AntennaState> getANT() {
        return delegate.getANT();
    }

    @Override
    public boolean setANT(List<AntennaState> antannas) {
        return delegate.setANT(antannas);
    }

    /**
     * The per-antenna setter and getter take an AntennaEnum, while the no-argument getter below
     * returns power for several antennas as a list.
     */
    @Override
    public boolean setAntennaPower(AntennaEnum antenna, int newPower) {
        return delegate.setAntennaPower(antenna, newPower);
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
     * The port name is forwarded as a string; this class does not check whether it is valid.
     */
    @Override
    public void setUart(String uart) {
        delegate.setUart(uart);
    }


    /**
     * The whole list of output settings is forwarded in one call rather than being applied one by
     * one here.
     */
    @Override
    public void outputOnAndOff(List<GPOEntity> gpos) {
        delegate.outputOnAndOff(gpos);
    }

    @Override
    public String getEthernetMac() {
        return delegate.getEthernetMac();
    }


    /**
     * Returns the delegate's result directly; this class holds no settings of its own to reset.
     */
    @Override
    public boolean factoryReset() {
        return delegate.factoryReset();
    }

}
