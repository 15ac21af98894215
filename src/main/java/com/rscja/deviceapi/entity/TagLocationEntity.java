package com.rscja.deviceapi.entity;

/**
 * One report of a multi-tag locate: the tag and its current signal value.
 */
public class TagLocationEntity {
    private UHFTAGInfo uhftagInfo;
    private TagLocationInfo tagLocationInfo;

    public TagLocationEntity(UHFTAGInfo uhftagInfo, TagLocationInfo tagLocationInfo) {
        this.uhftagInfo = uhftagInfo;
        this.tagLocationInfo = tagLocationInfo;
    }

    public UHFTAGInfo getUhftagInfo() {
        return uhftagInfo;
    }
}
