package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.TagLocationEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * Locates several tags at once and reports each one's signal value.
 */
public interface ITagLocate {
    /**
     * 开始多标签定位
     *
     * @param uhftagInfoList 需要定位的标签
     * @param callback       定位结果回调
     */
    boolean startMultiTagsLocate(List<UHFTAGInfo> uhftagInfoList, ITagLocationCallback<TagLocationEntity> callback);

    /**
     * 停止多标签定位
     */
    boolean stopMultiTagsLocate();
}
