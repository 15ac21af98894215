/*
 * Drives a fingerprint module through native DeviceAPI calls and reports the results
 * asynchronously. Each start method checks the shared static busy flag runing, sets it, and
 * launches a worker thread that runs one blocking native operation. That worker also starts a
 * MessagePollThread to forward progress statuses and, when a timeout is set, a TimeOutThread.
 * Workers report through sendMsg (progress) and onComplete (final result), which both post
 * Messages to handler; handler dispatches on the operation tag to the matching callback on its own
 * thread. The worker clears runing when it finishes, which ends the poll and timeout loops, and
 * the synchronous setters and queries refuse or report busy while runing is set.
 */
package com.rscja.team.mtk.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.FingerprintWithMorpho;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * FingerprintWithMorpho
 */
public class FingerprintWithMorpho_mtk extends PoweredDevice implements IFingerprintWithMorpho {
    private static final String TAG = "DeviceAPI_Fingerprint";
    private static boolean isDebug = StringUtility.DEBUG;
    /**
     * Lazily created instance returned by getInstance.
     */
    private static FingerprintWithMorpho_mtk single = null;
    /**
     * Supplies the device name and UART passed to MorphoFingerInit, and the device name passed to
     * MorphoFingerFree.
     */
    protected DeviceConfiguration_mtk config;
    /**
     * Static busy flag shared by all threads. Start methods set it before launching a worker, the
     * worker clears it at its end, and MessagePollThread and TimeOutThread loop only while it
     * stays true. Synchronous calls such as morphoEraseAllBase and setTimeOut refuse while it is
     * set.
     */
    private static boolean runing = false;
    /**
     * Callback fields are read at post time by isCallBackNULL and again on the handler thread, so
     * a callback cleared between the two makes handler return without calling anything.
     */
    private FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack = null;
    private FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack =null;
    private FingerprintWithMorpho.EnrollCallBack enrollCallBack = null;
    private FingerprintWithMorpho.IdentificationCallBack identificationCallBack = null;
    private FingerprintWithMorpho.GrabCallBack grabCallBack = null;
    /**
     * Operation tags used as Message.what, as the argument to isCallBackNULL, and to choose the
     * callback in handler; they also decide what onComplete puts in Message.obj.
     */
    private final int iGRAB = 1;  //指纹图片采集
    private final int iENROLLL = 2;  //指纹注册
    private final int iPTCAPTURE = 3;  //指纹下载（特征）
    private final int iIDENTIFICATION = 4;  //指纹识别
    private final int iTEMPLATEVERIFY = 5;  //匹配特征模板
    /**
     * Frame counter handed to each native operation; it is a char, so getCount wraps it back to 0
     * after 0xFF. Each worker sets it to 0x100 before calling getCount, which makes the first
     * count of every operation 0.
     */
    private char mCount = 0; //大于0xFF时变为0
    /**
     * Completion codes passed through onComplete as Message.arg2 and then as the code argument of
     * the callbacks' onComplete.
     */
    private int RESULT_STATUS_SUCCESS = 0;
    private int RESULT_STATUS_CANCEL = -2;
    private int RESULT_STATUS_FAILURE = -1;
    private int RESULT_STATUS_NO_MATCH = -3;
    /**
     * Values of Message.arg1 that tell handler whether obj is a progress status (RESULT_MSG) or a
     * final result (RESULT_COMPLETE).
     */
    private final int RESULT_DATA = 1;
    private final int RESULT_MSG = 2;
    private final int RESULT_COMPLETE = 3;
    /**
     * Timeout in seconds; while it is 0 the workers start no TimeOutThread, so an operation ends
     * only when the device returns.
     */
    private int timeOut = 0; // 设置超时时间为0

