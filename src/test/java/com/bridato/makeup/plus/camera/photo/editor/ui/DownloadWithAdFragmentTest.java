/*
 * Robolectric test of DownloadWithAdFragment's full lifecycle in a plain activity. The fragment is
 * added to a container with the id it expects, its progress animation runs on the main looper's
 * clock until completion, and then a click on the close button starts its removal. Two animator
 * listeners record the order in which the host is told about completion and removal.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridato.makeup.plus.camera.photo.editor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadWithAdFragmentTest {

    @Test
    public void panelRunsItsProgressToTheEndTellsItsHostAndRemovesItself() {
        // setup() takes the activity to resumed, so commitNow can attach the fragment and build
        // its view at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment goes into the view with this id, so the container must carry it.
        container.setId(R.id.ly_download);
        activity.setContentView(container);

        List<String> heard = new ArrayList<>();
        DownloadWithAdFragment fragment = DownloadWithAdFragment.newFragment(R.drawable.alert_ic_caution);
        fragment.setDownloadCompleteListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heard.add("complete");
            }
        });
        fragment.setRemoveFragmentListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heard.add("removed");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.ly_download, fragment, "download").commitNow();
        // Advancing the main looper's clock by 3 seconds lets the progress animation reach its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ProgressBar progress = fragment.getView().findViewById(R.id.pb_download);
        // Progress must end exactly at the maximum.
        assertEquals(progress.getMax(), progress.getProgress());
        // Only the completion listener has run so far; removal waits for the close click.
        assertEquals(List.of("complete"), heard);
        assertFalse(fragment.isDownloading());
        // The trailing space is part of the expected text.
        assertEquals("Download complete. ", ((TextView) fragment.getView().findViewById(R.id.tv_download)).getText().toString());
        View close = fragment.getView().findViewById(R.id.btn_ad_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // One more second lets the removal run and the fragment transaction commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("complete", "removed"), heard);
        // A null lookup by tag shows the fragment removed itself from the manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
    }
}
