/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * It holds only what the app calls and does the consent service's work on this device.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the consent status and the debug geography in the app's preferences; an update reports
 * the status last set, UNKNOWN until one is.
 */
public class ConsentInformation {

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        preferences.edit().putString("debug_geography", debugGeography.name()).apply();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("consent_status", consentStatus.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher id");
            return;
        }
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(
                preferences.getString("consent_status", ConsentStatus.UNKNOWN.name())));
    }

    /**
     * No location service answers here, so the location is the debug geography's, else unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        String geography = preferences.getString("debug_geography", null);
        return geography == null || geography.equals(DebugGeography.DEBUG_GEOGRAPHY_EEA.name());
    }
}
