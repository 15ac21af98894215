package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;

import java.util.List;

/**
 * An A4 reader on a serial port (RS232): the A4 calls, the port it is on and the reader's own
 * queries.
 */
public interface IRFIDWithUHFA4RS232 extends IUHFA4 {
    /**
     * 设置串口
     */
    void setUart(String uart);

    String getEthernetMac();

    /**
     * 获取天线的连接状态
     */
    List<AntennaConnectState> getAntennaConnectState();

    int getTagfocus();

    int getFastId();
}
