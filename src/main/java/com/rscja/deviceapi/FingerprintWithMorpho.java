/*
 * Wraps the Morpho fingerprint module in one shared object that forwards every call unchanged to
 * the QCOM or MTK implementation and refuses other teams with ConfigurationException. Work begins
 * through the start methods, whose progress and outcome go to the callbacks set by the matching
 * setters; the stop methods return a boolean. Module settings such as security level, timeout, key
 * and descriptor are read or written through direct calls. init and free share the wrapper's lock.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.deviceapi.FingerprintWithMorpho_mtk;
import com.rscja.team.qcom.deviceapi.QcomFingerprint;

import java.io.IOException;

/**
 * Morpho fingerprint module. Forwards to the delegate of the device's team; the start methods
 * report through the callbacks below, on the thread that first built the delegate.
 */
public class FingerprintWithMorpho implements IFingerprintWithMorpho {

    /**
     * Static pair: the shared wrapper and the team delegate that every method forwards to.
     */
    private static FingerprintWithMorpho single = null;
    private static IFingerprintWithMorpho iFingerprintWithMorpho = null;

    /**
     * On other teams the constructor throws before assigning anything, so single stays null and
     * the next getInstance call runs the team check again.
     */
    protected FingerprintWithMorpho() throws ConfigurationException {
        //qcom team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
            iFingerprintWithMorpho = QcomFingerprint.getInstance();
        //mtk team
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
            iFingerprintWithMorpho = FingerprintWithMorpho_mtk.getInstance();
        else
            throw new ConfigurationException();
    }

    /**
     * Lazy creation under the class lock; a ConfigurationException from the constructor passes
     * straight through to the caller.
     */
    public static synchronized FingerprintWithMorpho getInstance() throws ConfigurationException {
        if (single == null) {
            single = new FingerprintWithMorpho();
        }
        return single;
    }

    /** 采集图片的回调 */
    public interface GrabCallBack {
        /**
         * Unlike the FIPS callbacks, each messageInfo here carries a numeric status alongside the
         * text.
         */
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int code);
    }

    /** 获取特征的回调 */
    public interface PtCaptureCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, byte[] template, int code);
    }

    /** 特征比对的回调 */
    public interface TemplateVerifyCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int code);
    }

    /** 注册指纹的回调 */
    public interface EnrollCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int code);
    }

    /** 1:N识别的回调：成功时给出注册时的编号和名字 */
    public interface IdentificationCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int id, String name, int code);
    }

    /**
     * The text of a status the module or the worker reports: 0 success, 202 busy (another
     * operation runs), 203 invalid argument, negative codes failures.
     */
    public static String getStatusMsg(int status) {
        // Codes the FIPS mapper names have no text here: getStatusMsg(12) gives "status: 12", and
        // getStatusMsg(-1) gives "failure: -1".
        switch (status) {
            case 0:
                return "success";
            case 202:
                return "busy";
            case 203:
                return "invalid parameter";
            default:
                return (status < 0 ? "failure: " : "status: ") + status;
        }
    }

    /**
     * Each setter passes its callback straight to the delegate; the wrapper stores nothing.
     */
    @Override
    public void setGrabCallBack(GrabCallBack grabCallBack) {
        iFingerprintWithMorpho.setGrabCallBack(grabCallBack);
    }

    @Override
    public void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack) {
        iFingerprintWithMorpho.setPtCaptureCallBack(ptCaptureCallBack);
    }

    @Override
    public void setTemplateVerifyCallBack(TemplateVerifyCallBack templateVerifyCallBack) {
        iFingerprintWithMorpho.setTemplateVerifyCallBack(templateVerifyCallBack);
    }

    @Override
    public void setPtEnrollCallBack(EnrollCallBack enrollCallBack) {
        iFingerprintWithMorpho.setPtEnrollCallBack(enrollCallBack);
    }

    @Override
    public void setIdentificationCallBack(IdentificationCallBack identificationCallBack) {
        iFingerprintWithMorpho.setIdentificationCallBack(identificationCallBack);
    }

    @Override
    public synchronized boolean init() {
        return iFingerprintWithMorpho.init();
    }

    @Override
    public synchronized boolean free() {
        return iFingerprintWithMorpho.free();
    }

    /**
     * The stop methods are not synchronized, so a stop does not wait for the wrapper's lock while
     * init or free holds it.
     */
    @Override
    public boolean stopPtCapture() {
        return iFingerprintWithMorpho.stopPtCapture();
    }

    @Override
    public boolean stopEnroll() {
        return iFingerprintWithMorpho.stopEnroll();
    }

    @Override
    public boolean stopIdentification() {
        return iFingerprintWithMorpho.stopIdentification();
    }

    /**
     * directory and imgName are passed on unchanged; this wrapper neither checks nor creates the
     * path.
     */
    @Override
    public void startGrab(String directory, String imgName) {
        iFingerprintWithMorpho.startGrab(directory, imgName);
    }

    @Override
    public void startPtCapture(boolean enable) {
        iFingerprintWithMorpho.startPtCapture(enable);
    }

    @Override
    public void startPtCapturePKComp(boolean enable) {
        iFingerprintWithMorpho.startPtCapturePKComp(enable);
    }

    @Override
    public void startTemplateVerify(byte[] template, int ptType) {
        iFingerprintWithMorpho.startTemplateVerify(template, ptType);
    }

    @Override
    public void startEnroll(int userId, String userName) {
        iFingerprintWithMorpho.startEnroll(userId, userName);
    }

    /**
     * Only this overload declares IOException, and the exception comes from the delegate; the form
     * without a directory and image name declares none.
     */
    @Override
    public void startEnroll(int userId, String userName, String directory, String imgName) throws IOException {
        iFingerprintWithMorpho.startEnroll(userId, userName, directory, imgName);
    }

    @Override
    public void startIdentification() {
        iFingerprintWithMorpho.startIdentification();
    }

    @Override
    public String getMorphoDescriptor() {
        return iFingerprintWithMorpho.getMorphoDescriptor();
    }

    /**
     * The key bytes go to the delegate as given, and the wrapper keeps no copy.
     */
    @Override
    public boolean setMorphoLoadKs(byte[] key) {
        return iFingerprintWithMorpho.setMorphoLoadKs(key);
    }

    @Override
    public String getMorphoPIDSN() {
        return iFingerprintWithMorpho.getMorphoPIDSN();
    }

    @Override
    public boolean morphoEraseAllBase() {
        return iFingerprintWithMorpho.morphoEraseAllBase();
    }

    @Override
    public int getMorphoSecurityLevel() {
        return iFingerprintWithMorpho.getMorphoSecurityLevel();
    }

    /**
     * The level is not range-checked here; getMorphoSecurityLevel reads back whatever the delegate
     * reports.
     */
    @Override
    public boolean setMorphoSecurityLevel(int level) {
        return iFingerprintWithMorpho.setMorphoSecurityLevel(level);
    }

    @Override
    public boolean setTimeOut(int timeOut) {
        return iFingerprintWithMorpho.setTimeOut(timeOut);
    }

    @Override
    public boolean isPowerOn() {
        return iFingerprintWithMorpho.isPowerOn();
    }
}
