/*
 * Starts MainActivity under Robolectric and checks the app's wiring. The application must be
 * MainApplication, a dialog must be showing at start, and right-to-left layout must be turned off
 * in React Native's I18nUtil preferences. The host's packages must yield exactly the modules
 * RNSslPinning and RootChecker.
 */
package com.velrino.smbdeviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsWithItsNativeModules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application application = activity.getApplication();
        assertTrue(application instanceof MainApplication);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The lookup defaults to true when the key is absent, so the assertion passes only if the
        // app has written false.
        assertFalse(application.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil",
                Context.MODE_PRIVATE).getBoolean("allowRTL", true));

        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<String> moduleNames = new ArrayList<>();
        for (ReactPackage reactPackage : ((MainApplication) application).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                moduleNames.add(module.getName());
            }
        }
        // The order follows MainApplication's package list.
        assertEquals(Arrays.asList("RNSslPinning", "RootChecker"), moduleNames);
    }
}
