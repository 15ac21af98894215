/*
 * Routes every reader operation of the IUHFA4 interface through one process-wide host object to
 * whichever transport was chosen last: a serial-port reader or a network reader. setUart or
 * setIPAndPort picks the transport, frees the other one and makes the chosen object the single
 * delegate held in iuhfa4. Every other method null-checks that delegate and forwards to it, or
 * returns a fixed default (false, "", null, -1, 0 or an empty list) when no transport has been
 * picked yet. Callbacks are cached in fields and replayed onto each newly chosen transport, so
 * they survive a switch. Every method except the boolean setFastInventoryMode is synchronized on
 * the host, so calls through it run one at a time.
 */
package com.rscja.deviceapi;

import android.content.Context;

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
import com.rscja.deviceapi.interfaces.IUHFA4;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A facade over the two concrete transports. Callers keep the one reference from getInstance and
 * can switch transport at runtime without registering their callbacks again.
 */
public class RFIDWithUHFA4Host implements IUHFA4 {

    /**
     * Created lazily by getInstance and never cleared afterwards.
     */
    private static RFIDWithUHFA4Host rfidWithUHFA4Host = null;
    /**
     * Network transport. It is non-null only after setIPAndPort and until the next setUart, which
     * frees it and clears this field.
     */
    private RFIDWithUHFA4NetWork rfidWithUHFA4NetWork = null;
    /**
     * Serial transport. It is non-null only after setUart and until the next setIPAndPort. Each
     * setter clears the other transport field, so at most one of these two fields is non-null at a
     * time.
     */
    private RFIDWithUHFA4RS232 rfidWithUHFA4RS232 = null;
    /**
     * Active delegate. It always refers to whichever transport field was set last, or is null
     * before any transport is chosen; free does not clear it.
     */
    private IUHFA4 iuhfa4 = null;
    private String uart = null;
    private String ip = null;
    /**
     * These four fields hold the caller's last registrations, possibly null, and are pushed onto
     * each transport as it becomes active.
     */
    private ConnectionStatusCallback btStatusCallback = null;
    private IUHFInventoryCallback inventoryCallback = null;
    private IUpgradeProgress iUpgradeProgress = null;
    private IGPIStateCallback uhfGPIOStateCallback = null;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private RFIDWithUHFA4Host() {

    }

    /**
     * The single read point for the delegate. Each forwarding method reads it twice, once to check
     * and once to call. Both reads see the same value because they run inside one synchronized
     * method, and the two setters that change the delegate hold the same lock.
     */
    private IUHFA4 getIUHFA4() {
        return iuhfa4;
    }

    /**
     * Check, lock on the class, then check again. The lock is taken only while the instance is
     * still null, and the second check stops two threads that both saw null from each building an
     * instance.
     */
    public static RFIDWithUHFA4Host getInstance() {
        if (rfidWithUHFA4Host == null) {
            synchronized (RFIDWithUHFA4Host.class) {
                if (rfidWithUHFA4Host == null) {
                    rfidWithUHFA4Host = new RFIDWithUHFA4Host();
                }
            }
        }
        // Once the instance exists, calls skip the lock and return it directly.
        return rfidWithUHFA4Host;
    }

    /**
     * 通过uart方式连接 UHF
     */
    public synchronized void setUart(String uart) {
        // Switching to serial clears the network address field and frees the network transport
        // before the serial one takes over.
        this.ip = null;

        if (this.rfidWithUHFA4NetWork != null) {
            this.rfidWithUHFA4NetWork.free();
            this.rfidWithUHFA4NetWork = null;
        }

        // The serial transport comes from its own getInstance rather than a constructor, and only
        // when the field is empty. A repeated setUart reuses the held object and just passes the
        // new port name.
        if (rfidWithUHFA4RS232 == null) {
            rfidWithUHFA4RS232 = RFIDWithUHFA4RS232.getInstance();
        }

        // The delegate is switched first, the port is set next, and the cached callbacks are
        // replayed last. This way the serial transport receives every callback the caller
        // registered, including ones registered while the network transport was active or before
        // any transport existed. Null cache fields are passed on as they are.
        this.iuhfa4 = this.rfidWithUHFA4RS232;
        this.rfidWithUHFA4RS232.setUart(uart);

        iuhfa4.setConnectionStatusCallback(btStatusCallback);
        iuhfa4.setInventoryCallback(inventoryCallback);
        iuhfa4.setGPIStateCallback(uhfGPIOStateCallback);
        iuhfa4.setUpgradeProgress(iUpgradeProgress);

    }

