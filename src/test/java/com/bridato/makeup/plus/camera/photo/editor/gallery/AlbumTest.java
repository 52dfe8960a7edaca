/*
 * Drives the gallery activity end to end under Robolectric. Tests write real files under the app's
 * external files folder, insert matching rows into a media store served by TestMediaProvider, open
 * ActivityAlbum and then act through clicks, window touches and back presses. They assert on the
 * grid adapter, fragments, files on disk, media store rows and started intents. setUp registers
 * the provider, grants storage permissions, makes RxJava and AsyncTask work run inline and resets
 * shared static settings; opened records each activity so closeAlbums can tear it down after the
 * test. Grid rows are addressed by adapter position with headers included, so position 0 is the
 * first day header.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The album over a media store holding pictures the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * One day in seconds, 24 × 3600 = 86400, matching the second-based ages that add and mediaRow
     * take; 3 * DAY puts a photo three days back, in a different day section from photos a minute
     * old.
     */
    private static final long DAY = 24 * 3600;

    /**
     * Runs before every test, so the provider, permissions, schedulers and statics below are fresh
     * even when an earlier test changed them.
     */
    @Before
    public void setUp() {
        // Registers TestMediaProvider under the MediaStore authority, so every resolver insert,
        // query and delete in these tests, and in the album code, reaches that provider.
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        // Grants both the legacy storage permissions and the newer per-media read permissions,
        // written as strings, so the album's permission checks pass whichever ones it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        // With trampoline schedulers, work the app subscribes on the io or computation scheduler
        // runs at once on the calling thread, so idling the main looper is enough to see loaded
        // media; openFromHome undoes this.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        // AsyncTask work then runs inline on the thread that executes it instead of on a
        // background pool.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // an earlier test may have left the grid selecting
        FragmentGridAlbum.selectionMode = false;
        // the save folder of this run's storage (another test may have moved it)
        AppSettings.videoDirectory = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/CandyCam").getPath();
    }

    /** The albums a test opened; each is closed after it, so none of them hears the next test's events. */
    private final List<org.robolectric.android.controller.ActivityController<ActivityAlbum>> albums = new ArrayList<>();

    /**
     * setup drives the activity through create, start, resume and visible before it is recorded;
     * anything not recorded here is not torn down by closeAlbums.
     */
    private ActivityAlbum opened(org.robolectric.android.controller.ActivityController<ActivityAlbum> album) {
        // The controller is kept, not just the activity, because teardown needs the controller's
        // lifecycle calls.
        albums.add(album.setup());
        return album.get();
    }

    /**
     * Runs after every test, also after a failing one.
     */
    @org.junit.After
    public void closeAlbums() {
        // Pause, stop and destroy in the order Android uses, so each album unregisters whatever it
        // registered in its start or resume steps.
        for (org.robolectric.android.controller.ActivityController<ActivityAlbum> album : albums)
            album.pause().stop().destroy();
    }

    /** A real JPEG in the folder, with its row; modified seconds before now. */
    private static long add(String folder, String name, long secondsAgo, int color) throws Exception {
        // The file lives under the app's external files folder, in a subfolder named after the
        // album folder.
        File file = newFile(folder, name);
        // A 40 × 30 bitmap filled with one colour; the width and height rows below must agree with
        // these numbers, and the info dialog test expects "40 x 30" from them.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is arbitrary; only the JPEG format and the decoded size matter to the
            // tests.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // mediaRow reads file.length(), so the row is built only after the stream is closed and
        // the file holds its bytes.
        ContentValues row = mediaRow(file, folder, secondsAgo, "image/jpeg");
        // date_added copies date_modified, so sorting by either column gives the same order.
        row.put("date_added", row.getAsLong("date_modified"));
        // Rows of one folder share a bucket id derived from the folder name; the folder sheet
        // groups and counts by bucket.
        row.put("bucket_id", folder.hashCode());
        row.put("parent", folder.hashCode());
        row.put("width", 40);
        row.put("height", 30);
        // insert returns the row's content URI; parseId takes its trailing id, which tests compare
        // with the ids inside share intents.
        return android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** A video file with its row; the retriever reports its length and size. */
    private static long addVideo(String folder, String name, long secondsAgo) throws Exception {
        // The file only needs to exist with a size; its bytes are never decoded, because the
        // shadows below answer for this path.
        File file = newFile(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the row a non-zero _size.
            out.write(new byte[2048]);
        }
        // The retriever shadow answers by path: 3000 ms long, 64 × 48, the size the video editor
        // test later reports through the size listener.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // MediaInfo(3000, 0) gives the shadow player a 3000 ms duration and no preparation delay,
        // so prepare completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The row goes into the video table with no width, height or bucket columns, unlike add.
        return android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaRow(file, folder, secondsAgo, "video/mp4")));
    }

    /**
     * Builds the path inside the app's external files folder, so tests can find the same file
     * again with the same folder and name.
     */
    private static File newFile(String folder, String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        // mkdirs returns false when the folder already exists; the result is ignored because
        // either way the folder is there.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The media store row of a file written in the folder, modified seconds before now. */
    private static ContentValues mediaRow(File file, String folder, long secondsAgo, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        // Media store dates are in seconds, so milliseconds are divided by 1000 before the age is
        // subtracted; 60 means one minute before now.
        row.put("date_modified", System.currentTimeMillis() / 1000 - secondsAgo);
        row.put("bucket_display_name", folder);
        row.put("mime_type", mimeType);
        // _size is the file's current length, 0 if nothing has been written yet.
        row.put("_size", file.length());
        return row;
    }

    /**
     * Ten steps of 400 ms advance the main looper's clock by 4 s in total, letting delayed posts,
     * animations and paging callbacks run; stepping in slices lets work posted during one step run
     * in a later one.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * All grid tests start in photo mode; the video tests turn the mode switch off to reach
     * videos.
     */
    private ActivityAlbum open() {
        // home opens the album with isFromCamera: photos, the switch on photos
        ActivityAlbum album = opened(Robolectric.buildActivity(ActivityAlbum.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAlbum.class).putExtra("isFromCamera", true)));
        // Lets the media query and the first page of the grid land before the test inspects it.
        idle();
        return album;
    }

    /**
     * Casts the grid's adapter; a test fails with ClassCastException if the grid is ever given
     * another adapter type.
     */
    private static FlexibleAdapter<?> grid(ActivityAlbum album) {
        return (FlexibleAdapter<?>) ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The captions of the media items the grid holds, in order. */
    private static List<String> shown(ActivityAlbum album) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid(album).getItemCount(); i++)
            if (grid(album).getItem(i) instanceof MediaItem)
                captions.add(((MediaItem) grid(album).getItem(i)).caption);
        return captions;
    }

    /**
     * Three photos: newer 10 s old, new 60 s old, old three days old; the expected text lists
     * headers in brackets and captions in between.
     */
    @Test
    public void theGridShowsThePhotosNewestFirstInSectionsByDay() throws Exception {
        add("Camera", "old.jpg", 3 * DAY, 0xff0000ff);
        add("Camera", "new.jpg", 60, 0xffff0000);
        add("Camera", "newer.jpg", 10, 0xff00ff00);
        ActivityAlbum album = open();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        StringBuilder shown = new StringBuilder();
        // Each position is scrolled into view and the looper idled so its view holder is bound;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            Object item = ((com.elvaren.base.ui.flexibleadapter.FlexibleAdapter) grid.getAdapter()).getItem(i);
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Media rows give their caption, headers the text their header view shows, and any
            // other row type gives "?" so an unexpected row breaks the expected prefix.
            shown.append(item instanceof MediaItem ? ((MediaItem) item).caption : item instanceof HeaderItem
                    ? "[" + ((android.widget.TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.header)).getText() + "]"
                    : "?").append(' ');
        }
        // Expected start: "[Today] newer.jpg new.jpg [", with the newest first and a second header
        // opening after the two recent photos.
        assertTrue(shown.toString(), shown.toString().startsWith("[" + album.getString(R.string.gallery_today) + "] newer.jpg new.jpg ["));
        // The three-day-old photo closes the list, under the later header.
        assertTrue(shown.toString(), shown.toString().trim().endsWith("old.jpg"));
    }

    /**
     * Photo i is 100 + 60·i seconds old, so p0 is newest and p149 oldest; the clip in Movies shows
     * only after the switch.
     */
    @Test
    public void theGridLoadsAHundredAtATimeMarksTheNewOnesAndSwitchesToVideos() throws Exception {
        // 150 photos, more than one page of 100.
        for (int i = 0; i < 150; i++)
            add("Camera", "p" + i + ".jpg", 100 + i * 60, 0xff808080);
        addVideo("Movies", "clip.mp4", 50);
        // the last visit saw the photos up to p2
        RuntimeEnvironment.getApplication().getSharedPreferences(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.prefName, 0)
                .edit().putLong("lastImageDate2", System.currentTimeMillis() / 1000 - 100 - 2 * 60 - 30).commit();
        ActivityAlbum album = open();

        // Only the first page is loaded before any scrolling.
        List<String> first = shown(album);
        assertEquals(100, first.size());
        assertEquals("p0.jpg", first.get(0));
        assertEquals("p99.jpg", first.get(99));
        // Counts media items carrying the new badge anywhere in the loaded page.
        int marked = 0;
        for (int i = 0; i < grid(album).getItemCount(); i++)
            if (grid(album).getItem(i) instanceof MediaItem && ((MediaItem) grid(album).getItem(i)).showNewBadge)
                marked++;
        assertEquals(3, marked);

        RecyclerView view = album.findViewById(R.id.recycler_view);
        // Scrolling to the last row is what asks for the next page of 50.
        view.scrollToPosition(grid(album).getItemCount() - 1);
        idle();
        List<String> all = shown(album);
        assertEquals(150, all.size());
        // Index 100 of the captions is the first item of the second page, p100, since pages keep
        // the newest-first order.
        assertEquals("p100.jpg", all.get(100));

        // a finger on the switch
        fingerOn(album, album.findViewById(R.id.btn_mode_switch));
        // After the switch only the one video is listed; position 1 is that video, after its day
        // header at 0.
        assertEquals(1, shown(album).size());
        // The item's duration field holds 3 for the clip whose retriever metadata says 3000 ms.
        assertEquals(3, ((MediaItem) grid(album).getItem(1)).durationMs);
    }

    /**
     * Two photos in Camera and one in Screens, so the sheet should show All 3, Camera 2 and
     * Screens 1.
     */
    @Test
    public void theFolderSheetListsAllAndEachFolderWithItsCountAndOpensOne() throws Exception {
        add("Camera", "a.jpg", 60, 0xffff0000);
        add("Camera", "b.jpg", 50, 0xff00ff00);
        add("Screens", "shot.jpg", 40, 0xff0000ff);
        ActivityAlbum album = open();
        // The title header toggles the folder sheet.
        album.findViewById(R.id.btn_title_header).performClick();
        idle();

        RecyclerView folders = album.findViewById(R.id.lv_folder);
        List<String> rows = new ArrayList<>();
        // Each row is scrolled to first, because only laid-out rows have a view holder.
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            // the sheet is at most a third of the screen; its list scrolls
            folders.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View row = folders.findViewHolderForAdapterPosition(i).itemView;
            // A row's text is its folder name and count, joined by a space, as in "Camera 2".
            rows.add(((android.widget.TextView) row.findViewById(R.id.tv_folder)).getText() + " "
                    + ((android.widget.TextView) row.findViewById(R.id.tv_folder_count)).getText());
        }
        assertTrue(rows.toString(), rows.contains(album.getString(R.string.album_all) + " 3"));
        // The All row comes first, with the total over all folders.
        assertEquals(album.getString(R.string.album_all) + " 3", rows.get(0));
        // Exactly three rows: All plus one per folder, with no empty or duplicate folder.
        assertTrue(rows.toString(), rows.contains("Camera 2") && rows.contains("Screens 1") && rows.size() == 3);

        // The Screens row is found by its recorded text, since folder order after All is not fixed
        // by the test.
        folders.scrollToPosition(rows.indexOf("Screens 1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row's background view is the click target that opens the folder.
        folders.findViewHolderForAdapterPosition(rows.indexOf("Screens 1")).itemView.findViewById(R.id.btn_background).performClick();
        idle();
        // Only Screens' photo remains in the grid after the folder opens.
        assertEquals(List.of("shot.jpg"), shown(album));
        // its photo shows in the window (an ad cell with no ad takes no room)
        int first = 0;
        // Skips headers and empty ad cells to reach the first photo's position.
        while (!(grid(album).getItem(first) instanceof MediaItem))
            first++;
        RecyclerView cells = album.findViewById(R.id.recycler_view);
        android.view.View photo = cells.findViewHolderForAdapterPosition(first).itemView;
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // The photo's bottom edge, in window coordinates, must not pass the bottom of the decor
        // view.
        assertTrue(at[1] + photo.getHeight() <= album.getWindow().getDecorView().getHeight());
    }

    /**
     * The qualifiers give a 360 × 740 dp screen at xhdpi, 720 × 1480 px, small enough that six
     * folders overflow the sheet.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void withSixFoldersTheLastOneOpensByAFingerOnTheSheet() throws Exception {
        // Folder i's photo is 60 − i seconds old, so f6 in Folder 6 is newest.
        for (int i = 1; i <= 6; i++)
            add("Folder " + i, "f" + i + ".jpg", 60 - i, 0xffff0000);
        ActivityAlbum album = open();
        album.findViewById(R.id.btn_title_header).performClick();
        idle();
        // a finger pushes the folder list up, then taps the last folder
        RecyclerView folders = album.findViewById(R.id.lv_folder);
        int[] at = new int[2];
        folders.getLocationInWindow(at);
        android.view.View window = album.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            // Drags inside the list from 10 px above its bottom to 10 px below its top; x 360 px
            // is mid-screen on the 720 px wide display. Three drags push the list to its end.
            com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.drag(window, 360, at[1] + folders.getHeight() - 10, 360, at[1] + 10);
            idle();
        }
        // The last adapter position is the last folder row, now on screen after the drags.
        android.view.View last = folders.findViewHolderForAdapterPosition(folders.getAdapter().getItemCount() - 1).itemView;
        fingerOn(album, last);
        // The row's name is read back, because which folder sorts last is not fixed by the test.
        String name = ((android.widget.TextView) last.findViewById(R.id.tv_folder)).getText().toString();
        // "Folder " is seven characters, so substring(7) leaves the number; "Folder 6" expects
        // f6.jpg as the only photo shown.
        assertEquals(List.of("f" + name.substring(7) + ".jpg"), shown(album));
    }

    /** A finger taps the middle of the view, through the window. */
    private static void fingerOn(ActivityAlbum album, android.view.View view) {
        // Window coordinates, because the touch is dispatched from the activity at the top of the
        // view tree.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down and up share one timestamp, so the gesture is a tap, not a long press or a drag.
        long now = android.os.SystemClock.uptimeMillis();
        // Dispatching through the activity lets any view over the target take the touch, as a real
        // finger would meet it.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            album.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        // Lets the click and whatever it posts run before the caller asserts.
        idle();
    }

    /** Taps grid row i as a user does. */
    private static void tap(ActivityAlbum album, int row) {
        // Scrolls the row into view and clicks it, which opens the detail page for a media row.
        row(album, row).performClick();
        // the detail page decodes its photos on the image loader's own threads
        for (int i = 0; i < 200 && (i < 10 || !photosShown(album)); i++) {
            try {
                // A real sleep, because the image loader's threads run on wall-clock time, not on
                // the looper's clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            // After each sleep, 200 ms of main-looper time delivers decoded images posted back to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * True only when the detail pager exists and every page in it that holds an image view has a
     * drawable; pages without that view are not checked.
     */
    private static boolean photosShown(ActivityAlbum album) {
        android.view.ViewGroup pager = album.findViewById(R.id.pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            android.widget.ImageView photo = pager.getChildAt(i).findViewById(R.id.image);
            if (photo != null && photo.getDrawable() == null)
                return false;
        }
        // With no pager yet, the loop is skipped and the result is false, so tap keeps waiting.
        return pager != null;
    }

    /**
     * The album opens in photo mode, so the switch is turned off to list the video; row 1 is the
     * clip after its day header.
     */
    @Test
    public void aVideoOpensInTheVideoEditorPlaysAndPausesAndItsBarSetsTheVolume() throws Exception {
        addVideo("Movies", "clip.mp4", 50);
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records each player the app creates, so the editor's player can be
        // taken from the end of the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityAlbum album = open();
        ((android.widget.CompoundButton) album.findViewById(R.id.btn_mode_switch)).setChecked(false);
        idle();
        tap(album, 1);
        // The video editor is found by its fragment tag and must be attached.
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("frag_edit_video");
        assertTrue("the video editor", editor != null && editor.isAdded());

        // the device hands the page its surface, then the player reports the video's size
        TextureView surface = album.findViewById(R.id.surface);
        // A SurfaceTexture with texture name 0 just gives the TextureView something to hand over;
        // the listener is then called directly with the 64 × 48 size.
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 64, 48);
        idle();
        // The most recently created player is the editor's.
        MediaPlayer player = players.get(players.size() - 1);
        // Reads MediaPlayer's private size-listener field to call the listener the editor
        // registered, with the 64 × 48 size that addVideo gave.
        java.lang.reflect.Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        sizeListener.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(player)).onVideoSizeChanged(player, 64, 48);
        // The size report is the last step before the editor starts playback.
        assertTrue("plays", player.isPlaying());

        // Tapping the video toggles playback: pause, then play again.
        surface.performClick();
        assertFalse("paused", player.isPlaying());
        surface.performClick();
        assertTrue("plays again", player.isPlaying());

        StartPointSeekBar volume = album.findViewById(R.id.sb_volume);
        // The volume button toggles; after each tap the player's left volume must equal the bar's
        // progress over 100, so a progress of 50 gives 0.5.
        album.findViewById(R.id.btn_volume).performClick();
        idle();
        assertEquals(volume.getProgress() / 100f, shadowOf(player).getLeftVolume(), 0.001f);
        album.findViewById(R.id.btn_volume).performClick();
        idle();
        assertEquals(volume.getProgress() / 100f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    /**
     * Two photos: two.jpg is 30 s old and one.jpg 60 s old, so row 1, just below the Today header,
     * is two.jpg.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void theDetailPageOpensOnTheTappedPhotoInTheEditorSwipesAndShowsItsInfo() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        add("Camera", "two.jpg", 30, 0xff00ff00);
        ActivityAlbum album = open();
        tap(album, 1);
        androidx.viewpager.widget.ViewPager pager = album.findViewById(R.id.pager);
        // The pager opens on the tapped photo, its first page.
        assertEquals(0, pager.getCurrentItem());
        // the editor over the page works on the photo shown
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        assertTrue("the editor", editor != null && editor.isAdded());
        // AppSettings.outputUri follows the page shown, here two.jpg.
        assertTrue(AppSettings.outputUri.getPath().endsWith("/two.jpg"));

        // A swipe to the left moves to the next, older photo.
        swipeLeft(album);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppSettings.outputUri.getPath().endsWith("/one.jpg"));
        // a finger on Info, through the window
        fingerOn(album, album.findViewById(R.id.btn_content_info));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one text view whose text is the info.
        String info = ((android.widget.TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        File one = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera"), "one.jpg");
        // The info starts with the name and the folder path on their own lines.
        assertTrue(info, info.startsWith("one.jpg\n" + one.getParent() + "\n"));
        // It also holds the size formatted as the platform formats file sizes and ends with "40 x
        // 30", the width and height from the media row.
        assertTrue(info, info.contains(android.text.format.Formatter.formatFileSize(album, one.length())) && info.endsWith("40 x 30"));
    }

    @Test
    public void theDetailPagesShareSharesThePhotoShown() throws Exception {
        // The returned row id is what the shared stream URI must carry.
        long one = add("Camera", "one.jpg", 60, 0xffff0000);
        ActivityAlbum album = open();
        tap(album, 1);
        // back folds the editor's menu away; its bar's Share arms, a second tap within 3 s opens the share sheet
        album.onBackPressed();
        idle();
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        editor.getView().findViewById(R.id.btn_share).performClick();
        // One second passes between the taps, inside the 3 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        editor.getView().findViewById(R.id.btn_share).performClick();
        idle();
        // The share sheet's More entry opens the system chooser.
        assertTrue(clickText(album.findViewById(R.id.frame_share), album.getString(R.string.share_more)));
        // The chooser wraps the send intent in EXTRA_INTENT; its stream is the Files content URI
        // with the photo's row id.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), one),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A finger drags across the middle of the window from right to left, as a person swipes. */
    private static void swipeLeft(android.app.Activity activity) {
        // The decor view spans the whole window, so drag coordinates are window coordinates.
        android.view.View window = activity.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        // From 80 % to 10 % of the width at mid-height, a drag long enough for the pager to turn
        // the page.
        com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.drag(window, window.getWidth() * 0.8f, y, window.getWidth() * 0.1f, y);
        // the screen draws its frames while the page settles
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(new android.graphics.Canvas(frame));
        }
        idle();
    }

    /**
     * Scrolls to the position and idles so the holder is laid out; a position not in the adapter
     * gives a null holder and a NullPointerException.
     */
    private static android.view.View row(ActivityAlbum album, int row) {
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        grid.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(row).itemView;
    }

    /**
     * Draws the cell into a bitmap of its own size, so pixels can be read at the cell's
     * coordinates.
     */
    private static Bitmap drawn(android.view.View cell) {
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new android.graphics.Canvas(drawn));
        return drawn;
    }

    /** The colour the cell shows in the middle of its tick's place. */
    private static int atTick(android.view.View cell) {
        // The tick's X and Y are relative to its parent; the sample is the middle of the tick's
        // box.
        android.view.View tick = cell.findViewById(R.id.btn_checked);
        return drawn(cell).getPixel((int) (tick.getX() + tick.getWidth() / 2f), (int) (tick.getY() + tick.getHeight() / 2f));
    }

    /**
     * The colour at the cell's centre, which the test takes as its photo's colour.
     */
    private static int atMiddle(android.view.View cell) {
        return drawn(cell).getPixel(cell.getWidth() / 2, cell.getHeight() / 2);
    }

    /** Taps the entry showing this label (the label itself, or the item holding it). */
    private static boolean clickText(android.view.View view, String label) {
        // A text view matches when its text equals the label; it is clicked itself, and if it
        // handles no click, its parent is clicked instead.
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText()))
            return view.performClick() || ((android.view.View) view.getParent()).performClick();
        // Otherwise the search goes depth-first through the children in order; if a matching label
        // handles no click anywhere, the search goes on to later views.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), label))
                    return true;
        // False means no matching label was clicked; tests assert on it.
        return false;
    }

    /**
     * old is three days old, b 60 s and c 30 s, so the rows are [Today] c b [day] old at positions
     * 0 to 4.
     */
    @Test
    public void selectedItemsAreSharedAndDeletedWithTheirFilesAndTheSectionsRebuild() throws Exception {
        long old = add("Camera", "old.jpg", 3 * DAY, 0xff0000ff);
        long b = add("Camera", "b.jpg", 60, 0xffff0000);
        long c = add("Camera", "c.jpg", 30, 0xff00ff00);
        ActivityAlbum album = open();
        // opening and closing the folder sheet leaves the sections as they are
        album.findViewById(R.id.btn_title_header).performClick();
        idle();
        album.findViewById(R.id.btn_title_header).performClick();
        idle();

        // rows: [Today] c b [day] old; a long press selects c, the header's select all adds b
        row(album, 1).performLongClick();
        idle();
        row(album, 0).findViewById(R.id.btn_select_all).performClick();
        idle();
        assertEquals(album.getString(R.string.album_deselect_all),
                ((android.widget.TextView) row(album, 0).findViewById(R.id.btn_select_all)).getText().toString());
        // a selected cell shows its tick over its photo, an unselected one its photo there
        android.view.View selected = row(album, 1), unselected = row(album, 4);
        // On a selected cell the pixel at the tick's place differs from the photo's centre; on an
        // unselected one they match, so no tick is drawn there.
        assertTrue(atTick(selected) != atMiddle(selected) && atTick(unselected) == atMiddle(unselected));

        album.findViewById(R.id.btn_go_share).performClick();
        idle();
        assertTrue(clickText(album.findViewById(R.id.frame_share), album.getString(R.string.share_more)));
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two items go together as ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The streams are in grid order, c then b, each as a Files content URI with its row id.
        assertEquals(List.of(android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), c),
                android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), b)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // delete: the first tap arms, the second deletes
        album.findViewById(R.id.btn_go_del).performClick();
        idle();
        album.findViewById(R.id.btn_go_del).performClick();
        idle();
        // Only old.jpg remains, and the files of b and c are gone from disk while old's stays.
        assertEquals(List.of("old.jpg"), shown(album));
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        assertFalse(new File(dir, "b.jpg").exists() || new File(dir, "c.jpg").exists());
        assertTrue(new File(dir, "old.jpg").exists());
        // Two rows left: one header and old.jpg.
        assertEquals(2, grid(album).getItemCount());
        String header = ((android.widget.TextView) row(album, 0).findViewById(R.id.header)).getText().toString();
        // The Today section went with its photos; the remaining header is old's day.
        assertFalse(header.equals(album.getString(R.string.gallery_today)));

        // one item goes alone with ACTION_SEND
        row(album, 1).performLongClick();
        idle();
        album.findViewById(R.id.btn_go_share).performClick();
        idle();
        assertTrue(clickText(album.findViewById(R.id.frame_share), album.getString(R.string.share_more)));
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A single item goes as ACTION_SEND with one stream, not the multiple form.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), old),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theVideoEditorSavesTheVideoAsAnAnimatedGif() throws Exception {
        // The row id builds the Files URI the retriever shadow answers frames for.
        long id = addVideo("Movies", "clip.mp4", 50);
        // the device's decoder gives a frame every 400 ms of the 3 s clip
        android.net.Uri video = android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        // Seven frames at 0, 400, …, 2400 ms of the 3000 ms clip; addFrame takes microseconds,
        // hence i × 400000. Frames alternate between two colours so successive frames differ.
        for (int i = 0; i < 7; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i % 2 == 0 ? 0xffff0000 : 0xff0000ff);
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), video, i * 400_000L, frame);
        }
        ActivityAlbum album = open();
        ((android.widget.CompoundButton) album.findViewById(R.id.btn_mode_switch)).setChecked(false);
        idle();
        tap(album, 1);
        album.findViewById(R.id.btn_save_gif).performClick();
        idle();

        // The GIF is expected in the photo folder, named after the clip with a gif extension.
        File gif = new File(AppSettings.photoDirectory, "clip.gif");
        byte[] bytes = java.nio.file.Files.readAllBytes(gif.toPath());
        // The file must start with the six-byte GIF89a signature.
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        int frames = 0;
        // Counts each occurrence of this two-byte pair and expects seven, one per supplied frame.
        for (int i = 0; i + 1 < bytes.length; i++)
            if ((bytes[i] & 0xff) == 0x21 && (bytes[i + 1] & 0xff) == 0xF9)
                frames++;
        assertEquals(7, frames);
        // The saved GIF is 32 pixels wide, half of the 64-pixel frames.
        assertEquals(32, android.graphics.BitmapFactory.decodeFile(gif.getPath()).getWidth());
        // The GIF must be registered in the media store as image/gif with its path.
        try (android.database.Cursor row = album.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "mime_type = ?", new String[]{"image/gif"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(gif.getPath(), row.getString(0));
        }
        // and the album says so
        String said = ((android.widget.TextView) album.findViewById(R.id.toast_tv)).getText().toString();
        assertTrue(said, said.endsWith(album.getString(R.string.gif_saved)));
    }

    @Test
    public void aPhotoEditedFromTheAlbumIsSavedTheAlbumReloadsWithItAndBackLeadsToTheGrid() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        ActivityAlbum album = open();
        tap(album, 1);
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        java.util.Set<String> before = new java.util.HashSet<>();
        // Lists the save folder before saving, so the new file is found below as the one name that
        // was not there; listFiles returns null when the folder is missing.
        File[] there = new File(AppSettings.videoDirectory).listFiles();
        for (int i = 0; there != null && i < there.length; i++)
            before.add(there[i].getName());
        saveTurned(album, editor);
        // the save sheet shows and the album holds the new file first
        androidx.fragment.app.FragmentManager fragments = album.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.edit.SaveFragment.TAG) != null);
        // the editor said so in its own toast
        assertEquals(album.getString(R.string.saved),
                ((android.widget.TextView) editor.getView().findViewById(R.id.toast_tv)).getText().toString());
        // Only new .jpg names count; exactly one must appear.
        File[] saved = new File(AppSettings.videoDirectory).listFiles((dir, name) -> name.endsWith(".jpg") && !before.contains(name));
        assertEquals(1, saved.length);
        // The source is 40 × 30, so a quarter turn gives a picture 30 wide.
        assertEquals(30, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The grid reloaded with the saved file first at position 1, under its header, followed by
        // one.jpg.
        assertEquals(saved[0].getPath(), ((MediaItem) grid(album).getItem(1)).filePath);
        assertEquals(List.of(saved[0].getName(), "one.jpg"), shown(album));

        // back: the sheet goes, then the detail page shows; then the grid
        album.onBackPressed();
        idle();
        assertTrue(fragments.findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.edit.SaveFragment.TAG) == null);
        assertTrue(fragments.findFragmentByTag("frag_album_detail") != null);
        backToTheGrid(album);
        assertTrue(fragments.findFragmentByTag("frag_album_detail") == null);
        // After leaving the detail page the editor is hidden, the activity stays open and the grid
        // shows.
        assertFalse(editor.isVisible());
        assertFalse(album.isFinishing());
        assertTrue(((RecyclerView) album.findViewById(R.id.recycler_view)).isShown());
    }

    /** Back, as the system's key, until the detail page has gone (three presses at most). */
    private static void backToTheGrid(ActivityAlbum album) {
        // Stops as soon as the detail fragment is gone, and after three presses even if it is not.
        for (int i = 0; i < 3 && album.getSupportFragmentManager().findFragmentByTag("frag_album_detail") != null; i++) {
            album.onBackPressed();
            idle();
        }
    }

    /** The edit menu loads the picture; turn it a quarter, confirm, and save it as a new file. */
    private static void saveTurned(ActivityAlbum album, androidx.fragment.app.Fragment editor) {
        // The edit is made first, then saved.
        turn(editor);
        editor.getView().findViewById(R.id.btn_save).performClick();
        idle();
        // The save choice offers a new file; its label is searched for in the whole window.
        assertTrue(clickText(album.getWindow().getDecorView(), album.getString(R.string.edit_new_file)));
        idle();
    }

    /** The edit menu loads the picture; turn it a quarter and confirm. */
    private static void turn(androidx.fragment.app.Fragment editor) {
        // The edit menu is opened, then the rotate tool, whose fragment lives in the editor's
        // child fragment manager.
        editor.getView().findViewById(R.id.btn_edit_edit).performClick();
        idle();
        editor.getView().findViewById(R.id.btn_rotate).performClick();
        idle();
        // One clockwise turn is a quarter turn.
        editor.getChildFragmentManager().findFragmentByTag("frag_rotate").getView().findViewById(R.id.btn_rotate_cw).performClick();
        idle();
        confirm(editor, "frag_rotate");
    }

    /** OK closes the tool (a guide shown first goes with the first tap); the editor's picture, which holds the edit, then shows over the album's photo. */
    private static void confirm(androidx.fragment.app.Fragment editor, String tool) {
        // At most three taps on OK, stopping once the tool's fragment is gone; a guide shown over
        // the tool takes the first tap.
        for (int i = 0; i < 3 && editor.getChildFragmentManager().findFragmentByTag(tool) != null; i++) {
            editor.getView().findViewById(R.id.btn_edit_ok).performClick();
            idle();
        }
        // The editor's surface must be fully opaque, not faded, once the tool closes.
        assertEquals(1f, editor.getView().findViewById(R.id.surfaceView).getAlpha(), 0f);
    }

    @Test
    public void theSaveSheetsCloseLeavesTheGridWithNoSheet() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        ActivityAlbum album = open();
        tap(album, 1);
        // The edit is saved as a new file so the save sheet shows.
        saveTurned(album, album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT"));
        androidx.fragment.app.FragmentManager fragments = album.getSupportFragmentManager();
        // A finger on the sheet's close button, through the window.
        fingerOn(album, fragments.findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.edit.SaveFragment.TAG).getView().findViewById(R.id.btn_close));
        // The sheet is gone and the grid shows, with no sheet left stacked.
        assertTrue(fragments.findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.edit.SaveFragment.TAG) == null);
        assertTrue(((RecyclerView) album.findViewById(R.id.recycler_view)).isShown());
    }

    @Test
    public void backWhileTheSavePromptShowsGoesToThePromptAndStacksNoOther() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        ActivityAlbum album = open();
        tap(album, 1);
        // The turn leaves an unsaved edit, which makes back ask before leaving.
        turn(album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT"));
        // back folds the menu, shows the prompt, then closes it; the edit stays, so back asks again
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            album.onBackPressed();
            idle();
            shown[i] = prompts(album);
        }
        // 0, 1, 0, 1: the menu folds, the prompt shows, back closes it, and a second prompt shows;
        // at no point are two stacked.
        assertEquals("[0, 1, 0, 1]", java.util.Arrays.toString(shown));
        // Answering no closes the prompt and leaves none.
        assertTrue(clickText(album.findViewById(R.id.frame_dialog), album.getString(R.string.no)));
        idle();
        assertEquals(0, prompts(album));
    }

    /**
     * Counts CandySnackbarFragment instances among the activity's top-level fragments; the prompt
     * is one.
     */
    private static int prompts(ActivityAlbum album) {
        int count = 0;
        for (androidx.fragment.app.Fragment fragment : album.getSupportFragmentManager().getFragments())
            if (fragment instanceof com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment)
                count++;
        return count;
    }

    /**
     * The album as home's Beauty (100) or Body (112) entry opens it, with that menu's code; its
     * photos load on their own threads, as on a device, and no picture of an earlier test stands in.
     */
    private ActivityAlbum openFromHome(int navigation) {
        // Removing the trampoline handlers set in setUp makes io and computation work run on real
        // threads again, so tests using this must wait with waitUntil.
        io.reactivex.plugins.RxJavaPlugins.reset();
        // Cleared so waitUntil sees only a picture loaded in this test.
        AppSettings.lastBitmap = null;
        ActivityAlbum album = opened(Robolectric.buildActivity(ActivityAlbum.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAlbum.class)
                .putExtra("isFromCamera", true).putExtra("navigation", navigation)));
        idle();
        return album;
    }

    /** Runs the main looper while the app's own threads work, until the condition holds (five seconds at most). */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time, then idles the looper; if the condition never
        // holds, it returns silently and the caller's later asserts fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void aBeautyToolsEditFromHomesBeautyEntryShowsAfterOk() throws Exception {
        // one.jpg is then overwritten with a 1600 × 1200 JPEG, so the decode takes real time.
        add("Camera", "one.jpg", 60, 0xffff0000);
        // a photo of a camera's size, whose decode takes its time, as on a device
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(newFile("Camera", "one.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the photo loads on its own thread, after the detail page has shown, as on a device
        ActivityAlbum album = openFromHome(100);
        // Row 1 is one.jpg; the editor's picture arrives on a real thread, hence the wait for
        // lastBitmap.
        tap(album, 1);
        waitUntil(() -> AppSettings.lastBitmap != null);
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        // a finger on Bigger eyes, then OK
        fingerOn(album, editor.getView().findViewById(R.id.btn_bulge_eye));
        // The tap opens the eye tool in the editor's child fragment manager; confirm then closes
        // it with OK.
        assertTrue(editor.getChildFragmentManager().findFragmentByTag("frag_eye") != null);
        confirm(editor, "frag_eye");
    }

    @Test
    public void aSecondPhotoAfterBackOpensWithTheEditorsTabsAndAToolOpensByFinger() throws Exception {
        add("Camera", "one.jpg", 60, 0xffff0000);
        // two.jpg is older, 120 s against 60 s, so it is row 2, after one.jpg at row 1.
        add("Camera", "two.jpg", 120, 0xff00ff00);
        ActivityAlbum album = openFromHome(112);
        tap(album, 1);
        // back folds the menu, then the editor's bar, then leaves the detail page for the grid
        backToTheGrid(album);
        // The second photo opens after a full return to the grid.
        tap(album, 2);
        androidx.fragment.app.Fragment editor = album.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        android.view.View body = editor.getView().findViewById(R.id.btn_edit_body);
        // Waits until the Body tab is shown, as its tabs appear after the page settles.
        waitUntil(body::isShown);
        // the editor's tabs show, not faded out, and a finger on Body, then on Bust, opens it
        assertTrue("the tabs show", body.isShown());
        // The bottom bar is fully opaque, not faded out.
        assertEquals(1f, editor.getView().findViewById(R.id.layout_bottom).getAlpha(), 0f);
        fingerOn(album, body);
        // the tab loads the picture again on its own thread, then opens the menu
        android.view.View bust = editor.getView().findViewById(R.id.btn_female_breast);
        // The Body tab loads the picture again on a real thread; the Bust button shows once it has
        // loaded.
        waitUntil(() -> AppSettings.lastBitmap != null && bust.isShown());
        fingerOn(album, bust);
        assertTrue(editor.getChildFragmentManager().findFragmentByTag("frag_female_breast") != null);
    }

    @Test
    public void aGetContentRequestOpensTheAlbumToPickAPhotoForTheCaller() throws Exception {
        add("Camera", "pick.jpg", 60, 0xffff0000);
        // The external album activity starts for an image GET_CONTENT request; it forwards to
        // ActivityAlbum for a result.
        org.robolectric.android.controller.ActivityController<com.bridato.makeup.plus.camera.photo.editor.extern.ActivityExternAlbum> request =
                Robolectric.buildActivity(com.bridato.makeup.plus.camera.photo.editor.extern.ActivityExternAlbum.class,
                        new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup();
        idle();
        // The next activity it started for a result must be ActivityAlbum.
        org.robolectric.shadows.ShadowActivity.IntentForResult albumRequest = shadowOf(request.get()).getNextStartedActivityForResult();
        assertEquals(ActivityAlbum.class.getName(), albumRequest.intent.getComponent().getClassName());

        // The album is built from the forwarded intent, so it runs in pick mode.
        ActivityAlbum album = opened(Robolectric.buildActivity(ActivityAlbum.class, albumRequest.intent));
        idle();
        // Tapping the photo finishes the album with RESULT_OK instead of opening the detail page.
        row(album, 1).performClick();
        idle();
        assertTrue(album.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(album).getResultCode());

        // The album's result is handed back to the requesting activity, as the system would
        // deliver it.
        shadowOf(request.get()).receiveResult(albumRequest.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        File picked = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera"), "pick.jpg");
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(request.get()).getResultCode());
        // The caller gets RESULT_OK with a file URI of the picked photo and finishes.
        assertEquals(android.net.Uri.fromFile(picked), shadowOf(request.get()).getResultIntent().getData());
        assertTrue(request.get().isFinishing());
    }
}
