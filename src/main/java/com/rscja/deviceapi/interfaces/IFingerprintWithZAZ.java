/*
 * Declares the ZAZ fingerprint module's calls, which work on feature buffers named by BufferEnum
 * and on a template library addressed by id. Thirteen of the methods take an int[] out-array for
 * the error code, and search and verify also fill fingerId and score arrays. getImage and
 * upImageData return an int, and upChar returns the template bytes.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithZAZ;

/**
 * The ZAZ fingerprint module: image capture, features in the buffers B0-B2, the template library
 * by id. The int[] arguments are out-arrays whose first element receives an error code or result.
 */
public interface IFingerprintWithZAZ {
    boolean init();

    boolean free();

    boolean isConnection();

    int getImage(int[] error);

    boolean verify(int startId, FingerprintWithZAZ.BufferEnum buffer, int[] fingerId, int[] score, int[] error);

    boolean search(FingerprintWithZAZ.BufferEnum buffer, int start, int count, int[] fingerId, int[] score, int[] error);

    boolean match(FingerprintWithZAZ.BufferEnum buf1, FingerprintWithZAZ.BufferEnum buf2, int[] error);

    boolean merge(FingerprintWithZAZ.BufferEnum buffer, int mergeCount, int[] error);

    boolean generate(FingerprintWithZAZ.BufferEnum buffer, int[] error);

    /**
     * getEnrollCount and getBrokenId take a start-to-end id range and put their result in the
     * int[] instead of an error code.
     */
    boolean getEnrollCount(int startId, int endId, int[] enrollCount);

    boolean getBrokenId(int startId, int endId, int[] brokenId);

    boolean exists(int id);

    /**
     * Returns the found id directly as an int, not through an out-array.
     */
    int getEmptyId(int startId, int endId);

    boolean delete(int startId, int num);

    boolean loadChar(int id, FingerprintWithZAZ.BufferEnum buffer, int[] error);

    boolean storeChar(int startId, FingerprintWithZAZ.BufferEnum buffer, int[] error);

    boolean setParam(int cmd, int value, int[] error);

    int getParam(int cmd);

    String getDeviceInfo();

    int upImageData(int type, String path, int[] error);

    boolean downImageData(int type, byte[] dataBuff, int[] error);

    boolean sledCtrl(boolean aiming);

    byte[] upChar(FingerprintWithZAZ.BufferEnum buf, int[] error);

    boolean downChar(FingerprintWithZAZ.BufferEnum buf, byte[] template, int[] error);

    boolean isPowerOn();
}
