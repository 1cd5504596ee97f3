package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.reactnativenavigation.NavigationApplication;

/**
 * Stand-in for react-native-navigation's NavigationReactNativeHost (it needs React Native, which
 * can't run on a JVM): the ReactNativeHost of a NavigationApplication.
 */
public abstract class NavigationReactNativeHost extends ReactNativeHost {
    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
