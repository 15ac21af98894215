package com.rscja.deviceapi.interfaces;

/**
 * What every HF reader shares: power it on and off.
 */
public interface IRFIDBase {
    boolean init();

    boolean free();
}
