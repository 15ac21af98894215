/*
 * Declares the operations of a reader reached over Bluetooth. It covers connecting and connection
 * status, device and firmware info, the beeper, barcode scanning and key events. The UHF part
 * covers inventory, reading, writing, erasing, locking and killing tags in memory banks, and radio
 * and inventory-mode settings. It also covers firmware update, tag records kept in flash, and user
 * settings stored by index. Asynchronous results go through the callbacks it accepts: connection
 * status, inventory, location and key events.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.BleDevice;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IBleDevice
{
    //-----------------------------------------------------------
    /**
     * 建立连接
     */
    void connect();
    /**
     * Takes a ConnectionStatusCallback in the same call as the connect request;
     * setConnectionStatusCallback accepts the same callback type separately.
     */
    void connect(ConnectionStatusCallback<Object> callback);

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 连接优先获取RSSI
     */
    void setSupportRssi(boolean rssi);

    boolean uhfJumpToMainboardBoot();
    //-----------------------------------------------------------
    /**
     * 设置蓝牙广播名称
     * @param name
     * @return
     */
    boolean setRemoteBluetoothName(String name);

    HashMap<String, String> getBluetoothVersion();

    String getBleHardwareVersion();

    boolean stopLocation();
    /**
     * Takes the EPC of the tag to locate with its bank and ptr, and an IUHFLocationCallback;
     * stopLocation is the matching call that ends it.
     */
    boolean startLocation(String epc, int bank, int ptr, IUHFLocationCallback callback);
    String getMainboardVersion();

    int getBattery();

    boolean setBeep(boolean beep);
    /**
     * The second overload adds a result flag alongside the beep on/off flag.
     */
    boolean setBeep(boolean beep, boolean result);
    int getBeep();
    String scanBarcode();
    /**
     * Same scan as scanBarcode, but returns raw bytes instead of a String.
     */
    byte[] scanBarcodeToBytes();

    void setKeyEventCallback(KeyEventCallback callback);

    int getPower();
    boolean setPower(int power);

    String getUhfSoftwareVersion();

    int getFrequencyMode();
    boolean setFrequencyMode(int region);

    /**
     * Pairs with stopInventory; isInventorying and setInventoryCallback belong to the same
     * inventory run.
     */
    boolean startInventoryTag();
    boolean stopInventory();
    /**
     * The returned String has the type of the last parameter of the six-argument lockMem, which is
     * named after this method.
     */
    String generateLockCode(ArrayList<Integer> LockList, int kill_operatePrivilege);
    boolean lockMem(String accessPassword, int select, int privilege, int mask, String action, String generateLockCode);
    boolean lockMem(String epc, String accessPassword);
    UHFTAGInfo inventorySingleTag();

    String readData(String accessPassword, int memBank, int startAddr, int dLen);
    /**
     * The longer overload adds a tag filter: the EPC or MAC data to match, then the filter bank,
     * start address and length.
     */
    String readData(String accessPassword, int memBank, int startAddr, int dLen, String epcOrMac, int filterBank, int filterAddr, int filterLen);

    boolean writeData(String accessPassword, int memBank, int startAddr, int dLen,String data);
    /**
     * Unlike readData, this overload puts the filter bank, address and length before epcOrMac, so
     * arguments must not be passed in readData's order.
     */
    boolean writeData(String accessPassword, int memBank, int startAddr, int dLen, String data, int filterBank, int filterAddr, int filterLen, String epcOrMac);

    boolean writeDataToEpc(String accessPassword, int memBank, int startAddr, int dLen, String data, String epcOrMac);
    boolean writeDataToEpc(String epcOrMac, String data);

    /**
     * Uses the same argument order as the long writeData: filter fields first, then epcOrMac.
     */
    boolean blockWriteData(String accessPwd, int memBank, int startAddr, int dLen, String data, int filterBank, int filterAddr, int filterLen, String epcOrMac);

    /**
     * Follows readData's order, with epcOrMac before the filter bank, address and length.
     */
    boolean eraseData(String password, int mem, int startAddr, int dateLen, String epcOrMac, int filterBank, int filterAddr, int filterLen);
    boolean eraseData(String password, int mem, int adr, int len);

    boolean setFilter(int filterBank, int filterAddr, int filterLen, String filterData);

    boolean killTag(String accessPassword);
    boolean killTag(String killPassword, int filterBank, int filterAddr, int filterLen, String filterData);

    boolean setProtocol(int protocol);
    int getProtocol();

    boolean setFreHop(float fFreHop);
    boolean setRFLink(int rforder);
    int getRFLink();

    boolean setFastID(boolean bFastID);

    boolean setTagFocus(boolean tagFocus);
    boolean setEPCMode();
    boolean setEPCAndTIDMode();
    /**
     * setEPCMode, setEPCAndTIDMode and this call each select what inventory returns;
     * getEPCAndTIDUserMode reads the setting back as an InventoryModeEntity.
     */
    boolean setEPCAndTIDUserMode(int startAddress, int wordCnt);
    InventoryModeEntity getEPCAndTIDUserMode();

    int getTemperature();

    boolean uhfBlockPermalock(String password, int readLockType, int memBank, int startAddr, String epc, int maskMem, int maskAddr, int maskLen, int blockRange, byte[] blockMask);

    boolean setGen2(Gen2Entity gen2Entity);
    Gen2Entity getGen2();

    boolean setCW(int cw);
    int getCW();

    /**
     * uhfJump2Boot, uhfStartUpdate, uhfUpdating and uhfStopUpdate form the module update sequence;
     * IUHF states that uhfStartUpdate must come before uhfUpdating.
     */
    boolean uhfJump2Boot();
    boolean uhfJump2Boot(int delay);
    boolean uhfStartUpdate();
    boolean uhfUpdating(byte[] data);
    boolean uhfStopUpdate();
    //-----------------------------------------------------------
    /**
     * 设置蓝牙连接状态回调
     * @param callback
     * @see ConnectionStatusCallback
     */
    void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);

    ConnectionStatus getConnectStatus();
    /**
     * UHF是否在盘点中
     * @return
     */
    boolean isInventorying();

    /**
     * 设置UHF盘点回调
     * @param callback
     */
    void setInventoryCallback(IUHFInventoryCallback callback);
    /**
     * The flash methods report the total and new tag counts, return the stored tags as UHFTAGInfo
     * records, and delete them all.
     */
    int getAllTagTotalFromFlash();
    boolean deleteAllTagToFlash();
    List<UHFTAGInfo> getTagDataFromFlash();
    int getNewTagTotalFromFlash();

    BleDevice.BleDeviceInfo getBleDeviceInfo();

    /**
     * Returns an int, while setFastID and setTagFocus take a boolean.
     */
    int getFastID();
    int getTagfocus();
    boolean isSupportRssi();
    /**
     * Stores a byte array under the slot idx; getUserSetting reads back from the same slot number.
     */
    boolean setUserSetting(int idx, byte[] data);
    byte[] getUserSetting(int idx);

    boolean triggerBeep(int n);
}
