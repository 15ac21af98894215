/*
 * Wraps a native barcode reader as one shared decoder. Class loading runs the static block, which
 * picks native libraries by engine name and API level. open then chooses a reader id by API level,
 * and scan, preview, picture and parameter calls go straight to that reader. An atomic idle flag
 * gates decoding and capture: startScan and takePicture clear it, and the decode and picture
 * listeners set it again when the reader reports back. Most calls do nothing or return a failure
 * value until open has set the reader. Decode results become BarcodeEntity objects carrying a
 * result code and the time since startScan.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.deviceapi.interfaces.IBarcodePhoto;
import com.rscja.deviceapi.interfaces.IBarcodePictureCallback;
import com.rscja.deviceapi.interfaces.IBarcodeVideoCallback;
import com.rscja.deviceapi.interfaces.IZebra2DSoftDecoder;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.zebra.adc.decoder.BarCodeReader;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance drives a single native reader. Most state changes go through synchronized
 * methods, and the callbacks arrive from the reader.
 */
public class Zebra2DDecoder extends BarcodeDecoder implements IBarcodePhoto, IZebra2DSoftDecoder {

    private static String TAG = "Zebra2DDecoder";

    /**
     * Null until open succeeds and null again after close; almost every method checks it first and
     * skips the native call when it is null.
     */
    private BarCodeReader reader = null;

    /**
     * True when no decode or picture is pending. It is cleared by startScan and takePicture and
     * restored by the decode and picture listeners, stopScan and stopPreview. open sets it true
     * and close sets it false, and preview, picture, video and timeout calls act only while it is
     * true.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Each callback has its own setter: setDecodeCallback, takePicture and startVideo. The
     * listeners read them without locking, from whatever thread the reader delivers on.
     */
    private DecodeCallback decodeCallback = null;
    private IBarcodePictureCallback pictureCallback = null;
    private IBarcodeVideoCallback videoCallback = null;

    /**
     * The three listeners are created once with the instance and are handed to every reader that
     * open creates.
     */
    private DecodeListener decodeListener = new DecodeListener();
    private PictureListener pictureListener = new PictureListener();
    private VideoFrameListener videoListener = new VideoFrameListener();

    /**
     * Stored by open before the reader is created, so it holds the last context even when that
     * open failed.
     */
    private Context context;

    //当前扫码开始时间
    private long scanStartTime = System.currentTimeMillis();

    /**
     * Created eagerly, so class loading also runs the static library block below.
     */
    private static Zebra2DDecoder INSTANCE = new Zebra2DDecoder();

    /**
     * Fetched from ScanLedManage on the first successful open and may stay null; each use checks
     * for null first.
     */
    private ScanLed scanLed = null;

    /**
     * Private, so INSTANCE is the only object and all callers share its reader and idle flag.
     */
    private Zebra2DDecoder() {
    }

    /**
     * Package-private access to the single instance made when the class loads.
     */
    static Zebra2DDecoder getInstance() {
        return INSTANCE;
    }


    /**
     * Forwards each frame unchanged to the current videoCallback; frames are dropped when none is
     * set.
     */
    class VideoFrameListener implements BarCodeReader.VideoCallback {


        /**
         * Video frames never change the idle flag, and startVideo does not clear it.
         */
        @Override
        public void onVideoFrame(int format, int width, int height, byte[] bytes, BarCodeReader bcr) {
            LogUtility_qcom.myLogDebug(TAG, "onVideoFrame()  format =" + format);
            if (videoCallback != null) {
                videoCallback.onVideoFrame(format, width, height, bytes);
            }
        }
    }

    /**
     * Ends a takePicture round by restoring idle and handing the image bytes to the stored picture
     * callback.
     */
    class PictureListener implements BarCodeReader.PictureCallback {


