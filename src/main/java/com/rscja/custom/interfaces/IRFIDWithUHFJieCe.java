/*
 * Adds sensor tag operations to the UART UHF reader. Most of them address one tag by EPC with an
 * access password and power, and return the read value as a string or a write success flag. The
 * inventory calls return only a boolean, and their TempTagInfo results are fetched separately
 * through the matching uhfGetTempTagReceived method, one for each inventory kind.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.UHFSensorCalibrationAPI;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Sensor tags: codes and calibration data of a tag by EPC, and the sensor tag inventory.
 */
public interface IRFIDWithUHFJieCe extends IUHFOfAndroidUart {

    String readSensorCode(String epc, int pwd, int power);

    String readCalibrationData(String epc, int pwd, int power);

    String readOnChipRSSI(String epc, int pwd, int power);

    String readTempertureCode(String epc, int pwd, int power);

    String readOnChipRSSIAndTempCode(String epc, int pwd, int power);

    boolean inventoryTempTag(int pwd, int power);

    UHFSensorCalibrationAPI.TempTagInfo uhfGetTempTagReceived();

    boolean writeCalibrationData(String epc, int pwd, int power, String data);

    boolean inventoryTempTag_OnChipRSSI_TempeCode(int pwd, int power);

    UHFSensorCalibrationAPI.TempTagInfo uhfGetTempTagReceived_OnChipRSSI_TempeCode();
}
