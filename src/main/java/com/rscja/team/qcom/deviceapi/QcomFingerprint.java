/*
 * Drives a fingerprint module through native DeviceAPI calls and turns its blocking operations
 * (grab, enroll, template capture, 1:N identification, template verify) into callback-based ones.
 * Each start method checks and sets the shared running flag under the instance lock, then starts a
 * worker thread that makes one blocking native call. Next to that worker, a MessagePollThread
 * forwards changing module status codes, and when timeOut is positive a TimeOutThread calls stop
 * once the limit passes. Status and result messages go through reportStatus and sendResult to the
 * Handler, which routes them by operation code to whichever callback is registered. Workers clear
 * running before posting their final result, and that also ends both helper threads.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.FingerprintWithMorpho;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.deviceapi.InfoLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.util.Arrays;

/**
 * Extends PowerSwitchable so init and free can record the power state through setPowerOn. The
 * callbacks and timeOut are kept per instance, while running is shared by the whole class.
 */
public class QcomFingerprint extends PowerSwitchable implements IFingerprintWithMorpho {
    public static final String LOG_TAG = "DeviceAPI_Fingerprint";
    /**
     * Assigned in the constructor and read by init and free for the device name and UART.
     */
    public DeviceConfiguration_qcom config;
    /**
     * Any of these callbacks may be null. For a missing grab, enroll, capture or identify
     * callback, reportStatus and sendResult post nothing, and the handler also returns early when
     * the target callback is null, so clearing a callback mid-operation just drops its messages.
     */
    public FingerprintWithMorpho.GrabCallBack grabCallBack = null;//采集图片的回调
    public FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack = null;//获取特征的回调
    public FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack = null;//特征对比的回调
    public FingerprintWithMorpho.EnrollCallBack enrollCallBack = null;//注册指纹的回调
    public FingerprintWithMorpho.IdentificationCallBack identificationCallBack = null;//识别的回调
    /**
     * Filled lazily by getInstance, and stays null if the constructor throws.
     */
    public static QcomFingerprint instance = null;//当前对象
    /**
     * Static, so only one fingerprint operation runs at a time across all instances. Each start
     * method sets it before starting its worker, and the worker clears it just before posting its
     * result. The poll and timeout threads loop while it is true, so clearing it also ends them.
     * A start call that finds it set only reports status 202.
     */
    public static volatile boolean running = false;//是否在执行指纹函数，true表示采图或验证中
    /**
     * Copied once when the class is initialised, so changing StringUtility.debug later has no
     * effect here.
     */
    public static boolean debug = StringUtility.debug;//true表示开启调试信息开关
    /**
     * These codes go into Message.what to route both status and result messages. sendResult can
     * use them as switch case labels because they are final fields with constant initialisers.
     */
    public final int whatGrab = 1;//代表采集图片
    public final int whatEnroll = 2;//代表注册
    public final int whatPtCapture = 3;//代表获取特征
    public final int whatIdentification = 4;//代表识别
    public final int whatTemplateVerify = 5;//代表比对
    /**
     * Rolling command number handed to the native calls. Each worker sets it to 0x100 before
     * calling nextSequence, which wraps it to 0, so every operation is sent with sequence 0.
     */
    public char sequence = 0x00;

    /** 执行成功 */
    public int successStatus = 0;
    public int unusedStatus = -2;
    /** 执行失败 */
    public int errorStatus = -1;
    /**
     * Passed as arg2 by the identification worker when identify fails, in place of errorStatus.
     */
    public int identifyErrorStatus = -3;

