/*
 * Holds a power flag, false until a subclass sets it; other code can only read it.
 */
package com.rscja.team.mtk.deviceapi;

public abstract class PoweredDevice {
    protected boolean powerOn = false;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    PoweredDevice() {

    }

    public boolean isPowerOn() {
        return powerOn;
    }

    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
