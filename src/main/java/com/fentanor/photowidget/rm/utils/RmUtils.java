package com.fentanor.photowidget.rm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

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
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package.
     */
    public static void ratePkg(Context context, String pkg) {
        if (pkg == null)
            return;
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from a context that is not an activity.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
        }
    }
}
