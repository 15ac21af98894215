/*
 * Implements the barcode utility interface as a process-wide singleton. Most methods forward their
 * arguments to one static scanner interface, taken from ScannerUtility when the class loads. Each
 * forwarding method first returns silently if the context (and, for module calls, the module type)
 * is null. Opening a module is the one multi-step path: a parameter-request broadcast to the
 * scanner package, an 800 ms pause, then enableFunction. All interface methods are synchronized on
 * the instance, so calls run one at a time, and open's pause blocks the others.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;
import android.content.Intent;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

/**
 * interface of barcode
 */
public class ScannerBarcodeUtility implements IBarcodeUtility {
	/**
	 * Shared by every caller and bound once at class load; all forwarding methods below use this
	 * same object.
	 */
	public static IScanner scanner = ScannerUtility.getScannerInerface();

	public static ScannerBarcodeUtility instance = null;

	/**
	 * Lazily creates the single instance on first call; the method is synchronized on the class,
	 * so callers are already serialized and every later call returns the same object.
	 */
	public static synchronized ScannerBarcodeUtility getInstance() {
		if (instance == null) {
			synchronized (ScannerBarcodeUtility.class) {
				if (instance == null) {
					instance = new ScannerBarcodeUtility();
				}
			}
		}
		return instance;
	}

	@Override
	public synchronized void open(Context context, BarcodeUtility.ModuleType moduleType) {
		// A null context or module type makes the call a no-op with no exception, so callers get
		// no sign that nothing happened.
		if (context == null || moduleType == null) {
			return;
		}
		// Ask the scanner service for its parameters before enabling the module
		Intent intent = new Intent(SCANNER_PARAM_REQUEST_ACTION);
		// Setting the package limits delivery to receivers in that package instead of every app
		// listening for the action.
		intent.setPackage("com.rscja.scanner");
		context.sendBroadcast(intent);

		try {
			// The fixed pause does not wait for any reply; it only gives the service time before
			// enableFunction runs. The instance lock is held throughout, so other synchronized
			// calls on this object wait the full 800 ms.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns without enabling the module, so an
			// interrupted open leaves the module as it was.
			Thread.currentThread().interrupt();
			return;
		}

		// The module type is passed as its integer value, the form the scanner interface takes.
		scanner.enableFunction(context, moduleType.getValue());
	}

	@Override
	public synchronized void close(Context context, BarcodeUtility.ModuleType moduleType) {
		if (context == null || moduleType == null) {
			return;
		}

		// Unlike open, closing sends no broadcast and does not pause.
		scanner.disableFunction(context, moduleType.getValue());
	}

	@Override
	public synchronized void startScan(Context context, BarcodeUtility.ModuleType moduleType) {
		if (context == null || moduleType == null) {
			return;
		}

		scanner.startScan(context, moduleType.getValue());
	}

	@Override
	public synchronized void stopScan(Context context, BarcodeUtility.ModuleType moduleType) {
		if (context == null || moduleType == null) {
			return;
		}

		scanner.stopScan(context, moduleType.getValue());
	}

	@Override
	public synchronized void setOutputMode(Context context, int outType) {
		// The setting methods from here on check only the context; values such as outType, lengths
		// or strings (including null strings) are passed to the scanner unchanged.
		if (context == null) {
			return;
		}

		scanner.setOutputMode(context, outType);
	}

	@Override
	public synchronized void setScanOutTime(Context context, int timeOut) {
		if (context == null) {
			return;
		}

		scanner.setScanOutTime(context, timeOut);
	}

	@Override
	public synchronized void setScanResultBroadcast(Context context, String action, String extra) {
		if (context == null) {
			return;
		}

		scanner.setScanResultBroadcast(context, action, extra);
	}

	@Override
	public synchronized void openKeyboardHelper(Context context) {
		if (context == null) {
			return;
		}

		scanner.open(context);

	}

	@Override
	public synchronized void closeKeyboardHelper(Context context) {
		if (context == null) {
			return;
		}

		scanner.close(context);

	}

	@Override
	public synchronized void enablePlaySuccessSound(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.enablePlaySuccessSound(context, enable);

	}

	@Override
	public synchronized void enablePlayFailureSound(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.enablePlayFailureSound(context, enable);

	}

	@Override
	public synchronized void enableVibrate(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.enableVibrate(context, enable);

	}

	@Override
	public synchronized void enableEnter(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.enableEnter(context, enable);

	}

	@Override
	public synchronized void enableTAB(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.enableTAB(context, enable);

	}

	@Override
	public synchronized void setSuffix(Context context, String suffix) {
		if (context == null) {
			return;
		}

		scanner.setSuffix(context, suffix);

	}

	@Override
	public synchronized void setPrefix(Context context, String prefix) {
		if (context == null) {
			return;
		}

		scanner.setPrefix(context, prefix);

	}

	@Override
	public synchronized void interceptTrimLeft(Context context, int len) {
		if (context == null) {
			return;
		}

		scanner.interceptTrimLeft(context, len);

	}

	@Override
	public synchronized void interceptTrimRight(Context context, int len) {
		if (context == null) {
			return;
		}

		scanner.interceptTrimRight(context, len);

	}

	@Override
	public synchronized void filterCharacter(Context context, String characters) {
		if (context == null) {
			return;
		}

		scanner.filterCharacter(context, characters);

	}

	@Override
	public synchronized void setBarcodeEncodingFormat(Context context, int type) {
		if (context == null) {
			return;
		}

		scanner.setBarcodeEncodingFormat(context, type);

	}

	@Override
	public synchronized void enableContinuousScan(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		// The interface name enableContinuousScan maps to the scanner's setContinuousScan.
		scanner.setContinuousScan(context, enable);

	}

	@Override
	public synchronized void setContinuousScanIntervalTime(Context context, int intervalTime) {
		if (context == null) {
			return;
		}

		scanner.setContinuousScanIntervalTime(context, intervalTime);

	}

	@Override
	public synchronized void setContinuousScanTimeOut(Context context, int timeOut) {
		if (context == null) {
			return;
		}

		scanner.setContinuousScanTimeOut(context, timeOut);

	}

	@Override
	public synchronized void setScanFailureBroadcast(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.setScanFailureBroadcast(context, enable);

	}

	@Override
	public synchronized void setReleaseScan(Context context, boolean enable) {
		if (context == null) {
			return;
		}

		scanner.setReleaseScan(context, enable);

	}

	@Override
	public synchronized void setParam_zebra(Context context, int paramId, int paramValue) {
		if (context == null) {
			return;
		}

		// Parameter id and value are forwarded as given, without any range check here.
		scanner.setParam_zebra(context, paramId, paramValue);

	}

	// Broadcasts the parameter request on both the standard and the scanner action
	public synchronized void requestParams(Context context) {
		if (context == null) {
			return;
		}
		// These intents carry no package, so any receiver registered for either action gets them;
		// the standard action goes first, and unlike open nothing is enabled afterwards.
		Intent standardIntent = new Intent(STANDARD_PARAM_REQUEST_ACTION);
		context.sendBroadcast(standardIntent);

		Intent scannerIntent = new Intent(SCANNER_PARAM_REQUEST_ACTION);
		context.sendBroadcast(scannerIntent);

	}


	/**
	 * Only read and written through its getter and setter; nothing in this class updates it when a
	 * module is opened or closed.
	 */
	public boolean enabled = false;


	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setReserved(String reserved) {
	}

	/**
	 * open sends only the scanner action; requestParams sends both actions.
	 */
	public static final String STANDARD_PARAM_REQUEST_ACTION = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
	public static final String SCANNER_PARAM_REQUEST_ACTION = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
}
