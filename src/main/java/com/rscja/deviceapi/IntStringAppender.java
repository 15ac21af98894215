/*
 * Appends the int's decimal text and then the suffix to the caller's builder, changing it in
 * place.
 */
package com.rscja.deviceapi;

public final class IntStringAppender {
    public static void appendIntAndText(int intValue, StringBuilder target, String suffix) {
        String intPart = String.valueOf(intValue);
        target.append(intPart);
        target.append(suffix);
    }
}
