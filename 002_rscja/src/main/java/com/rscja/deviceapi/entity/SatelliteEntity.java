/*
 * Stores one satellite's number and signal strings, plus a timestamp for when they were last
 * updated. Identity rests on the number alone, so instances can serve as set or map keys keyed by
 * satellite.
 */
package com.rscja.deviceapi.entity;

public class SatelliteEntity {
    private String mNumber; //卫星编号
    private String mSignal; //卫星信号

    private long lastTime;//上次该参数更新的时间戳
    public SatelliteEntity(String mNumber, String mSignal) {
        this.mNumber = mNumber;
        this.mSignal = mSignal;
    }
    /**
     * The two-argument constructor leaves lastTime at 0.
     */
    public SatelliteEntity(String mNumber, String mSignal,long lastTime) {
        this.mNumber = mNumber;
        this.mSignal = mSignal;
        this.lastTime = lastTime;
    }

    public long getLastTime(){
        return lastTime;
    }
    public void setLastTime(long lastTime){
        this.lastTime = lastTime;
    }
    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public String getSignal() {
        return mSignal;
    }

    public void setSignal(String mSignal) {
        this.mSignal = mSignal;
    }

    /**
     * Only mNumber is compared; two entries with the same number but different signal or lastTime
     * are equal, and two null numbers are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SatelliteEntity)){
            return false;
        }
        String otherNumber = ((SatelliteEntity) obj).getNumber();
        if (mNumber == null ? otherNumber != null : !mNumber.equals(otherNumber)){
            return false;
        }
        return true;
    }

    /**
     * Uses the same single field as equals, so equal objects hash alike; a null number hashes to
     * 0.
     */
    @Override
    public int hashCode() {
        return mNumber == null ? 0 : mNumber.hashCode();
    }
}
