/*
 * Hands out a barcode decoder through one shared factory instance; each getDecoder call fetches
 * KeyboardEmulator2DDecoder's instance, stores it in the decoder field and returns it.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;

public class Barcode2DFactory {

    public static Barcode2DFactory instance = new Barcode2DFactory();

    public BarcodeDecoder decoder = null;
    public String tag = "Barcode2DFactory";
    public Context context = null;

    public static Barcode2DFactory getInstance() {
        return instance;
    }

    public BarcodeDecoder getDecoder() {
        decoder = KeyboardEmulator2DDecoder.getInstance();

        return decoder;
    }
}
