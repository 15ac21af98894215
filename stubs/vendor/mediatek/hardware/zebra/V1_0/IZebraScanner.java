/*
 * Stand-in of the MediaTek HAL service of the Zebra imager (vendor.mediatek.hardware.zebra@1.0),
 * with the members the MTK soft decoder calls. A decode reads the label in front of the scan
 * window (ScanWindow) and notifies the callback with a barcode-data message, or a decode-timeout
 * message when the window is empty.
 */
package vendor.mediatek.hardware.zebra.V1_0;

import android.os.RemoteException;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IZebraScanner {

    static final int MSG_BARCODE_DATA = 65536;
    static final int MSG_DECODE_TIMEOUT = 131072;
    static final int MSG_DECODE_CANCELED = 262144;

    private static IZebraScanner service;

    private final Map<Integer, Integer> numParameters = new HashMap<>();
    private final Map<Integer, String> strParameters = new HashMap<>();
    private boolean initialised;
    private int openCamera = -1;
    private boolean decoding;
    private IZebraScannerCallback callback;

    public static synchronized IZebraScanner getService(boolean retry) throws RemoteException {
        if (service == null) {
            service = new IZebraScanner();
        }
        return service;
    }

    public int initNative() throws RemoteException {
        initialised = true;
        return 0;
    }

    public void deinitNative() throws RemoteException {
        initialised = false;
    }

    /** Answers the camera id it opened, or -1. */
    public int SDL_API_Open(int cameraId) throws RemoteException {
        if (!initialised) {
            return -1;
        }
        openCamera = cameraId;
        return cameraId;
    }

    public void SDL_API_Close() throws RemoteException {
        openCamera = -1;
        decoding = false;
    }

    public void setCallback(IZebraScannerCallback callback) throws RemoteException {
        this.callback = callback;
    }

    public int SDL_API_SetNumParameter(int paramNum, int paramVal) throws RemoteException {
        numParameters.put(paramNum, paramVal);
        return 0;
    }

    public int SDL_API_SetStrParameter(int paramNum, String paramVal) throws RemoteException {
        strParameters.put(paramNum, paramVal);
        return 0;
    }

    public int SDL_API_GetNumParameter(int paramNum) throws RemoteException {
        Integer value = numParameters.get(paramNum);
        return value == null ? 0 : value;
    }

    public String SDL_API_GetStrParameter(int paramNum) throws RemoteException {
        String value = strParameters.get(paramNum);
        return value == null ? "" : value;
    }

    /** Property 1 is the engine's model; the others are not known here. */
    public String SDL_API_GetStrProperty(int propNum) throws RemoteException {
        return propNum == 1 ? "SE4710" : "";
    }

    /** Continuous decoding is started like a single decode here. */
    public int SDL_API_StartHandsfreeDecode(int mode) throws RemoteException {
        numParameters.put(138, mode);
        SDL_API_StartDecode();
        return 0;
    }

    public void SDL_API_StartDecode() throws RemoteException {
        if (openCamera < 0) {
            throw new RemoteException("scanner not open");
        }
        decoding = true;
        byte[] label = ScanWindow.data();
        TMsg msg = new TMsg();
        if (label == null) {
            msg.uMsgType = MSG_DECODE_TIMEOUT;
        } else {
            msg.uMsgType = MSG_BARCODE_DATA;
            msg.uEventType = ScanWindow.symbology();
            msg.uMsgLenth = label.length;
            msg.ucBarCodeData = new ArrayList<>();
            for (byte b : label) {
                msg.ucBarCodeData.add(b);
            }
        }
        decoding = false;
        if (callback != null) {
            callback.onNotify(msg);
        }
    }

    /** Stopping a running decode tells the callback it was canceled. */
    public void SDL_API_StopDecode() throws RemoteException {
        if (decoding && callback != null) {
            decoding = false;
            TMsg msg = new TMsg();
            msg.uMsgType = MSG_DECODE_CANCELED;
            callback.onNotify(msg);
        }
    }
}
