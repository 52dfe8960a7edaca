/*
 * Sends Firebase Analytics events and user properties through one shared tracker built on the
 * application context. setUserProperties creates the Firebase handle and records the device
 * country and language. Until it runs, and again after release, both log methods return without
 * sending anything. Each event carries a Bundle of optional standard parameters plus free-form
 * key/value extras.
 */
package com.elvaren.base.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private Context context;
    private FirebaseAnalytics firebase;

    private static AnalyticsTracker instance;
    /**
     * Creates the shared tracker on the first call; later calls ignore their context argument.
     */
    public static AnalyticsTracker getInstance(Context context) {

        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    public AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setUserProperties() {
        // This is also the setup step the log methods depend on, since they return early while
        // this field is null.
        firebase = FirebaseAnalytics.getInstance(context);

        try {
            firebase.setUserProperty("country", context.getResources().getConfiguration().locale.getCountry());
            firebase.setUserProperty("language", context.getResources().getConfiguration().locale.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String action, String item, String category, String screen, String... extras) {

        // Empty or null item, category and screen values are simply left out of the bundle, but an
        // event always needs a name.
        if (firebase == null || action == null || action.isEmpty())
            return;

        Bundle bundle = new Bundle();
        if (item != null && !item.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, item);
        }
        if (category != null && !category.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        }
        if (screen != null && !screen.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);
        }
        // Extras are key/value pairs
        if (extras != null) {
            int len = extras.length;
            // Extras are read two at a time, so ("source", "menu", "tab") stores source=menu and
            // drops the unpaired "tab"; a pair with a null or empty key or a null value is
            // skipped.
            for (int i = 0; i < len; i += 2) {
                if (extras[i] != null && !extras[i].isEmpty() && extras.length > i+1 && extras[i+1] != null)
                    bundle.putString(extras[i], extras[i+1]);
            }
        }
        firebase.logEvent(action, bundle);
    }

    public void logTypedEvent(String action, EventType etype, String... extras) {

        if (firebase == null || action.isEmpty())
            return;

        Bundle bundle = new Bundle();
        // The ROOT locale keeps the lowercase form fixed, so IMPRESSION becomes "impression"
        // whatever the device language.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, etype.toString().toLowerCase(Locale.ROOT));

        if (extras != null) {
            int len = extras.length;
            for (int i = 0; i < len; i += 2) {
                if (extras[i] != null && !extras[i].isEmpty() && extras.length > i+1 && extras[i+1] != null)
                    bundle.putString(extras[i], extras[i+1]);
            }
        }

        firebase.logEvent(action, bundle);
    }

    public enum EventType {
        ACTION,
        IMPRESSION
    }

    public void release() {
        // Later log calls are dropped until setUserProperties runs again.
        firebase = null;
    }
}
