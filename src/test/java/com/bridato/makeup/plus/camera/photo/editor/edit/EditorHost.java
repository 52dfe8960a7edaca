package com.bridato.makeup.plus.camera.photo.editor.edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.extern.ActivityExternEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The editor as another app opens it: a JPEG sent to the edit activity. Background work runs at
 * once, and the main looper is run on request.
 */
public class EditorHost {

    public static final int SIZE = 200;
    /** Where the test face stands in the picture. */
    public static final Rect FACE = new Rect(50, 30, 150, 170);

    public final ActivityController<? extends FragmentActivity> controller;
    public final FragmentActivity activity;
    public final File file;

    private EditorHost(ActivityController<? extends FragmentActivity> controller, File file) {
        this.controller = controller;
        this.activity = controller.get();
        this.file = file;
    }

    /** A dark picture with a striped skin-coloured face, dark eyes and a mouth. */
    public static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff202030);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int y = FACE.top; y < FACE.bottom; y += 6) {
            paint.setColor((y / 6) % 2 == 0 ? 0xffe0ac90 : 0xffc8967a);
            canvas.drawRect(FACE.left, y, FACE.right, Math.min(FACE.bottom, y + 6), paint);
        }
        paint.setColor(0xff302020);
        canvas.drawCircle(80, 86, 6, paint);
        canvas.drawCircle(120, 86, 6, paint);
        canvas.drawRect(85, 136, 115, 140, paint);
        return bitmap;
    }

    /** Vertical stripes, one colour every 5 columns, so any move of pixels shows. */
    public static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < SIZE; x += 5) {
            paint.setColor((x / 5) % 2 == 0 ? 0xffd09070 : 0xff704030);
            canvas.drawRect(x, 0, x + 5, SIZE, paint);
        }
        return bitmap;
    }

    /** The picture point (x, y) in the coordinates of a tool's view that shows it fitted and centred. */
    public static float[] at(View view, float x, float y) {
        float scale = Math.min(view.getWidth(), view.getHeight()) / (float) SIZE;
        return new float[]{(view.getWidth() - SIZE * scale) / 2 + x * scale, (view.getHeight() - SIZE * scale) / 2 + y * scale};
    }

    public static EditorHost open(Bitmap picture) throws IOException {
        return open(picture, ActivityExternEdit.class, Intent.ACTION_SEND, "png");
    }

    /** Hands the picture, as a file of that extension, to the entry with the action, as another app does. */
    public static EditorHost open(Bitmap picture, Class<? extends FragmentActivity> entry, String action, String extension) throws IOException {
        // the app's shared state outlives a test in this JVM; a new request starts from none
        AppSettings.tempFilePath = null;
        AppSettings.outputUri = null;
        AppSettings.lastBitmap = null;
        AppSettings.isExternalRequest = false;
        // and measures this test's screen, not an earlier test's
        AppSettings.screenSize = null;
        try {
            com.bridato.makeup.plus.camera.photo.editor.home.HomeTest.forgetTheScreen();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the user has let the app read and write pictures
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the edit activities take jpg, jpeg and png by the name's extension
        File named = new File(file.getParent(), "picture." + extension);
        file.renameTo(named);
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), entry);
        if (Intent.ACTION_EDIT.equals(action))
            intent.setDataAndType(Uri.fromFile(named), "image/*");
        else
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(named));
        EditorHost host = new EditorHost(Robolectric.buildActivity(entry, intent), named);
        host.controller.setup();
        host.idle();
        return host;
    }

    public void idle() {
        for (int i = 0; i < 8; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public FragmentEditImage editor() {
        return (FragmentEditImage) activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
    }

    public <T extends Fragment> T tool(String tag) {
        return (T) editor().getChildFragmentManager().findFragmentByTag(tag);
    }

    public <T extends View> T view(int id) {
        return editor().getView().findViewById(id);
    }

    /** Clicks the editor's button (its click or ripple listener) and runs the main looper. */
    public void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }

    /** Drags the slider to the value as a finger does: start, move, let go. */
    public void slide(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
        idle();
    }

    /** Back dismisses the guide a tool shows on its first use, when it shows. */
    public void dismissGuide() {
        if (view(R.id.ly_guide).isShown())
            activity.onBackPressed();
        idle();
    }

    /** One touch event of a finger at (x, y) in the window, reaching whichever view lies there. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger pressed and let go at (x, y) in the window, reaching whichever view lies there. */
    public void fingerTap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** A finger pressed and let go on the middle of the view, through the window. */
    public void fingerTap(View view) {
        float[] at = centre(view);
        fingerTap(at[0], at[1]);
    }

    /** The middle of the view in the window. */
    public static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Opens the beauty or body menu, then the tool's button; returns the tool added under the tag. */
    public <T extends Fragment> T openTool(int menuButton, int toolButton, String tag) {
        if (menuButton != 0)
            click(menuButton);
        click(toolButton);
        return tool(tag);
    }

    /** Confirms the open tool as the check button does; a guide shown on first use is dismissed first. */
    public void confirm(String tag) {
        for (int i = 0; i < 3 && tool(tag) != null; i++)
            click(R.id.btn_edit_ok);
    }

    /** Presses back, as the system's key does, until the tool closes; a guide shown on first use goes first. */
    public void back(String tag) {
        for (int i = 0; i < 3 && tool(tag) != null; i++) {
            activity.onBackPressed();
            idle();
        }
    }

    /** Clicks the view on the screen that shows the text (a prompt's button). */
    public void clickText(String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null)
            throw new AssertionError("no view shows " + text);
        found.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public Bitmap picture() {
        return AppSettings.lastBitmap;
    }

    public void close() {
        RxJavaPlugins.reset();
    }
}
