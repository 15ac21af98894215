/*
 * Exposes a single UART-attached UHF RFID reader as one process-wide object that forwards each of
 * its operations to a backend held in a static field. The backend is picked when the singleton is
 * built, from the device model and team, and a protected setter can swap it later. Most methods
 * pass their arguments through unchanged and return the backend's result. The power, location and
 * parameterised inventory methods first test the backend's runtime type, then either fall back to
 * -1, false or null or cast to one of the two concrete backends. Many methods are synchronized on
 * the instance, which serialises those calls through the singleton, while the rest run without
 * that lock.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.LowBatteryException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.OnLowBatteryListener;
import com.rscja.team.mtk.deviceapi.UhfMtkDevice;
import com.rscja.team.qcom.deviceapi.UHFUartDevice;

import java.util.ArrayList;

/**
 * Implements the UART, single-antenna and handheld interfaces only by delegation, so whether a
 * call can succeed depends on what the current backend implements, not on this class.
 */
public class RFIDWithUHFUART extends UhfBase implements IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {


    /**
     * Reached from getInstance and from subclasses. A ConfigurationException thrown here
     * propagates out of getInstance before single is assigned, so a later getInstance call tries
     * the construction again from scratch.
     */
    protected RFIDWithUHFUART() throws ConfigurationException {
        Log.d("DeviceAPI_UHF", "RFIDWithUHFUART()");

        // Models containing "CW95" or "CW108" are checked before the team value, so they always
        // get the UHFUartDevice backend whatever their team reports. If no branch matches, there
        // is no backend and construction fails.
        if (CWDeviceInfo.getDeviceInfo().getModel().contains("CW95") || CWDeviceInfo.getDeviceInfo().getModel().contains("CW108"))
            iuhf = UHFUartDevice.getInstance();
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == 2)
            iuhf = UHFUartDevice.getInstance();
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1)
            iuhf = UhfMtkDevice.getInstance();
        else
            throw new ConfigurationException();

    }

    /**
     * Leaves the static backend untouched, so an instance made this way forwards to whatever
     * backend was last assigned. Until one is assigned, every forwarding method fails with a
     * NullPointerException on iuhf. The boolean argument is not read.
     */
    protected RFIDWithUHFUART(boolean a) {
        Log.d("DeviceAPI_UHF", "RFIDWithUHFUART() aa");
    }

    private static RFIDWithUHFUART single;
    /**
     * Static, so the singleton and every subclass instance share one backend. Replacing it through
     * the constructor or setIUHFOfAndroidUart redirects calls on all of them at once.
     */
    private static IUHFOfAndroidUart iuhf;

    /**
     * The method is already synchronized on the class, so the inner block re-enters a lock the
     * thread already holds. The first successful call creates the instance, and every later call
     * returns that same object.
     */
    public static synchronized RFIDWithUHFUART getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithUHFUART.class) {
                if (single == null) {
                    single = new RFIDWithUHFUART();
                }
            }
        }
        return single;
    }

    @Override
    public void setOnLowBatteryListener(Context context, LowBatteryEntity lowThreshold, OnLowBatteryListener listener) throws LowBatteryException {
        // Forwarded without the instance lock, so it can run while another thread is inside one of
        // the synchronized calls, such as an inventory.
        iuhf.setOnLowBatteryListener(context, lowThreshold, listener);
    }

    /**
     * Swaps the backend for every instance, including an already created singleton. The two
     * parameterised inventory overloads work only if the object given here is a UHFUartDevice or
     * UhfMtkDevice.
     */
    protected void setIUHFOfAndroidUart(IUHFOfAndroidUart i) {
        RFIDWithUHFUART.iuhf = i;
    }


    @Override
    public String getHardwareVersion() {
        return iuhf.getHardwareVersion();
    }

    @Override
    public synchronized void setUart(String uart) {
        iuhf.setUart(uart);
    }

    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        iuhf.setPowerOnBySystem(context);

    }

    @Override
    public synchronized boolean init(Context context) {
        return iuhf.init(context);
    }

    @Override
    public synchronized boolean free() {
        return iuhf.free();
    }

    @Override
    public synchronized String getVersion() {
        return iuhf.getVersion();
    }

    @Override
    public synchronized int getPower() {
        // Power is reachable only through ISingleAntenna. A backend without it yields -1, which
        // callers must treat as a failed read rather than a power level.
        if (iuhf instanceof ISingleAntenna)
            return ((ISingleAntenna) iuhf).getPower();
        return -1;
    }

    @Override
    public synchronized boolean setPower(int power) {
        // Returns false without reaching the reader when the backend lacks ISingleAntenna, which
        // is the same value a rejected setting returns.
        if (iuhf instanceof ISingleAntenna)
            return ((ISingleAntenna) iuhf).setPower(power);
        return false;
    }

    @Override
    public synchronized int getFrequencyMode() {
        return iuhf.getFrequencyMode();
    }

    @Override
    public synchronized boolean setFrequencyMode(int frequencyMode) {
        return iuhf.setFrequencyMode(frequencyMode);
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return iuhf.startInventoryTag();
    }

    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        // Not declared by the interface, so the call is dispatched by concrete type. Anything that
        // is not a UHFUartDevice is cast to UhfMtkDevice, and a backend of a third type makes this
        // throw ClassCastException instead of returning false.
        if (iuhf instanceof UHFUartDevice)
            return ((UHFUartDevice) iuhf).startInventoryTag(inventoryParameter);
        return ((UhfMtkDevice) iuhf).startInventoryTag(inventoryParameter);
    }

    @Override
    @Deprecated
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return iuhf.readTagFromBuffer();
    }

    @Override
    public synchronized boolean stopInventory() {
        return iuhf.stopInventory();
    }

    @Override
    public String generateLockCode(ArrayList<Integer> selectedMembers, int lockType) {
        return iuhf.generateLockCode(selectedMembers, lockType);
    }

    @Override
    public synchronized boolean lockMem(String accessPwd
            , String maskCode) {
        return iuhf.lockMem(accessPwd, maskCode);
    }

    /**
     * Unlike the two-argument lockMem, this overload is not synchronized, so it does not wait for
     * other synchronized calls on the instance to finish.
     */
    @Override
    public boolean lockMem(String accessPwd, int type, int lockType, int filterEnum, String maskCode, String epcMask) {
        return iuhf.lockMem(accessPwd, type, lockType, filterEnum, maskCode, epcMask);
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return iuhf.inventorySingleTag();
    }

    public synchronized UHFTAGInfo inventorySingleTag(InventoryParameter inventoryParameter) {
        // Uses the same dispatch as the parameterised startInventoryTag: it checks for
        // UHFUartDevice first, and otherwise casts to UhfMtkDevice, which throws for any other
        // backend type.
        if (iuhf instanceof UHFUartDevice)
            return ((UHFUartDevice) iuhf).inventorySingleTag(inventoryParameter);
        return ((UhfMtkDevice) iuhf).inventorySingleTag(inventoryParameter);
    }

    @Override
    public String readData(String accessPwd, int memBank,
                           int startAddr, int wordCnt) {
        return iuhf.readData(accessPwd, memBank, startAddr, wordCnt);
    }

    @Override
    public String readData(String accessPwd, int memBank,
                           int wordPtr, int num,
                           String filterCondition,
                           int filterType, int filterPtr, int filterCnt) {
        return iuhf.readData(accessPwd, memBank, wordPtr, num, filterCondition, filterType, filterPtr, filterCnt);
    }

    @Override
    public boolean writeData(String accessPwd, int memBank,
                             int startAddr, int wordCount, String dataHex) {
        return iuhf.writeData(accessPwd, memBank, startAddr, wordCount, dataHex);
    }

    @Override
    public boolean writeData(String accessPwd, int memBank, int startAddr, int wordCount, String dataHex, int filterType, int filterBegin, int filterEnd, String filterPattern) {
        return iuhf.writeData(accessPwd, memBank, startAddr, wordCount, dataHex, filterType, filterBegin, filterEnd, filterPattern);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String writeData) {
        return iuhf.writeDataToEpc(accessPwd, filterBank, filterPtr, filterCnt, filterData, writeData);
    }

    @Override
    public boolean writeDataToEpc(String originEPC, String destinationEPC) {
        return iuhf.writeDataToEpc(originEPC, destinationEPC);
    }

    @Override
    public boolean blockWriteData(String accessPwd, int memBank,
                                  int startAddr, int wordCount, String dataHex, int filterType, int filterBegin, int filterEnd, String filterPattern) {
        return iuhf.blockWriteData(accessPwd, memBank, startAddr, wordCount, dataHex, filterType, filterBegin, filterEnd, filterPattern);
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank,
                             int startAddr, int wordCount,
                             String filterCondition, int filterType, int filterPtr, int filterCnt) {
        return iuhf.eraseData(accessPwd, memBank, startAddr, wordCount, filterCondition, filterType, filterPtr, filterCnt);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String filter) {
        return iuhf.setFilter(bank, ptr, cnt, filter);
    }

    @Override
    public synchronized boolean killTag(String killtagPwd) {
        return iuhf.killTag(killtagPwd);
    }

    /**
     * Not synchronized, unlike the single-argument killTag, so the two overloads are not
     * serialised against each other.
     */
    @Override
    public boolean killTag(String filterTarget, int ptrAddr, int maxLenPtr, int killPwd, String filterMethod) {
        return iuhf.killTag(filterTarget, ptrAddr, maxLenPtr, killPwd, filterMethod);
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        return iuhf.setProtocol(protocol);
    }

    @Override
    public synchronized int getProtocol() {
        return iuhf.getProtocol();
    }

    @Override
    public synchronized boolean setFreHop(float millisecond) {
        return iuhf.setFreHop(millisecond);
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        return iuhf.setRFLink(rfLink);
    }

    @Override
    public synchronized int getRFLink() {
        return iuhf.getRFLink();
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        return iuhf.setFastID(enable);
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        return iuhf.setTagFocus(enable);
    }

    @Override
    public synchronized boolean setEPCMode() {
        return iuhf.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return iuhf.setEPCAndTIDMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddr, int wordCnt) {
        return iuhf.setEPCAndTIDUserMode(startAddr, wordCnt);
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return iuhf.setEPCAndTIDUserMode(inventoryModeEntity);
    }

    @Override
    public synchronized int getTemperature() {
        return iuhf.getTemperature();
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int Btype, int Stype, int Atype, String DataIn, final int Bselect, final int Offset, final int Range, final int Mask, byte[] AdjPtr) {
        return iuhf.uhfBlockPermalock(accessPwd, Btype, Stype, Atype, DataIn, Bselect, Offset, Range, Mask, AdjPtr);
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
    public synchronized boolean uhfJump2Boot() {
        return iuhf.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2Boot(int ms) {
        return iuhf.uhfJump2Boot(ms);
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        return iuhf.uhfStartUpdate();
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] buffer) {
        return iuhf.uhfUpdating(buffer);
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return iuhf.uhfStopUpdate();
    }

    @Override
    public synchronized int getCW() {
        return iuhf.getCW();
    }

    @Override
    public boolean setCW(int cw) {
        return iuhf.setCW(cw);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return iuhf.getEPCAndTIDUserMode();
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCount) {
        return iuhf.eraseData(accessPwd, memBank, startAddr, wordCount);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        iuhf.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return iuhf.getConnectStatus();
    }

    @Override
    public int getErrCode() {
        return iuhf.getErrCode();
    }

    @Override
    public synchronized boolean startLocation(Context context, String epc, int matching, int vibrate, IUHFLocationCallback callback) {
        // Location features exist only on backends implementing IHandheldRFID. For any other
        // backend this returns false, and the callback is never passed on or invoked.
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).startLocation(context, epc, matching, vibrate, callback);
        return false;
    }

    @Override
    public boolean stopRadarLocation() {
        // As with startRadarLocation, a backend without IHandheldRFID gives false, so a false here
        // does not show whether a radar search was running.
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).stopRadarLocation();
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String epcMask, int updateInterval, int scanInterval, IUHFRadarLocationCallback callback) {
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).startRadarLocation(context, epcMask, updateInterval, scanInterval, callback);
        return false;
    }

    @Override
    public boolean setDynamicDistance(int range) {
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).setDynamicDistance(range);
        return false;
    }

    @Override
    public ITagLocate getTagLocate(Context context) {
        // Returns null rather than false when the backend lacks IHandheldRFID, so callers must
        // check the result before using it.
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).getTagLocate(context);
        return null;
    }

    @Override
    public synchronized boolean stopLocation() {
        // stopLocation is synchronized while startRadarLocation and stopRadarLocation are not, so
        // only the plain location pair is serialised with the other synchronized calls.
        if (iuhf instanceof IHandheldRFID)
            return ((IHandheldRFID) iuhf).stopLocation();
        return false;
    }

    @Override
    public boolean isPowerOn() {
        // Like the status and mode methods that follow, this runs without the instance lock and
        // reports the backend's answer as it is.
        return iuhf.isPowerOn();
    }

    @Override
    public boolean isInventorying() {
        // Reports the backend's own inventory flag. This class keeps no state of its own between
        // startInventoryTag and stopInventory.
        return iuhf.isInventorying();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        iuhf.setInventoryCallback(inventoryCallback);
    }

    @Override
    public boolean setFastInventoryMode(boolean enable) {
        return iuhf.setFastInventoryMode(enable);
    }

    @Override
    public int getFastInventoryMode() {
        return iuhf.getFastInventoryMode();
    }

    @Override
    public boolean factoryReset() {
        // Nothing here checks isInventorying or takes the instance lock, so this reaches the
        // backend even while an inventory started through this class is still running.
        return iuhf.factoryReset();
    }
}
