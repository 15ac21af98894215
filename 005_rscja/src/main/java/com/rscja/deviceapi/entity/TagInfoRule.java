/*
 * Groups the options for reading tag info: an antenna-number flag that starts false and two
 * parameter objects that start null. Each setter stores its argument by reference and returns
 * this, so calls can be chained, and nothing checks for null.
 */
package com.rscja.deviceapi.entity;

/**
 * TagInfoRule
 */
public class TagInfoRule {
    /**
     * get tag info result enabled ant
     */
    private boolean isContainAnt;

    private InventoryParameter inventoryParameter;//参数
    private InventoryModeEntity inventoryModeEntity;//模式参数

    public boolean isContainAnt() {
        return isContainAnt;
    }

    /**
     * 设置标签返回是否携带天线号。默认false
     *
     * @param containAnt true，携带天线号，false，不携带。
     * @return 当前对象
     */
    public TagInfoRule setContainAnt(boolean containAnt) {
        isContainAnt = containAnt;
        return this;
    }

    public InventoryParameter getInventoryParameter() {
        return inventoryParameter;
    }

    /**
     * 设置盘存参数
     *
     * @param inventoryParameter 盘存参数
     * @return 当前对象
     */
    public TagInfoRule setInventoryParameter(InventoryParameter inventoryParameter) {
        this.inventoryParameter = inventoryParameter;
        return this;
    }

    public InventoryModeEntity getInventoryModeEntity() {
        return inventoryModeEntity;
    }

    /**
     * Stores the given object itself, so later changes to it show through this rule.
     */
    public TagInfoRule setInventoryModeEntity(InventoryModeEntity inventoryModeEntity) {
        this.inventoryModeEntity = inventoryModeEntity;
        return this;
    }
}
