package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The SM206B fingerprint module: a finger is registered or read as a template, or its image
 * uploaded; each returns null on failure.
 */
public interface IFingerprintSM206B {
    boolean init(Context context);

    boolean free();

    String getDeviceVersion();

    byte[] enroll();

    byte[] getFingerTemplate();

    byte[] getImage();
}
