/*
 * Stand-in of the DAWN decoder's code type entry: a symbology and whether it is enabled.
 */
package com.dawn.decoderapijni.bean;

public class CodeEnableBean {
    public final String codeName;
    public final boolean enable;

    public CodeEnableBean(String codeName, boolean enable) {
        this.codeName = codeName;
        this.enable = enable;
    }
}
