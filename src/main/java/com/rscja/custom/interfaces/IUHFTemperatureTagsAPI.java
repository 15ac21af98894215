/*
 * Declares temperature tag operations without tying them to a reader type. Most operations come in
 * two forms: one acts on the tag chosen by the filter, the other takes no filter. Results come
 * back in three ways: as a boolean success with the values written into a float array the caller
 * supplies, as a list of TagState, or as a TemperatureResult.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.UHFTemperatureTagsAPI;

import java.util.List;

/**
 * Temperature tags: register file, single reads, logging, tag state, EPC+temperature inventory.
 * Each filtered form takes the filter bank, its bit address, bit length and hex data.
 */
public interface IUHFTemperatureTagsAPI {

    boolean initRegFile(int bank, int ptr, int cnt, String data);

    /**
     * The read temperature goes into the caller's temperatures array rather than being returned;
     * the boolean only tells success.
     */
    boolean readTagTemp(int bank, int ptr, int cnt, String data, float[] temperatures);

    boolean startLogging(float minTemperature, float maxTemperature, int logInterval, int areaTempTimes);

    boolean startLogging(int bank, int ptr, int cnt, String data, float minTemperature, float maxTemperature, int logInterval, int areaTempTimes);

    boolean stopLogging(String password);

    boolean stopLogging(int bank, int ptr, int cnt, String data, String password);

    List<UHFTemperatureTagsAPI.TagState> checkTagState();

    List<UHFTemperatureTagsAPI.TagState> checkTagState(int bank, int ptr, int cnt, String data);

    boolean setEPCAndTemperatureMode();

    void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback callback);

    UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int bank, int ptr, int cnt, String data, int startTagIndex, int readCount);

    UHFTemperatureTagsAPI.TemperatureResult readMultipleTemperature(int startTagIndex, int readCount);

    /**
     * As with readTagTemp, voltages is filled by the implementation and the boolean reports
     * success.
     */
    boolean readTagVoltage(int bank, int ptr, int cnt, String data, float[] voltages);

    boolean readTagVoltage(float[] voltages);
}
