/*
 * Drives a camera-hosted Zebra barcode engine through the native BarCodeReader, exposed as one
 * eagerly created singleton. The static initializer loads engine-specific native libraries, and
 * open() must run first: it picks a camera index by SDK level, applies engine settings and
 * registers the decode adapter. startScan, takePicture and the preview calls share the isIdle flag
 * so that only one operation runs at a time, and the adapters reset that flag when the reader
 * calls back. DecodeCallbackAdapter unpacks results by symbology, and deliverResult hands a
 * BarcodeEntity to whatever DecodeCallback is set at that moment.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton decoder that also serves still pictures, video frames and the last decoded image from
 * the same reader handle, so every operation depends on open() having set barCodeReader.
 */
public class Zebra2DSoftDecoder extends BarcodeDecoder implements IBarcodePhoto, IZebra2DSoftDecoder {


    private static String TAG = "Zebra2DSoftDecoder_Qcom_android11";
    /**
     * Built when the class initializes, which also triggers the static library loading below; the
     * private constructor and package-private getInstance keep this the only instance.
     */
    private static Zebra2DSoftDecoder INSTANCE = new Zebra2DSoftDecoder();

    static {
        // Runs once per class load; when the flag is off no native library is loaded and later
        // BarCodeReader calls depend on libraries loaded elsewhere. An SE4750 with extras "DP"
        // loads SDL4750DP then IAL4750DP; every other engine loads IAL then SDL; barcodereaderCam2
        // is loaded last in both cases.
        if (DeviceConfiguration_qcom.isLoadLibrary) {
            LogUtility_qcom.myLogInfo(TAG, "IAL  library");
            if ("SE4750".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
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
            System.loadLibrary("barcodereaderCam2");
        } else {
            LogUtility_qcom.myLogInfo(TAG, "不加载so");
        }

    }


    private Context context;
    private BarCodeReader barCodeReader = null;
    /**
     * True while no decode or picture request is pending; startScan and takePicture clear it, and
     * the adapters, stopScan and stopPreview set it again. close() leaves it false until the next
     * open.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(true);
    /**
     * User-facing listener, read at callback time, so it can be swapped while a scan runs; when
     * null, results are logged and dropped.
     */
    private DecodeCallback decodeCallback = null;
    /**
     * The one adapter registered with the reader in open(); it forwards to decodeCallback rather
     * than being replaced itself.
     */
    private DecodeCallbackAdapter decodeCallbackListener = new DecodeCallbackAdapter();
    private IBarcodePictureCallback pictureCallback = null;
    private PictureCallbackAdapter pictureCallbackListener = new PictureCallbackAdapter();
    private IBarcodeVideoCallback videoCallback = null;
    private VideoCallbackAdapter videoCallbackListener = new VideoCallbackAdapter();
    private ScanLed scanLed = null;
    /**
     * Start of the current decode, used to compute decodeTime; it starts at construction, so a
     * callback that arrives without a preceding startScan is timed from the last start or from
     * construction.
     */
    private long scanStartTime = System.currentTimeMillis();

    private Zebra2DSoftDecoder() {
    }

    static Zebra2DSoftDecoder getInstance() {
        return INSTANCE;
    }

    /**
     * Finds the reader whose reported preview sizes match one of two reference strings, probing
     * from the highest index down and returning the first match, or -1. If the count call throws,
     * bcrNum stays 0, the loop never runs and -1 is returned.
     */
    private int getScannerIdFromCamera2(Context context) {
        int bcrNum = 0;
        try {
            bcrNum = BarCodeReader.getNumberOfReaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtility_qcom.myLogDebug(TAG, "all bcr Number=" + bcrNum);
        int scannerId = -1;
        BarCodeReader.Parameters paramsTemp = null;
        // Only the preview-size-values entry of these reference strings is compared; the other
        // entries are parsed but never checked.
        String paramsStr4710 = "picture-size-values=752x480,720x480,640x480,352x288,320x240,176x144,160x120;preferred-preview-size-for-video=752x480;preview-size=752x480;preview-size-values=752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176;raw-size=752x480;supported-live-snapshot-sizes=752x480,720x480,640x480,352x288,320x240,176x144,160x120;video-size=752x480;video-size-values=752x480,720x480,640x480,480x360,352x288,320x240,176x144,160x120";
        String paramsStr4750 = "preview-size-values=1360x960,1360x800,1280x960,1280x720,864x480,800x480,768x432,752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176;preferred-preview-size-for-video=1360x960";
        BarCodeReader bcr = null;

        // Descending order means that when several readers match, the highest index wins; an index
        // that fails to open is skipped.
        for (int i = bcrNum - 1; i > -1; i--) {
            try {
                bcr = BarCodeReader.open(i, context);
            } catch (Exception e) {
                bcr = null;
                e.printStackTrace();
            }

            if (bcr != null) {
                // The first reference set is parsed lazily; the fallback branch resets paramsTemp
                // to null so that the next index compares against the first set again instead of
                // the second.
                if (paramsTemp == null) {
                    paramsTemp = bcr.getParametersFromString(paramsStr4710);
                }

                BarCodeReader.Parameters params = bcr.getParameters();
                boolean sizesMatch = paramsTemp.get("preview-size-values").equals(params.get("preview-size-values"));
                if (!sizesMatch) {
                    paramsTemp = bcr.getParametersFromString(paramsStr4750);
                    sizesMatch = paramsTemp.get("preview-size-values").equals(params.get("preview-size-values"));
                    paramsTemp = null;
                }

                // Each probed reader is released before the next one is opened or the id is
                // returned, so open() must reopen the chosen index itself.
                bcr.release();
                if (sizesMatch) {
                    scannerId = i;
                    break;
                }
            }
        }
        LogUtility_qcom.myLogDebug(TAG, "scannerid=" + scannerId);
        return scannerId;
    }


    /**
     * Returns true at once if already open. Returns false when context is null, when opening
     * throws, or when no reader is obtained. For example, on SDK 23+ with zero cameras no branch
     * opens anything and the null check rejects it.
     */
    @Override
    public synchronized boolean open(Context context) {

        if (isOpen()) {
            LogUtility_qcom.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }

        LogUtility_qcom.myLogInfo(TAG, "open()");

        if (context == null) {
            return false;
        }
        this.context = context;
        int scannerId = -1;
        try {
            // Above SDK 22 the index comes from the camera count: more than two cameras gives
            // index 2, exactly two gives 1, and one gives 0. SDK 21–22 probes with
            // getScannerIdFromCamera2, and older levels use the context-only or no-argument open.
            if (Build.VERSION.SDK_INT > 22) {
                int allNumberCameras = Camera.getNumberOfCameras();
                LogUtility_qcom.myLogInfo(TAG, "[open] all bcr Number1=" + allNumberCameras);
                if (allNumberCameras > 2) {
                    scannerId = 2;
                    barCodeReader = BarCodeReader.open(scannerId, context);
                } else if (allNumberCameras > 1) {
                    scannerId = 1;
                    barCodeReader = BarCodeReader.open(scannerId, context);
                } else if (allNumberCameras == 1) {
                    scannerId = 0;
                    barCodeReader = BarCodeReader.open(scannerId, context);
                }

            } else if (Build.VERSION.SDK_INT >= 21) {
                scannerId = getScannerIdFromCamera2(context);
                LogUtility_qcom.myLogInfo(TAG, "mScannerId=" + scannerId);
                barCodeReader = BarCodeReader.open(scannerId, context);
            } else if (Build.VERSION.SDK_INT >= 18) {
                barCodeReader = BarCodeReader.open(context);
            } else {
                barCodeReader = BarCodeReader.open();
            }
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(TAG, "open() Exception=" + e.toString());

            return false;
        }
        if (barCodeReader == null) {
            LogUtility_qcom.myLogInfo(TAG, "open() fail   bcr == null");
            return false;
        }

        // Registered before any scan can start, so the first decode result already reaches the
        // adapter.
        barCodeReader.setDecodeCallback(decodeCallbackListener);
        // Only above SDK 29: sets the picture size for SE4710/SE4850 (1360x800) or SE4750
        // (1360x960), and other engines keep the reader's default. It then writes fixed values to
        // parameters 8600 and 8602 and a value for 8601 chosen from property 1.
        if (Build.VERSION.SDK_INT > 29) {
            //Android 11   设置特殊参数

            LogUtility_qcom.myLogInfo(TAG, "11 设置特殊参数");

            BarCodeReader.Parameters param = barCodeReader.getParameters();
            if ("SE4710".equals(Barcode2DSHardwareInfo.getInstance().getEngineName()) || "SE4850".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {
                param.setPictureSize(1360, 800);
            } else if ("SE4750".equals(Barcode2DSHardwareInfo.getInstance().getEngineName())) {

                param.setPictureSize(1360, 960);
            }
            barCodeReader.setParameters(param);


            String jqMode = barCodeReader.getStrProperty(1);
            jqMode = jqMode.trim();

            // This is a substring test on the trimmed property, so any value containing "4100"
            // selects 3200, one containing "5500" selects 1680, and anything else selects 1760.
            if (jqMode.indexOf("4100") >= 0) {
                barCodeReader.setParameter(8600, 0x25);
                barCodeReader.setParameter(8601, 3200);
            } else if (jqMode.indexOf("5500") >= 0) {
                barCodeReader.setParameter(8600, 0x25);
                barCodeReader.setParameter(8601, 1680);
            } else {
                barCodeReader.setParameter(8600, 0x25);
                barCodeReader.setParameter(8601, 1760);
            }

            barCodeReader.setParameter(8602, 1);
        }

        LogUtility_qcom.myLogInfo(TAG, "open() succ");
        // The LED object is fetched once and kept, but init runs on every successful open,
        // matching the free() call in close().
        if (scanLed == null) {
            scanLed = ScanLedManage.getInstance().getScanLed();
        }
        if (scanLed != null) {
            scanLed.init(context);
        }
        // Reset here so that a false value left by close() or an earlier session does not block
        // the first startScan.
        isIdle.set(true);
        setOpen(true);
        return true;
    }

    @Override
    public synchronized void close() {
        LogUtility_qcom.myLogInfo(TAG, "close()");
        if (barCodeReader != null) {
            LogUtility_qcom.myLogInfo(TAG, "close() being");
            barCodeReader.release();
            barCodeReader = null;
            isIdle.set(false);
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
        if (barCodeReader != null) {
            if (isIdle.get()) {
                isIdle.set(false);
                LogUtility_qcom.myLogDebug(TAG, "moto scan()");
                scanStartTime = System.currentTimeMillis();
                int result = barCodeReader.startDecode();
                LogUtility_qcom.myLogInfo(TAG, "startScan()  reuslt=" + result);
                if (result == 0) {
                    return true;
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "moto scan() fail");
                    isIdle.set(true);
                    return false;
                }
            } else {
                LogUtility_qcom.myLogInfo(TAG, "startScan()  isIdle.get()=" + isIdle.get());
            }

        } else {
            LogUtility_qcom.myLogInfo(TAG, "startScan()  bcr==null");
        }
        return false;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_qcom.myLogInfo(TAG, "stopScan()");
        if (barCodeReader != null) {
            LogUtility_qcom.myLogDebug(TAG, "bcr.stopDecode()");
            barCodeReader.stopDecode();
            isIdle.set(true);
        } else {
            LogUtility_qcom.myLogInfo(TAG, "stopScan()  bcr==null");

        }
    }


    @Override
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (barCodeReader != null) {
            int result = barCodeReader.setParameter(paramNum, paramVal);
            if (result == 0) {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  success");
                return true;
            }
            LogUtility_qcom.myLogDebug(TAG, "setParameter()  fail");
        }

        return false;

    }

    @Override
    public boolean setParameter(int paramNum, String paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (barCodeReader != null) {
            int result = barCodeReader.setParameter(paramNum, paramVal);
            if (result == 0) {
                LogUtility_qcom.myLogDebug(TAG, "setParameter()  success");
                return true;
            }
            LogUtility_qcom.myLogDebug(TAG, "setParameter()  fail");
        }

        return false;
    }

    @Override
    public int getNumParameter(int paramNum) {
        LogUtility_qcom.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (barCodeReader != null) {
            int value = barCodeReader.getNumParameter(paramNum);
            LogUtility_qcom.myLogDebug(TAG, "getNumParameter  value=" + value);
            return value;
        }
        return -1;
    }

    @Override
    public String getStrParameter(int paramNum) {
        LogUtility_qcom.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (barCodeReader != null) {
            String value = barCodeReader.getStrParameter(paramNum);
            LogUtility_qcom.myLogDebug(TAG, "getNumParameter  value=" + value);
            return value;
        }
        return "-1";
    }

    @Override
    public boolean startHandsFree() {
        LogUtility_qcom.myLogDebug(TAG, "startHandsFree()");
        if (barCodeReader != null) {
            int handFreeMode = 7;

            int ret = barCodeReader.startHandsFreeDecode(handFreeMode);
            LogUtility_qcom.myLogDebug(TAG, "startHandsFree ret= " + ret);

            if (ret == 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean stopHandsFree() {
        LogUtility_qcom.myLogDebug(TAG, "stopHandsFree()");
        if (barCodeReader == null) {
            return false;
        }

        int ret = barCodeReader.setParameter(138, 0);
        LogUtility_qcom.myLogDebug(TAG, "stopHandsFree ret= " + ret);
        if (ret == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getStrProperty(int propNum) {

        LogUtility_qcom.myLogDebug(TAG, "getStrProperty() propNum=" + propNum);
        if (barCodeReader == null) {
            return null;
        }
        return barCodeReader.getStrProperty(propNum);
    }


    @Override
    public int fWUpdate(String filePath, boolean updateOnlyIfNewer, boolean resetAfterUpdate) {
        if (barCodeReader == null) {
            return -1;
        }
        return barCodeReader.FWUpdate(filePath, updateOnlyIfNewer, resetAfterUpdate);
    }

    @Override
    public void setTimeOut(int timeOut) {
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut() timeOut= " + timeOut);
        if (timeOut < 1 || timeOut > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        if (barCodeReader != null) {
            if (isIdle.get()) {
                barCodeReader.setParameter(136, timeOut * 10);
            }
        }
    }

    @Override
    public void setPreviewDisplay(Surface surface) {
        if (barCodeReader != null) {
            if (isIdle.get()) {
                barCodeReader.setPreviewDisplay2(surface);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "setPreviewDisplay()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "setPreviewDisplay()  bcr ==null");
        }
    }

    @Override
    public void stopPreview() {
        if (barCodeReader != null) {
            if (isIdle.get()) {
                barCodeReader.stopPreview();
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "stopPreview()  bcr ==null");
        }

        isIdle.set(true);
    }

    @Override
    public void startPreview() {

        if (barCodeReader != null) {
            if (isIdle.get()) {
                barCodeReader.startPreview();
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "stopPreview()  bcr ==null");
        }
    }

    @Override
    public void takePicture(IBarcodePictureCallback callback) {
        if (barCodeReader != null) {
            if (isIdle.get()) {
                isIdle.set(false);
                this.pictureCallback = callback;
                barCodeReader.takePicture(pictureCallbackListener);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "takePicture()  bcr ==null");
        }

    }

    @Override
    public void startVideo(IBarcodeVideoCallback callback) {
        if (barCodeReader != null) {
            if (isIdle.get()) {
                this.videoCallback = callback;
                barCodeReader.startVideoCapture(videoCallbackListener);
            } else {
                LogUtility_qcom.myLogDebug(TAG, "startVideo()  isIdle.get()==false");
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "startVideo()  bcr ==null");
        }
    }

    @Override
    public void getLastDecImage(IBarcodeImageCallback callback) {
        if (barCodeReader != null) {
            int basedImageInfo = getNumParameter(905);
            if (basedImageInfo == 0) {
                setParameter(905, 1);
            }
            byte[] data = barCodeReader.getLastDecImage();

            if (data != null) {
                LogUtility_qcom.myLogDebug(TAG, "getLastDecImage()  data.lenng =" + data.length);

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
        BarCodeReader.setBackgroundThreadCallback(backgroundThread);
    }


    /**
     * Walks a packet of records from a start offset. Each record is a two-digit type "09", four
     * GS-terminated header fields (the second holding a name and the fourth a decimal payload
     * length), then the payload and an RS byte. Each parseNext() call consumes one record and
     * advances offset past it.
     */
    private class BarcodeMessageParser {
        private int dataLength;
        private int dataEnd;
        private String barcodeData;
        private byte[] data;
        private int offset;

        public BarcodeMessageParser(byte[] data, int dataStartOffset) {
            this.data = data;
            this.offset = dataStartOffset;
        }

        public String getBarcodeData() {
            return barcodeData;
        }

        public int getDataLength() {
            return dataLength;
        }

        public int getDataEnd() {
            return dataEnd;
        }

        /**
         * Returns false at the end of the data, at a 0x04 byte, or at any type other than 9. The
         * do-while therefore makes a single pass, since both outcomes either return or set
         * foundData.
         */
        public boolean parseNext() {
            boolean foundData = false;

            do {
                if (offset + 2 > data.length || data[offset] == 0x04) {
                    return false;
                }

                int dataType = parseNumber(Arrays.copyOfRange(data, offset, offset + 2));
                if (dataType == 9) // indicator for barcode data
                {
                    foundData = true;
                } else {
                    return false;
                }

            } while (foundData == false);

            offset += 2;
            if (offset >= data.length) {
                return false;
            }

            // The whole packet is boxed into a list on every call so that subList().indexOf can
            // search for GS, which costs one full copy per record.
            Byte[] array;
            array = new Byte[data.length];
            int _index = 0;
            for (byte b : data) {
                array[_index++] = b;
            }

            ArrayList<Byte> list = new ArrayList<Byte>(Arrays.asList(array));
            if (data[offset] != 0x1D) {
                LogUtility_qcom.myLogDebug(TAG, "expecting Gs after indicator");
            }

            // Each nextGs returns the index just past a GS and -1 propagates. Example: "09" at
            // 9–10, GS at 11, so firstGs=12; "BarCode" at 12–18, GS at 19, so secondGs=20, and
            // copyOfRange(12,19) yields "BarCode" without the GS.
            int firstGs = nextGs(list, offset);
            int secondGs = nextGs(list, firstGs);
            int thirdGs = nextGs(list, secondGs);
            int nextIndex = nextGs(list, thirdGs);
            if (nextIndex < 0) {
                return false;
            }

            byte[] uniqueId = Arrays.copyOfRange(data, firstGs, secondGs - 1);
            barcodeData = new String(uniqueId);
            byte[] strLength = Arrays.copyOfRange(data, thirdGs, nextIndex - 1);
            dataLength = parseNumber(strLength);
            dataEnd = nextIndex;
            // Rejects a non-numeric length (parsed as -1) and any length that would reach the last
            // byte or beyond; the strict >= keeps data[dataEnd + dataLength] in bounds for the RS
            // check below.
            if (dataLength < 0 || dataLength >= data.length - dataEnd) {
                return false;
            }
            if (data[dataEnd + dataLength] != 0x1E) {
                LogUtility_qcom.myLogDebug(TAG, "expecting Rs after indicator");
            }

            // Skips the payload and its trailing RS byte, so the next call starts at the following
            // record's type digits.
            offset = dataEnd + dataLength + 1;

            return true;
        }

        /**
         * Looks at most 20 bytes ahead, so a header field of 20 bytes or more is treated as
         * missing. from == size is allowed and yields an empty window and -1.
         */
        private int nextGs(ArrayList<Byte> list, int from) {
            if (from < 0 || from > list.size()) {
                return -1;
            }
            int pos = list.subList(from, Math.min(from + 20, list.size())).indexOf((byte) 0x1D);
            return pos < 0 ? -1 : from + pos + 1;
        }

        /**
         * Decodes the bytes with the platform default charset; any non-numeric text becomes -1,
         * which the callers treat as invalid.
         */
        private int parseNumber(byte[] bytes) {
            try {
                return Integer.parseInt(new String(bytes));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

    }

    class PictureCallbackAdapter implements BarCodeReader.PictureCallback {

        @Override
        public void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader) {
            LogUtility_qcom.myLogDebug(TAG, "onPictureTaken()  format =" + format);
            // Idle is restored before forwarding, so the user callback may immediately start a
            // scan or another picture.
            isIdle.set(true);
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(format, width, height, data);
            }
        }
    }

    class VideoCallbackAdapter implements BarCodeReader.VideoCallback {

        @Override
        public void onVideoFrame(int format, int width, int height, byte[] data, BarCodeReader reader) {
            LogUtility_qcom.myLogDebug(TAG, "onVideoFrame()  format =" + format);
            if (videoCallback != null) {
                videoCallback.onVideoFrame(format, width, height, data);
            }
        }
    }

    /**
     * Receives every decode outcome on the reader's callback thread and resets idle first.
     * Positive lengths are delivered through deliverResult, split by symbology; zero and negative
     * lengths become result codes for decodeCallback.
     */
    class DecodeCallbackAdapter implements BarCodeReader.DecodeCallback {

        @Override
        public void onDecodeComplete(int barcodeType, int barcodeLength, byte[] barcodeBytesData, BarCodeReader reader) {
            LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete() length=" + barcodeLength + "  symbology=" + barcodeType);
            isIdle.set(true);
            isIdle.set(true);
            // A -3 length returns after the idle reset, without notifying decodeCallback.
            if (barcodeLength == -3) {
                LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
                return;
            }


            // Milliseconds since the last startScan, truncated to int.
            int time = (int) (System.currentTimeMillis() - scanStartTime);


            if (barcodeLength > 0) {
                if (barcodeType == 105) {
                    deliverResult(barcodeBytesData, barcodeLength, barcodeType, time);
                } else if (barcodeType == 181) {
                    // Symbology 181 carries a record packet: at least 9 bytes are required, and
                    // the type, header and trailer checks only log, so parsing continues after a
                    // mismatch.
                    byte[] packet = barcodeBytesData;
                    if (packet == null || barcodeLength < 9 || barcodeLength > packet.length) {
                        LogUtility_qcom.myLogDebug(TAG, "OnDecodeComplete: Invalid Msg Length");
                        return;
                    }
                    if (packet[4] != 0) {
                        LogUtility_qcom.myLogDebug(TAG, "OnDecodeComplete: Invalid Msg Type");
                    }
                    if (packet[5] != (byte) 0x5b || packet[6] != (byte) 0x29 || packet[7] != (byte) 0x3e || packet[8] != (byte) 0x1e) {
                        LogUtility_qcom.myLogDebug(TAG, "OnDecodeComplete: Invalid Msg Header");
                    }
                    if (packet[barcodeLength - 1] != 0x04) {
                        LogUtility_qcom.myLogDebug(TAG, "OnDecodeComplete: Invalid Msg Trailer");
                    }

                    // Only records named "BarCode" (case-insensitive) with a positive length are
                    // delivered, each as its own result. The first payload byte is skipped: a
                    // length of 12 copies 11 bytes starting at dataEnd+1, and a length of 1
                    // delivers an empty result.
                    BarcodeMessageParser parser = new BarcodeMessageParser(packet, 9);// parsing starts at offset 9

                    String barcodeData = new String("BarCode");

                    while (parser.parseNext()) {
                        if (parser.getBarcodeData().equalsIgnoreCase(barcodeData) && parser.getDataLength() > 0) {
                            byte[] data = new byte[parser.getDataLength() - 1];
                            System.arraycopy(barcodeBytesData, parser.getDataEnd() + 1, data, 0, parser.getDataLength() - 1);
                            deliverResult(data, data.length, barcodeType, time);
                        }
                    }
                } else {

                    // Symbology 153 packs segments: byte 0 replaces the symbology, byte 1 is the
                    // segment count, and each segment skips 2 bytes, reads a length byte and
                    // copies that many bytes. Example [t,2,a,b,3,x,y,z,c,d,1,w] yields "xyzw" with
                    // length 4. A length byte above 127 reads as negative and stops the loop.
                    if (barcodeType == 153 && barcodeBytesData.length >= 2) {
                        byte barcodeData[], bulkIndex = 0, bulkLength = 0;
                        int index = 0, arrayIndex = 0;

                        barcodeType = barcodeBytesData[index++];
                        bulkLength = barcodeBytesData[index++];
                        barcodeData = new byte[barcodeBytesData.length];
                        for (bulkIndex = 0; bulkIndex < bulkLength; bulkIndex++) {
                            index += 2;
                            if (index >= barcodeBytesData.length) {
                                break;
                            }
                            byte length = barcodeBytesData[index++];
                            if (length < 0 || length > barcodeBytesData.length - index) {
                                break;
                            }
                            System.arraycopy(barcodeBytesData, index, barcodeData, arrayIndex, length);
                            arrayIndex += length;
                            index += length;
                        }
                        // A 0 byte is written after the joined segments, but barcodeLength
                        // excludes it, so deliverResult does not pass it on.
                        barcodeData[arrayIndex] = 0;
                        barcodeBytesData = barcodeData;
                        barcodeLength = arrayIndex;
                    }
                    deliverResult(barcodeBytesData, barcodeLength, barcodeType, time);
                }


            } else {
                // Without a listener, non-positive outcomes are only logged. Otherwise -1 maps to
                // result code -1 (logged as cancel), 0 to 0 (logged as timeout), and any other
                // negative length to -2.
                if (decodeCallback != null) {
                    if (barcodeLength == -1) {
                        LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete cancel decodeTime=" + time + " symbology=" + barcodeType);
                        BarcodeEntity result = new BarcodeEntity(-1, time);
                        decodeCallback.onDecodeComplete(result);
                    } else if (barcodeLength == 0) {
                        LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete timeout decodeTime=" + time + " symbology=" + barcodeType);
                        BarcodeEntity result = new BarcodeEntity(0, time);
                        decodeCallback.onDecodeComplete(result);
                    } else {
                        int resultCode = -2;
                        LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete faile decodeTime=" + time + " symbology=" + barcodeType);
                        BarcodeEntity result = new BarcodeEntity(resultCode, time);
                        decodeCallback.onDecodeComplete(result);
                    }
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete == null");
                }
            }
        }

        /**
         * Reader events are ignored, so they never reach decodeCallback or change isIdle.
         */
        @Override
        public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

        }

    }

    /**
     * Trims or zero-pads the bytes to barcodeLength with Arrays.copyOf, blinks the LED, and
     * reports result code 1 with the given symbology and time. With no listener set, nothing is
     * copied and the LED does not blink.
     */
    private void deliverResult(byte[] barcodeBytesData, int barcodeLength, int barcodeType, int time) {
        if (decodeCallback != null) {
            byte[] data = Arrays.copyOf(barcodeBytesData, barcodeLength);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete success decodeTime=" + time + " symbology=" + barcodeType);
                LogUtility_qcom.myLogDebug(TAG, "onDecodeComplete success barcodeData=" + new String(data));
            }
            if (scanLed != null) {
                scanLed.blink();
            }
            BarcodeEntity result = new BarcodeEntity();
            result.setBarcodeBytesData(data);
            // The string uses the platform default charset, while the raw bytes are also kept for
            // callers that need another encoding.
            result.setBarcodeData(new String(data, 0, data.length));
            result.setDecodeTime(time);
            result.setResultCode(1);
            result.setBarcodeSymbology(barcodeType);
            decodeCallback.onDecodeComplete(result);
        } else {
            LogUtility_qcom.myLogDebug(TAG, "scanCallbackListener == null");
        }
    }


}
