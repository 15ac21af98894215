/*
 * Stand-in of one symbol the IA decode library decoded.
 */
package com.imagealgorithmlab.barcode;

public class SymbologyData {
    private final byte[] bytes;
    private final int code;
    private final String name;
    private final int decodeTime;

    public SymbologyData(byte[] bytes, int code, String name, int decodeTime) {
        this.bytes = bytes;
        this.code = code;
        this.name = name;
        this.decodeTime = decodeTime;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getByteCount() {
        return bytes.length;
    }

    public String getData() {
        return new String(bytes);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getDecodeTime() {
        return decodeTime;
    }
}
