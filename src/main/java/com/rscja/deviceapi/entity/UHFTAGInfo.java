/*
 * Holds one UHF tag read: bank contents both as strings and as byte arrays, signal details such as
 * RSSI, antenna, phase and frequency point, a read count and timestamp, and a lazily created
 * string map for keyed extra data. Nested ChipInfo is made through its own Builder, while
 * M775AuthenticationInfo uses plain setters. clone gives the copy its own ChipInfo and extraData
 * map, but the byte arrays and the M775AuthenticationInfo object stay shared between original and
 * copy, so a change made through one shows in the other.
 */
package com.rscja.deviceapi.entity;

import java.util.HashMap;

/**
 * UHF 标签信息
 */
public class UHFTAGInfo implements Cloneable{
    /**
     * 扩展数据键：EPC 区
     */
    public final String EXTRADATA_EPCAREA ="epcArea";

    /**
     * 扩展数据键：无效标签
     */
    public static final String EXTRADATA_INVALID_TAG = "invalidTag";

    private String epc;
    private String tid;
    private String user;
    private String pc;
    private String rssi;
    private String ant;
    private String ip;
    private byte[] epcBytes;
    private byte[] tidBytes;
    private byte[] userBytes;
    private String reserved;
    private M775AuthenticationInfo m775AuthenticationInfo;
    private ChipInfo chipInfo;
    private float frequencyPoint;
    private int remain;//未使用
    private int index;
    private int count;
    private int phase;
    private long  timestamp = 0;
    /**
     * A new tag starts with count 1 and with remain and index at -1; strings, arrays and nested
     * objects start null, and timestamp, phase and frequencyPoint start at 0.
     */
    public UHFTAGInfo() {
        remain = -1;
        index = -1;
        count = 1;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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
     * Stays null until the first setExtraData call creates it, so instances without extras carry
     * no map.
     */
    private HashMap<String, String> extraData = null;
    /**
     * Returns null when no map exists yet, when the key is absent, and for a key stored with a
     * null value, so callers cannot tell these cases apart.
     */
    public String getExtraData(String key) {
        if (extraData == null) {
            return null;
        }
        return extraData.get(key);
    }

    /**
     * Putting an existing key again replaces its earlier value.
     */
    public void setExtraData(String key, String value) {
        if (extraData == null) {
            extraData = new HashMap<String, String>();
        }
        extraData.put(key, value);
    }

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

    public M775AuthenticationInfo getM775AuthenticationInfo() {
        return m775AuthenticationInfo;
    }

    public void setM775AuthenticationInfo(M775AuthenticationInfo m775AuthenticationInfo) {
        this.m775AuthenticationInfo = m775AuthenticationInfo;
    }

    @Override
    public UHFTAGInfo clone() {
        UHFTAGInfo o = null;
        try {
            // The shallow copy shares every reference field with this object; the steps below
            // replace only the ChipInfo and the extraData map.
            o = (UHFTAGInfo) super.clone();
            ChipInfo chipInfo = this.chipInfo;
            if (chipInfo != null) {
                // ChipInfo holds only strings, so its own shallow clone is enough to separate the
                // copy.
                o.chipInfo = chipInfo.clone();
            }

            HashMap extraData = this.extraData;
            if (extraData != null) {
                // HashMap.clone copies the entries into a new map, so adding or removing keys on
                // the copy leaves the original's map untouched; the string values are shared but
                // immutable.
                o.extraData = (HashMap<String, String>) extraData.clone();
            }

        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, super.clone does not throw here; if this
            // path did run, clone would return null.
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Keeps three hex strings; its clone is a shallow copy, which fully separates two instances
     * because every field is an immutable string.
     */
    public static class M775AuthenticationInfo implements Cloneable {
        private String responseHex;
        private String shortenedTidHex;
        private String messageHex;


        public String getResponseHex() {
            return responseHex;
        }

        public void setResponseHex(String responseHex) {
            this.responseHex = responseHex;
        }

        public String getShortenedTidHex() {
            return shortenedTidHex;
        }

        public void setShortenedTidHex(String shortenedTidHex) {
            this.shortenedTidHex = shortenedTidHex;
        }

        public String getMessageHex() {
            return messageHex;
        }

        public void setMessageHex(String messageHex) {
            this.messageHex = messageHex;
        }

        @Override
        public M775AuthenticationInfo clone() {
            M775AuthenticationInfo o = null;
            try {
                o = (M775AuthenticationInfo) super.clone();

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public String toString() {
            return "M775AuthenticationInfo{" +
                    "responseHex='" + responseHex + '\'' +
                    ", shortenedTidHex='" + shortenedTidHex + '\'' +
                    ", messageHex='" + messageHex + '\'' +
                    '}';
        }
    }

    /**
     * Has no setters, so factory and chipType can be filled only through the nested Builder.
     */
    public static class ChipInfo implements Cloneable{

        private String factory;
        private String chipType;

        public String getFactory() {
            return factory;
        }

        public String getChipType() {
            return chipType;
        }

        @Override public ChipInfo clone() {
            ChipInfo o = null;
            try {
                o = (ChipInfo) super.clone();

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        public static class Builder {
            /**
             * The ChipInfo is created along with the builder and build returns that same instance,
             * so setter calls after build still change it and repeated build calls share one
             * object.
             */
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
