package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.BatteryEntity;

/**
 * Told when the battery voltage falls below the low battery threshold.
 */
public interface OnLowBatteryListener {
    void OnLowBattery(BatteryEntity batteryEntity);
}
