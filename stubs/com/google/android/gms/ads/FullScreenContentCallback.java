// Stand-in for Google Mobile Ads' FullScreenContentCallback: the events of a shown full-screen ad.
// Subclasses override the events they need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    /**
     * Unlike the SDK's class, it has no onAdImpression event.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
