/*
 * Drives a barcode engine through the EVL manager and a native library, and turns the engine's
 * asynchronous notifications into decode callbacks on the looper of the context passed to open().
 * open() creates the EVL instance with this object as observer, then builds a result manager, an
 * event manager, the command manager and a handler. NotificationCallback compares the ID it
 * receives with the two managers' IDs and posts a message, and the handler then drains every
 * pending result or event. startScan() turns the phase on and arms a delayed timeout. A result,
 * stopScan() or close() removes that timeout, and the isIdle flag keeps a second scan from
 * starting while one runs. Property writes are bracketed by OpenConfig and CloseConfig, while
 * reads and the native enable and disable calls go straight through.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.datalogic.iptech.evl.EvlManager;
import com.datalogic.iptech.evl.IEvlObserver;
import com.datalogic.iptech.evl.command.EvlCommandManager;
import com.datalogic.iptech.evl.command.EvlProperty;
import com.datalogic.iptech.evl.event.EvlEventManager;
import com.datalogic.iptech.evl.event.EvlEventRegistrationParams;
import com.datalogic.iptech.evl.result.EvlResult;
import com.datalogic.iptech.evl.result.EvlResultManager;
import com.datalogic.iptech.evl.result.EvlResultRegistrationParams;
import com.datalogic.iptech.evl.utils.EVLException;
import com.mobydata.NativeLib;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.utility.FileUtility;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MobyData条码引擎控制类
 */
public class MobyDataDecoder_mtk extends BarcodeDecoder implements IEvlObserver {
    /**
     * Single shared instance, built at the end of the static block. The constructor is private, so
     * getInstance() is the only way to reach it.
     */
    private static MobyDataDecoder_mtk mobyDataDecoder = null;
    static private String TAG = "MobyDataDecoder";

    /**
     * Last event code recorded by the event loop. startScan() resets it to -1 so each scan starts
     * without a previous event.
     */
    private int lastEvent=-1;

    /**
     * Native helper used by setLowLevelResourcesToEVL, scanEnable and scanDisable. It works apart
     * from the EVL managers created in open().
     */
    private NativeLib nativeLib = new NativeLib();
    /**
     * Start of the current scan in milliseconds, set by startScan(). Both the result path and the
     * timeout path subtract it from the current time; a scan started at t and decoded at t+350
     * reports 350.
     */
    private long decodeStartTime = System.currentTimeMillis();
    /**
     * Timeout in milliseconds, 10000 by default. setTimeOut() stores seconds times 1000 here.
     */
    private int decodeTimeout = 10000;

    static {
        // The native library is loaded at most once, when the class loads, and before the
        // singleton is built.
        if (DeviceConfiguration_mtk.isLoadLibrary){
            LogUtility_mtk.myLogInfo(TAG, "System.loadLibrary(hwtoevl) being");
            System.loadLibrary("hwtoevl");
            LogUtility_mtk.myLogInfo(TAG, "System.loadLibrary(hwtoevl) end");
        }else{
            LogUtility_mtk.myLogInfo(TAG, "不加载so");
        }
        mobyDataDecoder = new MobyDataDecoder_mtk();
    }

