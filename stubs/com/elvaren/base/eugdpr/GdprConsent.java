// Stand-in for the consent library (not available here): the user's consent to personalised ads,
// asked for in the European Economic Area (by the device's country) and kept in the preferences.
package com.elvaren.base.eugdpr;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GdprConsent {

    private static final String KEY = "gdpr_consent_accepted";
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE",
            "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL",
            "NO", "PL", "PT", "RO", "SE", "SI", "SK");

    /** Whether consent must be asked for: the device is set to a country of the area. */
    public static boolean isRequired() {
        return EEA.contains(Locale.getDefault().getCountry());
    }

    public static boolean isAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }

    /** Withdraws the consent given, or gives it again; returns whether it is now given. */
    public static boolean toggle(Context context) {
        boolean accepted = !isAccepted(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, accepted).apply();
        return accepted;
    }
}
