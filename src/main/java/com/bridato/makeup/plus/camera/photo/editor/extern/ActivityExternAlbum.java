/*
 * Answers another app's ACTION_GET_CONTENT request by opening the in-app ActivityAlbum picker and
 * handing the chosen image URI back to the caller. onCreate reads the intent action, which either
 * sets isGetContentIntent or finishes at once. Each resume then goes through
 * askPermissionsAndStart, which asks for storage permissions under request code 13 and opens the
 * album once they are granted. The picker's result under code 1000 is copied into this activity's
 * own result before it finishes.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;

import java.util.ArrayList;

public class ActivityExternAlbum extends ActivityExternBase {
    /**
     * Set only by readAction; openAlbum and onActivityResult do nothing unless it is true.
     */
    private boolean isGetContentIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_edit);

        onResumeCheck();
        readAction();

        Logger.e("external image request start");
    }

    @Override
    protected void onResumed() {
        try {
            // Analytics exceptions are caught and ignored, so they cannot stop the resume path
            // that follows.
            AnalyticsTracker.getInstance(this).logEvent("APP_OPEN", "App", "Share_Open", "Album");
        } catch (Exception e) {
        }
        super.onResumed();
    }

    @Override
    protected void askPermissionsAndStart() {
        super.askPermissionsAndStart();

        if (JPActivity.PermissionResult.ALL_GRANTED == checkOrRequestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 13)) {
            openAlbum();
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode, ArrayList<String> permissions, ArrayList<String> deniedPermissions, boolean anyDeniedRationable) {
        super.onPermissionsResult(requestCode, permissions, deniedPermissions, anyDeniedRationable);
        // Any result reported here under code 13 closes the screen.
        if (requestCode == 13) {
            finish();
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 13) {
            openAlbum();
        }
    }

    private void checkStoragePath() {
    }

    private void onResumeCheck() {
    }

    private void openAlbum() {
        if (isGetContentIntent) {
            Intent intent = new Intent(this, ActivityAlbum.class);
            intent.putExtra("isImageGetIntent", true);
            // Code 1000 is the one onActivityResult matches to return the picked image.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced first so readAction reads the new intent's action rather than the old one.
        setIntent(intent);

        readAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isGetContentIntent) {
            if (requestCode == 1000) {
                // Only the data URI of the picker result is passed on. A resultCode of 0
                // (RESULT_CANCELED) also closes, while other codes leave the screen open.
                if (resultCode == RESULT_OK && data != null) {
                    Intent intent = new Intent();
                    intent.setData(data.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (resultCode == 0) {
                    finish();
                }
            }
        }
    }

    private void readAction() {
        String action = getIntent().getAction();
        // A null or any other action finishes the screen. The flag is only ever set to true here,
        // so an earlier GET_CONTENT keeps it set.
        if (action != null && Intent.ACTION_GET_CONTENT.equals(action))
            isGetContentIntent = true;
        else
            finish();

        Logger.e("mIsImageCaptureIntent action " + action + " | " + getIntent().hasExtra(Intent.EXTRA_STREAM));
    }

    @Override
    protected void onDestroy() {
        // Clears any subscriptions still held before the base class releases the shared editor
        // state.
        disposables3.clear();
        super.onDestroy();
    }

    private io.reactivex.disposables.CompositeDisposable disposables3 = new io.reactivex.disposables.CompositeDisposable();

}
