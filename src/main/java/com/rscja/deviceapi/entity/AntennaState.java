/*
 * Pairs an antenna port, fixed at construction, with an enabled flag that setEnable can change
 * later.
 */
package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntennaEnum;

/**
 * Whether an antenna of the reader is enabled.
 */
public class AntennaState {
    /**
     * Has no setter, so an instance always describes the port it was built with.
     */
    private AntennaEnum antennaName;
    private boolean enable;

    public AntennaState(AntennaEnum antennaName, boolean enable) {
        this.antennaName = antennaName;
        this.enable = enable;
    }

    public AntennaEnum getAntennaName() {
        return antennaName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
