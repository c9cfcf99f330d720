/*
 * Gives every subclassing screen the same system-bar look: a navigation bar in the app's main
 * color, a white status bar, and dark bar icons where the platform supports them.
 */
package com.fentanor.photowidget;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.color_main));
        window.setStatusBarColor(Color.WHITE);

        // LAYOUT_STABLE is always set; each light-bar flag is added only from the API level that
        // defines it, API 26 for the navigation bar and API 23 for the status bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
