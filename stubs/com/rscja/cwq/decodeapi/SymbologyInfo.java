/*
 * Stand-in of the maker's own 2D decode library: one decode's outcome (1 decoded, 0 timeout,
 * -1 canceled), its data and its time.
 */
package com.rscja.cwq.decodeapi;

public class SymbologyInfo {
    private final int resultCode;
    private final byte[] data;
    private final int decodeTime;

    public SymbologyInfo(int resultCode, byte[] data, int decodeTime) {
        this.resultCode = resultCode;
        this.data = data;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getBarcodeData() {
        return data == null ? null : new String(data);
    }

    public byte[] getBarcodeBytesData() {
        return data;
    }

    public int getDecodeTime() {
        return decodeTime;
    }
}
