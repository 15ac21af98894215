package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.HF14443RequestEntity;
import com.rscja.deviceapi.exception.RFIDArgumentException;

/**
 * ISO 14443 type A cards on the HF module of the R1 reader.
 */
public interface IHF14443A {
    HF14443RequestEntity requestTypeA();

    HF14443RequestEntity requestTypeA(int option);

    boolean authentication(byte authMode, byte addr, byte[] password) throws RFIDArgumentException;

    byte[] readBlock(byte addr);

    boolean writeBlock(byte addr, byte[] data) throws RFIDArgumentException;

    byte[] ratsTypeA();

    byte[] cpuCommand(byte[] commandData);
}
