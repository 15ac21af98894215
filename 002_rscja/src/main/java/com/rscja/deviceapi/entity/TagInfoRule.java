/*
 * Bundles the options describing how tag reads should be reported: whether an antenna number is
 * included, whether the device is BLE, plus an inventory parameter and an inventory mode.
 */
package com.rscja.deviceapi.entity;

public class TagInfoRule {
    private boolean isContainAnt; //是否需要天线号
    private boolean isBLEDevice = false;
    private InventoryParameter inventoryParameter;
    private InventoryModeEntity inventoryModeEntity;

    public boolean isContainAnt() {
        return isContainAnt;
    }

    /**
     * Every setter returns this so a rule can be built in one chained expression. Unset flags stay
     * false and unset objects stay null.
     */
    public TagInfoRule setContainAnt(boolean containAnt) {
        isContainAnt = containAnt;
        return this;
    }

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

    public TagInfoRule setBLEDevice(boolean BLEDevice) {
        isBLEDevice = BLEDevice;
        return this;
    }
}
