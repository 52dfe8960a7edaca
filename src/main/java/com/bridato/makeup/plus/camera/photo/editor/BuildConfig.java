package com.bridato.makeup.plus.camera.photo.editor;

/** What the Gradle build generates for the app: the flavour built here (the Play Store build). */
public final class BuildConfig {
    public static final String FLAVOR = "playStore";
}
