/*
 * Pairs one antenna port with a power value through plain getters and setters, with no checks on
 * either.
 */
package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntennaEnum;

/**
 * The power of one antenna, in dBm.
 */
public class AntennaPowerEntity {
    private AntennaEnum ant;
    /**
     * Stays 0 until setPower is called.
     */
    private int power;

    public AntennaEnum getAnt() {
        return ant;
    }

    public void setAnt(AntennaEnum ant) {
        this.ant = ant;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
