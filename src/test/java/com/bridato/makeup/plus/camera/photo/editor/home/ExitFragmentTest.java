/*
 * Checks the exit prompt in its two forms on a host activity. With the com.google.android.gms
 * package installed, the prompt asks whether to exit, and its cancel button removes it. With the
 * package removed, it asks for an update, and its OK button starts an activity that views the
 * package's store page. open adds each prompt with a listener whose dismissal callback writes into
 * heard, so the last assertion covers the callbacks from both prompts.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivityTest;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitFragmentTest {

    /**
     * Collects listener callbacks in order across every prompt opened in the test; the test ends
     * expecting exactly one "dismissed" entry.
     */
    private final List<String> heard = new ArrayList<>();

    /** Opens the exit prompt as home's back press does. */
    private ExitFragment open(CandyActivityTest.HostActivity activity) {
        ExitFragment exit = ExitFragment.newInstance(new CandySnackbarFragment.ActionListener() {
            @Override
            public void onDismissed() {
                heard.add("dismissed");
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
            }
        });
        // commitNow adds the fragment at once under TAG, so a later lookup by TAG finds it, or
        // returns null once it is gone; idling the main looper then runs any posted work.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.ly_seekbars, exit, ExitFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    @Test
    public void asksBeforeExitingAndAsksForAPlayServicesUpdateWithoutThem() {
        CandyActivityTest.HostActivity activity = Robolectric.buildActivity(CandyActivityTest.HostActivity.class).setup().get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The shadow package manager now reports the package as installed, which selects the exit
        // question over the update prompt.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        ExitFragment exit = open(activity);
        String message = ((TextView) exit.getView().findViewById(R.id.snackbar_msg)).getText().toString();
        assertTrue(message.startsWith("DO YOU WANT TO EXIT?"));
        exit.getView().findViewById(R.id.snackbar_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitFragment.TAG));

        // Removing the package before a second open switches that prompt to the update message.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        ExitFragment update = open(activity);
        String prompt = ((TextView) update.getView().findViewById(R.id.snackbar_msg)).getText().toString();
        assertTrue(prompt.startsWith("PLEASE UPDATE GOOGLE PLAY SERVICES."));
        update.getView().findViewById(R.id.snackbar_ok).performClick();
        // Returns the intent the OK click started; its data is the store details URL for the
        // package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms", store.getDataString());
        assertEquals(List.of("dismissed"), heard);
    }
}
