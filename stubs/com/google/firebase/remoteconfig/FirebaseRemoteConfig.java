// Stand-in for Firebase Remote Config (a remote-config service, not served here): there is no
// server, so a fetch activates the values set on this machine, and an absent key reads as
// Firebase's own defaults (0, false, "").
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The values that the next reads return. */
    public void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public void fetchAndActivate(Runnable onSuccess, Consumer<Exception> onFailure) {
        onSuccess.run();
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v == null ? 0L : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v != null && Boolean.parseBoolean(v.toString());
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : v.toString();
    }
}
