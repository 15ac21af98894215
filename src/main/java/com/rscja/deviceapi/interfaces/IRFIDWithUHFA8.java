package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * The A8 reader board driven from the Android UART: its antennas, its outputs 3 and 4 and its
 * inputs.
 */
public interface IRFIDWithUHFA8 {
    /**
     * 设置天线的启用状态
     */
    boolean setANT(List<AntennaState> antStatus);

    /**
     * 获取天线的启用状态
     */
    List<AntennaState> getANT();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    /**
     * 获取输入口的状态
     */
    List<GPIStateEntity> inputStatus();
}
