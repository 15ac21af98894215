package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * An A8 reader on a serial port (RS232): the UHF calls, its antennas, the reader's own settings,
 * its outputs 3 and 4 and its inputs.
 */
public interface IRFIDWithUHFA8RS232 extends IUHF, IUHFURAxExtend, IMultipleAntenna {
    /**
     * 设置串口
     */
    void setUart(String uart);

    String getEthernetMac();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    /**
     * 获取输入口的状态
     */
    List<GPIStateEntity> inputStatus();
}
