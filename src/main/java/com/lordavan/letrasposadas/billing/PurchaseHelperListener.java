/*
 * A callback set for billing events: SKU query results, purchase history, purchase updates with a
 * response code, and service connection results.
 */
package com.lordavan.letrasposadas.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseHelperListener {
    void onSkuQueryResponse(List<SkuDetails> skuDetails);
    void onPurchasehistoryResponse(List<Purchase> purchases);
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    void onServiceConnected(int responseCode);
}
