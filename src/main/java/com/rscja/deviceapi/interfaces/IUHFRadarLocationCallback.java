package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.RadarLocationEntity;

import java.util.List;

/**
 * Receives the tags found by a radar locate and the device's heading in degrees.
 */
public interface IUHFRadarLocationCallback {
    void getLocationValue(List<RadarLocationEntity> list);

    void getAngleValue(int angle);
}
