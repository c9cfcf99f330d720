/*
 * A single callback with no arguments and no return value, signalling completion.
 */
package com.fentanor.photowidget.rm.itf;

public interface ShowAdsResult {
    void onDone();
}
