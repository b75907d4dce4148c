package com.baidu.platform.comapi.wnplatform.d;

import android.util.Log;

/** Stand-in for Baidu's walking navigation engine: its log. */
public class a {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
