package com.facebook.react.bridge;

/**
 * Stand-in for React Native's UnexpectedNativeTypeException (the native bridge can't run on a JVM):
 * a value read from a map as a type that it doesn't have.
 */
public class UnexpectedNativeTypeException extends RuntimeException {
    public UnexpectedNativeTypeException(String message) {
        super(message);
    }
}
