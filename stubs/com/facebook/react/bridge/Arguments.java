package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments (the native bridge can't run on a JVM): makes the maps that
 * native code hands to JavaScript.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
