/*
 * Reads and writes the refresh option index and the alarm flag under keys the caller passes in;
 * each write is applied without blocking.
 */
package com.fentanor.photowidget.ultils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Refresh interval and alarm flag on the app's default preferences, the same file TinyDB uses, so
 * AlarmReceiver reads through TinyDB what SettingActivity writes here.
 */
public class MySharePref {
    private final SharedPreferences preferences;

    public MySharePref(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns -1 when no option has been stored.
     */
    public int getPhotoRefreshIntOpt(String key) {
        // The -1 default differs from TinyDB.getInt's 0 for the same key;
        // OtherUtils.getPhotoRepeatTime maps both to the first option, 15 minutes.
        return preferences.getInt(key, -1);
    }

    public void putRefreshIntOptions(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getAlarmFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putAlarmSetFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
