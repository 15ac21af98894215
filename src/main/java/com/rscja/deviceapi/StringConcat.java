/*
 * Appends two strings to the given builder and returns its whole contents.
 */
package com.rscja.deviceapi;

public final class StringConcat {
    public static String concat(StringBuilder stringBuilder, String str1, String str2) {
        return stringBuilder.append(str1).append(str2).toString();
    }
}
