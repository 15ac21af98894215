package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.BleDevice;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description 蓝牙设备API
 */
public interface IBleDevice {

    void connect();

    /**
     * Same as connect(), but status changes are also reported to the given callback.
     */
    void connect(ConnectionStatusCallback<Object> callback);

    void disconnect();

    /**
     * 是否支持接收设备返回的rssi信号
     * @param isSupport
     */
    void setSupportRssi(boolean isSupport);

    /**
     * 跳转到主板的boot
     *
     * @return
     */
    boolean uhfJumpToMainboardBoot();

    /**
     * 远程设置本机的蓝牙名称
     *
     * @param newName 不支持中文
     * @return
     */
    boolean setRemoteBluetoothName(String newName);

    /**
     * 获取蓝牙版本，不可单独调用
     *
     * @return Map
     */
    HashMap<String, String> getBluetoothVersion();

    /**
     * 获取蓝牙版本,不可单独调用
     *
     * @return
     */
    String getBleHardwareVersion();

    /**
     * 单标签灯定位停止
     */
    boolean stopLocation();

    /**
     * 单标签灯位定,调用后不会返回数据,需关闭灯位定才能返回,一边读卡一边查找标签灯
     *
     * @param epc      EPC号
     * @param bank     过滤的数据区
     * @param ptr      过滤的起始地址
     * @param callback
     * @return
     */
    boolean startLocation(String epc, int bank, int ptr, IUHFLocationCallback callback);


    /**
     * 获取主板版本
     *
     * @return
     */
    String getMainboardVersion();

    /**
     * 获取电池电量,0-100
     *
     * @return 获取值为-1时表示获取电池失败
     */
    int getBattery();


    /**
     * 设置UHF的BEEP开关。该方法设置对所有读取的標籤均有效。
     * @param beep
     * @return
     */
    boolean setBeep(boolean beep);

    /**
     * The two-argument form also saves the switch to the reader's flash.
     */
    boolean setBeep(boolean beep, boolean saveToFlash);

    /**
     * Sounds the reader's beeper for this many milliseconds.
     */
    boolean triggerBeep(int durationMs);

    /**
     * 获取UHF的BEEP开关
     *
     * @return -1 接口调用失败(蓝牙断开) ；0 关闭; 1 开启
     */
    int getBeep();

    /**
     * 独立扫条码
     *
     * @return
     */
    String scanBarcode();

    /**
     * 独立扫条码
     * @return 返回的为原始的数组
     */
    byte[] scanBarcodeToBytes();

    /**
     * 设置物理键的事件通知，
     * 注意：如果改变物理键的按下状态，需要修改为同一个类的实例对象,且不能重复设置
     *
     * @param callback
     */
    void setKeyEventCallback(KeyEventCallback callback);

    int getPower();

    /**
     * This method does not state the range of power.
     */
    boolean setPower(int power);

    String getUhfSoftwareVersion();

    int getFrequencyMode();

    /**
     * Parameter is named region although the getter is getFrequencyMode. Both appear to use the
     * same integer code.
     */
    boolean setFrequencyMode(int region);

    boolean startInventoryTag();

    boolean stopInventory();

    /**
     * Builds the lock code string that the lockMem overloads take as their lockCode.
     */
    String generateLockCode(ArrayList<Integer> members, int mask);

    boolean lockMem(String password, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode);

    boolean lockMem(String password, String lockCode);

    /**
     * 单次盘存
     *
     * @return 盘存到的标签
     */
    UHFTAGInfo inventorySingleTag();

    String readData(String password, int membank, int address, int length);

