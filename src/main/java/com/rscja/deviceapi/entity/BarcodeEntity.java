/*
 * Holds the result of one scan as plain fields set one by one by whoever decodes it. The
 * two-argument constructor sets only the result code and decode time, so the text, bytes,
 * symbology and name stay null or 0 until their setters run. aimId and errCode have setters but no
 * getters, so they can be written but never read back through this class.
 */
package com.rscja.deviceapi.entity;

/**
 * The result of one barcode scan: the result code, the decoded data as text and bytes, the
 * symbology and its name, the AIM ID, the decode time in ms and the decoder's error code.
 */
public class BarcodeEntity {
    private int resultCode;
    private String barcodeData;
    /**
     * Stored as given: the setter and getter pass the same array reference, so later changes to
     * that array by a caller show through here.
     */
    private byte[] barcodeBytesData;
    private int barcodeSymbology;
    private String barcodeName;
    private String aimId;
    private int decodeTime;
    private int errCode;

    public BarcodeEntity() {
    }

    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public byte[] getBarcodeBytesData() {
        return barcodeBytesData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    public int getBarcodeSymbology() {
        return barcodeSymbology;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }

    public String getBarcodeName() {
        return barcodeName;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }

    public void setAimId(String aimId) {
        this.aimId = aimId;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
