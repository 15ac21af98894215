/*
 * Receives a picture taken by IBarcodePhoto as bytes, with its format and size.
 */
package com.rscja.deviceapi.interfaces;

public interface IBarcodePictureCallback {

    void onPictureTaken(int format, int width, int height, byte[] data);
}
