package com.rscja.deviceapi.interfaces;

/**
 * Receives the signal value of the tag being located: valid is true for a value just read from
 * the tag, false while the value fades after the tag is no longer seen.
 */
public interface IUHFLocationCallback {
    void getLocationValue(int value, boolean valid);
}
