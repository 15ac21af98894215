package com.rscja.deviceapi.entity;

/**
 * An ISO 15693 tag found by inventory: its UID as hex (most significant byte first) and as the
 * reader sent it (least significant byte first, passed back in later commands), its AFI and
 * DSFID as hex when the tag gave its system information.
 */
public class ISO15693Entity extends SimpleRFIDEntity {
    private final char[] originalUID;
    private String AFI = "";
    private String DESFID = "";

    public ISO15693Entity(String id, String type, char[] originalUID, byte[] idBytes) {
        super(id, type, idBytes);
        this.originalUID = originalUID;
    }

    public char[] getOriginalUID() {
        return originalUID;
    }

    public String getAFI() {
        return AFI;
    }

    public void setAFI(String AFI) {
        this.AFI = AFI;
    }

    public void setDESFID(String DESFID) {
        this.DESFID = DESFID;
    }
}
