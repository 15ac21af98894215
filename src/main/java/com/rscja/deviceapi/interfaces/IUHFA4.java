package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * An A4 reader over any link (RS232 or network): the UHF calls, its antennas, the reader's own
 * settings and its outputs and inputs.
 */
public interface IUHFA4 extends IUHF, IUHFURAxExtend, IMultipleAntenna {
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
