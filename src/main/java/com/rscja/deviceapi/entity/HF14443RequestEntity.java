package com.rscja.deviceapi.entity;

/**
 * The answer of an ISO 14443 type A card to a request: its ATQA and its UID (or SAK).
 */
public class HF14443RequestEntity {
    private final byte[] atqa;
    private final byte[] uid;

    private HF14443RequestEntity(byte[] atqa, byte[] uid) {
        this.atqa = atqa;
        this.uid = uid;
    }

    public static HF14443RequestEntity builder(byte[] atqa, byte[] uid) {
        return new HF14443RequestEntity(atqa, uid);
    }
}
