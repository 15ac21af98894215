package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntennaEnum;

/**
 * Whether an antenna is connected to the reader (unlike AntennaState, which tells whether it is
 * enabled).
 */
public class AntennaConnectState {
    private AntennaEnum antennaName;
    private boolean connected;

    public AntennaConnectState(AntennaEnum antennaName, boolean connected) {
        this.antennaName = antennaName;
        this.connected = connected;
    }
}
