/*
 * Declares ISO 15693 calls in which read, write, writeAFI and writeDsfid take an
 * HF15693RequestEntity, the type request15693 returns, while the two lock methods take no tag
 * argument.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.HF15693RequestEntity;

/**
 * ISO 15693 tags on the HF module of the R1 reader.
 */
public interface IHF15693 {
    HF15693RequestEntity request15693();

    byte[] read(HF15693RequestEntity requestEntity, int startAddr);

    boolean write(HF15693RequestEntity requestEntity, int startAddr, byte[] data);

    boolean writeAFI(HF15693RequestEntity requestEntity, byte afi);

    boolean lockAFI();

    boolean writeDsfid(HF15693RequestEntity requestEntity, byte dsfid);

    boolean lockDsfid();
}
