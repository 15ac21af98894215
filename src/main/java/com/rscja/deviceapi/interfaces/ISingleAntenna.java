package com.rscja.deviceapi.interfaces;

/**
 * Power of a reader with a single antenna port.
 */
public interface ISingleAntenna {
    /**
     * 设置功率
     *
     * @param power 功率值
     * @return true 成功，false 失败
     */
    boolean setPower(int power);

    /**
     * 获取功率
     *
     * @return 功率值，-1 表示获取失败
     */
    int getPower();
}
