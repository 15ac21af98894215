/*
 * Stand-in of the DAWN (Newland) soft decode engine, with the members the Newland decoders call.
 * A scan reads the label in front of the scan window (ScanWindow) and reports it to the scanning
 * callback as the engine does: a 128-byte, zero-ended AIM id, then the data. With the window
 * empty it reports a no-read event. Callbacks come on the main thread.
 */
package com.dawn.decoderapijni;

import android.os.Handler;
import android.os.Looper;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.Map;

public class SoftEngine {

    public interface ScanningCallback {
        int onScanningCallback(int eventCode, int param1, byte[] param2, int length);
    }

    static final int EVENT_DECODED = 1;
    static final int EVENT_NO_READ = 2;
    private static final int AIM_ID_SIZE = 128;
    private static final SoftEngine instance = new SoftEngine();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> settings = new HashMap<>();
    private ScanningCallback callback;
    private boolean opened;
    private int scanTimeoutMs = 5000;
    private int focusDecode;

    public static SoftEngine getInstance() {
        return instance;
    }

    public void setScanningCallback(ScanningCallback callback) {
        this.callback = callback;
    }

    public boolean Open() {
        opened = true;
        return true;
    }

    public boolean Close() {
        opened = false;
        return true;
    }

    boolean isOpened() {
        return opened;
    }

    public String getDecodeVersion() {
        return "DAWN soft engine";
    }

    public void setFocusDecodeEnable(int enable) {
        focusDecode = enable;
    }

    public void setFocusDecodeCalibration() {
    }

    public void setScanTimeout(int ms) {
        scanTimeoutMs = ms;
    }

    /** Answers 0 once the setting is kept. */
    public int ScanSet(String id, String param1, String param2) {
        settings.put(id + "/" + param1, param2);
        return 0;
    }

    public String ScanGet(String id, String param1) {
        return settings.get(id + "/" + param1);
    }

    void scan() {
        final byte[] label = ScanWindow.data();
        final String aimId = ScanWindow.name();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (label == null) {
                    callback.onScanningCallback(EVENT_NO_READ, 0, null, 0);
                    return;
                }
                byte[] result = new byte[AIM_ID_SIZE + label.length];
                byte[] aim = aimId.getBytes();
                System.arraycopy(aim, 0, result, 0, Math.min(aim.length, AIM_ID_SIZE - 1));
                System.arraycopy(label, 0, result, AIM_ID_SIZE, label.length);
                callback.onScanningCallback(EVENT_DECODED, 0, result, result.length);
            }
        });
    }
}
