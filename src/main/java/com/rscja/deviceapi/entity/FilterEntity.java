/*
 * Describes a tag filter as a bank number, an offset, a length and a data string, all given
 * together to the only constructor and changeable one by one through void setters.
 */
package com.rscja.deviceapi.entity;

public class FilterEntity {
	private int filterBank;
	private int filterOffset;
	private int filterLength;
	/**
	 * Stored exactly as passed; nothing checks it against filterLength or filterBank.
	 */
	private String filterData;

	public FilterEntity(int filterBank, int filterOffset, int filterLength, String filterData) {
		this.filterBank = filterBank;
		this.filterOffset = filterOffset;
		this.filterLength = filterLength;
		this.filterData = filterData;
	}

	public int getFilterBank() {
		return filterBank;
	}

	public void setFilterBank(int filterBank) {
		this.filterBank = filterBank;
	}

	public int getFilterOffset() {
		return filterOffset;
	}

	public void setFilterOffset(int filterOffset) {
		this.filterOffset = filterOffset;
	}

	public int getFilterLength() {
		return filterLength;
	}

	public void setFilterLength(int filterLength) {
		this.filterLength = filterLength;
	}

	public String getFilterData() {
		return filterData;
	}

	public void setFilterData(String filterData) {
		this.filterData = filterData;
	}
}
