/*
 * Drives a barcode scan engine through the EVL library and turns its asynchronous notifications
 * into BarcodeEntity callbacks. open creates the EVL instance with this object as observer, then
 * builds a result manager, an event manager and a command manager, and keeps a handler on the main
 * looper. EVL calls NotificationCallback with a notification id, which is matched against the two
 * managers' ids and turned into a handler message. The handler drains decoded results into the
 * user callback, records scanner events, or reports a failed decode when the timeout set by
 * startScan fires. The scanIdle flag, the handler and the managers are shared by all of these
 * paths, and open must succeed before scan or configuration calls do anything.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.utility.FileUtility;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton decoder that is also the EVL observer. Scan state lives in scanIdle, and results are
 * delivered on the handler's looper thread rather than the thread that raised the notification.
 */
public class EvlBarcodeDecoder extends BarcodeDecoder implements IEvlObserver {
    /**
     * Created eagerly in the static initializer, after the native library decision, so getInstance
     * returns it without further setup.
     */
    private static EvlBarcodeDecoder instance;
    static String TAG = "MobyDataDecoder";
    /**
     * Last event id taken from the event manager, other than 14. startScan resets it to -1.
     */
    private int lastEvent = -1;
    NativeLib nativeLib = new NativeLib();
    /**
     * Start of the current decode, used to compute decode time. Before the first startScan it
     * holds the time the object was built.
     */
    private long decodeStartTime = System.currentTimeMillis();
    /**
     * Delay for the 4081 timeout message. The default is 10000 ms, and setTimeOut replaces it with
     * seconds times 1000.
     */
    private int timeOutMillis = 10000;
    /**
     * These three stay null until open succeeds. NotificationCallback routes by comparing against
     * the ids of the result and event managers.
     */
    private EvlResultManager resultManager = null;
    private EvlCommandManager commandManager = null;
    private EvlEventManager eventManager = null;
    /**
     * Obtained once when the object is built. The same EVL instance is created in open and
     * destroyed in close or on a failed open.
     */
    private EvlManager evlManager = EvlManager.getEvlInstance();
    private BarcodeDecoder.DecodeCallback decodeCallback = null;
    /**
     * Created on the first successful EVLCreate and kept afterwards. It handles message 1
     * (events), 4080 (results) and 4081 (timeout).
     */
    private ScanHandler scanHandler = null;
    /**
     * True when no scan is running. startScan sets it to false, and a decode result, a timeout,
     * stopScan, close or a failed start set it back to true, so only one PhaseOn is outstanding at
     * a time.
     */
    private AtomicBoolean scanIdle = new AtomicBoolean(true);
    /**
     * Bounded to 1024 entries; open clears it on every call.
     */
    protected LinkedBlockingQueue<BarcodeEntity> barcodeQueue = new LinkedBlockingQueue<>(1024);
    Context context = null;
    /**
     * Scan LED fetched from ScanLedManage at open. It blinks once per delivered barcode and is
     * freed at close.
     */
    ScanLed extension = null;

    /**
     * Runs on the looper handed in, which open supplies as the main looper, so every decode
     * callback fires on that thread.
     */
    class ScanHandler extends Handler {
        final EvlBarcodeDecoder owner;

