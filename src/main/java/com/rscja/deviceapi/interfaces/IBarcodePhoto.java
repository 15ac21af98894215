package com.rscja.deviceapi.interfaces;

import android.view.Surface;

/**
 * Preview, pictures and video from the 2D engine's camera.
 */
public interface IBarcodePhoto {

    void setPreviewDisplay(Surface surface);

    void startPreview();

    void stopPreview();

    void takePicture(IBarcodePictureCallback callback);

    void startVideo(IBarcodeVideoCallback callback);
}
