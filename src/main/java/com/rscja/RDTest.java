/*
 * Holds a process-wide raw-data switch and one static listener for byte arrays; each call to
 * setRawDataListener replaces the previous listener.
 */
package com.rscja;

/**
 * Raw data test
 */
public class RDTest {
    public static boolean rawDataEnabled = false;
    public static IRawData rawDataListener;

    public static void setRawDataListener(IRawData rawDataListener) {
        RDTest.rawDataListener = rawDataListener;
    }

    public interface IRawData {
        public void onData(byte[] data);
    }
}
