/*
 * Robolectric tests of the app's Application, which the runner creates from the manifest before
 * each test runs. They check the globals it is expected to set in AppSettings, including the
 * Korean-locale flag under a ko-rKR configuration. They check that the RxJava error handler it
 * installs absorbs undeliverable and other errors rather than passing them to the thread. They
 * also check that activity lifecycle callbacks are both posted on the event bus and reflected in
 * the app's foreground or background state.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.elvaren.base.JPApplication;
import com.elvaren.base.util.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CandyApplicationTest {

    @Test
    public void startsFromTheManifestAndSetsItsGlobals() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CandyApplication);
        // The preferences file name is fixed, so other tests can open the same file by
        // AppSettings.prefName.
        assertEquals("s_lumera", AppSettings.prefName);
        // the manifest's application is not debuggable, and the locale is not Korean
        assertFalse(AppSettings.debugLogging);
        assertFalse(AppSettings.isKoreanLocale);
        assertNotNull(RxJavaPlugins.getErrorHandler());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanLocaleSetsTheTimerFlag() {
        assertTrue(AppSettings.isKoreanLocale);
    }

    @Test
    public void errorsRxJavaCannotDeliverAreSwallowed() {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        // An error the handler passed on, or threw while handling, would reach this thread's
        // uncaught handler and be recorded here; the previous handler is restored in finally so
        // later tests keep it.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            // Three kinds of error are sent: an UndeliverableException wrapping an IOException, an
            // IllegalStateException, and a plain RuntimeException; the test expects none of them
            // to escape.
            RxJavaPlugins.onError(new UndeliverableException(new IOException("closed")));
            RxJavaPlugins.onError(new IllegalStateException("late"));
            RxJavaPlugins.onError(new RuntimeException("other"));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void activityLifecycleIsPostedAndTracked() {
        JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();
        List<CandyApplication.ActivityStatus> posted = new ArrayList<>();
        // The subscription is made before the activity is built, so every status for its lifecycle
        // is caught.
        Disposable d = EventBus.getInstance().subscribe(CandyApplication.ActivityStatus.class, posted::add);

        // create, start and resume each post one status, three in all, and once resumed the app
        // counts as being in the foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertEquals(3, posted.size());
        assertEquals(JPApplication.AppState.FOREGROUND, app.getAppState());

        // pause and stop post two more statuses, five in all, and after stop the state turns to
        // BACKGROUND.
        controller.pause().stop();
        assertEquals(5, posted.size());
        assertEquals(JPApplication.AppState.BACKGROUND, app.getAppState());
        // Disposed so this listener does not keep collecting statuses from later tests on the
        // shared bus.
        d.dispose();
    }
}
