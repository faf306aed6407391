/*
 * Holds flags shared by the activities, which reach it by casting getApplication(). The purchase
 * and ad-personalisation flags live only in memory and are set to false each time the process
 * starts. The user-consent flag is read and written through the Tools preference helpers, so it
 * survives restarts.
 */
package com.lordavan.letrasposadas;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lordavan.letrasposadas.utils.Tools;

public class App extends Application {

    private Context context;

    private boolean isActivePurchase;
    private boolean showPersonalizedAds;
    private boolean userConsentHasBeenGranted;

    public App() {
        isActivePurchase = false;
        showPersonalizedAds = false;
        userConsentHasBeenGranted = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The consent accessors pass this context to Tools, so they need onCreate to have run
        // first.
        context = this;
    }

    public boolean isActivePurchase() {
        return this.isActivePurchase;
    }

    public void setActivePurchase(boolean is_active_purchase) {
        this.isActivePurchase = is_active_purchase;
    }

    public boolean isShowPersonalizedAds() {
        return this.showPersonalizedAds;
    }

    public void setShowPersonalizedAds(boolean showPersonalizedAds) {
        this.showPersonalizedAds = showPersonalizedAds;
    }

    /**
     * Returns a new Bundle on each call with "npa" set to "1", the AdMob extra that asks for
     * non-personalised ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public void setUserConsentHasBeenGranted(boolean userConsentHasBeenGranted) {
        Tools.setBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, userConsentHasBeenGranted);
    }

    public boolean isUserConsentHasBeenGranted() {
        return Tools.getBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, false);
    }

}
