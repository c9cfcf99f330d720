/*
 * Callback interface with four no-argument methods for purchase outcomes.
 */
package com.fentanor.photowidget.rm.a_pro;

public interface MyBillingResult {
    void onPurchasesDone();

    void onPurchasesProcessing();

    void onPurchasesCancel();

    void onNotConnect();
}
