/*
 * Converts a React Native ReadableMap into a JSONObject through the map's HashMap form; the class
 * has no instances.
 */
package com.reactlibrary.utils;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

public class JsonUtil {

    private JsonUtil() {
    }

    public static JSONObject convertReadableMapToJson(ReadableMap readableMap) {
        return new JSONObject(readableMap.toHashMap());
    }
}
