/*
 * Stand-in of the maker's own 2D decode library: the listener of a decode's outcome.
 */
package com.rscja.cwq.decodeapi;

public interface DecodeCallback {
    void onDecodeComplete(SymbologyInfo symbologyInfo);
}
