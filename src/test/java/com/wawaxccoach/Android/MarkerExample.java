/*
 * Has no assertions and only prints. It throws if any of the four properties is missing, because
 * ints reads each one unguarded. Both overlays get the same x and y arrays and differ only in the
 * third array.
 */
package com.wawaxccoach.Android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.platform.comapi.wnplatform.h.a;
import com.baidu.platform.comapi.wnplatform.h.c;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation engine's part, under Robolectric: the route-guide overlay a and the waypoint
 * overlay c get the points -Dx (longitudes) and -Dy (latitudes), with the guide kinds -Dtypes and
 * the numbers -Dindex; the markers that each holds are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerExample {
    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        a.b().a(activity, ints("x"), ints("y"), ints("types"));
        c.b().a(activity, ints("x"), ints("y"), ints("index"));
        print("a", a.b());
        print("c", c.b());
    }

    private static int[] ints(String name) {
        // Splits on commas and trims each part, so "116, 117" gives {116, 117}. A non-number
        // throws NumberFormatException.
        return Arrays.stream(System.getProperty(name).split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    /**
     * Takes the raw ItemizedOverlay so one method can print both a.b() and c.b().
     */
    private static void print(String overlay, ItemizedOverlay markers) {
        for (MarkerOptions marker : markers.getAllItem()) {
            Bitmap icon = marker.getIcon().getBitmap();
            // Prints one line per marker, e.g. "a: lat 39.0, lng 116.0, icon …", because the ints
            // are printed as doubles.
            System.out.println(overlay + ": lat " + marker.getPosition().latitude + ", lng " + marker.getPosition().longitude
                    + ", icon " + icon.getWidth() + "x" + icon.getHeight());
        }
    }
}
