/*
 * Returns the text with "true" or "false" appended, so ("scan_", true) gives "scan_true".
 */
package com.rscja.team.mtk.scanner.utility;

public final class StringBooleanUtil {

    public static String appendBoolean(String stringName, boolean enable){
        StringBuilder stringbuilder = new StringBuilder(stringName);
        stringbuilder.append(enable);

        return stringbuilder.toString();
    }
}
