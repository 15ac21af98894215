/*
 * Holds inventory options: whether each tag should be reported only once (isTagUnique), and an
 * optional ResultData naming which extra per-read values to include. The four constructors cover
 * every combination of supplying or omitting those two. When omitted, isTagUnique is false and
 * resultData is null.
 */
package com.rscja.deviceapi.entity;

public class InventoryParameter {

    private ResultData resultData;

    public InventoryParameter(ResultData resultData, boolean isTagUnique) {
        this.resultData = resultData;
        this.isTagUnique = isTagUnique;
    }

    /**
     * Leaves isTagUnique false; callers reading getResultData() must still handle the null set by
     * the other constructors.
     */
    public InventoryParameter(ResultData resultData) {
        this.isTagUnique = false;
        this.resultData = resultData;
    }

    public InventoryParameter(boolean isTagUnique) {
        this.resultData = null;
        this.isTagUnique = isTagUnique;
    }

    public InventoryParameter() {
        this.resultData = null;
        this.isTagUnique = false;
    }

    private boolean isTagUnique;

    public ResultData getResultData() {
        return resultData;
    }

    /**
     * Returns this for chaining, whereas setTagUnique returns void.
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
     * Two flags, frequency point and phase, both false until set. The setters return this so both
     * can be set in one expression.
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
