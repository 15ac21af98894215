package com.rscja.deviceapi.entity;

/**
 * The state to set on one output of the reader: "GPO1" to "GPO4", "WiegandData0" or
 * "WiegandData1".
 */
public class GPOEntity {
    private String gpoName;
    private int gpoState;

    public GPOEntity(String gpoName, int gpoState) {
        this.gpoName = gpoName;
        this.gpoState = gpoState;
    }

    public String getGpoName() {
        return gpoName;
    }

    public int getGpoState() {
        return gpoState;
    }
}
