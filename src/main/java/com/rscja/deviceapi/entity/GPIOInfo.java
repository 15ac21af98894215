package com.rscja.deviceapi.entity;

/**
 * The last GPIO frame read from the reader, kept to tell when the inputs change.
 */
public class GPIOInfo {
    private byte controlWork;
    private byte[] data;
    private byte[] fullData;

    public void setControlWork(byte controlWork) {
        this.controlWork = controlWork;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFullData(byte[] fullData) {
        this.fullData = fullData;
    }
}
