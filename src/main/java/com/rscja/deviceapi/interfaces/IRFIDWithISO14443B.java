package com.rscja.deviceapi.interfaces;

/**
 * ISO 14443 type B CPU cards: the UID, the answer to reset and APDUs, as hex text.
 */
public interface IRFIDWithISO14443B extends IRFIDBase {
    String getUID();

    byte[] getUIDBytes();

    String sendCommand(String hexCmd);

    String reset();
}
