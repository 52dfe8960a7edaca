// Stand-in for the consent library (not available here): it would fetch whether this device's
// user must be asked for consent; GdprConsent answers that from the device's country, so there is
// nothing to fetch.
package com.elvaren.base.eugdpr;

import android.content.Context;

public class EUGDPRManager {

    public static void init(Context context) {
    }
}
