/*
 * Callback interface that receives a list of Play Billing SkuDetails.
 */
package com.fentanor.photowidget.rm.a_pro;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PriceResult {
     void onListPrice(List<SkuDetails> skuDetailsList);
}
