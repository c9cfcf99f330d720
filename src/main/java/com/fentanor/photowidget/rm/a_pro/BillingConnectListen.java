/*
 * Callback interface with one no-argument method, onConnected.
 */
package com.fentanor.photowidget.rm.a_pro;

public interface BillingConnectListen {
    void onConnected();
}
