package com.baidu.mapapi.map;

/** Stand-in for Baidu's map view (a renderer, not rebuilt). */
public class MapView {
}
