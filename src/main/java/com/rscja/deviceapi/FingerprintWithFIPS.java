/*
 * Wraps the FIPS fingerprint module in one shared object that picks the QCOM or MTK implementation
 * at first use and forwards every call to it unchanged. Blocking calls such as enroll, verifyALL,
 * ptCapture and grab return an int status. Each start method has a matching stop method and
 * reports through the callback registered with the matching setter. getStatusMsg turns the int
 * statuses into text. init and free share the wrapper's lock; the rest take none.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.mtk.deviceapi.FingerprintWithFIPS_mtk;
import com.rscja.team.qcom.deviceapi.QcomFingerprintWithFIPS;

/**
 * FIPS fingerprint module. Forwards to the delegate of the device's team; the start methods
 * report through the callbacks below, on the thread that first built the delegate.
 */
public class FingerprintWithFIPS implements IFingerprintWithFIPS {

    /**
     * Static state: single is the shared wrapper, and iFingerprintWithFIPS is the team delegate
     * that every method calls.
     */
    private static FingerprintWithFIPS single = null;
    private static IFingerprintWithFIPS iFingerprintWithFIPS = null;

    /**
     * Protected rather than private, so a subclass can also run this constructor, and each run
     * sets the static delegate again. On a team other than QCOM or MTK nothing is assigned and no
     * exception is thrown, so getInstance still returns a wrapper whose delegate is null.
     */
    protected FingerprintWithFIPS() {
        //qcom team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
            iFingerprintWithFIPS = QcomFingerprintWithFIPS.getInstance();
        //mtk team
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
            iFingerprintWithFIPS = FingerprintWithFIPS_mtk.getInstance();
    }

    /**
     * Lazily builds the wrapper once under the class lock; later calls return the same object.
     */
    public static synchronized FingerprintWithFIPS getInstance() {
        if (single == null) {
            single = new FingerprintWithFIPS();
        }
        return single;
    }

    /** 特征数据格式 */
    public enum DataFormat {
        /**
         * Target formats chosen by the type argument of ptConvertTemplateEx.
         */
        ANSI, ISO_FMR, ISO_FMC_NORMAL, ISO_FMC_COMPACT
    }

    /** 模块版本和ID */
    public static class FingerprintInfo {
        /**
         * Both fields start as empty strings rather than null and change only through the setters
         * below.
         */
        private String versions = "";
        private String id = "";

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /** 采集图片的回调 */
    public interface GRABCallBack {
        void messageInfo(String msg);

        void progress(int progress);

        void onComplete(boolean result, byte[] image, int code);
    }

