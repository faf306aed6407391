/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * It holds only what the app calls and does the consent service's work on this device.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain dialog, titled with the privacy policy's URL, that offers the ad options the builder
 * asked for and reports the one chosen.
 */
public class ConsentForm {

    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        List<ConsentStatus> options = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (builder.personalized) {
            options.add(ConsentStatus.PERSONALIZED);
            labels.add("Personalized ads");
        }
        if (builder.nonPersonalized) {
            options.add(ConsentStatus.NON_PERSONALIZED);
            labels.add("Non-personalized ads");
        }

        new AlertDialog.Builder(builder.context)
                .setTitle(builder.privacyUrl.toString())
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), (dialog, which) ->
                        builder.listener.onConsentFormClosed(options.get(which), false))
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {};
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
