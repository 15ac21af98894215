package com.rscja.deviceapi.interfaces;

/**
 * UHF reader with the RLM module on the device UART (QcomUhfReader): the tag calls that name the tag by its UII
 */
public interface IRFIDWithUHFRLM {

    String readData(String accessPassword, int memBank, int ptr, int cnt, String tagUii);

    boolean writeData(String accessPassword, int memBank, int ptr, int cnt, String data, String tagUii);

    boolean killTag(String accessPassword, String tagUii);

    boolean lockMem(String accessPassword, String tagUii, String selData);

    boolean startInventoryTag(int flags, int qValue, int session);

    String inventorySingleTagUii();
}
