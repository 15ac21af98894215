/*
 * Drives a fingerprint module through DeviceAPI. Each command method tags its request with a
 * rolling sequence number from getCount. Grab, enroll, capture, identification and template verify
 * run on worker threads: each worker issues its command, then polls responseContinue until a final
 * status arrives. Workers post status text, progress and completion as Messages to handler, which
 * passes them to the callback registered for that operation. The static runing flag and the isStop
 * flag keep a new worker from starting while one is active, and the stop methods only clear
 * runing, so the worker cancels itself after its next reply. The class also writes grabbed images
 * as BMP files and wraps the native block encryption with padding and reply parsing.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.FingerprintWithFIPS;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * fips指纹
 */
public class FingerprintWithFIPS_mtk extends PoweredDevice implements IFingerprintWithFIPS {


    private static final String TAG = "FingerprintWithFIPS";
    protected DeviceConfiguration_mtk config;
    private static boolean isDebug = false;
    private Context mContext=null;
    /**
     * Last sequence number handed out. init and free reset it to 0, and the CRC retry in
     * ThreadGRAB reads it directly so the request is resent with the same number.
     */
    private char mCount = 0;
    /**
     * Static flag, set by the start methods and cleared by the stop methods and by each worker on
     * exit; workers poll it between replies to detect a stop request.
     */
    private static boolean runing = false;
    private int Put_finger = 0x0C;
    private int Remove_finger = 0x0F;
    private int PT_guimsg_enroll_progress = 0x2E;
    /**
     * False while a worker's run is in progress. It stays false after a stop call until the worker
     * really finishes, so a start call in that window is refused even though runing is already
     * false.
     */
    private boolean isStop = true;
    private static FingerprintWithFIPS_mtk single = null;
    private FingerprintWithFIPS.GRABCallBack grabCallBack=null;
    private FingerprintWithFIPS.PtCaptureCallBack ptCaptureCallBack=null;
    private FingerprintWithFIPS.EnrollCallBack enrollCallBack = null;
    private FingerprintWithFIPS.IdentificationCallBack identificationCallBack = null;
    private FingerprintWithFIPS.TemplateVerifyCallBack templateVerifyCallBack = null;
    /**
     * Message what codes naming the operation a message belongs to; both isCallBackNULL and
     * handler match on them.
     */
    private int iGRAB=1;
    private int iENROLLL=2;
    private int iPTCAPTURE=3;
    private int iIDENTIFICATION=4;
    private int iTEMPLATEVERIFY=5;

