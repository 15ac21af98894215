package com.rscja.deviceapi.interfaces;

/**
 * The PSAM module: power it on (resetting its card) and off, send APDUs to the card in a slot,
 * upgrade its firmware.
 */
public interface IPSAM {
    boolean init();

    boolean free();

    String executeCmd(String command, String path);

    boolean Upgrade(int block, int len, int count, byte[] data);

    boolean isPowerOn();
}
