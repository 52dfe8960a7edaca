/*
 * Robolectric test of a BottomSheetFragment shown and dismissed through a BottomSheetLayout. The
 * layout holds one content view, the fragment attaches through a transaction keyed by the layout's
 * id, and the layout shows the fragment's view as its sheet. Dismissing must remove the sheet
 * view, notify the dismiss listener once and remove the fragment whose tag is the layout id.
 */
package com.elvaren.base.ui.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

    /**
     * Public and static so the fragment manager can create it again with its no-argument
     * constructor.
     */
    public static class FolderSheet extends BottomSheetFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("Folders");
            return view;
        }
    }

    @Test
    public void sheetOpensWithItsFragmentAndTellsWhenClosed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BottomSheetLayout layout = new BottomSheetLayout(activity);
        // The layout needs an id because attach takes it as the container and the fragment is
        // tagged with it.
        layout.setId(View.generateViewId());
        // The content view takes child index 0, so the sheet view is expected at index 1.
        layout.addView(new View(activity));
        activity.setContentView(layout);
        layout.setPeekSheetTranslation(100);
        List<BottomSheetLayout> dismissed = new ArrayList<>();
        layout.addOnSheetDismissedListener(dismissed::add);

        FolderSheet sheet = new FolderSheet();
        androidx.fragment.app.FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        // attach is given an open transaction.
        sheet.attach(t, layout.getId());
        // One second on the main looper lets the transaction commit and the sheet's opening
        // animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(sheet.getView(), layout.getSheetView());
        assertEquals("Folders", ((TextView) layout.getChildAt(1)).getText().toString());

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The listener must have run exactly once, with this layout.
        assertEquals(List.of(layout), dismissed);
        // Only the content view remains after the sheet closes.
        assertEquals(1, layout.getChildCount());
        assertNull(layout.getSheetView());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(layout.getId())));
    }
}
