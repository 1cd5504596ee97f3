/*
 * A contract for writing an object to a JSONObject and reading it back.
 */
package com.reactlibrary.fingerprint;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONable {
    public JSONObject toJSONObject() throws JSONException;
    public void fromJSONObject(JSONObject jsonObject) throws JSONException;
}
