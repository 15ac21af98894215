package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * An A8 reader over TCP: the UHF calls, its antennas, the reader's own settings, its outputs 3
 * and 4 and its inputs.
 */
public interface IRFIDWithUHFA8NetWork extends IUHF, IUHFURAxExtend, IMultipleAntenna {
    /**
     * 设置读写器的IP和端口
     */
    void setIPAndPort(String ip, int port);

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
