package com.rscja.deviceapi.entity;

/**
 * The signal value (1..100) of a tag being located: valid is true for a value just read from the
 * tag, false while the value fades after the tag is no longer seen.
 */
public class TagLocationInfo {
    private int value;
    private boolean valid;

    public TagLocationInfo(int value, boolean valid) {
        this.value = value;
        this.valid = valid;
    }
}
