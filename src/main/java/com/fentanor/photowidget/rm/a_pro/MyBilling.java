/*
 * Buys one in-app product with the billing client and records success in RmSave. The constructor
 * connects and calls onConnected only when setup succeeds. makePurchase stores the product id and
 * callback in fields, looks the product up and opens the purchase flow. The store then answers on
 * purchasesUpdatedListener, which hands each purchase to handlePurchase, so the fields set by the
 * latest makePurchase decide which purchase counts and who is told. onDestroy ends the connection.
 */
package com.fentanor.photowidget.rm.a_pro;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.fentanor.photowidget.rm.utils.RmSave;

import java.util.Collections;
import java.util.List;

/**
 * One in-app product bought through the store's billing client. Only a purchase the store reports
 * as PURCHASED sets the paid flag; without a store connection a purchase reports onNotConnect.
 */
public class MyBilling {
    private final Activity activity;
    private final BillingConnectListen billingConnectListen;
    private final BillingClient billingClient;
    /**
     * Replaced on every makePurchase and read by the purchase listener and handlePurchase, so only
     * the latest caller hears the outcome.
     */
    private MyBillingResult myBillingResult;
    /**
     * Null until makePurchase runs; while it is null, no purchase matches in handlePurchase.
     */
    private String productId;

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            // Any non-OK response, including a user cancel, or an OK with no purchase list, is
            // reported as a cancel.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (myBillingResult != null) {
                myBillingResult.onPurchasesCancel();
            }
        }
    };

    public MyBilling(Activity activity, BillingConnectListen billingConnectListen) {
        this.activity = activity;
        this.billingConnectListen = billingConnectListen;
        // Enabling pending purchases lets handlePurchase see the PENDING state and report it as
        // processing.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && MyBilling.this.billingConnectListen != null) {
                    MyBilling.this.billingConnectListen.onConnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks the product up and opens the store's purchase flow. The outcome arrives through
     * result, which may be null.
     */
    public void makePurchase(String productId, MyBillingResult result) {
        this.productId = productId;
        this.myBillingResult = result;
        // With no ready connection, nothing is queried and nothing is stored beyond the id and
        // callback.
        if (!billingClient.isReady()) {
            if (result != null)
                result.onNotConnect();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // Only one id is asked for, so the first details entry is that product; an error or an
        // empty list ends in onPurchasesCancel without opening the flow.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && skuDetailsList.size() > 0) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            } else if (result != null) {
                result.onPurchasesCancel();
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase counts only if its ids include the last requested product, so other products
        // reported on the same listener are skipped.
        if (!purchase.getSkus().contains(productId))
            return;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The store refunds purchases that are not acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, billingResult -> {
                });
            }
            // The paid flag is written without waiting for the acknowledgement's answer.
            RmSave.putPay(activity, true);
            if (myBillingResult != null)
                myBillingResult.onPurchasesDone();
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (myBillingResult != null)
                myBillingResult.onPurchasesProcessing();
        }
    }

    public void onDestroy() {
        // Closes the connection opened in the constructor; the owning activity calls this when it
        // is torn down.
        billingClient.endConnection();
    }
}
