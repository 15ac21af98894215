/*
 * Declares the Morpho fingerprint module's calls: init and free, five callback setters, start
 * methods that report through those callbacks, and direct getters and setters for the descriptor,
 * key, serial, base and security level. Only capture, enroll and identification have stop methods,
 * and those return a boolean.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithMorpho;

import java.io.IOException;

/**
 * The Morpho fingerprint module. The start methods run on a worker thread and report through the
 * callbacks set beforehand.
 */
public interface IFingerprintWithMorpho {
    void setGrabCallBack(FingerprintWithMorpho.GrabCallBack grabCallBack);

    void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack);

    void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack);

    void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack enrollCallBack);

    void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack identificationCallBack);

    boolean init();

    boolean free();

    boolean stopPtCapture();

    boolean stopEnroll();

    boolean stopIdentification();

    void startGrab(String directory, String imgName);

    void startPtCapture(boolean enable);

    void startPtCapturePKComp(boolean enable);

    void startTemplateVerify(byte[] template, int ptType);

    void startEnroll(int userId, String userName);

    /**
     * Adds a directory and image name to the two-argument form, and is the only method here
     * declared to throw IOException.
     */
    void startEnroll(int userId, String userName, String directory, String imgName) throws IOException;

    void startIdentification();

    String getMorphoDescriptor();

    boolean setMorphoLoadKs(byte[] key);

    String getMorphoPIDSN();

    boolean morphoEraseAllBase();

    int getMorphoSecurityLevel();

    boolean setMorphoSecurityLevel(int level);

    boolean setTimeOut(int timeOut);

    boolean isPowerOn();
}
