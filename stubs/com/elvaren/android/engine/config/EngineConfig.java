// Stand-in for the render/camera engine (not available here): its shared configuration, base of the app's AppSettings.
package com.elvaren.android.engine.config;

import com.elvaren.base.config.BaseConfig;

/**
 * Settings shared by the render and camera engine and the app; the app's AppSettings extends it.
 */
public class EngineConfig extends BaseConfig {
    // whether the renderer's extra effects run, and whether only the light ones do
    public static boolean effectsEnabled = true;
    public static boolean effectsLimited = false;
}
