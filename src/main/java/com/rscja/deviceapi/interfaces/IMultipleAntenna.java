package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;

import java.util.List;

/**
 * Antennas and their power on a reader with several antenna ports.
 */
public interface IMultipleAntenna {
    /**
     * 设置天线的启用状态
     */
    boolean setANT(List<AntennaState> antStatus);

    /**
     * 获取天线的启用状态
     */
    List<AntennaState> getANT();

    /**
     * 设置指定天线的功率
     */
    boolean setAntennaPower(AntennaEnum ant, int power);

    /**
     * 获取指定天线的功率，-1 表示获取失败
     */
    int getAntennaPower(AntennaEnum ant);

    /**
     * 获取所有天线的功率
     */
    List<AntennaPowerEntity> getAntennaPower();
}
