package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * Settings and stored tags of a UHF reader that works on its own (Bluetooth or network), beside
 * the common UHF calls of IUHF.
 */
public interface IUhfReader {
    /**
     * 获取FastID状态，1 打开，0 关闭，-1 获取失败
     */
    int getFastID();

    /**
     * 获取Tagfocus状态，1 打开，0 关闭，-1 获取失败
     */
    int getTagfocus();

    /**
     * 从缓存中读取多张标签
     */
    List<UHFTAGInfo> readTagFromBufferList();

    /**
     * 删除读写器flash中的全部标签
     */
    boolean deleteAllTagToFlash();

    /**
     * 获取读写器flash中的标签总数
     */
    int getAllTagTotalFromFlash();

    /**
     * 获取读写器flash中新增的标签数
     */
    int getNewTagTotalFromFlash();

    /**
     * 从读写器flash中读取标签
     */
    List<UHFTAGInfo> getTagDataFromFlash();

    /**
     * 获取读写器自动休眠时间
     */
    int getReaderAwaitSleepTime();

    /**
     * 设置读写器自动休眠时间
     */
    boolean setReaderAwaitSleepTime(int time);
}
