package com.rscja.custom.interfaces;

/**
 * Request frames and reply parsing for temperature tags read through a Bluetooth reader: register
 * file init, temperature and voltage reads, logging start, stop and state, and the EPC plus
 * temperature inventory mode. Each request returns a whole frame; each response method takes the
 * whole reply frame.
 */
public interface IUHFProtocolParseBLE {
    byte[] initRegFileRequest(char memBank, int startAddr, int dataLength, byte[] data);

    boolean initRegFileResponse(byte[] recvData);

    byte[] readTagTempRequest(char memBank, int startAddr, int dataLength, byte[] data);

    boolean readTagTempResponse(byte[] recvData, float[] readTemp);

    byte[] startLoggingRequest(int memBank, int startAddr, int dataLength, byte[] data, float deltaTempThd, float deltaTempSlope, int minuteInternal, int minuteDelay);

    boolean startLoggingResponse(byte[] recvData);

    byte[] stopLoggingRequest(int memBank, int startAddr, int dataLength, byte[] data, byte[] realData);

    boolean stopLoggingResponse(byte[] recvData);

    byte[] checkTagStateRequest(int memBank, int startAddr, int dataLength, byte[] data);

    int checkTagStateResponse(byte[] recvData);

    byte[] readMultipleTemperatureRequest(int memBank, int startAddr, int dataLength, byte[] data, int lastSeconds, int delaySeconds);

    int readMultipleTemperatureResponse(byte[] recvData, int[] Logstage, int[] Knum, float[] fTemperVal);

    byte[] readTagVoltageRequest(int memBank, int startAddr, int dataLength, byte[] data);

    boolean readTagVoltageResponse(byte[] recvData, float[] voltVal);

    byte[] setEPCAndTemperatureModeRequest(char mode, int offset, int dataLength, int data);

    boolean setEPCAndTemperatureModeResponse(byte[] recvData);
}
