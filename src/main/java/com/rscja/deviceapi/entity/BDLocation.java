package com.rscja.deviceapi.entity;

/**
 * A fix of the satellite receiver: latitude and longitude in degrees (south and west negative),
 * altitude in metres (0 when the sentence gave none) and the talker of the sentence ("GP", "BD",
 * "GN"...).
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final String type;

    public BDLocation(double latitude, double longitude, double altitude, String type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.type = type;
    }

    public BDLocation(double latitude, double longitude, String type) {
        this(latitude, longitude, 0, type);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BDLocation)) {
            return false;
        }
        BDLocation l = (BDLocation) o;
        return latitude == l.latitude && longitude == l.longitude && altitude == l.altitude
                && java.util.Objects.equals(type, l.type);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(latitude, longitude, altitude, type);
    }
}
