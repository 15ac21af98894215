/*
 * Describes which tag memory areas an inventory should return. It holds a mode code, offset/length
 * pairs for the user, reserved, EPC and TID areas, and a hex access password. The constructor is
 * private, so an instance is filled only through the nested Builder and then read through getters.
 * Fields not set on the Builder keep Java defaults: 0 for the ints and null for the password.
 */
package com.rscja.deviceapi.entity;

public class InventoryModeEntity {
    /**
     * Codes meant for setMode(). They are not contiguous: they run 0 to 4, then 10 to 15. Being
     * non-final statics, they are read at the time of use rather than fixed at compile time.
     */
    public static int MODE_EPC = 0;
    public static int MODE_EPC_TID = 1;
    public static int MODE_EPC_TID_USER = 2;
    public static int MODE_EPC_TID_M775AUTHENTICATION = 3;
    public static int MODE_EPC_TID_RESERVED = 4;
    public static int MODE_EPC_RESERVED = 10;
    public static int MODE_EPC_MEMORY_BANK_EPC = 11;
    public static int MODE_EPC_MEMORY_BANK_TID = 12;
    public static int MODE_EPC_MEMORY_BANK_USER = 13;
    public static int MODE_LED_TAG = 14;
    public static int MODE_TEMPERATURE_TAG = 15;

    /**
     * Defaults to 0, the same value MODE_EPC holds when declared, so a Builder that never calls
     * setMode() yields that mode.
     */
    private int mode;

    /**
     * Each offset/length pair defaults to 0 and is stored without validation. Negative or
     * overlapping values pass through unchanged.
     */
    private int userLength;
    private int userOffset;
    private int reservedLength;
    private int reservedOffset;
    private int epcLength;
    private int epcOffset;
    private int tidLength;
    private int tidOffset;
    /**
     * Null unless the Builder sets it; no format check is made on the hex string.
     */
    private String hexAccessPassword;

    /**
     * Private, so the Builder is the only way to create an instance.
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

    public int getEpcLength() {
        return epcLength;
    }

    public int getEpcOffset() {
        return epcOffset;
    }

    public int getTidLength() {
        return tidLength;
    }

    public int getTidOffset() {
        return tidOffset;
    }

    public String getHexAccessPassword() {
        return hexAccessPassword;
    }

    /**
     * Creates exactly one entity in its constructor and mutates it in place. Each setter returns
     * the Builder for chaining, and a repeated call to the same setter simply overwrites the
     * earlier value.
     */
    public static class Builder {
        private InventoryModeEntity inventoryModeEntity;

        public Builder() {
            inventoryModeEntity = new InventoryModeEntity();
        }

        public Builder setMode(int mode) {
            inventoryModeEntity.mode = mode;
            return this;
        }

        public Builder setUserLength(int userLength) {
            inventoryModeEntity.userLength = userLength;
            return this;
        }

        public Builder setUserOffset(int userOffset) {
            inventoryModeEntity.userOffset = userOffset;
            return this;
        }

        public Builder setReservedLength(int reservedLength) {
            inventoryModeEntity.reservedLength = reservedLength;
            return this;
        }

        public Builder setReservedOffset(int reservedOffset) {
            inventoryModeEntity.reservedOffset = reservedOffset;
            return this;
        }

        public Builder setEpcLength(int epcLength) {
            inventoryModeEntity.epcLength = epcLength;
            return this;
        }

        public Builder setEpcOffset(int epcOffset) {
            inventoryModeEntity.epcOffset = epcOffset;
            return this;
        }

        public Builder setTidLength(int tidLength) {
            inventoryModeEntity.tidLength = tidLength;
            return this;
        }

        public Builder setTidOffset(int tidOffset) {
            inventoryModeEntity.tidOffset = tidOffset;
            return this;
        }

        public Builder setHexAccessPassword(String hexAccessPassword) {
            inventoryModeEntity.hexAccessPassword = hexAccessPassword;
            return this;
        }

        /**
         * Returns the same object on every call. Builder calls made after build() still change the
         * entity already returned, so use a new Builder for each distinct configuration.
         */
        public InventoryModeEntity build() {
            return inventoryModeEntity;
        }
    }

    @Override
    public String toString() {
        return "InventoryModeEntity{" +
                "mode=" + mode +
                ", userLength=" + userLength +
                ", userOffset=" + userOffset +
                ", reservedLength=" + reservedLength +
                ", reservedOffset=" + reservedOffset +
                ", epcLength=" + epcLength +
                ", epcOffset=" + epcOffset +
                ", tidLength=" + tidLength +
                ", tidOffset=" + tidOffset +
                ", hexAccessPassword='" + hexAccessPassword + '\'' +
                '}';
    }
}
