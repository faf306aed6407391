/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * It holds only what the app calls and does the consent service's work on this device.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String errorDescription) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
