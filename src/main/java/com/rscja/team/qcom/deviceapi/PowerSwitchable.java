/*
 * Holds a power-state flag that subclasses share; setting it switches no hardware.
 */
package com.rscja.team.qcom.deviceapi;

public abstract class PowerSwitchable {
    public boolean powerOn=false;

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
