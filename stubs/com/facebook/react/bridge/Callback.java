package com.facebook.react.bridge;

/**
 * Stand-in for React Native's bridge Callback (the native bridge can't run on a JVM): the function
 * that JavaScript passes to a native method.
 */
public interface Callback {
    void invoke(Object... args);
}
