/*
 * Stand-in of the maker's own 2D decode library (com.rscja.cwq.decodeapi): its factory hands out
 * the one decoder of the CW engine.
 */
package com.rscja.cwq.decodeapi;

public class DecoderFactory {

    private static final DecoderFactory instance = new DecoderFactory();
    private final Decoder decoder = new Decoder();

    public static DecoderFactory getInstance() {
        return instance;
    }

    public Decoder getBarcodeDecoder() {
        return decoder;
    }
}
