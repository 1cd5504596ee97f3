/*
 * Result of HttpUtil.sendHttpRequest: the status, a text body and a React map of headers.
 */
package com.reactlibrary.models;

import com.facebook.react.bridge.WritableMap;

public class HttpResponse {
    public int statusCode;
    public String statusText;
    public String bodyString;
    public WritableMap headers;
}
