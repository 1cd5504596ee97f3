package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule (the native bridge can't run on a JVM): a module that
 * JavaScript reaches by its name.
 */
public interface NativeModule {
    String getName();
}
