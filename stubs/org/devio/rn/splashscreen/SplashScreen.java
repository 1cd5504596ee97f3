package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for react-native-splash-screen's SplashScreen (it needs AppCompat, which can't be had
 * here): shows a dialog that can't be cancelled, filled with one solid colour.
 */
public class SplashScreen {
    private static final int SPLASH_COLOR = Color.rgb(0x1A, 0x3C, 0x6E);

    public static void show(Activity activity) {
        View splashView = new View(activity);
        splashView.setBackgroundColor(SPLASH_COLOR);
        Dialog splashDialog = new Dialog(activity);
        splashDialog.setContentView(splashView);
        splashDialog.setCancelable(false);
        splashDialog.show();
    }
}
