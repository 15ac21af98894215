/*
 * Declares the FIPS fingerprint module's calls: init and free around use, single commands that
 * return an int code, template conversion, and five worker-thread flows. Each flow has a start
 * method, a matching stop method and a setter for the callback that receives its results.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.FingerprintWithFIPS;

/**
 * The FIPS fingerprint module: single commands whose progress is read with responseContinue, and
 * start methods that run them on a worker thread and report through the callbacks.
 */
public interface IFingerprintWithFIPS {
    boolean init(Context context);

    boolean init();

    boolean free();

    int enroll();

    int verifyALL();

    /**
     * Takes the template as chars with an explicit length, while storeFinger takes bytes with no
     * length.
     */
    int Verify(char[] templateData, int len);

    int deleteAllFingers();

    int storeFinger(byte[] templateData);

    int getFingersCount();

    int ptCapture();

    byte[] ptConvertTemplateEx(FingerprintWithFIPS.DataFormat type, byte[] templateData, int len);

    int responseCancel();

    byte[] responseContinue();

    int grab();

    void startPtCapture();

    void startGRAB();

    /**
     * Takes the template as chars like Verify, but with no length argument.
     */
    void startTemplateVerify(char[] templateData);

    void startEnroll();

    void startIdentification();

    void stopGRAB();

    void stopEnroll();

    void stopPtCapture();

    void stopTemplateVerify();

    void stopIdentification();

    void setGrabCallBack(FingerprintWithFIPS.GRABCallBack grabCallBack);

    void setEnrollCallBack(FingerprintWithFIPS.EnrollCallBack enrollCallBack);

    void setPtCaptureCallBack(FingerprintWithFIPS.PtCaptureCallBack ptCaptureCallBack);

    void setIdentificationCallBack(FingerprintWithFIPS.IdentificationCallBack identificationCallBack);

    void setTemplateVerifyCallBack(FingerprintWithFIPS.TemplateVerifyCallBack templateVerifyCallBack);

    FingerprintWithFIPS.FingerprintInfo getPTInfo();

    boolean setID(String id);

    String getID();

    boolean generateImg(byte[] data, String path);

    boolean isPowerOn();
}
