package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The auxiliary light of the scan window.
 */
public interface IScanerLedLight {
    void openAuxiliaryLight(Context context);

    void closeAuxiliaryLight(Context context);
}
