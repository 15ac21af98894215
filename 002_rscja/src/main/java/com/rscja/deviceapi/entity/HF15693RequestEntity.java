/*
 * Holds the request parameters for an ISO 15693 high-frequency tag operation: a UID byte array,
 * AFI and DSFID bytes, and a tag type. The constructors are private, so instances come from the
 * nested Builder. The Builder's setters write straight into one entity that it owns, and create()
 * hands out that entity.
 */
package com.rscja.deviceapi.entity;

public class HF15693RequestEntity {
    private byte[] uid;
    private byte afi = 0;
    private byte desfid = 0;
    /**
     * Starts as UNKNOWN and AFI/DESFID start at 0, so a Builder that never calls the matching
     * setter still yields non-null, usable values.
     */
    private TagType type = TagType.UNKNOWN;

    private HF15693RequestEntity() {
    }

    private HF15693RequestEntity(byte[] uiDbytes, byte afib, byte desfidb, TagType tagType) {
        this.uid = uiDbytes;
        this.afi = afib;
        this.desfid = desfidb;
        this.type = tagType;
    }


    public byte[] getUid() {
        return uid;
    }

    public byte getAfi() {
        return afi;
    }

    public byte getDesfid() {
        return desfid;
    }

    public TagType getType() {
        return type;
    }

    /**
     * Its setters return void, so calls cannot be chained. create() returns the same instance
     * every time, so a setter called after create() changes an entity already handed out.
     */
    public static class Builder {
        private HF15693RequestEntity entity = new HF15693RequestEntity();

        public Builder() {
        }

        public void setUid(byte[] uid) {
            this.entity.uid = uid;
        }

        public void setAfi(byte afi) {
            this.entity.afi = afi;
        }

        public void setDesfid(byte desfid) {
            this.entity.desfid = desfid;
        }

        public void setType(TagType type) {
            this.entity.type = type;
        }

        public HF15693RequestEntity create() {
            return this.entity;
        }
    }


    /**
     * Each constant carries the int passed to its constructor, which getValue() returns; UNKNOWN
     * carries 100.
     */
    public static enum TagType {
        ICODE2(0),
        TI2048(4),
        STLRIS64K(8),
        EM4033(12),
        UNKNOWN(100);

        private final int value;

        private TagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
