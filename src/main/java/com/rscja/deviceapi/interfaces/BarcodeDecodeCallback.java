/*
 * A one-method listener that is handed the BarcodeResult when a decode completes.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.BarcodeResult;

/**
 * @Description: 用来返回异步解码的结果
 */

public interface BarcodeDecodeCallback {
    void onDecodeComplete(BarcodeResult result);
}
