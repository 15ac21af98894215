package com.rscja.team.mtk.custom;

public final class ByteCountUtil {
    /**
     * Replaces separator by replacement and divides the length by charsPerByte, rounding down:
     * "AB CD" with " ", "" and 2 gives 2. A null input throws.
     */
    public static int countBytes(String input,String separator,String replacement,int charsPerByte) {
        return input.replace(separator,replacement).length()/charsPerByte;
    }
}
