/*
 * Starts the app's navigation activity, turning off right-to-left layout for the application and
 * showing the splash screen before the base class builds the activity.
 */
package com.velrino.smbdeviceapp;

import android.os.Bundle;

import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.reactnativenavigation.NavigationActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
      // With false, right-to-left locales still lay out left to right.
      sharedI18nUtilInstance.allowRTL(getApplicationContext(), false);
       SplashScreen.show(this);
       super.onCreate(savedInstanceState);

    }

}
