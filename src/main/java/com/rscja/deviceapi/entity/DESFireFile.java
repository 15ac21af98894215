package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.RFIDWithISO14443A.DESFireEncryptionTypekEnum;
import com.rscja.deviceapi.RFIDWithISO14443A.DESFireFileTypekEnum;

/**
 * A file of a DESFire application: its id, type, communication mode and access rights (one hex
 * digit each: read-write, change, read, write); the size of a data file, the limits of a value
 * file.
 */
public class DESFireFile {
    private final int fileNo;
    private final DESFireFileTypekEnum fileType;
    private final DESFireEncryptionTypekEnum encryptionType;
    private final String readWriteAccess;
    private final String changeAccess;
    private final String readAccess;
    private final String writeAccess;
    private int fileSize;
    private int maxValue;
    private int minValue;

    public DESFireFile(int fileNo, DESFireFileTypekEnum fileType, DESFireEncryptionTypekEnum encryptionType,
                       String readWriteAccess, String changeAccess, String readAccess, String writeAccess) {
        this.fileNo = fileNo;
        this.fileType = fileType;
        this.encryptionType = encryptionType;
        this.readWriteAccess = readWriteAccess;
        this.changeAccess = changeAccess;
        this.readAccess = readAccess;
        this.writeAccess = writeAccess;
    }

    public DESFireFileTypekEnum getFileType() {
        return fileType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
