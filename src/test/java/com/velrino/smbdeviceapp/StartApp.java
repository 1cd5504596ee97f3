/*
 * The test builds the activity and gathers every native module of the application's packages by
 * name. It then handles the call file one line at a time: it finds the @ReactMethod by reflection,
 * converts the JSON arguments to what React would pass, and appends a RecordingCallback as the
 * last argument. It invokes the method and waits for the callback before printing, so each call
 * finishes before the next line is read.
 */
package com.velrino.smbdeviceapp;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.reactlibrary.RecordingCallback;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays React Native and the app's JavaScript: it creates the
 * native modules of the application's packages and makes the calls of the file named by -Dcalls,
 * one a line ("Module.method" and a JSON array of the arguments before the callback), printing
 * each callback's arguments. Surefire runs it only when named: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : ((ReactApplication) activity.getApplication()).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // A later module with the same name replaces an earlier one.
                modules.put(module.getName(), module);
            }
        }

        // The calls property must name a readable file; without -Dcalls, Paths.get receives null
        // and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Text after the first space is the argument array, so a line with no space, such as
            // "RootChecker.isDeviceRooted", is called with [].
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            JSONArray jsArgs = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            // The text before the first dot names the module; a call with no dot makes indexOf
            // return -1, and substring throws.
            NativeModule module = modules.get(call.substring(0, call.indexOf('.')));
            Method method = reactMethod(module, call.substring(call.indexOf('.') + 1), call);

            // One slot more than the JSON arguments, for the callback; if the method takes a
            // different number of parameters, invoke throws.
            Object[] args = new Object[jsArgs.length() + 1];
            for (int i = 0; i < jsArgs.length(); i++) {
                args[i] = fromJs(jsArgs.get(i));
            }
            RecordingCallback callback = new RecordingCallback();
            args[args.length - 1] = callback;
            method.invoke(module, args);

            JSONArray result = new JSONArray();
            for (Object arg : callback.await()) {
                // Maps become JSON objects and null becomes JSON null, so the printed array is
                // valid JSON; other values are put as they are.
                result.put(arg instanceof ReadableMap ? new JSONObject(((ReadableMap) arg).toHashMap())
                        : arg == null ? JSONObject.NULL : arg);
            }
            System.out.println(call + " -> " + result);
        }
    }

    private static Method reactMethod(NativeModule module, String name, String call) {
        if (module != null) {
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no native method " + call);
    }

    /**
     * Turns JSON objects into JavaOnlyMap recursively, so {"a":{"b":1}} becomes a map holding a
     * map; JSONArray values pass through unconverted.
     */
    private static Object fromJs(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJs(object.get(key)));
            }
            return JavaOnlyMap.from(map);
        }
        // JSONObject.NULL becomes Java null, the value a native method receives for a JavaScript
        // null.
        return value == JSONObject.NULL ? null : value;
    }
}
