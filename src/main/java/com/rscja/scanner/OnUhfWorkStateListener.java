package com.rscja.scanner;

/**
 * Told whether the scanner service's UHF inventory is running, each time that state changes.
 */
public interface OnUhfWorkStateListener {
    void uhfWorkState(boolean isWorking);
}
