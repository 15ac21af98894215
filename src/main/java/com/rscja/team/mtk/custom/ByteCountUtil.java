package com.rscja.team.mtk.custom;

public final class ByteCountUtil {
    /**
     * Removes temp1 and divides the length by temp, rounding down: "AB CD" with " " and 2 gives 2.
     * A null input throws.
     */
    public static int countBytes(String input,String temp1,String temp2,int temp) {
        return input.replace(temp1,temp2).length()/temp;
    }
}
