package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;

import java.util.List;

/**
 * GPIO control: the four output ports and both Wiegand data lines each have a separate On/Off
 * method. inputStatus returns the input states as a list, and setGPIStateReverse sets whether they
 * are inverted.
 */
public interface IURA4Gpio {

    /**
     * 开启GPIO状态线程
     */
    public void startGPIOStateThread();

    /**
     * 停止GPIO状态线程
     */
    public void stopGPIOStateThread();

    /**
     * 设置GPIO状态回调
     * @param gpiStateCallback
     */
    public void setGPIStateCallback(IGPIStateCallback gpiStateCallback);

    /**
     * 获取输入
     * @return
     */
    public List<GPIStateEntity> inputStatus();

    /**
     * 开启输出端口1
     * @return
     */
    public boolean output1On();

    /**
     * 关闭输出端口1
     * @return
     */
    public boolean output1Off();

    /**
     * 开启输出端口2
     * @return
     */
    public boolean output2On();

    /**
     * 关闭输出端口2
     * @return
     */
    public boolean output2Off();

    /**
     * 开启输出端口3
     * @return
     */
    public boolean output3On();

    /**
     * 关闭输出端口3
     * @return
     */
    public boolean output3Off();

    /**
     *  开启输出端口4
     * @return
     */
    public boolean output4On();

    /**
     *  关闭输出端口4
     * @return
     */
    public boolean output4Off();

    /**
     * 打开 Wiegand数据线 0
     * @return
     */
    public boolean outputWgData0On();

    /**
     * 关闭 Wiegand数据线 0
     * @return
     */
    public boolean outputWgData0Off();

    /**
     * 打开 Wiegand数据线 1
     * @return
     */
    public boolean outputWgData1On();

    /**
     * 关闭 Wiegand数据线 1
     * @return
     */
    public boolean outputWgData1Off();

    /**
     * 设置GPIO状态取反
     * @param reverse
     */
    public void setGPIStateReverse(boolean reverse);
}