        public ScanHandler(Looper looper) {
            super(looper);
            // Same object as EvlBarcodeDecoder.this; the code below uses both forms for the same
            // fields.
            this.owner = EvlBarcodeDecoder.this;
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            // Dispatch: 1 drains scanner events, 4080 drains decode results, 4081 reports a
            // timeout, and any other value is ignored.
            int what = message.what;
            if (what != 1) {
                if (what == 4080) { // 任意解码事件
                    LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage DECODE_COMPLETE ");
                    // The pending timeout is removed first so a successful scan is not followed by
                    // a failure report, and idle is restored so the next startScan is accepted.
                    EvlBarcodeDecoder.this.removeTimeOutMessages();
                    EvlBarcodeDecoder.this.scanIdle.set(true);
                    // GetResult is called repeatedly until it returns null, and each result
                    // produces its own callback. With two results queued, onDecodeComplete runs
                    // twice, and both use the same start time.
                    try {
                        // 获取第一个解码结果
                        EvlResult result = this.owner.resultManager.GetResult();
                        // 存在解码结果
                        while (result != null) {
                            // 获取条码值
                            String barcode = new String(result.stringValue, 0, result.stringLength);
                            // The text is built from exactly stringLength bytes using the platform
                            // default charset, so buffer bytes past the length never reach the
                            // caller.
                            LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage DECODE_COMPLETE barcode=" + barcode);
                            if (owner.decodeCallback != null) {
                                // Elapsed time since startScan, for example started at 1000 and
                                // delivered at 1350 gives 350 ms, cast to int.
                                int consumingTimeMillis = (int) (System.currentTimeMillis() - owner.decodeStartTime);
                                if (EvlBarcodeDecoder.this.extension != null) {
                                    EvlBarcodeDecoder.this.extension.blink();
                                }
                                BarcodeEntity barcodeEntity = new BarcodeEntity();
                                // The byte copy covers the same 0..stringLength range as the
                                // string above.
                                barcodeEntity.setBarcodeBytesData(Arrays.copyOf(result.stringValue, result.stringLength));
                                barcodeEntity.setBarcodeData(barcode);
                                barcodeEntity.setDecodeTime(consumingTimeMillis);
                                // Result code 1 marks success. The failure paths use
                                // BarcodeEntity(0, elapsed) instead.
                                barcodeEntity.setResultCode(1);
                                barcodeEntity.setBarcodeSymbology(result.symbology);
                                // 调用callback
                                owner.decodeCallback.onDecodeComplete(barcodeEntity);
                            } else {
                                LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "scanCallbackListener == null");
                            }
                            // 继续获取下一个结果
                            result = this.owner.resultManager.GetResult();
                        }
                    } catch (EVLException e) {
                        // A failure partway through still reports one entity with code 0. Results
                        // already delivered earlier in the loop stay delivered.
                        e.printStackTrace();
                        if (owner.decodeCallback != null) {
                            owner.decodeCallback.onDecodeComplete(new BarcodeEntity(0, (int) (System.currentTimeMillis() - owner.decodeStartTime)));
                        }
                    }
                } else if (what == 4081) {
                    LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage timeout ");
                    // stopScan removes pending timeouts, turns the phase off if a scan is running
                    // and restores idle before the failure entity with code 0 is sent.
                    owner.stopScan();
                    if (owner.decodeCallback != null) {
                        int consumingTimeMillis = (int) (System.currentTimeMillis() - owner.decodeStartTime);
                        BarcodeEntity barcodeEntity = new BarcodeEntity(0, consumingTimeMillis);
                        owner.decodeCallback.onDecodeComplete(barcodeEntity);
                    } else {
                        LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "scanCallbackListener == null");
                    }
                }
            } else { // handleMessage ==>evEventManager
                // GetEvent is read until it returns 0. Event 14 is only logged and leaves
                // lastEvent unchanged; every other event is stored in lastEvent.
                try {
                    for (int event = this.owner.eventManager.GetEvent(); event != 0; event = this.owner.eventManager.GetEvent()) {
                        LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage ==>evEventManager Event received: " + event);
                        if (event == 14) { // 硬件错误
                            LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage ==>evEventManager Hardware failure");
                        } else {
                            LogUtility_qcom.myLogDebug(EvlBarcodeDecoder.TAG, "handleMessage ==>evEventManager lastEvent=" +
                                    EvlBarcodeDecoder.this.lastEvent);
                            if (event == 18) {
                                int previousEvent = EvlBarcodeDecoder.this.lastEvent;
                            }
                            EvlBarcodeDecoder.this.lastEvent = event;
                        }
                    }
                } catch (EVLException e) {
                    // An exception ends the drain loop for this message and is only logged; no
                    // callback is made.
                    LogUtility_qcom.myLogErr(EvlBarcodeDecoder.TAG, "handleMessage ==>evEventManager   EVLException  ex=" + e.toString());
                }
            }
        }
    }

    static {
        // The native library is loaded only when DeviceConfiguration_qcom.isLoadLibrary is true,
        // before the singleton is created; otherwise only a log line is written.
        if (DeviceConfiguration_qcom.isLoadLibrary) {
            LogUtility_qcom.myLogInfo(TAG, "System.loadLibrary(hwtoevl) being");
            System.loadLibrary("hwtoevl");
            LogUtility_qcom.myLogInfo(TAG, "System.loadLibrary(hwtoevl) end");
        } else {
            LogUtility_qcom.myLogInfo(TAG, "不加载so");
        }
        instance = new EvlBarcodeDecoder();
    }

    private EvlBarcodeDecoder() {
    }

    /**
     * Package-private access to the eager singleton.
     */
    static EvlBarcodeDecoder getInstance() {
        return instance;
    }

    // 删除timeout消息
    private void removeTimeOutMessages() {
        ScanHandler scanHandler = this.scanHandler;
        if (scanHandler != null) {
            scanHandler.removeMessages(4081);
        }
    }

    // 发送timeout消息
    private void sendTimeOutMessages() {
        ScanHandler scanHandler = this.scanHandler;
        if (scanHandler != null) {
            scanHandler.sendEmptyMessageDelayed(4081, this.timeOutMillis);
        }
    }

    // 发送成功消息
    private void sendSuccessMessages() {
        // Posts immediately; the actual result reading happens later in handleMessage on the
        // looper thread.
        ScanHandler scanHandler = this.scanHandler;
        if (scanHandler != null) {
            scanHandler.sendEmptyMessage(4080);
        }
    }

    // 发送事件消息
    private void sendEventMessages() {
        // Posts immediately; the events are read later in handleMessage.
        ScanHandler scanHandler = this.scanHandler;
        if (scanHandler != null) {
            scanHandler.sendEmptyMessage(1);
        }
    }

    //初始化
    @Override
    public synchronized boolean open(Context context) {
        // The queue is cleared and the context stored before the null check, so even a failed open
        // with null resets both.
        this.barcodeQueue.clear();
        this.context = context;
        if (context == null) {
            return false;
        }
        // 当前已经opened
        if (isOpen()) {
            // A second open while already open returns true without creating new managers.
            LogUtility_qcom.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }
        try {
            // 创建EVL, 注册当前对象为观察者
            int init = evlManager.EVLCreate(this);
            // Only a return value of 1 counts as success; any other value returns false without
            // destroying anything.
            if (init != 1) {
                LogUtility_qcom.myLogErr(TAG, "EVLCreate returned: " + init);
                return false;
            }
            // 消息处理类
            if (this.scanHandler == null) {
                // The handler uses the main looper, so results, events and timeouts are all
                // processed on the main thread.
                LogUtility_qcom.myLogInfo(TAG, " mHandler = new ScanHandler())");
                // Created only once and kept across close and open.
                this.scanHandler = new ScanHandler(context.getMainLooper());
            }
            // 注册结果事件Notification
            EvlResultRegistrationParams resultParams = new EvlResultRegistrationParams();
            // The manager ids are what NotificationCallback later compares against to tell result
            // notifications from event notifications.
            resultManager = evlManager.CreateResultManager(resultParams);
            LogUtility_qcom.myLogInfo(TAG, "ResultManager id is: " + resultManager.GetID());
            // 注册监听 evEventManager 事件Notification
            EvlEventRegistrationParams eventParams = new EvlEventRegistrationParams();
            eventParams.eventType = 224;
            // The event type value 224 is passed unchanged to the event manager.
            eventManager = evlManager.CreateEventManager(eventParams);
            LogUtility_qcom.myLogInfo(TAG, "EventManager id is " + eventManager.GetID());
            // 获取命令管理器. 用来设置参数。
            commandManager = evlManager.GetCommandManager();
            // 获取EVL版本
            EvlProperty versionEvl = new EvlProperty(152);
            // GetProperty fills the property object in place; these values are only logged.
            commandManager.GetProperty(versionEvl);
            LogUtility_qcom.myLogInfo(TAG, "EVL Version: " + versionEvl.toString());
            // 获取解码库版本
            EvlProperty versionDecLib = new EvlProperty(17011);
            commandManager.GetProperty(versionDecLib);
            LogUtility_qcom.myLogInfo(TAG, "Dec lib Version: " + versionDecLib.toString());
            // 获取扫描辅助类
            if (this.extension == null) {
                // The LED is fetched once and initialised on every open. A device without one
                // still opens.
                this.extension = ScanLedManage.getInstance().getScanLed();
            }
            if (this.extension != null) {
                this.extension.init(context);
            }
            // Open is flagged only after every step above has passed, so any exception leaves the
            // decoder closed.
            setOpen(true);
            LogUtility_qcom.myLogInfo(TAG, "open() 成功!");
            return true;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "open EVL exception: " + e.toString());
            // An EVL failure undoes EVLCreate; errors from the destroy itself are ignored. Other
            // exceptions are only logged.
            try {
                evlManager.EVLDestroy();
            } catch (EVLException ignored) {
            }
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(TAG, "open Exception: " + e.toString());
        }
        LogUtility_qcom.myLogErr(TAG, "open() 失败!");
        return false;
    }

    @Override
    public synchronized void close() {
        LogUtility_qcom.myLogInfo(TAG, "close()");
        if (this.scanHandler != null) {
            // Passing null removes every pending message and callback, so no timeout, result or
            // event handling runs after close.
            this.scanHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (evlManager != null) {
                // EVLDestroy is called whether or not open succeeded, and its return value is only
                // logged.
                int nRet = evlManager.EVLDestroy();
                LogUtility_qcom.myLogInfo(TAG, "close nRet= " + nRet);
            }
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "close EVLException: " + e.toString());
        }
        // Idle is reset so that a later open followed by startScan is accepted. The LED is freed
        // last.
        this.scanIdle.set(true);
        setOpen(false);
        if (this.extension != null) {
            this.extension.free();
        }
    }

    @Override
    public synchronized boolean startScan() {
        try {
            // Local copy of the command manager, so the null check and the calls below see the
            // same reference.
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                if (!isOpen()) {
                    LogUtility_qcom.myLogInfo(TAG, "startScan()   isOpen==false");
                    return false;
                } else if (this.scanIdle.get()) {
                    this.scanIdle.set(false);
                    // The timestamp is taken before PhaseOn, so the reported decode time includes
                    // the phase-on latency.
                    this.decodeStartTime = System.currentTimeMillis();
                    LogUtility_qcom.myLogDebug(TAG, "scanner.doStart()  decodeStartTime=" + this.decodeStartTime);
                    this.lastEvent = -1;
                    LogUtility_qcom.myLogInfo(TAG, "startScan()  PhaseOn begin ");
                    int nRet = evlCommandManager.PhaseOn();
                    LogUtility_qcom.myLogDebug(TAG, "startScan() PhaseOn end nRet: " + nRet);
                    // PhaseOn must return 1 for the timeout to be scheduled and true returned. Any
                    // other value restores idle and falls through to false.
                    if (nRet == 1) {
                        sendTimeOutMessages();
                        return true;
                    }
                    LogUtility_qcom.myLogDebug(TAG, "idata startScan() fail");
                    this.scanIdle.set(true);
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "还在扫描中,startScan不执行!");
                }
            } else {
                LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            // An EVL failure restores idle and fully closes the decoder, so the caller must open
            // again.
            LogUtility_qcom.myLogErr(TAG, "startScan() EVLException: " + e.toString());
            this.scanIdle.set(true);
            close();
        }
        return false;
    }

    @Override
    public synchronized void stopScan() {
        try {
            // When closed, the method returns here and skips the final idle reset at the end.
            if (!isOpen()) {
                LogUtility_qcom.myLogDebug(TAG, "stopScan()   isOpen==false");
                return;
            }
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                // The pending timeout is removed even when no scan is running.
                removeTimeOutMessages();
                if (!this.scanIdle.get()) {
                    LogUtility_qcom.myLogDebug(TAG, "stopScan() PhaseOff  begin ");
                    // PhaseOff is sent only during a scan. Its return value is logged and does not
                    // affect the idle reset below.
                    int nRet = evlCommandManager.PhaseOff();
                    LogUtility_qcom.myLogDebug(TAG, "stopScan() PhaseOff nRet: " + nRet);
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "没有扫描所以stopScan()不执行");
                }
            } else {
                LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            }
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "stopScan EVLException: " + e.toString());
            // close runs on failure, and the idle reset after the try still applies.
            close();
        }
        this.scanIdle.set(true);
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    // 单位s类型存储，改为ms存储
    @Override
    public void setTimeOut(int timeOut) {
        // Seconds are converted to milliseconds, for example 5 becomes 5000, using int arithmetic.
        // Inputs above 2147483 overflow the int.
        this.timeOutMillis = timeOut * 1000;
    }

    // EVL异步返回Notificaton ID
    @Override
    public void NotificationCallback(long id) {
        // Only posts messages, so the work for each notification runs on the handler thread. Ids
        // that match neither manager are logged and dropped.
        if (id == resultManager.GetID()) {
            sendSuccessMessages();
        } else if (id == eventManager.GetID()) {
            sendEventMessages();
        } else {
            LogUtility_qcom.myLogErr(TAG, "Arrived unmanaged event");
        }
    }

    /**
     * Starts or stops aiming depending on isOn. The engine must return 1 for true; a missing
     * command manager or an EVL exception gives false.
     */
    public boolean setAIM(boolean isOn) {
        LogUtility_qcom.myLogDebug(TAG, "setAIM() enable=" + isOn);
        try {
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                if (isOn) {
                    return evlCommandManager.AimStart() == 1;
                }
                return evlCommandManager.AimStop() == 1;
            }
            LogUtility_qcom.myLogErr(TAG, "commandManager==null");
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "Catched exception " + e.getMessage());
        }
        return false;
    }

    /**
     * Writes property 19010 as 1 or 0. The result is true only when SetProperty returns 1. An
     * exception from OpenConfig, SetProperty or CloseConfig is caught and gives false.
     */
    public boolean setPickListConfig(boolean isOn) {
        LogUtility_qcom.myLogDebug(TAG, "setPickListConfig() enable=" + isOn);
        try {
            if (this.commandManager == null) {
                LogUtility_qcom.myLogErr(TAG, "commandManager==null");
                return false;
            }
            // SetProperty is placed between OpenConfig and CloseConfig. CloseConfig is called even
            // if SetProperty throws.
            this.commandManager.OpenConfig();
            int nRet;
            try {
                EvlProperty evlProperty = new EvlProperty(19010, isOn ? 1 : 0);
                nRet = this.commandManager.SetProperty(evlProperty);
            } finally {
                this.commandManager.CloseConfig();
            }
            if (nRet == 1) {
                return true;
            }
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "SetPickListConfig EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * Writes the level as decimal text, for example 3 becomes "3", without appending. This does
     * not depend on EVL or on open state.
     */
    public boolean setIlluminationLevel(int nLevel) {
        File file = new File("sys/devices/platform/scancontrol/lightlevel");
        return FileUtility.WriteFile(file, nLevel + "", false);
    }

    /**
     * Writes property 7014 as 1 or 0 in its own OpenConfig/CloseConfig session. Only a return
     * value of 1 gives true.
     */
    public boolean setIllumination(boolean isOn) {
        LogUtility_qcom.myLogDebug(TAG, "setIllumination() enable=" + isOn);
        try {
            if (this.commandManager == null) {
                LogUtility_qcom.myLogErr(TAG, "commandManager==null");
                return false;
            }
            this.commandManager.OpenConfig();
            int nRet;
            try {
                EvlProperty evlProperty = new EvlProperty(7014, isOn ? 1 : 0);
                nRet = this.commandManager.SetProperty(evlProperty);
            } finally {
                this.commandManager.CloseConfig();
            }
            if (nRet == 1) {
                return true;
            }
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "setIllumination EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * All properties are sent in one SetProperties call within a single config session, and only a
     * return value of 1 counts as success.
     */
    public boolean setBarcodeConfig(EvlProperty[] managerProperties) {
        LogUtility_qcom.myLogDebug(TAG, "setBarcodeConfig() Props=" + managerProperties);
        try {
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                evlCommandManager.OpenConfig();
                int nRet;
                try {
                    nRet = this.commandManager.SetProperties(managerProperties);
                } finally {
                    this.commandManager.CloseConfig();
                }
                if (1 == nRet) {
                    return true;
                }
                return false;
            }
            LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "setConfig EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * Single-property form of the call above, with the same config session and the same rule that
     * 1 means success.
     */
    public boolean setBarcodeConfig(EvlProperty config) {
        LogUtility_qcom.myLogDebug(TAG, "setBarcodeConfig() Props=" + config);
        try {
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                evlCommandManager.OpenConfig();
                int nRet;
                try {
                    nRet = this.commandManager.SetProperty(config);
                } finally {
                    this.commandManager.CloseConfig();
                }
                if (1 == nRet) {
                    return true;
                }
                return false;
            }
            LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "setConfig EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * Reads need no config session. GetProperty fills prop in place, and true means the engine
     * returned 1.
     */
    public boolean getBarcodeConfig(EvlProperty prop) {
        LogUtility_qcom.myLogDebug(TAG, "getBarcodeConfig()");
        try {
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                if (1 == evlCommandManager.GetProperty(prop)) {
                    return true;
                }
                return false;
            }
            LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "setConfig EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * Array form that fills each property in place with one GetProperties call.
     */
    public boolean getBarcodeConfig(EvlProperty[] props) {
        LogUtility_qcom.myLogDebug(TAG, "getBarcodeConfig()");
        try {
            EvlCommandManager evlCommandManager = this.commandManager;
            if (evlCommandManager != null) {
                if (1 == evlCommandManager.GetProperties(props)) {
                    return true;
                }
                return false;
            }
            LogUtility_qcom.myLogErr(TAG, "commandManager==null");
            return false;
        } catch (EVLException e) {
            LogUtility_qcom.myLogErr(TAG, "getBarcodeConfig EVLException: " + e.toString());
            return false;
        }
    }

    /**
     * Hands both file paths to the native library. This does not require open, and only a native
     * return value of 1 counts as success.
     */
    public boolean setLowLevelResourcesToEVL(Context context, String intFilePath, String decIniFilePath) {
        int nRet = this.nativeLib.SetLowLevelResourcesToEVL(context, intFilePath, decIniFilePath);
        LogUtility_qcom.myLogInfo(TAG, "SetLowLevelResourcesToEVL path1=" + intFilePath + "  ,path2=" + decIniFilePath + "  nRet=" + nRet);
        return nRet == 1;
    }

    /**
     * Requires open. The native call's return value of 1 maps to true.
     */
    public boolean scanEnable() {
        if (!isOpen()) {
            LogUtility_qcom.myLogInfo(TAG, "scanEnable()   isOpen()=false");
            return false;
        }
        LogUtility_qcom.myLogInfo(TAG, "scanEnable() begin ");
        int result = this.nativeLib.scanEnable();
        LogUtility_qcom.myLogInfo(TAG, "scanEnable() end nRet: " + result);
        return result == 1;
    }

    /**
     * Counterpart of scanEnable, with the same open check and the same rule that 1 means success.
     */
    public boolean scanDisable() {
        if (!isOpen()) {
            LogUtility_qcom.myLogInfo(TAG, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_qcom.myLogInfo(TAG, "scanDisable() begin ");
        int result = this.nativeLib.scanDisable();
        LogUtility_qcom.myLogInfo(TAG, "scanDisable() end nRet: " + result);
        return result == 1;
    }

    /**
     * Maps symbology codes to display names. Codes not listed, for example 9958, return "UNKNOWN".
     */
    public String getBarcodeName(int barcodeType) {
        switch (barcodeType) {
            case 9700:
                return "DIGIMARC_GENERIC_PAYLOAD_DATA";
            case 9702:
                return "USER_SCRIPT_CUSTOM_PAYLOAD";
            case 9896:
                return "ISBT";
            case 9898:
                return "UCC_COMPOSITE";
            case 9900:
                return "DATAMATRIX";
            case 9902:
                return "PDF";
            case 9904:
                return "CODE128";
            case 9906:
                return "CODE39";
            case 9908:
                return "CODE93";
            case 9910:
                return "CODABAR";
            case 9912:
                return "I25";
            case 9914:
                return "EAN";
            case 9916:
                return "POSTAL_CANADIAN";
            case 9918:
                return "POSTAL_AUSTRALIAN";
            case 9920:
                return "POSTAL_JAPANESE";
            case 9922:
                return "POSTAL_PLANET";
            case 9924:
                return "POSTAL_POSTNET";
            case 9926:
                return "POSTAL_RM4SCC";
            case 9928:
                return "POSTAL_KIX";
            case 9930:
                return "QR";
            case 9932:
                return "RSS_14";
            case 9934:
                return "RSS_14_STACKED";
            case 9936:
                return "RSS_LIMITED";
            case 9938:
                return "RSS_EXPANDED";
            case 9940:
                return "RSS_EXPANDED_STACKED";
            case 9942:
                return "MICROPDF";
            case 9944:
                return "MAXICODE";
            case 9946:
                return "PHARMACODE";
            case 9948:
                return "AZTEC";
            case 9950:
                return "POSTAL_INTELLIGENT_MAIL";
            case 9952:
                return "POSTAL_SWEDISH";
            case 9954:
                return "CHINA_SENSIBLE";
            case 9956:
                return "POSTAL_PORTUGAL";
            case 9960:
                return "MSI";
            case 9962:
                return "25STD";
            case 9964:
                return "25MATRIX";
            case 9966:
                return "25IND";
            case 9968:
                return "DATALOGIC25";
            case 9970:
                return "CODE11";
            case 9972:
                return "CODE4";
            case 9974:
                return "CODE5";
            case 9976:
                return "PLESSEY";
            case 9978:
                return "";
            case 9980:
                return "TRIOPTIC";
            case 9982:
                return "OCR";
            case 9983:
                return "CODABLOCK_F";
            case 9988:
                return "TELEPEN";
            case 9990:
                return "CODE128_TASSIMO";
            case 9994:
                return "DOTCODE";
            default:
                return "UNKNOWN";
        }
    }
}
