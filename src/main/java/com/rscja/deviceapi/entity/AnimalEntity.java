package com.rscja.deviceapi.entity;

/**
 * An FDX-B animal tag: its country code, national id, and the reader's data of it as hex.
 */
public class AnimalEntity {
    private final String countryCode;
    private final String nationalId;
    private final String rawData;

    public AnimalEntity(String countryCode, String nationalId, String rawData) {
        this.countryCode = countryCode;
        this.nationalId = nationalId;
        this.rawData = rawData;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getNationalId() {
        return nationalId;
    }
}
