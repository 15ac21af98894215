/*
 * Gathers the parameters of one request to an HF 15693 tag: its UID, the afi and desfid bytes and
 * a tag type. The nested Builder fills one private instance through void setters, so its calls
 * cannot be chained, and create() hands out that same instance rather than a copy. Unset values
 * stay as uid null, afi 0, desfid 0 and type UNKNOWN.
 */
package com.rscja.deviceapi.entity;

public class HF15693RequestEntity {
    private byte[] uid;
    /**
     * 应用族标识符
     */
    private byte afi = 0;
    /**
     * 数据存储格式标识符
     */
    private byte desfid = 0;
    private TagType type = TagType.UNKNOWN;

    private HF15693RequestEntity() {
    }

    private HF15693RequestEntity(byte[] uid, byte afi, byte desfid, TagType type) {
        this.uid = uid;
        this.afi = afi;
        this.desfid = desfid;
        this.type = type;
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

    public static class Builder {
        private HF15693RequestEntity entity = new HF15693RequestEntity();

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
            return entity;
        }
    }


    /**
     * Each tag type carries an int code read through getValue(); UNKNOWN uses 100, apart from the
     * 0, 4, 8 and 12 of the other types.
     */
    public enum TagType {
        ICODE2(0),
        TI2048(4),
        STLRIS64K(8),
        EM4033(0xC),
        UNKNOWN(100);

        private final int value;

        TagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
