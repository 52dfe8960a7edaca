/*
 * A mosaic brush editor built on JPBeautyFragment. findViews hands the inherited bitmap, image
 * size and progress bar to a MosaicImageView, styles the seek bar and registers a reset action.
 * The seek bar sets the brush size and shows a preview circle while dragging. One touch listener
 * handles undo, redo and hold-to-show-original. While the original is shown, inputLocked blocks
 * the seek bar, undo, redo and clicks, and exiting blocks all input. saveBitmap passes the work to
 * the view, using the progress bar's visibility as a busy flag. updateUi releases the view.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.MosaicImageView;

import io.reactivex.Single;

public class FragmentMosaic extends JPBeautyFragment {

    /**
     * Despite its name, it only returns a new instance with no arguments.
     */
    public static FragmentMosaic dismissIfNotReadyOnView() {
        FragmentMosaic mosaic = new FragmentMosaic();
        return mosaic;
    }

    private MosaicImageView mosaicView;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_mosaic;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        // Looked up through the inherited root rather than the view parameter.
        mosaicView = root.findViewById(R.id.layout_mosaic);

        // Keeps the undo/redo controls drawn above the mosaic view.
        if (undoRedoLayout != null) {
            undoRedoLayout.bringToFront();
        }
        if (moveButton != null) {
            moveButton.setOnClickListener(this);
        }
        if (amountText != null) {
            amountText.setText(getString(R.string.mosaic));
        }

        // The drawable ids are stored in inherited fields and applied to the seek bar right away.
        thumbDrawableRes = R.drawable.draw_thumb_effect;
        progressDrawableRes = R.drawable.progress_effect_horizon;
        valueSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), thumbDrawableRes, null));
        valueSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), progressDrawableRes, null));

        undoRedoEnabled = true;

        // Dereferences mosaicView, so it must run after the lookup above.
        dismissIfNotReady();

        // The reset clears the mosaic and then refreshes the undo/redo icons to match the emptied
        // history.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (mosaicView != null) {
                    mosaicView.reset();
                    updateUndoRedoButtons();
                }
            }
        });
        Logger.e("end");
    }

    @Override
    protected void setMoveEnabled(boolean enabled) {
        // The move flag is passed on to the view as its hide status.
        if (mosaicView != null) {
            mosaicView.setHideStatus(enabled);
        }
    }

    private void dismissIfNotReady() {
        // The view also gets this fragment and a callback that it uses to switch sharing on or
        // off.
        mosaicView.setData(bitmap, imageSize, progressBar, this, this::setShareEnabled);
    }

    private void setShareEnabled(boolean enabled) {
        // Does nothing when no editImageFragment is set.
        if (editImageFragment != null) {
            editImageFragment.setShareEnabled(enabled);
        }
    }

    public Single<Bitmap> saveBitmap(Bitmap bitmap) {
        // When progressBar is null there is no busy check, and the save always goes to the view.
        if (progressBar != null) {
            // a save is already in progress
            if (progressBar.getVisibility() == View.VISIBLE) {
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        // When the view returns a Single, the bar is left visible here. When it returns null, the
        // bar is hidden again and null is returned.
        Single<Bitmap> result = mosaicView.saveBitmap(bitmap);
        if (result != null) {
            return result;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        return null;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void init() {
    }

    @Override
    public void applyMargins(int groupMarginRight, int parentLeftMargin, int gap, int triangleWidth) {
    }

    /**
     * Returns true so the view keeps getting the rest of the gesture, such as ACTION_UP after
     * ACTION_DOWN. While exiting it returns false and takes nothing.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) {
                return false;
            }

            switch (v.getId()) {
                case R.id.btn_undo:
                    if (inputLocked) {
                        break;
                    }
                    // ACTION_MASK removes the pointer index bits, so only the action type is
                    // compared.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                                // On press, the pressed icon shows only when an undo step exists.
                                // The undo itself runs on release, and the icons are then
                                // refreshed from the new history.
                                if (mosaicView.isUndo()) {
                                    undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                                }
                            break;
                        case MotionEvent.ACTION_UP:
                                mosaicView.undo();
                                updateUndoRedoButtons();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.btn_redo:
                    if (inputLocked) {
                        break;
                    }
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                                if (mosaicView.isRedo()) {
                                    redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                                }
                            break;
                        case MotionEvent.ACTION_UP:
                                mosaicView.redo();
                                updateUndoRedoButtons();
                            break;
                        default:
                            break;
                    }
                    break;
                // The only branch that is not blocked by inputLocked, because it sets the lock.
                // Down shows the original and locks, while up or cancel restores the edit and
                // unlocks. The lock state is reported on every event, moves included.
                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            mosaicView.showOriginalBitmap(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            mosaicView.showOriginalBitmap(false);
                            break;
                        default:
                            break;
                    }
                    notifyEditImageChanged(inputLocked);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @TargetApi(23)
    @Override
    public void onClickView(View v) {
        // Clicks are ignored while the original is held or while exiting, before the base class
        // sees them.
        if (inputLocked) {
            return;
        }
        if (exiting) {
            return;
        }

        super.onClickView(v);

        switch (v.getId()) {
            case R.id.btn_move: {
                if (mosaicView == null) return;
                // The view's moving state is kept in step with the toggled moveMode.
                toggleMoveMode();
                mosaicView.setMoving(moveMode);
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // In move mode, back only leaves move mode and consumes the event.
        if (moveMode) {
            toggleMoveMode();
            mosaicView.setMoving(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void updateUndoRedoButtons() {
        // The buttons are shown first, and each icon then takes its on or off state from the
        // view's current undo and redo history.
        hideEnabled = true;
        showButtons(true);
        if (mosaicView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        }
        if (mosaicView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        }
    }

    @Override
    public void initSeekBar(int seekBarPadding, int padding) {
        // The padding arguments are not used. Every callback returns early while exiting or while
        // the original is held.
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                mosaicView.showCircle(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                mosaicView.showCircle(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // The offset keeps the brush at least 10, so progress 0 gives a size of 10 and
                // progress 50 gives 60.
                mosaicView.setBubbleSize(progress + 10);
            }
        });
        backEnabled = true;
        // The listener chooses by view id, so these three views must carry the ids btn_undo,
        // btn_original and btn_redo for their branches to run.
        undoLayout.setOnTouchListener(touchListener);
        originalButton.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);
    }

    @Override
    protected void updateUi() {
        if (mosaicView != null) {
            // Tears down and releases the mosaic view, then drops the touch listener field.
            mosaicView.destory();
            ViewUtil.release(mosaicView);
        }

        touchListener = null;
    }

}
