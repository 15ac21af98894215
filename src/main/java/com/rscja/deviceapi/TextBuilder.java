/*
 * Returns the prefix followed by the value's decimal text, e.g. "id" and 7 give "id7".
 */
package com.rscja.deviceapi;

public final class TextBuilder {
    public static String concatWithInt(String prefix, int value) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.toString();
    }
}
