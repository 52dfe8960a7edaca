/*
 * Sets up the blemish-blur editing screen around a BlurImageView found in the layout. The view is
 * given the inherited bitmap, image size and progress bar, and is then driven by the slider, which
 * sets the brush size. A shared touch listener handles the undo, redo and hold-to-see-original
 * buttons. applyLayoutSizes must run first, because it finds the view and hands it its data before
 * setupSeekBar attaches listeners that use it. updateUi tears the view down. The flags exiting,
 * inputLocked, moveMode and backEnabled come from the base class and gate every handler.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.ui.BlurImageView;

import io.reactivex.Single;

public class FragmentBlur extends JPBeautyFragment {

    private BlurImageView blurImageView;

    /**
     * Dispatches on the touched view's id. While exiting it returns false, so the event is not
     * consumed. Otherwise it returns true, which keeps the gesture coming so that ACTION_UP
     * arrives. Undo and redo act on UP; DOWN only swaps the icon to its pressed drawable when the
     * view's isUndo() or isRedo() is true.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) return false;

            switch (v.getId()) {
                case R.id.btn_undo:
                    // inputLocked is true while the original button is held, so undo taps are
                    // swallowed then rather than applied.
                    if (inputLocked) return true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (blurImageView.isUndo()) {
                                undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            blurImageView.undo();
                            updateUndoRedoButtons();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // Holding the button locks other input and shows the original bitmap. UP
                        // and CANCEL both undo this, so an interrupted gesture does not leave the
                        // original showing or input locked.
                        case MotionEvent.ACTION_DOWN:
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            blurImageView.showOriginalBitmap(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            blurImageView.showOriginalBitmap(false);
                            break;
                        default:
                            break;
                    }
                    // This runs for every event on this button, including moves, and passes the
                    // current lock state.
                    notifyEditImageChanged(inputLocked);
                    break;
                case R.id.btn_redo:
                    if (inputLocked) return true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (blurImageView.isRedo()) {
                                redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            blurImageView.redo();
                            updateUndoRedoButtons();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    public static FragmentBlur newInstance() {
        FragmentBlur fragment = new FragmentBlur();
        return fragment;
    }

    @Override
    public void resetSeekBar() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_blur;
    }

    @Override
    protected void applyLayoutSizes(View layoutView) {
        super.applyLayoutSizes(layoutView);

        // super.applyLayoutSizes must come first, since root, moveButton, amountText, valueSeekBar
        // and uiHelper are used below. The view must be found before dismissIfNotReady reads it.
        blurImageView = root.findViewById(R.id.layout_blur);

        ConstraintLayout bottomview = root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams lp = bottomview.getLayoutParams();
        // The bottom panel takes the app-wide height from AppSettings.bottomHeight and an opaque
        // white background. It is then brought to the front so it draws over the image view.
        lp.height = AppSettings.bottomHeight;
        bottomview.setLayoutParams(lp);
        bottomview.setBackgroundColor(0xFFFFFFFF);

        moveButton.setOnClickListener(this);
        root.findViewById(R.id.layout_bottom).bringToFront();
        undoRedoEnabled = true;

        if (amountText != null) {
            amountText.setText(getString(R.string.blemishes));
        }

        // On tablets the slider gets padding, margins and a thumb offset from dimension resources.
        if (uiHelper.isTablet()) {
            int valueSeekbarMarginLr = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_blur_seekbar_margin_lr);
            int valueSeekbarPaddingLr = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
            valueSeekBar.setPadding(valueSeekbarPaddingLr, valueSeekBar.getPaddingTop(), valueSeekbarPaddingLr, valueSeekBar.getPaddingBottom());

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) valueSeekBar.getLayoutParams();
            params.leftMargin = valueSeekbarMarginLr;
            params.rightMargin = valueSeekbarMarginLr;
            valueSeekBar.setLayoutParams(params);

            valueSeekBar.setThumbOffset((int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_thumb_offset));
        }

        // Despite its name, dismissIfNotReady only passes the image data and a processing listener
        // to the view.
        dismissIfNotReady();
        // The reset action clears the view's edits, then calls MemoryUtil.release.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (blurImageView != null) blurImageView.reset();
                MemoryUtil.release();
            }
        });

        // Sets 25 dp left and right margins with zero top and bottom on the slider's layout params
        // on every device, replacing the tablet margins set above. At a density of 2.0 that is 50
        // px on each side.
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        constraintLayout.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()),
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()),
                0);

        postChangeEvent(R.raw.guide_blemishes, R.string.guide_blemished);

        Logger.e("end");
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
    }

    /**
     * Forwards to setHideStatus. The null check covers calls made before applyLayoutSizes has
     * found the view.
     */
    @Override
    protected void setMoveEnabled(boolean value) {
        if (blurImageView != null)
            blurImageView.setHideStatus(value);
    }

    private void dismissIfNotReady() {
        // The processing callback forwards the view's busy state to editImageFragment only when
        // one is attached.
        blurImageView.setData(bitmap, imageSize, progressBar, this,
                new BlurImageView.OnProcessingListener() {
                    @Override
                    public void onProcessing(boolean isProcessing) {
                        if (editImageFragment != null) {
                            editImageFragment.setProcessing(isProcessing);
                        }
                    }
                });
    }

    /**
     * A visible progress bar serves as the busy marker: a call made while it is showing returns
     * null and starts nothing. The bar is shown before the view is asked to save. If the view
     * returns null, the bar is hidden again and null is returned; otherwise it stays visible here.
     */
    public Single<Bitmap> saveBitmap(Bitmap bitmap) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE)
                return null;
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> src = blurImageView.saveBitmap(bitmap);
        if(src != null){
            return src;
        }else{
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            return null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClickView(View v) {
        // Both flags are checked before super.onClickView, so while locked or exiting the base
        // class sees no clicks either.
        if (exiting) return;
        if (inputLocked) return;
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.btn_move:
                if (blurImageView == null) return;
                // The inherited moveMode is toggled first, and the view is then set to match it.
                toggleMoveMode();
                blurImageView.setMoving(moveMode);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press. Until setupSeekBar sets backEnabled, back does
        // nothing.
        if (!backEnabled) return true;

        // In move mode, back leaves move mode instead of leaving the screen.
        if (moveMode) {
            toggleMoveMode();
            blurImageView.setMoving(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void updateUndoRedoButtons() {
        // Each icon shows its "_on" drawable when the view's isUndo() or isRedo() is true, and the
        // plain drawable otherwise.
        hideEnabled = true;
        showButtons(true);
        if (!blurImageView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        }
        if (!blurImageView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        }
    }

    @Override
    public void setupSeekBar(int max, int default_progress) {
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) return;
                if (inputLocked) return;

                // The brush size is the slider progress plus 10: progress 0 gives 10, and progress
                // 40 gives 50.
                blurImageView.setBubbleSize(progress + 10);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                // The size circle is shown only while the thumb is being dragged.
                if (blurImageView != null) {
                    blurImageView.setShowCircle(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;
                if (blurImageView != null) {
                    blurImageView.setShowCircle(false);
                }

            }
        });

        backEnabled = true;

        // Because the listener dispatches on view id, these views must carry the ids btn_undo,
        // btn_original and btn_redo. A touch on any other id reaches the default case and is
        // simply consumed.
        undoLayout.setOnTouchListener(touchListener);
        originalButton.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);
    }

    @Override
    protected void updateUi() {
        // Detaches the view's touch listener, calls destory and releases the view, then drops the
        // button listener.
        if (blurImageView != null) {
            blurImageView.setOnTouchListener(null);
            blurImageView.destory();
            ViewUtil.release(blurImageView);
        }

        touchListener = null;
    }
}
