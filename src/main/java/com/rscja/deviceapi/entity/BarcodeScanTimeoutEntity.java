/*
 * Holds a barcode scan timeout together with a flag saying whether it should be saved. Both fields
 * stay mutable through their setters.
 */
package com.rscja.deviceapi.entity;

/**
 * 读条码超时时间
 */
public class BarcodeScanTimeoutEntity {

    //延时时间
    private int timeout;

    //是否保存
    private boolean save;

    /**
     * With this constructor, save keeps its default of false.
     */
    public BarcodeScanTimeoutEntity(int timeout)
    {
        this.timeout = timeout;
    }

    public BarcodeScanTimeoutEntity(int timeout,boolean save) {
        this.save = save;
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