    /**
     * Throws ConfigurationException when the fingerprint configuration cannot be built; no native
     * call is made here.
     */
    protected FingerprintWithMorpho_mtk() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
    }

    /**
     * 获取DeviceAPI实例
     */
    protected DeviceAPI getDeviceAPI() {

        // Every native call in this class goes through this shared DeviceAPI instance.
        return DeviceAPI.getInstance();
    }

    /**
     * 获取FingerprintWithMorpho实例
     *
     * @return
     * @throws ConfigurationException 配置异常
     */
    public synchronized static FingerprintWithMorpho_mtk getInstance() throws ConfigurationException {
        // If ConfigurationException occurs, the trace is printed and the exception is rethrown;
        // single stays null, so a later call tries construction again.
        if (single == null) {
            synchronized (FingerprintWithMorpho_mtk.class) {
                if (single == null) {
                    try {
                        // Constructing the instance also creates the handler field with the
                        // no-argument Handler constructor, which binds to the calling thread's
                        // Looper. The first call must therefore come from a thread that has one,
                        // and all callbacks later run on that thread.
                        single = new FingerprintWithMorpho_mtk();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
        }
        return single;
    }

    /**
     * 设置指纹图片采集回调，{@link IFingerprintWithMorpho#startGrab(String, String)} 执行后通过回调返回结果
     *
     * @param grabCallBack
     */
    @Override
    public void setGrabCallBack(FingerprintWithMorpho.GrabCallBack grabCallBack) {
        this.grabCallBack = grabCallBack;
    }

    /**
     * 设置指纹注册回调，{@link IFingerprintWithMorpho#startEnroll(int, String, String, String)} 与{@link IFingerprintWithMorpho#startEnroll(int, String)}执行后通过回调返回结果
     *
     * @param enrollCallBack
     */
    @Override
    public void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack enrollCallBack) {
        // A callback set after an operation starts still receives the messages posted afterwards,
        // because isCallBackNULL and handler both read the field at use time.
        this.enrollCallBack = enrollCallBack;
    }

    /**
     * 设置指纹特征采集回调，{@link IFingerprintWithMorpho#startPtCapture(boolean)} 执行后通过回调返回指纹图片特征
     *
     * @param ptCaptureCallBack
     */
    @Override
    public void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack) {
        this.ptCaptureCallBack = ptCaptureCallBack;
    }

    /**
     * 设置指纹识别回调，{@link IFingerprintWithMorpho#startIdentification()} 执行后通过回调返回指纹识别结果
     *
     * @param identificationCallBack
     */
    @Override
    public void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack identificationCallBack) {
        this.identificationCallBack = identificationCallBack;
    }
    
    /**
     * 设置特征匹配回调，{@link IFingerprintWithMorpho#startTemplateVerify(byte[], int)} 执行后通过回调返回特征匹配结果
     *
     * @param templateVerifyCallBack
     */
    @Override
    public void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack) {
        this.templateVerifyCallBack = templateVerifyCallBack;
    }

    /**
     * 初始化,在调其他操作之间必须先上电
     *
     * @return
     * <ul>
     * <li>true 初始化成功
     * <li>false 初始化失败，请稍后再试
     * </ul>
     */
    @Override
    public synchronized boolean init() {
        // Opens the module at a fixed 9600 baud using the configured device and UART. Only status
        // 0 counts as success and marks the device powered on through setPowerOn; any other status
        // is logged and leaves the power flag untouched.
        int iStatus = this.getDeviceAPI().MorphoFingerInit(config.getDeviceName(), config.getUart(), 9600);
        if (iStatus == 0) {
            Log.i(TAG, "initMorpho() succ");
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("initMorpho() err:", iStatus, TAG);
            return false;
        }
    }

    /**
     * 下电、释放资源，请在不用的时候释放。
     *
     * @return
     */
    @Override
    public boolean free() {
        // Status 0 clears the power flag; a failure leaves it as it was, so isPowerOn can still
        // report true.
        int iStatus = this.getDeviceAPI().MorphoFingerFree(config.getDeviceName());
        if (iStatus == 0) {
            Log.i(TAG, "free() succ");
            setPowerOn(false);
            return true;
        } else {
            LogUtil.log("free() err:", iStatus, TAG);
            return false;
        }
    }

    /**
     * 停止指纹采集(Deprecated，无效，始终返回false)
     *
     * @return
     */
    @Deprecated
    @Override
    public boolean stopPtCapture() {
        return false;
    }

    /**
     * 停止注册(Deprecated，无效，始终返回false)
     *
     * @return
     */
    @Deprecated
    @Override
    public boolean stopEnroll() {
        return false;
    }

    /**
     * 停止识别(Deprecated，无效，始终返回false)
     *
     * @return
     */
    @Deprecated
    @Override
    public boolean stopIdentification() {
        return false;
    }

    /**
     * 获取指纹图片
     * <p>
     * 获取到的指纹图片为WSQ格式
     *
     * @param directory 指纹保存的目录
     * @param imgName   指纹保存的文件名
     */
    @Override
    public void startGrab(String directory, String imgName) {
        Log.i(TAG, "StartGrab =>runing = " + runing);
        if (isDebug) Log.i(TAG, "StartGrab =>runing = " + runing);
        // A call made while another operation runs sends status 202 to the grab callback and
        // returns without checking arguments or starting a thread.
        if (runing) {
            sendMsg(202, iGRAB);
            return;
        }

        // Arguments are checked only when the module is idle. The IllegalArgumentExceptions are
        // thrown on the caller's thread before runing is set, so a rejected call leaves the busy
        // flag clear.
        if (directory == null || directory.length() == 0 || imgName == null || imgName.length() == 0)
            throw new IllegalArgumentException("invalid directory or invalid imgName!");

        if (imgName.endsWith(".wsq") == false) throw new IllegalArgumentException("The image format must be wsq!");
        File file = new File(directory);
        // mkdirs also creates missing parent directories. If the path already exists as a regular
        // file, isDirectory is false and the call throws.
        if (!file.exists()) file.mkdirs();
        if (!file.isDirectory()) throw new IllegalArgumentException("invalid directory!");

        // runing must be set before the thread starts, because the worker's MessagePollThread
        // loops on it and would otherwise exit at once.
        runing = true;
        new GrabThread(directory, imgName).start();
    }

    /**
     * 采集指纹特征，结果通过{@link IFingerprintWithMorpho#setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack)} 回调返回
     *
     * @param enable 采集模式，true 对应模式1，false 对应模式0
     */
    @Override
    public void startPtCapture(boolean enable) {
        if (isDebug) Log.i(TAG, "StartPtCapture =>runing=" + runing);
        // Same busy rule as startGrab: status 202 goes to ptCaptureCallBack and nothing starts.
        if (runing) {
            sendMsg(202, iPTCAPTURE);
            return;
        }
        runing = true;
        // enable true selects capture mode 1 and false selects mode 0; the mode is passed to the
        // native capture as the format char.
        new PtCaptureThread(enable).start();
    }

    /**
     * 采集指纹特征(PKComp)
     *
     * @param enable 采集模式，true 对应模式1，false 对应模式0
     */
    @Override
    public void startPtCapturePKComp(boolean enable) {
        if (isDebug) Log.i(TAG, "StartPtCapture =>runing=" + runing);
        if (runing) {
            sendMsg(202, iPTCAPTURE);
            return;
        }
        runing = true;
        // Uses the PKComp capture but reports under the iPTCAPTURE tag, so progress and the
        // template reach the same ptCaptureCallBack as with startPtCapture.
        new PtCapturePKCompThread(enable).start();
    }
    
    /**
     * 验证特征模板与指纹是否一致
     *
     * @param template  需要验证的特征模板内容
     * @param ptType    只支持0，其他值返回参数错误
     */
    @Override
    public synchronized void startTemplateVerify(byte[] template, int ptType) {
        if (isDebug) Log.i(TAG, "StartTemplateVerify =>runing=" + runing);
        // Any ptType other than 0 is reported as status 203 before the busy check, so this never
        // changes runing.
        if (ptType != 0) {
            // Status 203 goes to the template verify callback, which handler checks because
            // isCallBackNULL has no case for this tag.
            sendMsg(203, iTEMPLATEVERIFY);
            return;
        }
        if (runing) {
            sendMsg(202, iTEMPLATEVERIFY);
            return;
        }
        runing = true;
        // The template reference is stored as given; the worker reads its length, so it must be
        // non-null.
        new TemplateVerifyThread(template).start();
    }

    /**
     * 注册指纹，结果通过{@link IFingerprintWithMorpho#setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack)} 回调返回
     */
    @Override
    public void startEnroll(int userId, String userName) {
        if (isDebug) Log.i(TAG, "startEnroll =>runing=" + runing);
        if (runing) {
            sendMsg(202, iENROLLL);
            return;
        }
        
        runing = true;
        // This overload leaves the thread's directory and imgName empty, so morphoEnroll requests
        // no image. userId and userName are validated on the worker, not here.
        new EnrollThread(userId, userName).start();
    }

    /**
     * {@link IFingerprintWithMorpho#startEnroll(int, String)} 的补充接口，以便能保存注册用的指纹图片
     *
     * @param directory 指纹保存的目录
     * @param imgName   指纹保存的文件名
     */
    @Override
    public void startEnroll(int userId, String userName, String directory, String imgName) throws IOException {
        if (isDebug) Log.i(TAG, "startEnroll =>runing=" + runing);
        if (runing) {
            sendMsg(202, iENROLLL);
            return;
        }
        // Same path checks as startGrab; like there, they run only when idle.
        if (directory == null || directory.length() == 0 || imgName == null || imgName.length() == 0)
            throw new IllegalArgumentException("invalid directory or invalid imgName!");
        
        if (imgName.endsWith(".wsq") == false) throw new IllegalArgumentException("The image format must be wsq!");
        File file = new File(directory);
        if (!file.exists()) file.mkdirs();
        if (!file.isDirectory()) throw new IllegalArgumentException("invalid directory!");
        
        runing = true;
        new EnrollThread(userId, userName, directory, imgName).start();
    }

    /**
     * 识别指纹，结果通过{@link IFingerprintWithMorpho#setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack)} 回调返回
     */
    @Override
    public void startIdentification() {
        if (isDebug) Log.i(TAG, "startIdentify =>runing=" + runing);
        if (runing) {
            sendMsg(202, iIDENTIFICATION);
            return;
        }
        runing = true;
        // Identification takes no arguments; the matched ID and name come back from the module.
        new IdentificationThread().start();
    }

    /**
     * 获取模块描述信息，失败返回空字符串
     *
     */
    @SuppressWarnings("SameParameterValue")
    @Override
    public synchronized String getMorphoDescriptor() {
        byte[] res = this.getDeviceAPI().MorphoDescriptor();
        // Response layout: a 4-byte status, a 4-byte payload length, then the payload. Status 0
        // with a length of 5 gives k = 13, so bytes 8 through 12 become the string, decoded with
        // the platform default charset. Any non-zero status returns "".
        int i = StringUtility.bytesToInt(Arrays.copyOfRange(res, 0, 4));
        if (i == 0) {
            int k = StringUtility.bytesToInt(Arrays.copyOfRange(res, 4, 8)) + 8;
            byte[] value = Arrays.copyOfRange(res, 8, k);
            return new String(value);
        } else {
            return "";
        }
    }

    /**
     * 加载解密密钥，密钥按24字节截取或补0
     *
     * @return true: 加载成功 false: 加载失败
     */
    @SuppressWarnings("SameParameterValue")
    @Override
    public synchronized boolean setMorphoLoadKs(byte[] data) {
        // A null or empty key returns false without a native call.
        if (data == null || data.length == 0) return false;
        // Keys are made exactly 24 bytes long. A 30-byte key keeps its first 24 bytes; a 16-byte
        // key is copied into this zero-filled array, so bytes 16 to 23 are 0; a 24-byte key is
        // passed unchanged.
        byte[] _data = new byte[24];
        if (data.length > 24) {
            data = Arrays.copyOfRange(data, 0, 24);
        } else if (data.length < 24) {
            for (int i = 0; i < data.length; i++) {
                _data[i] = data[i];
            }
            data = _data;
        }

        int iStatus = this.getDeviceAPI().MorphoLoadKs(data);
        if (iStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取模块序列号
     */
    @Override
    public synchronized String getMorphoPIDSN() {
        byte[] res = this.getDeviceAPI().MorphoPIDSN();
        // Same status, length and payload layout as getMorphoDescriptor, with "" for any non-zero
        // status.
        int i = StringUtility.bytesToInt(Arrays.copyOfRange(res, 0, 4));
        if (i == 0) {
            int k = StringUtility.bytesToInt(Arrays.copyOfRange(res, 4, 8)) + 8;
            byte[] data = Arrays.copyOfRange(res, 8, k);
            return new String(data);
        } else {
            return "";
        }
    }

    /**
     * 清空模块数据库
     *
     * @return true: 清空成功 false: 清空失败
     */
    @Override
    public synchronized boolean morphoEraseAllBase() {
        // Returns false while an operation runs, without calling the device.
        if (runing) {
            return false;
        }
        int iStatus = this.getDeviceAPI().MorphoEraseAllBase();
        if (iStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取指纹匹配安全等级
     *
     * @return 0~4  -1代表获取失败
     */
    @SuppressWarnings("JavadocReference")
    @Override
    public synchronized int getMorphoSecurityLevel() {
        int iStatus = 0;
        // Returns -1 while busy. Otherwise the native result is returned as is, so a negative
        // native status also reaches the caller.
        if (runing) {
            return -1;
        }
        iStatus = this.getDeviceAPI().MorphoGetSecurityLevel();
        return iStatus;
    }

    /**
     * 设置指纹匹配安全等级
     *
     * @param level 0~4
     * @return
     */
    @Override
    public synchronized boolean setMorphoSecurityLevel(int level) {
        if (runing) {
            return false;
        }
        // Levels outside 0 to 4 are rejected before the native call; as with the getter, the call
        // is also refused while busy.
        if (level < 0 || level > 4) return false;
        int iStatus = this.getDeviceAPI().MorphoSetSecurityLevel(level);
        return iStatus == 0;
    }

    /**
     * 设置指纹超时时间,操作期间会进行超时检测，超时自动结束操作,默认时间为0，表示超时不起作用.
     *
     * @param time 时间以秒为单位,不能小于5秒
     */
    @Override
    public synchronized boolean setTimeOut(int time) {
        // Values below 5, and any call made while busy, return false and keep the previous
        // timeout. Because 0 is below 5, this method cannot set the timeout back to 0.
        if (time < 5 || runing) return false;
        this.timeOut = time;
        return true;
    }

    /**
     * 抓取指纹信息
     */
    private int morphoGrab(char count, String direcotry, String imgName) {
        // Joins the directory and name with the platform separator, so "/sdcard/fp" and "a.wsq"
        // become "/sdcard/fp/a.wsq". The returned status is interpreted by GrabThread.grab.
        return this.getDeviceAPI().MorphoGrab(count, direcotry + File.separator + imgName);

    }

    /**
     * 机芯加密的特征模板与指纹匹配
     *
     * @param template  需要验证的特征模板内容
     * @param iSize     需要验证的特征模板长度
     */
    private byte[] MorphoVerifyPKComp(char count, byte[] template, int iSize) {
        // Returns the raw native response; TemplateVerifyThread.verify reads the whole array as a
        // status.
        return this.getDeviceAPI().MorphoVerifyPKComp(count, template, iSize);

    }

    private boolean morphoCancel() {
        // Maps native status 0 to true and any other status to false.
        boolean ret = true;
        int iStatus = this.getDeviceAPI().MorphoCancel();
        if (iStatus == 0) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 采集指纹特征并加密
     *
     * @param count
     * @param format
     * @return
     */
    private byte[] morphoCapturePKComp(char count, char format) {
        return this.getDeviceAPI().MorphoCapturePKComp(count, format);
    }

    /**
     * 采集指纹特征
     *
     * @param count
     * @param format
     * @return
     */
    private byte[] morphoCapture(char count, char format) {
        // Both capture wrappers return the raw response with its status and length headers; the
        // getData methods of the capture threads unpack it.
        return this.getDeviceAPI().MorphoCapture(count, format);
    }

    /**
     * 识别比对指纹特征
     */
    private String[] morphoIdentify(char count) {
        if (isDebug) Log.i(TAG, "morphoIdentify() begin");
        byte[] res = this.getDeviceAPI().MorphoIdentify(count);
        if (isDebug) Log.i(TAG, "morphoIdentify() end");
        // The first 4 bytes are the status; only 0 leads to parsing the ID and name.
        int i = StringUtility.bytesToInt(Arrays.copyOfRange(res, 0, 4));
        if (i == 0) {
            // Success layout: 4-byte status, one length byte, the ID, one more length byte, then
            // the name. The & 0xFF keeps each length in
            // 0..255. With a first length of 3 the ID is bytes 5..7 and the name starts at byte 9.
            int idLen = res[4] & 0xFF;
            byte[] idBytes = Arrays.copyOfRange(res, 5, idLen + 5);
            int nameLen = res[5 + idLen] & 0xFF;
            byte[] nameBytes = Arrays.copyOfRange(res, 5 + idLen + 1, 5 + idLen + 1 + nameLen);

            char[] idChars = StringUtility.bytesTochars(idBytes, idBytes.length);
            char[] nameChars = StringUtility.bytesTochars(nameBytes, nameBytes.length);
            String strID = new String(idChars);                 //转换为String
            String strName = new String(nameChars);
            String[] userInfo = new String[2];
            userInfo[0] = strID;
            userInfo[1] = strName;
            if (isDebug) Log.i(TAG, "morphoIdentify() ok");
            return userInfo;
        } else {

            Log.e(TAG, "morphoIdentify() err:" + i);
            // On failure this returns a one-element array holding the status as text.
            // IdentificationThread.identify tells success from failure by the array length and
            // parses the status back.
            String[] userInfo = {String.valueOf(i)};
            return userInfo;
        }
    }

    private synchronized char getCount() {
        // Worked example: with mCount at 0x100 the increment gives 0x101, which exceeds 0xFF, so
        // mCount becomes 0 and 0 is returned; the next call returns 1. The method is synchronized
        // on the instance, but the workers assign mCount directly before calling it.
        if (++mCount > 0xFF) mCount = 0;
        return mCount;
    }

    private boolean morphoStop() {
        boolean ret = true;
        // Used by TimeOutThread to end the running operation once the timeout passes; the boolean
        // result is not checked there.
        int iStatus = this.getDeviceAPI().MorphoStop();
        if (iStatus == 0) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    private int morphoEnroll(int userId, String userName, char count, String directory, String imgName) {
        // Builds length-prefixed char arrays for the native call. userId 42 becomes "42", giving
        // id = {2, '4', '2'}; userName "Ann" gives name = {3, 'A', 'n', 'n'}. Each length prefix
        // is stored as the char's numeric value.
        char[] intId = (userId + "").toCharArray();
        char[] strFirstName = (userName).toCharArray(); //fisrt name
        char[] id = new char[intId.length + 1];
        char[] name = new char[strFirstName.length + 1];
        id[0] = (char) intId.length;
        for (int i = 0; i < intId.length; i++) {
            id[i + 1] = intId[i];
        }   //设置用户ID
        name[0] = (char) strFirstName.length;
        for (int i = 0; i < strFirstName.length; i++) {
            name[i + 1] = strFirstName[i];
        }

        int iStatus = 0;
        boolean enablePreview = false;
        // Image saving is requested, with flag 1 and the joined path, only when both directory and
        // imgName are non-empty. Otherwise an empty path and flag 0 are passed.
        if (directory != null && directory.length() > 0 && imgName != null && imgName.length() > 0) {
            enablePreview = true;
        }

        if (enablePreview) {
            iStatus = this.getDeviceAPI().MorphoEnroll(count, id, name, StringConcat.concat(new StringBuilder().append(directory), File.separator, imgName), 1);
        } else {
            iStatus = this.getDeviceAPI().MorphoEnroll(count, id, name, "", 0);
        }

        // Any non-zero status is logged and returned unchanged, so the caller can report it
        // through sendMsg.
        if (iStatus == 0) {
            Log.i(TAG, "morphoEnroll() succ");
            return 0;
        } else {
            LogUtil.log("morphoEnroll() err:", iStatus, TAG);
            return iStatus;
        }
    }

    /**
     * 超时检测线程，超时后停止当前操作
     */
    public class TimeOutThread extends Thread {
        /**
         * startTime is taken in the constructor, so the timeout counts from the moment the worker
         * creates this thread.
         */
        public long startTime;
        public int timeoutMs = 0;

        public TimeOutThread(int timeOut) {
            this.startTime = System.currentTimeMillis();
            // timeOut is in seconds, so 5 becomes 5000 ms.
            timeoutMs = timeOut * 1000;
        }

        @Override
        public void run() {
            if (isDebug) Log.i(TAG, "开始超时时间线程 runing=" + runing);
            // Checks every 50 ms while the operation runs. With 5000 ms, the stop fires on the
            // first check after more than 5000 ms have passed, up to about 50 ms late. If the
            // worker clears runing first, the loop simply ends.
            while (runing) {
                long usedTime = System.currentTimeMillis() - startTime;
                if (usedTime > timeoutMs) { // 已经超时停止采集
                    if (isDebug) Log.i(TAG, "已经超时停止采集TimeOutThread====>  stopPtCapture=");
                    // morphoStop is sent once and the thread exits. It does not clear runing,
                    // which stays set until the worker returns from its native call.
                    morphoStop();
                    return;
                } else {
                    if (isDebug) {
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isDebug) Log.i(TAG, "指纹采集成功,停止超时时间线程 runing=" + runing);

        }

    }

    /**
     * 开启指纹采集线程
     */
    public class PtCaptureThread extends Thread {
        /**
         * Capture mode passed as the format char to morphoCapture.
         */
        public char mode = 0;
        /**
         * Filled in by getData and passed to onComplete as the completion code.
         */
        public int result = RESULT_STATUS_FAILURE;

        public PtCaptureThread(boolean enable) {
            if (enable) {
                mode = 1;
            } else {
                mode = 0;
            }
        }

        @Override
        public void run() {

            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iPTCAPTURE);
            // Progress polling starts before the native call, so statuses the module reports
            // during capture reach the callback.
            t.start();
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            // Blocks in the native capture. A null result means failure; onComplete then posts
            // null as the template, and handler reports false.
            byte[] ptChartics = getData(mode);
            if (ptChartics == null) {
                onComplete(false, "", "", ptChartics, result, iPTCAPTURE);
            } else {
                onComplete(true, "", "", ptChartics, result, iPTCAPTURE);
            }
            // Cleared only after onComplete has posted; clearing it also stops MessagePollThread
            // and any TimeOutThread.
            runing = false;

        }

        public final byte[] getData(char mode) {
            // Reset so that getCount wraps to 0 for this operation.
            mCount = 0x100;
            byte[] res = morphoCapture(getCount(), mode);
            int i = StringUtility.bytesToInt(Arrays.copyOfRange(res, 0, 4));

            // Each branch also sends the status as a progress message, so the callback sees it
            // before onComplete. Negative and positive statuses are both failures.
            if (i < 0) {
                result = RESULT_STATUS_FAILURE;
                sendMsg(i, iPTCAPTURE);
                return null;
            } else if (i == 0) {
                result = RESULT_STATUS_SUCCESS;
                sendMsg(0, iPTCAPTURE);
                // The payload length follows the status: a length of 512 gives k = 520, so the
                // template is bytes 8 through 519.
                int k = StringUtility.bytesToInt(Arrays.copyOfRange(res, 4, 8)) + 8;
                return Arrays.copyOfRange(res, 8, k);
            } else {
                result = RESULT_STATUS_FAILURE;
                sendMsg(i, iPTCAPTURE);
                return null;
            }
        }

    }

    /**
     * 开启指纹采集线程
     */
    public class PtCapturePKCompThread extends Thread {
        public char mode = 0;
        public int result = RESULT_STATUS_FAILURE;

        public PtCapturePKCompThread(boolean enable) {
            if (enable) {
                mode = 1;
            } else {
                mode = 0;
            }
        }

        @Override
        public void run() {

            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iPTCAPTURE);
            t.start();
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            // Same flow as PtCaptureThread.run, but getData uses the PKComp capture.
            byte[] ptChartics = getData(mode);
            if (ptChartics == null) {
                onComplete(false, "", "", ptChartics, result, iPTCAPTURE);
            } else {
                onComplete(true, "", "", ptChartics, result, iPTCAPTURE);
            }
            runing = false;

        }

        public final byte[] getData(char mode) {
            mCount = 0x100;
            // Same response layout and status handling as PtCaptureThread.getData.
            byte[] res = morphoCapturePKComp(getCount(), mode);
            int i = StringUtility.bytesToInt(Arrays.copyOfRange(res, 0, 4));

            if (i < 0) {
                result = RESULT_STATUS_FAILURE;
                sendMsg(i, iPTCAPTURE);
                return null;
            } else if (i == 0) {
                result = RESULT_STATUS_SUCCESS;
                sendMsg(0, iPTCAPTURE);
                int k = StringUtility.bytesToInt(Arrays.copyOfRange(res, 4, 8)) + 8;
                return Arrays.copyOfRange(res, 8, k);
            } else {
                result = RESULT_STATUS_FAILURE;
                sendMsg(i, iPTCAPTURE);
                return null;
            }
        }

    }
    
    /**
     * 开启机芯加密特征验证线程
     */
    public class TemplateVerifyThread extends Thread {
        public byte[] template;

        public TemplateVerifyThread(byte[] template) {
            this.template = template;
        }

        @Override
        public void run() {

            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iTEMPLATEVERIFY);
            t.start();
            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            // The boolean from verify becomes Message.obj and then the first argument of the
            // callback's onComplete.
            if(verify(template)) {
                onComplete(true, "", "", null, RESULT_STATUS_SUCCESS, iTEMPLATEVERIFY);
            } else {
                onComplete(false, "", "", null, RESULT_STATUS_FAILURE, iTEMPLATEVERIFY);
            }
            runing = false;
        }

        public boolean verify(byte[] template) {
            mCount = 0x100;
            boolean f = false;
            byte[] res = MorphoVerifyPKComp(getCount(), template, template.length);
            // The whole response is read as the status, with no length field; only 0 counts as a
            // match.
            int i = StringUtility.bytesToInt(res);
            // isCallBackNULL has no case for iTEMPLATEVERIFY, so this message is always posted,
            // and handler then checks templateVerifyCallBack.
            sendMsg(i, iTEMPLATEVERIFY);
            if (i == 0) {
                f = true;
            }
            return f;
        }

    }
    
    /**
     * 开启指纹图片采集线程
     */
    public class GrabThread extends Thread {
        public String directory;
        public String imgName;
        /**
         * Set by grab and passed to onComplete as the completion code.
         */
        public int result = RESULT_STATUS_FAILURE;

        public GrabThread(String directory, String imgName) {
            this.directory = directory;
            this.imgName = imgName;
        }

        @Override
        public void run() {
            Log.i(TAG, "ThreadGrab run true");
            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iGRAB);
            t.start();
            if (timeOut > 0) {
                Log.i(TAG, "ThreadGrab timeOut = " + timeOut);
                TimeOutThread timeout = new TimeOutThread(timeOut);
                timeout.start();
            }
            if (grab(directory, imgName)) {
                Log.i(TAG, "ThreadGrab onComplete true");
                onComplete(true, "", "", null, result, iGRAB);
            } else {
                Log.i(TAG, "ThreadGrab onComplete false");
                onComplete(false, "", "", null, result, iGRAB);
            }

            runing = false;

        }

        public final boolean grab(String directory, String imgName) {
            mCount = 0x100;
            Log.i(TAG, "ThreadGrab grab");
            int iStatus = morphoGrab(getCount(), directory, imgName);
            // Negative and positive statuses both fail; in each case the status is sent as
            // progress before completion.
            if (iStatus < 0) {
                Log.i(TAG, "ThreadGrab iStatus<0");
                result = RESULT_STATUS_FAILURE;
                sendMsg(iStatus, iGRAB);
                return false;
            } else if (iStatus == 0) {
                Log.i(TAG, "ThreadGrab iStatus==0");
                result = RESULT_STATUS_SUCCESS;
                sendMsg(0, iGRAB);
                return true;
            } else {
                Log.i(TAG, "ThreadGrab else");
                result = RESULT_STATUS_FAILURE;
                sendMsg(iStatus, iGRAB);
                return false;
            }

        }
    }
    
    /**
     * 开启指纹注册线程
     */
    public class EnrollThread extends Thread {
        public int userId;
        /**
         * The "" defaults for directory and imgName make morphoEnroll skip image saving for the
         * two-argument overload.
         */
        public String name = "";
        public String directory = "";
        public String imgName = "";

        public EnrollThread(int userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public EnrollThread(int id, String name, String directory, String imgName) {
            this.userId = id;
            this.name = name;
            this.directory = directory;
            this.imgName = imgName;
        }

        @Override
        public void run() {

            // Invalid input is reported as status 203 followed by a failed completion. runing is
            // cleared here because the normal end of run is not reached; no poll or timeout thread
            // is started.
            if (userId < 0 || name.isEmpty()) {
                sendMsg(203, iENROLLL);
                onComplete(false, "", "", null, RESULT_STATUS_FAILURE, iENROLLL);
                runing = false;
                return;
            }
            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iENROLLL);
            t.start();

            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }

            if (enroll(directory, imgName)) {
                onComplete(true, "", "", null, RESULT_STATUS_SUCCESS, iENROLLL);
            } else {
                onComplete(false, "", "", null, RESULT_STATUS_FAILURE, iENROLLL);
            }

            runing = false;

        }

        public final boolean enroll(String directory, String imgName) {
            mCount = 0x100;
            int iStatus = morphoEnroll(userId, name, getCount(), directory, imgName);
            // The status from morphoEnroll, either 0 or the native error, is posted as progress
            // before completion.
            sendMsg(iStatus, iENROLLL);

            if (iStatus == 0) {
                return true;
            } else {
                return false;
            }

        }

    }

    /**
     * 开启指纹识别线程
     */
    public class IdentificationThread extends Thread {

        @Override
        public void run() {

            // 开启消息查询线程
            MessagePollThread t = new MessagePollThread(iIDENTIFICATION);
            t.start();

            if (timeOut > 0) {
                new TimeOutThread(timeOut).start();
            }
            String[] idData = identify();

            if (isDebug) Log.i(TAG, "getData()执行完成");
            if (idData == null) {
                // Any identification failure completes with RESULT_STATUS_NO_MATCH as the code and
                // a null obj. The specific native status has already been sent as a progress
                // message by identify.
                onComplete(false, "", "", null, RESULT_STATUS_NO_MATCH, iIDENTIFICATION);
            } else {
                // idData[0] must be a decimal integer, because handler parses it with
                // Integer.parseInt.
                onComplete(true, idData[0], idData[1], null, RESULT_STATUS_SUCCESS, iIDENTIFICATION);
            }
            runing = false;
        }

        public String[] identify() {
            mCount = 0x100;
            String[] idData = morphoIdentify(getCount());
            // Two elements means morphoIdentify succeeded (ID and name); one element holds the
            // error status as text.
            if (idData.length == 2) {
                if (isDebug) Log.i(TAG, "ThreadIdentification 11");
                sendMsg(0, iIDENTIFICATION);
            } else {
                if (isDebug) Log.i(TAG, "ThreadIdentification 22");
                // Turns the text status back into an int for the progress message.
                sendMsg(Integer.parseInt(idData[0]), iIDENTIFICATION);
                return null;
            }
            return idData;
        }
    }

    /**
     * 开启消息查询线程
     */
    public class MessagePollThread extends Thread {
        /**
         * Tag under which each polled status is posted, so it reaches the callback of the
         * operation that started this thread.
         */
        public int msgWhat;

        public MessagePollThread(int what) {
            this.msgWhat = what;
        }

        /**
         * resultHistory starts at 0, so an initial reading of 0 is not forwarded. Later readings
         * are forwarded only when they differ from the last forwarded value: readings 5, 5, 7 post
         * 5 and 7.
         */
        int result = 0;
        int resultHistory = 0;

        @Override
        public void run() {
            while (runing) {
                result = getDeviceAPI().MorphoFingerMessage();
                // A reading of -1 is skipped and does not update resultHistory.
                if (result != -1) {
                    if (resultHistory != result) {
                        sendMsg(result, msgWhat);
                        if (isDebug) Log.i(TAG, "MorphoMessage  isstatus=" + result);
                        resultHistory = result;
                    }
                }
                try {
                    // Waits 20 ms between polls; the loop ends on the first check after runing
                    // becomes false.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void sendMsg(int status, int tag) {
        // Drops the status when the tag's callback is unset. There is no such check for
        // iTEMPLATEVERIFY, so those statuses are always posted.
        if (isCallBackNULL(tag)) return;
        if (isDebug) Log.i(TAG, "sendMsg msg=" + status);
        Message message = Message.obtain();
        message.arg1 = RESULT_MSG;
        message.what = tag;
        // The status is autoboxed to Integer; handler reads it back through toString and
        // Integer.parseInt.
        message.obj = status;
        handler.sendMessage(message);
    }

    private void onComplete(boolean isSuccessful, String userID, String userName, byte[] ptChartics, int code, int tag) {
        if (isDebug) Log.i(TAG, "---------onComplete-------------");
        // Same drop rule as sendMsg, applied when posting.
        if (isCallBackNULL(tag)) return;
        Message message = Message.obtain();
        message.what = tag;
        message.arg1 = RESULT_COMPLETE;
        message.arg2 = code;
        // obj depends on the tag: a Boolean for grab, enroll and template verify; the template
        // bytes or null for capture; and an ID and name pair or null for identification.
        switch (tag) {
            case iGRAB:
                message.obj = isSuccessful;
                break;
            case iENROLLL:
                message.obj = isSuccessful;
                break;
            case iPTCAPTURE:
                message.obj = ptChartics;
                break;
            case iIDENTIFICATION:
                if (isSuccessful) {
                    String[] userInfo = new String[2];
                    userInfo[0] = userID;
                    userInfo[1] = userName;
                    message.obj = userInfo;
                } else {
                    message.obj = null;
                }
                break;
            case iTEMPLATEVERIFY:
                message.obj = isSuccessful;
                break;
            default:
                break;
        }
        // Posting moves delivery onto the handler's Looper thread, so the callbacks run there
        // rather than on the worker threads.
        handler.sendMessage(message);
    }

    /**
     * Returns true only for the four tags whose callback field is null; iTEMPLATEVERIFY and
     * unknown tags always give false.
     */
    private boolean isCallBackNULL(int tag) {
        if (tag == iENROLLL && enrollCallBack == null) {
            if (isDebug) Log.i(TAG, "what==iENROLLL && enrollCallBack==null");
            return true;
        } else if (tag == iPTCAPTURE && ptCaptureCallBack == null) {
            if (isDebug) Log.i(TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
            return true;
        } else if (tag == iIDENTIFICATION && identificationCallBack == null) {
            if (isDebug) Log.i(TAG, "what==iIDENTIFICATION && identificationCallBack==null");
            return true;
        } else if (tag == iGRAB && grabCallBack == null) {
            if (isDebug) Log.i(TAG, "what==iGRAB && grabCallBack==null");
            return true;
        }
        return false;
    }

    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDebug) Log.i(TAG, "handler---->handleMessage");
            int what = msg.what;

            if (what == iGRAB) {
                if (grabCallBack == null) return;
                if (msg.arg1 == RESULT_MSG) {
                    // obj is the boxed Integer from sendMsg; getStatusMsg turns the status into
                    // the text passed along with it.
                    int status = Integer.parseInt(msg.obj.toString());
                    String message = FingerprintWithMorpho.getStatusMsg(status);
                    grabCallBack.messageInfo(message, status);
                } else if (msg.arg1 == RESULT_COMPLETE) {
                    // The cast works because onComplete stored a Boolean for iGRAB.
                    boolean onComplete = (boolean) msg.obj;
                    if (!onComplete) {
                        grabCallBack.onComplete(false, msg.arg2);
                    } else {
                        grabCallBack.onComplete(true, msg.arg2);
                    }
                }
            } else if (what == iENROLLL) {
                if (enrollCallBack == null) return;
                if (msg.arg1 == RESULT_MSG) {
                    int status = Integer.parseInt(msg.obj.toString());
                    String message = FingerprintWithMorpho.getStatusMsg(status);
                    enrollCallBack.messageInfo(message, status);
                } else if (msg.arg1 == RESULT_COMPLETE) {
                    // Parses the Boolean's text, which gives the same value as a cast.
                    boolean onComplete = Boolean.parseBoolean(msg.obj.toString());
                    enrollCallBack.onComplete(onComplete, msg.arg2);
                }
            } else if (what == iPTCAPTURE) {
                if (ptCaptureCallBack == null) return;
                if (msg.arg1 == RESULT_MSG) {
                    int status = Integer.parseInt(msg.obj.toString());
                    String message = FingerprintWithMorpho.getStatusMsg(status);
                    ptCaptureCallBack.messageInfo(message, status);
                } else if (msg.arg1 == RESULT_COMPLETE) {
                    // A null array means the capture failed, and arg2 then carries
                    // RESULT_STATUS_FAILURE.
                    byte[] ptChartict = (byte[]) msg.obj;
                    if (ptChartict == null) {
                        ptCaptureCallBack.onComplete(false, null, msg.arg2);
                    } else {
                        ptCaptureCallBack.onComplete(true, ptChartict, msg.arg2);
                    }
                }
            } else if (what == iIDENTIFICATION) {
                if (isDebug) Log.i(TAG, "iIDENTIFICATION");
                if (identificationCallBack == null) {
                    if (isDebug) Log.i(TAG, "identificationCallBack==null");
                    return;
                }
                if (isDebug) Log.i(TAG, "identificationCallBack2222 msg.arg1=" + msg.arg1);
                switch (msg.arg1) {
                    case RESULT_MSG:
                        if (isDebug) Log.i(TAG, "发送消息");
                        int status = Integer.parseInt(msg.obj.toString());
                        String message = FingerprintWithMorpho.getStatusMsg(status);
                        identificationCallBack.messageInfo(message, status);
                        if (isDebug) Log.i(TAG, "发送消息完成");
                        break;
                    case RESULT_COMPLETE:
                        // null means failure; otherwise the array carries the ID and name from
                        // morphoIdentify in that order. The first element, the ID, is converted
                        // with Integer.parseInt.
                        String[] userInfo = (String[]) msg.obj;
                        if (userInfo == null) {
                            identificationCallBack.onComplete(false, -1, "", msg.arg2);
                        } else {
                            identificationCallBack.onComplete(true, Integer.parseInt(userInfo[0]), userInfo[1], msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            } else if (what == iTEMPLATEVERIFY) {
                // Template verify is the only tag whose null callback is checked here and nowhere
                // earlier.
                if (templateVerifyCallBack == null) return;
                if (msg.arg1 == RESULT_MSG) {
                    int status = Integer.parseInt(msg.obj.toString());
                    String message = FingerprintWithMorpho.getStatusMsg(status);
                    templateVerifyCallBack.messageInfo(message, status);
                } else if (msg.arg1 == RESULT_COMPLETE) {
                    boolean onComplete = Boolean.parseBoolean(msg.obj.toString());
                    templateVerifyCallBack.onComplete(onComplete, msg.arg2);
                }
            }
        }

    };

    @Override
    public boolean isPowerOn() {
        // Returns the inherited powerOn field; init and free call setPowerOn only on their success
        // paths.
        return powerOn;
    }

}