    /**
     * Mirror of setUart for the network transport. It clears the serial port field, then frees and
     * drops the serial transport. It creates a network transport with new only when none is held,
     * so a second call with another address reuses the same object.
     */
    public synchronized void setIPAndPort(String ip, int port) {
        this.uart = null;

        if (this.rfidWithUHFA4RS232 != null) {
            this.rfidWithUHFA4RS232.free();
            this.rfidWithUHFA4RS232 = null;
        }
        if (rfidWithUHFA4NetWork == null) {
            rfidWithUHFA4NetWork = new RFIDWithUHFA4NetWork();
        }

        // Same order as in setUart: delegate first, then the address, then the cached callbacks.
        this.iuhfa4 = this.rfidWithUHFA4NetWork;
        this.rfidWithUHFA4NetWork.setIPAndPort(ip, port);

        iuhfa4.setConnectionStatusCallback(btStatusCallback);
        iuhfa4.setInventoryCallback(inventoryCallback);
        iuhfa4.setGPIStateCallback(uhfGPIOStateCallback);
        iuhfa4.setUpgradeProgress(iUpgradeProgress);
    }


    // 1 = network, 2 = serial port, 0 = not configured
    public synchronized int getConnectionType() {
        // Reports which transport field is set, not whether a reader is actually connected. For
        // example, setIPAndPort followed by setUart clears the network field, so this returns 2; a
        // later free leaves the field set, so it still returns 2.
        if (this.rfidWithUHFA4NetWork != null)
            return 1;
        if (this.rfidWithUHFA4RS232 != null)
            return 2;
        return 0;
    }

    /**
     * Not part of the interface, so it cannot be called through the delegate's interface type.
     * Instead it tests the delegate's concrete class and calls the matching transport field, which
     * the setters keep identical to the delegate. With no transport it returns null, not "" as the
     * other string getters do.
     */
    public synchronized String getEthernetMac() {
        if (getIUHFA4() != null) {
            if (getIUHFA4() instanceof RFIDWithUHFA4RS232)
                return this.rfidWithUHFA4RS232.getEthernetMac();
            if (getIUHFA4() instanceof RFIDWithUHFA4NetWork)
                return rfidWithUHFA4NetWork.getEthernetMac();
        }
        return null;
    }

    /**
     * Passes the output list through unchanged. With no transport the call does nothing and
     * reports nothing back.
     */
    @Override
    public synchronized void outputOnAndOff(List<GPOEntity> list) {
        if (getIUHFA4() != null)
            getIUHFA4().outputOnAndOff(list);
    }

    /**
     * Void, so with no transport the reverse setting is dropped without any signal.
     */
    @Override
    public synchronized void setGPIStateReverse(boolean enable) {
        if (getIUHFA4() != null)
            getIUHFA4().setGPIStateReverse(enable);
    }

    /**
     * String getters fall back to "" when no transport is chosen, so a caller cannot tell that
     * default from an empty reply.
     */
    @Override
    public synchronized String getUHFServiceVersion() {
        if (getIUHFA4() != null)
            return getIUHFA4().getUHFServiceVersion();
        return "";
    }

