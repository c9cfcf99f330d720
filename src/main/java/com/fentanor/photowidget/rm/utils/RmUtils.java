/*
 * Small helpers for the ad code: fetching a text page, testing whether a time is recent, checking
 * whether a package is installed and opening a store page through ActivityAds.
 */
package com.fentanor.photowidget.rm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fentanor.photowidget.myads.ActivityAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

public class RmUtils {

    /**
     * The body of the page at this address, or null on any error or an empty body. Blocks, so it
     * must run off the main thread.
     */
    public static String getTextWithUrl(String link) {
        StringBuilder result = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(link).openStream()))) {
            String str;
            // readLine drops each line ending and the lines are joined with single newlines, so
            // the result has no trailing newline and CRLF bodies come back with LF.
            while ((str = in.readLine()) != null) {
                if (result.length() > 0)
                    result.append('\n');
                result.append(str);
            }
        } catch (Exception e) {
            return null;
        }
        return result.length() > 0 ? result.toString() : null;
    }

    /**
     * True while less than numHours hours have passed since loadTime (milliseconds).
     */
    public static boolean wasLoadTimeLessThanNHoursAgo(long loadTime, long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // With numHours 1 the limit is 3,600,000 ms; a loadTime in the future gives a negative
        // difference and so true.
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package, as the ads list does.
     */
    public static void ratePkg(Context context, String pkg) {
        ActivityAds.ratePkg(context, pkg);
    }
}
