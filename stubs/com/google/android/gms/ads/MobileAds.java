// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here). Initialising only
// records the call: this ad service never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
