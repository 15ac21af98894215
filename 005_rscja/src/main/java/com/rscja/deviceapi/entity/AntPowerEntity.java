package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntEnum;

/**
 * The power of one antenna of a fixed reader, in dBm.
 */
public class AntPowerEntity {
    private AntEnum ant;
    private int power;

    public AntEnum getAnt() {
        return ant;
    }

    public void setAnt(AntEnum ant) {
        this.ant = ant;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
