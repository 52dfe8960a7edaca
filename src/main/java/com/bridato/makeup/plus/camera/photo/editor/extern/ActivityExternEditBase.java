/*
 * Loads an image that another app sends or hands over for editing, and shows it in the editor
 * fragment. readEditAction accepts SEND, SENDB or ACTION_EDIT. Through registerMediaReceiver it
 * resolves the image URI into AppSettings.lastPhotoUri and tempFilePath and rejects unsupported
 * extensions. Each resume requests storage permissions under code 13; once they are granted,
 * openEditor adds the fragment a single time, guarded by fragmentShown, and passes it the URI.
 * Back presses go to the fragment while it is active, and the activity finishes when the fragment
 * does not consume one.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.elvaren.base.JPActivity;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditImage;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

import java.util.ArrayList;

/**
 * Base for external SEND, SENDB and ACTION_EDIT requests. It hosts FragmentEditImage in ly_edit
 * and opens the image URI from the intent. Subclasses choose the navFunction through
 * getNavFunction.
 */
public class ActivityExternEditBase extends ActivityExternBase {
    private io.reactivex.disposables.CompositeDisposable disposables4 = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_edit);
        // Order matters here. readEditAction sets isEditIntent and lastPhotoUri, which
        // openEditor reads once storage permission is granted.
        readEditAction();
        checkStoragePath();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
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
            // When isImageSupported is false a delayed finish is already scheduled, so the editor
            // is not opened.
            if (isImageSupported)
                openEditor();
        }
    }

    @Override
    protected void askPermissionsAndStart() {
        super.askPermissionsAndStart();

        if (JPActivity.PermissionResult.ALL_GRANTED == checkOrRequestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 13)) {
            // The same guard as in onPermissionGranted, for permissions that were already held.
            if (isImageSupported)
                openEditor();
        }
    }

    /**
     * True once readEditAction accepts the action and registerMediaReceiver finds extras or a data
     * URI. openEditor does nothing without it.
     */
    private boolean isEditIntent = false;

    private void checkStoragePath() {
    }

    private void showNoSpaceDialog() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A resend of the file already loaded is ignored, so the current edit is kept. A match is
        // found by comparing the new URI's real path with tempFilePath. For example, if both are
        // /x/a.jpg, nothing below runs.
        if (AppSettings.tempFilePath != null && intent != null && intent.getExtras() != null
                && intent.getAction() != null && (Intent.ACTION_SEND.equals(intent.getAction()) || "android.intent.action.SENDB".equals(intent.getAction())) &&
                intent.hasExtra(Intent.EXTRA_STREAM)) {
            Uri uri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            if (AppSettings.tempFilePath.equals(AppUtil.getRealPathFromURI(this, uri))) {
                return;
            }
        } else if (AppSettings.tempFilePath != null && intent != null && intent.getData() != null
                && intent.getAction() != null && Intent.ACTION_EDIT.equals(intent.getAction())) {
            // ACTION_EDIT carries the image in the data URI instead of in EXTRA_STREAM.
            Uri uri = intent.getData();
            if (AppSettings.tempFilePath.equals(AppUtil.getRealPathFromURI(this, uri))) {
                return;
            }
        }

        // Replace the intent before readEditAction reads it; the new picture is loaded.
        setIntent(intent);
        // Without this reset openEditor would skip the new image, since it only runs while
        // fragmentShown is false.
        fragmentShown = false;

        readEditAction();

        // Requests permissions again and, if they are held, opens the editor with the new URI.
        askPermissionsAndStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void readEditAction() {
        String action = getIntent().getAction();
        // Any other action, including null, finishes the screen. SENDB is matched by its literal
        // action string.
        if (action != null && (Intent.ACTION_SEND.equals(action) || "android.intent.action.SENDB".equals(action) || Intent.ACTION_EDIT.equals(action))) {
            isEditIntent = true;
            // Reads the image URI from the intent into AppSettings and checks its extension.
            registerMediaReceiver();
        } else {
            finish();
        }
        Logger.e("mIsImageCaptureIntent action " + action + " | " + getIntent().hasExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Set to false when the URI's extension fails isEditableExtension. Both permission paths check
     * it before calling openEditor.
     */
    private boolean isImageSupported = true;

    private void registerMediaReceiver() {
        // Returns before touching AppSettings when there is no intent.
        if (getIntent() == null) {
            return;
        }

        Bundle b = getIntent().getExtras();

        if (isEditIntent) {
            // Either extras or a data URI is enough. With neither, isEditIntent is turned off and
            // openEditor will do nothing.
            if ((b != null || (getIntent() != null && getIntent().getData() != null))) {
                // Each flag is false when its extra is absent.
                // the editor answers this caller when it has saved
                AppSettings.isExternalRequest = true;
                AppSettings.isPreviewReady = getIntent().getBooleanExtra("isFromFBM", false);
                AppSettings.isLoading = getIntent().getBooleanExtra("isFromNoah", false);
                AppSettings.isCropped = getIntent().getBooleanExtra("isFromAi", false);

                // The data URI wins. The else branch is reached only when data is null, so the
                // outer check guarantees that b is non-null there.
                if (getIntent().getData() != null) {
                    AppSettings.lastPhotoUri = getIntent().getData();
                } else {
                    AppSettings.lastPhotoUri = (Uri) b.getParcelable(Intent.EXTRA_STREAM);
                }
                Logger.e("C.mSaveUri pre : " + AppSettings.lastPhotoUri);
                if (AppSettings.lastPhotoUri != null && !AppSettings.lastPhotoUri.toString().contains("file://")
                        && !AppSettings.lastPhotoUri.toString().contains("file:///")) {
                    try {
                        AppSettings.tempFilePath = AppUtil.getRealPathFromURI(this, AppSettings.lastPhotoUri);
                        AppSettings.lastPhotoUri = Uri.parse("file://" + AppSettings.tempFilePath);
                    } catch (Exception e) {
                        // If resolving throws, lastPhotoUri keeps the original URI and outputUri
                        // gets it too.
                        AppSettings.outputUri = AppSettings.lastPhotoUri;
                    }
                } else if (AppSettings.lastPhotoUri != null) {
                    // a file URI gives its path, as the editor's own entry takes it
                    AppSettings.tempFilePath = AppSettings.lastPhotoUri.getPath();
                }
                Logger.e("C.mSaveUri post: " + AppSettings.lastPhotoUri);
            } else {
                isEditIntent = false;
            }
        }

        // This check runs even when the intent was not an edit request, using whatever
        // lastPhotoUri holds.
        if (AppSettings.lastPhotoUri != null) {
            // The value is the text after the last dot of the path: /a/b.PNG gives PNG, which
            // passes. A path with no dot gives the whole path, because lastIndexOf returns -1 and
            // substring then starts at 0.
            String mimeType = AppSettings.lastPhotoUri.getPath().substring(AppSettings.lastPhotoUri.getPath().lastIndexOf(".") + 1);

            if (!isEditableExtension(mimeType)) {
                isImageSupported = false;

                try {
                    // Toast failures are only printed, so the delayed finish is still scheduled.
                    Toast.makeText(this, mimeType + " " + getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.e("fail - extension : " + mimeType);

                UiHandler handler = new UiHandler();
                // The 2000 ms delay lets the short toast show before the screen closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

        }

    }

    private void openEditor() {
        // once shown, coming back to the activity keeps the editor and its changes
        if (isEditIntent && !fragmentShown) {
            showFragment("TAG_FRAG_EDIT", false);
            editFragment.setAutoHideEnabled(false);

            // A false return means the image could not be set. The screen then closes, and
            // isEditIntent is cleared so openEditor will not retry.
            if (editFragment.setImageUri(AppSettings.lastPhotoUri)) {
                Logger.e("success");
            } else {
                Logger.e("fail");
                isEditIntent = false;
                finish();
            }
        }
    }

    /**
     * Created on the first showFragment call and reused afterwards; null until then.
     */
    protected FragmentEditImage editFragment = null;
    /**
     * Set by showFragment and cleared by a new intent or by a back press that finishes. It keeps
     * openEditor from reloading the image on each resume.
     */
    private boolean fragmentShown = false;

    private void showFragment(String tag, boolean animation) {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        switch (tag) {
            case "TAG_FRAG_EDIT":
                // The first call adds a new fragment whose navFunction comes from getNavFunction.
                // Later calls only re-show the fragment if it is hidden, and a visible fragment
                // gets no transaction.
                if (editFragment == null) {
                    editFragment = new FragmentEditImage();

                    Bundle bundle = new Bundle();
                    bundle.putString("navFunction", getNavFunction());

                    editFragment.setArguments(bundle);
                    fragmentManager.add(R.id.ly_edit, editFragment, tag);
                    fragmentManager.commit();
                } else if (editFragment.isHidden()) {

                    fragmentManager.show(editFragment);
                    fragmentManager.commit();
                }
                // Set even when no transaction was needed.
                fragmentShown = true;
                break;
        }
    }

    private boolean unregisterMediaReceiver() {
        // True while the editor fragment exists and is either visible or marked shown.
        // handleBackPressed uses it to send the back key to the fragment.
        return editFragment != null && ((editFragment.isVisible()) || fragmentShown);
    }

    @Override
    public boolean handleBackPressed() {
        if (unregisterMediaReceiver()) {
            // The fragment decides first. A false answer means it did not consume the key, so the
            // activity finishes.
            boolean handleBackKey = editFragment.onBackPressed();

            if (editFragment != null) {
                if (!handleBackKey) {
                    fragmentShown = false;

                    finish();
                }
            } else {
                fragmentShown = false;

                finish();
            }

            // Returns the fragment's answer even after finish has been called.
            return handleBackKey;
        } else
            return super.handleBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results under code 1003 are forwarded to the editor fragment, if one exists. Other codes
        // are ignored here.
        if (requestCode == 1003) {
            if (editFragment != null)
                editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        onNetworkChanged();

        super.onDestroy();
    }

    /**
     * Subclasses override this to choose the editor's starting function. The value goes into the
     * fragment's arguments only when the fragment is created.
     */
    protected String getNavFunction() {
        return "nav_default_edit";
    }

}
