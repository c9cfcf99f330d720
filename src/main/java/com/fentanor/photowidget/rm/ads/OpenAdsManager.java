/*
 * Loads and shows a single AdMob app-open ad in portrait, held by one shared instance. loadAds
 * starts a request only if the user has not paid, RmSave.isLoadAds allows it, no load is running
 * and no ad under four hours old is held. The result goes to the LoadAdsListen of that call.
 * showAds displays the held ad and drops it on dismiss or show failure, so the next loadAds can
 * fetch a fresh one. Callbacks go straight to the listeners, with no handler in between.
 */
package com.fentanor.photowidget.rm.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.itf.LoadAdsListen;
import com.fentanor.photowidget.rm.itf.ShowAdsListen;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ironsource.mediationsdk.IronSource;

import java.util.Date;

public class OpenAdsManager {
    private AppOpenAd appOpenAd;
    private boolean isLoading = false;
    private long loadTime = 0;
    private static OpenAdsManager openAds;
    /**
     * Listener of the latest accepted loadAds call; loadCallback reports to it.
     */
    private LoadAdsListen loadAdsListen;
    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(AppOpenAd ad) {
            appOpenAd = ad;
            loadTime = (new Date()).getTime();
            // The flag is cleared on both outcomes so the next loadAds can start again.
            isLoading = false;
            if (loadAdsListen != null) {
                loadAdsListen.onLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            isLoading = false;
            if (loadAdsListen != null) {
             loadAdsListen.onLoadError();
            }
        }
    };

    public static OpenAdsManager getInstance() {
        if (openAds == null) {
            openAds = new OpenAdsManager();
        }
        return openAds;
    }

    public void loadAds(Context c, LoadAdsListen loadAdsListen) {
        // Every refused call reports onLoadError, even when a fresh ad is already held, so callers
        // should check isAdAvailable before treating it as a failure.
        if (RmSave.getPay(c) || isAdAvailable() || isLoading || !RmSave.isLoadAds(c)) {
            if (loadAdsListen != null) {
                loadAdsListen.onLoadError();
            }
            return;
        }
        this.loadAdsListen = loadAdsListen;
        this.isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                c,
                c.getString(R.string.ads_open), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * The listener gets onCloseAds whether or not an ad is shown, so callers can resume their flow
     * from it.
     */
    public void showAds(Activity activity, ShowAdsListen showAdsListen) {
        if (activity.isDestroyed() || RmSave.getPay(activity)) {
            if (showAdsListen != null) {
                showAdsListen.onCloseAds();
            }
            return;
        }
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // The ad is also dropped when it fails to show, so it is not shown again and a
                    // new one can be loaded.
                    appOpenAd = null;
                    if (showAdsListen != null) {
                        showAdsListen.onCloseAds();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    appOpenAd = null;
                    if (showAdsListen != null) {
                        showAdsListen.onCloseAds();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (showAdsListen != null) {
                        showAdsListen.onClickAds();
                    }
                }
            });
            appOpenAd.show(activity);
        } else {
            if (showAdsListen != null) {
                showAdsListen.onCloseAds();
            }
        }
    }

    public boolean isAdAvailable() {
        // A held ad counts only while RmUtils.wasLoadTimeLessThanNHoursAgo accepts its load time
        // with a limit of 4 hours, where FullManager uses 1.
        return appOpenAd != null && (RmUtils.wasLoadTimeLessThanNHoursAgo(loadTime, 4));
    }

    /**
     * Forwards lifecycle events to IronSource, as FullManager does.
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
