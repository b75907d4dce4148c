package com.baidu.platform.comapi.basestruct;

/** Stand-in for Baidu's map engine: a point, latitude first; the overlays make one and read nothing of it. */
public class GeoPoint {
    public GeoPoint(double latitude, double longitude) {
    }
}
