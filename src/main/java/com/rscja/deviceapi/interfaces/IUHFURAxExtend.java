package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.WifiConfig;

import java.util.List;

/**
 * Extra controls for networked readers: GPIO, network setup, beeper, CSN and upgrading the UHF
 * service.
 */
public interface IUHFURAxExtend
{

    /**
     * Sets each listed GPO output on or off as given by its entry.
     */
    void outputOnAndOff(List<GPOEntity> list);

    /**
     * Turns the reverse setting for GPI state on or off.
     */
    void setGPIStateReverse(boolean state);
    /**
     * 获取uhf service版本
     * @return
     */
    String getUHFServiceVersion();

    /**
     * 设置ip
     * @param readerIPEntity
     * @return
     */
    boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity);

    /**
     * 设置wifi连接
     * @param wifiConfig
     * @return
     */
    boolean setWifiConfigInfo(WifiConfig wifiConfig);

    /**
     * 设置uhf端口号
     * @param port 0-65535
     * @return
     */
    boolean setUHFServicePort(int port);

    /**
     * 获取当前连接的Wifi信息
     * @return
     */
    String getWifiInfo();

    /**
     * 开启wifi
     * @return
     */
    boolean openWifi();

    /**
     * 关闭wifi
     * @return
     */
    boolean closeWifi();

    /**
     * 获取android设备硬件版本
     * @return
     */
    String getAndroidDeviceHardwareVersion();

    /**
     * 准备升级UHF服务
     */
    void readyUpgradeUHFService();

    /**
     * 写入UHF服务更新数据
     * @param data
     * @return
     */
    boolean setUpgradeUHFServiceData(byte[] data);

    /**
     * 开始升级UHF服务
     * @return
     */
    boolean startUpgradeUHFService();

    /**
     * Sets the callback that receives the tags found during continuous inventory;
     * setGPIStateCallback below takes the GPI state callback.
     */
    void setInventoryCallback(IUHFInventoryCallback iuhfInventoryCallback);

    void setUpgradeProgress(IUpgradeProgress iUpgradeProgress);

    void setGPIStateCallback(IGPIStateCallback callback);

    /**
     * 获取以太网连接ip配置信息
     * @return 当前已连接ip信息
     */
    String getEthernetIpConfig();

    /**
     * 当前已连接wifi网络ip配置信息
     * @return 当前已连接wifi网络ip配置信息
     */
    String getWifiIpConfig();

    /**
     * Restarts the device, so the connection will drop.
     */
    boolean rebootDevice();

    /**
     * 设置以太网连接的ip地址为动态分配
     * @return  true or fale
     */
    boolean setEthernetIpDynamicAssign();

    /**
     * 获取RFID读写设备当前的ip信息
     * @return RFID读写设备当前的ip信息
     */
    ReaderIPEntity getReaderCurrentIp();

    /**
     * 关闭蜂鸣音
     */
    void setBuzzerOff();

    /**
     * 开启蜂鸣音
     *
     * @param time 时间间隔 单位秒
     */
    void setBuzzerOn(int time);

    /**
     * 停止蜂鸣器
     * @return
     */
    boolean disableBeep();

    /**
     * 查询蜂鸣器状态
     * @return
     */
    boolean isEnableBeep();

    /**
     * 启动蜂鸣器
     * @return
     */
    boolean enableBeep();

    /**
     * 用户可以通过userAddr(开始地址)和userWordCnt(需要读取数据的长度)设置capRfData(需要盘存数据)
     * @param inventoryModeEntity
     * @return
     */
    boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity);

    /**
     * setCsn() writes the CSN string, and getCsn() reads it back.
     */
    boolean setCsn(String data);

    String getCsn();
}
