/*
 * Stand-in of one entry of the IA decode engine's code type list: a symbology and its setting.
 */
package com.imagealgorithmlab.barcode;

public class SymbologySettingItem {
    private final String name;
    private final int value;

    public SymbologySettingItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
