package com.uzmap.pkg.uzcore;

import android.app.Activity;

/** Stand-in for the APICloud engine's page view (the host program): it only knows the Activity the page runs in. */
public class UZWebView {
    public final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }
}
