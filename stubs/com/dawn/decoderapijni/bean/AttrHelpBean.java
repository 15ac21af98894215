/*
 * Stand-in of the DAWN decoder's help entry for one attribute of a symbology.
 */
package com.dawn.decoderapijni.bean;

public class AttrHelpBean {
    public final String codeId;
    public final String attr;
    public final String value;

    public AttrHelpBean(String codeId, String attr, String value) {
        this.codeId = codeId;
        this.attr = attr;
        this.value = value;
    }
}
