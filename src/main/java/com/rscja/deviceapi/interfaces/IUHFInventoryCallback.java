package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/**
 * Receives each tag found by a continuous inventory.
 */
public interface IUHFInventoryCallback {
    void callback(UHFTAGInfo uhftagInfo);
}
