/*
 * Holds one set of barcode scanner settings that callers can only read: every field is private
 * with only a getter, and the nested Builder is the only code that writes them, reaching the
 * private fields directly because it is nested. A Builder creates its single entity when
 * constructed. Each setter writes into that entity and returns the Builder for chaining, and build
 * hands back that same object. Fields never set keep Java defaults, so flags read false, numbers 0
 * and strings null. No setter checks its value, so ranges and combinations are left to whatever
 * consumes the entity.
 */
package com.rscja.deviceapi.entity;

/**
 * 扫描器参数
 */

public class ScannerParameterEntity {
    /**
     * 停止扫描时释放扫描键
     */
    private boolean releaseScanKeyOnStopScan;
    /**
     * 扫描成功后是否震动
     */
    private boolean vibrate;
    /**
     * 扫描成功后是否声音
     */
    private boolean successSound;
    /**
     * 扫描失败后是否声音
     */
    private boolean failureSound;

    /**
     * 是否启用回车规则 true，不启用回车规则 false
     */
    private boolean enter;
    /**
     * 是否启用tab规则 true，不启用tab规则false
     */
    private boolean tab;

    /**
     * 输出模式：
     *  输出模式（0：使用键盘模式，仅 2D 支持该模式；1：使用剪切板模式；2：使用广播模式。如果为 2 则需要单独设置广播数据。）
     */
    private int outputMode;
    /**
     * 扫描结果广播action
     */
    private String scanResultBroadcastAction;
    /**
     * 扫描结果extra中key值
     */
    private String scanResultBroadcastKey;//getStringExtra(key)
    /**
     * 后缀符号
     */
    private String suffix;
    /**
     * 前缀符号
     */
    private String prefix;
    /**
     * 截取左侧的字节
     */
    private int interceptTrimLeft;
    /**
     * 截取右侧的字节
     */
    private int interceptTrimRight;
    /**
     * 过滤字符，如"\n\r!@#$%^&*()_+|}{?><:\""
     */
    private String filterChars;

    /**
     * 需要扫描的条码类型
     */
    private int barcodeFormat;

    /**
     * 连续扫描
     */
    private boolean barcodeContinuousScan;

    /**
     * 连续扫描延迟时间(ms)
     */
    private int barcodeContinuousScanIntervalTime;
    /**
     * 连续扫描超时时间(ms)
     */
    private int barcodeContinuousScanTimeOut;
    /**
     * 是否允许扫码失败后发送失败的广播
     */
    private boolean scanFailureBroadcast;
    /**
     * 是否在调用startScan扫描时，释放扫描键
     */
    private boolean releaseScanKeyOnStartScan;
    /**
     * 是否启用扫描按键开启二维扫描功能
     */
    private boolean isEnableBarcode2D;
    /**
     * 是否启用扫描器
     */
    private boolean isEnableScanner;


    /**
     * Like every getter here, returns the field as last written by the Builder, or false if it was
     * never set.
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

    /**
     * Returns the raw int stored by the Builder; nothing here checks that it is one of the listed
     * modes, and an unset value reads as 0.
     */
    public int getOutputMode() {
        return outputMode;
    }

    /**
     * Null unless the Builder set it; nothing in this class requires the action or the key when
     * output mode is 2, so a consumer must check both itself.
     */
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

    /**
     * Both trim counts are stored as given, so negative values or counts longer than the scanned
     * text are not rejected here.
     */
    public int getInterceptTrimLeft() {
        return interceptTrimLeft;
    }

    public int getInterceptTrimRight() {
        return interceptTrimRight;
    }

    public String getFilterChars() {
        return filterChars;
    }

    /**
     * An int code for the barcode types; this class neither defines nor validates its values.
     */
    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    public boolean isBarcodeContinuousScan() {
        return barcodeContinuousScan;
    }

    /**
     * Interval and timeout are plain ints in milliseconds with no check against each other, and
     * both read 0 when the Builder never set them.
     */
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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as null when unset, while flags and
        // numbers print bare; the key names follow the field names, including isEnableBarcode2D
        // and isEnableScanner.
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

    /**
     * Fluent builder for the entity; setters may be called in any order and any number of times,
     * and the last call for a field wins.
     */
    public static class Builder {
        /**
         * Created once per Builder, so every build call returns this same instance, and setter
         * calls made after build still change the object already handed out.
         */
        private ScannerParameterEntity scannerParameterEntity = new ScannerParameterEntity();

