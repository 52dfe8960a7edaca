/*
 * Lets the user rotate and mirror the photo being edited. Button clicks only change the rotation
 * and flip flags held by the ImageSurface and request a redraw, so the preview changes without
 * touching any pixels. When the Single from rotateBitmapAsync is subscribed, applyRotation reads
 * that same transform from the surface and writes it into a new bitmap through the native image
 * library. The new bitmap goes to the ImageSaver cache and to the surface, and then the surface
 * transform is reset to normal with no flips. setup must supply the surface and saver before any
 * click or bake.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joeware.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.ui.ScaleRelativeLayout;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * 이미지 방향 전환
 */
public class FragmentRotate extends JPBeautyFragment {

    //region Variables
    private ImageSaver imageEditor; //이미지 저장 Manager

    /**
     * Bottom menu container, resized to the shared menu height in applyLayoutSizes.
     */
    private LinearLayout bottomLayout2;

    //region Env Values
    private ImageSurface engineView; //합성엔진

    /**
     * Only applyRotation writes this and the two flip flags: first from the surface, then back to
     * NORMAL and false before they are passed to setTransform.
     */
    private RenderMode rotation = RenderMode.NORMAL;  //회전상태저장

    private boolean flipHorizontal; //수평거울상 처리플라그

    private boolean flipVertical;  //수직거울상 처리플라그
    //endregion

    //region Controls
    private ScaleRelativeLayout rotateCcwButton; //반시계방향회전대단추

    /**
     * Clockwise counterpart of rotateCcwButton; each click advances the surface rotation by one
     * quarter turn.
     */
    private ScaleRelativeLayout rotateCwButton;

    private ScaleRelativeLayout flipLeftButton; //수평거울상전환대단추

    private ScaleRelativeLayout flipTopButton;  //수직거울상전환대단추

    private TextView rotateCcwLabel; //반시계방향회전현시label

    private TextView rotateCwLabel; //시계방향회전현시label

    private TextView flipLeftLabel; //수평거울상전환현시label

    private TextView flipTopLabel; //수직거울상전환현시label
    //endregion
    //endregion

    //region Life Cycles
    public static FragmentRotate newInstance() {
        FragmentRotate f = new FragmentRotate();
        return f;
    }
    //endregion

    //region UI Initializations
    @Override
    protected void applyLayoutSizes(View layout) {

        // Views are looked up from this.root, not from the layout parameter. Each button sends its
        // clicks to this fragment's onClickView.
        this.bottomLayout2 = (LinearLayout) this.root.findViewById(R.id.layout_bottom);

        this.rotateCcwButton = (ScaleRelativeLayout) this.root.findViewById(R.id.btn_rotate_ccw);
        this.rotateCcwButton.setOnClickListener(this);

        this.rotateCwButton = (ScaleRelativeLayout) this.root.findViewById(R.id.btn_rotate_cw);
        this.rotateCwButton.setOnClickListener(this);

        this.flipLeftButton = (ScaleRelativeLayout) this.root.findViewById(R.id.btn_flip_left);
        this.flipLeftButton.setOnClickListener(this);

        this.flipTopButton = (ScaleRelativeLayout) this.root.findViewById(R.id.btn_flip_top);
        this.flipTopButton.setOnClickListener(this);

        this.rotateCcwLabel = (TextView) this.root.findViewById(R.id.ro_rotate_ccw);
        this.rotateCwLabel = (TextView) this.root.findViewById(R.id.ro_rotate_cw);
        this.flipLeftLabel = (TextView) this.root.findViewById(R.id.ro_flip_left);
        this.flipTopLabel = (TextView) this.root.findViewById(R.id.ro_flip_top);
        // Gives all four labels the device typeface and the bottom menu font size.
        CameraLayoutManager.getInstance2(getContext()).applyTypeface(DeviceUtil.getTypeface(getContext()), R.dimen.bottom_menu_default_font_size, new TextView[]{rotateCcwLabel, rotateCwLabel, flipLeftLabel, flipTopLabel});

        // background
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout2.getLayoutParams();
        // Fixes the menu height to AppSettings.bottomMenuHeight and paints it opaque white.
        params.height = AppSettings.bottomMenuHeight;
        bottomLayout2.setLayoutParams(params);
        bottomLayout2.setBackgroundColor(0xFFFFFFFF);

        backEnabled = true;

        Logger.e("end");
    }
    //endregion

