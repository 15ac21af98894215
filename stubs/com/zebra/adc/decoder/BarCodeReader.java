/*
 * Stand-in of the Zebra imager SDK's BarCodeReader (the 2D scan engine behind the camera), with
 * the members the decoders call. One reader per camera of the device; a decode reads the label in
 * front of the scan window (ScanWindow) and reports it, or a timeout when the window is empty.
 * Results come on the main thread, or on a thread of their own after
 * setBackgroundThreadCallback(true).
 */
package com.zebra.adc.decoder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.rscja.stubs.barcode.ScanWindow;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface PictureCallback {
        void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    public interface VideoCallback {
        void onVideoFrame(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    /** Camera parameters as "key=value;key=value". */
    public static class Parameters {
        private final Map<String, String> values = new LinkedHashMap<>();

        Parameters(String flat) {
            for (String pair : flat.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }

        public String get(String key) {
            return values.get(key);
        }

        public void setPictureSize(int width, int height) {
            values.put("picture-size", width + "x" + height);
        }

        public String flatten() {
            StringBuilder flat = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                flat.append(flat.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
            }
            return flat.toString();
        }
    }

    private static final int FORMAT_GRAY = 0;
    private static boolean backgroundThreadCallback;

    private final int readerId;
    private final Parameters parameters = new Parameters(
            "picture-size=752x480;preview-size=752x480;preview-size-values=752x480,640x480,320x240");
    private final Map<Integer, Integer> numParameters = new HashMap<>();
    private final Map<Integer, String> strParameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DecodeCallback decodeCallback;
    private Runnable pendingDecode;
    private byte[] lastDecImage;
    private boolean released;
    private boolean previewing;
    private boolean allCodeTypes;
    private int displayOrientation;

    private BarCodeReader(int readerId) {
        this.readerId = readerId;
        numParameters.put(136, 50);
    }

    public static int getNumberOfReaders() {
        return Camera.getNumberOfCameras();
    }

    public static BarCodeReader open(int readerId, Context context) {
        if (readerId < 0 || readerId >= getNumberOfReaders()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return new BarCodeReader(readerId);
    }

    public static BarCodeReader open(Context context) {
        return open(0, context);
    }

    public static BarCodeReader open() {
        return open(0, null);
    }

    public static void setBackgroundThreadCallback(boolean background) {
        backgroundThreadCallback = background;
    }

    /** A copy, as from a camera: a change takes effect only through setParameters. */
    public Parameters getParameters() {
        return new Parameters(parameters.flatten());
    }

    public void setParameters(Parameters params) {
        parameters.values.putAll(params.values);
    }

    public Parameters getParametersFromString(String flat) {
        return new Parameters(flat);
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public int setParameter(int paramNum, int paramVal) {
        if (released) {
            return -1;
        }
        numParameters.put(paramNum, paramVal);
        return 0;
    }

    public int setParameter(int paramNum, String paramVal) {
        if (released) {
            return -1;
        }
        strParameters.put(paramNum, paramVal);
        return 0;
    }

    public int getNumParameter(int paramNum) {
        Integer value = numParameters.get(paramNum);
        return value == null ? 0 : value;
    }

    public String getStrParameter(int paramNum) {
        String value = strParameters.get(paramNum);
        return value == null ? "" : value;
    }

    /** Property 1 is the engine's model; the others are not known here. */
    public String getStrProperty(int propNum) {
        // The answer is fixed whatever engine is attached, whereas the SDK reads this property
        // from the hardware.
        return propNum == 1 ? "SE4710" : "";
    }

    public synchronized int startDecode() {
        if (released || pendingDecode != null) {
            return -1;
        }
        final byte[] label = ScanWindow.data();
        final int symbology = ScanWindow.symbology();
        pendingDecode = new Runnable() {
            @Override
            public void run() {
                synchronized (BarCodeReader.this) {
                    if (pendingDecode != this) {
                        return;
                    }
                    pendingDecode = null;
                }
                if (label != null) {
                    lastDecImage = new byte[752 * 480];
                }
                if (decodeCallback != null) {
                    // length 0 is the engine's timeout
                    decodeCallback.onDecodeComplete(label == null ? 0 : symbology,
                            label == null ? 0 : label.length, label, BarCodeReader.this);
                }
            }
        };
        deliver(pendingDecode);
        return 0;
    }

    /** Continuous decoding is started like a single decode here. */
    public int startHandsFreeDecode(int mode) {
        numParameters.put(138, mode);
        return startDecode();
    }

    /** Cancels a running decode; its listener hears length -1. */
    public synchronized void stopDecode() {
        if (pendingDecode == null) {
            return;
        }
        pendingDecode = null;
        if (decodeCallback != null) {
            final DecodeCallback callback = decodeCallback;
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onDecodeComplete(0, -1, null, BarCodeReader.this);
                }
            });
        }
    }

    public byte[] getLastDecImage() {
        return lastDecImage;
    }

    /**
     * This stub only checks that the path names an existing file and then reports success. Unlike
     * the SDK, it writes no firmware to the scan engine.
     */
    public int FWUpdate(String filePath, boolean updateOnlyIfNewer, boolean resetAfterUpdate) {
        return filePath != null && new File(filePath).isFile() ? 0 : -1;
    }

    /**
     * The body is empty, so the surface is ignored and nothing is drawn on it, whereas the SDK
     * shows the camera preview there.
     */
    public void setPreviewDisplay2(Surface surface) {
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void takePicture(final PictureCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // This always hands back an all-zero 752x480 gray frame, not an image taken by the
                // camera.
                callback.onPictureTaken(FORMAT_GRAY, 752, 480, new byte[752 * 480], BarCodeReader.this);
            }
        });
    }

    public void startVideoCapture(final VideoCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // This sends a single all-zero 752x480 frame, not frames read from the camera.
                callback.onVideoFrame(FORMAT_GRAY, 752, 480, new byte[752 * 480], BarCodeReader.this);
            }
        });
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    /**
     * This stub only sets a flag that no decode reads, so it does not change which symbologies a
     * decode reports.
     */
    public void enableAllCodeTypes() {
        allCodeTypes = true;
    }

    public synchronized void release() {
        pendingDecode = null;
        previewing = false;
        released = true;
    }

    private void deliver(Runnable r) {
        if (backgroundThreadCallback) {
            new Thread(r).start();
        } else {
            mainHandler.post(r);
        }
    }
}
