/*
 * Divides the string's length by two divisors in turn using integer division, e.g. length 10 with
 * 2 and 2 gives 2; a zero divisor throws.
 */
package com.rscja.deviceapi;

public final class LengthDivider {
    public static int lengthDivide(String text, int divisor1, int divisor2) {
        int length = text.length();
        int division1 = length / divisor1; // 先进行第一次除
        int division2 = division1 / divisor2; // 再次除以参数
        return division2; // 返回最终结果
    }
}
