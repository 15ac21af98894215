/*
 * Appends idx1, suffix, idx2 and closingChar to sb in that order, changing the caller's builder.
 */
package com.rscja.team.mtk.deviceapi;

public final class LogBuilder {
    public static void appendFields(int idx1, StringBuilder sb, String suffix, int idx2, String closingChar) {
        sb.append(String.valueOf(idx1));
        sb.append(suffix);
        sb.append(String.valueOf(idx2));
        sb.append(closingChar);
    }
}
