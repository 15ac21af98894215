/*
 * Adds a tamper-alarm inventory to the UART UHF reader: it sets the mode, reads tags into a
 * UHFTAGInfo, and parses a raw char frame into the same type.
 */
package com.rscja.custom.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * UART reader with an EPC+tamper alarm inventory mode.
 */
public interface IRFIDWithUHFUARTUAE extends IUHFOfAndroidUart {

    boolean setEPCAndTamperAlarmMode();

    boolean setEPCAndTamperAlarm();

    UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingleTag);

    UHFTAGInfo ParseEPCAndTamperAlarm(char[] data);
}
