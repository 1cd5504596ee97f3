package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication (React Native can't run on a JVM): an Application
 * that gives React Native its host.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