    /**
     * Overload that first selects the tag matching filterData at filterBank and filterPtr, before
     * reading.
     */
    String readData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int membank, int address, int dataLength);

    boolean writeData(String password, int membank, int address, int dataLength, String dataWriteToUII);

    /**
     * Writes only to the tag matched by filterData at filterBank and filterPtr.
     */
    boolean writeData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int membank, int address, int dataLength, String dataWriteToUII);

    boolean writeDataToEpc(String password, int filterBank, int filterPtr, int filterCnt, String filterData, String dataWriteToUII);

    boolean writeDataToEpc(String password, String dataWriteToUII);

    /**
     * Writes dataLength words of dataToWrite at address in membank of the tag matching filterData.
     */
    boolean blockWriteData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int membank, int address, int dataLength, String dataToWrite);

    boolean eraseData(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int membank, int address, int dataLengthForWord);

    /**
     * Erases without selecting a tag, so it acts on whichever tag answers.
     */
    boolean eraseData(String password, int membank, int address, int dataLengthForWord);

    boolean setFilter(int bank, int ptr, int cnt, String filteringData);

    boolean killTag(String password);

    boolean killTag(String password, int filterBank, int filterPtr, int filterCnt, String filterData);

    boolean setProtocol(int protocol);

    int getProtocol();

    /**
     * Takes the hop interval as a float, unlike the integer setters around it.
     */
    boolean setFreHop(float frequencyInterval);

    boolean setRFLink(int profile);

    int getRFLink();

    boolean setFastID(boolean on);


    boolean setTagFocus(boolean on);

    boolean setEPCMode();

    boolean setEPCAndTIDMode();

    /**
     * Sets the inventory to read EPC, TID, and countUserBank words of USER starting at
     * startUserBank. getEPCAndTIDUserMode reads the setting back.
     */
    boolean setEPCAndTIDUserMode(int startUserBank, int countUserBank);

    /**
     * 获取TIDAndUser的模式
     *
     * @return
     */
    InventoryModeEntity getEPCAndTIDUserMode();

    /**
     * 获取温度标签的温度
     *
     * @return 单位是0.25℃
     * 当返回的温度 > 0x7FF,则温度实际值:(返回值 - 0x400) * 0.25℃
     * 当返回的温度 <= 0x7FF,则温度实际值:返回值 * 0.25℃
     */
    int getTemperature();


    /**
     * 标签数据写保护
     *
     * @param password   访问密码
     * @param filterBank 过滤的数据区
     * @param filterPtr  过滤的起始地址
     * @param filterCnt  过滤的数据长度
     * @param filterData 过滤的数据
     * @param readLock   锁定方式
     * @param bank       锁定的数据区
     * @param ptr        锁定的起始块
     * @param range      锁定的块数量
     * @param mask       块掩码
     */
    boolean uhfBlockPermalock(String password, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int bank, int ptr, int range, byte[] mask);


    /**
     * Writes all Gen2 fields at once. getGen2 returns the current values in the same entity type.
     */
    boolean setGen2(Gen2Entity gen2Entity);

    Gen2Entity getGen2();

    /**
     * The getCW levels are 0 weak, 1 medium, 2 strong. Presumably setCW uses the same scale.
     */
    boolean setCW(int cw);

    /**
     * 读取模块的CW 级别，0：弱 CW，1：中 CW，2：强 CW
     *
     * @return -1表示读取失败
     */
    int getCW();

    boolean uhfJump2Boot();

    /**
     * mode is sent as the boot command's value. The no-argument form sends 1.
     */
    boolean uhfJump2Boot(int mode);

    /**
     * 开始更新，如果成功，返回true
     *
     * @return
     */
    boolean uhfStartUpdate();

    /**
     * 更新数据，如果成功，返回true
     *
     * @param ihex
     * @return
     */
    boolean uhfUpdating(byte[] ihex);


    /**
     * 停止更新，如果成功，返回true
     *
     * @return
     */
    boolean uhfStopUpdate();

    /**
     * 用来监听和返回 连接状态
     */
    void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);

    /**
     * Returns the current status directly, separate from the ConnectionStatusCallback
     * notifications.
     */
    ConnectionStatus getConnectStatus();

    /**
     * 盘存标签是否正在运行
     * @return
     */
    boolean isInventorying();

    /**
     * 设置盘存标签的回调
     *
     * @param callback
     */
    void setInventoryCallback(IUHFInventoryCallback callback);

    /**
     * 获取Flash中所有标签的数量
     *
     * @return
     */
    int getAllTagTotalFromFlash();

    /**
     * 清除Flash中所有的标签
     *
     * @return
     */
    boolean deleteAllTagToFlash();

    /**
     * Reads the tags stored in the device flash. deleteAllTagToFlash clears them.
     */
    List<UHFTAGInfo> getTagDataFromFlash();

    /**
     * 获取Flash中新标签的数量
     *
     * @return
     */
    int getNewTagTotalFromFlash();

    BleDevice.BleDeviceInfo getBleDeviceInfo();

    /**
     * 获取快速识别(FastID)的设置
     */
    int getFastID();

    /**
     * 获取tag focus的设置
     */
    int getTagfocus();

    /**
     * 是否支持接收设备返回的rssi信号
     * @return
     */
    boolean isSupportRssi();

    /**
     * 配置用户数据
     * @param type 用户数据类型
     * @param data 用户数据
     * @return
     */
    boolean setUserSetting(int type, byte[] data);

    /**
     * 获取用户数据
     * @param type 用户数据类型
     * @return
     */
    byte[] getUserSetting(int type);
}
