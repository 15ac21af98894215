/*
 * Hands out the 2D barcode decoder through one shared provider object, which holds no decoder
 * itself and fetches it from Barcode2DFactory_mtk.
 */
package com.rscja.team.mtk.barcode;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.mtk.barcode.barcode2d.Barcode2DFactory_mtk;

public class BarcodeDecoderProvider {
    /**
     * Eagerly created singleton. getDecoder delegates to Barcode2DFactory_mtk on every call.
     */
    public static BarcodeDecoderProvider instance = new BarcodeDecoderProvider();

    public static BarcodeDecoderProvider getInstance() {
        // The field is public and not final, so whatever value a caller assigns to it is what
        // later calls return.
        return instance;
    }

    public BarcodeDecoder getDecoder() {
        return Barcode2DFactory_mtk.getInstance().getBarcodeDecoder();
    }
}
