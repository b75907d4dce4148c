/*
 * Draws route-guide markers on a map overlay from parallel coordinate and kind arrays. The list
 * method clears the overlay, then for each point fills a shared Bundle and hands it to the
 * single-marker method. That method inflates a marker layout, sets its two images, renders the
 * view to a bitmap and adds a marker with that bitmap as its icon. The constructor is private, and
 * the single instance lives in a holder class reached through b().
 */
package com.baidu.platform.comapi.wnplatform.h;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.baidu.platform.comapi.walknavi.b_2;
import com.wawaxccoach.Android.R;

public class a extends ItemizedOverlay {

    private View markerView;
    private ImageView upImage;
    private ImageView downImage;
    private Context context;

    /**
     * The holder class is loaded on the first call, so the instance is built lazily and only once,
     * by the JVM's class initialization.
     */
    public static a b() {
        return Holder.INSTANCE;
    }

    private a() {
        super(null, b_2.a().J().a());
    }

    /**
     * x, y and types are read at the same index, so y and types must be at least as long as x or
     * the loop throws. A kind number outside RouteGuideKind's range skips that point: with 3
     * kinds, a types value of 3 adds no marker. The Bundle is reused, and each put overwrites the
     * previous point's values.
     */
    public void a(Context ctx, int[] x, int[] y, int[] types) {
        this.context = ctx;
        Bundle bundle = new Bundle();
        this.removeAll();

        for(int i = 0; i < x.length; ++i) {
            bundle.putDouble("x", x[i]);
            bundle.putDouble("y", y[i]);
            if(types[i] < RouteGuideKind.values().length) {
                RouteGuideKind routeKind = RouteGuideKind.values()[types[i]];
                int[] imgId = com.baidu.platform.comapi.walknavi.g.b.c.a(routeKind);
                bundle.putInt("upResId", imgId[0]);
                bundle.putInt("downResId", imgId[1]);
                this.a(ctx, bundle);
            }
        }

    }

    public void a(Context context, Bundle bundle) {
        double dx = bundle.getDouble("x");
        double dy = bundle.getDouble("y");
        int upResId = bundle.getInt("upResId");
        int downResId = bundle.getInt("downResId");
        // x is taken as longitude and y as latitude, so LatLng gets y first.
        LatLng point = new LatLng(dy, dx);
        MarkerOptions ooA = new MarkerOptions();
        BitmapDescriptor icon = this.a(context, upResId, downResId);
        if(icon != null) {
            ooA.icon(icon);
            ooA.position(point);
            this.addItem(ooA);
        }
    }
    private BitmapDescriptor a(Context context, int upResId, int downResId){
        try{
            // context must be an Activity. Any other Context throws here, which is caught and
            // gives null. markerView, upImage and downImage hold only the last drawn view.
            markerView = ((Activity) context).getLayoutInflater().inflate(R.layout.route_guide_marker, null);
            upImage = markerView.findViewById(R.id.layout_version_2);
            upImage.setImageResource(upResId);
            downImage = markerView.findViewById(com.apicloud.baidumap.R.id.leftImage);
            downImage.setImageResource(downResId);
            markerView.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the view report its own size, and laying it out at that size before
            // building the cache gives a bitmap of the marker's natural dimensions.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            markerView.measure(width, height);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.buildDrawingCache();
            return BitmapDescriptorFactory.fromBitmap(markerView.getDrawingCache());
        }catch(Exception e){
            return null;
        }
    }

    private static class Holder {
        static final a INSTANCE = new a();
    }
}
