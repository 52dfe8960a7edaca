package com.elvaren.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvaren.base.config.BaseConfig;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.util.DeviceUtil;

import java.util.ArrayList;

/**
 * Base of the app's activities: measures the screen once, asks for runtime permissions and hands
 * their results to the hooks below, hands clicks on to {@link #onViewClick(View)} and the back key
 * to {@link #handleBackPressed()}.
 */
public class JPActivity extends AppCompatActivity implements View.OnClickListener {

    public enum PermissionResult {
        // every permission asked for is already granted
        ALL_GRANTED,
        // the missing ones were asked for; the answer comes to the permission hooks
        REQUESTED
    }

    private int permissionDialogLayout = 0;
    private int permissionDialogItemLayout = 0;
    private Dialog permissionDialog;

    /** Milliseconds a click must come after the last one to reach onViewClick; 0 lets all through. */
    protected long minClickInterval;
    private long lastClickTime;
    private boolean uiEnabled = true;
    /** The screen's turn in degrees, as last told to onRotationChanged. */
    protected int currentRotation;

    @Override
    protected void onResume() {
        super.onResume();
        onResumed();
    }

    /** Called at the end of every onResume. */
    protected void onResumed() {
    }

    /**
     * Measures the screen into the shared statics; with force false, only when that was not done
     * yet. Ends in {@link #onBaseInitialized()}.
     */
    protected void initBase(boolean force) {
        if (force || BaseConfig.screenSize == null || BaseConfig.screenSize.x == 0) {
            Point size = DisplayHelper.getInstance(this).getScreenSize();
            BaseConfig.screenSize = new Point(size);
        }
        onBaseInitialized();
    }

    protected void onBaseInitialized() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initUi();
    }

    /** Called once the activity has its layout. */
    protected void initUi() {
    }

    @Override
    public void onClick(View view) {
        if (!uiEnabled)
            return;
        long now = SystemClock.elapsedRealtime();
        if (minClickInterval > 0 && lastClickTime > 0 && now - lastClickTime < minClickInterval)
            return;
        lastClickTime = now;
        onViewClick(view);
    }

    /** Whether the screen takes taps now: false while it loads. */
    public void setBusy(boolean enabled) {
        uiEnabled = enabled;
    }

    public boolean isFolderShown() {
        return uiEnabled;
    }

    /** The device turned: the background, text and icon colours and the angle the screen's views take. */
    protected void onRotationChanged(int backgroundId, int textColor, int iconColor, float rotation, boolean animate) {
    }

    protected void onViewClick(View view) {
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed())
            super.onBackPressed();
    }

    /** Returns true when the back key was used here and the activity stays. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Shows or hides the screen's own controls around a full-screen view; screens with none ignore it. */
    public void toggleControls() {
    }

    /** Measures the screen again, after it was turned or resized. */
    public void refreshLayout() {
    }

    /** A dialog shown over this screen by one of its parts was dismissed. */
    public void onDialogDismiss() {
    }

    /** An editor hosted by this screen finished editing. */
    public void onEditComplete() {
    }

    /** Leaves the current screen as the back key does. */
    public void goBack() {
        onBackPressed();
    }

    public boolean isAdEnabled() {
        return false;
    }

    public Typeface getAppTypeface() {
        return DeviceUtil.getTypeface(this);
    }

    /** Asks the user to update Google Play services; the app's activities show the dialog. */
    protected void showGoogleUpdateDialog(boolean show) {
    }

    protected void onGoogleUpdatePositive() {
    }

    protected void onGoogleUpdateNegative() {
    }

    protected void onGoogleUpdateCancel() {
    }

    /** The layout of the dialog shown when a permission is denied for good, and of one row in it. */
    protected void setPermissionDialogLayouts(int layout, int itemLayout) {
        this.permissionDialogLayout = layout;
        this.permissionDialogItemLayout = itemLayout;
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * ALL_GRANTED when every permission is granted; else asks for the missing ones and the answer
     * comes to {@link #onPermissionGranted(int)} and {@link #onPermissionResult(int)}, or to
     * {@link #onPermissionsResult(int, ArrayList, ArrayList, boolean)} when any is denied.
     */
    public PermissionResult checkOrRequestPermissions(String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return PermissionResult.ALL_GRANTED;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return PermissionResult.REQUESTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request comes back with nothing in it: neither granted nor denied
        if (permissions.length == 0)
            return;
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        boolean anyDeniedRationable = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                    anyDeniedRationable = true;
            }
        }
        if (denied.isEmpty()) {
            onPermissionGranted(requestCode);
            onPermissionResult(requestCode);
        } else {
            if (!anyDeniedRationable)
                showPermissionDialog(denied);
            onPermissionsResult(requestCode, granted, denied, anyDeniedRationable);
        }
    }

    /** Every permission of the request was granted. */
    protected void onPermissionGranted(int requestCode) {
    }

    /** Every permission of the request was granted: the action that asked may run again. */
    protected void onPermissionResult(int requestCode) {
    }

    /**
     * Some permission was denied; anyDeniedRationable is false when every denied one is denied
     * for good ("never ask again").
     */
    protected void onPermissionsResult(int requestCode, ArrayList<String> grantedPermissions,
                                       ArrayList<String> deniedPermissions, boolean anyDeniedRationable) {
    }

    /** Lists the permissions denied for good; OK opens the app's settings page. */
    private void showPermissionDialog(ArrayList<String> denied) {
        if (permissionDialogLayout == 0 || isFinishing())
            return;
        View root = LayoutInflater.from(this).inflate(permissionDialogLayout, null);
        ViewGroup items = root.findViewById(R.id.ly_permission_items);
        for (String permission : denied) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(permissionDialogItemLayout, items, false);
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            // its plain label, where the app names one (permission_camera, …)
            int label = getResources().getIdentifier("permission_" + name.toLowerCase(java.util.Locale.ROOT), "string", getPackageName());
            item.setText(label != 0 ? getString(label) : name);
            items.addView(item);
        }
        permissionDialog = new Dialog(this);
        permissionDialog.setContentView(root);
        root.findViewById(R.id.btn_permission_settings).setOnClickListener(v -> {
            permissionDialog.dismiss();
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        });
        permissionDialog.show();
    }
}