    /**
     * Configuration setters such as this one return false when no transport is chosen. A false
     * therefore does not by itself show that the request reached the reader.
     */
    @Override
    public synchronized boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        if (getIUHFA4() != null)
            return getIUHFA4().setEthernetConfigInfo(readerIPEntity);
        return false;
    }

    @Override
    public synchronized boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (getIUHFA4() != null)
            return getIUHFA4().setWifiConfigInfo(wifiConfig);
        return false;
    }

    @Override
    public synchronized boolean setUHFServicePort(int port) {
        if (getIUHFA4() != null)
            return getIUHFA4().setUHFServicePort(port);
        return false;
    }

    @Override
    public synchronized String getWifiInfo() {
        if (getIUHFA4() != null)
            return getIUHFA4().getWifiInfo();
        return "";
    }

    @Override
    public synchronized boolean openWifi() {
        if (getIUHFA4() != null)
            return getIUHFA4().openWifi();
        return false;
    }

    @Override
    public synchronized boolean closeWifi() {
        if (getIUHFA4() != null)
            return getIUHFA4().closeWifi();
        return false;
    }

    @Override
    public synchronized String getAndroidDeviceHardwareVersion() {
        if (getIUHFA4() != null)
            return getIUHFA4().getAndroidDeviceHardwareVersion();
        return "";
    }

    /**
     * The three upgrade methods here only forward. readyUpgradeUHFService returns nothing, so with
     * no transport this step is skipped silently, while the next two return false.
     */
    @Override
    public synchronized void readyUpgradeUHFService() {
        if (getIUHFA4() != null)
            getIUHFA4().readyUpgradeUHFService();
    }

    @Override
    public synchronized boolean setUpgradeUHFServiceData(byte[] bytes) {
        if (getIUHFA4() != null)
            return getIUHFA4().setUpgradeUHFServiceData(bytes);
        return false;
    }

    @Override
    public synchronized boolean startUpgradeUHFService() {
        if (getIUHFA4() != null)
            return getIUHFA4().startUpgradeUHFService();
        return false;
    }

    /**
     * Forwards to the current transport, if there is one, then caches the callback. setUart and
     * setIPAndPort replay the cached copy, so a callback set before any transport is chosen still
     * takes effect once one is. Passing null also replaces the cache with null.
     */
    @Override
    public synchronized void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        if (getIUHFA4() != null)
            getIUHFA4().setInventoryCallback(inventoryCallback);
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * Same forward-then-cache pattern as setInventoryCallback, here for upgrade progress.
     */
    @Override
    public synchronized void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) {
        if (getIUHFA4() != null)
            getIUHFA4().setUpgradeProgress(iUpgradeProgress);
        this.iUpgradeProgress = iUpgradeProgress;
    }

    /**
     * Same forward-then-cache pattern, here for input-state changes; the cache is
     * uhfGPIOStateCallback.
     */
    @Override
    public synchronized void setGPIStateCallback(IGPIStateCallback callback) {
        if (getIUHFA4() != null)
            getIUHFA4().setGPIStateCallback(callback);
        this.uhfGPIOStateCallback = callback;
    }

    @Override
    public synchronized String getEthernetIpConfig() {
        if (getIUHFA4() != null)
            return getIUHFA4().getEthernetIpConfig();
        return "";
    }

    @Override
    public synchronized String getWifiIpConfig() {
        if (getIUHFA4() != null)
            return getIUHFA4().getWifiIpConfig();
        return "";
    }

    @Override
    public synchronized boolean rebootDevice() {
        if (getIUHFA4() != null)
            return getIUHFA4().rebootDevice();
        return false;
    }

    @Override
    public synchronized boolean setEthernetIpDynamicAssign() {
        if (getIUHFA4() != null)
            return getIUHFA4().setEthernetIpDynamicAssign();
        return false;
    }

    /**
     * Returns null with no transport, so callers must null-check before reading the entity.
     */
    @Override
    public synchronized ReaderIPEntity getReaderCurrentIp() {
        if (getIUHFA4() != null)
            return getIUHFA4().getReaderCurrentIp();
        return null;
    }

    /**
     * With no transport, the void buzzer calls here are skipped silently. isEnableBeep then
     * returns false, which looks the same as beeping being disabled.
     */
    @Override
    public synchronized void setBuzzerOff() {
        if (getIUHFA4() != null)
            getIUHFA4().setBuzzerOff();
    }

    @Override
    public synchronized void setBuzzerOn(int second) {
        if (getIUHFA4() != null)
            getIUHFA4().setBuzzerOn(second);
    }

    @Override
    public synchronized boolean disableBeep() {
        if (getIUHFA4() != null)
            return getIUHFA4().disableBeep();
        return false;
    }

    @Override
    public synchronized boolean isEnableBeep() {
        if (getIUHFA4() != null)
            return getIUHFA4().isEnableBeep();
        return false;
    }

    @Override
    public synchronized boolean enableBeep() {
        if (getIUHFA4() != null)
            return getIUHFA4().enableBeep();
        return false;
    }

    /**
     * Entity form of the inventory-mode setter. The (ptr, cnt) overload further down forwards
     * separately to the transport's own overload.
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        if (getIUHFA4() != null)
            return getIUHFA4().setEPCAndTIDUserMode(inventoryModeEntity);
        return false;
    }

    @Override
    public synchronized boolean setCsn(String csn) {
        if (getIUHFA4() != null)
            return getIUHFA4().setCsn(csn);
        return false;
    }

    @Override
    public synchronized String getCsn() {
        if (getIUHFA4() != null)
            return getIUHFA4().getCsn();
        return "";
    }

    /**
     * Each toggle here forwards one fixed output line and returns false with no transport.
     * outputOnAndOff sets several outputs in one call through a list.
     */
    @Override
    public synchronized boolean output2Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().output2Off();
        return false;
    }

    @Override
    public synchronized boolean output2On() {
        if (getIUHFA4() != null)
            return getIUHFA4().output2On();
        return false;
    }

    @Override
    public synchronized boolean output1Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().output1Off();
        return false;
    }

    @Override
    public synchronized boolean output1On() {
        if (getIUHFA4() != null)
            return getIUHFA4().output1On();
        return false;
    }

    /**
     * With no transport, returns Collections.emptyList, which is immutable, so adding to the
     * result throws UnsupportedOperationException.
     */
    @Override
    public synchronized List<GPIStateEntity> inputStatus() {
        if (getIUHFA4() != null)
            return getIUHFA4().inputStatus();
        return Collections.emptyList();
    }

    @Override
    public synchronized boolean output3On() {
        if (getIUHFA4() != null)
            return getIUHFA4().output3On();
        return false;
    }

    @Override
    public synchronized boolean output3Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().output3Off();
        return false;
    }

    @Override
    public synchronized boolean output4On() {
        if (getIUHFA4() != null)
            return getIUHFA4().output4On();
        return false;
    }

    @Override
    public synchronized boolean output4Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().output4Off();
        return false;
    }

    /**
     * Each of the four WgData toggles forwards one line state and returns false with no transport.
     */
    @Override
    public synchronized boolean outputWgData0On() {
        if (getIUHFA4() != null)
            return getIUHFA4().outputWgData0On();
        return false;
    }

    @Override
    public synchronized boolean outputWgData0Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().outputWgData0Off();
        return false;
    }

    @Override
    public synchronized boolean outputWgData1On() {
        if (getIUHFA4() != null)
            return getIUHFA4().outputWgData1On();
        return false;
    }

    @Override
    public synchronized boolean outputWgData1Off() {
        if (getIUHFA4() != null)
            return getIUHFA4().outputWgData1Off();
        return false;
    }

    /**
     * The antenna state list is passed through as given.
     */
    @Override
    public synchronized boolean setANT(List<AntennaState> state) {
        if (getIUHFA4() != null)
            return getIUHFA4().setANT(state);
        return false;
    }

    /**
     * The empty-list default matches inputStatus. The per-antenna power list getter below returns
     * null instead, so the two results need different empty checks.
     */
    @Override
    public synchronized List<AntennaState> getANT() {
        if (getIUHFA4() != null)
            return getIUHFA4().getANT();
        return Collections.emptyList();
    }


    @Override
    public synchronized boolean setAntennaPower(AntennaEnum antennaEnum, int power) {
        if (getIUHFA4() != null)
            return getIUHFA4().setAntennaPower(antennaEnum, power);
        return false;
    }

    /**
     * Returns 0 with no transport, so the number alone does not show whether a transport answered.
     */
    @Override
    public synchronized int getAntennaPower(AntennaEnum antennaEnum) {
        if (getIUHFA4() != null)
            return getIUHFA4().getAntennaPower(antennaEnum);
        return 0;
    }

    /**
     * Null default, unlike the empty list that getANT returns.
     */
    @Override
    public synchronized List<AntennaPowerEntity> getAntennaPower() {
        if (getIUHFA4() != null)
            return getIUHFA4().getAntennaPower();
        return null;
    }

    /**
     * Acts only on the current transport, so one of the setters must run first; otherwise this
     * returns false and does nothing.
     */
    @Override
    public synchronized boolean init(Context context) {
        if (getIUHFA4() != null)
            return getIUHFA4().init(context);
        return false;
    }

    /**
     * Frees only the current transport. The delegate and both transport fields stay in place, so
     * later calls still forward to the freed object and getConnectionType keeps reporting its
     * type.
     */
    @Override
    public synchronized boolean free() {
        if (getIUHFA4() != null)
            return getIUHFA4().free();
        return false;
    }

    @Override
    public synchronized String getVersion() {
        if (getIUHFA4() != null)
            return getIUHFA4().getVersion();
        return "";
    }

    /**
     * -1 marks "no transport" here and in getProtocol, getRFLink, getCW and getFastInventoryMode.
     * getTemperature and getAntennaPower(AntennaEnum) return 0 instead.
     */
    @Override
    public synchronized int getFrequencyMode() {
        if (getIUHFA4() != null)
            return getIUHFA4().getFrequencyMode();
        return -1;
    }

    @Override
    public synchronized boolean setFrequencyMode(int frequency) {
        if (getIUHFA4() != null)
            return getIUHFA4().setFrequencyMode(frequency);
        return false;
    }


    /**
     * Pairs with stopInventory. Both take the host lock, so stopInventory waits until any other
     * host call in progress returns.
     */
    @Override
    public synchronized boolean startInventoryTag() {
        if (getIUHFA4() != null)
            return getIUHFA4().startInventoryTag();
        return false;
    }


    /**
     * Returns null with no transport chosen.
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (getIUHFA4() != null)
            return getIUHFA4().readTagFromBuffer();
        return null;
    }

    @Override
    public synchronized boolean stopInventory() {
        if (getIUHFA4() != null)
            return getIUHFA4().stopInventory();
        return false;
    }

    /**
     * The position list and lock mode are passed through unchanged; "" is returned with no
     * transport.
     */
    @Override
    public synchronized String generateLockCode(ArrayList<Integer> list, int lockMode) {
        if (getIUHFA4() != null)
            return getIUHFA4().generateLockCode(list, lockMode);
        return "";
    }

    /**
     * Filtered form. The filter bank, pointer, count and data are forwarded with the lock code in
     * the same order. The overload below carries only the password and the lock code.
     */
    @Override
    public synchronized boolean lockMem(String accessPassword, int filterBank, int filterPtr, int filterCnt,
                                        String filterData, String lockCode) {
        if (getIUHFA4() != null)
            return getIUHFA4().lockMem(accessPassword, filterBank, filterPtr, filterCnt, filterData, lockCode);
        return false;
    }

    @Override
    public synchronized boolean lockMem(String accessPassword, String lockCode) {
        if (getIUHFA4() != null)
            return getIUHFA4().lockMem(accessPassword, lockCode);
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if (getIUHFA4() != null)
            return getIUHFA4().inventorySingleTag();
        return null;
    }

    /**
     * Unfiltered read. The filtered overload below also takes a filter and a bank/ptr/cnt range.
     * Both return "" with no transport.
     */
    @Override
    public synchronized String readData(String accessPassword, int bank, int startAddr, int length) {
        if (getIUHFA4() != null)
            return getIUHFA4().readData(accessPassword, bank, startAddr, length);
        return "";
    }

    @Override
    public synchronized String readData(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if (getIUHFA4() != null)
            return getIUHFA4().readData(accessPassword, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        return "";
    }

    /**
     * This overload names its range area, addr and len. The filtered overload below uses bank, ptr
     * and cnt. Both forward arguments in the order received.
     */
    @Override
    public synchronized boolean writeData(String accessPassword, int area, int addr, int len, String dataStr) {
        if (getIUHFA4() != null)
            return getIUHFA4().writeData(accessPassword, area, addr, len, dataStr);
        return false;
    }

    @Override
    public synchronized boolean writeData(String pwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if (getIUHFA4() != null)
            return getIUHFA4().writeData(pwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        return false;
    }

    @Override
    public synchronized boolean writeDataToEpc(String accessPassword, int filterBank, int filterAddr, int filterLen, String filterData, String dataStr) {
        if (getIUHFA4() != null)
            return getIUHFA4().writeDataToEpc(accessPassword, filterBank, filterAddr, filterLen, filterData, dataStr);
        return false;
    }

    /**
     * Short form with only the password and the new EPC string. It returns false with no
     * transport, the same as the filtered form above.
     */
    @Override
    public synchronized boolean writeDataToEpc(String accessPassword, String epcStr) {
        if (getIUHFA4() != null)
            return getIUHFA4().writeDataToEpc(accessPassword, epcStr);
        return false;
    }

    /**
     * Same argument layout as the filtered writeData, forwarded to the transport's block-write
     * call.
     */
    @Override
    public synchronized boolean blockWriteData(String pwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if (getIUHFA4() != null)
            return getIUHFA4().blockWriteData(pwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        return false;
    }

    /**
     * Filtered erase. The unfiltered overload below takes only a bank and a range.
     */
    @Override
    public synchronized boolean eraseData(String pwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if (getIUHFA4() != null)
            return getIUHFA4().eraseData(pwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        return false;
    }

    @Override
    public synchronized boolean eraseData(String accessPassword, int bank, int startAddr, int dataLen) {
        if (getIUHFA4() != null)
            return getIUHFA4().eraseData(accessPassword, bank, startAddr, dataLen);
        return false;
    }

    /**
     * The filter area, pointer, count and data go to the transport unchanged.
     */
    @Override
    public synchronized boolean setFilter(int area, int ptr, int cnt, String data) {
        if (getIUHFA4() != null)
            return getIUHFA4().setFilter(area, ptr, cnt, data);
        return false;
    }

    /**
     * Two kill overloads, without and with a filter. Each returns false with no transport.
     */
    @Override
    public synchronized boolean killTag(String pwd) {
        if (getIUHFA4() != null)
            return getIUHFA4().killTag(pwd);
        return false;
    }

    @Override
    public synchronized boolean killTag(String accessPassword, int filterBank, int filterAddr, int filterLen, String filterData) {
        if (getIUHFA4() != null)
            return getIUHFA4().killTag(accessPassword, filterBank, filterAddr, filterLen, filterData);
        return false;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        if (getIUHFA4() != null)
            return getIUHFA4().setProtocol(protocol);
        return false;
    }

    @Override
    public synchronized int getProtocol() {
        if (getIUHFA4() != null)
            return getIUHFA4().getProtocol();
        return -1;
    }

    /**
     * The float dwell time is forwarded as it is.
     */
    @Override
    public synchronized boolean setFreHop(float dwellTime) {
        if (getIUHFA4() != null)
            return getIUHFA4().setFreHop(dwellTime);
        return false;
    }

    @Override
    public synchronized boolean setRFLink(int mode) {
        if (getIUHFA4() != null)
            return getIUHFA4().setRFLink(mode);
        return false;
    }

    @Override
    public synchronized int getRFLink() {
        if (getIUHFA4() != null)
            return getIUHFA4().getRFLink();
        return -1;
    }

    /**
     * The setFastID and setTagFocus switches each forward one boolean and return false with no
     * transport.
     */
    @Override
    public synchronized boolean setFastID(boolean enable) {
        if (getIUHFA4() != null)
            return getIUHFA4().setFastID(enable);
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        if (getIUHFA4() != null)
            return getIUHFA4().setTagFocus(enable);
        return false;
    }

    @Override
    public synchronized boolean setEPCMode() {
        if (getIUHFA4() != null)
            return getIUHFA4().setEPCMode();
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        if (getIUHFA4() != null)
            return getIUHFA4().setEPCAndTIDMode();
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int ptr, int cnt) {
        if (getIUHFA4() != null)
            return getIUHFA4().setEPCAndTIDUserMode(ptr, cnt);
        return false;
    }

    /**
     * Returns null with no transport, so it must be null-checked before use.
     */
    @Override
    public synchronized InventoryModeEntity getEPCAndTIDUserMode() {
        if (getIUHFA4() != null)
            return getIUHFA4().getEPCAndTIDUserMode();
        return null;
    }

    @Override
    public synchronized int getTemperature() {
        if (getIUHFA4() != null)
            return getIUHFA4().getTemperature();
        return 0;
    }

    /**
     * Forwards all ten arguments in order, including the mask array as it is.
     */
    @Override
    public synchronized boolean uhfBlockPermalock(String accessPassword, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int startAddress, int range, byte[] mask) {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfBlockPermalock(accessPassword, filterBank, filterPtr, filterCnt, filterData, readLock, bank, startAddress, range, mask);
        return false;
    }

    @Override
    public synchronized boolean setGen2(Gen2Entity gen2Entity) {
        if (getIUHFA4() != null)
            return getIUHFA4().setGen2(gen2Entity);
        return false;
    }

    /**
     * Returns null with no transport.
     */
    @Override
    public synchronized Gen2Entity getGen2() {
        if (getIUHFA4() != null)
            return getIUHFA4().getGen2();
        return null;
    }

    @Override
    public synchronized boolean setCW(int newState) {
        if (getIUHFA4() != null)
            return getIUHFA4().setCW(newState);
        return false;
    }

    @Override
    public synchronized int getCW() {
        if (getIUHFA4() != null)
            return getIUHFA4().getCW();
        return -1;
    }

    /**
     * Two uhfJump2Boot overloads, without and with an upgrade mode. Both return false with no
     * transport, like the three uhfStartUpdate/uhfUpdating/uhfStopUpdate calls after them.
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfJump2Boot();
        return false;
    }

    @Override
    public synchronized boolean uhfJump2Boot(int upgradeMode) {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfJump2Boot(upgradeMode);
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfStartUpdate();
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfUpdating(data);
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        if (getIUHFA4() != null)
            return getIUHFA4().uhfStopUpdate();
        return false;
    }

    /**
     * Same forward-then-cache pattern. The cache field is btStatusCallback, and both setters
     * replay it onto a new transport.
     */
    @Override
    public synchronized void setConnectionStatusCallback(ConnectionStatusCallback connectionStatusCallback) {
        if (getIUHFA4() != null)
            getIUHFA4().setConnectionStatusCallback(connectionStatusCallback);
        this.btStatusCallback = connectionStatusCallback;
    }

    /**
     * Returns null with no transport, even though getConnectionType may still report a type after
     * free.
     */
    @Override
    public synchronized ConnectionStatus getConnectStatus() {
        if (getIUHFA4() != null)
            return getIUHFA4().getConnectStatus();
        return null;
    }

    /**
     * Returns false with no transport.
     */
    @Override
    public synchronized boolean isInventorying() {
        if (getIUHFA4() != null)
            return getIUHFA4().isInventorying();
        return false;
    }

    /**
     * Not synchronized itself. The host lock is taken inside the entity overload it calls.
     */
    @Override
    public boolean setFastInventoryMode(boolean enable) {
        // The same frame as the entity form with cr 1 (fast) or 0.
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    @Override
    public synchronized boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        if (getIUHFA4() != null)
            return getIUHFA4().setFastInventoryMode(fastInventoryEntity);
        return false;
    }

    /**
     * Returns -1 with no transport.
     */
    @Override
    public synchronized int getFastInventoryMode() {
        if (getIUHFA4() != null)
            return getIUHFA4().getFastInventoryMode();
        return -1;
    }

    /**
     * Returns false with no transport chosen.
     */
    @Override
    public synchronized boolean factoryReset() {
        if (getIUHFA4() != null)
            return getIUHFA4().factoryReset();
        return false;
    }


}
