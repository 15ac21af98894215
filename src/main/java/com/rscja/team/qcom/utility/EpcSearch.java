/*
 * Binary-searches a list of tag records ordered by EPC bytes and returns either the index of a
 * match or the position where the key would be inserted. compareEpcBytes orders byte arrays as
 * unsigned values byte by byte, and on a shared prefix the longer array is the greater one.
 * binarySearch uses it only when matchMode is 1 and passes the found flag back through a
 * one-element array.
 */
package com.rscja.team.qcom.utility;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * EPC搜索字节数组匹配
 */
public class EpcSearch {

	/**
	 * 二分搜索
	 *
	 * @param list：有序数组
	 * @param found: 是否找到
	 * @return index: 找到索引位置或插入位置
	 */
	public static int binarySearch(List<UHFTAGInfo> list, UHFTAGInfo key, boolean[] found, int matchMode) {
		int low = 0;
		int high = list.size() - 1;
		int index = 0;
		int middle = 0;
		// Only matchMode 1 compares. Any other mode leaves comparison at Integer.MIN_VALUE, so the method returns 0
		// with found false.
		int comparison = Integer.MIN_VALUE;
		if (list.size() == 0) {
			found[0] = false;
			return 0;
		}
		while (true) {
			middle = (low + high) / 2;
			switch (matchMode) {
				case 1:
					comparison = compareEpcBytes(key.getEpcBytes(), list.get(middle).getEpcBytes());
					break;
			}
			if (comparison == Integer.MIN_VALUE) {
				found[0] = false;
				index = 0;
				break;
			}
			// Key is greater; with nothing left to the right the insertion point is just after
			// middle, e.g. EPCs [10,20] with key 30 end at middle 1 == high and return 2.
			if (comparison > 0) {
				if (middle == high) {
					index = middle + 1;
					found[0] = false;
					break;
				}
				low = middle + 1;
				continue;
			} else if (comparison < 0) {
				// Key is smaller and nothing is left to the left, so the key belongs at middle
				// itself.
				if (middle == low) {
					index = middle;
					found[0] = false;
					break;
				}
				high = middle - 1;
				continue;
			}
			found[0] = true;
			index = middle;
			break;
		}
		return index;
	}

	/**
	 * 比较两个epc码大小
	 *
	 * @return 0：两数相等
	 * 1： buffer1 > buffer2; -1：buffer1 < buffer2
	 * 0：两数字节相同，2：buffer1字节更多；-2：buffer1字节更少
	 */
	public static int compareEpcBytes(byte[] buffer1, byte[] buffer2) {
		int len = buffer1.length < buffer2.length ? buffer1.length : buffer2.length;
		int value1 = 0;
		int value2 = 0;
		for (int i = 0; i < len; i++) {
			// Masking with 0xFF makes bytes unsigned, so 0x80 sorts above 0x7F instead of below
			// it.
			value1 = buffer1[i] & 0xFF;
			value2 = buffer2[i] & 0xFF;
			if (value1 > value2)
				return 1;
			if (value1 < value2)
				return -1;
		}
		// The common prefix is equal, so length decides; binarySearch only looks at the sign of
		// ±2.
		if (buffer1.length > buffer2.length) {
			return 2;
		} else if (buffer1.length < buffer2.length) {
			return -2;
		}
		return 0;
	}
}