    public final int typeGrab = 1;
    public final int typeEnroll = 2;
    public final int typePtCapture = 3;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object and every callback runs on that thread, never on the worker threads.
     * Creating the object on a thread without a Looper fails.
     */
    public Handler handler = new Handler() {
        /**
         * msg.what表示哪个接口发送的消息：1 采集图片，2 注册，3 获取特征，4 识别，5 特征比对。
         * msg.arg1＝ 2时表示状态消息，msg.obj为状态码；
         * msg.arg1＝ 3时表示接口执行完毕发送的消息，msg.arg2表示接口返回值。
         */
        @Override
        public void handleMessage(Message msg) {
            if (debug) Log.i(LOG_TAG, "handler---->handleMessage");
            if (msg.what == whatGrab) {
                //表示采集图片发送的消息
                if (grabCallBack == null) {
                    return;
                }
                // Here obj is the int that reportStatus autoboxed, so toString and parseInt
                // recover it unchanged before getStatusMsg turns it into text.
                if (msg.arg1 == 2) {
                    // 采图过程中发送消息
                    int status = Integer.parseInt(msg.obj.toString());
                    String msgInfo = FingerprintWithMorpho.getStatusMsg(status);
                    grabCallBack.messageInfo(msgInfo, status);
                } else if (msg.arg1 == 3) {
                    //采集图片接口执行完毕发送的消息
                    Boolean result = (Boolean) msg.obj;
                    // Here obj is the Boolean set by sendResult, and arg2 is the worker's status
                    // field: 0 when the grab succeeded, -1 otherwise.
                    if (result) {
                        grabCallBack.onComplete(true, msg.arg2);
                    } else {
                        grabCallBack.onComplete(false, msg.arg2);
                    }
                }

            } else if (msg.what == whatEnroll) {
                //表示注册的接口
                if (enrollCallBack == null) {
                    return;
                }
                if (msg.arg1 == 2) {
                    // 发送消息
                    int status = Integer.parseInt(msg.obj.toString());
                    String msgInfo = FingerprintWithMorpho.getStatusMsg(status);
                    enrollCallBack.messageInfo(msgInfo, status);
                } else if (msg.arg1 == 3) {
                    // Enroll and template-verify results are also boxed booleans, read back here
                    // through their string form.
                    boolean result = Boolean.parseBoolean(msg.obj.toString());
                    enrollCallBack.onComplete(result, msg.arg2);
                }
            } else if (msg.what == whatPtCapture) {
                //表示获取特征码的接口
                if (ptCaptureCallBack == null) {
                    return;
                }
                if (msg.arg1 == 2) {
                    // 发送消息
                    int status = Integer.parseInt(msg.obj.toString());
                    String msgInfo = FingerprintWithMorpho.getStatusMsg(status);
                    ptCaptureCallBack.messageInfo(msgInfo, status);
                } else if (msg.arg1 == 3) {
                    // A null template marks failure, because captureImage returns null for every
                    // non-zero module status.
                    byte[] pt = (byte[]) msg.obj;
                    if (pt == null) {
                        ptCaptureCallBack.onComplete(false, null, msg.arg2);
                    } else {
                        ptCaptureCallBack.onComplete(true, pt, msg.arg2);
                    }
                }

            } else if (msg.what == whatIdentification) {
                //表示识别的接口
                if (debug) Log.i(LOG_TAG, "iIDENTIFICATION");
                if (identificationCallBack == null) {
                    if (debug) Log.i(LOG_TAG, "identificationCallBack==null");
                    return;
                }
                if (debug) Log.i(LOG_TAG, "identificationCallBack2222 msg.arg1=" + msg.arg1);
                if (msg.arg1 == 2) {
                    // 发送消息
                    if (debug) Log.i(LOG_TAG, "发送消息");
                    int status = Integer.parseInt(msg.obj.toString());
                    String msgInfo = FingerprintWithMorpho.getStatusMsg(status);
                    identificationCallBack.messageInfo(msgInfo, status);
                    if (debug) Log.i(LOG_TAG, "发送消息完成");
                } else if (msg.arg1 == 3) {
                    String[] iInfo = (String[]) msg.obj;
                    // sendResult supplies a two-entry array only on success, and its first entry
                    // must parse as an int or parseInt throws on the handler thread. On failure
                    // the callback gets id -1 and an empty group.
                    if (iInfo != null)
                        identificationCallBack.onComplete(true, Integer.parseInt(iInfo[0]), iInfo[1], msg.arg2);
                    else
                        identificationCallBack.onComplete(false, -1, "", msg.arg2);
                }

            } else if (msg.what == whatTemplateVerify) {
                //表示传入特征码比对的接口
                if (templateVerifyCallBack == null) {
                    // Status messages for template verify reach this branch even when no callback
                    // is set, because hasMissingCallBack has no case for whatTemplateVerify; this
                    // check is what drops them.
                    return;
                }
                if (msg.arg1 == 2) {
                    // 发送消息
                    int status = Integer.parseInt(msg.obj.toString());
                    String msgInfo = FingerprintWithMorpho.getStatusMsg(status);
                    templateVerifyCallBack.messageInfo(msgInfo, status);
                } else if (msg.arg1 == 3) {
                    boolean result = Boolean.parseBoolean(msg.obj.toString());
                    templateVerifyCallBack.onComplete(result, msg.arg2);
                }
            }
        }

    };

    public int timeOut = 0;

    public QcomFingerprint() throws ConfigurationException {
        super();
        // The constructor declares ConfigurationException. getInstance catches it, prints the
        // stack trace and leaves instance null, so callers of getInstance must handle a null
        // result.
        config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
    }

