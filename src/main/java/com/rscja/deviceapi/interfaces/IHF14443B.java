package com.rscja.deviceapi.interfaces;

/**
 * ISO 14443 type B cards on the HF module of the R1 reader.
 */
public interface IHF14443B {
    byte[] resetTypeB();

    byte[] getUidTypeB();

    byte[] sendCommand(byte[] commandData);
}
