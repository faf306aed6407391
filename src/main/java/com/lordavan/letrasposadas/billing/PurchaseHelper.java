/*
 * Builds a BillingClient and starts its connection in the constructor. From then on, every billing
 * answer goes to the one PurchaseHelperListener given there: the setup result, purchase updates,
 * purchase queries and SKU lookups. isServiceConnected is the only state shared between the
 * connection callbacks and callers, who read it through isServiceConnected(). A purchase flow runs
 * in two steps: launchBillingFLow first looks up the SKU's details, then launches the flow with
 * them. The flow's outcome comes back later through the purchases listener set here. endConnection
 * closes the client when its owner is done with it.
 */
package com.lordavan.letrasposadas.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * Connects to the billing service on creation and passes every answer of it on to a
 * PurchaseHelperListener, as raw response codes.
 */
public class PurchaseHelper {

    private Activity activity;
    private PurchaseHelperListener listener;
    private BillingClient billingClient;
    private boolean isServiceConnected = false;

    public PurchaseHelper(Activity activity, PurchaseHelperListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Each purchase update reaches the listener as a bare response code plus the client's
        // purchase list.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) ->
                        listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag is true only for an OK setup, but the listener gets the code whatever
                // it is.
                isServiceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                listener.onServiceConnected(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag: the listener is not told and no reconnection
                // is started here.
                isServiceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    public void getPurchasedItems(String skuType) {
        // The query's response code is dropped, so the listener receives only the purchase list.
        billingClient.queryPurchasesAsync(skuType, (billingResult, purchases) ->
                listener.onPurchasehistoryResponse(purchases));
    }

    /**
     * Looks up the SKU, then starts the purchase flow with its details. A failed lookup, or one
     * that finds no such SKU, ends in onPurchasesUpdated with the error code.
     */
    public void launchBillingFLow(String skuType, String skuId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(Collections.singletonList(skuId))
                .build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            // An OK answer with a null or empty list is reported as ITEM_UNAVAILABLE rather than
            // OK. Any other code, for example SERVICE_DISCONNECTED, is passed on unchanged.
            if (responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                listener.onPurchasesUpdated(responseCode == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode, null);
                return;
            }

            // Only one SKU was asked for, so the first entry of the list is the one used for the
            // flow.
            listener.onSkuQueryResponse(skuDetailsList);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .build();
            // The flow's result does not come back here: it arrives in onPurchasesUpdated through
            // the client's purchases listener.
            billingClient.launchBillingFlow(activity, flowParams);
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
