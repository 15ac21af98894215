/*
 * Routes every reader operation through one process-wide object to whichever of three backends is
 * currently selected: a network backend, a serial backend or a USB-to-serial backend. The
 * selection methods (setIPAndPort, the init overloads taking an IP or a UsbDevice, setUart and
 * setUsbDevice) free and drop the other two backends and point iuhfuRx at the chosen one. They
 * then re-apply the inventory and connection-status callbacks kept in fields, so callbacks set
 * earlier survive a switch. Until a backend is selected, each delegating method returns false, -1
 * or null without doing anything else. Every public instance method except the boolean
 * setFastInventoryMode overload is synchronized on the host, so calls from several threads run one
 * at a time. The nested ManageMultipleDevice keeps its own map of separate network backends keyed
 * by IP, independent of the host's selected backend.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFURx;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IUHFURx itself, so code written against that interface can take the host and reach
 * whichever backend is selected at call time.
 */
public class RFIDWithUHFUrxHost implements IUHFURx {

    /**
     * Log tag used by getUsbDeviceList when it logs each attached device name.
     */
    private static final String TAG = "RFIDWithUHFUrxHost";

    public static final String ACTION_USB_PERMISSION = "com.rscja.USB_PERMISSION";

    /**
     * Created lazily by getInstance; stays null until the first call and then holds the single
     * host.
     */
    private static RFIDWithUHFUrxHost instance = null;

    /**
     * After any selection method returns, at most one of these three backend fields is non-null,
     * because each selection frees and nulls the other two; the non-null one is also the object
     * held in iuhfuRx.
     */
    private RFIDWithUHFUrxNetwork rfidWithUHFUrxNetwork = null; // 网络连接的方式
    private RFIDWithUHFUrxUart rfidWithUHFUrxUart = null;       // 串口的方式
    private RFIDWithUHFUrxUsbToUart rfidWithUHFUrxUsbToUart = null;     // USB转串口的方式
    /**
     * Backend that every IUHFURx method forwards to. It is null until a selection method runs, and
     * free() leaves it in place, so a later init(Context) goes to the same backend.
     */
    private IUHFURx iuhfuRx = null;

