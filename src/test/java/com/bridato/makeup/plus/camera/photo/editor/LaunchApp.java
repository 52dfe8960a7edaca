/*
 * Boots the app under Robolectric the way a device launcher would, and prints what ends up on
 * screen. It first reports the Application the runner created, with its state and a few global
 * settings. It then resolves the package's launch intent and builds that activity through a full
 * setup. While the built activity is finishing and has started another activity with an explicit
 * component, that activity is built in turn, so a chain of hand-offs is followed to its last
 * screen. The final window's view tree is printed depth-first, indented two more spaces per level.
 */
package com.bridato.makeup.plus.camera.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.elvaren.base.JPApplication;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (not part of the test suite): the Application from the
 * manifest, then the manifest's MAIN/LAUNCHER activity and whatever it hands on to; prints what
 * the screen shows. Run with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The cast throws ClassCastException if the manifest's application does not extend
        // JPApplication, so this printout only works for apps built on that base.
        System.out.println("Application: " + app.getClass().getName()
                + " (" + ((JPApplication) app).getAppState() + ")");
        System.out.println("  prefs file: " + AppSettings.prefName + ", debug logging: " + AppSettings.debugLogging
                + ", timer flag (KR locale): " + AppSettings.isKoreanLocale
                + ", Rx error handler installed: " + (RxJavaPlugins.getErrorHandler() != null));

        // getLaunchIntentForPackage returns null when no activity declares both the MAIN action
        // and the LAUNCHER category.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("The manifest declares no MAIN/LAUNCHER activity.");
            return;
        }
        String name = intent.getComponent().getClassName();
        Activity activity;
        try {
            // setup() runs create, start, postCreate, resume and visible, so the activity has gone
            // through its whole start before its started intents are read.
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher " + name + " is not in the build yet.");
            return;
        }
        // Runs the work queued on the main looper, so a launcher that starts its next screen from
        // a posted message has done so before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // a launcher that hands on to another screen and finishes: follow it
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The loop stops at the first screen that stays open, at one that finishes without
        // starting anything, or at an intent with no component, because only an explicit class can
        // be built.
        while (activity.isFinishing() && next != null && next.getComponent() != null) {
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName() + " and finished");
            try {
                activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            } catch (ClassNotFoundException e) {
                System.out.println(next.getComponent().getClassName() + " is not in the build yet.");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        // The decor view is the window's root, so the printout also includes the frame views the
        // window wraps around the content.
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * One line per visible view, then a recursive call per child with the indent grown by two
     * spaces; because the return comes before the recursion, an invisible or gone view hides its
     * whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        // Only TextView and its subclasses get their text quoted; every other view prints just its
        // class and id.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
