package com.fentanor.photowidget.rm.itf;

/**
 * Callbacks of a full-screen ad: shown, failed to show, none to show, clicked and closed.
 */
public interface ShowAdsListen {
    void onClickAds();

    void onCloseAds();

    void onShowed();

    void onShowError();

    void onAdsIsNull();
}