    public static synchronized QcomFingerprint getInstance() {
        if (instance == null) {
            synchronized (QcomFingerprint.class) {
                if (instance == null) {
                    try {
                        instance = new QcomFingerprint();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Every native call goes through this accessor, which asks DeviceAPI.getInstance each time.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /**
     * Returns true when the callback for the given operation is null, so no message is built for
     * it. For whatTemplateVerify and any unknown code it returns false, so those messages are
     * always posted.
     */
    private boolean hasMissingCallBack(int what) {
        boolean isMissingCallBack = false;
        if (what == whatEnroll && enrollCallBack == null) {
            isMissingCallBack = true;
            if (debug) Log.i(LOG_TAG, "what==iENROLLL && enrollCallBack==null");
        } else if (what == whatPtCapture && ptCaptureCallBack == null) {
            isMissingCallBack = true;
            if (debug) Log.i(LOG_TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
        } else if (what == whatIdentification && identificationCallBack == null) {
            isMissingCallBack = true;
            if (debug) Log.i(LOG_TAG, "what==iIDENTIFICATION && identificationCallBack==null");
        } else if (what == whatGrab && grabCallBack == null) {
            isMissingCallBack = true;
            if (debug) Log.i(LOG_TAG, "what==iGRAB && grabCallBack==null");
        }
        return isMissingCallBack;
    }

    /**
     * 发送状态消息
     */
    private void reportStatus(int iStatus, int handlerWhat) {
        if (hasMissingCallBack(handlerWhat)) return;
        if (debug) Log.i(LOG_TAG, "iStatus=" + iStatus);
        // Message.obtain takes a message from the shared pool. arg1 = 2 marks a status update, and
        // the int status is autoboxed into obj.
        Message msg = Message.obtain();
        msg.arg1 = 2;
        msg.what = handlerWhat;
        msg.obj = iStatus;
        handler.sendMessage(msg);
    }

    /**
     * 根据类型发送消息
     *
     * @param hasPic       是否执行成功
     * @param iID          识别结果的第一项
     * @param iGROUP       识别结果的第二项
     * @param template     获取到的特征信息组
     * @param iResult      返回的结果
     */
    public final void sendResult(boolean hasPic, String iID, String iGROUP, byte[] template, int iResult, int handlerWhat) {
        if (debug) Log.i(LOG_TAG, "---------onComplete-------------");
        // The final result is dropped when the operation has no callback, but the worker has
        // already cleared running by then, so the module is free again either way.
        if (hasMissingCallBack(handlerWhat)) return;

        Message msg = Message.obtain();
        msg.what = handlerWhat;
        msg.arg1 = 3;
        // arg2 carries the operation's result code, and the per-operation payload goes into obj
        // below.
        msg.arg2 = iResult;
        switch (handlerWhat) {
            case whatGrab:
                msg.obj = hasPic;
                break;
            case whatEnroll:
                msg.obj = hasPic;
                break;
            case whatPtCapture:
                msg.obj = template;
                break;
            case whatIdentification:
                // Identification packs the ID and group into a String[2] only on success. A null
                // obj tells the handler to report failure.
                if (hasPic) {
                    String[] IDARR = new String[2];
                    IDARR[0] = iID;
                    IDARR[1] = iGROUP;
                    msg.obj = IDARR;
                } else {
                    msg.obj = null;
                }
                break;
            case whatTemplateVerify:
                msg.obj = hasPic;
                break;
            default:
                break;
        }
        handler.sendMessage(msg);
    }

    /**
     * 设置采集图片的回调方法，成功，失败和采图过程中都会执行，在回调方法中获取采集结果。
     *
     * @param grabCallBack 采集图片的回调方法，请参考{@link FingerprintWithMorpho.GrabCallBack}
     */
    @Override
    public void setGrabCallBack(final FingerprintWithMorpho.GrabCallBack grabCallBack) {
        this.grabCallBack = grabCallBack;
    }

    /**
     * 设置获取特征的回调方法，成功，失败和获取过程中都会执行，在回调方法中获取特征码以及特征码提取结果。
     *
     * @param ptCaptureCallBack 获取特征的回调方法, 请参考{@link FingerprintWithMorpho.PtCaptureCallBack}
     */
    @Override
    public void setPtCaptureCallBack(final FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack) {
        this.ptCaptureCallBack = ptCaptureCallBack;
    }

    /**
     * 设置特征码对比的回调方法，对比成功或者失败后会执行方法中获取对比结果。
     *
     * @param templateVerifyCallBack 特征码对比的回调方法, 请参考{@link FingerprintWithMorpho.TemplateVerifyCallBack}
     */
    @Override
    public void setTemplateVerifyCallBack(final FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack) {
        this.templateVerifyCallBack = templateVerifyCallBack;
    }

    /**
     * 设置注册的CallBack
     */
    @Override
    public void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack iCallBack) {
        this.enrollCallBack = iCallBack;
    }

    /**
     * 设置1：N比对用的CallBack
     */
    @Override
    public void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack iCallBack) {
        this.identificationCallBack = iCallBack;
    }

    /**
     * Increments under the instance lock and wraps to 0 once the value goes past 0xFF. Starting
     * from 0xFF or from 0x100, the value goes past 0xFF and 0 is returned.
     */
    private synchronized char nextSequence() {
        sequence++;
        if (sequence > 0xFF) {
            sequence = 0x00;
        }
        return sequence;
    }

    /**
     * 初始化指纹，只有初始化成功了之后才能执行其他指纹方法。
     *
     * @return true：初始化成功；false：初始化失败
     */
    @Override
    public synchronized boolean init() {

        // Opens the module on the configured device and UART at 9600 baud. A return of 0 means
        // success, and any other value is logged and makes init return false.
        int ret = getDeviceApi().MorphoFingerInit(config.getDeviceName(), config.getUart(), 9600);
        if (ret == 0)//指纹初始化成功
        {
            Log.i(LOG_TAG, "initMorpho() succ");
            // The power state is recorded only on success, and then the caller is blocked for 1.5
            // s before true is returned.
            setPowerOn(true);
            try {
                Thread.currentThread();
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            LogUtil.log("initMorpho() err:", ret, LOG_TAG);
            return false;
        }
    }

    /**
     * 资源释放。
     *
     * @return true：释放成功；false：释放失败
     */
    @Override
    public boolean free() {
        // As in init, the power flag changes only when the native call returns 0.
        int ret = getDeviceApi().MorphoFingerFree(config.getDeviceName());
        if (ret == 0) {
            Log.i(LOG_TAG, "free() succ");
            setPowerOn(false);
            return true;
        } else {
            LogUtil.log("free() err:", ret, LOG_TAG);
            return false;
        }
    }

    /**
     * Returns the raw native reply, which captureImage decodes.
     */
    public final byte[] capture(char sequence, char mode) {
        return getDeviceApi().MorphoCapture(sequence, mode);
    }

    @Override
    @Deprecated
    public boolean stopPtCapture() {
        // Does nothing and always returns false. The calls that actually reach the module are
        // cancel and stop.
        return false;
    }

    /**
     * 获取指纹特征。与{@link FingerprintWithMorpho.PtCaptureCallBack}配合使用。
     *
     * @param enable 为true时以模式0x01采集，为false时以模式0x00采集
     */
    @Override
    public synchronized void startPtCapture(boolean enable) {
        if (debug) InfoLog.log(new StringBuilder("StartPtCapture =>runing="), running, LOG_TAG);
        // The busy check and the setting of running both happen under the instance lock. If the
        // capture callback is null, the busy status 202 is silently dropped by reportStatus.
        if (running) {
            reportStatus(202, whatPtCapture);
        } else {
            running = true;
            new PtCaptureThread(enable).start();
        }
    }

    /**
     * status starts as errorStatus and is overwritten by captureImage. run then passes it to
     * sendResult as the result code.
     */
    public class PtCaptureThread extends Thread {
        public char mode = 0x00;
        public int status = errorStatus;

        public PtCaptureThread(boolean enable) {
            if (enable) {
                mode = 0x01;
            } else {
                mode = 0x00;
            }
        }

        @Override
        public void run() {
            //获取状态消息
            new MessagePollThread(whatPtCapture).start();
            //开启超时线程
            if (timeOut > 0) {
                // With timeOut left at 0 no watchdog starts, and the native capture blocks until
                // the module answers.
                new TimeOutThread(timeOut).start();
            }
            // Blocks this worker for the whole native capture.
            byte[] data = captureImage(mode);
            // Cleared before the result is posted, so the poll and timeout threads stop and a
            // callback handling the result can already start the next operation.
            running = false;
            if (data == null) {
                sendResult(false, "", "", data, status, whatPtCapture);
            } else {
                sendResult(true, "", "", data, status, whatPtCapture);
            }
        }

        /**
         * Reply layout: bytes 0-3 hold the status, bytes 4-7 the payload length, and the payload
         * starts at byte 8. For example, a length of 512 copies bytes 8 to 519.
         */
        public final byte[] captureImage(char mode) {
            // Resetting to 0x100 makes the following nextSequence call return 0.
            sequence = 0x100;
            char sequence = nextSequence();
            byte[] dataAll = capture(sequence, mode);
            int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(dataAll, 0, 4));
            // Negative and positive statuses are both failures that reach the callback only as a
            // status message. Only 0 produces a template.
            if (iStatus < 0) {
                status = errorStatus;
                //返回错误信息
                reportStatus(iStatus, whatPtCapture);
                return null;
            } else {
                if (iStatus == 0) {
                    status = successStatus;
                    //返回信息
                    reportStatus(iStatus, whatPtCapture);

                    // Arrays.copyOfRange fills with zeros when the stated length reaches past the
                    // end of the reply.
                    byte[] data = Arrays.copyOfRange(dataAll, 8, StringUtility.bytesToInt(Arrays.copyOfRange(dataAll, 4, 8)) + 8);

                    return data;
                } else {
                    status = errorStatus;
                    //返回错误信息
                    reportStatus(iStatus, whatPtCapture);
                    return null;
                }
            }
        }
    }

    /**
     * Same reply layout as capture. captureImagePKComp passes its capture mode as the second
     * argument.
     */
    public final byte[] capturePKComp(char sequence, char suspectedFrauds) {
        return getDeviceApi().MorphoCapturePKComp(sequence, suspectedFrauds);
    }

    @Override
    @Deprecated
    public boolean stopEnroll() {
        // Always returns false, and nothing is sent to the module.
        return false;
    }

    /**
     * 启动注册指纹。与{@link FingerprintWithMorpho.EnrollCallBack}配合使用。
     *
     * @param ptType 注册的指模类型
     * @param ptName 指模的名字
     */
    @Override
    public synchronized void startEnroll(int ptType, String ptName) {
        if (debug) InfoLog.log(new StringBuilder("startEnroll =>runing="), running, LOG_TAG);
        // This overload leaves the directory and image name empty, so enroll sends an empty path
        // with file save mode 0.
        if (running) {
            reportStatus(202, whatEnroll);
        } else {
            this.running = true;
            new EnrollThread(ptType, ptName).start();
        }
    }

    /**
     * 启动注册指纹并保存图片。与{@link FingerprintWithMorpho.EnrollCallBack}配合使用。
     *
     * @param ptType    注册的指模类型
     * @param ptName    指模的名字
     * @param directory 保存图片的路径
     * @param imageName 保存图片的名字，必须为wsq格式
     */
    @Override
    public synchronized void startEnroll(int ptType, String ptName, String directory, String imageName) {
        if (debug) InfoLog.log(new StringBuilder("startEnroll =>runing="), running, LOG_TAG);
        // The busy check comes before argument validation, so a busy module reports 202 even for
        // bad arguments. Otherwise, bad arguments throw IllegalArgumentException on the caller's
        // thread before running is set.
        if (running) {
            reportStatus(202, whatEnroll);
            return;
        }
        if (directory == null || directory.length() == 0 || imageName == null || imageName.length() == 0) {
            throw new IllegalArgumentException("invalid directory or invalid imgName!");
        }
        if (!imageName.endsWith(".wsq")) {
            throw new IllegalArgumentException("The image format must be wsq!");
        }
        File dir = new File(directory);
        if (!dir.exists()) {
            // The result of mkdirs is not used. The isDirectory test below rejects both a
            // directory that could not be created and a path that names an existing file.
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("invalid directory!");
        }
        running = true;
        new EnrollThread(ptType, ptName, directory, imageName).start();
    }

    /**
     * directory and imageName stay empty when the two-argument constructor is used, and enroll
     * treats that as no image to save.
     */
    public class EnrollThread extends Thread {
        public int type;
        public String name;

        public String directory = "";
        public String imageName = "";

        public EnrollThread(int iType, String iName) {
            type = iType;
            name = iName;
        }

        public EnrollThread(int iType, String iName, String directory, String imageName) {
            type = iType;
            name = iName;
            this.directory = directory;
            this.imageName = imageName;

        }

        @Override
        public void run() {
            // An invalid type or empty name ends the operation before any poll or timeout thread
            // starts: status 203 is reported, running is cleared, and a failed result with
            // errorStatus is sent.
            if (type < 0 || name.isEmpty()) {
                reportStatus(203, whatEnroll);
                running = false;
                sendResult(false, "", "", null, errorStatus, whatEnroll);
                return;
            }
            //获取状态消息
            new MessagePollThread(whatEnroll).start();
            //开启超时线程
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            // Blocks for the whole native enrollment.
            boolean isEnroll = enrollImage(directory, imageName);
            // Cleared before the result is posted, for the same reason as in PtCaptureThread.run.
            running = false;
            if (isEnroll) {
                sendResult(true, "", "", null, successStatus, whatEnroll);
            } else {
                sendResult(false, "", "", null, errorStatus, whatEnroll);
            }
        }

        /**
         * The status is reported whether or not it is 0, so the callback sees a status message
         * before onComplete. Only 0 counts as enrolled.
         */
        public final boolean enrollImage(String directory, String imageName) {
            sequence = 0x100;
            //注册指纹返回的状态码
            int iStatus = enroll(type, name, nextSequence(), directory, imageName);

            reportStatus(iStatus, whatEnroll);
            if (iStatus < 0) {
                return false;
            }
            return iStatus == 0;
        }
    }

    /**
     * The type and the name are both sent as length-prefixed char arrays, where the first char
     * holds the count followed by the characters. For example, type 12 becomes {2,'1','2'} and
     * name "ab" becomes {2,'a','b'}.
     */
    public final int enroll(int templateType, String templateIndex, char sequence, String directory, String imageName) {

        int templateTypelen;
        char iTemplateType[] = (templateType + "").toCharArray();
        char iTemplateTypeMorp[] = new char[iTemplateType.length + 1];
        templateTypelen = iTemplateType.length;
        iTemplateTypeMorp[0] = (char) templateTypelen;
        for (int i = 0; i < iTemplateType.length; i++) {
            iTemplateTypeMorp[i + 1] = iTemplateType[i];
        }

        int templateIndexlen;
        char iTemplateIndex[] = templateIndex.toCharArray();
        char iTemplateIndexMorp[] = new char[iTemplateIndex.length + 1];
        templateIndexlen = iTemplateIndex.length;
        iTemplateIndexMorp[0] = (char) templateIndexlen;
        for (int i = 0; i < iTemplateIndex.length; i++) {
            iTemplateIndexMorp[i + 1] = iTemplateIndex[i];
        }

        // An image is saved only when both the directory and the name are non-empty. In that case
        // the path is directory, separator, name, and the save mode is 0x01.
        boolean missingImgInfo = (directory == null || directory.length() <= 0 || imageName == null || imageName.length() <= 0);
        int fileSaveMode = missingImgInfo ? 0 : 0x01;
        int ret = 0;
        if (missingImgInfo) {
            ret = getDeviceApi().MorphoEnroll(sequence, iTemplateTypeMorp, iTemplateIndexMorp, "", 0);

        } else {
            ret = getDeviceApi().MorphoEnroll(sequence, iTemplateTypeMorp, iTemplateIndexMorp, directory + File.separator + imageName, fileSaveMode);
        }

        // Any non-zero native code is returned unchanged and becomes the enroll status.
        if (ret == 0) {
            Log.i(LOG_TAG, "morphoEnroll() succ");
            return 0;
        } else {
            LogUtil.log("morphoEnroll() err:", ret, LOG_TAG);
            return ret;
        }
    }

    /**
     * Returns true only when the native cancel reports 0. It does not change running.
     */
    public final boolean cancel() {
        if (getDeviceApi().MorphoCancel() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 执行1：N识别。
     *
     * @return 成功时返回两项识别结果；失败时只返回一项，为错误码
     */
    public final String[] identify(char sequence) {
        if (debug) Log.i(LOG_TAG, "morphoIdentify() begin");
        byte[] data = getDeviceApi().MorphoIdentify(sequence);
        if (debug) Log.i(LOG_TAG, "morphoIdentify() end");
        // Reply layout on success: bytes 0-3 status, byte 4 the ID length, then the ID, then one
        // length byte for the group, then the group.
        int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4));
        if (iStatus == 0) {
            //第一项的长度及内容
            int firstLength = data[4] & 0xff;
            // For example, an ID length of 3 places the ID at bytes 5-7, the group length at byte
            // 8, and the group from byte 9 onward.
            int secondLengthIndex = firstLength + 5;
            byte[] first = Arrays.copyOfRange(data, 5, secondLengthIndex);
            //第二项的长度及内容
            int secondStart = firstLength + 6;
            // Masking with 0xff reads each length byte as 0-255 rather than as a negative signed
            // byte.
            byte[] second = Arrays.copyOfRange(data, secondStart, secondStart + (data[secondLengthIndex] & 0xff));
            String firstText = new String(StringUtility.bytesTochars(first, first.length));
            String secondText = new String(StringUtility.bytesTochars(second, second.length));
            String[] result = new String[2];
            result[0] = firstText;
            result[1] = secondText;
            if (debug) Log.i(LOG_TAG, "morphoIdentify() ok");
            return result;
        }
        Log.e(LOG_TAG, "morphoIdentify() err:" + iStatus);
        // A one-element array holding the status as text signals failure. IdentificationThread
        // tells success and failure apart by the array length.
        return new String[]{String.valueOf(iStatus)};
    }

    @Override
    @Deprecated
    public boolean stopIdentification() {
        return false;
    }

    /**
     * 启动1：N比对。与{@link FingerprintWithMorpho.IdentificationCallBack}配合使用。
     */
    @Override
    public synchronized void startIdentification() {
        if (debug) InfoLog.log(new StringBuilder("startIdentify =>runing="), running, LOG_TAG);
        if (running) {
            reportStatus(202, whatIdentification);
        } else {
            running = true;
            new IdentificationThread().start();
        }
    }

    public class IdentificationThread extends Thread {

        @Override
        public void run() {
            //获取状态消息
            new MessagePollThread(whatIdentification).start();
            //开启超时线程
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            // A null array means the module reported an error, and the result then carries
            // identifyErrorStatus instead of errorStatus.
            String ID[] = identify();
            if (debug) Log.i(LOG_TAG, "getData()执行完成");
            running = false;
            if (ID == null) {
                sendResult(false, "", "", null, identifyErrorStatus, whatIdentification);
            } else {
                sendResult(true, ID[0], ID[1], null, successStatus, whatIdentification);
            }
        }

        /**
         * This method shadows the outer identify(char), which is why it calls that method
         * explicitly through QcomFingerprint.this.
         */
        public String[] identify() {
            sequence = 0x100;
            //获取状态码
            String ID[] = QcomFingerprint.this.identify(nextSequence());
            if (ID.length == 2) {
                if (debug) Log.i(LOG_TAG, "ThreadIdentification 11");
                // Success is announced as status 0 before the result is posted, as the other
                // workers do.
                reportStatus(0, whatIdentification);
            } else {
                if (debug) Log.i(LOG_TAG, "ThreadIdentification 22");
                // The error code comes back as text and is parsed back to an int for the status
                // message.
                reportStatus(Integer.parseInt(ID[0]), whatIdentification);
                return null;
            }
            return ID;
        }
    }


    /**
     * Sends the template together with its length. TemplateVerifyThread converts the reply into
     * one status.
     */
    public final byte[] verifyPKComp(char sequence, byte[] PK, int PKLen) {
        return getDeviceApi().MorphoVerifyPKComp(sequence, PK, PKLen);
    }

    /**
     * TimeOutThread calls this to abort the blocking native call. Returns true only when the
     * native stop returns 0.
     */
    public final boolean stop() {
        boolean result = false;
        int ret = getDeviceApi().MorphoStop();
        if (ret == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 比对特征码。与{@link FingerprintWithMorpho.TemplateVerifyCallBack}配合使用。
     *
     * @param template 需要比对的特征码，可从{@link FingerprintWithMorpho.PtCaptureCallBack#onComplete(boolean, byte[], int)}获取。
     * @param ptType   特征码类型，只支持0
     */
    @Override
    public synchronized void startTemplateVerify(byte[] template ,int ptType){
        if (debug) InfoLog.log(new StringBuilder("StartTemplateVerify =>runing="), running, LOG_TAG);
        // A non-zero type is rejected with status 203 before the busy check, and running is left
        // untouched.
        if(ptType!=0){
            reportStatus(203, whatTemplateVerify);
            return;
        }
        if (running) {
            reportStatus(202, whatTemplateVerify);
        } else {
            running = true;
            new TemplateVerifyThread(template).start();
        }
    }

    public class TemplateVerifyThread extends Thread {
        public byte[] template;
        public TemplateVerifyThread(byte[] template) {
            this.template =template;
        }

        @Override
        public void run() {
            //获取状态消息
            new MessagePollThread(whatTemplateVerify).start();
            //开启超时线程
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            boolean matched = verifyTemplate(template);
            running = false;
            if (matched) {
                sendResult(true, "", "", null, successStatus, whatTemplateVerify);
            } else {
                sendResult(false, "", "", null, errorStatus, whatTemplateVerify);
            }
        }

        public boolean verifyTemplate(byte[] template) {
            sequence = 0x100;
            //获取状态码
            int iStatus = StringUtility.bytesToInt(verifyPKComp(nextSequence(),template,template.length));
            // Reported for every status, including 0, before the boolean result is sent.
            reportStatus(iStatus, whatTemplateVerify);
            return iStatus==0;
        }
    }

    public class TimeOutThread extends Thread {
        public int timeoutMillis = 0;
        public long startTime;

        /**
         * Timing starts when the thread object is built, not when run begins. The argument is in
         * seconds, so 5 gives 5000 ms.
         */
        public TimeOutThread(int sec) {
            startTime = System.currentTimeMillis();
            timeoutMillis = sec * 1000;

        }

        @Override
        public void run() {
            if (debug) InfoLog.log(new StringBuilder("开始超时时间线程 runing="), running, LOG_TAG);
            // Checks every 50 ms. If the worker clears running first, the loop ends without
            // calling stop.
            while (running) {
                if ((System.currentTimeMillis() - startTime) > timeoutMillis) {
                    if (debug) {
                        Log.i(LOG_TAG, "已经超时停止采集TimeOutThread====>  stopPtCapture=");
                    }
                    // stop is the only action taken here; running is left for the worker to clear
                    // once its native call returns.
                    QcomFingerprint.this.stop();
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (debug) InfoLog.log(new StringBuilder("指纹采集成功,停止超时时间线程 runing="), running, LOG_TAG);
        }
    }

    public class MessagePollThread extends Thread {
        public int what;

        public MessagePollThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            int isstatus = 0;
            int prevStatus = 0;
            while (running) {
                isstatus = getDeviceApi().MorphoFingerMessage();
                // Polls every 20 ms and forwards a status only when it is not -1 and differs from
                // the last one forwarded. Because prevStatus starts at 0, an initial 0 is never
                // forwarded. For example, readings 5, 5, -1, 7 post 5 and then 7.
                if (isstatus != -1 && prevStatus != isstatus) {
                    prevStatus = isstatus;
                    reportStatus(isstatus, what);
                    if (debug) Log.i(LOG_TAG, "MorphoMessage  isstatus=" + isstatus);

                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the path from the directory, separator and file name, and returns the status that
     * grabImage checks.
     */
    public final int grab(char sequence, String directory, String fileName) {
        return getDeviceApi().MorphoGrab(sequence, directory + File.separator + fileName);
    }

    /**
     * 采集指纹图片。与{@link FingerprintWithMorpho.GrabCallBack}配合使用。
     *
     * @param directory 保存图片的路径
     * @param fileName  保存图片的名字
     */
    @Override
    public synchronized void startGrab(String directory, String fileName) {
        InfoLog.log(new StringBuilder("StartGrab =>runing = "), running, LOG_TAG);
        if (debug) InfoLog.log(new StringBuilder("StartGrab =>runing = "), running, LOG_TAG);
        //如果正在执行指纹函数，则不再执行函数，直接返回busy
        if (running) {
            reportStatus(202, whatGrab);
        } else {
            //开线程执行指纹函数，避免卡主UI线程
            if (directory == null || directory.length() == 0 || fileName == null || fileName.length() == 0) {
                // Validation runs only when the module is not busy. A failure throws on the
                // caller's thread and leaves running unchanged.
                throw new IllegalArgumentException("invalid directory or invalid imgName!");
            }
            if (!fileName.endsWith(".wsq")) {
                throw new IllegalArgumentException("The image format must be wsq!");
            }
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException("invalid directory!");
            }
            running = true;
            new GrabThread(directory, fileName).start();
        }
    }

    /**
     * status starts as errorStatus and is set by grabImage. run then passes it to sendResult as
     * arg2.
     */
    public class GrabThread extends Thread {
        public int status = errorStatus;
        public String directory, imageName;

        public GrabThread(String directory, String imageName) {
            this.directory = directory;
            this.imageName = imageName;
        }

        @Override
        public void run() {
            Log.i(LOG_TAG, "ThreadGrab run true");

            //获取状态消息的线程
            new MessagePollThread(whatGrab).start();

            if (timeOut > 0) {
                Log.i(LOG_TAG, "ThreadGrab timeOut = " + timeOut);
                new TimeOutThread(timeOut).start();
            }
            // Blocks for the whole grab, and running is cleared before the result is posted.
            boolean isGrab = grabImage(directory, imageName);
            running = false;
            if (isGrab) {
                Log.i(LOG_TAG, "ThreadGrab onComplete true");
                sendResult(true, "", "", null, status, whatGrab);
            } else {
                Log.i(LOG_TAG, "ThreadGrab onComplete false");
                sendResult(false, "", "", null, status, whatGrab);
            }
        }

        /**
         * Negative and positive statuses are both failures; only 0 succeeds. Each outcome is
         * reported as a status message before the result.
         */
        public final boolean grabImage(String directory, String imageName) {
            sequence = 0x100;
            //采图的状态码
            int iStatus = 0;
            Log.i(LOG_TAG, "ThreadGrab grab");
            iStatus = grab(nextSequence(), directory, imageName);
            if (iStatus < 0) {
                Log.i(LOG_TAG, "ThreadGrab iStatus<0");
                status = errorStatus;
                reportStatus(iStatus, whatGrab);
                return false;
            } else {
                //接口执行成功
                if (iStatus == 0) {
                    //返回状态消息
                    Log.i(LOG_TAG, "ThreadGrab iStatus==0");
                    status = successStatus;
                    reportStatus(0, whatGrab);
                    return true;
                } else {
                    Log.i(LOG_TAG, "ThreadGrab else");
                    status = errorStatus;
                    reportStatus(iStatus, whatGrab);
                    return false;
                }
            }
        }
    }

    /**
     * 设置函数最大执行时间，根据场景可自行定义。
     *
     * @param timeOut 指纹函数最大执行时间,范围为[5,]单位:秒
     * @return true: 设置函数最大执行时间成功
     * false：函数最大执行时间值小于5或指纹繁忙
     */
    @Override
    public synchronized boolean setTimeOut(int timeOut) {
        // A new timeout is refused while an operation runs. Each worker reads timeOut when its run
        // starts, so an accepted value applies from the next start call.
        if (timeOut < 5 || running) {
            return false;
        }
        this.timeOut = timeOut;
        return true;
    }

    /**
     * 获取DescriptorInfo
     *
     * @return 返回MorphoDescriptor，失败返回空字符串
     */
    @Override
    public synchronized String getMorphoDescriptor() {
        String result = "";
        byte[] data = getDeviceApi().MorphoDescriptor();
        // Uses the same status, length and payload layout as capture. The payload is decoded with
        // the platform default charset, and any non-zero status leaves the empty string.
        int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4));
        if (iStatus == 0) {
            int length = StringUtility.bytesToInt(Arrays.copyOfRange(data, 4, 8));
            byte[] MorphoDescriptor = Arrays.copyOfRange(data, 8, length + 8);
            result = new String(MorphoDescriptor);
        }
        return result;
    }

    /**
     * 写入指纹供应商校验信息，不足24字节时补0，超过24字节时截取前24字节
     *
     * @param pin 供应商校验信息
     * @return true：写入成功
     * false：写入失败；或其他原因写入失败
     */
    @Override
    public synchronized boolean setMorphoLoadKs(byte[] pin) {
        if ((pin == null) || (pin.length == 0)) {
            return false;
        }
        // Always sends exactly 24 bytes. For example, a 10-byte pin fills bytes 0-9 and leaves
        // bytes 10-23 zero, while a 30-byte pin keeps only its first 24.
        byte[] pin_ks = new byte[24];
        if (pin.length > 24) {
            pin_ks = Arrays.copyOfRange(pin, 0, 24);
        } else if (pin.length < 24) {
            for (int i = 0; i < pin.length; i++) {
                pin_ks[i] = pin[i];
            }
        } else {
            // An array of exactly 24 bytes is passed on as it is, without a copy.
            pin_ks = pin;
        }
        int iStatus = getDeviceApi().MorphoLoadKs(pin_ks);
        if (iStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取指纹唯一序列号
     *
     * @return 返回序列号；失败返回空字符串
     */
    @Override
    public synchronized String getMorphoPIDSN() {
        String result = "";
        byte[] data = getDeviceApi().MorphoPIDSN();
        // Decoded the same way as getMorphoDescriptor. There is no busy check here.
        int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4));
        if (iStatus == 0) {
            int length = StringUtility.bytesToInt(Arrays.copyOfRange(data, 4, 8));
            byte[] MorphoDescriptor = Arrays.copyOfRange(data, 8, length + 8);
            result = new String(MorphoDescriptor);
        }
        return result;
    }

    /**
     * 重置指纹，删除指纹内部创建的所有指模。
     *
     * @return true：重置成功
     * false：重置失败或指纹繁忙
     */
    @Override
    public synchronized boolean morphoEraseAllBase() {
        if (running) {
            return false;
        }
        int iStatus = getDeviceApi().MorphoEraseAllBase();
        if (iStatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取指纹当前安全等级
     *
     * @return 当前指纹安全等级；指纹繁忙时返回-1
     */
    @Override
    public synchronized int getMorphoSecurityLevel() {
        // Here -1 means busy. Otherwise the module's own return value is passed through unchanged.
        if (running) {
            return -1;
        }
        return getDeviceApi().MorphoGetSecurityLevel();
    }


    /**
     * 设置指纹安全等级，安全等级数值需在[0,2]范围内且指纹不繁忙时才会设置
     *
     * @param level 安全等级
     * @return 设置成功返回true
     */
    @Override
    public  synchronized boolean setMorphoSecurityLevel(int level) {
        if (running) {
            return false;
        }
        if (level < 0 || level > 2) {
            return false;
        }
        return getDeviceApi().MorphoSetSecurityLevel(level) == 0;
    }

    /**
     * 获取指纹特征（PKComp格式）。与{@link FingerprintWithMorpho.PtCaptureCallBack}配合使用。
     *
     * @param enable 为true时以模式0x01采集，为false时以模式0x00采集
     */
    @Override
    public synchronized void startPtCapturePKComp(boolean enable) {
        // Uses the same capture callback and whatPtCapture code as startPtCapture, so the callback
        // cannot tell which kind of capture produced a template.
        if (debug) InfoLog.log(new StringBuilder("StartPtCapture =>runing="), running, LOG_TAG);
        if (running) {
            reportStatus(202, whatPtCapture);
        } else {
            running = true;
            new PtCapturePKCompThread(enable).start();
        }
    }

    /**
     * Same as PtCaptureThread except that it calls capturePKComp.
     */
    public class PtCapturePKCompThread extends Thread {
        public char mode = 0x00;
        public int status = errorStatus;

        public PtCapturePKCompThread(boolean enable) {
            if (enable) {
                mode = 0x01;
            } else {
                mode = 0x00;
            }
        }

        @Override
        public void run() {
            //获取状态消息
            new MessagePollThread(whatPtCapture).start();
            //开启超时线程
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            byte[] data = captureImagePKComp(mode);
            running = false;
            if (data == null) {
                sendResult(false, "", "", data, status, whatPtCapture);
            } else {
                sendResult(true, "", "", data, status, whatPtCapture);
            }
        }

        public final byte[] captureImagePKComp(char mode) {
            sequence = 0x100;
            char sequence = nextSequence();
            byte[] dataAll = capturePKComp(sequence, mode);
            // Decoded the same way as in captureImage: a non-zero status yields null, and 0 yields
            // the length-prefixed payload from byte 8.
            int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(dataAll, 0, 4));
            if (iStatus < 0) {
                status = errorStatus;
                //返回错误信息
                reportStatus(iStatus, whatPtCapture);
                return null;
            } else {
                //接口执行成功
                if (iStatus == 0) {
                    status = successStatus;
                    //返回信息
                    reportStatus(iStatus, whatPtCapture);

                    byte[] data = Arrays.copyOfRange(dataAll, 8, StringUtility.bytesToInt(Arrays.copyOfRange(dataAll, 4, 8)) + 8);

                    return data;
                } else {
                    status = errorStatus;
                    //返回错误信息
                    reportStatus(iStatus, whatPtCapture);
                    return null;
                }
            }
        }
    }
}
