package com.bridato.makeup.plus.camera.photo.editor.image;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.function.Consumer;

/**
 * Holds the remote config of the app: set up once when the application starts, fetched by the
 * screens that apply it.
 */
public class NetworkSetup {

    private static NetworkSetup instance;

    private final FirebaseRemoteConfig remoteConfig;
    private boolean fetched = false;

    private NetworkSetup() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public static synchronized void init() {
        if (instance == null)
            instance = new NetworkSetup();
    }

    public static NetworkSetup getInstance() {
        init();
        return instance;
    }

    public void fetchRemoteConfig(Consumer<Void> onSuccess, Consumer<Exception> onFailure) {
        remoteConfig.fetchAndActivate(() -> onSuccess.accept(null), onFailure);
    }

    public void markFetched() {
        fetched = true;
    }


    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
