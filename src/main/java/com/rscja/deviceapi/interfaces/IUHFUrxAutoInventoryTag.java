package com.rscja.deviceapi.interfaces;

/**
 * Receives the tags that a URx reader in auto inventory mode sends on its own.
 */
public interface IUHFUrxAutoInventoryTag {
    /**
     * 开始接收标签，每张标签通过 callback 返回
     */
    void start(IUHFInventoryCallback callback);

    /**
     * 停止接收标签
     */
    void stop();
}
