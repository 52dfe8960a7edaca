/*
 * Drives the settings panel through a small host activity and its visible rows. It finds rows by
 * title text, clicks them and checks three things: the static fields in AppSettings, the stored
 * preferences, and what the rows draw. The host records each callback in a list, in order, so a
 * test can check both which callbacks ran and their sequence. Computation work runs on a
 * trampoline scheduler, and the main looper is idled after each action so that posted work lands
 * before the asserts run.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterExActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FragmentSettingTest {

    /** A screen that opens the settings panel as the camera's more panel does. */
    public static class Host extends CandyActivity implements SettingCallback {
        /**
         * Callback and permission-request events are appended here in arrival order; the geotag
         * step reads index 2 of this list.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Holds the current panel, so that onSavePathSet and the tests can reach it after
         * openSetting has run.
         */
        FragmentSetting setting;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes the ly_seekbars id because openSetting adds the panel to that
            // container.
            frame.setId(R.id.ly_seekbars);
            setContentView(frame);
        }

        void openSetting() {
            setting = FragmentSetting.newInstance(this);
            setting.setMode(FragmentSetting.SettingMode.CAMERA);
            // The permission request is only recorded, as its count and code, so the panel sees no
            // grant until the test gives one.
            setting.setPermissionCallback((permissions, code) -> heard.add("asked " + permissions.length + " for " + code));
            getSupportFragmentManager().beginTransaction().add(R.id.ly_seekbars, setting, FragmentSetting.TAG).commitNow();
        }

        @Override
        public void onStateChanged(boolean isCamFirst) {
            heard.add("start at camera " + isCamFirst);
        }

        @Override
        public void onPrimaryAction() {
            heard.add("show result");
        }

        @Override
        public void onSavePathSet(String path) {
            // The picked path is passed back into the panel, which is how the folder hint row gets
            // updated after a folder is chosen.
            setting.setSavePath(path);
        }
    }

    private Host host;

    @Before
    public void open() throws ReflectiveOperationException {
        com.bridato.makeup.plus.camera.photo.editor.home.HomeTest.forget(com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager.class, "instance");
        // The trampoline scheduler runs computation-scheduler work at once on the calling thread,
        // so the stamps made in the background exist before any row is clicked.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // Set before the host is built, so that anything sized from it sees 320 by 470.
        AppSettings.displaySize = new Point(320, 470);
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.openSetting();
        idle();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        // The consent test changes the JVM default locale, and that default outlives the test, so
        // it is put back here.
        Locale.setDefault(Locale.US);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The row whose title is the text, scrolled into view. */
    private View row(String title) {
        // A RecyclerView only lays out the rows near the screen, so each position is scrolled to
        // and idled before the laid-out children are searched. Rows of different kinds carry their
        // title in one of three views, which are tried in turn. If the title is missing, an
        // AssertionError names it.
        RecyclerView list = host.findViewById(R.id.lv_navigation);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.tv_setting_item_title);
                if (label == null)
                    label = list.getChildAt(i).findViewById(R.id.tv_title);
                if (label == null)
                    label = list.getChildAt(i).findViewById(R.id.tv_date);
                if (label != null && title.contentEquals(label.getText()))
                    return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tap(String title) {
        View row = row(title);
        View button = row.findViewById(R.id.btn_item);
        (button != null ? button : row.findViewById(R.id.container)).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the same file the panel writes its choices to.
        return host.getSharedPreferences(AppSettings.prefName, 0);
    }

    @Test
    public void eachChoiceAndToggleIsKeptAndTakesEffect() {
        // a switch shows its stored state: off is the grey fill, slider left
        assertEquals(0xFF9E9E9E, fillColour(row("Mirror front camera photos"), -4));
        tap("Start on the filter camera");
        assertEquals(AppSettings.CameraPage.FILTER_CAMERA_BACK, AppSettings.startPage);
        assertEquals(1, prefs().getInt("isStartPage", -1));

        tap("Medium");
        assertEquals(AppSettings.Quality.MEDIUM, AppSettings.qualityLevel);
        assertEquals(1, prefs().getInt("isPicQuality", -1));

        tap("Open the camera first");
        tap("Show the result after a shot");
        // Exactly these two callbacks, in tap order, prove that each toggle reached the host once.
        assertEquals(List.of("start at camera true", "show result"), host.heard);
        assertTrue(prefs().getBoolean("startActivity", false));
        // on is the coloured fill, slider right
        assertEquals(0xFF1ED8C5, fillColour(row("Open the camera first"), 4));

        tap("Also save the original");
        assertTrue(AppSettings.isSaveOrig);
        assertTrue(prefs().getBoolean("isSaveOrig", false));
        tap("Mirror front camera photos");
        assertTrue(AppSettings.isFlipLeft);

        // geotag asks for the location permission first and stays off without it
        tap("Add the location to photos");
        // Index 2 follows the two callbacks recorded just above; the request carried 2 permissions
        // with request code 9.
        assertEquals("asked 2 for 9", host.heard.get(2));
        assertFalse(AppSettings.isGeoTag);
        // Location toggling needs both the permissions and an enabled provider; reloadSettings
        // then makes the panel read the new state before the second tap.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((android.location.LocationManager) host.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        host.setting.reloadSettings();
        idle();
        tap("Add the location to photos");
        assertTrue(AppSettings.isGeoTag);
        assertTrue(prefs().getBoolean("isGeoTag", false));

        // the date stamp row opens the stamp list; a style picked there is the one stamped
        row("Date stamp").findViewById(R.id.container).performClick();
        idle();
        RecyclerView stamps = host.findViewById(R.id.lv_watermark);
        assertEquals(View.VISIBLE, stamps.getVisibility());
        // Adapter position 2 is the third stamp. The stored index is asserted as 1, one below the
        // clicked position.
        stamps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_date_logo_container).performClick();
        idle();
        assertEquals(1, AppSettings.selectedFilterId);
        assertEquals(1, prefs().getInt("isTimestampIndex", -1));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void theFirstStampPickedAfterOpeningIsStored() {
        // the panel makes its stamps in the background, and its rows come first
        io.reactivex.schedulers.TestScheduler stampsMade = new io.reactivex.schedulers.TestScheduler();
        int[] asked = {0};
        RxJavaPlugins.setComputationSchedulerHandler(s -> asked[0]++ == 0 ? stampsMade : Schedulers.trampoline());
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.openSetting();
        idle();
        View stampRow = row("Date stamp");
        // The row is found before the pending stamp work runs, which checks that the rows are
        // usable first and that a stamp picked afterwards is still saved.
        stampsMade.triggerActions();
        idle();
        stampRow.findViewById(R.id.container).performClick();
        idle();
        RecyclerView stamps = host.findViewById(R.id.lv_watermark);
        stamps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_date_logo_container).performClick();
        idle();
        assertEquals(1, prefs().getInt("isTimestampIndex", -1));
    }

    @Test
    public void aFreshStartShowsWhatIsStored() {
        // a new process: the values as the app starts them, the choices as it stored them
        AppSettings.isSaveOrig = false;
        AppSettings.isFlipLeft = false;
        AppSettings.startPage = AppSettings.CameraPage.START_PAGE_MAIN;
        AppSettings.qualityLevel = AppSettings.Quality.HIGH;
        // Start page 2 is expected to check the beauty camera row, and quality is stored by
        // ordinal.
        prefs().edit().putBoolean("isSaveOrig", true).putBoolean("isFlipLeft", true).putInt("isStartPage", 2)
                .putInt("isPicQuality", AppSettings.Quality.MEDIUM.ordinal()).commit();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.openSetting();
        idle();
        assertEquals(0xFF1ED8C5, fillColour(row("Also save the original"), 4));
        assertEquals(0xFF1ED8C5, fillColour(row("Mirror front camera photos"), 4));
        assertTrue(((android.widget.CheckBox) row("Start on the beauty camera").findViewById(R.id.btn_setting_check)).isChecked());
        assertTrue(((android.widget.CheckBox) row("Medium").findViewById(R.id.btn_setting_check)).isChecked());
    }

    /** The colour a row's switch draws at x (from the right where negative), half way down. */
    private static int fillColour(View row, int x) {
        View button = row.findViewById(R.id.btn_setting_switch);
        // The switch is drawn into a bitmap it owns; native graphics mode makes the pixels real
        // colours.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(button.getWidth(), button.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        button.draw(new android.graphics.Canvas(drawn));
        // A negative x counts from the right edge: for a 40-pixel-wide switch, x = -4 samples
        // column 36. The row sampled is the middle one, at height / 2.
        return drawn.getPixel(x < 0 ? button.getWidth() + x : x, button.getHeight() / 2);
    }

    @Test
    public void theSaveFolderIsTheDefaultOrTheOnePickedAndTheNextPhotoGoesThere() throws Exception {
        tap("Default folder");
        // Choosing the default folder sets the save directory back to the photo folder path.
        assertEquals(AppSettings.photoFolderPath, AppSettings.videoDirectory);

        tap("Choose a folder");
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The directory must exist where the tree URI below points (primary, DCIM/Mine). mkdirs
        // returns false when it is already there, which isDirectory covers.
        File mine = new File(Environment.getExternalStorageDirectory(), "DCIM/Mine");
        assertTrue(mine.mkdirs() || mine.isDirectory());
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM%2FMine"));
        // The result is delivered to the host as if the document-tree picker had returned this
        // folder.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, picked);
        idle();

        assertEquals(mine.getAbsolutePath(), AppSettings.videoDirectory);
        // The next photo path, built here from the value 1000, has to start inside the chosen
        // folder.
        assertTrue(FileNames.getPhotoPath(1000L).startsWith(mine.getAbsolutePath() + "/"));
        TextView hint = row("Choose a folder").findViewById(R.id.tv_setting_item_hint);
        assertEquals(mine.getAbsolutePath(), hint.getText().toString());
    }

    @Test
    public void theSupportRowsSendTheirIntents() {
        tap("Send feedback");
        // Feedback is sent as a chooser that wraps an ACTION_SEND mail intent, so the inner intent
        // is unpacked to check its recipient.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap("Rate the app");
        // The rating link is built from the running package name.
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());

        tap("Tell a friend");
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));

        tap("Our page");
        assertEquals("https://www.facebook.com/examplepage/", shadowOf(host).getNextStartedActivity().getDataString());
        tap("Privacy policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void filterTryOutFaqConsentAndVersionRows() {
        tap("Try the filters");
        Intent tryOut = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FilterExActivity.class.getName(), tryOut.getComponent().getClassName());

        tap("FAQ");
        // The FAQ opens as a dialog. It is dismissed so that it does not become the latest dialog
        // in a later lookup.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lv_faq));
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("Lastest Version", ((TextView) row("Version").findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void theConsentRowWithdrawsAndGivesConsentInTheArea() {
        // The withdraw button only appears for the German default locale. reloadSettings rebuilds
        // the rows so the change is picked up.
        Locale.setDefault(Locale.GERMANY);
        host.setting.reloadSettings();
        idle();
        TextView consent = row("Privacy policy").findViewById(R.id.btn_withdraw);
        assertEquals(View.VISIBLE, consent.getVisibility());
        assertEquals("Withdraw", consent.getText().toString());
        // Each click flips the consent state, and the label follows it: Withdraw, then Accept,
        // then Withdraw again.
        consent.performClick();
        assertEquals("Accept", consent.getText().toString());
        consent.performClick();
        assertEquals("Withdraw", consent.getText().toString());
    }
}
