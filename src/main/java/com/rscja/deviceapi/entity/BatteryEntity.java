package com.rscja.deviceapi.entity;

/**
 * The battery voltage, in mV, reported to OnLowBatteryListener.
 */
public class BatteryEntity {
    private int voltage;

    public BatteryEntity(int voltage) {
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }
}
