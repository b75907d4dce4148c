/*
 * Draws numbered waypoint markers on a map overlay. The list method clears the overlay and, for
 * each point, fills a shared Bundle with the coordinates and index. It passes that Bundle to the
 * single-marker method, which logs the point, renders a marker layout with a text label into a
 * bitmap and adds it as the icon at the point. One lazily built instance is reached through b().
 */
package com.baidu.platform.comapi.wnplatform.h;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apicloud.uzuibdface.R;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.walknavi.b_2;
import com.baidu.platform.comapi.wnplatform.a_2;

public class c extends ItemizedOverlay {

    private View markerView;
    private TextView numberText;
    private ImageView iconImage;
    private Context context;

    public static c b() {
        return Holder.INSTANCE;
    }

    private c() {
        super(null, b_2.a().J().a());
    }

    /**
     * x, y and index are read at the same position, so y and index must be at least as long as x
     * or the loop throws. x is used as longitude and y as latitude.
     */
    public void a(Context ctx, int[] x, int[] y, int[] index) {
        this.context = ctx;
        Bundle bundle = new Bundle();
        this.removeAll();

        for(int i = 0; i < x.length; i++) {
            bundle.putDouble("x", x[i]);
            bundle.putDouble("y", y[i]);
            bundle.putInt("index", index[i]);
            this.a(ctx, bundle);
        }
    }
    private void a(Context context, Bundle bundle) {
        double dx = bundle.getDouble("x");
        double dy = bundle.getDouble("y");
        int index = bundle.getInt("index");
        com.baidu.platform.comapi.wnplatform.d.a.a("tag", "addItem:lng:" + dx + "lat:" + dy + "index:" + index);
        LatLng point = new LatLng(dy, dx);
        MarkerOptions ooA = new MarkerOptions();
        BitmapDescriptor icon = this.a(context, index);
        // A render failure, such as a Context that is not an Activity, yields null and the point
        // is skipped.
        if(icon != null) {
            ooA.icon(icon);
            ooA.position(point);
            this.addItem(ooA);
        }
    }
    private BitmapDescriptor a(Context context, int index){
        try{
            markerView = ((Activity) context).getLayoutInflater().inflate(R.layout.waypoint_marker, null);
            numberText = markerView.findViewById(R.id.layout_active_type);
            iconImage = markerView.findViewById(com.uichatbox.R.id.item_text);
            // The label is the index as text when a_2.a().h() returns 2, for example "3" for index
            // 3. Otherwise it is a fixed character, so every marker then shows the same label.
            if(a_2.a().h() == 2){
                numberText.setText(""+index);
            }else{
                numberText.setText("途");
            }
            markerView.setDrawingCacheEnabled(true);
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
        static final c INSTANCE = new c();
    }
}
