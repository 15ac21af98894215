/*
 * Declares frame builders and reply parsers for the settings of URx and network readers: IP and
 * destination IP, beeper status, antennas and their work time, work mode, trigger parameters, IO
 * control and antenna connection state. Each ...SendData method returns the request bytes, and the
 * matching parse... method takes the reply bytes and turns them into a boolean, a number, an
 * entity or a list. The interface only builds and parses frames; sending and receiving are left to
 * the caller.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.ReaderIPEntity;

import java.util.List;

/**
 * Request frames and reply parsing for the settings that only URx and network readers have: their
 * IP addresses, beeper, antennas, work mode, trigger mode and IO ports.
 */
public interface IUHFProtocolParseUrx {
    byte[] setReaderIpSendData(ReaderIPEntity readerIPEntity);

    boolean parseSetReaderIpData(byte[] tempdata);

    byte[] getReaderIpSendData();

    ReaderIPEntity parseGetReaderIpData(byte[] tempdata);

    byte[] setReaderDestIpSendData(ReaderIPEntity readerIPEntity);

    boolean parseSetReaderDestIpData(byte[] tempdata);

    byte[] getReaderDestIpSendData();

    ReaderIPEntity parseGetReaderDestIpData(byte[] tempdata);

    byte[] getReaderBeepStatusSendData();

    int parseGetReaderBeepStatusData(byte[] tempdata);

    /**
     * The antenna setting goes in as a raw byte array beside the antenna char, and parseGetAntData
     * likewise returns raw bytes.
     */
    byte[] setAntSendData(char antenna, byte[] tempdata);

    boolean parseSetAntData(byte[] tempdata);

    byte[] getAntSendData();

    byte[] parseGetAntData(byte[] tempdata);

    byte[] setAntWorkTimeSendData(byte ant, int time);

    boolean parseSetAntWorkTimeReceiveData(byte[] tempdata);

    byte[] getAntWorkTimeSendData(byte ant);

    int parseGetAntWorkTimeReceiveData(byte[] tempdata);

    byte[] getWorkModeSendData();

    int parseGetWorkModeReceiveData(byte[] tempdata);

    byte[] setWorkModeSendData(int mode);

    boolean parseSetWorkModeReceiveData(byte[] tempdata);

    byte[] setTriggerWorkModeParaSendData(int trigger, int triggerGPIO, int triggerTime, int debounceTime);

    boolean parseSetTriggerWorkModeParaReceiveData(byte[] tempdata);

    byte[] getTriggerWorkModeParaSendData();

    /**
     * The trigger parameters come back as a single int array, in place of the four separate values
     * passed to setTriggerWorkModeParaSendData.
     */
    int[] parseGetTriggerWorkModeParaReceiveData(byte[] tempdata);

    byte[] getIOControlSendData();

    byte[] parseGetIOControlReceiveData(byte[] tempdata);

    byte[] setIOControlSendData(byte index, byte inType, byte inValue);

    boolean parseSetIOControlReceiveData(byte[] tempdata);

    byte[] getAntennaConnectStateSendData();

    List<AntennaConnectState> parseGetAntennaConnectStateReceiveData(byte[] tempdata);
}
