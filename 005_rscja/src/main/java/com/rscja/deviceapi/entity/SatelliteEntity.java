package com.rscja.deviceapi.entity;

/**
 * A satellite with its number and signal as strings. lastTime stays 0 when the two-argument
 * constructor is used.
 */
public class SatelliteEntity {

    public SatelliteEntity(String number, String signal) {
        this.mNumber = number;
        this.mSignal = signal;
    }

    public SatelliteEntity(String number, String signal, long lastTime) {
        this.mNumber = number;
        this.mSignal = signal;
        this.lastTime = lastTime;
    }

    private String mNumber;

    private String mSignal;

    private long lastTime;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getSignal() {
        return mSignal;
    }

    public void setSignal(String signal) {
        this.mSignal = signal;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        // Any non-null argument is cast to SatelliteEntity, and mNumber must be non-null for this
        // call.
        return mNumber.equals(((SatelliteEntity) o).getNumber());
    }
}
