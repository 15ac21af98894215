package com.rscja.deviceapi.interfaces;

/**
 * A fixed reader (A4, A8) driven from the Android UART: the notices it gives with its own LED and
 * buzzer.
 */
public interface IURAxOfAndroidUart {
    /**
     * 成功提示：LED 和蜂鸣器
     */
    void successNotify();

    void led();

    void buzzer();
}
