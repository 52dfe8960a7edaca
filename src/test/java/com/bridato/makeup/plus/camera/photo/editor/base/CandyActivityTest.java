/*
 * Robolectric tests for the base screen CandyActivity and the shared UI pieces used with it: the
 * permission request flow and its hooks, the confirm dialog, the snackbar fragment, the type-keyed
 * event bus, and the save-folder picker. Each screen test builds a fresh HostActivity, whose
 * overrides record in their fields what the base class reports. The test then drives the base
 * class through its public entry points or through results fed in via shadows, and asserts on
 * those records, on the dialogs shown, or on the saved preferences. The bus test needs no screen
 * and disposes both of its subscriptions before it ends.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;
import com.elvaren.base.JPActivity;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.util.EventBus;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CandyActivityTest {

    /** A screen of the app: a CandyActivity that records what its hooks are told. */
    public static class HostActivity extends CandyActivity {
        /**
         * Each hook call is appended in arrival order as a word plus the request code, so a test
         * can check the whole sequence with a single equals.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the denied list that was last passed to onPermissionsResult, keeping the same
         * reference that was passed in.
         */
        ArrayList<String> denied;
        /**
         * Written only by onSavePathSet, so it stays null until a folder has been chosen.
         */
        String savedPath;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // The content frame takes the id ly_seekbars so that the snackbar test has a container
            // to add its fragment to.
            content.setId(R.id.ly_seekbars);
            setContentView(content);
        }

        @Override
        protected void onPermissionGranted(int requestCode) {
            calls.add("granted " + requestCode);
        }

        @Override
        protected void onPermissionResult(int requestCode) {
            calls.add("result " + requestCode);
        }

        @Override
        protected void onPermissionsResult(int requestCode, ArrayList<String> granted, ArrayList<String> deniedPermissions, boolean anyDeniedRationable) {
            // The granted list is not recorded; the tests check only the denied list and the
            // rationale flag.
            calls.add("denied " + requestCode + " " + anyDeniedRationable);
            denied = deniedPermissions;
        }

        @Override
        public void onSavePathSet(String path) {
            savedPath = path;
        }
    }

    /**
     * Runs everything queued on the main looper at the current clock time, without moving the
     * clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HostActivity start() {
        // setup() drives create through visible, so onCreate has set the content frame before any
        // test touches the activity.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void permissionRequestReachesTheGrantedOrTheDeniedHook() {
        HostActivity activity = start();
        String[] camera = {Manifest.permission.CAMERA};

        // CAMERA is not yet granted, so the call asks the system for it and reports REQUESTED; the
        // code 3 travels with the request and comes back with its answer.
        assertEquals(JPActivity.PermissionResult.REQUESTED, activity.checkOrRequestPermissions(camera, 3));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        // The test answers the request itself; 0 is PackageManager.PERMISSION_GRANTED, so the
        // granted hook fires first and the general result hook follows it.
        activity.onRequestPermissionsResult(3, camera, new int[]{0});
        assertEquals(List.of("granted 3", "result 3"), activity.calls);

        // denied for good: the hook gets the denied list and the flag, and the settings dialog shows
        activity.calls.clear();
        // When the rationale flag is false for a denied permission, that permission counts as
        // denied for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Grant results pair with permissions by index: CAMERA gets -1 (PERMISSION_DENIED) and
        // RECORD_AUDIO gets 0, so only CAMERA lands in the denied list, and only the denied hook
        // runs.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{-1, 0});
        assertEquals(List.of("denied 4 false"), activity.calls);
        assertEquals(List.of(Manifest.permission.CAMERA), activity.denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The first row inside ly_permission_items carries the label for CAMERA, which is the only
        // permission denied in this step.
        assertEquals("Camera: to take photos and videos", ((TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.ly_permission_items)).getChildAt(0)).getText().toString());

        // denied but askable again: no dialog
        ShadowDialog.reset();
        // With the rationale flag true the user can still be asked again, so the hook receives
        // true and no settings dialog opens.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(5, camera, new int[]{-1});
        // Index 1 is used because step 4's entry is still in calls; the list was cleared only
        // before step 4.
        assertEquals("denied 5 true", activity.calls.get(1));
        assertNull(ShadowDialog.getLatestDialog());

        // Once the permission is held, the check reports ALL_GRANTED for the same array.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(JPActivity.PermissionResult.ALL_GRANTED, activity.checkOrRequestPermissions(camera, 6));
    }

    @Test
    public void confirmDialogShowsItsTextAndAnswersTheListener() {
        HostActivity activity = start();
        List<String> answers = new ArrayList<>();
        // The listener records each answer in order, so a single list comparison checks both which
        // method ran and how often.
        CandyDialog dialog = new CandyDialog(activity, "Title", "Message", new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog d) {
                answers.add("ok");
            }

            @Override
            public void onResultNegative(BaseDialog d) {
                answers.add("cancel");
            }
        });
        // Both button labels come from string resources, and the setters chain so they can be set
        // in one statement.
        dialog.setAlertButtonPosi(R.string.update).setAlertButtonNega(R.string.later);
        dialog.show();

        assertEquals("Title", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        TextView ok = dialog.findViewById(R.id.btn_posi);
        // Under the default locale the positive button shows the English text of R.string.update.
        assertEquals("Update", ok.getText().toString());
        ok.performClick();
        dialog.findViewById(R.id.btn_nega).performClick();
        // Each button reaches its own listener method exactly once, in the order it was clicked.
        assertEquals(List.of("ok", "cancel"), answers);
    }

    @Test
    public void snackbarFragmentShowsItsMessageWithAnEmojiAndRunsItsActions() {
        HostActivity activity = start();
        List<String> answers = new ArrayList<>();
        // The first argument is passed as true, and further down the test expects the OK button to
        // be visible.
        CandySnackbarFragment fragment = CandySnackbarFragment.newInstance(true, "Leave?", "OK", "Stay",
                new CandySnackbarFragment.ActionListener() {
                    @Override
                    public void onPositive() {
                        answers.add("ok");
                    }

                    @Override
                    public void onNegative() {
                        answers.add("stay");
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
        // commitNow attaches the fragment at once into the host's ly_seekbars frame under
        // CandySnackbarFragment.TAG; the test then expects isSnackbarFragmentShowing to report it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.ly_seekbars, fragment, CandySnackbarFragment.TAG).commitNow();
        idle();

        assertTrue(activity.isSnackbarFragmentShowing());
        TextView message = fragment.getView().findViewById(R.id.snackbar_msg);
        String text = message.getText().toString();
        assertTrue(text.startsWith("Leave? "));
        // The message is the given text, a space, then one emoji. An emoji beyond the Basic
        // Multilingual Plane takes two UTF-16 chars, so its code point starts at length - 2: for
        // "Leave? " plus an emoji the length is 9 and the code point is read at index 7. The lower
        // bound 0x1F300 is the start of Unicode's Miscellaneous Symbols and Pictographs block.
        int emoji = text.codePointAt(text.length() - 2);
        assertTrue(emoji >= 0x1F300);
        View ok = fragment.getView().findViewById(R.id.snackbar_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        fragment.getView().findViewById(R.id.snackbar_cancel).performClick();
        assertEquals(List.of("ok", "stay"), answers);
    }

    @Test
    public void busDeliversByTypeUntilDisposed() {
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        // Subscriptions are keyed by the posted object's class, so a posted String reaches only
        // the String subscriber.
        Disposable a = EventBus.getInstance().subscribe(String.class, strings::add);
        Disposable b = EventBus.getInstance().subscribe(Integer.class, numbers::add);

        EventBus.getInstance().post("hello");
        assertEquals(List.of("hello"), strings);
        assertTrue(numbers.isEmpty());

        // After dispose, a later Integer post is not delivered to the subscriber that was
        // disposed.
        b.dispose();
        EventBus.getInstance().post(7);
        assertTrue(numbers.isEmpty());
        // Disposing the other subscription removes this test's listener from the shared singleton
        // bus.
        a.dispose();
    }

    @Test
    public void pickedFolderBecomesTheSaveFolder() {
        HostActivity activity = start();
        // The folder must exist before it is picked; mkdirs returns false if it already exists,
        // which would fail this assert.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/Picked");
        assertTrue(picked.mkdirs());

        activity.openDirectoryChooser();
        // openDirectoryChooser starts a picker for a result, and the shadow captures that intent
        // instead of launching anything.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // The URI's tree id is primary:DCIM/Picked, percent-encoded; the test expects it to
        // resolve to the same path under external storage.
        Intent answer = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM%2FPicked"));
        // Delivers the answer to the activity's result handling as if the picker had returned
        // RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);

        // From now on FileNames builds photo paths inside the picked folder, with the IMG_ prefix.
        assertTrue(FileNames.getPhotoPath(0L).startsWith(picked.getAbsolutePath() + "/IMG_"));
        assertEquals(picked.getAbsolutePath(), activity.savedPath);
        // The choice is also stored in the activity's prefs under imageSavePath, with an empty
        // default when it is missing.
        assertEquals(picked.getAbsolutePath(), activity.prefs.getString("imageSavePath", ""));
        // No .check file is left behind in the picked folder.
        assertFalse(new File(picked, ".check").exists());
    }
}
