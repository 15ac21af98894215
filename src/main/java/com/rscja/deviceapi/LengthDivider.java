package com.rscja.deviceapi;

public final class LengthDivider {
    public static int lengthDivide(String text, int param1, int param2) {
        int length = text.length();
        int division1 = length / param1; // 先进行第一次除
        int division2 = division1 / param2; // 再次除以参数
        return division2; // 返回最终结果
    }
}
