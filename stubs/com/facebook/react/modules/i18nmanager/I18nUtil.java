package com.facebook.react.modules.i18nmanager;

import android.content.Context;

/**
 * Stand-in for React Native's I18nUtil (React Native can't run on a JVM): keeps whether the app
 * allows a right-to-left layout in the app's SharedPreferences.
 */
public class I18nUtil {
    private static final String SHARED_PREFS_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil";
    private static final String KEY_FOR_PREFS_ALLOWRTL = "allowRTL";
    private static final I18nUtil sharedI18nUtilInstance = new I18nUtil();

    private I18nUtil() {
    }

    public static I18nUtil getInstance() {
        return sharedI18nUtilInstance;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_FOR_PREFS_ALLOWRTL, allowRTL).apply();
    }
}
