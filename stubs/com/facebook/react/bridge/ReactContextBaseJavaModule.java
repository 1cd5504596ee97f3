package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReactContextBaseJavaModule (the native bridge can't run on a JVM): a
 * native module that keeps the context it was created with.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }
}
