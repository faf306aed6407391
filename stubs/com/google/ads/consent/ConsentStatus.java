/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * It holds only what the app calls and does the consent service's work on this device.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
