package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
* UHF蓝牙设备,
* BT03,RM35,RM60
*
*/
public interface IUhfBle extends IUHF, IUhfReader, IBluetoothReader, ISingleAntenna, IHandheldRFID {

    /**
     * 获取读取到的标签信息列表，根据标签的Area、Base、Point一起查重。
     *
     * @return 获取到的标签列表
     * @deprecated 如果Inventory参数返回四个家，调用这个接口，会增大标签被识别的概率，但是照成数据列表，会存在多余的数据，请做适当的控制
     */
    @Deprecated
    List<UHFTAGInfo> readTagFromBufferList_EpcTidUser();

    /**
     * UHF升级Bootloader，从应用程序跳转到Bootloader（仅STM32部分）。
     * 发出该命令之后，读取信息中会给出升级密钥
     *
     * @return 升级信息
     */
    boolean uhfJump2BootSTM32();

    /**
     * 获取应用程序固件版本
     * @return Ex10SDK_xxxx_Vx.xx
     *        Ex10 为固件名称
     *        SDK 表示用于SDK开发
     *        xxxx 表示日期
     *        Vx.xx 表示固件的版本号
     */
    String getEx10SDKFirmware();

    /**
     * Stops a session started by startRadarLocation. It is declared again here so that the
     * Bluetooth implementation governs it.
     */
    @Override
    boolean stopRadarLocation();

    /**
     * 雷达测试
     * BT接口不用输入IP地址和端口号
     * USB接口只用输入IP地址，不用输入端口号
     * TCP接口这两个都要输入
     */
    @Override
    boolean startRadarLocation(Context context, String ipAddress, int port, int interval,
                               IUHFRadarLocationCallback locationCallback);

    /**
     * 设置是否动态测距
     * @param interval 单位s，设置为0时为关闭动态测距；设置为非0时开启动态测距
     * @return
     */
    @Override
    boolean setDynamicDistance(int interval);

    /**
     * 开始盘存标签,可以与stopInventory配合使用
     *
     * @return 立即返回，标签的盘存，则通过回调 IUHFInventoryCallback 来获取  {@link #setInventoryCallback(IUHFInventoryCallback)}
     */
    boolean startInventoryTag(InventoryParameter inventoryParameter);
}
