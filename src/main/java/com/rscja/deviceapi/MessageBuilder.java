/*
 * Returns a new builder holding the five arguments joined in order with no separators, e.g. "hw",
 * 3, ":", 5, "x" gives "hw3:5x".
 */
package com.rscja.deviceapi;

public final class MessageBuilder {
    public static StringBuilder buildMessage(String hwPrefix, int hwId, String tag, int second, String lastHWName) {
        StringBuilder stringBuilder = new StringBuilder(hwPrefix);
        stringBuilder.append(hwId);
        stringBuilder.append(tag);
        stringBuilder.append(second);
        stringBuilder.append(lastHWName);

        return stringBuilder;
    }
}
