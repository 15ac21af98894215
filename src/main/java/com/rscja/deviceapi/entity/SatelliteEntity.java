/*
 * Records one satellite's number and signal as strings, with an optional last-seen time. equals
 * and hashCode both use only the number, so in a set or map a newer reading for the same satellite
 * counts as the same entry as an older one, whatever its signal or time.
 */
package com.rscja.deviceapi.entity;

public class SatelliteEntity {

    /**
     * Leaves lastTime at 0.
     */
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
        if (null == o || !(o instanceof SatelliteEntity)) {
            return false;
        }
        // Only a SatelliteEntity argument is compared, by number; two null numbers count as equal.
        String other = ((SatelliteEntity) o).getNumber();
        return mNumber == null ? other == null : mNumber.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal entries hash alike; a null number hashes to 0.
        return mNumber == null ? 0 : mNumber.hashCode();
    }
}
