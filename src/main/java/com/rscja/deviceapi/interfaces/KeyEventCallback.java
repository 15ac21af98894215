package com.rscja.deviceapi.interfaces;

/**
 * Told when a key of the reader is pressed and released, with the key code.
 */
public interface KeyEventCallback {
    void onKeyDown(int keycode);

    void onKeyUp(int keycode);
}
