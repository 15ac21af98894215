package com.rscja.deviceapi.enums;

/**
 * Antenna ports of a UHF reader; the value is the port number sent to and read from the reader.
 */
public enum AntennaEnum {
    ANT1(1),
    ANT2(2),
    ANT3(3),
    ANT4(4),
    ANT5(5),
    ANT6(6),
    ANT7(7),
    ANT8(8),
    ANT9(9),
    ANT10(10),
    ANT11(11),
    ANT12(12),
    ANT13(13),
    ANT14(14),
    ANT15(15),
    ANT16(16);

    private final int value;

    AntennaEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the antenna of the given port number, or null when no antenna has that number.
     */
    public static AntennaEnum getValue(int value) {
        for (AntennaEnum ant : values()) {
            if (ant.value == value) {
                return ant;
            }
        }
        return null;
    }
}
