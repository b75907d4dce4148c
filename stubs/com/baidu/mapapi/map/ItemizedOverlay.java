package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Baidu's map SDK (a renderer, not rebuilt): an overlay that holds the markers it is given. */
public class ItemizedOverlay {
    private final List<MarkerOptions> items = new ArrayList<>();

    /**
     * Both arguments are ignored here, unlike Baidu's overlay, which draws its items on the given
     * map view.
     */
    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
    }

    public void addItem(MarkerOptions item) {
        items.add(item);
    }

    public void removeAll() {
        items.clear();
    }

    public List<MarkerOptions> getAllItem() {
        return items;
    }
}