    /**
     * Completion codes carried in arg2. Cancel, failure and no-match are negative, so the
     * handler's sign tests treat them as unsuccessful.
     */
    private int RESULT_STATUS_SUCCESS=0;
    private int RESULT_STATUS_CANCEL=-2;
    private int RESULT_STATUS_FAILURE=-1;
    private int RESULT_STATUS_NO_MATCH=-3;
    /**
     * Message kinds carried in arg1: status text, progress percent, or final completion.
     */
    private final int RESULT_PROGRESS=3;
    private final int RESULT_MSG=2;
    private final int RESULT_COMPLETE=5;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first constructs the singleton, and every callback runs on that thread rather than on the
     * worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == iGRAB) {
                if (grabCallBack!=null) {
                    if (msg.arg1 == RESULT_MSG) {
                        grabCallBack.messageInfo(msg.obj.toString());
                    } else if (msg.arg1 == RESULT_PROGRESS) {
                        grabCallBack.progress(msg.arg2);
                    } else if (msg.arg1 == RESULT_COMPLETE) {
                        // A null payload marks failure or cancel; arg2 is the worker's
                        // result_status, which is 0, -1 or -2.
                        if (msg.obj!=null) {
                            grabCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                        }else{
                            grabCallBack.onComplete(false, null, msg.arg2);
                        }
                    }
                }
            } else if (msg.what == iENROLLL) {
                if (enrollCallBack!=null) {
                    if (msg.arg1 == RESULT_MSG) {
                        enrollCallBack.messageInfo(msg.obj.toString());
                    } else if (msg.arg1 == RESULT_COMPLETE) {
                        // For enrollment arg2 is the enrolled id on success or a negative code.
                        // The last argument is 0 for a positive id and the negative code
                        // otherwise, e.g. id 3 gives (true, data, 3, 0) and a cancel gives (false,
                        // null, -2, -2).
                        if (msg.obj!=null) {
                            enrollCallBack.onComplete(true, (byte[]) msg.obj,
                                    msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                        }else{
                            enrollCallBack.onComplete(false, null, msg.arg2,
                                    msg.arg2 > 0 ? 0 : msg.arg2);
                        }
                    }
                }
            } else if (msg.what == iPTCAPTURE) {
                if (ptCaptureCallBack!=null) {
                    if (msg.arg1 == RESULT_MSG) {
                        ptCaptureCallBack.messageInfo(msg.obj.toString());
                    } else if (msg.arg1 == RESULT_COMPLETE) {
                        if (msg.obj!=null) {
                            ptCaptureCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                        }else{
                            ptCaptureCallBack.onComplete(false, null, msg.arg2);
                        }
                    }
                }
            } else if (msg.what == iIDENTIFICATION) {
                if (identificationCallBack!=null) {
                    if (msg.arg1 == RESULT_MSG) {
                        identificationCallBack.messageInfo(msg.obj.toString());
                    } else if (msg.arg1 == RESULT_COMPLETE) {
                        // arg2 is the matched id or a negative code, so id 0 still counts as
                        // success; no match gives (false, -3, -3).
                        identificationCallBack.onComplete(msg.arg2 >= 0 ? true : false, msg.arg2,
                                msg.arg2 > 0 ? 0 : msg.arg2);
                    }
                }
            } else if (msg.what == iTEMPLATEVERIFY) {
                if (templateVerifyCallBack!=null) {
                    if (msg.arg1 == RESULT_MSG) {
                        templateVerifyCallBack.messageInfo(msg.obj.toString());
                    } else if (msg.arg1 == RESULT_COMPLETE) {
                        // Succeeds only on exactly 0; no match (-3), failure (-1) and cancel (-2)
                        // all report false.
                        templateVerifyCallBack.onComplete(msg.arg2 == 0 ? true : false, msg.arg2);
                    }
                }
            }
        }
    };




    /**
     * Loads the fingerprint UART configuration; a ConfigurationException propagates to
     * getInstance.
     */
    protected FingerprintWithFIPS_mtk() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * On ConfigurationException the trace is printed and null is returned; since single stays
     * null, the next call tries construction again.
     */
    public static synchronized FingerprintWithFIPS_mtk getInstance() {
        if (single == null) {
            synchronized (FingerprintWithFIPS_mtk.class) {
                if (single == null) {
                    try {
                        single = new FingerprintWithFIPS_mtk();

                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return single;
    }

    /**
     * 递增指令序号，超过255后归零
     * @return 当前序号
     */
    private synchronized char getCount() {
        // Runs 1, 2, ..., 255 and then wraps: at 255 the increment gives 256, which passes the
        // check and resets to 0. Every returned value therefore fits in one byte, which the (byte)
        // casts in some callers rely on.
        ++mCount;
        if (mCount > 255) {
            mCount = 0;
        }
        return mCount;
    }

    /**
     * 执行存储文件
     * @param strFile
     * @param buffer
     */
    private boolean writeFile(String strFile, byte[] buffer) {
        FileOutputStream fos = null;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                f.createNewFile();
            }

            fos = new FileOutputStream(f);
            fos.write(buffer, 0, buffer.length);
            // Closing and nulling fos here keeps the finally block from closing it a second time;
            // when an exception occurs first, fos is still set and the finally block closes it.
            fos.close();
            fos = null;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * true 表示空
     * @param what
     * @return
     */
    private boolean isCallBackNULL(int what){
        // The send helpers call this first so nothing is queued for an operation with no callback;
        // an unknown what code returns false.
        if(what==iGRAB&&grabCallBack==null) {
            if(isDebug)
                Log.i(TAG,"what==iGRAB && grabCallBack==null");
            return true;
        }
        if(what==iENROLLL&&enrollCallBack==null) {
            if(isDebug)
                Log.i(TAG,"what==iENROLLL && enrollCallBack==null");
            return true;
        }
        if(what==iPTCAPTURE&&ptCaptureCallBack==null) {
            if(isDebug)
                Log.i(TAG,"what==iPTCAPTURE && ptCaptureCallBack==null");
            return true;
        }
        if(what==iIDENTIFICATION&&identificationCallBack==null) {
            if(isDebug)
                Log.i(TAG,"what==iIDENTIFICATION && identificationCallBack==null");
            return true;
        }
        if(what==iTEMPLATEVERIFY&&templateVerifyCallBack==null) {
            if(isDebug)
                Log.i(TAG,"what==iTEMPLATEVERIFY && templateVerifyCallBack==null");
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean init(Context context) {
        // Any non-negative PTInit result counts as success, while free requires exactly 0 from
        // PTExit. Only this overload stores the context, which the CID-keyed encryption paths pass
        // to the native _EX call.
        int iReult = getDeviceAPI().PTInit(config.getDeviceName(), config.getUart());
        mCount = 0;
        mContext=context;
        if (iReult > -1) {
            Log.i(TAG, "init() succ");
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("init() err:", iReult, TAG);
            return false;
        }

    }

    @Override
    public synchronized boolean init() {
        int iReult = getDeviceAPI().PTInit(config.getDeviceName(), config.getUart());
        mCount = 0;
        if (iReult > -1) {
            Log.i(TAG, "init() succ");
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("init() err:", iReult, TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean free() {
        // Resetting before exit makes the next init number its requests from 1 again.
        mCount = 0;
        int iReult = getDeviceAPI().PTExit(config.getDeviceName());
        if (iReult == 0) {
            Log.i(TAG, "free() succ");
            setPowerOn(false);
            return true;
        } else {
            LogUtil.log("free() err:", iReult, TAG);
            return false;
        }

    }

    @Override
    public synchronized int enroll() {

        // Only starts the command; ThreadEnroll reads the reply (status, length, id, template)
        // through responseContinue.
        return getDeviceAPI().PTEnroll(getCount());

    }

    /**
     * 识别
     *
     * @return
     */
    @Override
    public synchronized int verifyALL() {
        return getDeviceAPI().PTVerifyALL(getCount());
    }

    /**
     * 模板比对
     *
     * @param data 模板数据
     * @param len  模板长度
     */
    @Override
    public synchronized int Verify(char[] data, int len) {
        Log.i(TAG, "Verify(char[] data, int len)");

        return getDeviceAPI().PTVerify(getCount(), data, len);
    }


    /**
     * 删除所有
     */
    @Override
    public synchronized int deleteAllFingers() {
        return getDeviceAPI().PTDeleteAllFingers(getCount());
    }

    /**
     * 存储指纹
     *
     * @param byteTemplateData：指纹模板数据
     */
    @Override
    public int storeFinger(byte[] byteTemplateData) {
         // A null template throws instead of returning a code, and any negative native result is
         // folded to -1.
         int ret=-1;
        if (byteTemplateData != null) {
            ret= getDeviceAPI().PTStoreFinger((byte)getCount(), byteTemplateData);
            if(ret<0)
                ret=-1;
        }else{
            throw new IllegalArgumentException("templateData error");
        }
        return ret;
    }

    @Override
    public synchronized int getFingersCount() {
        int icount = -1;
       // Reply layout: status in bytes 0-3, finger count in bytes 8-11. Any non-zero status
       // returns -1.
       byte[] dataTemp = getDeviceAPI().PTListAllFingers(getCount());
        int  iRet = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 0, 4));
        if (iRet == 0) {
            icount = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 8, 12));
        }
        return icount;
    }

    /**
     * 取消响应
     */
    @Override
    public synchronized int responseCancel() {

        // Workers also use this to abort: they call it once after a failure reply and twice after
        // a stop request.
        return getDeviceAPI().PTGUICancel(getCount());
    }

    /**
     * 继续响应
     */
    @Override
    public synchronized byte[] responseContinue() {
        // Each poll takes a new sequence number. The reply begins with a 4-byte status that the
        // workers decode with bytesToInt.
        return getDeviceAPI().PTResponseContinue(getCount());
    }

    /**
     * 单次采集图片
     *
     * @return
     */
    @Override
    public synchronized int grab() {

        return getDeviceAPI().PTGrab(getCount());
    }

    /**
     * 单次获取指纹模板
     *
     * @return
     */
    @Override
    public synchronized int ptCapture() {

        return getDeviceAPI().PTCapture(getCount());
    }

    /**
     * 指纹数据转换
     *
     * @param df
     * @param data
     * @param len
     * @return
     */
    @Override
    public synchronized byte[] ptConvertTemplateEx(FingerprintWithFIPS.DataFormat df, byte[] data, int len) {
        byte[] byteOrderTemp = null;
        // Any format not matched below, including null, keeps the default 16, which equals the
        // ANSI code 0x10.
        int iType = 16;
        if (df == FingerprintWithFIPS.DataFormat.ANSI) {
            iType = 0x10;
        } else if (df == FingerprintWithFIPS.DataFormat.ISO_FMR) {
            iType = 0x11;
        } else if (df == FingerprintWithFIPS.DataFormat.ISO_FMC_NORMAL) {
            iType = 0x12;
        } else if (df == FingerprintWithFIPS.DataFormat.ISO_FMC_COMPACT) {
            iType = 0x13;
        }
        byte[] dataTemp = getDeviceAPI().PTConvertTemplateEx((byte) getCount(), (byte) (iType & 0xff), data, len);


        // Reply: status in bytes 0-3, payload length in bytes 4-7, payload from byte 8. For
        // example, length 378 returns bytes 8 through 385; a non-zero status returns null.
        int iRet = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 0, 4));
        if (iRet == 0) {
            int iLen = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 4, 8));
            byteOrderTemp = Arrays.copyOfRange(dataTemp, 8, iLen + 8);
        }
        return byteOrderTemp;
    }

    /**
     * 读取版本信息和ID
     *
     * @return
     */
    @Override
    public synchronized FingerprintWithFIPS.FingerprintInfo getPTInfo() {
        FingerprintWithFIPS.FingerprintInfo pi = new FingerprintWithFIPS.FingerprintInfo();
        String sv = null;
        byte[] dataTemp = getDeviceAPI().PTInfo(getCount());

        int iRet = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 0, 4));
        // The version word is bytes 8-11, so a successful reply must hold at least 12 bytes;
        // otherwise the version is left unset.
        if (iRet == 0 && dataTemp.length >= 12) {
            byte[] versionBytes = Arrays.copyOfRange(dataTemp, 8, 12);
            // When byte 3 is 0x05 and byte 2 is 0x00 a fixed model name is used. Otherwise the
            // four bytes are reversed and hex-encoded, so 01 02 03 04 is rendered from 04 03 02
            // 01.
            if ((((versionBytes[3]) & 0xFF) == 0x05) && (((versionBytes[2]) & 0xFF) == 0x00)) {
                sv = "TCETC1(TCD58v3)";
            } else {
                byte[] reverse = new byte[4];
                int i = 0;
                int j = 3;
                reverse[i] = versionBytes[j - i];
                i++;
                reverse[i] = versionBytes[j - i];
                i++;
                reverse[i] = versionBytes[j - i];
                i++;
                reverse[i] = versionBytes[j - i];
                i++;
                sv = StringUtility.bytes2HexString(reverse);
            }

            pi.setVersions(sv);

        }
        // getID runs even when the version read failed, issuing a second command with its own
        // sequence number. The monitor is reentrant, so this nested synchronized call does not
        // block.
        String id=getID();
        pi.setId(id);

        return pi;
    }


    /**
     * 生成图片文件
     *
     * @param img       图片数据
     * @param strFname  sd卡下绝对路径
     * @return
     */
    @Override
    public boolean generateImg(byte[] img, String strFname) {
        if (img == null || img.length == 0)
            return false;
        if (strFname == null || strFname.length() == 0)
            return false;
        // Output is an 8-bit grayscale BMP 256 pixels wide, with height equal to the number of
        // whole 256-byte rows in img. For example, 92160 bytes give 360 rows and a file size of
        // 1078 + 92160 = 93238.
        int Height = img.length / 256;
        int Width = 256;
        // 1078 is the 14-byte file header plus the 40-byte info header plus 256 palette entries of
        // 4 bytes each.
        byte[] pBMPHeader = new byte[1078];
        pBMPHeader[0] = 0x42;
        pBMPHeader[1] = 0x4D;
        byte[] b = StringUtility.int2Bytes(1078 + img.length);
        // The bytes from int2Bytes are stored in reverse order; the same pattern fills the pixel
        // offset, header size, width and height fields below.
        pBMPHeader[2] = b[3];
        pBMPHeader[3] = b[2];
        pBMPHeader[4] = b[1];
        pBMPHeader[5] = b[0];
        pBMPHeader[6] = 0;
        pBMPHeader[7] = 0;
        pBMPHeader[8] = 0;
        pBMPHeader[9] = 0;
        b = StringUtility.int2Bytes(1078);
        pBMPHeader[10] = b[3];
        pBMPHeader[11] = b[2];
        pBMPHeader[12] = b[1];
        pBMPHeader[13] = b[0];
        b = StringUtility.int2Bytes(40);
        pBMPHeader[14] = b[3];
        pBMPHeader[15] = b[2];
        pBMPHeader[16] = b[1];
        pBMPHeader[17] = b[0];
        b = StringUtility.int2Bytes(Width);
        pBMPHeader[18] = b[3];
        pBMPHeader[19] = b[2];
        pBMPHeader[20] = b[1];
        pBMPHeader[21] = b[0];
        b = StringUtility.int2Bytes(Height);
        pBMPHeader[22] = b[3];
        pBMPHeader[23] = b[2];
        pBMPHeader[24] = b[1];
        pBMPHeader[25] = b[0];
        // Planes = 1 at offsets 26-27 and bits per pixel = 8 at 28-29; compression and the
        // remaining info fields are zeroed.
        pBMPHeader[26] = 1;
        pBMPHeader[27] = 0;
        pBMPHeader[28] = 8;
        pBMPHeader[29] = 0;
        pBMPHeader[30] = 0;
        pBMPHeader[31] = 0;
        pBMPHeader[32] = 0;
        pBMPHeader[33] = 0;
        pBMPHeader[34] = 0;
        pBMPHeader[35] = 0;
        pBMPHeader[36] = 0;
        pBMPHeader[37] = 0;
        for (int i = 0; i < 16; i++) {
            pBMPHeader[38 + i] = 0;
        }
        byte val = 0;
        // Palette entry i is (i, i, i, 0), so each pixel byte maps directly to that gray level.
        for (int i = 0; i < 256; i++) {
            val = (byte) (i & 0xff);
            pBMPHeader[54 + (i * 4) + 0] = val;
            pBMPHeader[54 + (i * 4) + 1] = val;
            pBMPHeader[54 + (i * 4) + 2] = val;
            pBMPHeader[54 + (i * 4) + 3] = 0;
        }
        byte[] m_pBMPImg = new byte[1078 + img.length];
        for (int i = 0; i < 1078; i++) {
            m_pBMPImg[i] = pBMPHeader[i];
        }
        // BMP stores rows bottom-up, so output row h takes the (h+1)-th row counted from the end
        // of img. If img.length is not a multiple of 256, its leading leftover bytes are not
        // copied and the last bytes of the output stay zero.
        for (int h = 0; h < Height; h++) {
            for (int w = 0; w < Width; w++) {
                m_pBMPImg[1078 + h * Width + w] = img[img.length - (h + 1) * Width + w];
            }
        }

        return writeFile(strFname, m_pBMPImg);
    }

    /**
     * 写入标识
     * @param strID
     * @return
     */

    @Override
    public synchronized boolean setID(String strID){
        int iRet = -1;
        boolean bRe = false;
        if (strID == null || strID.length() == 0)
            return bRe;
        // Non-hex input is rejected before conversion, and the resulting byte count is passed as a
        // char.
        if (StringUtility.isHexNumberRex(strID) != true)
            return bRe;
        char[] idChars = StringUtility.hexString2Chars(strID);
        int idLen = idChars.length;
        iRet = getDeviceAPI().PTSetAppData(getCount(), idChars, (char) idLen);
        if (iRet == 0) {
            bRe = true;
        }
        return bRe;
    }
    /**
     * 读取标识
     * @return
     */
    @Override
    public synchronized String getID(){
        int iRet = -1;
        String strID = "";
        // Reply: status in bytes 0-3, ID length in bytes 4-7, ID bytes from byte 8. An error
        // status or a zero length returns the empty string.
        byte[] dataTemp = getDeviceAPI().PTGetAppData(getCount());
         iRet = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 0, 4));
        if (iRet == 0) {
            int id = StringUtility.bytesToInt(Arrays.copyOfRange(dataTemp, 4, 8));
            if (id > 0) {
                strID = StringUtility.bytes2HexString(Arrays.copyOfRange(dataTemp, 8, id + 8));
            }
        }
        return strID;
    }


    /**
     * 单次获取指纹模板
     */
    @Override
    public synchronized void startPtCapture()
    {

        if(isDebug)
            InfoLog.log(new StringBuilder("StartPtCapture =>runing=").append(runing).append(" ,isStop="), isStop, TAG);
        // If a worker is running or still finishing, status 202 goes to that operation's message
        // callback and nothing starts. runing is set here, before the thread runs, so a second
        // start call straight after this one is refused.
        if (!runing && isStop) {
            runing = true;
            ThreadPtCapture tpc = new ThreadPtCapture();
            tpc.start();
        } else {
            sendMsg(202,iPTCAPTURE);
        }
    }

    /**
     * 启动单次采集图片
     */
    @Override
    public synchronized void startGRAB()
    {
        if(isDebug)
            InfoLog.log(new StringBuilder("StartGRAB =>runing=").append(runing).append(" ,isStop="), isStop, TAG);
        if (!runing && isStop) {
            runing = true;
            ThreadGRAB tn = new ThreadGRAB();
            tn.start();
        } else {
            sendMsg(202,iGRAB);
        }
    }

    /**
     * 启动模板比对
     * @param templateData
     */
    @Override
    public synchronized void startTemplateVerify(char[] templateData)
    {
        if(isDebug)
            InfoLog.log(new StringBuilder("StartTemplateVerify =>runing=").append(runing).append(" ,isStop="), isStop, TAG);
        if (!runing && isStop) {
            runing = true;
            // The template array is kept by reference and read later on the worker thread.
            ThreadTemplateVerify ttv = new ThreadTemplateVerify(templateData);
            ttv.start();
        } else {
            sendMsg(202,iTEMPLATEVERIFY);
        }
    }

    /**
     * 启动单次登记
     */
    @Override
    public synchronized void startEnroll()
    {
        if(isDebug)
            InfoLog.log(new StringBuilder("StartEnroll =>runing=").append(runing).append(" ,isStop="), isStop, TAG);
        if (!runing && isStop) {
            runing = true;
            ThreadEnroll tm = new ThreadEnroll();
            tm.start();

        } else {
            sendMsg(202,iENROLLL);
        }
    }

    /**
     * 启动识别
     */
    @Override
    public synchronized void startIdentification()
    {
        if(isDebug)
            InfoLog.log(new StringBuilder("StartIdentification =>runing=").append(runing).append(" ,isStop="), isStop, TAG);
        if (!runing && isStop) {
            runing = true;
            ThreadIdentification tvaa = new ThreadIdentification();
            tvaa.start();
        } else {
            sendMsg(202,iIDENTIFICATION);
        }
    }


    /**
     * 单次采集停止
     */
    @Override
    public synchronized void stopGRAB()
    {
        // Only clears the flag. The worker notices after its next reply, cancels on the device and
        // completes with -2; when no worker is running this has no further effect.
        runing = false;
    }

    @Override
    public synchronized void stopEnroll()
    {

        runing = false;
    }


    @Override
    public synchronized void stopPtCapture()
    {
        runing = false;
    }

    @Override
    public synchronized void stopTemplateVerify()
    {
        runing = false;
    }

    @Override
    public synchronized void stopIdentification()
    {
        runing = false;
    }


    @Override
    public void setGrabCallBack(FingerprintWithFIPS.GRABCallBack callBack) {
        this.grabCallBack=callBack;
    }

    @Override
    public void setEnrollCallBack(FingerprintWithFIPS.EnrollCallBack enrollCallBack) {
        this.enrollCallBack = enrollCallBack;
    }

    @Override
    public void setPtCaptureCallBack(FingerprintWithFIPS.PtCaptureCallBack callBack) {
        this.ptCaptureCallBack = callBack;
    }

    @Override
    public void setIdentificationCallBack(FingerprintWithFIPS.IdentificationCallBack identificationCallBack) {
        this.identificationCallBack = identificationCallBack;

    }

    @Override
    public void setTemplateVerifyCallBack(FingerprintWithFIPS.TemplateVerifyCallBack templateVerifyCallBack) {
        this.templateVerifyCallBack = templateVerifyCallBack;
    }

    /**
     * 读取存储卡CID作为密钥
     * @return
     */
    private String readMmcCid() {
        String strRet = "";
        // Reads the CID of the mmc1 card through a shell. Only the first output line is used, and
        // the empty string is returned on error or when there is no output.
        String cmd = "cat /sys/class/mmc_host/mmc*/mmc1:*/cid";
        Process process = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            os = process.getOutputStream();
            is = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            if (os != null) {
                os.write(cmd.getBytes());
                os.write("\n".getBytes());
                os.flush();
                // exit is queued after the command so the shell ends once it has printed; readLine
                // blocks until the first line or the end of the output.
                os.write("exit\n".getBytes());
                String result = null;
                if ((result = reader.readLine()) != null) {
                    if (result.length() > 0) {
                        strRet = result;
                    }
                }
            }

        } catch (IOException e) {
            Log.d(TAG, "IOException " + e.getMessage());
            e.printStackTrace();

        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (os != null)
                    os.close();
            } catch (Exception e2) {
            }
            if (process != null)
                process.destroy();
        }
        return strRet;
    }

    @Deprecated
    public byte[] Encryption(byte[]  data, int len) {
        byte[]result=null;
        // The hex CID becomes the key, and exType 1 selects the native call that takes the
        // context. With no readable CID, null is returned. Mode is 0 here and 1 in the decryption
        // overloads.
        String strKey=readMmcCid();
        if(strKey!=null && strKey.length()>0) {
            byte[] key = StringUtility.hexString2Bytes(strKey);
            result=encryption_decryption(data,len,(byte)0,key,key.length,1);
        }

        return result;
    }

    @Deprecated
    public byte[]  Encryption(byte[]  data,int len,String key) {
        byte[]result=null;
        if(key!=null && key.length()>=0) {
            // Each char is cut to its low byte, so only characters up to U+00FF keep their value
            // in the key.
            byte[] keyTemp =new byte[key.toCharArray().length];
            int i=0;
            for(char c:key.toCharArray()){
                keyTemp[i++]=(byte)c;
            }
            result=encryption_decryption(data,len,(byte)0,keyTemp,keyTemp.length,0);
        }

        return result;
    }

    @Deprecated
    public byte[] decryption(byte[]  data, int len) {
        byte[]result=null;
        String strKey=readMmcCid();
        if(strKey!=null && strKey.length()>0) {
            byte[] key = StringUtility.hexString2Bytes(strKey);
            result=encryption_decryption(data,len,(byte)1,key,key.length,1);
        }

        return result;
    }

    @Deprecated
    public byte[]  decryption(byte[]  data,int len,String key) {
        byte[]result=null;
        if(key!=null && key.length()>=0) {
            byte[] keyTemp =new byte[key.toCharArray().length];
            int i=0;
            for(char c:key.toCharArray()){
                keyTemp[i++]=(byte)c;
            }
            result=encryption_decryption(data,len,(byte)1,keyTemp,keyTemp.length,0);
        }

        return result;
    }

    @Deprecated
    public byte[] decryption(byte[] data, int len,byte[] key) {
        byte[]result=null;
        // Only an 8-byte key is accepted; any other length returns null.
        if(key!=null && key.length==8) {
            result=encryption_decryption(data,len,(byte)1,key,key.length,0);
        }

        return result;
    }

    private byte[] encryption_decryption(byte[] data, int len, byte mode, byte[] key, int keyLen,int exType){
        if(data==null||len<=0||key==null)
            return null;

        byte[] encryption_decryption;
        // The native call works on whole 8-byte blocks. For example, len 13 is padded to 13 + (8 -
        // 5) = 16, with the extra bytes zero; a length already a multiple of 8 is copied to
        // exactly len bytes.
        if(len%8!=0){
            // 补齐为8的倍数
            int count=len+(8-len%8);
            byte[]des=new byte[count];
            for(int i=0;i<des.length;i++){
                if(i<data.length){
                    des[i]=data[i];
                }else{
                    des[i]=0;
                }
            }

            if(exType==0){
                // exType 0 uses the plain call; any other value goes to the _EX call together with
                // mContext and exType.
                encryption_decryption =getDeviceAPI().fips_encryption_decryption(des, des.length, key, keyLen, mode);
            }else{
                encryption_decryption =getDeviceAPI().fips_encryption_decryption_EX(des, des.length, key, keyLen, mode, mContext, exType);
            }

        }else{
            byte[] src=Arrays.copyOf(data, len);
            if(exType==0){
                encryption_decryption =getDeviceAPI().fips_encryption_decryption(src, src.length, key, keyLen, mode);
            }else{
                encryption_decryption =getDeviceAPI().fips_encryption_decryption_EX(src, src.length, key, keyLen, mode, mContext, exType);
            }
        }

        // Reply byte 0 is the status (0 means success), bytes 1-2 are a big-endian length, and
        // data starts at byte 3. For example, 0x01 0x02 means 258 bytes copied from index 3.
        if(encryption_decryption[0]==0){
            int realLen=((encryption_decryption[1]&0xff)*256+(encryption_decryption[2]&0xff));
            return Arrays.copyOfRange(encryption_decryption, 3, realLen+3);
        }else{
            return null;
        }
    }



    public class ThreadPtCapture extends Thread {
        int result_status = -1;
         ThreadPtCapture() {
         }
        private byte[] getData() {
            // The ptCapture status is only reported. The outcome comes from the polling loop: 0 is
            // final, a negative value is failure, and any other positive value means keep polling.
            int iStatus = ptCapture();
            sendMsg(iStatus, iPTCAPTURE);
            byte[] bCaptureRtn = null;
            int len = 0;
            do {
                bCaptureRtn = responseContinue();

                iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(bCaptureRtn, 0, 4));
                sendMsg(iStatus, iPTCAPTURE);
                if (iStatus == 0) {
                    // A success reply shorter than 10 bytes cannot hold the length header and
                    // data, so the command is cancelled and failure is reported. Otherwise the
                    // length is in bytes 4-7 and the template starts at byte 8.
                    if (bCaptureRtn.length >= 10) {
                        len = StringUtility.bytesToInt(Arrays.copyOfRange(bCaptureRtn, 4, 8));
                        if(isDebug)
                            Log.i(TAG, "ThreadPtCapture==>getData() result.leng=" + bCaptureRtn.length + " templateSize=" + len);
                        bCaptureRtn = Arrays.copyOfRange(bCaptureRtn, 8, len + 8);
                        result_status =RESULT_STATUS_SUCCESS;
                        return bCaptureRtn;
                    } else {
                        responseCancel();
                        result_status =RESULT_STATUS_FAILURE;
                        return null;
                    }

                }else if (iStatus < 0) {
                    if(isDebug)
                        Log.i(TAG, "ThreadPtCapture==>getData() 采集完成 失败");
                    responseCancel();
                    result_status =RESULT_STATUS_FAILURE;
                    return null;
                }

                // Checked after each non-final reply: two cancels are sent and 201 is reported
                // before the worker completes with -2.
                if (!runing) {
                    responseCancel();
                    responseCancel();
                    sendMsg(201,iPTCAPTURE);
                    result_status =RESULT_STATUS_CANCEL;
                    return null;
                }
            } while (true);
        }

        @Override
        public void run() {
            isStop = false;

            byte[] data = getData();
            if(isDebug) {
                if (data == null) {
                    Log.i(TAG, "ThreadPtCapture==>getData()==null");
                } else {
                    Log.i(TAG, "ThreadPtCapture==>getData() data.len=" + data.length);
                }
            }
            if(isDebug) {
                if (ptCaptureCallBack == null)
                    Log.i(TAG,"ThreadPtCapture==>ptCaptureCallBack==null");
            }

            // Every return path of getData sets result_status, so the handler receives 0, -1 or
            // -2. isStop and runing are cleared only after the completion is posted.
            sendComplete(iPTCAPTURE, data,result_status);
            isStop = true;
            runing = false;
        }
    }


    public class ThreadGRAB extends Thread {
        int result_status = -1;
         ThreadGRAB() {
         }

        private byte[] getData() {
            if(isDebug)
                Log.i(TAG, "ThreadGRAB==>getData()");
            // 采集图片
            int dataLen = 95000;
            byte[] img = new byte[100000];
            int iImage_len=0;
            byte[] result = null;
            int iStatus = grab();
            sendMsg(iStatus, iGRAB);
            sendProgress(0, iGRAB);
            boolean crcError=false;
            do {
                // After a CRC-error reply the read is repeated with the current mCount instead of
                // taking a new number.
                if(crcError==false){
                    result = responseContinue();
                }else{
                    result=getDeviceAPI().PTResponseContinue(mCount);
                }

                iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                DebugLog.log("iStatus=", iStatus, "DeviceAPI_Fips");

                if(iStatus==-1&&result[4]==-7){
                    // CRC错误时不递增序号重新读取
                    crcError=true;
                    Log.d("DeviceAPI_Fips","crcError==1");
                    // continue in a do-while jumps to the while(runing) test, so a stop request
                    // also ends a run of CRC retries.
                    continue;
                }
                crcError=false;

                sendMsg(iStatus, iGRAB);
                if (iStatus == 101) {// 状态码101表示图片数据
                    int len = StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8));
                    // Each chunk must fit in the buffer space left; a negative or oversized length
                    // cancels the command with failure.
                    if (len < 0 || len > img.length - iImage_len) {
                        responseCancel();
                        result_status = RESULT_STATUS_FAILURE;
                        return null;
                    }
                    // 解析图片数据到缓冲区
                    byte[] temp = Arrays.copyOfRange(result, 8, len + 8);
                    for (int i = 0; i < temp.length; i++) {
                        img[iImage_len++] = temp[i];
                    }
                    // For example, after 47500 bytes progress is 47500 / 95000 * 100 = 50. It can
                    // pass 100 if more than 95000 bytes arrive.
                    float fProgress = iImage_len / (dataLen * 1.0f) * 100;
                    if (fProgress > 0) {
                        sendProgress((int) fProgress, iGRAB);
                    }

                } else if (iStatus == 0) {

                    sendProgress(100, iGRAB);

                    result_status = RESULT_STATUS_SUCCESS;
                    return Arrays.copyOf(img, iImage_len);

                } else if (iStatus < 0) {

                    responseCancel();
                    result_status = RESULT_STATUS_FAILURE;
                    return null;
                } else if (iStatus == 47) {// 不需要任何处理

                } else {
                    // Any other positive status restarts the image: the buffer position and the
                    // progress both return to 0.
                    if(isDebug)
                        Log.i(TAG, "ThreadGRAB==>getData() 重新采集图片");
                    iImage_len = 0;
                    crcError=false;
                    sendProgress(0, iGRAB);
                }
            } while (runing);
            // Reached only when runing has been cleared, since the loop condition is tested after
            // every reply.
            responseCancel();
            responseCancel();
            sendMsg(201,iGRAB);
            result_status = RESULT_STATUS_CANCEL;
            return null;
        }

        @Override
        public void run() {
            isStop = false;

            byte[] data = getData();
            sendComplete(iGRAB, data,result_status);
            isStop = true;
            runing = false;
        }
    }

    public class ThreadTemplateVerify extends Thread {

        char[] template_data = null;

        public ThreadTemplateVerify(char[] template_data) {
            this.template_data = template_data;
        }

        @Override
        public void run() {
            isStop = false;

            int iRet = getData(template_data);
            if(isDebug) {
                if (templateVerifyCallBack == null)
                    Log.i(TAG, "ThreadTemplateVerify==>templateVerifyCallBack==null");
            }
            sendComplete(iTEMPLATEVERIFY, null, iRet);
            isStop = true;
            runing = false;
        }

        public int getData(char[] template_data) {
            int iStatus;
            byte[] result = null;
            // Verify's own return value is ignored. The replies decide the outcome: 0 is a match,
            // 48 maps to no match (-3), a negative value is failure, and anything else means keep
            // polling.
            Verify(template_data, template_data.length);
            do {
                result = responseContinue();

                iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendMsg(iStatus, iTEMPLATEVERIFY);
                if (iStatus == 0) {
                    return RESULT_STATUS_SUCCESS;
                } else if (iStatus == 48) {
                    return RESULT_STATUS_NO_MATCH;
                } else if (iStatus < 0) {
                    responseCancel();
                    return RESULT_STATUS_FAILURE;
                }

                if (!runing) {
                    responseCancel();
                    responseCancel();
                    sendMsg(201,iTEMPLATEVERIFY);
                    return RESULT_STATUS_CANCEL;
                }

            } while (true);
        }
    }


    public class ThreadEnroll extends Thread {
        int id = -1;

         ThreadEnroll() {
        }

        private byte[] getData() {
            id = -1;
            byte[] result = null;
            int iStatus = enroll();
            sendMsg(iStatus, iENROLLL);
            do {
                result = responseContinue();

                iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendMsg(iStatus, iENROLLL);
                if (iStatus == 0) {
                    // Success reply: template length in bytes 4-7, enrolled id in bytes 8-11,
                    // template from byte 12. For example, length 498 returns bytes 12 through 509.
                    id = StringUtility.bytesToInt(Arrays.copyOfRange(result, 8, 12));

                    return Arrays.copyOfRange(result, 12, StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8)) + 12);

                } else if (iStatus < 0) {
                    // id doubles as the completion code: the enrolled id on success, -1 on failure
                    // and -2 on cancel.
                    id = RESULT_STATUS_FAILURE;
                    if(isDebug)
                        Log.i(TAG, "ThreadEnroll==>getData() 采集完成 失败");
                    responseCancel();
                    responseCancel();
                    return null;
                }

                if (!runing) {
                    responseCancel();
                    responseCancel();
                    id = RESULT_STATUS_CANCEL;
                    sendMsg(201,iENROLLL);
                    return null;
                }

            } while (true);
        }

        @Override
        public void run() {
            isStop = false;
            byte[] data = getData();
            // data is null on failure or cancel, which the handler reports as false.
            sendComplete(iENROLLL, data, id);

            isStop = true;
            runing = false;
        }
    }


    public class ThreadIdentification extends Thread {

         ThreadIdentification() {
        }

        @Override
        public void run() {
            isStop = false;
            int iRet = getData();
            if(isDebug) {
                if (identificationCallBack == null)
                    Log.i(TAG, "ThreadVerifyALL==>verifyALLCallBack==null");
            }
            sendComplete(iIDENTIFICATION, null, iRet);
            isStop = true;
            runing = false;
        }

        public int getData() {
            int iStatus;
            int id;
            byte[] result = null;
            verifyALL();
            do {
                result = responseContinue();

                iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendMsg(iStatus, iIDENTIFICATION);
                if (iStatus == 0) {
                    // The matched id in bytes 8-11 becomes the completion code.
                    id = StringUtility.bytesToInt(Arrays.copyOfRange(result, 8, 12));

                    return id;
                } else if (iStatus == 48) {
                    return RESULT_STATUS_NO_MATCH;
                } else if (iStatus < 0) {
                    responseCancel();
                    return RESULT_STATUS_FAILURE;
                }
                if (!runing) {
                    responseCancel();
                    responseCancel();
                    sendMsg(201,iIDENTIFICATION);
                    return RESULT_STATUS_CANCEL;
                }
            } while (true);
        }
    }

    /**
     * 单次采集状态回调
     *
     * @param iStatus
     */
    private void sendMsg(int iStatus, int what) {
        // getStatusMsg turns the code into text; the 202 sent by a refused start and the 201 sent
        // on stop also pass through here.
        if(isCallBackNULL(what))return;
        if(isDebug)
            Log.i(TAG, "iStatus=" + iStatus);
        android.os.Message msg = android.os.Message.obtain();

        msg.arg1 = RESULT_MSG;
        msg.what = what;
        msg.obj = FingerprintWithFIPS.getStatusMsg(iStatus);
        handler.sendMessage(msg);
    }
    private void sendComplete(int what, Object obj, int code) {
        if(isCallBackNULL(what))return;
        android.os.Message msg = android.os.Message.obtain();

        msg.arg1 = RESULT_COMPLETE;
        // The code rides in arg2, and the payload may be null.
        msg.arg2 = code;
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void sendProgress(int progress, int what) {
        if(isCallBackNULL(what))return;
        if(isDebug)
            Log.i(TAG, "progress=" + progress);
        android.os.Message msg = android.os.Message.obtain();

        // Only the GRAB branch of handler reads progress messages; other operations never send
        // them.
        msg.arg1 = RESULT_PROGRESS;
        msg.arg2 = progress;
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public boolean isPowerOn() {
        // Returns the inherited powerOn field, which init and free update through setPowerOn.
        return powerOn;
    }
}
