package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager (React Native can't run on a JVM): makes the native views
 * of a JavaScript component.
 */
public abstract class ViewManager {
}
