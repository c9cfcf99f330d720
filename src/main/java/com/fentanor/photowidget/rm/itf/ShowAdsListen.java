package com.fentanor.photowidget.rm.itf;

/**
 * Callback for a click on a shown ad and its closing.
 */
public interface ShowAdsListen {
    void onClickAds();

    void onCloseAds();

    void onShowed();

    void onShowError();

    void onAdsIsNull();
}
