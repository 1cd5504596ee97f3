/*
 * Application class that supplies the React Native host. The host is created once with the
 * application and lists the packages whose native modules JavaScript can reach.
 */
package com.velrino.smbdeviceapp;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactlibrary.RNSslPinningPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {
    private final ReactNativeHost mReactNativeHost = new NavigationReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
            // MainActivityTest expects the modules in this order: SSL pinning first, then the root
            // checker.
            return Arrays.<ReactPackage>asList(
                    new RNSslPinningPackage(),
                    new RootCheckerPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
