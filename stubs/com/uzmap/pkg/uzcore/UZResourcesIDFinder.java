package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the APICloud engine's resource finder: the app's resource ids by name. */
public class UZResourcesIDFinder {
    public static int getResLayoutID(String name) {
        Context app = ActivityThread.currentApplication();
        return app.getResources().getIdentifier(name, "layout", app.getPackageName());
    }
}
