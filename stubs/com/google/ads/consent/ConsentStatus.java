// Stand-in for Google's consent SDK (not available here): the user's answer to the ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