    /** 获取特征的回调 */
    public interface PtCaptureCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, byte[] template, int code);
    }

    /** 注册的回调：成功时给出特征和指纹编号 */
    public interface EnrollCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, byte[] template, int fingerId, int code);
    }

    /** 1:N识别的回调：成功时给出指纹编号 */
    public interface IdentificationCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int fingerId, int code);
    }

    /** 特征比对的回调 */
    public interface TemplateVerifyCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int code);
    }

    /**
     * The text of a status the module or the worker reports: 0x0C put the finger on, 0x0F take it
     * off, 0x2E enrolment goes on, 0x30 no match, 101 image data, 201 stopped, 202 busy; negative
     * codes are failures.
     */
    public static String getStatusMsg(int status) {
        // Matches by exact value. The module's hex codes and the decimal codes 101, 201 and 202
        // never collide, since 0x0C, 0x0F, 0x2E and 0x30 are 12, 15, 46 and 48.
        switch (status) {
            case 0:
                return "success";
            case 0x0C:
                return "put finger";
            case 0x0F:
                return "remove finger";
            case 0x2E:
                return "enroll progress";
            case 0x30:
                return "no match";
            case 101:
                return "image data";
            case 201:
                return "stopped";
            case 202:
                return "busy";
            default:
                // Every other code ends here: getStatusMsg(-5) gives "failure: -5", and
                // getStatusMsg(7) gives "status: 7".
                return (status < 0 ? "failure: " : "status: ") + status;
        }
    }

    /**
     * init and free are synchronized on the wrapper, so one cannot run while the other does; the
     * Context form passes the context straight to the delegate.
     */
    @Override
    public synchronized boolean init(Context context) {
        return iFingerprintWithFIPS.init(context);
    }

    @Override
    public synchronized boolean init() {
        return iFingerprintWithFIPS.init();
    }

    @Override
    public synchronized boolean free() {
        return iFingerprintWithFIPS.free();
    }

    @Override
    public int enroll() {
        return iFingerprintWithFIPS.enroll();
    }

    @Override
    public int verifyALL() {
        return iFingerprintWithFIPS.verifyALL();
    }

    /**
     * templateData and len are forwarded as given; len is the caller's count and is not derived
     * from the array here.
     */
    @Override
    public int Verify(char[] templateData, int len) {
        return iFingerprintWithFIPS.Verify(templateData, len);
    }

    @Override
    public int deleteAllFingers() {
        return iFingerprintWithFIPS.deleteAllFingers();
    }

    @Override
    public int storeFinger(byte[] templateData) {
        return iFingerprintWithFIPS.storeFinger(templateData);
    }

    @Override
    public int getFingersCount() {
        return iFingerprintWithFIPS.getFingersCount();
    }

    @Override
    public int ptCapture() {
        return iFingerprintWithFIPS.ptCapture();
    }

    /**
     * Returns the delegate's bytes for the chosen DataFormat; this wrapper does no conversion
     * itself.
     */
    @Override
    public byte[] ptConvertTemplateEx(DataFormat type, byte[] templateData, int len) {
        return iFingerprintWithFIPS.ptConvertTemplateEx(type, templateData, len);
    }

    /**
     * responseCancel and responseContinue keep no state in the wrapper; any link to a running
     * operation is held by the delegate.
     */
    @Override
    public int responseCancel() {
        return iFingerprintWithFIPS.responseCancel();
    }

    @Override
    public byte[] responseContinue() {
        return iFingerprintWithFIPS.responseContinue();
    }

    @Override
    public int grab() {
        return iFingerprintWithFIPS.grab();
    }

    @Override
    public void startPtCapture() {
        iFingerprintWithFIPS.startPtCapture();
    }

    @Override
    public void startGRAB() {
        iFingerprintWithFIPS.startGRAB();
    }

    @Override
    public void startTemplateVerify(char[] templateData) {
        iFingerprintWithFIPS.startTemplateVerify(templateData);
    }

    @Override
    public void startEnroll() {
        iFingerprintWithFIPS.startEnroll();
    }

    @Override
    public void startIdentification() {
        iFingerprintWithFIPS.startIdentification();
    }

    @Override
    public void stopGRAB() {
        iFingerprintWithFIPS.stopGRAB();
    }

    @Override
    public void stopEnroll() {
        iFingerprintWithFIPS.stopEnroll();
    }

    @Override
    public void stopPtCapture() {
        iFingerprintWithFIPS.stopPtCapture();
    }

    @Override
    public void stopTemplateVerify() {
        iFingerprintWithFIPS.stopTemplateVerify();
    }

    @Override
    public void stopIdentification() {
        iFingerprintWithFIPS.stopIdentification();
    }

    /**
     * The setters only hand the callback to the delegate; the wrapper keeps no reference of its
     * own, so the delegate's stored callback is the one used.
     */
    @Override
    public void setGrabCallBack(GRABCallBack grabCallBack) {
        iFingerprintWithFIPS.setGrabCallBack(grabCallBack);
    }

    @Override
    public void setEnrollCallBack(EnrollCallBack enrollCallBack) {
        iFingerprintWithFIPS.setEnrollCallBack(enrollCallBack);
    }

    @Override
    public void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack) {
        iFingerprintWithFIPS.setPtCaptureCallBack(ptCaptureCallBack);
    }

    @Override
    public void setIdentificationCallBack(IdentificationCallBack identificationCallBack) {
        iFingerprintWithFIPS.setIdentificationCallBack(identificationCallBack);
    }

    @Override
    public void setTemplateVerifyCallBack(TemplateVerifyCallBack templateVerifyCallBack) {
        iFingerprintWithFIPS.setTemplateVerifyCallBack(templateVerifyCallBack);
    }

    /**
     * Returns whatever FingerprintInfo the delegate builds, as is.
     */
    @Override
    public FingerprintInfo getPTInfo() {
        return iFingerprintWithFIPS.getPTInfo();
    }

    @Override
    public boolean setID(String id) {
        return iFingerprintWithFIPS.setID(id);
    }

    @Override
    public String getID() {
        return iFingerprintWithFIPS.getID();
    }

    @Override
    public boolean generateImg(byte[] data, String path) {
        return iFingerprintWithFIPS.generateImg(data, path);
    }

    /**
     * Reports the delegate's power state; it does not call init first.
     */
    @Override
    public boolean isPowerOn() {
        return iFingerprintWithFIPS.isPowerOn();
    }
}
