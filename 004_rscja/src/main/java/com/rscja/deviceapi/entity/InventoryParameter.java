/*
 * Carries an optional ResultData that says whether frequency point and phase are wanted. Both
 * flags default to false. Setters in both classes return this, so calls chain.
 */
package com.rscja.deviceapi.entity;

public class InventoryParameter {

    /**
     * Stays null until setResultData is called, so readers must allow for no ResultData.
     */
    private ResultData mResultData = null;

    public ResultData getResultData() {
        return mResultData;
    }

    public InventoryParameter setResultData(ResultData resultData) {
        mResultData = resultData;
        return this;
    }


    public static class ResultData {
        private boolean mNeedFrequencyPoint;
        private boolean mNeedPhase;

        public boolean isNeedFrequencyPoint() {
            return mNeedFrequencyPoint;
        }

        public boolean isNeedPhase() {
            return mNeedPhase;
        }

        public ResultData setNeedFrequencyPoint(boolean needFrequencyPoint) {
            this.mNeedFrequencyPoint = needFrequencyPoint;
            return this;
        }

        public ResultData setNeedPhase(boolean needPhase) {
            this.mNeedPhase = needPhase;
            return this;
        }
    }
}
