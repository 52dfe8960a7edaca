package com.bridato.makeup.plus.camera.photo.editor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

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

    /** Takes the newest last known location for geotags; there is none without the location permission. */
    public void requestLocation() {
        if (locationManager == null || activity == null
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        if (newest != null)
            AppSettings.lastLocation = newest;
    }

    public void destory() {
        activity = null;
        locationManager = null;
    }
}