    //region Getters / Setters
    public Single<Bitmap> rotateBitmapAsync(final Bitmap bmp) {
        // Single.create defers the work until subscription and reruns applyRotation on every
        // subscription. Because the input bitmap is recycled inside, each subscription needs a
        // fresh bitmap. Anything thrown by applyRotation reaches the subscriber as an error.
        return Single.create((emitter) -> {
            FragmentRotate.this.applyRotation(bmp, emitter);
        });
    }

    private void applyRotation(Bitmap bmp, SingleEmitter<? super Bitmap> emitter) throws Exception {
        // Snapshot of the surface state; the switch below reads the surface again directly rather
        // than these fields.
        this.rotation = this.engineView.getIRotation();
        this.flipHorizontal = this.engineView.isFlipHorizontal();
        this.flipVertical = this.engineView.isFlipVertical();

        // The native library is built from bmp before bmp is recycled, so callers must not use bmp
        // after subscribing.
        ImageNativeLibrary lib = new ImageNativeLibrary(bmp);
        bmp.recycle();

        MemoryUtil.release();
        //현재 회전 및 거울상 상태를 비트맵에 적용
        switch (this.engineView.getIRotation().toDegrees()){
            case 0:
                if(this.engineView.isFlipHorizontal()) {
                    lib.flipHorizontal();
                }
                if(this.engineView.isFlipVertical()) {
                    lib.flipVertical();
                }
                break;
            // After a quarter turn the axes swap. Both flags set still means both flips. Exactly
            // one flag set applies the other flip: with horizontal true and vertical false, the
            // both-check fails, !H is false, !V is true, so flipVertical runs. This matches
            // onClickView, where the flip buttons toggle the opposite flag at 90 and 270.
            case 90:
                lib.rotate90();
                if(this.engineView.isFlipHorizontal() && this.engineView.isFlipVertical()){
                    lib.flipHorizontal();
                    lib.flipVertical();
                } else if(this.engineView.isFlipHorizontal() || this.engineView.isFlipVertical()) {
                    if(!this.engineView.isFlipHorizontal()) {
                        lib.flipHorizontal();
                    }
                    if(!this.engineView.isFlipVertical()) {
                        lib.flipVertical();
                    }
                }
                break;
            // A half turn keeps the axes, so the flags are applied as stored, the same as at 0.
            case 180:
                lib.rotate180();
                if(this.engineView.isFlipHorizontal()) {
                    lib.flipHorizontal();
                }
                if(this.engineView.isFlipVertical()) {
                    lib.flipVertical();
                }

                break;
            // Same axis swap as the 90 case.
            case 270:
                lib.rotate270();
                if(this.engineView.isFlipHorizontal() && this.engineView.isFlipVertical()){
                    lib.flipHorizontal();
                    lib.flipVertical();
                } else if(this.engineView.isFlipHorizontal() || this.engineView.isFlipVertical()) {
                    if(!this.engineView.isFlipHorizontal()) {
                        lib.flipHorizontal();
                    }
                    if(!this.engineView.isFlipVertical()) {
                        lib.flipVertical();
                    }
                }
                break;
        }

        Bitmap temp = lib.getBitmap();

        // Cached and set on the surface before the transform is reset, so the preview shows the
        // baked bitmap.
        this.imageEditor.cacheBitmap(temp);
        this.engineView.setImage(temp);
        // Resetting to NORMAL with no flips keeps the surface from transforming the already baked
        // bitmap a second time.
        this.rotation = RenderMode.NORMAL;
        this.flipHorizontal = false;
        this.flipVertical = false;
        this.engineView.setTransform(rotation, flipHorizontal, flipVertical);
        // The emitted bitmap is the same object given to the cache and to the surface.
        emitter.onSuccess(temp);
    }

    /**
     * Must be called before rotateBitmapAsync is subscribed, because applyRotation uses both
     * objects without a null check.
     */
    public void setup(ImageSurface engineView, ImageSaver imageEditor) {
        this.engineView = engineView;
        this.imageEditor = imageEditor;
    }
    //endregion

