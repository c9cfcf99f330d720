/*
 * Four callbacks for a video ad: shown, failed, dismissed and rewarded.
 */
package com.fentanor.photowidget.rm.itf;

public interface ShowVideoListen {
    void onShowAds();

    void onShowError();

    void onShowDismiss();

    void onRewardAds();
}
