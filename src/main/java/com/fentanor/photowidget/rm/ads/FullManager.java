/*
 * Keeps one shared interstitial ad ready from either AdMob or IronSource and shows it on request.
 * loadAds reads RmSave.getGoogleFist to pick which network to try first, and falls back to the
 * other network once if that fails. Each load ends by posting message 1 to the handler, which
 * clears the loading flag. Show events from both networks are posted as messages 2 and 3 and
 * forwarded to the ShowAdsListen of the latest showAds call.
 */
package com.fentanor.photowidget.rm.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.itf.ShowAdsListen;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Date;

public class FullManager {
    private InterstitialAd interstitialAd;
    private boolean isLoading = false;
    /**
     * Time in milliseconds of the last successful load from either network; isAdAvailable accepts
     * an ad only while RmUtils judges this under one hour old.
     */
    private long loadTime = 0;
    private static FullManager fullAds;
    private ShowAdsListen showAdsListen;
    /**
     * True when AdMob is tried first; it is read again at the start of each load and decides which
     * network's failure ends the fallback chain.
     */
    private boolean googleFist;
    /**
     * Kept only while IronSource is tried first, so that an IronSource failure can fall back to
     * AdMob; loadComplete clears it.
     */
    private Context c;
    // 1: loading finished, 2: ad clicked, 3: ad closed
    private final Handler.Callback callback = message -> {
        switch (message.what) {
            case 1:
                // Ends the current load, so the next loadAds call may start another.
                loadComplete();
                break;
            case 2:
                if (showAdsListen != null) {
                    showAdsListen.onClickAds();
                }
                break;
            case 3:
                if (showAdsListen != null) {
                    showAdsListen.onCloseAds();
                }
                break;
        }

        return true;
    };
    private final Handler handler = new Handler(callback);
    private final InterstitialAdLoadCallback listenAdmob = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            FullManager.this.interstitialAd = interstitialAd;
            loadTime = (new Date()).getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // If AdMob was tried first, IronSource is tried next; if AdMob was the fallback, the
            // load ends here.
            if (googleFist) loadIrcAds();
            else handler.sendEmptyMessage(1);
        }
    };
    private final InterstitialListener loadIrcCallback = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            loadTime = (new Date()).getTime();
            handler.sendEmptyMessage(1);
        }


        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            // With googleFist true IronSource was already the fallback, so the chain ends;
            // otherwise AdMob is tried with the saved context.
            if (googleFist) handler.sendEmptyMessage(1);
            else {
                if (c != null) loadGoogleAds(c);
                else handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onInterstitialAdClicked() {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Creates the instance on the first call, and its Handler binds to the calling thread's
     * looper, so that first call must come from a thread with a looper, normally the main thread.
     */
    public static FullManager getInstance() {
        if (fullAds == null) {
            fullAds = new FullManager();
        }
        return fullAds;
    }

    /**
     * Example: with getGoogleFist false, IronSource loads first; if it fails, loadGoogleAds(c)
     * runs with the saved context, and if that fails too, message 1 ends the load with no ad.
     * Calls made while a load runs or a fresh ad is held do nothing.
     */
    public void loadAds(Context c) {
        // Paying users get no ads, so the load ends at once.
        if (RmSave.getPay(c)) {
            loadComplete();
            return;
        }
        if (!isAdAvailable() && !isLoading) {
            isLoading = true;
            googleFist = RmSave.getGoogleFist(c);
            if (googleFist) loadGoogleAds(c);
            else {
                this.c = c;
                loadIrcAds();
            }
        }
    }

    private void loadGoogleAds(Context c) {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(c, c.getString(R.string.ads_full), request, listenAdmob);
    }

    private void loadIrcAds() {
        // An IronSource ad that is already cached counts as loaded, and no new request is made.
        if (IronSource.isInterstitialReady()){
            handler.sendEmptyMessage(1);
            return;
        }
        // The listener is set before loading so that ready and failed events reach this class.
        IronSource.setInterstitialListener(loadIrcCallback);
        IronSource.loadInterstitial();
    }

    private void loadComplete() {
        isLoading = false;
        c = null;
    }

    /**
     * The listener gets onCloseAds whether or not an ad appears. It comes directly when nothing
     * can be shown, or through message 3 after the ad closes or fails to show, so callers can
     * continue their flow from that callback.
     */
    public void showAds(Activity activity, ShowAdsListen showAdsListen) {
        if (activity.isDestroyed() || RmSave.getPay(activity)) {
            if (showAdsListen != null) {
                showAdsListen.onCloseAds();
            }
            return;
        }
        // Stored for the handler, so a later call replaces the listener passed in an earlier one.
        this.showAdsListen = showAdsListen;
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Dropping the shown ad lets the next loadAds fetch a new one, unless
                    // IronSource still reports an ad ready.
                    interstitialAd = null;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    handler.sendEmptyMessage(2);
                }
            });
            interstitialAd.show(activity);
        } else {
            if (IronSource.isInterstitialReady()) {
                // Routes IronSource show, click and close events to this class's handler before
                // the ad is shown.
                IronSource.setInterstitialListener(loadIrcCallback);
                IronSource.showInterstitial();
            } else {
                // With nothing to show, the listener is closed at once so the caller is not left
                // waiting.
                if (this.showAdsListen != null) {
                    this.showAdsListen.onCloseAds();
                }
            }
        }
    }

    public boolean isAdAvailable() {
        return ((interstitialAd != null) || (IronSource.isInterstitialReady())) && (RmUtils.wasLoadTimeLessThanNHoursAgo(loadTime, 1));
    }

    /**
     * IronSource needs activity lifecycle events, so call these from the host activity's onResume
     * and onPause.
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
