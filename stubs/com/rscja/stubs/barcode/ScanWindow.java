/*
 * Stand-in of what lies in front of the scan window of the device's barcode engines: the label a
 * test holds there. The engines' stand-ins (the DeviceAPI Barcode_1D/2D calls, the vendor decoder
 * SDKs and the scanner service) decode the label they find there; with the window empty they
 * read nothing.
 */
package com.rscja.stubs.barcode;

public final class ScanWindow {

    private static byte[] data;
    private static int symbology;
    private static String name;

    private ScanWindow() {
    }

    /** Holds a label in front of the window: its data, and its symbology as the engine names it. */
    public static synchronized void place(String label, int symbologyId, String symbologyName) {
        data = label.getBytes();
        symbology = symbologyId;
        name = symbologyName;
    }

    public static synchronized void clear() {
        data = null;
    }

    /** The label's data, or null when the window is empty. */
    public static synchronized byte[] data() {
        return data == null ? null : data.clone();
    }

    public static synchronized int symbology() {
        return symbology;
    }

    public static synchronized String name() {
        return name;
    }
}
