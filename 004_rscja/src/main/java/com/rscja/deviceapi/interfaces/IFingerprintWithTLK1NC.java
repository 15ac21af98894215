/*
 * Declares operations on a fingerprint module: init and free around its use, image capture, and
 * moving templates between buffers named by BufferEnum and flash pages numbered by int. It also
 * covers uploading and downloading templates as byte arrays, comparing, searching, deleting and
 * counting them, writing image data to a path, and starting an image upload that reports through
 * IUPImageCallback. Only signatures are declared, so call order and failure values depend on the
 * implementing class.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithTLK1NC;

public interface IFingerprintWithTLK1NC {
    //初始化指纹模块
    boolean init();

    //关闭指纹模块
    boolean free();

    int fingerGETImage();

    boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum bufferID);

    boolean fingerStoreCharToFlashPage(int bufferID);

    byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum bufferID);

    byte[] fingerUPTemplateFromFlashPage(int bufferID);

    boolean fingerDOWNTemplateToFlashPage(int charBufferID, byte[] templateData);

    boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum bufferID, byte[] templateData);

    /**
     * The compare methods differ by address kind: two buffers, two pages, or a page and a buffer
     * in either argument order.
     */
    boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum charBufferID1, FingerprintWithTLK1NC.BufferEnum charBufferID2);

    boolean fingerPKTemplatePage(int charBufferID1, int charBufferID2);

    boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum bufid);

    boolean fingerPKTemplate2(FingerprintWithTLK1NC.BufferEnum bufferID, int pageID);

    int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum charBufferID, int startPageId, int pageNum);

    boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum bufferID);

    boolean fingerDELTemplatePageID(int pageID);

    boolean fingerCLEARTemplate();

    boolean fingerCLEARTemplateBuffer();

    int fingerGETTemplateCount();

    boolean generateImg(byte[] imgData, String path);

    void startUPImage(FingerprintWithTLK1NC.IUPImageCallback callback);

    int getBaudRate();

    String getVersion();
}
