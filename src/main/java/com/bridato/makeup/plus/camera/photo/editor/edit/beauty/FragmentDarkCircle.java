/*
 * Sets up the dark-circle editing screen around a DarkCircleView found in the layout. The view is
 * fed the inherited bitmap, or AppSettings.lastBitmap when that is null, and the slider sets the
 * view's progress value at an offset of 15. A shared touch listener handles the undo, redo and
 * hold-to-see-original buttons. applyLayoutSizes must run first, because it finds the view and
 * gives it its activity and data; setupSeekBar then attaches the listeners. resetSeekBar restores
 * the slider's default margins and position, and updateUi tears the view down.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.bridato.makeup.plus.camera.photo.editor.ui.DarkCircleView;

import io.reactivex.Single;

public class FragmentDarkCircle extends JPBeautyFragment {

    private DarkCircleView darkCircleView;
    /**
     * This is the slider position that resetSeekBar restores. With the offset of 15 it gives the
     * view a value of 30.
     */
    private int defaultProgress = 15;

    /**
     * Dispatches on the touched view's id. While exiting it returns false; otherwise it returns
     * true so ACTION_UP still arrives. Undo and redo act on UP; DOWN only swaps the icon to its
     * pressed drawable when the view reports that undo or redo is available.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) return false;

            switch (v.getId()) {
                case R.id.btn_undo:
                    // inputLocked is true while the original button is held, so undo taps are
                    // swallowed rather than applied.
                    if (inputLocked) return true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (darkCircleView.isUndo()) {
                                undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            darkCircleView.undo();
                            updateUndoRedoButtons();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Holding the button locks other input and shows the original bitmap.
                            // UP and CANCEL both clear this, so a cancelled gesture cannot leave
                            // input locked.
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            darkCircleView.showOriginalBitmap(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            darkCircleView.showOriginalBitmap(false);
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
                            if (darkCircleView.isRedo()) {
                                redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            darkCircleView.redo();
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

    public static FragmentDarkCircle newInstance() {
        FragmentDarkCircle fragment = new FragmentDarkCircle();
        return fragment;
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_darkcircle;
    }

    @Override
    protected void applyLayoutSizes(View layoutView) {
        // super.applyLayoutSizes must come first, since root, amountText, moveButton, valueSeekBar
        // and uiHelper are used below. The view is found under the id layout_skintone.
        super.applyLayoutSizes(layoutView);
        darkCircleView = (DarkCircleView) root.findViewById(R.id.layout_skintone);
        ConstraintLayout bottomview = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams lp = bottomview.getLayoutParams();
        // The bottom panel takes the app-wide height from AppSettings.bottomHeight and an opaque
        // white background. It is then brought in front of the image view.
        lp.height = AppSettings.bottomHeight;
        bottomview.setLayoutParams(lp);
        bottomview.setBackgroundColor(0xFFFFFFFF);

        if (amountText != null) {
            amountText.setText(getString(R.string.darkcircle));
        }

        moveButton.setOnClickListener(this);
        root.findViewById(R.id.layout_bottom).bringToFront();
        undoRedoEnabled = true;

        // On tablets the slider gets padding, a thumb offset and separate left and right margins
        // from dimension resources.
        if (uiHelper.isTablet()) {
            int valueSeekbarPaddingLr = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
            valueSeekBar.setPadding(valueSeekbarPaddingLr, valueSeekBar.getPaddingTop(), valueSeekbarPaddingLr, valueSeekBar.getPaddingBottom());
            valueSeekBar.setThumbOffset((int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_thumb_offset));

            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) valueSeekBar.getLayoutParams();
            lp2.leftMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_darkcircle_seekbar_margin_left);
            lp2.rightMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_darkcircle_seekbar_margin_right);
            valueSeekBar.setLayoutParams(lp2);
        }

        dismissIfNotReady();
        // The reset action clears the view's edits, then calls MemoryUtil.release.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (darkCircleView != null) darkCircleView.reset();
                MemoryUtil.release();
            }
        });

        postChangeEvent(R.raw.guide_darkcircle, R.string.guide_darkcircle);

        Logger.e("end");
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {

    }

    /**
     * The null check covers calls made before applyLayoutSizes has found the view.
     */
    @Override
    protected void setMoveEnabled(boolean value) {
        if (darkCircleView != null)
            darkCircleView.setHideStatus(value);
    }

    private void dismissIfNotReady() {
        // The activity is set before setData. When the fragment has no bitmap, the view falls back
        // to AppSettings.lastBitmap.
        darkCircleView.setActivity(getActivity());
        if (bitmap != null) {
            darkCircleView.setData(bitmap, imageSize, progressBar, this);
        } else {
            darkCircleView.setData(AppSettings.lastBitmap, imageSize, progressBar, this);
        }
    }

    /**
     * A visible progress bar serves as the busy marker: a second call while it is showing returns
     * null. The bar is shown before the view saves. If the view returns null, the bar is hidden
     * and null is returned; otherwise it stays visible here.
     */
    public Single<Bitmap> saveBitmap(Bitmap bitmap) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE)
                return null;
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> src = darkCircleView.saveBitmap(bitmap);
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
        // Both flags are checked before super.onClickView, so the base class gets no clicks while
        // locked or exiting.
        if (inputLocked) return;
        if (exiting) return;

        super.onClickView(v);
        switch (v.getId()) {
            case R.id.btn_move:
                if (darkCircleView == null) return;
                // The inherited moveMode is toggled first, and the view is then set to match it.
                toggleMoveMode();
                darkCircleView.setMoving(moveMode);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUndoRedoButtons() {
        hideEnabled = true;
        showButtons(true);
        if (!darkCircleView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        }
        if (!darkCircleView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        }
    }

    @Override
    public void resetSeekBar() {
        // Puts back 25 dp side margins on the slider and keeps its top and bottom margins. If a
        // bottom layout exists, its margins are zeroed.
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        constraintLayout.setMargins(uiHelper.dpToPx(25), constraintLayout.topMargin, uiHelper.dpToPx(25), constraintLayout.bottomMargin);
        valueSeekBar.setLayoutParams(constraintLayout);
        if (bottomLayout != null) {
            ConstraintLayout.LayoutParams bottomLayoutLayoutParam = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayoutLayoutParam.setMargins(0, 0, 0, 0);
            bottomLayout.setLayoutParams(bottomLayoutLayoutParam);
        }

        // The value is also pushed straight to the view below. SeekBar.setProgress does not call
        // onProgressChanged when progress is already 15, and the listener ignores changes while
        // exiting or locked.
        valueSeekBar.setProgress(defaultProgress);
        // The brush gets the slider's value plus 15, as the slider's listener gives it.
        darkCircleView.setProgress(valueSeekBar.getProgress() + 15);
        darkCircleView.setVisibility(View.VISIBLE);
        setUndoRedoEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        // In move mode, back leaves move mode and stops the view's moving state instead of leaving
        // the screen.
        if (moveMode) {
            toggleMoveMode();
            darkCircleView.setMoving(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void setupSeekBar(int max, int default_progress) {
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) return;
                if (inputLocked) return;

                // The view gets the progress plus 15: progress 0 gives 15, and progress 15 gives
                // 30.
                darkCircleView.setProgress(progress + 15);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                // The circle is shown only while the thumb is being dragged.
                if (darkCircleView != null) {
                    darkCircleView.showCircle(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                if (darkCircleView != null) {
                    darkCircleView.showCircle(false);
                }
            }
        });
        backEnabled = true;

        // Because the listener dispatches on view id, these views must carry the ids btn_undo,
        // btn_original and btn_redo.
        undoLayout.setOnTouchListener(touchListener);
        originalButton.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);

        // The progress bar is hidden once the listeners are attached.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void updateUi() {
        // Detaches the view's touch listener, calls destory and releases the view, then drops the
        // button listener.
        if (darkCircleView != null) {
            darkCircleView.setOnTouchListener(null);
            darkCircleView.destory();
            ViewUtil.release(darkCircleView);
        }

        touchListener = null;
    }
}