    /**
     * Last callbacks passed to setConnectionStatusCallback and setInventoryCallback. Each
     * selection method hands them to the newly chosen backend, and passes them on even when they
     * are null.
     */
    private ConnectionStatusCallback btStatusCallback = null;
    private IUHFInventoryCallback inventoryCallback = null;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the host exists. The
     * second test inside the class lock stops two threads that both saw null from each building a
     * host.
     */
    public static RFIDWithUHFUrxHost getInstance() {
        if (instance == null) {
            synchronized (RFIDWithUHFUrxHost.class) {
                if (instance == null) {
                    // Reached only by the first thread to take the lock while instance is still
                    // null.
                    instance = new RFIDWithUHFUrxHost();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the host can only be obtained through getInstance.
     */
    private RFIDWithUHFUrxHost() {
    }

    /**
     * Plain read of iuhfuRx; every caller is a synchronized method of the host, so it sees the
     * backend set by the last selection method.
     */
    private IUHFURx getIUHFURx() {
        return iuhfuRx;
    }

    /**
     * 设置为网络连接的方式，并设置IP和端口号
     *
     * @param ip
     * @param port
     */
    public synchronized void setIPAndPort(String ip, int port) {
        // The serial and USB-to-serial backends are freed and dropped before the network one is
        // chosen; a later setUart or USB selection fetches them again.
        if (rfidWithUHFUrxUart != null) { // 释放连接
            rfidWithUHFUrxUart.free();
            rfidWithUHFUrxUart = null;
        }
        if (rfidWithUHFUrxUsbToUart != null) { // 释放连接
            rfidWithUHFUrxUsbToUart.free();
            rfidWithUHFUrxUsbToUart = null;
        }
        // An existing network backend is reused, so calling setIPAndPort twice changes the address
        // on the same object instead of making a new one.
        if (rfidWithUHFUrxNetwork == null) {
            rfidWithUHFUrxNetwork = new RFIDWithUHFUrxNetwork(); // 连接方式
        }
        // iuhfuRx is switched before the callbacks are re-applied, so they reach the network
        // backend and not one that was just freed.
        iuhfuRx = rfidWithUHFUrxNetwork;
        // Only the address is stored here; no backend init is called, and a later init(Context) on
        // the host is forwarded to this backend.
        rfidWithUHFUrxNetwork.setIPAndPort(ip, port);
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调
    }

    /**
     * 初始化网络连接
     *
     * @param ip
     * @param port
     * @return
     */
    public synchronized boolean init(String ip, int port) {
        // Same switch to the network backend as setIPAndPort, except that the backend's own
        // init(ip, port) is called and its result is returned.
        if (rfidWithUHFUrxUart != null) { // 释放连接
            rfidWithUHFUrxUart.free();
            rfidWithUHFUrxUart = null;
        }
        if (rfidWithUHFUrxUsbToUart != null) { // 释放连接
            rfidWithUHFUrxUsbToUart.free();
            rfidWithUHFUrxUsbToUart = null;
        }
        if (rfidWithUHFUrxNetwork == null) {
            rfidWithUHFUrxNetwork = new RFIDWithUHFUrxNetwork(); // 连接方式
        }
        iuhfuRx = rfidWithUHFUrxNetwork;
        // The backend's init runs before the stored callbacks are attached, so those callbacks are
        // set on it only after init has returned.
        boolean isOpen = rfidWithUHFUrxNetwork.init(ip, port); // 连接设备
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调
        return isOpen;
    }

    /**
     * 初始化网络连接
     *
     * @param ip
     * @param port
     * @param isAutoConnect 是否自动连接
     * @return
     */
    public synchronized boolean init(String ip, int port, boolean isAutoConnect) {
        // Same as init(ip, port), but isAutoConnect is passed on to the backend's three-argument
        // init.
        if (rfidWithUHFUrxUart != null) { // 释放连接
            rfidWithUHFUrxUart.free();
            rfidWithUHFUrxUart = null;
        }
        if (rfidWithUHFUrxUsbToUart != null) { // 释放连接
            rfidWithUHFUrxUsbToUart.free();
            rfidWithUHFUrxUsbToUart = null;
        }
        if (rfidWithUHFUrxNetwork == null) {
            rfidWithUHFUrxNetwork = new RFIDWithUHFUrxNetwork(); // 连接方式
        }
        iuhfuRx = rfidWithUHFUrxNetwork;
        boolean isOpen = rfidWithUHFUrxNetwork.init(ip, port, isAutoConnect); // 连接设备
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调
        return isOpen;
    }

    /**
     * 设置为串口连接的方式，并设置串口号
     *
     * @param devPath
     */
    public synchronized void setUart(String devPath) {
        // Mirror of the network selection: the USB-to-serial and network backends are freed and
        // nulled, so only the serial backend remains.
        if (rfidWithUHFUrxUsbToUart != null) { // 释放连接
            rfidWithUHFUrxUsbToUart.free();
            rfidWithUHFUrxUsbToUart = null;
        }
        if (rfidWithUHFUrxNetwork != null) { // 释放连接
            rfidWithUHFUrxNetwork.free();
            rfidWithUHFUrxNetwork = null;
        }
        if (rfidWithUHFUrxUart == null) {
            // The serial backend comes from RFIDWithUHFUrxUart.getInstance() rather than new, so
            // switching back to serial uses whatever that factory returns.
            rfidWithUHFUrxUart = RFIDWithUHFUrxUart.getInstance(); // 连接方式
        }
        iuhfuRx = rfidWithUHFUrxUart;
        // Only the device path is set; as with setIPAndPort, no init is called here.
        rfidWithUHFUrxUart.setUart(devPath);
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调
    }

    /**
     * 连接USB转串口设备
     *
     * @param device  USB设备
     * @param context 上下文
     */
    public synchronized void init(UsbDevice device, Context context) {
        // Frees the serial and network backends, so the USB-to-serial backend becomes the only one
        // held.
        if (rfidWithUHFUrxUart != null) { // 释放连接
            rfidWithUHFUrxUart.free();
            rfidWithUHFUrxUart = null;
        }
        if (rfidWithUHFUrxNetwork != null) { // 释放连接
            rfidWithUHFUrxNetwork.free();
            rfidWithUHFUrxNetwork = null;
        }
        if (rfidWithUHFUrxUsbToUart == null) {
            // Obtained through getInstance, like the serial backend.
            rfidWithUHFUrxUsbToUart = RFIDWithUHFUrxUsbToUart.getInstance(); // 连接方式
        }
        iuhfuRx = rfidWithUHFUrxUsbToUart; // 设置连接方式

        // Unlike setUsbDevice, this passes the Context as well and calls the backend's init. This
        // overload returns nothing, so callers cannot tell from here whether the device opened.
        rfidWithUHFUrxUsbToUart.init(device, context); // 连接USB设备
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调

    }

    /**
     * 连接USB设备
     *
     * @param device usb设备
     */
    public synchronized void setUsbDevice(UsbDevice device) {
        // Same backend switch as init(UsbDevice, Context), but the device reaches the backend only
        // through setUsbDevice, without a Context and without an init call.
        if (rfidWithUHFUrxUart != null) { // 释放连接
            rfidWithUHFUrxUart.free();
            rfidWithUHFUrxUart = null;
        }
        if (rfidWithUHFUrxNetwork != null) { // 释放连接
            rfidWithUHFUrxNetwork.free();
            rfidWithUHFUrxNetwork = null;
        }
        if (rfidWithUHFUrxUsbToUart == null) {
            rfidWithUHFUrxUsbToUart = RFIDWithUHFUrxUsbToUart.getInstance(); // 连接方式
        }
        iuhfuRx = rfidWithUHFUrxUsbToUart; // 设置连接方式

        rfidWithUHFUrxUsbToUart.setUsbDevice(device); // 连接USB设备
        iuhfuRx.setConnectionStatusCallback(btStatusCallback); // 设置回调
        iuhfuRx.setInventoryCallback(inventoryCallback);       // 设置回调
    }

    /**
     * Lists the attached USB devices for the caller to choose from. It reads only the system USB
     * service and leaves the selected backend and callbacks untouched.
     */
    public synchronized List<UsbDevice> getUsbDeviceList(Context context) {
        if (context == null) {
            // A null context yields null rather than an empty list, so callers must check for
            // both.
            return null;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE); // 系统USB管理服务
        // 获取设备信息列表
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        // Only the map's values are kept and the device-name keys are dropped; list order follows
        // HashMap iteration order, which is not fixed.
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        List<UsbDevice> listUsbDevice = new ArrayList<UsbDevice>();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            listUsbDevice.add(usbDevice);
            // Each device name is logged under TAG; with no devices attached the loop body never
            // runs and an empty list is returned.
            LogUtility_qcom.myLogInfo(TAG , "getDeviceList getDeviceName="+usbDevice.getDeviceName());
        }
        return listUsbDevice;
    }

    /**
     * Like every override below, this forwards to the selected backend under the host's lock. With
     * no backend it returns a fixed fallback (false here), so false can mean either no backend or
     * a failed call.
     */
    @Override
    public synchronized boolean setAntennaPower(AntennaEnum antennaEnum, int level) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setAntennaPower(antennaEnum, level);
        }
        return false;
    }

    @Override
    public synchronized int getAntennaPower(AntennaEnum antennaEnum) {
        if (getIUHFURx() != null) {
            return getIUHFURx().getAntennaPower(antennaEnum);
        }
        return -1;
    }

    @Override
    public synchronized List<AntennaPowerEntity> getAntennaPower() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getAntennaPower();
        }
        return null;
    }

    @Override
    public synchronized boolean init(Context context) {
        if (getIUHFURx() != null) {
            return getIUHFURx().init(context);
        }
        return false;
    }

    @Override
    public synchronized boolean free() {
        if (getIUHFURx() != null) {
            return getIUHFURx().free();
        }
        return false;
    }

    @Override
    public synchronized String getVersion() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getVersion();
        }
        return null;
    }

    @Override
    public synchronized int getFrequencyMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getFrequencyMode();
        }
        return -1;
    }

    @Override
    public synchronized boolean setFrequencyMode(int mode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setFrequencyMode(mode);
        }
        return false;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        if (getIUHFURx() != null) {
            return getIUHFURx().startInventoryTag();
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (getIUHFURx() != null) {
            return getIUHFURx().readTagFromBuffer();
        }
        return null;
    }

    @Override
    public synchronized boolean stopInventory() {
        if (getIUHFURx() != null) {
            return getIUHFURx().stopInventory();
        }
        return false;
    }

    @Override
    public synchronized String generateLockCode(ArrayList<Integer> lockBanks, int lockType) {
        if (getIUHFURx() != null) {
            return getIUHFURx().generateLockCode(lockBanks, lockType);
        }
        return null;
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
        }
        return false;
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().lockMem(accessPwd, lockCode);
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if (getIUHFURx() != null) {
            return getIUHFURx().inventorySingleTag();
        }
        return null;
    }

    @Override
    public synchronized String readData(String accessPwd, int bank, int startAddress, int len) {
        if (getIUHFURx() != null) {
            return getIUHFURx().readData(accessPwd, bank, startAddress, len);
        }
        return null;
    }

    @Override
    public synchronized String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if (getIUHFURx() != null) {
            return getIUHFURx().readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        }
        return null;
    }

    @Override
    public synchronized boolean writeData(String password, int enumBank, int startAddress, int len, String writedata) {
        if (getIUHFURx() != null) {
            return getIUHFURx().writeData(password, enumBank, startAddress, len, writedata);
        }
        return false;
    }

    @Override
    public synchronized boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if (getIUHFURx() != null) {
            return getIUHFURx().writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String dataHex) {
        if (getIUHFURx() != null) {
            return getIUHFURx().writeDataToEpc(accessPwd, filterBank, filterPtr, filterCnt, filterData, dataHex);
        }
        return false;
    }

    @Override
    public synchronized boolean writeDataToEpc(String password, String writedata) {
        if (getIUHFURx() != null) {
            return getIUHFURx().writeDataToEpc(password, writedata);
        }
        return false;
    }

    @Override
    public synchronized boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if (getIUHFURx() != null) {
            return getIUHFURx().blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if (getIUHFURx() != null) {
            return getIUHFURx().eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        }
        return false;
    }

    @Override
    public synchronized boolean eraseData(String password, int enumBank, int startAddress, int len) {
        if (getIUHFURx() != null) {
            return getIUHFURx().eraseData(password, enumBank, startAddress, len);
        }
        return false;
    }

    @Override
    public synchronized boolean setFilter(int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setFilter(filterBank, filterPtr, filterCnt, filterData);
        }
        return false;
    }

    @Override
    public synchronized boolean killTag(String killPwd) {
        if (getIUHFURx() != null) {
            return getIUHFURx().killTag(killPwd);
        }
        return false;
    }

    @Override
    public synchronized boolean killTag(String killPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (getIUHFURx() != null) {
            return getIUHFURx().killTag(killPwd, filterBank, filterPtr, filterCnt, filterData);
        }
        return false;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setProtocol(protocol);
        }
        return false;
    }

    @Override
    public synchronized int getProtocol() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getProtocol();
        }
        return -1;
    }

    @Override
    public synchronized boolean setFreHop(float band) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setFreHop(band);
        }
        return false;
    }

    @Override
    public synchronized boolean setRFLink(int mode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setRFLink(mode);
        }
        return false;
    }

    @Override
    public synchronized int getRFLink() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getRFLink();
        }
        return -1;
    }

    @Override
    public synchronized boolean setFastID(boolean on) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setFastID(on);
        }
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean on) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setTagFocus(on);
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().setEPCMode();
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().setEPCAndTIDMode();
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddress, int len) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setEPCAndTIDUserMode(startAddress, len);
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setEPCAndTIDUserMode(inventoryModeEntity);
        }
        return false;
    }

    @Override
    public synchronized InventoryModeEntity getEPCAndTIDUserMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getEPCAndTIDUserMode();
        }
        return null;
    }

    @Override
    public synchronized int getTemperature() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getTemperature();
        }
        return -1;
    }

    @Override
    public synchronized boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int maskBank, int maskAddress, int maskLen, int Block, byte[] mask) {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfBlockPermalock(accessPwd, filterBank, filterPtr, filterCnt, filterData, maskBank, maskAddress, maskLen, Block, mask);
        }
        return false;
    }

    @Override
    public synchronized boolean setGen2(Gen2Entity gen2Entity) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setGen2(gen2Entity);
        }
        return false;
    }

    @Override
    public synchronized Gen2Entity getGen2() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getGen2();
        }
        return null;
    }

    @Override
    public synchronized boolean setCW(int mode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setCW(mode);
        }
        return false;
    }

    @Override
    public synchronized int getCW() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getCW();
        }
        return -1;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfJump2Boot();
        }
        return false;
    }

    @Override
    public synchronized boolean uhfJump2Boot(int time) {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfJump2Boot(time);
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfStartUpdate();
        }
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfUpdating(data);
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfStopUpdate();
        }
        return false;
    }

    @Override
    public synchronized void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        if (getIUHFURx() != null) {
            getIUHFURx().setConnectionStatusCallback(connectionStatusCallback);
        }
        btStatusCallback = connectionStatusCallback;
    }

    @Override
    public synchronized ConnectionStatus getConnectStatus() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getConnectStatus();
        }
        return null;
    }

    @Override
    public synchronized boolean isInventorying() {
        if (getIUHFURx() != null) {
            return getIUHFURx().isInventorying();
        }
        return false;
    }

    @Override
    public synchronized void setInventoryCallback(IUHFInventoryCallback mIUHFInventoryCallback) {
        if (getIUHFURx() != null) {
            getIUHFURx().setInventoryCallback(mIUHFInventoryCallback);
        }
        inventoryCallback = mIUHFInventoryCallback;
    }

    @Override
    public synchronized int getErrCode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getErrCode();
        }
        return -1;
    }

    @Override
    public synchronized boolean enableBeep() {
        if (getIUHFURx() != null) {
            return getIUHFURx().enableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean disableBeep() {
        if (getIUHFURx() != null) {
            return getIUHFURx().disableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean isEnableBeep() {
        if (getIUHFURx() != null) {
            return getIUHFURx().isEnableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean setUhfReaderIP(ReaderIPEntity readerIpEntity) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setUhfReaderIP(readerIpEntity);
        }
        return false;
    }

    @Override
    public synchronized ReaderIPEntity getUhfReaderIP() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getUhfReaderIP();
        }
        return null;
    }

    @Override
    public synchronized ReaderIPEntity getDestIP() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getDestIP();
        }
        return null;
    }

    @Override
    public synchronized boolean setDestIP(ReaderIPEntity readerIPEntity) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setDestIP(readerIPEntity);
        }
        return false;
    }

    @Override
    public synchronized boolean setANT(List<AntennaState> antennaStateList) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setANT(antennaStateList);
        }
        return false;
    }

    @Override
    public synchronized List<AntennaState> getANT() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getANT();
        }
        return null;
    }

    @Override
    public synchronized int getWorkMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getWorkMode();
        }
        return -1;
    }

    @Override
    public synchronized boolean setWorkMode(int workMode) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setWorkMode(workMode);
        }
        return false;
    }

    @Override
    public synchronized boolean setTriggerWorkModePara(int antennaNum, int inventoryTime, int delaytime, int triggerTrigAfterActiveStatus) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setTriggerWorkModePara(antennaNum, inventoryTime, delaytime, triggerTrigAfterActiveStatus);
        }
        return false;
    }

    @Override
    public synchronized int[] getTriggerWorkModePara() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getTriggerWorkModePara();
        }
        return null;
    }

    @Override
    public synchronized byte[] getInputStatus() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getInputStatus();
        }
        return null;
    }

    @Override
    public synchronized boolean setRelayStatus(byte status) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setRelayStatus(status);
        }
        return false;
    }

    @Deprecated
    @Override
    public synchronized boolean uhfJump2BootSTM32() {
        if (getIUHFURx() != null) {
            return getIUHFURx().uhfJump2BootSTM32();
        }
        return false;
    }

    @Override
    public synchronized String getSTM32Version() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getSTM32Version();
        }
        return null;
    }

    @Override
    public synchronized List<AntennaConnectState> getAntennaConnectState() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getAntennaConnectState();
        }
        return null;
    }

    @Override
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        if (getIUHFURx() != null) {
            return getIUHFURx().startInventoryTag(inventoryParameter);
        }
        return false;
    }

    @Override
    public synchronized boolean factoryReset() {
        if (getIUHFURx() != null) {
            return getIUHFURx().factoryReset();
        }
        return false;
    }

    //----------------------快速盘点配置接口-----------------------------------------
    @Override
    public boolean setFastInventoryMode(boolean enable) {
        // The same frame as the entity form with cr 1 (fast) or 0.
        return setFastInventoryMode(new FastInventoryEntity(enable ? 1 : 0));
    }

    /**
     * The boolean overload calls this one, mapping true to 1 and false to 0; the host lock is
     * taken here and not in that overload.
     */
    @Override
    public synchronized boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        if (getIUHFURx() != null) {
            return getIUHFURx().setFastInventoryMode(fastInventoryEntity);
        }
        return false;
    }

    @Override
    public synchronized int getFastInventoryMode() {
        if (getIUHFURx() != null) {
            return getIUHFURx().getFastInventoryMode();
        }
        return -1;
    }

    /**
     * 管理多台URX
     */
    public static class ManageMultipleDevice {
        /**
         * Keyed by the IP string only, so the port is not part of the key. Adding the same ip
         * first with port 8888 and then with port 8889 throws on the second call.
         */
        private HashMap<String, IUHFURx> mDeviceMap = new HashMap<>();
        /**
         * Stored as given and handed to each device's init by connectAll.
         */
        private Context mContext;

        public ManageMultipleDevice(Context context) {
            mContext = context;
        }

        /**
         * 增加一台URX
         *
         * @param ip IP地址
         * @param port 端口
         * @return 是否增加成功
         */
        public synchronized boolean addDevice(String ip, int port) {
            // A duplicate IP is rejected here, and so is an address StringUtility.isIP reports as
            // invalid.
            if (mDeviceMap.containsKey(ip)) {
                // The duplicate check runs before validation, so a repeated key is reported as
                // already existing.
                throw new RuntimeException("device already exists!");
            }
            if (!StringUtility.isIP(ip)) {
                throw new RuntimeException("Invalid ip address:" + ip);
            }
            // Each device gets its own new network backend, separate from the host singleton's
            // backends. No init is called here; connectAll, or init on the object from getDevice,
            // does that later.
            RFIDWithUHFUrxNetwork rfidWithUHFUrxNetwork = new RFIDWithUHFUrxNetwork();
            rfidWithUHFUrxNetwork.setIPAndPort(ip, port);
            // Callbacks set earlier through the *All methods are not applied to this new entry;
            // they must be set again after adding.
            mDeviceMap.put(ip, rfidWithUHFUrxNetwork);
            // Returns true on every path that does not throw.
            return true;
        }

        /**
         * 获取URX
         *
         * @param ip IP地址
         * @return 设备对象
         */
        public synchronized IUHFURx getDevice(String ip) {
            // Null for an IP that was never added or that has been removed.
            return mDeviceMap.get(ip);
        }

        /**
         * 删除一台URX
         *
         * @param ip IP地址
         * @return 是否删除成功
         */
        public synchronized boolean removeDevice(String ip) {
            // An unknown IP returns false without freeing anything.
            if (!mDeviceMap.containsKey(ip)) {
                return false;
            }
            // The device is freed before its entry is removed, so the map never drops a device
            // that has not been freed.
            mDeviceMap.get(ip).free();
            // addDevice never stores null, so this is true whenever the key was present.
            return mDeviceMap.remove(ip) != null;
        }

        /**
         * 删除设备表中的全部URX
         *
         * @return 是否删除成功
         */
        public synchronized boolean removeAllDevice() {
            // Frees every device first and clears the map afterwards in one step; removing entries
            // inside the keySet loop would throw ConcurrentModificationException.
            for (String ip : mDeviceMap.keySet()) {
                mDeviceMap.get(ip).free();
            }
            mDeviceMap.clear();
            // Always true, even for an empty map.
            return true;
        }

        /**
         * 查询URX是否存在
         *
         * @param ip IP地址
         * @return 是否存在
         */
        public synchronized boolean isDeviceExist(String ip) {
            return mDeviceMap.containsKey(ip);
        }

        /**
         * 获取设备表中的URX总数
         *
         * @return URX数量
         */
        public synchronized int getDeviceCount() {
            return mDeviceMap.size();
        }

        /**
         * 连接设备表内全部的URX
         */
        public synchronized void connectAll() {
            // Calls init with the stored Context on each device. The results are not collected, so
            // a device whose init fails does not stop the loop unless that init throws.
            for (String ip : mDeviceMap.keySet()) {
                mDeviceMap.get(ip).init(mContext);
            }
        }

        /**
         * 断开设备表内全部的URX
         */
        public synchronized void disconnectAll() {
            // Unlike removeAllDevice, devices are freed but stay in the map, so connectAll can be
            // called again on the same set.
            for (String ip : mDeviceMap.keySet()) {
                mDeviceMap.get(ip).free();
            }
        }

        /**
         * Takes a raw ConnectionStatusCallback and hands the same instance to every device in the
         * map now; devices added later do not receive it.
         */
        public synchronized void setConnectionStatusCallbackAll(ConnectionStatusCallback connectionStatusCallback) {
            for (String ip : mDeviceMap.keySet()) {
                mDeviceMap.get(ip).setConnectionStatusCallback(connectionStatusCallback);
            }
        }

        /**
         * Same one-time fan-out for the inventory callback, covering only the devices present at
         * the call.
         */
        public synchronized void setInventoryCallbackAll(IUHFInventoryCallback mIUHFInventoryCallback) {
            for (String ip : mDeviceMap.keySet()) {
                mDeviceMap.get(ip).setInventoryCallback(mIUHFInventoryCallback);
            }
        }

    }

}
