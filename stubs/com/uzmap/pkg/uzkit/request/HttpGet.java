package com.uzmap.pkg.uzkit.request;

/** Stand-in for the APICloud engine's GET request. */
public class HttpGet extends HttpRequest {
    public HttpGet(String url) {
        super(url, null);
    }
}
