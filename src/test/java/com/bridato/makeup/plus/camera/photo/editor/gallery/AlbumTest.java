package com.bridato.makeup.plus.camera.photo.editor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The album over a media store holding pictures the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    private static final long DAY = 24 * 3600;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A real JPEG in the folder, with its row; modified seconds before now. */
    private static long add(String folder, String name, long secondsAgo, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        long modified = System.currentTimeMillis() / 1000 - secondsAgo;
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name);
        row.put("date_modified", modified);
        row.put("date_added", modified);
        row.put("bucket_display_name", folder);
        row.put("bucket_id", folder.hashCode());
        row.put("parent", folder.hashCode());
        row.put("mime_type", "image/jpeg");
        row.put("_size", file.length());
        row.put("width", 40);
        row.put("height", 30);
        return android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    private ActivityAlbum open() {
        ActivityAlbum album = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return album;
    }

    @Test
    public void theGridShowsThePhotosNewestFirstInSectionsByDay() throws Exception {
        add("Camera", "old.jpg", 3 * DAY, 0xff0000ff);
        add("Camera", "new.jpg", 60, 0xffff0000);
        add("Camera", "newer.jpg", 10, 0xff00ff00);
        ActivityAlbum album = open();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            Object item = ((com.elvaren.base.ui.flexibleadapter.FlexibleAdapter) grid.getAdapter()).getItem(i);
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.append(item instanceof MediaItem ? ((MediaItem) item).caption : item instanceof HeaderItem
                    ? "[" + ((android.widget.TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.header)).getText() + "]"
                    : "?").append(' ');
        }
        assertTrue(shown.toString(), shown.toString().startsWith("[" + album.getString(R.string.gallery_today) + "] newer.jpg new.jpg ["));
        assertTrue(shown.toString(), shown.toString().trim().endsWith("old.jpg"));
    }

    @Test
    public void tappingAPhotoOpensTheDetailPageWithTheEditorOverIt() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        add("Camera", "two.jpg", 30, 0xff00ff00);
        ActivityAlbum album = open();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // row 0 is today's header, row 1 the newest photo
        grid.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue("the detail page", album.getSupportFragmentManager().findFragmentByTag("frag_album_detail") != null);
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        assertTrue("the editor", editor != null && editor.isAdded());
    }
}
