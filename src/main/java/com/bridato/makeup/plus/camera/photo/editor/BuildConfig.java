package com.bridato.makeup.plus.camera.photo.editor;

/**
 * The build's constants (what a Gradle build generates): this is the Play Store flavour.
 */
public final class BuildConfig {
    public static final String FLAVOR = "playStore";
}
