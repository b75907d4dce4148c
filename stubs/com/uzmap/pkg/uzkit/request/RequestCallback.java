package com.uzmap.pkg.uzkit.request;

/** Stand-in for the APICloud engine's HTTP callback. */
public interface RequestCallback {
    void onFinish(HttpResult result);
}
