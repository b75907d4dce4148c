package com.baidu.platform.comapi.walknavi;

import com.baidu.mapapi.map.MapView;

/** Stand-in for Baidu's walking navigation engine (not rebuilt): a() is the engine, J().a() its map view. */
public class b_2 {
    private static final b_2 engine = new b_2();
    private final MapScreen screen = new MapScreen();

    public static b_2 a() {
        return engine;
    }

    public MapScreen J() {
        return screen;
    }

    public static class MapScreen {
        private final MapView mapView = new MapView();

        public MapView a() {
            return mapView;
        }
    }
}
