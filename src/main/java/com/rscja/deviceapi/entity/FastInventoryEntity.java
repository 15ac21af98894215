/*
 * Holds an int cr, given at construction and replaceable through a setter that returns this for
 * chaining.
 */
package com.rscja.deviceapi.entity;

public class FastInventoryEntity {

	private int cr;
	private int id;
	private int code;
	private int protection;

	public int getCr() {
		return cr;
	}

	public FastInventoryEntity setCr(int cr) {
		this.cr = cr;
		return this;
	}

	public FastInventoryEntity(int cr) {
		this.cr = cr;
	}
}
