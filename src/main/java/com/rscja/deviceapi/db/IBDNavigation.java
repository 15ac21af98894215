/*
 * Declares the navigation receiver contract: opening and closing the link, sending raw bytes,
 * reading the last fix, UTC time, satellite counts and time to first fix, registering listeners
 * and switching start mode.
 */
package com.rscja.deviceapi.db;

import com.rscja.deviceapi.BDNavigation.BDLocationListener;
import com.rscja.deviceapi.BDNavigation.BDStartModeEnum;
import com.rscja.deviceapi.BDNavigation.BDStatusListener;
import com.rscja.deviceapi.BDNavigation.TestResultRawData;
import com.rscja.deviceapi.entity.BDLocation;

import java.util.Date;

public interface IBDNavigation {
	boolean open();
	boolean close();
	boolean writeData(byte[] mValue);
	BDLocation getLastLocation();
	Date getLastUTCDateTime() ;
	int getLastSatelliteUCount();
	int getLastsatelliteVCount() ;
	int getTimeToFirstFix() ;
	void addBDStatusListener(BDStatusListener listener);
	void addBDLocationListener(BDLocationListener listener) ;
	void addTestBDRawDataListener(TestResultRawData listener) ;
	void changeBDStartMode(BDStartModeEnum mode);

}
