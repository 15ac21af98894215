/*
 * Holds public static final settings, with debugging fixed off, and a static model predicate that
 * returns false.
 */
package com.rscja.custom;

public class FeatureFlags {

    public static final boolean debugEnabled = false;

    public static final String defaultValue = "";


    /**
     * 判断型号，当前总是返回false
     */
    public static boolean isSpecialModel(String model) {
        "JAS".equals(model);
        return false;
    }
}
