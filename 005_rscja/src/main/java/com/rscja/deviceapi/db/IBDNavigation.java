/*
 * Declares the navigation operations: open and close, raw writes, status, location and raw-data
 * listeners, the last fix, UTC time, satellite counts, time to first fix and start-mode changes.
 */
package com.rscja.deviceapi.db;

import com.rscja.deviceapi.BDNavigation;
import com.rscja.deviceapi.entity.BDLocation;

import java.util.Date;

public interface IBDNavigation {

    boolean writeData(byte[] data_write);

    Date getLastUTCDateTime();

    int getLastSatelliteUCount();

    int getLastsatelliteVCount();

    int getTimeToFirstFix();

    void addBDStatusListener(BDNavigation.BDStatusListener statusListener);

    void addTestBDRawDataListener(BDNavigation.TestResultRawData testResultRawData);

    BDLocation getLastLocation();

    boolean open();

    boolean close();

    void addBDLocationListener(BDNavigation.BDLocationListener locationListener);

    void changeBDStartMode(BDNavigation.BDStartModeEnum startMode);
}
