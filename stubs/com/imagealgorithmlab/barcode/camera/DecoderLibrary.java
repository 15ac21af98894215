/*
 * Stand-in of the IA decode library that drives the imager's camera, with the members the CoAsia
 * decoders call. A decode looks at the label in front of the scan window (ScanWindow): with the
 * window empty it times out; without an accepted licence (DecodeEngine.init) it decodes no
 * symbol; otherwise it reports the label. Results come on the main thread.
 */
package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SaveMode;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.rscja.stubs.barcode.ScanWindow;

import java.util.ArrayList;

public class DecoderLibrary {

    public enum CameraType {
        Camera0, Camera1, Camera2
    }

    public enum Resolution {
        Resolution_640x480, Resolution_1280x800
    }

    public interface DecoderLibraryCallBack {
        void receivedDecodedData(ArrayList<SymbologyData> symbologyDatas);
    }

    public interface DecodeLibraryTimeoutCallBack {
        void timeoutCallBack();
    }

    private static DecoderLibrary shared;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DecoderLibraryCallBack callback;
    private DecodeLibraryTimeoutCallBack timeoutCallback;
    private CameraType cameraType = CameraType.Camera0;
    private Resolution resolution = Resolution.Resolution_640x480;
    private SaveMode saveMode = SaveMode.NOTSAVE;
    private boolean ae;
    private boolean torch;
    private boolean aimer;
    private boolean logMode;
    private boolean singleScan;
    private int timeoutSeconds = 5;
    private boolean previewing;
    private Runnable pendingDecode;

    public static synchronized DecoderLibrary sharedObject(Context context) {
        if (shared == null) {
            shared = new DecoderLibrary();
        }
        return shared;
    }

    public void closeSharedObject() {
        synchronized (DecoderLibrary.class) {
            shared = null;
        }
    }

    public void setCallback(DecoderLibraryCallBack callback) {
        this.callback = callback;
    }

    public void setTimeoutCallback(DecodeLibraryTimeoutCallBack callback) {
        this.timeoutCallback = callback;
    }

    public void setAE(boolean on) {
        ae = on;
    }

    public void setTorch(boolean on) {
        torch = on;
    }

    public void setAimer(boolean on) {
        aimer = on;
    }

    public void setLogMode(boolean on) {
        logMode = on;
    }

    public void setSingleScan() {
        singleScan = true;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }

    public void setPreviewResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setSaveMode(SaveMode mode) {
        saveMode = mode;
    }

    public void setScanTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public void startCameraPreview() {
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void closeCamera() {
        previewing = false;
    }

    public synchronized void startDecoding() {
        final byte[] label = previewing ? ScanWindow.data() : null;
        final int code = ScanWindow.symbology();
        final String name = ScanWindow.name();
        final long start = SystemClock.uptimeMillis();
        pendingDecode = new Runnable() {
            @Override
            public void run() {
                synchronized (DecoderLibrary.this) {
                    if (pendingDecode != this) {
                        return;
                    }
                    pendingDecode = null;
                }
                if (label == null) {
                    if (timeoutCallback != null) {
                        timeoutCallback.timeoutCallBack();
                    }
                    return;
                }
                ArrayList<SymbologyData> symbols = new ArrayList<>();
                if (DecodeEngine.isLicensed()) {
                    symbols.add(new SymbologyData(label, code, name, (int) (SystemClock.uptimeMillis() - start)));
                }
                if (callback != null) {
                    callback.receivedDecodedData(symbols);
                }
            }
        };
        mainHandler.post(pendingDecode);
    }

    public synchronized void stopDecoding() {
        pendingDecode = null;
    }
}
