/*
 * Holds the settings for one inventory mode: an integer mode code, normally one of the MODE_
 * constants, plus offset and length values for the user and reserved areas. Objects come only from
 * the nested Builder, whose setters write straight into a single private instance that build()
 * then hands out.
 */
package com.rscja.deviceapi.entity;

public class InventoryModeEntity {

    public static int MODE_EPC = 0;
    public static int MODE_EPC_TID = 1;
    public static int MODE_EPC_TID_USER = 2;
    public static int MODE_EPC_RESERVED = 10;
    public static int MODE_LED_TAG = 14;
    public static int MODE_TEMPERATURE_TAG = 15;

    private int mode;
    private int userLength;
    private int userOffset;
    private int reservedLength;
    private int reservedOffset;


    /**
     * Private, so callers must go through Builder; any field the builder never sets stays 0, which
     * for mode equals MODE_EPC.
     */
    private InventoryModeEntity() {

    }

    public int getMode() {
        return mode;
    }

    public int getUserLength() {
        return userLength;
    }

    public int getUserOffset() {
        return userOffset;
    }

    public int getReservedLength() {
        return reservedLength;
    }

    public int getReservedOffset() {
        return reservedOffset;
    }

    public static class Builder {
        private InventoryModeEntity inventoryModeEntity = new InventoryModeEntity();

        public Builder setMode(int mode) {
            this.inventoryModeEntity.mode = mode;
            return this;
        }

        public Builder setUserLength(int userLength) {
            this.inventoryModeEntity.userLength = userLength;
            return this;
        }

        public Builder setUserOffset(int userOffset) {
            this.inventoryModeEntity.userOffset = userOffset;
            return this;
        }

        public Builder setReservedLength(int reservedLength) {
            this.inventoryModeEntity.reservedLength = reservedLength;
            return this;
        }

        public Builder setReservedOffset(int reservedOffset) {
            this.inventoryModeEntity.reservedOffset = reservedOffset;
            return this;
        }


        /**
         * Returns the same instance each time rather than a copy, so a setter called after build()
         * also changes results already returned.
         */
        public InventoryModeEntity build() {
            return this.inventoryModeEntity;
        }
    }
}
