/*
 * Runs the overlays reached through a.b() and c.b() in a Robolectric Activity. Each call passes
 * three parallel int arrays, and the tests read back the resulting markers through getAllItem. The
 * first array comes back as longitude and the second as latitude. The tests expect a later call to
 * replace the markers rather than add to them.
 */
package com.baidu.platform.comapi.wnplatform.h;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.baidu.mapapi.map.MarkerOptions;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkerOverlayTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void routeGuideMarkersForEachKnownKind() {
        // Three points whose third values are 0, 3 and 4. Only two markers are expected back, so
        // one of these values must yield none.
        a.b().a(activity, new int[]{116, 117, 118}, new int[]{39, 40, 41}, new int[]{0, 3, 4});
        assertEquals(2, a.b().getAllItem().size());
        MarkerOptions first = a.b().getAllItem().get(0);
        // A delta of 0 works because the ints reach LatLng unchanged, with the second array as
        // latitude.
        assertEquals(39, first.getPosition().latitude, 0);
        assertEquals(116, first.getPosition().longitude, 0);
        // The kind's up icon beside its down icon.
        Bitmap icon = first.getIcon().getBitmap();
        assertEquals(48, icon.getWidth());
        // The left and right halves of the 48-pixel icon must differ in colour. The second
        // marker's right half must differ from the first's.
        assertEquals(0xff78dc78, icon.getPixel(5, 5));
        assertEquals(0xff146e14, icon.getPixel(30, 5));
        assertEquals(0xffa01414, a.b().getAllItem().get(1).getIcon().getBitmap().getPixel(30, 5));

        // A single point must leave exactly one marker, so the earlier two have to be cleared.
        a.b().a(activity, new int[]{120}, new int[]{30}, new int[]{1});
        assertEquals(1, a.b().getAllItem().size());
        assertEquals(30, a.b().getAllItem().get(0).getPosition().latitude, 0);
    }

    private String waypointText(int mode) throws Exception {
        // The system property stays set for the rest of the JVM, so each call sets the mode it
        // needs.
        System.setProperty("walknavi.mode", "" + mode);
        c.b().a(activity, new int[]{116, 117}, new int[]{39, 40}, new int[]{1, 2});
        assertEquals(2, c.b().getAllItem().size());
        assertEquals(40, c.b().getAllItem().get(1).getPosition().latitude, 0);
        // The label is read from c's private numberText field by reflection.
        Field label = c.class.getDeclaredField("numberText");
        label.setAccessible(true);
        return ((TextView) label.get(c.b())).getText().toString();
    }

    @Test
    public void waypointShowsItsNumberOnlyInMode2() throws Exception {
        // In mode 2 the label is the last point's third value, 2. Mode 1 gives a fixed character
        // instead.
        assertEquals("2", waypointText(2));
        assertEquals("途", waypointText(1));
    }

    @Test
    public void aContextThatIsNoActivityAddsNoMarker() {
        // The application context is not an Activity, and with it both overlays must end up
        // holding no markers.
        a.b().a(RuntimeEnvironment.getApplication(), new int[]{116}, new int[]{39}, new int[]{0});
        c.b().a(RuntimeEnvironment.getApplication(), new int[]{116}, new int[]{39}, new int[]{1});
        assertEquals(0, a.b().getAllItem().size());
        assertEquals(0, c.b().getAllItem().size());
    }
}
