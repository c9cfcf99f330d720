// Stand-in for IronSource's mediation SDK entry point (not served here): an interstitial service
// that never fills. A load reports failure to the listener on the main looper, as the SDK calls
// back asynchronously; no interstitial is ever ready.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    // The error codes this stand-in reports: nothing to load, nothing ready to show.
    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    private static final int ERROR_CODE_SHOW_NOT_READY = 520;

    private static String appKey;
    private static InterstitialListener interstitialListener;

    /**
     * Only stores the key here, where the IronSource SDK starts its own initialisation.
     */
    public static void init(Activity activity, String appKey) {
        IronSource.appKey = appKey;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        report(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"), true);
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        report(new IronSourceError(ERROR_CODE_SHOW_NOT_READY, "No interstitial is ready"), false);
    }

    // Nothing is shown, so there is no activity lifecycle to follow.
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void report(IronSourceError error, boolean load) {
        InterstitialListener listener = interstitialListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (load) {
                listener.onInterstitialAdLoadFailed(error);
            } else {
                listener.onInterstitialAdShowFailed(error);
            }
        });
    }
}
