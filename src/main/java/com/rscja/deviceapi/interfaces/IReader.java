package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.BarcodeResult;

/**
 * 读码器公共的方法
 *
 */
@SuppressWarnings("JavaDoc")
public interface IReader {

    /**
     * 更新STM32固件状态
     */
    public static final char UPDATE_STM32 = 0x00;

    /**
     * 获取STM32固件版本号
     *
     * @return 版本号
     */
    public String getSTM32Version();

    /**
     * 获取电池电量,
     * unit: percentage %
     *
     * @return 0,表示没有电量， 1，表示电量低， 10，记录使用， 15，表示一半电量，20，表示电量充足 ，最高值为100
     */
    public int getBattery();

    /**
     * 开关扫码头蜂鸣器
     *
     * @param enable true: is enable, or false is disable
     * @return true:success，false:failure
     */
    public boolean setBeep(boolean enable);

    /**
     * 触发蜂鸣器
     *
     * @param mesc 蜂鸣时间(毫秒)
     * @return false:失败， true:成功
     */
    public boolean triggerBeep(int mesc);

    /**
     * 扫码
     *
     * @return result
     */
    public String scanBarcode();

    /**
     * 扫码
     *
     * @return 返回二进制的数据
     */
    public byte[] scanBarcodeToBytes();

    /**
     * 条形码在SSIID中的标志
     *
     * @param isSSIID
     * @return
     */
    public boolean setBarcodeTypeInSSIID(boolean isSSIID);

    /**
     * 获取条码在SSIID填充的标志
     *
     * @return -1, 失败  0, 条码在bits0-6   1, 条码在bits8-15
     */
    public int getBarcodeTypeInSSIID();

    /**
     * 开始扫描，需要配合stopScanBarcode使用
     *
     * @return
     */
    public BarcodeResult startScanBarcode();

    /**
     * 设置扫码参数
     *
     * @return
     */
    public boolean setParameter(byte[] cmdBytes, byte[] valueBytes);

    /**
     * 获取扫码参数
     * @cmdBytes 参数
     * @return
     */
    ///有些需要返回byte数组，有个的需要返回int
    public byte[] getParameter(byte[] cmdBytes);

    /**
     * 监听按键事件回调
     *
     * @param keyCallback
     */
    public void setKeyEventCallback(KeyEventCallback keyCallback);

    /**
     * 打开左灯
     *
     * @return
     * @throws IllegalStateException 设备没初始化
     */
    boolean openLed();

    /**
     * 关闭左灯
     *
     * @return
     * @throws IllegalStateException 设备没初始化
     */
    boolean closeLed();

    /**
     * 闪烁左灯
     *
     * @param onTime  设置灯打开时间   单位： 10毫秒
     *                例如：25，表示250毫秒  0、1等同于10毫秒
     * @param offTime 设置灯关闭时间   单位： 10毫秒
     *                例如：25，表示250毫秒  0、1等同于10毫秒
     * @param times   设置闪烁次数    有效范围：1~255    0：表示闪烁无数次
     * @return
     * @throws IllegalStateException 设备没初始化
     */
    boolean blinkOfLed(int onTime, int offTime, int times);
}
