// Stand-in for the consent library (not available here): stores the user's answer where
// GdprConsent reads it; personalised ads are the only answer that counts as consent.
package com.elvaren.base.eugdpr;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentStatus;

public class ConsentHelper {

    public static void setConsent(Context context, ConsentStatus status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("gdpr_consent_accepted", status == ConsentStatus.PERSONALIZED).apply();
    }
}
