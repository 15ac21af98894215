/*
 * Receives video frames from startVideo as bytes, with their format and size.
 */
package com.rscja.deviceapi.interfaces;

public interface IBarcodeVideoCallback {

    void onVideoFrame(int format, int width, int height, byte[] data);
}
