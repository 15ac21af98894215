/*
 * Gives a single entry point to the satellite receiver: getInstance builds one object whose every
 * method forwards to the BDNavigationImpl instance. Callers open the port, add status, location or
 * raw-data listeners, read the last fix, UTC time, satellite counts and time to first fix, and
 * then close the port. open and close share the object's lock; the other calls take none.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.db.BDNavigationImpl;
import com.rscja.deviceapi.db.IBDNavigation;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.deviceapi.entity.SatelliteEntity;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Date;

/**
 * The BD (BeiDou/GPS) receiver: open its serial port, follow the fix and the satellites through
 * the listeners, close it. Only the QCOM team has it; on others getInstance throws
 * ConfigurationException.
 */
public class BDNavigation implements IBDNavigation {

    /**
     * Both fields are static: single is the one wrapper and iBDNavigation its delegate, which only
     * the constructor assigns.
     */
    private static BDNavigation single = null;
    private static IBDNavigation iBDNavigation = null;

    /**
     * Private, so only getInstance builds the object. When the team check fails, the exception
     * leaves single null, so each later getInstance call runs the team check again instead of
     * caching the failure.
     */
    private BDNavigation() throws ConfigurationException {
        //qcom team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
            iBDNavigation = BDNavigationImpl.getInstance();
        else
            throw new ConfigurationException();
    }

    /**
     * Synchronized on the class, so two threads racing on the first call cannot build two wrappers
     * or assign the delegate twice.
     */
    public static synchronized BDNavigation getInstance() throws ConfigurationException {
        if (single == null) {
            single = new BDNavigation();
        }
        return single;
    }

    /** 定位监听：收到的原始数据和新的位置（复位时为null） */
    public interface BDLocationListener {
        void onDataResult(String data);

        void onLocationChanged(BDLocation location);
    }

    /** 卫星状态监听 */
    public interface BDStatusListener {
        void onBDSatelliteLocating();

        void onBDSatelliteFIX(int usedCount);

        void onBDSatelliteChanged(ArrayList<SatelliteEntity> satellites);

        void onBDSatelliteViewChanged(int viewCount);

        void onBDSatelliteUsedChanged(int usedCount);

        void onSpeed(double speedKmh);
    }

    /** 原始数据监听（测试用） */
    public interface TestResultRawData {
        void ResultALLRawData(String data);

        void ResultALLRawData(byte[] data, int length);
    }

    /** 启动方式：热启动、温启动、冷启动 */
    public enum BDStartModeEnum {
        HOT, WARM, COLD
    }

    /**
     * open and close are synchronized on this wrapper so they never overlap each other; reads and
     * listener registration go straight to the delegate without the lock.
     */
    @Override
    public synchronized boolean open() {
        return iBDNavigation.open();
    }

    @Override
    public synchronized boolean close() {
        return iBDNavigation.close();
    }

    @Override
    public boolean writeData(byte[] data) {
        return iBDNavigation.writeData(data);
    }

    @Override
    public BDLocation getLastLocation() {
        return iBDNavigation.getLastLocation();
    }

    @Override
    public Date getLastUTCDateTime() {
        return iBDNavigation.getLastUTCDateTime();
    }

    @Override
    public int getLastSatelliteUCount() {
        return iBDNavigation.getLastSatelliteUCount();
    }

    @Override
    public int getLastsatelliteVCount() {
        return iBDNavigation.getLastsatelliteVCount();
    }

    @Override
    public int getTimeToFirstFix() {
        return iBDNavigation.getTimeToFirstFix();
    }

    @Override
    public void addBDStatusListener(BDStatusListener listener) {
        iBDNavigation.addBDStatusListener(listener);
    }

    @Override
    public void addBDLocationListener(BDLocationListener listener) {
        iBDNavigation.addBDLocationListener(listener);
    }

    @Override
    public void addTestBDRawDataListener(TestResultRawData listener) {
        iBDNavigation.addTestBDRawDataListener(listener);
    }

    @Override
    public void changeBDStartMode(BDStartModeEnum mode) {
        iBDNavigation.changeBDStartMode(mode);
    }
}
