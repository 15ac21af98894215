package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AnimalEntity;

/**
 * Low-frequency (125 kHz) cards and tags: ID cards, animal (FDX-B) and needle tags, Hitag S,
 * Hitag 1, EM4305, EM4450 and HID cards. A read that finds nothing within timeOut gives null
 * (-1 for HID).
 */
public interface IRFIDWithLF {
    boolean init();

    boolean free();

    boolean isPowerOn();

    String getHardwareVersion();

    String readDataWithIDCard(int timeOut);

    AnimalEntity readAnimalTags(int timeOut);

    String readDataWithHitagS(int timeOut);

    boolean writeDataWithHitagS(int timeOut, String data);

    String readDataWith4305Card(int timeOut);

    boolean writeDataWith4305Card(int timeOut, String data);

    int getUIDWithHID();

    String getUIDWithHitagS();

    String getUIDWith4450Card();

    boolean initWithNeedleTag();

    String readWithNeedleTag();

    int configFDXTag(char[] password, char[] animalData);

    String EM125k_ReadHitag1();
}
