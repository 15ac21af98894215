package com.rscja.deviceapi.entity;

/**
 * The state of one GPI input of the reader, "GPI1" to "GPI4".
 */
public class GPIStateEntity {
    private String gpiName;
    private int gpiState;

    public GPIStateEntity(String gpiName, int gpiState) {
        this.gpiName = gpiName;
        this.gpiState = gpiState;
    }

    public String getGpiName() {
        return gpiName;
    }

    public int getGpiState() {
        return gpiState;
    }

    public void setGpiState(int gpiState) {
        this.gpiState = gpiState;
    }
}
