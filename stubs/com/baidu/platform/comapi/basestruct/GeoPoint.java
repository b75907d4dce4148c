package com.baidu.platform.comapi.basestruct;

/** Stand-in for Baidu's map engine: a point, latitude first. */
public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