    /**
     * Handles three message kinds on one looper in the order they were posted. open() binds it to
     * the context's main looper, so listener callbacks and LED blinks run on that thread.
     */
    class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_MANAGER:
                    try {
                        // GetEvent returns 0 when nothing is pending, so the loop drains every
                        // queued event for one EVENT_MANAGER message, since one notification may
                        // stand for several events.
                        int event = evEventManager.GetEvent();
                        while (event != 0) {
                            LogUtility_mtk.myLogDebug(TAG, "handleMessage ==>evEventManager Event received: " + event);

                            // Event 14 is only logged and is not stored in lastEvent, so the event
                            // before it stays the one the next event is compared with.
                            if (event == 14) {
                                //Hardware failure
                                LogUtility_mtk.myLogDebug(TAG, "handleMessage ==>evEventManager Hardware failure");
                            } else {
                                LogUtility_mtk.myLogDebug(TAG, "handleMessage ==>evEventManager lastEvent=" + lastEvent);
                                if(event == 18){
                                    if(lastEvent == 11){

                                    }else if(lastEvent == 6){

                                    }else {

                                    }
                                }


                                // Every event other than 14 is stored, so the next iteration or
                                // the next message sees it as the previous event.
                                lastEvent = event;

                            }
                            event = evEventManager.GetEvent();
                        }
                    } catch (EVLException ex) {
                        // An exception ends the drain for this message; the loop runs again only
                        // when another EVENT_MANAGER message arrives.
                        LogUtility_mtk.myLogErr(TAG, "handleMessage ==>evEventManager   EVLException  ex=" + ex.toString());
                    }
                    break;
                case DECODE_COMPLETE:
                    LogUtility_mtk.myLogDebug(TAG, "handleMessage DECODE_COMPLETE ");
                    // The pending timeout is removed before any result is reported, so a late
                    // DECODE_TIMEOUT cannot add a failure after a success. isIdle goes back to
                    // true before the results are read, so a listener may call startScan() from
                    // the callback.
                    removeTimeOutMessages();
                    isIdle.set(true);
                    try {
                        // GetResult returns null when the queue is empty. Each pending result
                        // becomes its own onDecodeComplete call.
                        EvlResult result = resultManager.GetResult();
                        while (result != null) {
                            // Only the first stringLength bytes are payload. Only those bytes go
                            // into BarcodeEntity as raw bytes below.
                            String barcode = new String(result.stringValue, 0, result.stringLength);
                            LogUtility_mtk.myLogDebug(TAG, "handleMessage DECODE_COMPLETE barcode=" + barcode);
                            if (scanCallbackListener != null) {
                                // Every result in one drain is measured from the same start time,
                                // so later results in the same batch report equal or larger times.
                                int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);

                                // The LED blinks only when a listener is set, and it blinks once
                                // per result.
                                if(scanLed != null){
                                    scanLed.blink();
                                }
                                BarcodeEntity barcodeEntity = new BarcodeEntity();
                                barcodeEntity.setBarcodeBytesData(Arrays.copyOf(result.stringValue, result.stringLength));
                                barcodeEntity.setBarcodeData(barcode);
                                barcodeEntity.setDecodeTime(decodeTime);
                                // Code 1 marks a successful decode; the timeout path builds its
                                // entity with code 0 instead.
                                barcodeEntity.setResultCode(1);
                                barcodeEntity.setBarcodeSymbology(result.symbology);
                                scanCallbackListener.onDecodeComplete(barcodeEntity);

                            } else {
                                LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
                            }

                            result = resultManager.GetResult();
                        }
                    } catch (EVLException e) {
                        e.printStackTrace();
                        // A read failure is posted at once as a timeout, so the phase is turned
                        // off and the listener gets a failed result instead of nothing.
                        sendEmptyMessage(DECODE_TIMEOUT);
                    }
                    break;
                // Fires decodeTimeout ms after a successful PhaseOn unless a result or stopScan()
                // removes it first. It turns the phase off, resets isIdle and reports a failed
                // decode (result code 0) with the elapsed time.
                case DECODE_TIMEOUT:
                    LogUtility_mtk.myLogDebug(TAG, "handleMessage timeout ");
                    // stopScan() is synchronized, so this waits for any other thread holding the
                    // lock. It also removes any other pending timeout and sends PhaseOff only
                    // while isIdle is false.
                    stopScan();
                    if (scanCallbackListener != null) {
                        int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
                        // With the default timeout this reports code 0 and roughly 10000 ms.
                        BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
                        scanCallbackListener.onDecodeComplete(barcodeEntity);
                    } else {
                        LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
                    }
                    break;
            }
        }
    }

    /**
     * The three managers stay null until open() reaches them. close() does not reset them, which
     * is why startScan() and stopScan() also check isOpen().
     */
    private EvlResultManager resultManager = null;
    private EvlCommandManager commandManager = null;
    private EvlEventManager evEventManager = null;
    /**
     * The EVL instance is taken when the object is built and reused by every open() and close().
     */
    private EvlManager evlManager = EvlManager.getEvlInstance();

    /**
     * Distinct message codes let removeMessages(DECODE_TIMEOUT) drop only timeouts and leave
     * pending results alone.
     */
    private static final int DECODE_COMPLETE = 0xFF0;
    private static final int DECODE_TIMEOUT = 0xFF1;
    private static final int EVENT_MANAGER = 1;
    /**
     * Listener for results. Every call site checks it for null and only logs when none is set.
     */
    private DecodeCallback scanCallbackListener = null;
    private ScanHandler mHandler = null;
    /**
     * True while no scan runs. startScan() clears it before PhaseOn; results, timeouts,
     * stopScan(), close() and a failed PhaseOn set it back.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(true);
    /**
     * Bounded to 1024 entries; open() empties it on each call, even when open() then fails.
     */
    protected LinkedBlockingQueue<BarcodeEntity> queueBarcode = new LinkedBlockingQueue<>(1024);

    private Context context = null;

    private MobyDataDecoder_mtk() {
    }

    static MobyDataDecoder_mtk getInstance() {
        return mobyDataDecoder;
    }

    /**
     * Does nothing before open() has created the handler.
     */
    private void removeTimeOutMessages() {
        if (mHandler != null) {
            mHandler.removeMessages(DECODE_TIMEOUT);
        }
    }

    /**
     * The delay is read when the message is sent, so setTimeOut() only affects scans started after
     * it.
     */
    private void sendTimeOutMessages() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(DECODE_TIMEOUT, decodeTimeout);
        }
    }

    /**
     * Posting lets NotificationCallback return at once, while the results are read on the
     * handler's looper.
     */
    private void sendSuccessMessages() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(DECODE_COMPLETE);
        }
    }

    private void sendEventMessages() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(EVENT_MANAGER);
        }
    }

    private ScanLed scanLed = null;

    @Override
    synchronized public boolean open(Context context) {
        queueBarcode.clear();
        this.context = context;
        if(context == null){
            return false;
        }

        if (isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }

        try {
            // Registers this object as observer. Any return other than 1 stops open() before a
            // manager exists.
            int nRet = evlManager.EVLCreate(this);
            if (nRet != 1) {
                LogUtility_mtk.myLogErr(TAG, "EVLCreate returned: " + nRet);
                return false;
            }

            if(mHandler == null){
                LogUtility_mtk.myLogInfo(TAG," mHandler = new ScanHandler())");
                // The handler is created only once. A later open() with another context keeps the
                // first context's looper.
                mHandler = new ScanHandler(context.getMainLooper());
            }


            // Its ID is what NotificationCallback compares against to detect results.
            resultManager = evlManager.CreateResultManager(new EvlResultRegistrationParams());

            LogUtility_mtk.myLogInfo(TAG, "ResultManager id is: " + resultManager.GetID());

            EvlEventRegistrationParams eventRegistrationParams = new EvlEventRegistrationParams();

            eventRegistrationParams.eventType = 224;

            // Its ID is what NotificationCallback compares against to detect events.
            evEventManager = evlManager.CreateEventManager(eventRegistrationParams);

            LogUtility_mtk.myLogInfo(TAG, "EventManager id is " + evEventManager.GetID());

            //Get the command manager
            commandManager = evlManager.GetCommandManager();

            // The two version reads are only logged. If either throws, the EVLException branch
            // destroys the EVL instance and open() fails.
            EvlProperty versionEvl = new EvlProperty(152);

            commandManager.GetProperty(versionEvl);

            LogUtility_mtk.myLogInfo(TAG, "EVL Version: " + versionEvl.toString());

            EvlProperty versionDecLib = new EvlProperty(17011);
            commandManager.GetProperty(versionDecLib);

            LogUtility_mtk.myLogInfo(TAG, "Dec lib Version: " + versionDecLib.toString());

            // The LED object is fetched once and reused; it is set up on each open() and freed in
            // close().
            if(scanLed == null){
                scanLed = ScanLedManage_mtk.getInstance().getScanLed();
            }
            if(scanLed != null){
                scanLed.init(context);//初始化
            }

            // The open flag is set last, so any failure above leaves isOpen() false.
            setOpen(true);
            LogUtility_mtk.myLogInfo(TAG, "open() 成功!");
            return true;
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "open EVL exception: " + e.toString());
            try {
                // Cleanup runs only for EVLException. Other exceptions return false without
                // destroying the EVL instance.
                evlManager.EVLDestroy();	//清理已经创建的EVL对象
            } catch (EVLException ex) {
            }

        } catch (Exception e) {
            LogUtility_mtk.myLogErr(TAG, "open Exception: " + e.toString());
        }
        LogUtility_mtk.myLogErr(TAG, "open() 失败!");
        return false;
    }

    @Override
    synchronized public void close() {
        LogUtility_mtk.myLogInfo(TAG, "close()");
        try {
            if (evlManager != null) {
                int nRet = evlManager.EVLDestroy();
                LogUtility_mtk.myLogInfo(TAG, "close nRet= " + nRet);
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "close EVLException: " + e.toString());
        }
        if (mHandler != null) {
            // A null token removes every message, so pending results, events and the timeout are
            // all dropped and no callback follows close().
            mHandler.removeCallbacksAndMessages(null);
        }
        isIdle.set(true);
        setOpen(false);
        if(scanLed != null){
            scanLed.free();
        }
    }

    @Override
    synchronized public boolean startScan() {
        try {
            if (commandManager != null) {
                // 如果没有打开
                if (!isOpen()) {
                    LogUtility_mtk.myLogInfo(TAG, "startScan()   isOpen==false");
                    return false;
                }
                // Because the method is synchronized, two startScan() calls cannot both pass this
                // check; the handler resets the flag without the lock, which the AtomicBoolean
                // allows.
                if(isIdle.get()) {
                    isIdle.set(false);
                    decodeStartTime = System.currentTimeMillis();
                    LogUtility_mtk.myLogDebug(TAG, "scanner.doStart()  decodeStartTime=" + decodeStartTime);

                    // Resets the event history, so the first event of this scan is compared with
                    // -1.
                    lastEvent = -1;
                    LogUtility_mtk.myLogInfo(TAG, "startScan()  PhaseOn begin ");
                    int nRet = commandManager.PhaseOn();
                    LogUtility_mtk.myLogDebug(TAG, "startScan() PhaseOn end nRet: " + nRet);
                    if (nRet == 1) {
                        sendTimeOutMessages();
                        return true;
                    }
                    LogUtility_mtk.myLogDebug(TAG, "idata startScan() fail");
                    // Any return other than 1 restores idle, so the next call may try again.
                    isIdle.set(true);
                }else{
                    LogUtility_mtk.myLogDebug(TAG, "还在扫描中,startScan不执行!");
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "startScan() EVLException: " + e.toString());
            isIdle.set(true);
            // close() is synchronized on the same object; the lock is reentrant, so calling it
            // here does not block.
            close();
        }
        return false;
    }



    @Override
    synchronized public void stopScan() {
        try {
            if(!isOpen()){
                LogUtility_mtk.myLogDebug(TAG, "stopScan()   isOpen==false");
                return;
            }

            if (commandManager != null) {
                removeTimeOutMessages();
                if(!isIdle.get()){
                    LogUtility_mtk.myLogDebug(TAG, "stopScan() PhaseOff  begin ");
                    int nRet = commandManager.PhaseOff();
                    LogUtility_mtk.myLogDebug(TAG, "stopScan() PhaseOff nRet: " + nRet);
                }else{
                    LogUtility_mtk.myLogDebug(TAG, "没有扫描所以stopScan()不执行");
                }

            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "stopScan EVLException: " + e.toString());
            Log.v("dbg","------stop close");
            // An EVLException during PhaseOff closes the engine; isIdle is still set true below.
            close();
        }
        isIdle.set(true);
    }

    /* 注册条码引擎对象解码回调函数监听 */
    @Override
    public void setDecodeCallback(DecodeCallback callbackListener) {
        // Null is accepted; results are then logged and dropped, and the LED does not blink.
        this.scanCallbackListener = callbackListener;
    }

    /**
     * 设置超时时间，单位s，默认值 10秒
     *
     * @param timeOut 有效超时时间（单位：s）
     */
    @Override
    public void setTimeOut(int timeOut) {
        // Converts seconds to milliseconds, e.g. 5 becomes 5000. Nothing checks the range; a value
        // of 0 or less makes the Handler deliver the timeout as soon as possible.
        this.decodeTimeout = timeOut * 1000;
    }

    /**
     * Called by the EVL library with the ID of the manager that has data. It only routes the
     * notification; all reading happens in the handler.
     */
    public void NotificationCallback(long threadID) {
        if (threadID == resultManager.GetID()) {
            sendSuccessMessages();
        } else if (threadID == evEventManager.GetID()) {
            sendEventMessages();
        } else {
            LogUtility_mtk.myLogErr(TAG, "Arrived unmanaged event");
        }
    }

    /**
     * 启动或停止扫描激光
     *
     * @param enable true 启动激光  false:停止激光
     */
    public boolean setAIM(boolean enable) {
        // Works whether or not a scan is running. It returns true only when the AimStart or
        // AimStop call returns 1.
        LogUtility_mtk.myLogDebug(TAG, "setAIM() enable=" + enable);
        try {
            if (commandManager != null) {
                if (enable) {
                    return commandManager.AimStart()== 1;
                } else {
                    return commandManager.AimStop()== 1;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "Catched exception " + e.getMessage());
        }
        return false;
    }




    /**
     * Each property write is wrapped in OpenConfig and CloseConfig. Here CloseConfig runs even if
     * SetProperty throws.
     */
    public boolean setPickListConfig(boolean enable) {
        // Maps enable to 1 or 0. Any return other than 1, or an exception, gives false.
        LogUtility_mtk.myLogDebug(TAG, "setPickListConfig() enable=" + enable);
        try {
            if (commandManager != null) {
                commandManager.OpenConfig();
                int nRet;
                try {
                    EvlProperty property = new EvlProperty(19010, enable ? 1 : 0);
                    nRet = commandManager.SetProperty(property);
                } finally {
                    commandManager.CloseConfig();
                }
                if(nRet == 1){
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "SetPickListConfig EVLException: " + e.toString());
        }
        return false;
    }

    /**
     * The level is written as decimal text, e.g. 3 becomes "3". No range check and no isOpen()
     * check are made; the result is whatever WriteFile returns.
     */
    private static final String lightLevelPath = "sys/devices/platform/scancontrol/lightlevel";
    public boolean setIlluminationLevel(int lightLevel){
        return FileUtility.WriteFile(new File(lightLevelPath),lightLevel+"",false);
    }


    public boolean setIllumination(boolean enable) {
        // Same pattern as setPickListConfig with another property: the value is 1 or 0, and
        // success means SetProperty returned 1.
        LogUtility_mtk.myLogDebug(TAG, "setIllumination() enable=" + enable);
        try {
            if (commandManager != null) {
                commandManager.OpenConfig();
                int nRet;
                try {
                    EvlProperty property = new EvlProperty(7014, enable ? 1 : 0);
                    nRet = commandManager.SetProperty(property);
                } finally {
                    commandManager.CloseConfig();
                }
                if(nRet == 1){
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "setIllumination EVLException: " + e.toString());
        }
        return false;
    }

    /**
     * 批量属性
     *
     * @param properties
     * @see EvlProperty
     */
    public boolean setBarcodeConfig(EvlProperty[] properties) {
        // The whole array is written in one config session. The log line prints the array
        // reference, not its contents.
        LogUtility_mtk.myLogDebug(TAG, "setBarcodeConfig() Props=" + properties);
        try {
            if (commandManager != null) {
                commandManager.OpenConfig();
                int nRet;
                try {
                    nRet = commandManager.SetProperties(properties);
                } finally {
                    commandManager.CloseConfig();
                }
                if(1 == nRet){
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "setConfig EVLException: " + e.toString());
        }
        return false;
    }

    /**
     * 单个属性
     *
     * @param property
     * @see EvlProperty
     */
    public boolean setBarcodeConfig(EvlProperty property) {
        // Writes one property in its own OpenConfig and CloseConfig session; any return other than
        // 1 gives false.
        LogUtility_mtk.myLogDebug(TAG, "setBarcodeConfig() Props=" + property);
        try {
            if (commandManager != null) {
                commandManager.OpenConfig();
                int nRet;
                try {
                    nRet = commandManager.SetProperty(property);
                } finally {
                    commandManager.CloseConfig();
                }
                if(1 == nRet){
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "setConfig EVLException: " + e.toString());
        }
        return false;
    }


    /**
     * 获取一个属性
     *
     * @param property
     */
    public boolean getBarcodeConfig(EvlProperty property) {
        // Reads need no config session. The caller reads the value from the object it passed, as
        // open() does with the version properties.
        LogUtility_mtk.myLogDebug(TAG, "getBarcodeConfig()");
        try {
            if (commandManager != null) {
                int nRet = commandManager.GetProperty(property);
                if (1 == nRet) {
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "setConfig EVLException: " + e.toString());
        }
        return false;
    }

    /**
     * 获取一組屬性
     *
     * @param properties
     * @see EvlProperty
     */
    public boolean getBarcodeConfig(EvlProperty[] properties) {
        // Reads the whole array in one call; true only when the library returns 1.
        LogUtility_mtk.myLogDebug(TAG, "getBarcodeConfig()");
        try {
            if (commandManager != null) {
                int nRet = commandManager.GetProperties(properties);
                if (1 == nRet) {
                    return true;
                }
            } else {
                LogUtility_mtk.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_mtk.myLogErr(TAG, "getBarcodeConfig EVLException: " + e.toString());
        }
        return false;
    }

 
    /**
     * 设置EVL底层资源
     *
     * @param context                   上下文
     * @param intFilePath               资源参数1
     * @param decIniFilePath            资源参数2
     * @return true -成功      false-失败
     */
    public boolean setLowLevelResourcesToEVL(Context context, String intFilePath, String decIniFilePath) {
        // Does not check isOpen(), so it can be called before open(). Only a return of 1 counts as
        // success.
        int nRet = nativeLib.SetLowLevelResourcesToEVL(context, intFilePath, decIniFilePath);
        LogUtility_mtk.myLogInfo(TAG, "SetLowLevelResourcesToEVL path1=" + intFilePath + "  ,path2=" + decIniFilePath + "  nRet=" + nRet);
        if (nRet == 1) {
            return true;
        }
        return false;
    }

    /**
     * 启用扫描
     *
     * @return true-成功  false -失败
     */
    public boolean scanEnable() {
        // Requires open(); otherwise it returns false without calling the native library.
        if(!isOpen()){
            LogUtility_mtk.myLogInfo(TAG, "scanEnable()   isOpen()=false");
            return false;
        }

        LogUtility_mtk.myLogInfo(TAG, "scanEnable() begin ");
        int nRet = nativeLib.scanEnable();
        LogUtility_mtk.myLogInfo(TAG, "scanEnable() end nRet: " + nRet);
        if (nRet == 1) {
            return true;
        }
        return false;
    }

    /**
     * 禁用扫描
     *
     * @return true-成功  false -失败
     */
    public boolean scanDisable() {
        // Same rules as scanEnable(): it must be open, and only a native return of 1 counts as
        // success.
        if(!isOpen()){
            LogUtility_mtk.myLogInfo(TAG, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() begin ");
        int nRet = nativeLib.scanDisable();
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() end nRet: " + nRet);
        if (nRet == 1) {
            return true;
        }
        return false;
    }

    /**
     * 获得条码名称
     * @param barcodeID
     * @return 条码名称，未知ID返回 "UNKNOWN"
     */
    public String getBarcodeName(int barcodeID)
    {
        // Names come from a plain switch, e.g. 9930 gives "QR" and 9904 gives "CODE128". Any ID
        // not listed, such as 1234, keeps "UNKNOWN".
        String barcodeName = "UNKNOWN";
        switch (barcodeID)
        {
            case 9902 :
                barcodeName = "PDF";
                break;

            case 9930 :
                barcodeName = "QR";
                break;

            case 9900 :
                barcodeName = "DATAMATRIX";
                break;

            case 9932 :
                barcodeName = "RSS_14";
                break;

            case 9938 :
                barcodeName = "RSS_EXPANDED";
                break;

            case 9936 :
                barcodeName = "RSS_LIMITED";
                break;

            case 9904:
                barcodeName = "CODE128";
                break;

            case 9906:
                barcodeName = "CODE39";
                break;

            case 9908:
                barcodeName = "CODE93";
                break;

            case 9912:
                barcodeName = "I25";
                break;

            case 9968:
                barcodeName = "DATALOGIC25";
                break;

            case 9980:
                barcodeName = "TRIOPTIC";
                break;

            case 9910:
                barcodeName = "CODABAR";
                break;

            case 9960:
                barcodeName = "MSI";
                break;

            case 9970:
                barcodeName = "CODE11";
                break;

            case 9898:
                barcodeName = "UCC_COMPOSITE";
                break;

            case 9914:
                barcodeName = "EAN";
                break;

            case 9926:
                barcodeName = "POSTAL_RM4SCC";
                break;

            case 9928:
                barcodeName = "POSTAL_KIX";
                break;

            case 9700:
                barcodeName = "DIGIMARC_GENERIC_PAYLOAD_DATA";
                break;

            case 9944:
                barcodeName = "MAXICODE";
                break;

            case 9922:
                barcodeName = "POSTAL_PLANET";
                break;

            case 9924:
                barcodeName = "POSTAL_POSTNET";
                break;

            case 9918:
                barcodeName = "POSTAL_AUSTRALIAN";
                break;

            case 9950:
                barcodeName = "POSTAL_INTELLIGENT_MAIL";
                break;

            case 9946:
                barcodeName = "PHARMACODE";
                break;

            case 9948:
                barcodeName = "AZTEC";
                break;

            case 9942:
                barcodeName = "MICROPDF";
                break;

            case 9976 :
                barcodeName = "PLESSEY";
                break;

            case 9978 :
                barcodeName = "";
                break;

            case 9982 :
                barcodeName = "OCR";
                break;

            case 9988 :
                barcodeName = "TELEPEN";
                break;

            case 9954 :
                barcodeName = "CHINA_SENSIBLE";
                break;

            case 9983 :
                barcodeName = "CODABLOCK_F";
                break;

            case 9940:
                barcodeName = "RSS_EXPANDED_STACKED";
                break;

            case 9920:
                barcodeName = "POSTAL_JAPANESE";
                break;

            case 9934:
                barcodeName = "RSS_14_STACKED";
                break;

            case 9916:
                barcodeName = "POSTAL_CANADIAN";
                break;

            case 9956:
                barcodeName = "POSTAL_PORTUGAL";
                break;

            case 9962:
                barcodeName = "25STD";
                break;

            case 9964:
                barcodeName = "25MATRIX";
                break;

            case 9966:
                barcodeName = "25IND";
                break;

            case 9952:
                barcodeName = "POSTAL_SWEDISH";
                break;

            case 9974:
                barcodeName = "CODE5";
                break;

            case 9972:
                barcodeName = "CODE4";
                break;

            case 9994:
                barcodeName = "DOTCODE";
                break;

            case 9702:
                barcodeName = "USER_SCRIPT_CUSTOM_PAYLOAD";
                break;

            case 9990:
                barcodeName = "CODE128_TASSIMO";
                break;

            case 9896:
                barcodeName = "ISBT";
                break;

        }
        return barcodeName;
    }

}
