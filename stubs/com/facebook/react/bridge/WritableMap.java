package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap (the native bridge can't run on a JVM): a map that native
 * code fills and hands back to JavaScript.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putMap(String key, ReadableMap value);
}
