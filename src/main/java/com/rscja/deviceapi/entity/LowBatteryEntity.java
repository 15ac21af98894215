package com.rscja.deviceapi.entity;

/**
 * The battery warning range given with a low battery listener.
 */
public class LowBatteryEntity {
}
