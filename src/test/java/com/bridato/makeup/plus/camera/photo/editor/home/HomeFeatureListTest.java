/*
 * Tests how the home feature list is loaded and shown. load makes RxJava's computation scheduler
 * run on the calling thread and then subscribes to HomeRepository.loadFeatures, so every HomeItem
 * is collected before it returns; the After method clears that hook. The first test checks the
 * default list (17 items, facelift first) and a list stored as JSON in preferences, including a
 * stored code that matches nothing. The second binds the loaded items into a FlexibleAdapter on a
 * RecyclerView and checks the header, selection and the endless-scroll callback.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.home.model.HomeItem;
import com.bridato.makeup.plus.camera.photo.editor.home.model.HomeSection;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFeatureListTest {

    @After
    public void resetSchedulers() {
        // Null restores the default computation scheduler, so the trampoline hook set in load does
        // not reach other tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private static List<HomeItem> load(Context context) {
        // With trampoline, the loading work runs synchronously inside subscribe, so items is full
        // by the time the looper idles.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        List<HomeItem> items = new ArrayList<>();
        new HomeRepository(context).loadFeatures(context).subscribe(items::add);
        shadowOf(Looper.getMainLooper()).idle();
        return items;
    }

    @Test
    public void featuresComeFromTheAssetListOrTheStoredOneInTheirOrder() {
        Context context = RuntimeEnvironment.getApplication();
        List<HomeItem> all = load(context);
        assertEquals(17, all.size());
        assertEquals("ITEM_FEATURE_FACELIFT", all.get(0).getFeatureCode());

        // The stored value is JSON whose items array names feature codes; the loaded list takes
        // its order and length, here 2 items, nose then waist.
        context.getSharedPreferences(AppSettings.prefName, 0).edit()
                .putString("pref_home_feature", "{\"items\":[\"ITEM_FEATURE_NOSE\",\"ITEM_FEATURE_WAIST\"]}").commit();
        List<HomeItem> stored = load(context);
        assertEquals(2, stored.size());
        assertEquals("ITEM_FEATURE_NOSE", stored.get(0).getFeatureCode());
        assertEquals("ITEM_FEATURE_WAIST", stored.get(1).getFeatureCode());

        // a stored feature this version no longer has is passed over, and the others still load
        context.getSharedPreferences(AppSettings.prefName, 0).edit()
                .putString("pref_home_feature", "{\"items\":[\"ITEM_FEATURE_GONE\",\"ITEM_FEATURE_WAIST\"]}").commit();
        List<HomeItem> kept = load(context);
        assertEquals(1, kept.size());
        assertEquals("ITEM_FEATURE_WAIST", kept.get(0).getFeatureCode());
    }

    @Test
    public void sectionedListShowsItsHeaderAndItemsSelectsAndAsksForMore() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<HomeItem> items = load(activity);
        List<String> asked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The click listener returns true for every click; with it, a click on position 1 selects
        // that item, as asserted below. Headers shown at start-up put the section at position 0.
        FlexibleAdapter<HomeItem> adapter =
                new FlexibleAdapter<>(new ArrayList<>(items), (FlexibleAdapter.OnItemClickListener) (view, position) -> true)
                        .setDisplayHeadersAtStartUp(true);
        // Each time the adapter asks for more, the listener adds "more" to asked; with threshold
        // 2, that happens once the list comes within 2 positions of its end.
        adapter.setEndlessScrollListener(() -> asked.add("more"), null).setEndlessScrollThreshold(2);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // 18 positions: one section header followed by the 17 default features.
        assertEquals(18, adapter.getItemCount());
        Object section = adapter.getItem(0);
        assertTrue(section instanceof HomeSection);
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        assertEquals("Features", ((TextView) header.itemView.findViewById(R.id.tv_section_title)).getText().toString());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertEquals("Face lift", ((TextView) first.itemView.findViewById(R.id.tv_feature_title)).getText().toString());

        // A click on the first feature selects it, and toggleSelection on the same position clears
        // it again.
        first.itemView.performClick();
        assertTrue(adapter.isSelected(1));
        adapter.toggleSelection(1);
        assertFalse(adapter.isSelected(1));
        // the header is not selectable, and a click on it (a disabled section) is not heard
        header.itemView.performClick();
        assertFalse(adapter.isSelected(0));

        assertTrue(asked.isEmpty());
        // Position 17 is the last one, which brings the end within the threshold; the assertion
        // expects exactly one request, not one per layout pass.
        list.scrollToPosition(17);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("more"), asked);
    }
}
