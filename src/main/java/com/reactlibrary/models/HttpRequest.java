/*
 * Holds one request for HttpUtil.sendHttpRequest. The constructor sets only the endpoint, and a
 * null body means nothing is written.
 */
package com.reactlibrary.models;

import org.json.JSONObject;

public class HttpRequest {
    public String endpoint;
    public String method = "GET";
    public String body;
    public JSONObject headers = new JSONObject();
    // milliseconds, for connecting and for reading each
    public int timeout = 60000;

    public HttpRequest(String endpoint) {
        this.endpoint = endpoint;
    }
}
