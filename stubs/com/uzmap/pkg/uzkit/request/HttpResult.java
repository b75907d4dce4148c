package com.uzmap.pkg.uzkit.request;

/** Stand-in for the APICloud engine's HTTP result: the response body. */
public class HttpResult {
    public String data;
}
