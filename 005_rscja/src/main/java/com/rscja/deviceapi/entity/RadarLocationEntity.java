/*
 * Carries one tag's location reading: the tag string, a value, an angle and a bank number, filled
 * in through the nested Builder. After building, only value and angle can still be changed; tag
 * and uhfBank stay as the builder set them.
 */
package com.rscja.deviceapi.entity;

public class RadarLocationEntity {
    private String tag;
    private int value;
    private int angle;
    private int uhfBank;

    public String getTag() {
        return tag;
    }

    public int getAngle() {
        return angle;
    }

    public int getValue() {
        return value;
    }

    public int getUhfBank() {
        return uhfBank;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Joins the fields with plain string concatenation, so a null tag prints as the text null.
     */
    @Override
    public String toString() {
        return "RadarLocationEntity{" +
                "tag=" + tag +
                ", value=" + value +
                ", angle=" + angle +
                ", uhfBank=" + uhfBank +
                '}';
    }

    public static class Builder {
        /**
         * One entity is created with the builder and returned by every build() call, so reusing a
         * builder also changes earlier results.
         */
        private RadarLocationEntity radarLocationEntity = new RadarLocationEntity();

        public Builder setValue(int value) {
            radarLocationEntity.value = value;
            return this;
        }

        public Builder setAngle(int angle) {
            radarLocationEntity.angle = angle;
            return this;
        }

        public Builder setUhfBank(int uhfBank) {
            radarLocationEntity.uhfBank = uhfBank;
            return this;
        }

        public Builder setTag(String tag) {
            radarLocationEntity.tag = tag;
            return this;
        }

        public RadarLocationEntity build() {
            return radarLocationEntity;
        }
    }
}
