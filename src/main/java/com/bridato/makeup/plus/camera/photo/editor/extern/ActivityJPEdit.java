/*
 * Opens the image editor for an image that another app sends with the edit action or a custom send
 * action. readEditAction and readImageUri resolve the incoming URI into shared AppSettings fields
 * (lastPhotoUri, tempFilePath and several flags). askPermissionsAndStart then checks storage
 * permissions under request code 13. openEditor checks the file extension, attaches
 * FragmentEditImage to a container added to the window, and hands it the URI. isEditIntent gates
 * whether editing may start, and isEditFragmentShown keeps the editor from being opened twice;
 * onNewIntent repeats the same path for a new image, and back presses go to the editor first.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditImage;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

import java.util.ArrayList;

public class ActivityJPEdit  extends ActivityExternBase {

    /**
     * Created by showFragment on its first call and reused afterwards.
     */
    protected FragmentEditImage editFragment = null;
    /**
     * True once showFragment has run for the editor; onNewIntent clears it so the next openEditor
     * loads the new image, and back handling clears it before finishing.
     */
    private boolean isEditFragmentShown = false;
    /**
     * True only after readEditAction accepted the action and readImageUri found a data URI or
     * extras; openEditor clears it when it rejects the image.
     */
    private boolean isEditIntent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_edit);
        // Only reads the intent here; the editor opens through openEditor, which runs only
        // after the storage permission check passes.
        readEditAction();
    }


    @Override
    protected void onResumed() {
        super.onResumed();
        try {
            // Analytics failures are caught and dropped so they cannot interrupt the resume.
            AnalyticsTracker.getInstance(ActivityJPEdit.this).logEvent("APP_OPEN", "App", "Open", "jp_edit");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode_, ArrayList<String> pendingPermissions, ArrayList<String> pendingRequestPermissions, boolean showDialog) {
        super.onPermissionsResult(requestCode_, pendingPermissions, pendingRequestPermissions, showDialog);
        // Request code 13 is the storage request from askPermissionsAndStart; without it the image
        // cannot be read.
        if (requestCode_ == 13) {
            finish();
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode_) {
        super.onPermissionGranted(requestCode_);
        // Storage granted after a prompt opens the editor, just as the immediate-grant path in
        // askPermissionsAndStart does.
        if (requestCode_ == 13) {
            openEditor();
        }
    }

    @Override
    protected void askPermissionsAndStart() {
        super.askPermissionsAndStart();
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (checkOrRequestPermissions(permissions, 13) == JPActivity.PermissionResult.ALL_GRANTED) {
            openEditor();
        }
    }

    private void openEditor() {
        // Does nothing when the intent carried no image, since readImageUri clears
        // this flag then.
        // once shown, coming back to the activity keeps the editor and its changes
        if (isEditIntent && !isEditFragmentShown) {//에디트 부터 시작
            // the editor takes jpg, jpeg and png, as the other edit entries check
            String path = AppSettings.lastPhotoUri != null ? String.valueOf(AppSettings.lastPhotoUri.getPath()) : "";
            // Example: /sdcard/DCIM/a.b.png gives png; a path without a dot gives lastIndexOf -1,
            // so substring(0) returns the whole path.
            String extension = path.substring(path.lastIndexOf(".") + 1);
            // A null URI skips this check and goes straight to the editor.
            if (AppSettings.lastPhotoUri != null && !isEditableExtension(extension)) {
                android.widget.Toast.makeText(this, extension + " " + getString(R.string.image_not_supported), android.widget.Toast.LENGTH_SHORT).show();
                isEditIntent = false;
                finish();
                return;
            }

            // Must run before the next line, because showFragment creates editFragment on first
            // use.
            showFragment("TAG_FRAG_EDIT", false);
            editFragment.setAutoHideEnabled(false);
            // setImageUri reports whether the image was accepted; false closes the activity.
            if (editFragment.setImageUri(AppSettings.lastPhotoUri)) {
                Logger.e("success");
            } else {
                Logger.e("fail");
                isEditIntent = false;
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Ignore a re-delivered intent for the image that is already being edited
        if (AppSettings.tempFilePath!=null)
        {
            if (intent != null)
            {
                if (intent.getAction() != null) {
                    if ("com.elvaren.edit.SEND".equals(intent.getAction())) {
                        if (intent.getExtras() != null && intent.hasExtra("android.intent.extra.STREAM")) {
                            Uri uri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                            String filePath = AppUtil.getRealPathFromURI(this, uri);
                            if (AppSettings.tempFilePath.equals(filePath))
                            {
                                return;
                            }
                        }
                    }
                    else if ("android.intent.action.EDIT".equals(intent.getAction())) {
                        if (intent.getData() != null) {
                            Uri uri = intent.getData();
                            String filePath = AppUtil.getRealPathFromURI(this, uri);
                            if (AppSettings.tempFilePath.equals(filePath))
                            {
                                return;
                            }
                        }
                    }
                }
            }
        }

        // The intent must be stored first, because readEditAction and readImageUri
        // read getIntent().
        setIntent(intent);
        readEditAction();
        // the editor that is shown takes the new image
        isEditFragmentShown = false;
        // Re-runs the permission check so openEditor shows the new image, either at once or after
        // the grant.
        askPermissionsAndStart();
    }

    private void readEditAction() {
        String action = getIntent().getAction();
        if (action != null) {
            if ("com.elvaren.edit.SEND".equals(action)
                    || "android.intent.action.EDIT".equals(action)) {
                // Set before readImageUri, which reads it and may clear it again.
                isEditIntent = true;
                readImageUri();
                Logger.e("mIsImageCaptureIntent action " + action + " | "
                        + getIntent().hasExtra("android.intent.extra.STREAM"));
                return;
            }
        }
        // Any other or missing action ends the activity.
        finish();

        Logger.e("mIsImageCaptureIntent action " + action + " | "
                + getIntent().hasExtra("android.intent.extra.STREAM"));
    }

    private void readImageUri() {
        if (getIntent() == null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (isEditIntent) {//Edit intent
            // With both the extras and the data URI missing, there is nothing to edit, so the flag
            // is cleared and no shared setting changes.
            if (extras == null) {
                if (null == getIntent().getData()) {
                    isEditIntent = false;
                    return;
                }
            }

            // the editor answers this caller when it has saved
            AppSettings.isExternalRequest = true;
            // Each of these three flags is false when the intent lacks its extra.
            AppSettings.isPreviewReady = getIntent().getBooleanExtra("isFromFBM",
                    false);
            AppSettings.isLoading = getIntent().getBooleanExtra("isFromNoah",
                    false);
            AppSettings.isCropped = getIntent().getBooleanExtra("isFromAi",
                    false);

            // The data URI wins over EXTRA_STREAM; when extras is null this branch is always
            // taken, because the earlier check would otherwise have returned.
            if (getIntent().getData() != null) {
                AppSettings.lastPhotoUri = getIntent().getData();
            } else {
                AppSettings.lastPhotoUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            }
            Logger.e("C.mSaveUri pre : " + AppSettings.lastPhotoUri);


            if (AppSettings.lastPhotoUri != null) {
                if (!(AppSettings.lastPhotoUri.toString().contains("file://") || AppSettings.lastPhotoUri.toString().contains("file:///"))) {
                    try {
                        AppSettings.tempFilePath = AppUtil.getRealPathFromURI(this, AppSettings.lastPhotoUri);
                        if (AppSettings.tempFilePath != null) {
                            AppSettings.lastPhotoUri = Uri.parse("file://" + AppSettings.tempFilePath);
                        }
                    } catch (Exception e) {
                        AppSettings.outputUri = AppSettings.lastPhotoUri;
                    }
                } else {
                    AppSettings.tempFilePath = AppSettings.lastPhotoUri.getPath();
                }


            }
            Logger.e("C.mSaveUri post: " + AppSettings.lastPhotoUri + " " + AppSettings.tempFilePath);
        }
    }

    protected void showFragment(String TAG, boolean isAnimate) {
        // A container with id ly_edit is added to the window's root view; the fragment transaction
        // below targets that id.
        RelativeLayout layout_ = new RelativeLayout(this);
        RelativeLayout.LayoutParams LayoutParams_ = new RelativeLayout.LayoutParams(-1, -1);

        layout_.setId(R.id.ly_edit);
        layout_.setLayoutParams(LayoutParams_);
        ((ViewGroup) getWindow().getDecorView().getRootView()).addView(layout_);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // c stays 65535 unless TAG equals TAG_FRAG_EDIT, since the hash match is confirmed with
        // equals. Any other tag leaves the container added but shows no fragment.
        char c = 65535;
        switch (TAG.hashCode()) {
            case -409557582:
                if (TAG.equals("TAG_FRAG_EDIT")) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                // The first call creates and adds the editor; later calls only show it if it is
                // hidden, and a visible editor needs no transaction.
                if (editFragment == null) {
                    editFragment = new FragmentEditImage();
                    fragmentTransaction.add(R.id.ly_edit, editFragment, TAG);
                    fragmentTransaction.commit();
                } else if (editFragment.isHidden()) {
                    fragmentTransaction.show(editFragment);
                    fragmentTransaction.commit();
                }
                isEditFragmentShown = true;
                break;
        }
    }

    protected boolean onResumeCheck() {
        // True while the editor exists and is either visible or marked shown, so back presses
        // reach it first.
        if (editFragment != null && (editFragment.isVisible() || isEditFragmentShown)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (onResumeCheck()) {
            boolean isUndo = false;
            // The editor returns true when it handled the press; false clears the shown flag and
            // finishes the activity.
            isUndo = editFragment.onBackPressed();
            if (editFragment != null) {
                if (isUndo == false) {
                    isEditFragmentShown = false;
                    finish();
                }
            } else {
                isEditFragmentShown = false;
                finish();
            }
            // The editor's answer is passed on as this method's result.
            return isUndo;
        } else {
            // With no editor on screen, the base class handles the back press.
            return super.handleBackPressed();
        }

    }

}
