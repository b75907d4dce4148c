package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for Baidu's map SDK: icons from bitmaps, copied so that the source may be reused; null for none. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap.copy(bitmap.getConfig(), false));
    }
}
