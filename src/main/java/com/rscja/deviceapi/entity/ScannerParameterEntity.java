/*
 * Collects barcode scanner settings into one value object. These cover feedback (vibration,
 * sounds), the characters appended to results, output mode and broadcast naming, prefix/suffix and
 * trimming, a filter set, barcode format, continuous-scan timing, and enable switches. The entity
 * has getters only. Values are written through the nested Builder, which fills one instance and
 * returns it from build(). Nothing here validates or applies a setting; the object only carries
 * them. Every field has no initializer, so anything the Builder never sets stays false, 0 or null.
 */
package com.rscja.deviceapi.entity;

public class ScannerParameterEntity {

    /**
     * Like every flag in this class, it stays false unless the Builder sets it. An entity made
     * with the implicit public no-argument constructor has every option off.
     */
    private boolean releaseScanKeyOnStopScan;
    private boolean vibrate;//扫描结果震动通知
    private boolean successSound;//扫描成功提示音
    private boolean failureSound;//扫描失败提示音
    private boolean enter;//回车符号
    private boolean tab;//制表符

    //输出模式
    private int outputMode;

    /**
     * 广播扫描输出模式使用的参数
     * 扫描结果广播属性
     */
    private String scanResultBroadcastAction;
    /**
     * 扫描结果广播key
     */
    private String scanResultBroadcastKey;
    /**
     * Prefix and suffix are stored as given, and null is not replaced with an empty string.
     * Readers must handle null before concatenating.
     */
    private String suffix;//后缀
    private String prefix;//前缀

    /**
     * Plain ints with no range check. The default of 0 and any negative value are stored
     * unchanged.
     */
    private int interceptTrimLeft;//截取或去除左侧字符
    private int interceptTrimRight;//截取或去除右侧字符
    /**
     * Kept as a single String, null by default, with no parsing or deduplication of its
     * characters.
     */
    private String filterChars;//过滤字符集合
    /**
     * An int code chosen by the caller. This class defines no constants for it and does not check
     * it.
     */
    private int barcodeFormat;

    //连续扫描
    private boolean barcodeContinuousScan;
    /**
     * The interval and the timeout default to 0 and are stored unchecked. They are only meaningful
     * alongside the continuous-scan flag, which also defaults to false.
     */
    private int barcodeContinuousScanIntervalTime;
    private int barcodeContinuousScanTimeOut;
    /**
     * Both this flag and the key-release flag default to false when the Builder omits them.
     */
    private boolean scanFailureBroadcast;
    private boolean releaseScanKeyOnStartScan;
    /**
     * 是否使能读二维功能，true:使能 false:不使能
     */
    private boolean isEnableBarcode2D;
    /**
     * 是否使能扫描功能，true:使能 false:不使能
     */
    private boolean isEnableScanner;


