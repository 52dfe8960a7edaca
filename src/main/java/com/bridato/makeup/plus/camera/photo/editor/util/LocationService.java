package com.bridato.makeup.plus.camera.photo.editor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks that the device's location is on before photos are geotagged; when it is off it opens
 * the system's location settings, whose result comes back to the screen as request 9.
 */
public class LocationService {

    public static final int REQUEST_LOCATION_SETTINGS = 9;

    private Activity activity;
    private LocationManager locationManager;

    public LocationService(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether a location provider is on; when none is, the location settings open. */
    public boolean checkLocationSettings() {
        boolean enabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        if (!enabled && activity != null)
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        return enabled;
    }

    public void destory() {
        activity = null;
        locationManager = null;
    }
}