    //region Event Listeners
    @Override
    protected void onClickView(View v) {
        // Clicks are dropped while input is locked or the fragment is exiting, before the parent
        // handler runs.
        if (inputLocked) {
            return;
        }
        if (exiting) {
            return;
        }

        super.onClickView(v);

        hideEnabled = true;
        // With no surface set yet, a click has no effect beyond the parent handler and
        // hideEnabled.
        if (this.engineView != null) {
            switch (v.getId()) {
                case R.id.btn_rotate_ccw:
                    // Counter-clockwise cycle NORMAL→270→180→90→NORMAL, one step of -90 degrees
                    // modulo 360. For example, ROTATION_90 becomes NORMAL. requestRender redraws
                    // the preview with the new rotation.
                    RenderMode rotation = this.engineView.getIRotation();
                    switch (rotation) {
                        case NORMAL:
                            rotation = RenderMode.ROTATION_270;
                            break;
                        case ROTATION_90:
                            rotation = RenderMode.NORMAL;
                            break;
                        case ROTATION_180:
                            rotation = RenderMode.ROTATION_90;
                            break;
                        case ROTATION_270:
                            rotation = RenderMode.ROTATION_180;
                            break;
                    }
                    this.engineView.setRotation(rotation);
                    this.engineView.requestRender();
                    break;
                case R.id.btn_rotate_cw:
                    // Reuses the local declared in the previous case, since both cases share one
                    // switch scope. Clockwise cycle NORMAL→90→180→270→NORMAL.
                    rotation = this.engineView.getIRotation();
                    switch (rotation) {
                        case NORMAL:
                            rotation = RenderMode.ROTATION_90;
                            break;
                        case ROTATION_90:
                            rotation = RenderMode.ROTATION_180;
                            break;
                        case ROTATION_180:
                            rotation = RenderMode.ROTATION_270;
                            break;
                        case ROTATION_270:
                            rotation = RenderMode.NORMAL;
                            break;
                    }
                    this.engineView.setRotation(rotation);
                    this.engineView.requestRender();
                    break;
                // At 0 or 180 degrees the horizontal flag is toggled; at 90 or 270 the vertical
                // flag is toggled, because the image lies a quarter turn off. Example: at 90 with
                // both flags false, the call is setTransform(90, false, true).
                case R.id.btn_flip_left:
                    boolean horizontal = this.engineView.isFlipHorizontal();
                    boolean vertical = this.engineView.isFlipVertical();
                    switch (this.engineView.getIRotation()) {
                        case NORMAL:
                        case ROTATION_180:
                            horizontal = !horizontal;
                            break;
                        case ROTATION_90:
                        case ROTATION_270:
                            vertical = !vertical;
                            break;
                    }

                    // Keeps the current rotation and writes both flags in one call.
                    this.engineView.setTransform(this.engineView.getIRotation(), horizontal, vertical);
                    this.engineView.requestRender();
                    break;
                // Mirror image of the flip_left case: vertical toggles at 0 or 180 degrees and
                // horizontal at 90 or 270.
                case R.id.btn_flip_top:
                    horizontal = this.engineView.isFlipHorizontal();
                    vertical = this.engineView.isFlipVertical();
                    switch (this.engineView.getIRotation()) {
                        case NORMAL:
                        case ROTATION_180:
                            vertical = !vertical;
                            break;
                        case ROTATION_90:
                        case ROTATION_270:
                            horizontal = !horizontal;
                            break;
                    }

                    this.engineView.setTransform(this.engineView.getIRotation(), horizontal, vertical);
                    this.engineView.requestRender();
                    break;
            }
        }
    }
    //endregion

    @Override
    protected void rotateButtons(float degree, int duration, float distance) {
        // Runs the parent first. It returns early when there is no view, because the button fields
        // are only set in applyLayoutSizes.
        super.rotateButtons(degree, duration, distance);

        if (getView() == null) {
            return;
        }

        try {
            // Animates to the absolute angle degree over duration ms; distance is not used here.
            // Exceptions are only printed.
            this.rotateCcwButton.animate().setDuration(duration).rotation(degree);
            this.rotateCwButton.animate().setDuration(duration).rotation(degree);
            this.flipLeftButton.animate().setDuration(duration).rotation(degree);
            this.flipTopButton.animate().setDuration(duration).rotation(degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUi() {
        // Releases the root view hierarchy when present, then calls MemoryUtil.release.
        if (this.root != null) {
            ViewUtil.release(this.root);
        }
        MemoryUtil.release();
    }

    /**
     * Returns true unconditionally.
     */
    protected boolean supportsOriginal() {
        return true;
    }

    /**
     * Empty; views are bound in applyLayoutSizes and dependencies are passed in through setup.
     */
    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutRes() {
        // Layout inflated for this screen.
        return R.layout.layout_rotate;
    }

    /**
     * No-op on this screen.
     */
    @Override
    protected void setMoveEnabled(boolean enabled) {


    }
}
