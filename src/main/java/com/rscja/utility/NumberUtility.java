package com.rscja.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds a float to a number of decimal places, half up: round(2, 40.456f) gives 40.46.
 */
public class NumberUtility {

    public static float round(int scale, float value) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
