/*
 * Holds an inventory mode code plus an offset and length pair for each of the USER, RESERVED, EPC
 * and TID banks. The constructor is private, so instances come only from the nested Builder. Each
 * Builder setter writes into one instance the builder creates up front and returns the builder, so
 * calls chain. build hands that instance back, and the entity itself exposes only getters.
 */
package com.rscja.deviceapi.entity;

/**
 * 盘存模式设置
 */
public class InventoryModeEntity {
    /**
     * The mode codes are not contiguous: 0, 1, 2 and 4, then 10 through 15, so code that checks
     * ranges must list the values rather than compare against bounds.
     */
    public static int MODE_EPC = 0;//只EPC
    public static int MODE_EPC_TID = 1;//EPC+TID
    public static int MODE_EPC_TID_USER = 2;//EPC+TID+指定USER
    public static int MODE_EPC_TID_RESERVED = 4;//EPC+TID+RESERVED
    public static int MODE_EPC_MEMORY_BANK_EPC = 11;
    public static int MODE_EPC_MEMORY_BANK_TID = 12;
    public static int MODE_EPC_MEMORY_BANK_USER = 13;
    public static int MODE_EPC_RESERVED = 10;//只EPC+RESERVED
    public static int MODE_LED_TAG = 14;//只LED、EPC
    public static int MODE_TEMPERATURE_TAG = 15;//只Temperature、EPC

    /**
     * Left at 0 when setMode is never called, which equals the value of MODE_EPC.
     */
    private int mode;

    /**
     * Unset offsets and lengths stay 0. No setter checks a value's range or ties it to the chosen
     * mode.
     */
    private int userLength;
    private int userOffset;
    private int reservedLength;
    private int reservedOffset;
    private int epcLength;
    private int epcOffset;
    private int tidLength;
    private int tidOffset;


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

    public static class Builder {
        /**
         * Created once per Builder. build returns this same object every time, so two build calls
         * give one shared entity, and setters called after build change an entity already handed
         * out.
         */
        private InventoryModeEntity inventoryModeEntity = new InventoryModeEntity();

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


        public InventoryModeEntity build() {
            return inventoryModeEntity;
        }
    }
}
