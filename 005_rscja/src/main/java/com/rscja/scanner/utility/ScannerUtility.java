/*
 * Forwards every IScanner call unchanged to one platform implementation, chosen once when the
 * lazily built singleton is constructed: team 2 gets QcomScannerProvider's instance and team 1
 * gets ScannerUtility_mtk's. Callers obtain the shared object through getScannerInerface and then
 * call any IScanner method. None of the forwarding methods adds checks, so argument rules and
 * return values are those of the chosen delegate. The only state of its own is the delegate and a
 * static package name that setScannerPackageName replaces.
 */
package com.rscja.scanner.utility;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.team.mtk.scanner.utility.ScannerUtility_mtk;
import com.rscja.team.qcom.scanner.utility.QcomScannerProvider;

public class ScannerUtility implements IScanner{
	String TAG = "DeviceAPI_ScannerUtil";
    /**
     * volatile makes a thread that sees a non-null reference also see the fully built object,
     * which the double-checked locking in getScannerInerface relies on.
     */
    private static volatile ScannerUtility scannerInerface;
    /**
     * Static and public, so one value is shared by all callers; both setScannerPackageName and
     * direct assignment change it.
     */
    public static String scanner_pkg = "com.rscja.scanner";
    /**
     * Set only in the constructor. When the team is neither 1 nor 2 it stays null, and every
     * forwarding method below then throws NullPointerException.
     */
    private IScanner iScanner = null;

