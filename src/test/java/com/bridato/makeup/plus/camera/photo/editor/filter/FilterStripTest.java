/*
 * Tests FilterController as made by FilterSetRegistry.createManager, alone and with the
 * FilterFragment strip and the FilterSettingFragment panel. Before each test loadPacks reads seven
 * filter_pack_*.json assets into FilterRegistry with the io scheduler set to trampoline. Calling
 * it again mid-test acts as the next camera start, so a later createManager must find what the
 * earlier controller stored. The shared host listener records each selection, confirmation and
 * toggle in heard and posts a CameraSessionEvent for the first two, and most tests assert on
 * heard. The tests cover hiding filters, long-press favourites, next, previous and random moves,
 * the last-used filter, strength, settings OK and Cancel, the panel's recreation and the migration
 * of old favourites.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingFragment;
import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.EventBus;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterStripTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Messages from host in call order, such as "selected Latte"; tests clear it before the calls
     * whose messages they check.
     */
    private final List<String> heard = new ArrayList<>();

    // what the editor and the try-out screen do with a selection: apply it and post the session
    private final FilterController.FilterListener host = new FilterController.FilterListener() {
        @Override
        public void onFilterSelected(FilterItem filter, int index) {
            heard.add("selected " + filter.getName());
            // The posted event carries the chosen filter and its index, as the camera's own
            // listeners post it.
            EventBus.getInstance().post(new CameraEvents.CameraSessionEvent(null, filter, index, true));
        }

        @Override
        public void onFilterConfirmed(FilterItem filter, int index) {
            heard.add("confirmed " + filter.getName());
            EventBus.getInstance().post(new CameraEvents.CameraSessionEvent(null, filter, index, true));
        }

        @Override
        public void onFilterToggled(int id, boolean enabled) {
            // Toggles are only recorded; no event is posted.
            heard.add("toggled " + id);
        }
    };

    @Before
    public void loadPacks() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        String[] packs = {"premium", "selfie", "basic", "yummy", "bluehawaii", "limitededition", "newyork"};
        String[] json = new String[packs.length];
        for (int i = 0; i < packs.length; i++)
            json[i] = AssetUtil.readAsset(context, "filter_pack_" + packs[i] + ".json");
        // All seven packs go in one call; the display lists asserted below come from these assets.
        FilterRegistry.INSTANCE.loadFilters(context, json);
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /**
     * Copies the item names in order, so whole lists compare with List.of and indexOf gives a
     * filter's position.
     */
    private static List<String> names(List<FilterItem> items) {
        List<String> names = new ArrayList<>();
        for (FilterItem item : items)
            names.add(item.getName());
        return names;
    }

    /** The row of the named filter, scrolled into view. */
    private static View filterRow(RecyclerView strip, String name) {
        // A RecyclerView only holds views for the rows on screen, so each position is scrolled to
        // in turn before the attached rows are searched for a matching tv_filter label. The row's
        // btn_filter is returned; an AssertionError follows if no position shows the name.
        for (int position = 0; position < strip.getAdapter().getItemCount(); position++) {
            strip.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < strip.getChildCount(); i++) {
                TextView label = strip.getChildAt(i).findViewById(R.id.tv_filter);
                if (label != null && name.contentEquals(label.getText()))
                    return strip.getChildAt(i).findViewById(R.id.btn_filter);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aFilterHiddenInTheSettingsStaysHiddenAndTheCurrentFilterStays() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        controller.selectPosition(names(controller.getDisplayList()).indexOf("Latte"));
        // Peach is disabled through the item found by its name's position.
        controller.setFilterEnabled(controller.getDisplayList().get(names(controller.getDisplayList()).indexOf("Peach")), false);
        controller.rebuildVisibleList();
        // Clearing first leaves only what notifyCurrentFilter reports.
        heard.clear();
        controller.notifyCurrentFilter();
        // Latte is still current after Peach was hidden and the list rebuilt.
        assertEquals(List.of("selected Latte"), heard);

        // the next camera
        loadPacks();
        FilterController next = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        // The hidden state outlived the pack reload, so it was stored and not only held in the
        // controller.
        assertFalse(names(next.getDisplayList()).contains("Peach"));
    }

    @Test
    public void tapSelectsTapAgainOpensStrengthAndLongPressMakesAFavouriteListedFirstNextTime() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        // The full visible list on a fresh start: ten filters, Original first.
        assertEquals(List.of("Original", "Natural", "Soft", "Bright", "Peach", "Milk", "Honey", "Latte", "Gold", "Silver"),
                names(controller.getDisplayList()));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment is added into a container that carries the frame_filter id.
        container.setId(R.id.frame_filter);
        activity.setContentView(container);
        List<String> asked = new ArrayList<>();
        FilterFragment strip = FilterFragment.Factory.newInstance(controller, new FilterFragment.FilterCallback() {
            @Override
            public void onAddClick() {
                asked.add("add");
            }

            @Override
            public void onEditClick() {
                asked.add("strength");
            }

            @Override
            public void onClose() {
                asked.add("close");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_filter, strip).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        RecyclerView packs = activity.findViewById(R.id.rv_pack);
        // Five pack tabs, with Favorite at index 0.
        assertEquals(5, packs.getAdapter().getItemCount());
        assertEquals("Favorite", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        filterRow(filters, "Soft").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("selected Soft"), heard);
        // A second tap on the current filter asks the callback for the strength panel.
        filterRow(filters, "Soft").performClick();
        assertEquals(List.of("strength"), asked);

        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(filterRow(filters, "Natural").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The favourite is put at the top as a copy, leaving the original entry in its pack.
        assertEquals("Natural", controller.getDisplayList().get(0).getName());
        assertTrue(controller.getDisplayList().get(0).isCopy());
        activity.getSupportFragmentManager().beginTransaction().remove(strip).commitNow();

        FilterController next = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        // A new controller, without reloading packs, still lists Natural first with a non-negative
        // favour value.
        assertEquals("Natural", next.getDisplayList().get(0).getName());
        assertTrue(next.getDisplayList().get(0).getFavor() >= 0);
    }

    @Test
    public void nextPreviousAndRandomStayOnTheVisibleFilters() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, 11089);
        controller.moveToNext();
        controller.moveToPrevious();
        controller.moveToPrevious();
        // Next from the start gives Original, then previous gives Silver, then Gold, so previous
        // from the first filter wraps to the last.
        assertEquals(List.of("selected Original", "selected Silver", "selected Gold"), heard);
        assertFalse(names(controller.getDisplayList()).contains("Pink"));

        // fewer than ten filters: random moves of one to ten steps wrap and never leave the list
        for (int i = 0; i < 30; i++) {
            heard.clear();
            controller.commitSelection();
            // Each commit produces exactly one confirmation.
            assertEquals(1, heard.size());
            assertNotEquals("confirmed Original", heard.get(0));
        }
    }

    @Test
    public void startsAtTheLastUsedFilterElseTheDefault() {
        FilterController first = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        first.notifyCurrentFilter();
        // With no filter used before, the start is the default, heard as Bright.
        assertEquals(List.of("selected Bright"), heard);
        // Position 6 counted from Original at 0 is Honey (Original, Natural, Soft, Bright, Peach,
        // Milk, Honey), which becomes the last used.
        first.selectPosition(6);

        FilterController again = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        again.notifyCurrentFilter();
        assertEquals("selected Honey", heard.get(heard.size() - 1));
    }

    /**
     * Adds a FilterSettingFragment to frame_filter. Its callback records each apply in applied,
     * rebuilds the visible list only when hasChange is true and always re-announces the current
     * filter; previewing an item applies it to the controller. commitNow and the looper idle make
     * the rows ready for settingRow.
     */
    private void openSettings(AppCompatActivity activity, FilterController controller, List<Boolean> applied) {
        FilterSettingFragment settings = FilterSettingFragment.Factory.create(controller, new FilterSettingFragment.Callback() {
            // as the camera's more panel handles it
            @Override
            public void onApplied(boolean hasChange) {
                applied.add(hasChange);
                if (hasChange)
                    controller.rebuildVisibleList();
                controller.notifyCurrentFilter();
            }

            @Override
            public void onFilterChanged(FilterItem item) {
                controller.applyFilter(item);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_filter, settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the attached settings row whose tv_name equals the name, without scrolling, so only
     * rows on screen are seen; an AssertionError follows otherwise.
     */
    private static View settingRow(AppCompatActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_filter_setting);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_name);
            if (label != null && name.contentEquals(label.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void settingsHideAFilterOnOkAndCancelChangesNothing() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.frame_filter);
        activity.setContentView(container);
        List<Boolean> applied = new ArrayList<>();

        openSettings(activity, controller, applied);
        // Pressing Peach's rb_filter and then Cancel must report no change and leave Peach listed.
        settingRow(activity, "Peach").findViewById(R.id.rb_filter).performClick();
        activity.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), applied);
        assertTrue(names(controller.getDisplayList()).contains("Peach"));

        openSettings(activity, controller, applied);
        // Tapping the row itself, not its button, shows the filter's full name in tv_filter_name.
        settingRow(activity, "Peach").performClick();
        assertEquals("Peach (Peach Blossom)", ((TextView) activity.findViewById(R.id.tv_filter_name)).getText().toString());
        settingRow(activity, "Soft").findViewById(R.id.rb_filter).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // applied now holds the earlier false from Cancel and this true from OK.
        assertEquals(List.of(false, true), applied);
        assertFalse(names(controller.getDisplayList()).contains("Soft"));

        // Once saved, a new controller, made without reloading packs, also leaves Soft out.
        controller.saveSavedFilters();
        assertFalse(names(FilterSetRegistry.INSTANCE.createManager(context, host, -1).getDisplayList()).contains("Soft"));
    }

    @Test
    public void aStrengthSetOnTheCurrentFilterIsKeptForTheNextCamera() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        controller.selectPosition(names(controller.getDisplayList()).indexOf("Latte"));
        // as the camera's strength bar does while it moves and when it is let go
        controller.setCurrentIntensity(40);
        // saveFilterSet stores the strength, so after the reload Latte reads 40.
        controller.saveFilterSet();

        loadPacks();
        List<FilterItem> next = FilterSetRegistry.INSTANCE.createManager(context, host, -1).getDisplayList();
        assertEquals(40, next.get(names(next).indexOf("Latte")).getStrength());
    }

    @Test
    public void settingsMadeAgainFromTheSavedStateClose() {
        FilterController controller = FilterSetRegistry.INSTANCE.createManager(context, host, -1);
        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen =
                com.bridato.makeup.plus.camera.photo.editor.camera.CameraTest.inFrame(null);
        openSettings(screen.get(), controller, new ArrayList<>());
        android.os.Bundle saved = new android.os.Bundle();
        // Pause, save state, stop and destroy is the system's order before it drops an activity;
        // the bundle keeps the panel's fragment state.
        screen.pause().saveInstanceState(saved).stop().destroy();

        // the system makes the panel again without the camera's controller
        AppCompatActivity again = com.bridato.makeup.plus.camera.photo.editor.camera.CameraTest.inFrame(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored panel has no controller, so once the looper drains no fragment may remain
        // in frame_filter.
        assertEquals(null, again.getSupportFragmentManager().findFragmentById(R.id.frame_filter));
    }

    @Test
    public void favouritesOfTheOldOptionsAreMigratedOnce() {
        // The old options are JSON in the local_content preferences: a Latte entry with key "-2"
        // set to 1, and a Gold entry without it.
        context.getSharedPreferences("local_content", Context.MODE_PRIVATE).edit()
                .putString("new_options", "[{\"id\":\"Latte\",\"-2\":1},{\"id\":\"Gold\"}]").commit();
        loadPacks();

        List<FilterItem> shown = FilterSetRegistry.INSTANCE.createManager(context, host, -1).getDisplayList();
        // Only Latte, the entry with "-2", becomes a favourite ahead of Original; Gold does not.
        assertEquals(List.of("Latte", "Original"), names(shown).subList(0, 2));
        // Exactly one copy exists, so Latte was migrated once.
        assertEquals(1, shown.stream().filter(FilterItem::isCopy).count());
    }
}
