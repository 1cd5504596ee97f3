package com.reactnativenavigation;

import android.app.Activity;

/**
 * Stand-in for react-native-navigation's NavigationActivity (it needs AppCompat and React Native,
 * which can't run on a JVM): a plain Activity.
 */
public class NavigationActivity extends Activity {
}
