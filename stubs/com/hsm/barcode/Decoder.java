/*
 * Stand-in of the Honeywell imager SDK's Decoder (the 2D scan engine and its decode library),
 * with the members the Honeywell soft decoder calls. waitForDecode reads the label in front of
 * the scan window (ScanWindow); with the window empty it times out, and a decode the listener
 * stops ends as canceled.
 */
package com.hsm.barcode;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.Map;

public class Decoder {

    static final int ERROR_READ_TIMED_OUT = 5;
    static final int ERROR_CANCELED = 11;
    static final int ERROR_NOT_CONNECTED = 1;

    private boolean connected;
    private DecoderListener listener;
    private int[] exposureSettings = new int[0];
    private int exposureMode;
    private int lightsMode;
    private int decodeAttemptLimit;
    private int decodeWindowMode;
    private int showDecodeWindow;
    private DecodeWindowing.DecodeWindow decodeWindow;
    private final Map<Integer, Integer> decodeParameters = new HashMap<>();
    private final Map<Integer, SymbologyConfig> symbologies = new HashMap<>();
    private byte[] barcode;
    private byte codeId;

    public void connectDecoderLibrary() throws DecoderException {
        connected = true;
    }

    public void disconnectDecoderLibrary() throws DecoderException {
        connected = false;
    }

    public void setDecoderListeners(DecoderListener listener) {
        this.listener = listener;
    }

    public void setExposureSettings(int[] settings) throws DecoderException {
        checkConnected();
        exposureSettings = settings.clone();
    }

    public void setExposureMode(int mode) throws DecoderException {
        checkConnected();
        exposureMode = mode;
    }

    /** Decodes the label in front of the window; the listener may stop the decode. */
    public void waitForDecode(int timeoutMs) throws DecoderException {
        checkConnected();
        barcode = null;
        if (listener != null && !listener.onKeepGoingCallback()) {
            throw new DecoderException(ERROR_CANCELED);
        }
        byte[] label = ScanWindow.data();
        if (label == null) {
            throw new DecoderException(ERROR_READ_TIMED_OUT);
        }
        barcode = label;
        codeId = (byte) ScanWindow.symbology();
    }

    public byte[] getBarcodeByteData() {
        return barcode;
    }

    public int getBarcodeLength() {
        return barcode == null ? 0 : barcode.length;
    }

    public byte getBarcodeCodeID() {
        return codeId;
    }

    public String getDecoderRevision() throws DecoderException {
        return "Decoder:stand-in)";
    }

    public String getControlLogicRevision() throws DecoderException {
        return "DCL:stand-in)";
    }

    public void getImagerProperties(ImagerProperties properties) throws DecoderException {
        checkConnected();
        properties.Columns = 832;
        properties.Rows = 640;
    }

    public int getEngineID() throws DecoderException {
        return 0;
    }

    public String getEngineSerialNumber() throws DecoderException {
        return "";
    }

    public int getPSOCMajorRev() throws DecoderException {
        return 0;
    }

    public int getPSOCMinorRev() throws DecoderException {
        return 0;
    }

    public String getAPIRevision() throws DecoderException {
        return "";
    }

    public String getScanDriverRevision() throws DecoderException {
        return "";
    }

    public void setSymbologyConfig(SymbologyConfig config) throws DecoderException {
        checkConnected();
        SymbologyConfig copy = new SymbologyConfig(config.symID);
        copy.Mask = config.Mask;
        copy.Flags = config.Flags;
        copy.MinLength = config.MinLength;
        copy.MaxLength = config.MaxLength;
        symbologies.put(config.symID, copy);
    }

    public void getSymbologyConfig(SymbologyConfig config) throws DecoderException {
        checkConnected();
        SymbologyConfig set = symbologies.get(config.symID);
        if (set == null) {
            getSymbologyConfigDefaults(config);
            return;
        }
        config.Mask = set.Mask;
        config.Flags = set.Flags;
        config.MinLength = set.MinLength;
        config.MaxLength = set.MaxLength;
    }

    public void getSymbologyConfigDefaults(SymbologyConfig config) throws DecoderException {
        checkConnected();
        config.Flags = 1;
        config.MinLength = getSymbologyMinRange(config.symID);
        config.MaxLength = getSymbologyMaxRange(config.symID);
    }

    public int getSymbologyMinRange(int symbologyId) throws DecoderException {
        return 1;
    }

    public int getSymbologyMaxRange(int symbologyId) throws DecoderException {
        return 4096;
    }

    public void setDecodeAttemptLimit(int limit) throws DecoderException {
        decodeAttemptLimit = limit;
    }

    public void setDecodeWindowMode(int mode) throws DecoderException {
        decodeWindowMode = mode;
    }

    public int getDecodeWindowMode() throws DecoderException {
        return decodeWindowMode;
    }

    public void setShowDecodeWindow(int mode) throws DecoderException {
        showDecodeWindow = mode;
    }

    public void setDecodeWindow(DecodeWindowing.DecodeWindow window) throws DecoderException {
        decodeWindow = window;
    }

    public void getDecodeWindow(DecodeWindowing.DecodeWindow window) throws DecoderException {
        checkConnected();
    }

    public void setDecodeParameter(int menuTag, int value) {
        decodeParameters.put(menuTag, value);
    }

    public void setLightsMode(int mode) throws DecoderException {
        lightsMode = mode;
    }

    private void checkConnected() throws DecoderException {
        if (!connected) {
            throw new DecoderException(ERROR_NOT_CONNECTED);
        }
    }
}