        @Override
        public void onPictureTaken(int format, int width, int height, byte[] bytes, BarCodeReader bcr) {
            LogUtility_qcom.myLogDebug(TAG, "onPictureTaken()  format =" + format);
            // Idle is restored before the callback runs, so the callback itself may call
            // takePicture or startScan again and be accepted.
            idle.set(true);
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(format, width, height, bytes);
            }
        }
    }

    class DecodeListener implements BarCodeReader.DecodeCallback {

        /**
         * Every reader event is ignored here; only decode completions reach the caller.
         */
        @Override
        public void onEvent(int event, int info, byte[] data, BarCodeReader bcr) {

        }

        /**
         * The idle flag is restored before any other check, so a new startScan is accepted even
         * for the -3 status that yields no result.
         */
        @Override
        public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader bcr) {

            LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete()");

            idle.set(true);
            // -3: multi-decode count status, no barcode result
            if (length == -3) {
                LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
                return;
            }

            // The length maps to the result code: above 0 is success (1), 0 gives 0, -1 gives -1,
            // and any other negative gives -2. The time is measured from the scanStartTime set in
            // startScan.
            if (decodeCallback != null) {
                // Elapsed milliseconds since scanStartTime, cast to int. For example, a scan
                // started at 1000 ms that completes at 1350 ms reports 350. A completion not
                // preceded by startScan measures from the previous startScan or from instance
                // creation.
                int decodeTime = (int) (System.currentTimeMillis() - scanStartTime);
                if (length > 0) {
                    // Only the first length bytes are kept, so a larger native buffer never leaks
                    // trailing bytes into the result.
                    byte[] barcodeBytes = Arrays.copyOf(data, length);
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology=" + symbology);
                        LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete success barcodeData=" + new String(barcodeBytes));
                    }
                    // The scan LED blinks only for a successful decode.
                    if (scanLed != null) {
                        scanLed.blink();
                    }
                    BarcodeEntity decodedEntity = new BarcodeEntity();
                    decodedEntity.setBarcodeBytesData(barcodeBytes);
                    // The text uses the platform default charset, and the raw bytes are kept
                    // alongside it.
                    decodedEntity.setBarcodeData(new String(barcodeBytes, 0, barcodeBytes.length));
                    decodedEntity.setDecodeTime(decodeTime);
                    decodedEntity.setResultCode(1);
                    decodedEntity.setBarcodeSymbology(symbology);
                    decodeCallback.onDecodeComplete(decodedEntity);
                } else if (length == 0) {
                    LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete timeout decodeTime=" + decodeTime + " symbology=" + symbology);
                    // Timeout result: code 0 and the elapsed time, with no barcode data set here.
                    BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                } else if (length == -1) {
                    LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete cancel decodeTime=" + + decodeTime + " symbology=" + symbology);
                    // Cancel result, code -1, for example after stopScan has stopped a running
                    // decode.
                    BarcodeEntity barcodeEntity = new BarcodeEntity(-1, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete faile decodeTime=" + decodeTime + " symbology=" + symbology);
                    // Any negative length other than -1 and -3 ends here with code -2; for
                    // example, -2 or -5 both give -2.
                    BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                }
            } else {
                LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete == null");
            }
        }
    }


    static {
        // Native libraries load only when this flag is set; otherwise the block just logs and
        // loads nothing.
        if (DeviceConfiguration_qcom.isLoadLibrary) {
            LogUtility_qcom.myLogInfo(TAG, "IAL  library");

            // The engine name picks the IAL/SDL pair. SE4850 gets its own pair, SE4750 with extras
            // "DP" gets the DP pair (SDL loaded before IAL), and any other SE4750 or engine gets
            // the default IAL and SDL.
            if ("SE4850".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
                Log.d(TAG, "2D------------- library  IAL4850 being");
                System.loadLibrary("IAL4850");
                System.loadLibrary("SDL4850");
            } else if ("SE4750".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
                if ("DP".equals(Barcode2DSHardwareInfo.getInstance().getEngineExtrasInfo())) {
                    LogUtility_qcom.myLogInfo(TAG, "2D------------- library  4750 dp");
                    System.loadLibrary("SDL4750DP");
                    System.loadLibrary("IAL4750DP");
                } else {
                    LogUtility_qcom.myLogInfo(TAG, "2D------------- library  4750 sr、mr");
                    System.loadLibrary("IAL");
                    System.loadLibrary("SDL");
                }

            } else {
                System.loadLibrary("IAL");
                System.loadLibrary("SDL");
            }

            // API 26 through 29 share barcodereader80; only levels above 29 take
            // barcodereaderCam2.
            if (Build.VERSION.SDK_INT > 29) {
                LogUtility_qcom.myLogInfo(TAG, "2D------------- library  barcodereaderCam2 being");
                System.loadLibrary("barcodereaderCam2");
                LogUtility_qcom.myLogInfo(TAG, "2D------------- library  barcodereaderCam2 end");
            } else if (Build.VERSION.SDK_INT >= 28) {
                LogUtility_qcom.myLogInfo(TAG, "2D------------- library  barcodereader80 being");
                System.loadLibrary("barcodereader80");
                LogUtility_qcom.myLogInfo(TAG, "2D------------- library  barcodereader80 end");
            } else if (Build.VERSION.SDK_INT >= 26) {
                System.loadLibrary("barcodereader80");
            } else if (Build.VERSION.SDK_INT >= 24) {
                System.loadLibrary("barcodereader70");
            } else if (Build.VERSION.SDK_INT >= 19) {
                System.loadLibrary("barcodereader44");
            } else if (Build.VERSION.SDK_INT >= 18) {
                System.loadLibrary("barcodereader43");
            } else {
                System.loadLibrary("barcodereader");
            }
        } else {
            LogUtility_qcom.myLogInfo(TAG, "不加载so");
        }
    }

    /**
     * Used only by open on API 21 and 22; each probed reader is opened and released, so the caller
     * must open the returned id again.
     */
    private int getScannerIdFromCamera2(Context context) {

        int bcrNum = 0;
        try {
            // If this throws, bcrNum stays 0, the loop body never runs and the result is -1.
            bcrNum = BarCodeReader.getNumberOfReaders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtility_qcom.myLogDebug(TAG, "all bcr Number=" + bcrNum);
        int scannerId = -1;

        // Only the preview-size-values entry of each string is compared with the reader's own
        // parameters; the other keys in the strings are parsed but never read.
        String paramsStr4710 = "picture-size-values=752x480,720x480,640x480,352x288,320x240,176x144,160x120;preferred-preview-size-for-video=752x480;preview-size=752x480;preview-size-values=752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176;raw-size=752x480;supported-live-snapshot-sizes=752x480,720x480,640x480,352x288,320x240,176x144,160x120;video-size=752x480;video-size-values=752x480,720x480,640x480,480x360,352x288,320x240,176x144,160x120";
        String paramsStr4750 = "preview-size-values=1360x960,1360x800,1280x960,1280x720,864x480,800x480,768x432,752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176;preferred-preview-size-for-video=1360x960";
        BarCodeReader.Parameters paramsTemp = null;
        BarCodeReader bcr = null;
        // Readers are probed from the highest id down, and the first whose preview-size-values
        // list matches one of the two strings above wins; every opened probe reader is released,
        // and -1 is returned when none match or the count query threw.
        for (int bcrId = bcrNum - 1; bcrId > -1; bcrId--) {

            bcr = null;
            try {
                bcr = BarCodeReader.open(bcrId, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bcr == null) {
                continue;
            }
            // The comparison template is parsed from each reader that opens, then replaced after a
            // mismatch.
            if (paramsTemp == null) {
                paramsTemp = bcr.getParametersFromString(paramsStr4710);
            }
            BarCodeReader.Parameters params = bcr.getParameters();
            boolean sizesMatch = paramsTemp.get("preview-size-values").equals(params.get("preview-size-values"));
            if (sizesMatch) {
                // Released before returning, so the reader is free when open reopens this id.
                bcr.release();
                scannerId = bcrId;
                break;
            } else {
                paramsTemp = bcr.getParametersFromString(paramsStr4750);
                sizesMatch = paramsTemp.get("preview-size-values").equals(params.get("preview-size-values"));
                bcr.release();
                // Cleared so the next reader starts again from the 4710 template instead of the
                // 4750 one parsed here.
                paramsTemp = null;
                if (sizesMatch) {
                    scannerId = bcrId;
                    break;
                }
            }
        }
        LogUtility_qcom.myLogDebug(TAG, "scannerid=" + scannerId);
        return scannerId;
    }

    @Override
    public synchronized boolean open(Context context) {
        // Repeated calls return true without reopening. A null context fails before any state
        // changes.
        if (isOpen()) {
            LogUtility_qcom.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }
        LogUtility_qcom.myLogInfo(TAG, "open()");

        if (context == null) {
            return false;
        }
        this.context = context;
        try {
            // Above API 22 the reader id comes from the camera count: three or more cameras open
            // id 2, two open id 1, one opens id 0. With no cameras the reader stays null and open
            // returns false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                // The camera count decides the reader id directly; getScannerIdFromCamera2 is not
                // used on these levels.
                int cameraCount = Camera.getNumberOfCameras();
                LogUtility_qcom.myLogInfo(TAG, "[open] all bcr Number1=" + cameraCount);
                if (cameraCount > 2) {
                    reader = BarCodeReader.open(2, context);
                } else if (cameraCount > 1) {
                    reader = BarCodeReader.open(1, context);
                } else if (cameraCount == 1) {
                    reader = BarCodeReader.open(0, context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The probe may return -1, and that value is passed to BarCodeReader.open as it
                // is.
                int scannerId = getScannerIdFromCamera2(context);
                LogUtility_qcom.myLogInfo(TAG, "mScannerId=" + scannerId);
                reader = BarCodeReader.open(scannerId, context);
            } else if (Build.VERSION.SDK_INT >= 18) {
                // API 18 to 20 open the reader by context alone; older levels use the no-argument
                // open.
                reader = BarCodeReader.open(context);
            } else {
                reader = BarCodeReader.open();
            }
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(TAG, "open() Exception=" + e.toString());
            return false;
        }

        if (reader == null) {
            LogUtility_qcom.myLogInfo(TAG, "open() fail   bcr == null");
            return false;
        }
        // The decode listener is attached before the reader is marked open, so no completed decode
        // is missed.
        reader.setDecodeCallback(decodeListener);

        // Above API 29 the picture size depends on the scanner model, and a fixed set of
        // parameters is written on every open.
        if (Build.VERSION.SDK_INT > 29) {
            LogUtility_qcom.myLogInfo(TAG, "11 设置特殊参数");
            BarCodeReader.Parameters parameters = reader.getParameters();
            // Engines other than SE4710, SE4850 and SE4750 keep the reader's own picture size, but
            // still get the parameter writes below.
            if ("SE4710".equals(Barcode2DSHardwareInfo.getInstance().getEngineName()) || "SE4850".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
                parameters.setPictureSize(1360, 800);
            } else if ("SE4750".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
                parameters.setPictureSize(1360, 960);
            }
            // The bulk parameters are written first, then the numbered values. None of these
            // return codes are checked, so open succeeds whatever they return.
            reader.setParameters(parameters);
            reader.setParameter(0x2198, 0x25);
            reader.setParameter(0x2199, 0x6E0);
            reader.setParameter(0x0767, 1);
            reader.setParameter(0x0768, 0x14);
            reader.setParameter(0x0766, 1);
            reader.setParameter(0x02FD, 0);
        }

        LogUtility_qcom.myLogInfo(TAG, "open() succ");

        // The LED is fetched only once and kept across close and reopen; init runs on every
        // successful open.
        if (scanLed == null) {
            scanLed = ScanLedManage.getInstance().getScanLed();
        }
        if (scanLed != null) {
            scanLed.init(context);
        }
        // Idle is reset so the first startScan after open is accepted even if a previous session
        // ended busy or was closed.
        idle.set(true);
        // setOpen comes last, so every failure path above leaves isOpen false and a later open
        // retries from scratch.
        setOpen(true);
        return true;
    }

    @Override
    public synchronized void close() {

        LogUtility_qcom.myLogInfo(TAG, "close()");

        // Closing a decoder with no reader only logs. Otherwise the reader is released and
        // dropped, and the LED is freed but kept for the next open.
        if (reader != null) {
            LogUtility_qcom.myLogInfo(TAG, "close() being");
            reader.release();
            reader = null;
            // Left false after close; the next successful open sets it true again.
            idle.set(false);
            setOpen(false);
            if (scanLed != null) {
                scanLed.free();
            }
            LogUtility_qcom.myLogInfo(TAG, "close() succ");
        } else {
            LogUtility_qcom.myLogInfo(TAG, "close bcr == null");
        }
    }

    @Override
    public synchronized boolean startScan() {
        LogUtility_qcom.myLogInfo(TAG, "startScan()");
        // Returns false when there is no reader, a decode is already running, or startDecode
        // reports non-zero. A second call before the first completes returns false and does not
        // touch the reader.
        if (reader != null) {
            if (idle.get()) {
                idle.set(false);
                LogUtility_qcom.myLogDebug(TAG, "moto scan()");
                // Set before startDecode so the reported decodeTime includes the reader's
                // start-up.
                scanStartTime = System.currentTimeMillis();
                int result = reader.startDecode();
                LogUtility_qcom.myLogInfo(TAG, "startScan()  reuslt=" + result);
                if (result == 0) {
                    return true;
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "moto scan() fail");
                    // Idle is restored on failure because no completion callback will follow, so
                    // the next startScan can retry.
                    idle.set(true);
                    return false;
                }
            } else {
                LogUtility_qcom.myLogInfo(TAG, "startScan()  isIdle.get()=" + idle.get());
            }
        } else {
            LogUtility_qcom.myLogInfo(TAG, "startScan()  bcr==null");
        }
        return false;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_qcom.myLogInfo(TAG, "stopScan()");
        if (reader != null) {
            LogUtility_qcom.myLogDebug(TAG, "bcr.stopDecode()");
            // The stopDecode result is ignored, and idle is set at once without waiting for the
            // reader's completion. A later cancel completion also sets it true.
            reader.stopDecode();
            idle.set(true);
        } else {
            LogUtility_qcom.myLogInfo(TAG, "stopScan()  bcr==null");
        }
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * Only a native return of 0 counts as success; a missing reader also returns false.
     */
    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        int ret = -1;
        if (reader != null) {
            ret = reader.setParameter(paramNum, paramVal);
            if (ret == 0) {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  success");
                return true;
            } else {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  fail");
            }
        }
        return false;
    }

    @Override
    public boolean setParameter(int paramNum, String paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        int ret = -1;
        if (reader != null) {
            ret = reader.setParameter(paramNum, paramVal);
            if (ret == 0) {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  success");
                return true;
            } else {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  fail");
            }
        }
        return false;
    }

    /**
     * Returns -1 when no reader is open.
     */
    @Override
    public int getNumParameter(int paramNum) {
        LogUtility_qcom.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (reader != null) {
            // Returned exactly as the reader gives it; getLastDecImage uses this to check a
            // parameter before fetching the image.
            int value = reader.getNumParameter(paramNum);
            LogUtility_qcom.myLogDebug(TAG, "getNumParameter  value=" + value);
            return value;
        }
        return -1;
    }

    /**
     * Returns the string "-1" when no reader is open.
     */
    @Override
    public String getStrParameter(int paramNum) {
        LogUtility_qcom.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (reader != null) {
            String value = reader.getStrParameter(paramNum);
            LogUtility_qcom.myLogDebug(TAG, "getNumParameter  value=" + value);
            return value;
        }
        return "-1";
    }

    @Override
    public boolean startHandsFree() {
        LogUtility_qcom.myLogDebug(TAG, "startHandsFree()");
        if (reader != null) {
            // The fixed argument 7 is passed to the reader, and only a return of 0 counts as
            // success. Idle is not changed, so startScan remains available.
            int ret = reader.startHandsFreeDecode(7);
            LogUtility_qcom.myLogDebug(TAG, "startHandsFree ret= " + ret);
            if (ret == 0) return true;
        }
        return false;
    }

    @Override
    public boolean stopHandsFree() {
        LogUtility_qcom.myLogDebug(TAG, "stopHandsFree()");
        if (reader == null) return false;
        // Hands-free mode is ended by writing parameter 0x8a as 0 rather than by a stop call;
        // success means the write returned 0.
        int ret = reader.setParameter(0x8a,0);
        LogUtility_qcom.myLogDebug(TAG, "stopHandsFree ret= " + ret);
        if (ret == 0) return true;
        return false;
    }

    @Override
    public String getStrProperty(int propNum) {
        LogUtility_qcom.myLogDebug(TAG, "getStrProperty() propNum=" + propNum);
        // Null without a reader; otherwise whatever the reader returns for that property number.
        if (reader == null) return null;
        return reader.getStrProperty(propNum);
    }

    @Override
    public int fWUpdate(String filePath, boolean updateOnlyIfNewer, boolean resetAfterUpdate) {
        if (reader == null) return -1;
        // -1 without a reader; otherwise the reader's own result. It runs whether or not a scan is
        // in progress.
        return reader.FWUpdate(filePath, updateOnlyIfNewer, resetAfterUpdate);
    }

    /**
     * Only 1 to 10 is accepted, and an out-of-range value throws even with no reader. The value is
     * stored times ten, so 3 writes 30. While a scan is running the call is silently ignored.
     */
    @Override
    public void setTimeOut(int timeOut) {
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut() timeOut= " + timeOut);
        if (timeOut < 1 || timeOut > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        // With no reader, or while busy, nothing is written and no error is reported to the
        // caller.
        if (reader != null && idle.get()) {
            reader.setParameter(136, timeOut * 10);
        }
    }

    @Override
    public void setPreviewDisplay(Surface surface) {
        if (reader != null) {
            // The surface is handed over only while idle; during a scan or picture the call only
            // logs.
            if (idle.get()) {
                reader.setPreviewDisplay2(surface);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "setPreviewDisplay()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "setPreviewDisplay()  bcr ==null");
        }
    }

    /**
     * Idle is forced true even when preview was not stopped or no reader exists.
     */
    @Override
    public void stopPreview() {
        if (reader != null) {
            if (idle.get()) {
                // Preview stops only while idle, yet the idle reset below still happens in every
                // branch.
                reader.stopPreview();
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }

        } else {
            LogUtility_qcom.myLogDebug(TAG, "stopPreview()  bcr ==null");
        }
        idle.set(true);
    }

    @Override
    public void startPreview() {
        if (reader != null) {
            if (idle.get()) {
                // Starting preview does not change idle, so scans and pictures stay allowed while
                // it runs.
                reader.startPreview();
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "stopPreview()  bcr ==null");
        }
    }

    /**
     * The callback is stored before takePicture so the listener sees it. Idle stays false until
     * onPictureTaken arrives.
     */
    @Override
    public void takePicture(IBarcodePictureCallback callback) {

        if (reader != null) {
            if (idle.get()) {
                idle.set(false);
                this.pictureCallback = callback;
                // If the reader never calls back, idle stays false, and scans and captures are
                // refused until stopScan, stopPreview or reopening resets it.
                reader.takePicture(pictureListener);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "takePicture()  bcr ==null");
        }
    }

    @Override
    public void startVideo(IBarcodeVideoCallback callback) {
        if (reader != null) {
            if (idle.get()) {
                // The new callback replaces any earlier one; video frames go to whichever callback
                // is current.
                this.videoCallback = callback;
                reader.startVideoCapture(videoListener);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "startVideo()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "startVideo()  bcr ==null");
        }
    }

    /**
     * If the parameter reads 0, it is switched on before the last image is fetched. The callback
     * receives the bytes only when they are non-empty; in every other case, including no reader,
     * it receives null.
     */
    @Override
    public void getLastDecImage(IBarcodeImageCallback callback) {
        if (reader != null) {

            // Only a reading of 0 triggers the write; any other value, including -1, is left
            // alone, and the write's result is not checked.
            int value = getNumParameter(0x0389);
            if (value == 0) {// 0：禁用 1:启用
                setParameter(0x0389, 1);
            }

            byte[] data = reader.getLastDecImage();
            if (data != null) {
                LogUtility_qcom.myLogDebug(TAG, "getLastDecImage()  data.lenng =" + data.length);
                // An empty array, a null array or a null callback falls through to the null
                // delivery below; with a null callback nothing is called at all.
                if (data.length > 0 && callback != null) {
                    callback.onBarcodeImage(data);
                    return;
                }
            } else {
                LogUtility_qcom.myLogDebug(TAG, "getLastDecImage()  data = null");
            }
        }

        if (callback != null) {
            callback.onBarcodeImage(null);
        }
    }

    @Override
    public void setBackgroundThreadCallback(boolean backgroundThread) {
        // Static and passed straight to BarCodeReader, so it works without an open reader and
        // applies to the class as a whole rather than to this instance.
        BarCodeReader.setBackgroundThreadCallback(backgroundThread);
    }
}
