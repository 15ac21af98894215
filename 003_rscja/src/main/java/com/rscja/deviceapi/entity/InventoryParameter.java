/*
 * Carries options for an inventory run: a tag-uniqueness flag and an optional ResultData saying
 * whether frequency point and phase are wanted. The four constructors cover each combination, and
 * any part left out stays null or false.
 */
package com.rscja.deviceapi.entity;

public class InventoryParameter {
	private ResultData resultData = null;
	private boolean isTagUnique = false;
	public InventoryParameter(ResultData resultData, boolean isTagUnique) {
		this.resultData = resultData;
		this.isTagUnique = isTagUnique;
	}

	public InventoryParameter(ResultData resultData) {
		this.resultData = resultData;
	}

	public InventoryParameter(boolean isTagUnique) {
		this.isTagUnique = isTagUnique;
	}

	public InventoryParameter() {
	}

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * Returns this so calls can chain, while setTagUnique returns void.
	 */
	public InventoryParameter setResultData(ResultData resultData) {
		this.resultData = resultData;
		return this;
	}

	public boolean isTagUnique() {
		return isTagUnique;
	}

	public void setTagUnique(boolean tagUnique) {
		isTagUnique = tagUnique;
	}

	/**
	 * Both flags start false until set, and each setter returns this for chaining.
	 */
	public static class ResultData {
		private boolean needFrequencyPoint;
		private boolean needPhase;

		public boolean isNeedFrequencyPoint() {
			return needFrequencyPoint;
		}

		public boolean isNeedPhase() {
			return needPhase;
		}

		public ResultData setNeedFrequencyPoint(boolean needFrequencyPoint) {
			this.needFrequencyPoint = needFrequencyPoint;
			return this;
		}

		public ResultData setNeedPhase(boolean needPhase) {
			this.needPhase = needPhase;
			return this;
		}
	}
}
