package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * The A4 reader board driven from the Android UART: its antennas, its four outputs, the two
 * Wiegand data lines and its inputs.
 */
public interface IRFIDWithUHFA4 {
    /**
     * 设置天线的启用状态
     */
    boolean setANT(List<AntennaState> antStatus);

    /**
     * 获取天线的启用状态
     */
    List<AntennaState> getANT();

    boolean output1On();

    boolean output1Off();

    boolean output2On();

    boolean output2Off();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    boolean outputWgData0On();

    boolean outputWgData0Off();

    boolean outputWgData1On();

    boolean outputWgData1Off();

    /**
     * 获取输入口的状态
     */
    List<GPIStateEntity> inputStatus();
}
