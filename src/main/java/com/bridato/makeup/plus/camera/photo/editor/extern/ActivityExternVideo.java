/*
 * Handles a video-capture request from another app by forwarding it to CameraActivity and passing
 * the resulting URI back to the caller. onCreate reads the intent action: only the VIDEO_CAPTURE
 * action sets isVideoCapture and stores the caller's output extra in AppSettings.lastPhotoUri, and
 * any other action finishes the activity. When askPermissionsAndStart runs, it checks camera,
 * storage and audio permissions under request code 13. openCamera then starts CameraActivity,
 * either at once or from onPermissionGranted. The camera result under request code 1 is copied
 * into this activity's result before it finishes.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.util.ArrayList;

public class ActivityExternVideo extends ActivityExternBase {

    /**
     * Set only by readCaptureAction, and true only for the VIDEO_CAPTURE action; it gates both
     * readOutputUri and openCamera.
     */
    private boolean isVideoCapture = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_extern_camera);
        Logger.e("external take video request start");
        // reqGlEsVersion keeps the major version in the upper 16 bits, so a device reporting
        // 0x30000 or more supports OpenGL ES 3.0 and stores true in the shared flag.
        AppSettings.supportsGles3 = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
        // Runs after setContentView; a non-video action finishes the activity here, before any
        // permission request is made.
        readCaptureAction();

    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // Analytics failures are caught and dropped so they cannot interrupt the resume.
        try {
            AnalyticsTracker.getInstance(ActivityExternVideo.this).logEvent("APP_OPEN", "App", "Share_Open", "Video");
        } catch (Exception e) {
        }
    }

    @Override
    protected void askPermissionsAndStart() {
        super.askPermissionsAndStart();
        String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
        // Request code 13 ties this call to onPermissionsResult and onPermissionGranted; when all
        // four permissions are already granted, the camera opens at once.
        if (checkOrRequestPermissions(permissions, 13) == JPActivity.PermissionResult.ALL_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode, ArrayList<String> pendingPermissions, ArrayList<String> pendingRequestPermissions, boolean showDialog) {
        super.onPermissionsResult(requestCode, pendingPermissions, pendingRequestPermissions, showDialog);

        // Any callback for request 13 that reaches this method ends the activity.
        if (requestCode == 13) {
            finish();
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode_) {
        super.onPermissionGranted(requestCode_);
        if (requestCode_ == 13) {
            openCamera();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be stored first, because readCaptureAction and readOutputUri read
        // getIntent().
        setIntent(intent);
        readCaptureAction();
    }

    private void openCamera() {
        // Does nothing unless readCaptureAction accepted the intent; request code 1 is matched
        // again in onActivityResult.
        if (isVideoCapture) {
            Intent it = new Intent(ActivityExternVideo.this, CameraActivity.class);
            it.putExtra("isVideoCaptureIntent", isVideoCapture);
            startActivityForResult(it, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with a non-null data URI sets RESULT_OK; a cancel, a missing URI or
        // another request code leaves the default canceled result.
        if (requestCode == 1) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    // The caller receives only the URI that CameraActivity returned.
                    setResult(RESULT_OK, intent);
                    Logger.e("uri : " + uri.getPath());
                }
            }
        }
        // Finishes on every result, so each launch serves a single capture.
        finish();
    }

    private void readCaptureAction() {
        String action = getIntent().getAction();
        if (action != null) {
            // The action must match exactly; a null or any other action falls through to finish
            // below.
            if ("android.media.action.VIDEO_CAPTURE".equals(action)) {
                // Set before readOutputUri, which stores the output URI only while this flag
                // is true.
                isVideoCapture = true;
                readOutputUri();
                Logger.e("mIsImageCaptureIntent action " + action + " | " + getIntent().hasExtra("output"));
                return;
            }
        }
        isVideoCapture = false;
        finish();
        Logger.e("mIsImageCaptureIntent action " + action + " | " + getIntent().hasExtra("output"));
    }

    private void readOutputUri() {
        if (getIntent() == null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // With extras but no output entry, getParcelable gives null; with no extras at all, an
        // empty parsed URI replaces the previous shared value.
        if (isVideoCapture) {//Video Capture
            if (extras != null) {
                AppSettings.lastPhotoUri = (Uri) extras.getParcelable("output");
            } else {
                AppSettings.lastPhotoUri = Uri.parse("");
            }
            Logger.e("isVideoCaptureIntent C.mSaveUri : " + AppSettings.lastPhotoUri);
        }
    }
}
