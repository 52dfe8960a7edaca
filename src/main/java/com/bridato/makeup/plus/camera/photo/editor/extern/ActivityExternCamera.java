/*
 * Answers another app's ACTION_IMAGE_CAPTURE or still-image-camera request by launching
 * CameraActivity. onCreate reads the action into isImageCaptureIntent and isStillCamera and stores
 * any EXTRA_OUTPUT URI in AppSettings.lastPhotoUri; any other action finishes the screen. Each
 * resume asks for camera permission under code 13 and opens the camera once it is granted. For
 * capture requests, the camera's result under code 1 is repackaged as this activity's result. The
 * activity finishes after any activity result.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.util.ArrayList;

public class ActivityExternCamera extends ActivityExternBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extern_camera);

        Logger.e("external take picture request start");

        // Sets the capture flags that openCamera reads once camera permission is in place.
        readCaptureAction();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        try {
            // Logged after super.onResumed, so the permission request and any camera launch come
            // first.
            AnalyticsTracker.getInstance(this).logEvent("APP_OPEN", "App", "Share_Open", "Camera");
        } catch (Exception e) {
        }
    }

    @Override
    protected void askPermissionsAndStart() {
        super.askPermissionsAndStart();
        if (JPActivity.PermissionResult.ALL_GRANTED == checkOrRequestPermissions(new String[]{
                Manifest.permission.CAMERA
        }, 13)) {
            openCamera();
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
            openCamera();
        }
    }

    private void openCamera() {

        // Capture requests wait for a result under code 1. Still-camera mode starts the camera
        // without asking for one and closes.
        if (isImageCaptureIntent) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("isImageCaptureIntent", true);

            startActivityForResult(intent, 1);
        } else if (isStillCamera) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("isImageCaptureIntent", false);
            startActivity(intent);
            // nothing comes back to wait for, so this screen does not stay behind the camera
            finish();
        }
    }

    private void readCaptureAction() {
        String action = getIntent().getAction();

        // The null check guards only this first test. The still-camera test calls equals on the
        // constant, which accepts a null action.
        if (action != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            isImageCaptureIntent = true;

            readOutputUri();
        } else if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA
                .equals(action)) {
            isImageCaptureIntent = false;
            isStillCamera = true;

            // readOutputUri stores a URI only when isImageCaptureIntent is true, so in
            // still-camera mode this call records nothing.
            readOutputUri();
        } else {
            isImageCaptureIntent = false;

            finish();
        }
        Logger.e("mIsImageCaptureIntent action " + action + " | " + getIntent().hasExtra(MediaStore.EXTRA_OUTPUT));
    }

    private void readOutputUri() {
        // Returns without touching lastPhotoUri when there is no intent.
        if (getIntent() == null) {
            return;
        }

        Bundle b = getIntent().getExtras();
        if (isImageCaptureIntent) {
            // With no extras at all, lastPhotoUri becomes an empty URI rather than null. With
            // extras but no EXTRA_OUTPUT, getParcelable gives null.
            if (b != null)
                AppSettings.lastPhotoUri = (Uri) b.getParcelable(MediaStore.EXTRA_OUTPUT);
            else
                AppSettings.lastPhotoUri = Uri.parse("");

            Logger.e("mIsImageCaptureIntent C.mSaveUri : " + AppSettings.lastPhotoUri);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the intent before readCaptureAction reads its action.
        setIntent(intent);

        readCaptureAction();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the camera launched by openCamera; results under other codes set no result.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A URI in EXTRA_OUTPUT is passed back under the same extra; otherwise the
                    // result's data URI is sent, which may be null.
                    Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        setResult(RESULT_OK, intent);
                        Logger.e("uri : " + uri.getPath());

                    } else {
                        Intent intent = new Intent();
                        intent.setData(data.getData());
                        setResult(RESULT_OK, intent);
                        Logger.e("uri2 : " + data.getData());
                    }
                } else {
                    // RESULT_OK with no data still reports success, but carries no URI.
                    setResult(RESULT_OK);
                }

            } else {
                // Cancel and any other code are forwarded unchanged.
                setResult(resultCode);
            }
        }

        // Runs for every request code, so any activity result closes this screen.
        finish();
    }

    /**
     * Still-camera mode starts the camera and finishes without waiting for a result.
     */
    private boolean isStillCamera = false;
    /**
     * Capture mode waits for the camera's result and returns it to the caller. Set by
     * readCaptureAction.
     */
    private boolean isImageCaptureIntent = false;

}
