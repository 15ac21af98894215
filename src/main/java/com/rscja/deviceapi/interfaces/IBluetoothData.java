package com.rscja.deviceapi.interfaces;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

/**
 * 连接到蓝牙模块时，实现接收和发送数据
 *
 */
public interface IBluetoothData extends ISendData {
    /**
     * 发送
     *
     * @param cmd 要发送的数据
     * @param timeOutSec 超时时间，单位是秒
     * @return 返回设备发过来的数据
     */
    UhfDataHandleBase.CmdInfo sendAndReceive(byte[] cmd, int timeOutSec);

    /**
     * 发送，和特征值的权限相关，如果特征值是可写得，则有返回值，如果是只读的，则没有返回值
     *
     * @param cmd 要发送的数据
     * @return true，发送成功，false，发送失败
     */
    boolean send(byte[] cmd);

    /**
     * 接收
     *
     * @return
     */
    UhfDataHandleBase.CmdInfo getTagCmd();

    /**
     * 获取RFID设备地址
     *
     * @return
     */
    String getBluetoothDeviceAddress();

    /**
     * 判断是否支持信号强度值
     *
     * @return
     */
    boolean isSupportRssi();
}
