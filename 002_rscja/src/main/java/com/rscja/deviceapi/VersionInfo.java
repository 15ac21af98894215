/*
 * Returns the library version as a fixed string, with no state involved.
 */
package com.rscja.deviceapi;

public class VersionInfo {
    public static String getVersion() {
        return "V2.0.3";
    }
}
