package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * Receives the states of the reader's GPI inputs when they change.
 */
public interface IGPIStateCallback {
    void callback(List<GPIStateEntity> gpiStateEntityList);
}
