package com.uzmap.pkg.uzkit.request;

/** Stand-in for the APICloud engine's request base: a url, form params for a POST, and the callback. */
public abstract class HttpRequest {
    final String url;
    final HttpParams params;
    RequestCallback callback;

    HttpRequest(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
