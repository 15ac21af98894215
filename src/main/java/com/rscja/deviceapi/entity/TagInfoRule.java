/*
 * Bundles the settings used to parse tag data: whether an antenna is included, whether the reader
 * is a BLE device, the result options, and the inventory mode. Every setter returns this so calls
 * chain.
 */
package com.rscja.deviceapi.entity;

/**
 * 解析标签时的规则
 */
public class TagInfoRule {
    //是否含天线
    private boolean isContainAnt;
    //是否含相位和频点信息
    private InventoryParameter inventoryParameter;
    //盘存时的模式
    private InventoryModeEntity inventoryModeEntity;
    //是否属于BLE设备
    private boolean isBLEDevice = false;

    public boolean isContainAnt() {
        return isContainAnt;
    }

    public TagInfoRule setContainAnt(boolean containAnt) {
        isContainAnt = containAnt;
        return this;
    }

    /**
     * inventoryParameter and inventoryModeEntity are null until set, so callers must check for
     * null before reading through them.
     */
    public InventoryParameter getInventoryParameter() {
        return inventoryParameter;
    }

    public TagInfoRule setInventoryParameter(InventoryParameter inventoryParameter) {
        this.inventoryParameter = inventoryParameter;
        return this;
    }

    public InventoryModeEntity getInventoryModeEntity() {
        return inventoryModeEntity;
    }

    public TagInfoRule setInventoryModeEntity(InventoryModeEntity inventoryModeEntity) {
        this.inventoryModeEntity = inventoryModeEntity;
        return this;
    }


    public boolean isBLEDevice() {
        return isBLEDevice;
    }

    public TagInfoRule setBLEDevice(boolean bledevice) {
        isBLEDevice = bledevice;
        return this;
    }
}