    private ScannerUtility() {
        // The team is read only here, at construction, so the delegate does not follow any later
        // change in the device info.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iScanner = QcomScannerProvider.getInstance();
        }else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iScanner = ScannerUtility_mtk.getScannerInerface();
        }
    }

	/**
	 * Double-checked locking on a volatile field.
	 */
	public static ScannerUtility getScannerInerface() {
        // The first check skips locking once the instance exists, keeping later calls cheap.
        if (scannerInerface == null) {
            synchronized (ScannerUtility.class) {
                // The second check, made under the lock, stops two threads that both passed the
                // first check from each building an instance.
                if (scannerInerface == null)
                    scannerInerface = new ScannerUtility();
            }
        }
        return scannerInerface;
    }

	public void setScannerPackageName(String packageName) {
		// Null or empty names are ignored, so the previous value, initially com.rscja.scanner,
		// stays in place.
		if (packageName==null || packageName.isEmpty())
			return;
		// An instance method writing a static field: the change is seen through every reference,
		// not just this object.
		ScannerUtility.scanner_pkg = packageName;
	}

	@Override
	public void open(Context context) {
		// The context is passed on as given. No null check happens at this level, so a null
		// context reaches the delegate.
		iScanner.open(context);
	}

	@Override
	public void close(Context context) {
		iScanner.close(context);
	}

	@Override
	public void enableFunction(Context context, int function) {
		iScanner.enableFunction(context, function);
	}

	@Override
	public void disableFunction(Context context, int function) {
		iScanner.disableFunction(context, function);
	}

	@Override
	public void startScan(Context context, int seconds) {
		iScanner.startScan(context, seconds);
	}

	@Override
	public void stopScan(Context context, int type) {
		iScanner.stopScan(context, type);
	}

	@Override
	public void enablePlaySuccessSound(Context context, boolean playSound) {
		iScanner.enablePlaySuccessSound(context, playSound);
	}

	@Override
	public void enablePlayFailureSound(Context context, boolean playSound) {
		iScanner.enablePlayFailureSound(context, playSound);
	}

	@Override
	public void enableVibrate(Context context, boolean playSound) {
		iScanner.enableVibrate(context, playSound);
	}

	@Override
	public void setOutputMode(Context context, int mode) {
		iScanner.setOutputMode(context, mode);
	}

	@Override
	public void setBarcodeEncodingFormat(Context context, int format) {
		iScanner.setBarcodeEncodingFormat(context,format);
	}

	@Override
	public void setRFIDEncodingFormat(Context context, int format) {
		iScanner.setRFIDEncodingFormat(context,format);
	}

	@Override
	public void enableEnter(Context context, boolean enable) {
		iScanner.enableEnter(context,enable);
	}

	@Override
	public void enableTAB(Context context, boolean enable) {
		iScanner.enableTAB(context,enable);
	}

	@Override
	public void setSuffix(Context context, String suffix) {
		iScanner.setSuffix(context,suffix);
	}

	@Override
	public void setPrefix(Context context, String prefix) {
		iScanner.setPrefix(context,prefix);
	}

	@Override
	public void interceptTrimLeft(Context context, int len) {
		iScanner.interceptTrimLeft(context,len);
	}

	@Override
	public void interceptTrimRight(Context context, int len) {
		iScanner.interceptTrimRight(context,len);
	}

	@Override
	public void setScanOutTime(Context context, int seconds) {
		iScanner.setScanOutTime(context,seconds);
	}

	@Override
	public void filterCharacter(Context context, String filterString) {
		iScanner.filterCharacter(context,filterString);
	}

	@Override
	public void setContinuousScanRFID(Context context, boolean enable) {
		iScanner.setContinuousScanRFID(context,enable);
	}

	@Override
	public void setContinuousScanIntervalTimeRFID(Context context, int ms) {
		iScanner.setContinuousScanIntervalTimeRFID(context,ms);
	}

	@Override
	public void setContinuousScanTimeOutRFID(Context context, int seconds) {
		iScanner.setContinuousScanTimeOutRFID(context,seconds);
	}

	@Override
	public void setUHFPower(Context context, int power) {
		iScanner.setUHFPower(context,power);
	}

	@Override
	public void setContinuousScan(Context context, boolean enable) {
		iScanner.setContinuousScan(context,enable);
	}

	@Override
	public void setContinuousScanIntervalTime(Context context, int ms) {
		iScanner.setContinuousScanIntervalTime(context,ms);
	}

	@Override
	public void setContinuousScanTimeOut(Context context, int seconds) {
		iScanner.setContinuousScanTimeOut(context,seconds);
	}

    @Override
	public void resetScan(Context context) {
        iScanner.resetScan(context);
    }

    @Override
	public void setScanKey(Context context, int mode, int keyCode[]) {
		// The array reference goes to the delegate as is; no copy is made at this level.
		iScanner.setScanKey(context,mode,keyCode);
	}

	@Override
	public void setScanFailureBroadcast(Context context, boolean enable) {
		iScanner.setScanFailureBroadcast(context,enable);
	}

	@Override
	public void setScanResultBroadcast(Context context, String action, String name) {
		iScanner.setScanResultBroadcast(context,action,name);
	}

	@Override
	public void setScanResultBroadcastRFID(Context context, String action, String name) {
		iScanner.setScanResultBroadcastRFID(context,action,name);
    }

	@Override
	public void setGroupSeparator(Context context, boolean enable) {
		iScanner.setGroupSeparator(context,enable);
	}

	@Override
	public void setReleaseScan(Context context, boolean enable) {
		// The interface names this parameter releaseScan; the value passes through unchanged.
		iScanner.setReleaseScan(context,enable);
	}

    /**
     *@param enable
     *设置辅助瞄准灯；true以后为打开状态；false为关闭状态
     *
     * */
    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        iScanner.enableAuxiliaryLight(context,enable);
    }

	@Override
	public void enableBarcodeNotRepeat(Context context, boolean enable) {
		iScanner.enableBarcodeNotRepeat(context,enable);
	}

	@Override
	public void setParam_zebra(Context context, int code, int param) {
		iScanner.setParam_zebra(context,code,param);
	}

	@Override
	public int getParam_zebra(Context context, int code) {
		// Returns the delegate's value unchanged; no default or caching is applied here.
		return iScanner.getParam_zebra(context,code);
	}

    /*
     * value:0: single interaction mode; > 1: continuous interaction modes and stop inventory
     * time interval (ms).
     */
    @Override
    public void setUHFMode(Context context, int value) {
        iScanner.setUHFMode(context,value);
    }
    /**
     * 0: single scan mode; >= 1: continuous scan modes and stop scan time
     * interval (ms). suggested: 3000
     * @param context
     * @param delayTime - 0: single scan mode; >= 1: continuous scan modes and
     *                  stop scan time
     *                  interval (ms). suggested: 3000
     */
    @Override
	public void setBarcodeContinuousMode(Context context, int delayTime) {
		iScanner.setBarcodeContinuousMode(context,delayTime);
	}

    /**
     *
     * parameter - true: Enable blocked key scan code mode;
     *             False: Blocking key scan code mode is prohibited.
     */
    @Override
	public void enableBlockScankey(Context context, boolean enable) {
		iScanner.enableBlockScankey(context,enable);
	}

	@Override
	public boolean isUhfWorking(Context context) {
		// Reports whatever the delegate reports, asked again on each call.
		return iScanner.isUhfWorking(context);
	}

	@Override
	public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {
		// The listener is handed straight to the delegate; this class keeps no reference of its
		// own.
		iScanner.setOnUhfWorkStateListener(context,listener);
	}

	@Override
	public void getLastDecImage(Context context) {
		iScanner.getLastDecImage(context);
	}

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
        iScanner.enableScanOnRelease(context, enable);
    }

    @Override
    public void setVirtualScanButton(Context context, int visibility) {
        iScanner.setVirtualScanButton(context, visibility);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        // The entity comes straight from the delegate; this wrapper neither builds nor caches it.
        return iScanner.getScannerParameter(context);
    }
}
