/*
 * Robolectric tests of the remove-ads button and of how billing answers change it. The second test
 * reaches MainActivity's private PurchaseHelper and its listener and feeds them purchase answers
 * by hand. It checks the button and App's active-purchase flag after each answer, and that
 * destroying the screen closes the billing client.
 */
package com.lordavan.letrasposadas;

import static com.lordavan.letrasposadas.MainActivityTest.alertMessage;
import static com.lordavan.letrasposadas.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lordavan.letrasposadas.billing.PurchaseHelperListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void unpaidShowsTheButtonAndBuyingFails() throws Exception {
        MainActivity main = startMain().get();
        View button = main.findViewById(R.id.btnDeleteAds);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(((App)main.getApplication()).isActivePurchase());

        // Without a purchase, a click on the button is expected to end in the purchase_error
        // alert.
        button.performClick();
        MainActivityTest.idle();
        assertEquals(main.getString(R.string.purchase_error), alertMessage());
    }

    @Test
    public void purchasesDecideTheButtonAndTheConnectionEnds() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        App app = (App)main.getApplication();
        View button = main.findViewById(R.id.btnDeleteAds);
        Object purchaseHelper = ReflectionHelpers.getField(main, "purchaseHelper");
        PurchaseHelperListener listener = ReflectionHelpers.getField(purchaseHelper, "listener");
        // A Purchase is built from hand-written JSON and an empty signature to stand for a bought
        // item.
        Purchase purchase = new Purchase("{\"productId\":\"vlnc_p_0001\",\"purchaseState\":1}", "");

        // A history holding the purchase must hide the button and mark the purchase as active.
        listener.onPurchasehistoryResponse(Collections.singletonList(purchase));
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(app.isActivePurchase());

        // An update with response code 7 must still show purchase_ok and keep the purchase active.
        listener.onPurchasesUpdated(7, Collections.singletonList(purchase));
        assertEquals(main.getString(R.string.purchase_ok), alertMessage());
        assertTrue(app.isActivePurchase());

        // An empty history must bring the button back and clear the flag.
        listener.onPurchasehistoryResponse(Collections.emptyList());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(app.isActivePurchase());

        // Destroying the screen must leave the billing client CLOSED.
        controller.pause().stop().destroy();
        BillingClient billingClient = ReflectionHelpers.getField(purchaseHelper, "billingClient");
        assertEquals(BillingClient.ConnectionState.CLOSED, billingClient.getConnectionState());
    }
}
