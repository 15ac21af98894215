package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.entity.LowBatteryEntity;
import com.rscja.deviceapi.exception.LowBatteryException;

/**
 * Android & Uart
 */
public interface IUHFOfAndroidUart extends IUHF {

    /**
     * 获取硬件版本号
     *
     * @return
     */
    public String getHardwareVersion();

    /**
     * 设置UHF的串口名字
     *
     * @param serialName 串口名字， X1-M4,串口名字："/dev/ttyMT3"：波特率：115200
     */
    public void setUart(String serialName);

    /**
     * 上电和下电使用系统接口来实现，通过init初始化的时候，会先检测当前模块是否已上电，
     * 1,如果已上电，则不会执行此指令，然后自动向模块发送一条获取版本号的命令。
     * 2,如果未上电，则会给模块上电，上电完毕后，会自动向模块发送一条获取版本号的命令；
     * 收到版本号后，证明这里服务可以正常启动，如果找不到设备，或者模块未启动，则会认为服务启动失败；
     * 在free时，自动下电，并在下次启动时，会重新初始化串口和重新上电。还有一些设备是不支持此方式的上下电
     * （需要加载驱动的设备），还有一些设备的驱动已在适前处理好，所以不需要上层去控制上下电。在有些机型的定制版本，
     * 是不支持此方式的上下电的，具体情况请联系我们
     *
     * @param context
     */
    public void setPowerOnBySystem(Context context);

    /**
     * <div class="origin">
     * 添加功能说明：系统对象通过此方法获取错误码，判断初始化的状态是否正常
     * </div>
     *
     * @return 0  表示正常,1 表示uhf没有上电. 2 表示串口数据传输错误,3表示串口名称配置错误,4表示IO访问权限失败
     */
    public int getErrCode();


    /**
     * 判断当前模块是否启动
     *
     * @return
     */
    public boolean isPowerOn();

    /**
     * 设置UHF低电量监听器
     *
     * @param context
     * @param lowBatteryEntity     电池电量预警范围
     * @param onLowBatteryListener
     * @throws LowBatteryException Build.VERSION.SDK_INT < Build.VERSION_CODES.M
     */
    public void setOnLowBatteryListener(Context context, LowBatteryEntity lowBatteryEntity, OnLowBatteryListener onLowBatteryListener) throws LowBatteryException;


}
