/*
 * Keeps the app's ad and purchase state in one private preferences file: MyBilling's paid flag,
 * the time of the last ad click, which pauses ads for an hour, two remote configs stored as JSON
 * text and read back with Gson, and a JSON list of clicked promoted packages. Writes go through
 * apply, so they reach memory at once and disk later. Readers turn missing or unreadable JSON into
 * defaults instead of errors.
 */
package com.fentanor.photowidget.rm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentanor.photowidget.rm.nativenew.AdsNativeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Paid flag, ad click time, the remote ad configs and the promoted apps already clicked.
 */
public class RmSave {
    private static final String PREF_NAME = "rm_save";
    private static final String KEY_PAY = "key_pay";
    private static final String KEY_TIME_ADS_CLICK = "key_time_ads_click";
    private static final String KEY_FIST = "key_fist";
    private static final String KEY_NATIVE = "key_native";
    private static final String KEY_APP_CLICK = "key_app_click";
    /**
     * The cross-promotion config (AdsNativeItem as JSON), on the same host as RmManager's config.
     */
    public static final String LINK_NATIVE = "https://config.example/native_qc.txt?dl=0";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPay(Context context) {
        // False until putPay(true) has run on this install.
        return pref(context).getBoolean(KEY_PAY, false);
    }

    /**
     * Set by MyBilling once a purchase is done.
     */
    public static void putPay(Context context, boolean pay) {
        pref(context).edit().putBoolean(KEY_PAY, pay).apply();
    }

    /**
     * False while the last ad click is less than an hour old.
     */
    public static boolean isLoadAds(Context context) {
        // A missing click time reads as 0, hours in the past, so ads load. A click 30 minutes ago
        // gives a difference of 1,800,000 ms, below the 3,600,000 ms limit, so they don't.
        return !RmUtils.wasLoadTimeLessThanNHoursAgo(pref(context).getLong(KEY_TIME_ADS_CLICK, 0), 1);
    }

    public static void putTimeAdsClick(Context context) {
        pref(context).edit().putLong(KEY_TIME_ADS_CLICK, System.currentTimeMillis()).apply();
    }

    /**
     * Stores the remote ad config; null (nothing fetched) keeps the stored one.
     */
    public static void putFist(Context context, String text) {
        if (text != null)
            pref(context).edit().putString(KEY_FIST, text).apply();
    }

    /**
     * Whether AdMob is tried before IronSource in the device's country; AdMob first when there is
     * no usable config.
     */
    public static boolean getGoogleFist(Context context) {
        String text = pref(context).getString(KEY_FIST, null);
        if (text == null)
            return true;
        try {
            // Malformed text makes Gson throw and a JSON null makes it return null; both give
            // true.
            ItemFist itemFist = new Gson().fromJson(text, ItemFist.class);
            if (itemFist == null)
                return true;
            // The country of the default locale decides the answer.
            return itemFist.googleFist(Locale.getDefault().getCountry());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Fetches the cross-promotion config on its own thread and stores it when one came.
     */
    public static void putNativeAds(Context context) {
        // Only the application context goes to the thread, so it does not hold on to an activity
        // that may be gone before the fetch ends.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            // A failed or empty fetch gives null and leaves the earlier config in place.
            String text = RmUtils.getTextWithUrl(LINK_NATIVE);
            if (text != null)
                pref(appContext).edit().putString(KEY_NATIVE, text).apply();
        }).start();
    }

    /**
     * The stored cross-promotion config, or null when there is none or it cannot be read.
     */
    public static AdsNativeItem getItemNative(Context context) {
        String text = pref(context).getString(KEY_NATIVE, null);
        if (text == null)
            return null;
        try {
            return new Gson().fromJson(text, AdsNativeItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Packages of the promoted apps the user has clicked.
     */
    public static ArrayList<String> arrAppClick(Context context) {
        String text = pref(context).getString(KEY_APP_CLICK, null);
        if (text == null)
            return new ArrayList<>();
        // The anonymous TypeToken keeps the element type, so Gson builds an ArrayList of strings.
        return new Gson().fromJson(text, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void putAppClick(Context context, String pkg) {
        ArrayList<String> arr = arrAppClick(context);
        // Read, add, write: a package already in the list is not stored twice.
        if (!arr.contains(pkg)) {
            arr.add(pkg);
            pref(context).edit().putString(KEY_APP_CLICK, new Gson().toJson(arr)).apply();
        }
    }
}
