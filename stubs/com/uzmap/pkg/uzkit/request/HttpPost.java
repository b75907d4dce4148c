package com.uzmap.pkg.uzkit.request;

/** Stand-in for the APICloud engine's POST request, sending its params as a form. */
public class HttpPost extends HttpRequest {
    public HttpPost(String url, HttpParams params) {
        super(url, params);
    }
}
