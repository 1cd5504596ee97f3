package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

/**
 * Stand-in for react-native-navigation's NavigationApplication (it needs React Native, which can't
 * run on a JVM): an Application that is a ReactApplication.
 */
public abstract class NavigationApplication extends Application implements ReactApplication {
}
