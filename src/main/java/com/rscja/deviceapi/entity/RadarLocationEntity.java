/*
 * Carries one radar-style locating result: a tag string plus int value, angle and UHF bank. The
 * nested Builder fills an entity it owns and build() returns it. Value and angle also have public
 * setters on the entity, so those two can change after building, while tag and uhfBank are fixed
 * once built.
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


    /**
     * Holds a single instance, so build() returns the same object each time and later Builder
     * calls modify it.
     */
    public static class Builder {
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

    /**
     * The tag is printed without quotes, so a null tag shows as null.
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

    /**
     * Lets a caller refresh the reading on an existing entity without building a new one.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }



}
