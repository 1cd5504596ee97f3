package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's ReadableMap (the native bridge can't run on a JVM): a JavaScript
 * object handed to native code.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    /** The entries, nested maps turned into HashMaps too. */
    HashMap<String, Object> toHashMap();
}
