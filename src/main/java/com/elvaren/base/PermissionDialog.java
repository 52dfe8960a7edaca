/*
 * Shows an alert with a title and, on the lines below it, the last dotted segment of each
 * permission name, plus a settings button and a cancel button; show and dismiss only pass to the
 * inner dialog.
 */
package com.elvaren.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Explains permissions that the runtime request cannot grant (drawing over other apps); OK opens
 * the system page where the user grants it.
 */
public class PermissionDialog {

    private final Activity activity;
    private final AlertDialog dialog;

    public PermissionDialog(Activity activity, String[] permissions, View.OnClickListener ok, View.OnClickListener cancel) {
        this.activity = activity;
        StringBuilder message = new StringBuilder(activity.getString(R.string.permission_title));
        // For example, android.permission.SYSTEM_ALERT_WINDOW becomes the line
        // SYSTEM_ALERT_WINDOW.
        for (String permission : permissions)
            message.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.permission_settings, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The buttons exist only once the dialog shows, so their listeners are set here; set
        // straight on a button, they replace the dialog's own handling, so it stays open until the
        // caller dismisses it.
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                openSettings();
                ok.onClick(v);
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel);
        });
    }

    private void openSettings() {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
