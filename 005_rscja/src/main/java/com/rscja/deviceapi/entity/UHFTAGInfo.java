/*
 * Carries the data read from one UHF tag: identifier strings and their raw byte forms, signal and
 * antenna details, a count, a timestamp, optional chip details and a string map for extra values
 * that is created on first use. Callers fill it through setters. remain and index start at -1 and
 * count at 1, while the other fields keep Java defaults. ChipInfo is set up through its own
 * Builder and then only read.
 */
package com.rscja.deviceapi.entity;

import java.util.HashMap;

/**
 * 标签信息
 */

public class UHFTAGInfo implements Cloneable {
    /**
     * Shared key name for the extra map; being static, it can be used without an instance.
     */
    public static final String EXTRADATA_INVALID_TAG = "invalidTag";
    /**
     * 操作区域提取
     */
    public final String EXTRADATA_EPCAREA = "epcArea";
    private float frequencyPoint;
    /**
     * 标签
     */
    private String epc;//EPC号
    private String tid;
    private String user;
    private String pc;//PC
    private String rssi;//读标签的信号强度
    private String ant;//天线
    private String reserved;//预留区
    private int remain = -1;
    private int index = -1;
    private int count = 1;//出现次数
    private ChipInfo chipInfo;
    private long timestamp;
    /**
     * 其他信息存储区
     */
    private HashMap<String, String> extraData = null;
    private byte[] epcBytes;
    private byte[] tidBytes;
    private byte[] userBytes;
    private int phase;//相位


    /**
     * Sets the same start values as the field initialisers, so the two places must change together
     * to keep one start state.
     */
    public UHFTAGInfo() {
        remain = -1;
        index = -1;
        count = 1;
    }


    public float getFrequencyPoint() {
        return frequencyPoint;
    }

    public void setFrequencyPoint(float frequencyPoint) {
        this.frequencyPoint = frequencyPoint;
    }

    public void setEPC(String epc) {
        this.epc = epc;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getAnt() {
        return ant;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getEpcBytes() {
        return epcBytes;
    }

    public void setEpcBytes(byte[] epcBytes) {
        this.epcBytes = epcBytes;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * Returns null both when no extra value was ever stored, because the map does not exist yet,
     * and when the key is absent; the caller cannot tell these cases apart.
     */
    public String getExtraData(String key) {
        if (extraData == null) return null;
        return extraData.get(key);
    }

    /**
     * Creates the map on first use; storing an existing key again replaces its value.
     */
    public void setExtraData(String key, String value) {
        if (extraData == null) {
            extraData = new HashMap<>();
        }
        extraData.put(key, value);
    }

    /**
     * @return 出现次数
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public ChipInfo getChipInfo() {
        return chipInfo;
    }

    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getTidBytes() {
        return tidBytes;
    }

    public void setTidBytes(byte[] tidBytes) {
        this.tidBytes = tidBytes;
    }

    public byte[] getUserBytes() {
        return userBytes;
    }

    public void setUserBytes(byte[] userBytes) {
        this.userBytes = userBytes;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * super.clone copies field by field, so the strings and the three byte arrays stay shared with
     * the original; chipInfo and extraData are then replaced with their own copies so the clone
     * can change them separately.
     */
    @Override
    public UHFTAGInfo clone() {
        UHFTAGInfo info = null;
        try {
            info = (UHFTAGInfo) super.clone();
            ChipInfo chipInfo = this.chipInfo;
            if (chipInfo != null) {
                info.chipInfo = chipInfo.clone();
            }
            HashMap<String, String> extraData = this.extraData;
            if (extraData != null) {
                // HashMap.clone copies the entries but not the keys and values, which is enough
                // here because they are strings.
                info.extraData = (HashMap<String, String>) extraData.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static class ChipInfo implements Cloneable {
        private String factory;
        private String chipType;


        public String getFactory() {
            return factory;
        }

        public String getChipType() {
            return chipType;
        }

        /**
         * A shallow copy is enough because ChipInfo holds only two strings.
         */
        @Override
        public ChipInfo clone() {
            ChipInfo info = null;
            try {
                info = (ChipInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * Creates one ChipInfo per Builder, and build returns that same object, so setters called
         * after build still change it.
         */
        public static class Builder {
            private ChipInfo chipInfo = new ChipInfo();

            public Builder setFactory(String factory) {
                chipInfo.factory = factory;
                return this;
            }

            public Builder setChipType(String chipType) {
                chipInfo.chipType = chipType;
                return this;
            }


            public ChipInfo build() {
                return chipInfo;
            }
        }
    }
}