    /**
     * Getters return the stored values unchanged, and none of them substitutes a default for null
     * or 0.
     */
    public boolean isReleaseScanKeyOnStopScan() {
        return releaseScanKeyOnStopScan;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isSuccessSound() {
        return successSound;
    }

    public boolean isFailureSound() {
        return failureSound;
    }

    public boolean isEnter() {
        return enter;
    }

    public boolean isTab() {
        return tab;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public String getScanResultBroadcastAction() {
        return scanResultBroadcastAction;
    }

    public String getScanResultBroadcastKey() {
        return scanResultBroadcastKey;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getInterceptTrimLeft() {
        return interceptTrimLeft;
    }

    public int getInterceptTrimRight() {
        return interceptTrimRight;
    }

    public String getFilterChars() {
        return filterChars;
    }

    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    public boolean isBarcodeContinuousScan() {
        return barcodeContinuousScan;
    }

    public int getBarcodeContinuousScanIntervalTime() {
        return barcodeContinuousScanIntervalTime;
    }

    public int getBarcodeContinuousScanTimeOut() {
        return barcodeContinuousScanTimeOut;
    }

    public boolean isScanFailureBroadcast() {
        return scanFailureBroadcast;
    }

    public boolean isReleaseScanKeyOnStartScan() {
        return releaseScanKeyOnStartScan;
    }

    public boolean isEnableBarcode2D() {
        return isEnableBarcode2D;
    }

    public boolean isEnableScanner() {
        return isEnableScanner;
    }

    /**
     * The entity has no setters of its own, so this class is the only normal way to give it
     * non-default values. Each setter writes one field and returns the Builder for chaining, and
     * calling the same setter twice keeps the last value.
     */
    public static class Builder {

        /**
         * Created once per Builder, so all chained calls fill this same object.
         */
        private ScannerParameterEntity scannerParameterEntity = new ScannerParameterEntity();

        /**
         * 扫描结果震动通知
         *
         * @param vibrate
         * @return
         */
        public Builder setVibrate(boolean vibrate) {
            scannerParameterEntity.vibrate = vibrate;
            return this;
        }

        /**
         * 扫描成功提示音
         *
         * @param successSound
         * @return
         */
        public Builder setSuccessSound(boolean successSound) {
            scannerParameterEntity.successSound = successSound;
            return this;
        }

        /**
         * 释放ScanKey 键
         *
         * @param releaseScanKeyOnStopScan
         * @return
         */
        public Builder setReleaseScanKeyOnStopScan(boolean releaseScanKeyOnStopScan) {
            scannerParameterEntity.releaseScanKeyOnStopScan = releaseScanKeyOnStopScan;
            return this;
        }

        /**
         * 扫描失败提示音
         *
         * @param failureSound
         * @return
         */
        public Builder setFailureSound(boolean failureSound) {
            scannerParameterEntity.failureSound = failureSound;
            return this;
        }

        /**
         * 回车符号
         *
         * @param enter
         * @return
         */
        public Builder setEnter(boolean enter) {
            scannerParameterEntity.enter = enter;
            return this;
        }

        /**
         * 制表符
         *
         * @param tab
         * @return
         */
        public Builder setTab(boolean tab) {
            scannerParameterEntity.tab = tab;
            return this;
        }

        /**
         * 设置输出方式
         *
         * @param outputMode 扫描输出模式
         * @return
         */
        public Builder setOutputMode(int outputMode) {
            // The int is stored as given. The broadcast action and key below are separate fields
            // and are not cleared or required when the mode changes.
            scannerParameterEntity.outputMode = outputMode;
            return this;
        }

        /**
         * 设置广播输出模式
         * 扫描结果广播属性
         *
         * @param scanResultBroadcastAction
         * @return
         */
        public Builder setScanResultBroadcastAction(String scanResultBroadcastAction) {
            // Stored even when outputMode is some other value. A null action stays null in the
            // built entity.
            scannerParameterEntity.scanResultBroadcastAction = scanResultBroadcastAction;
            return this;
        }

        /**
         * 设置广播输出模式
         * 扫描结果广播key
         *
         * @param scanResultBroadcastKey
         * @return
         */
        public Builder setScanResultBroadcastKey(String scanResultBroadcastKey) {
            scannerParameterEntity.scanResultBroadcastKey = scanResultBroadcastKey;
            return this;
        }

        /**
         * 设置后缀
         *
         * @param suffix
         * @return
         */
        public Builder setSuffix(String suffix) {
            scannerParameterEntity.suffix = suffix;
            return this;
        }

        /**
         * 设置前缀
         *
         * @param prefix
         * @return
         */
        public Builder setPrefix(String prefix) {
            scannerParameterEntity.prefix = prefix;
            return this;
        }

        /**
         * 设置截取或去除左侧字符
         *
         * @param interceptTrimLeft
         * @return
         */
        public Builder setInterceptTrimLeft(int interceptTrimLeft) {
            // Left and right counts are independent. Setting one leaves the other at its previous
            // value or at 0.
            scannerParameterEntity.interceptTrimLeft = interceptTrimLeft;
            return this;
        }

        /**
         * 设置截取或去除右侧字符
         *
         * @param interceptTrimRight
         * @return
         */
        public Builder setInterceptTrimRight(int interceptTrimRight) {
            scannerParameterEntity.interceptTrimRight = interceptTrimRight;
            return this;
        }

        /**
         * 设置过滤的字符
         *
         * @param filterChars
         * @return
         */
        public Builder setFilterChars(String filterChars) {
            scannerParameterEntity.filterChars = filterChars;
            return this;
        }

        /**
         * 条码类型
         *
         * @param barcodeFormat
         * @return
         */
        public Builder setBarcodeFormat(int barcodeFormat) {
            scannerParameterEntity.barcodeFormat = barcodeFormat;
            return this;
        }

        /**
         * 是否连续扫描
         *
         * @param barcodeContinuousScan
         * @return
         */
        public Builder setBarcodeContinuousScan(boolean barcodeContinuousScan) {
            scannerParameterEntity.barcodeContinuousScan = barcodeContinuousScan;
            return this;
        }

        /**
         * 每次扫描间隔时间
         *
         * @param barcodeContinuousScanIntervalTime
         * @return
         */
        public Builder setBarcodeContinuousScanIntervalTime(int barcodeContinuousScanIntervalTime) {
            // No check ties this to the continuous-scan flag; it is stored even when continuous
            // scanning stays off.
            scannerParameterEntity.barcodeContinuousScanIntervalTime = barcodeContinuousScanIntervalTime;
            return this;
        }

        /**
         * 自动停止扫描的超时时间
         *
         * @param barcodeContinuousScanTimeOut
         * @return
         */
        public Builder setBarcodeContinuousScanTimeOut(int barcodeContinuousScanTimeOut) {
            scannerParameterEntity.barcodeContinuousScanTimeOut = barcodeContinuousScanTimeOut;
            return this;
        }

        /**
         * isScanFailureBroadcast 停止扫描后，扫描失败的时候是否发送广播
         *
         * @param scanFailureBroadcast
         * @return
         */
        public Builder setScanFailureBroadcast(boolean scanFailureBroadcast) {
            scannerParameterEntity.scanFailureBroadcast = scanFailureBroadcast;
            return this;
        }

        /**
         * 开始扫描后是否释放扫描键
         *
         * @param releaseScanKeyOnStartScan
         * @return
         */
        public Builder setReleaseScanKeyOnStartScan(boolean releaseScanKeyOnStartScan) {
            scannerParameterEntity.releaseScanKeyOnStartScan = releaseScanKeyOnStartScan;
            return this;
        }

        /**
         * 是否使能读二维功能，true:使能 false:不使能
         *
         * @param enable
         * @return
         */
        public Builder setEnableBarcode2D(boolean enable) {
            // Sets only the 2D switch. The overall scanner switch is separate and stays false
            // unless set too.
            scannerParameterEntity.isEnableBarcode2D = enable;
            return this;
        }

        /**
         * 是否使能扫描功能，true:使能 false:不使能
         *
         * @param enable
         * @return
         */
        public Builder setEnableScanner(boolean enable) {
            scannerParameterEntity.isEnableScanner = enable;
            return this;
        }

        /**
         * Returns the Builder's single instance rather than a copy. Setter calls made after
         * build() change the entity the caller already holds, and two build() calls return the
         * same object.
         */
        public ScannerParameterEntity build() {
            return this.scannerParameterEntity;
        }

    }

    /**
     * Every field appears; string fields are single-quoted, so unset ones print as 'null', which
     * makes missing Builder calls visible in logs.
     */
    @Override
    public String toString() {
        return "ScannerParameterEntity{" +
                "releaseScanKeyOnStopScan=" + releaseScanKeyOnStopScan +
                ", vibrate=" + vibrate +
                ", successSound=" + successSound +
                ", failureSound=" + failureSound +
                ", enter=" + enter +
                ", tab=" + tab +
                ", outputMode=" + outputMode +
                ", scanResultBroadcastAction='" + scanResultBroadcastAction + '\'' +
                ", scanResultBroadcastKey='" + scanResultBroadcastKey + '\'' +
                ", suffix='" + suffix + '\'' +
                ", prefix='" + prefix + '\'' +
                ", interceptTrimLeft=" + interceptTrimLeft +
                ", interceptTrimRight=" + interceptTrimRight +
                ", filterChars='" + filterChars + '\'' +
                ", barcodeFormat=" + barcodeFormat +
                ", barcodeContinuousScan=" + barcodeContinuousScan +
                ", barcodeContinuousScanIntervalTime=" + barcodeContinuousScanIntervalTime +
                ", barcodeContinuousScanTimeOut=" + barcodeContinuousScanTimeOut +
                ", scanFailureBroadcast=" + scanFailureBroadcast +
                ", releaseScanKeyOnStartScan=" + releaseScanKeyOnStartScan +
                ", isEnableBarcode2D=" + isEnableBarcode2D +
                ", isEnableScanner=" + isEnableScanner +
                '}';
    }
}
