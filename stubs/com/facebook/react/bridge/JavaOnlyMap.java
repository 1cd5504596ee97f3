package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native's JavaOnlyMap (the native bridge can't run on a JVM): a ReadableMap and
 * WritableMap over a Java map. A getter on a value of another type throws
 * UnexpectedNativeTypeException, as the bridge does.
 */
public class JavaOnlyMap implements ReadableMap, WritableMap {
    private final Map<String, Object> mBackingMap;

    public JavaOnlyMap() {
        mBackingMap = new HashMap<>();
    }

    private JavaOnlyMap(Map<String, Object> map) {
        mBackingMap = new HashMap<>(map);
    }

    /** A map over the given entries; nested maps must already be ReadableMaps. */
    public static JavaOnlyMap from(Map<String, Object> map) {
        return new JavaOnlyMap(map);
    }

    private <T> T get(String name, Class<T> type) {
        Object value = mBackingMap.get(name);
        if (value != null && !type.isInstance(value)) {
            throw new UnexpectedNativeTypeException(
                    "Value for " + name + " is not a " + type.getSimpleName() + ": " + value.getClass().getSimpleName());
        }
        return type.cast(value);
    }

    @Override
    public boolean hasKey(String name) {
        return mBackingMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return get(name, String.class);
    }

    @Override
    public int getInt(String name) {
        return get(name, Number.class).intValue();
    }

    @Override
    public ReadableMap getMap(String name) {
        return get(name, ReadableMap.class);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return map;
    }

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mBackingMap.put(key, value);
    }
}