        public Builder() {

        }

        public Builder setVibrate(boolean vibrate) {
            scannerParameterEntity.vibrate = vibrate;
            return this;
        }

        public Builder setSuccessSound(boolean successSound) {
            scannerParameterEntity.successSound = successSound;
            return this;
        }

        public Builder setReleaseScanKeyOnStopScan(boolean releaseScanKeyOnStopScan) {
            scannerParameterEntity.releaseScanKeyOnStopScan = releaseScanKeyOnStopScan;
            return this;
        }

        public Builder setFailureSound(boolean failureSound) {
            scannerParameterEntity.failureSound = failureSound;
            return this;
        }

        public Builder setEnter(boolean enter) {
            scannerParameterEntity.enter = enter;
            return this;
        }

        public Builder setTab(boolean tab) {
            scannerParameterEntity.tab = tab;
            return this;
        }

        /**
         * Stores the mode as given; choosing mode 2 does not fill in the broadcast action or key,
         * which need their own setters.
         */
        public Builder setOutputMode(int outputMode) {
            scannerParameterEntity.outputMode = outputMode;
            return this;
        }

        public Builder setScanResultBroadcastAction(String scanResultBroadcastAction) {
            scannerParameterEntity.scanResultBroadcastAction = scanResultBroadcastAction;
            return this;
        }

        public Builder setScanResultBroadcastKey(String scanResultBroadcastKey) {
            scannerParameterEntity.scanResultBroadcastKey = scanResultBroadcastKey;
            return this;
        }

        public Builder setSuffix(String suffix) {
            scannerParameterEntity.suffix = suffix;
            return this;
        }

        public Builder setPrefix(String prefix) {
            scannerParameterEntity.prefix = prefix;
            return this;
        }

        public Builder setInterceptTrimLeft(int interceptTrimLeft) {
            scannerParameterEntity.interceptTrimLeft = interceptTrimLeft;
            return this;
        }

        public Builder setInterceptTrimRight(int interceptTrimRight) {
            scannerParameterEntity.interceptTrimRight = interceptTrimRight;
            return this;
        }

        /**
         * Kept as one string, not split into separate characters here, and it may be null.
         */
        public Builder setFilterChars(String filterChars) {
            scannerParameterEntity.filterChars = filterChars;
            return this;
        }

        public Builder setBarcodeFormat(int barcodeFormat) {
            scannerParameterEntity.barcodeFormat = barcodeFormat;
            return this;
        }

        /**
         * Turning continuous scan on does not set the interval or the timeout, which stay 0 until
         * their own setters are called.
         */
        public Builder setBarcodeContinuousScan(boolean barcodeContinuousScan) {
            scannerParameterEntity.barcodeContinuousScan = barcodeContinuousScan;
            return this;
        }

        public Builder setBarcodeContinuousScanIntervalTime(int barcodeContinuousScanIntervalTime) {
            scannerParameterEntity.barcodeContinuousScanIntervalTime = barcodeContinuousScanIntervalTime;
            return this;
        }

        public Builder setBarcodeContinuousScanTimeOut(int barcodeContinuousScanTimeOut) {
            scannerParameterEntity.barcodeContinuousScanTimeOut = barcodeContinuousScanTimeOut;
            return this;
        }

        public Builder setScanFailureBroadcast(boolean scanFailureBroadcast) {
            scannerParameterEntity.scanFailureBroadcast = scanFailureBroadcast;
            return this;
        }

        public Builder setReleaseScanKeyOnStartScan(boolean releaseScanKeyOnStartScan) {
            scannerParameterEntity.releaseScanKeyOnStartScan = releaseScanKeyOnStartScan;
            return this;
        }

        /**
         * Writes the field named isEnableBarcode2D, which the getter of the same name reads back.
         */
        public Builder setEnableBarcode2D(boolean enableBarcode2D) {
            scannerParameterEntity.isEnableBarcode2D = enableBarcode2D;
            return this;
        }

        public Builder setEnableScanner(boolean enableScanner) {
            scannerParameterEntity.isEnableScanner = enableScanner;
            return this;
        }

        /**
         * Returns the Builder's own instance rather than a copy, so reusing one Builder for a
         * second configuration would also alter the first result.
         */
        public ScannerParameterEntity build() {
            return scannerParameterEntity;
        }
    }
}
