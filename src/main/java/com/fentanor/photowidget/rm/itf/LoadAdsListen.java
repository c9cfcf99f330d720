/*
 * Callback pair that reports whether an ad load succeeded or failed.
 */
package com.fentanor.photowidget.rm.itf;

public interface LoadAdsListen {
    void onLoaded();

    void onLoadError();
}
