/*
 * Drives an eye-enlarging edit screen: a bulge view holds the image and does the processing, an
 * amount bar and a balance bar feed it values, and buttons switch move mode, reset, or show the
 * unedited image while held. applyLayoutSizes sizes the bottom panel, binds the view to the image
 * and leaves both bars disabled. setupSeekBars then enables the bars and attaches listeners.
 * Releasing either bar disables both, shows the progress bar and asks the view to reprocess, and
 * onSeekBarsReleased undoes that lock. While the original button is held, the shared inputLocked
 * flag makes the bar listeners and clicks ignore input, and spareIconRes carries the last amount
 * so a balance change reprocesses with it.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.ui.BulgeEyeView;

import io.reactivex.Single;

public class FragmentEye extends JPBeautyFragment {

    /**
     * Null until applyLayoutSizes binds it, which is why the reset and click paths check it before
     * use.
     */
    private BulgeEyeView bulgeEyeView;
    private TextView     balanceText, amountText;
    private TextView     balanceLeftText, balanceRightText;

    @Override
    protected void applyLayoutSizes(View view) {
        super.applyLayoutSizes(view);
        // Must be bound before dismissIfNotReady below, which calls into it without a null check.
        bulgeEyeView = (BulgeEyeView) root.findViewById(R.id.layout_eye);
        ConstraintLayout mCLeayout = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams param = mCLeayout.getLayoutParams();
        param.height = AppSettings.bottomLayoutHeight;
        mCLeayout.setLayoutParams(param);
        mCLeayout.setBackgroundColor(Color.WHITE);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the amount bar's
        // natural height, and the balance bar is given that same height.
        valueSeekBar.measure(0, 0);
        balanceSeekBar.setValue(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();
        layoutParams.height = valueSeekBar.getMeasuredHeight();

        balanceText = (TextView) root.findViewById(R.id.tv_balance);
        amountText = (TextView) root.findViewById(R.id.tv_amount);
        balanceLeftText = (TextView) root.findViewById(R.id.tv_balance_left);
        balanceRightText = (TextView) root.findViewById(R.id.tv_balance_right);
        if (balanceSeekBar != null) {
            balanceSeekBar.setValue(0);
        }
        // Moves the bottom panel to the end of its parent's child list, so it is drawn over
        // sibling views that overlap it.
        root.findViewById(R.id.layout_bottom).bringToFront();
        moveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        if (amountText != null && balanceText != null) {
            uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                    R.dimen.fragment_edit_beauty_tv_comment_text_size,
                    new TextView[] {
                    }
            );
        }
        if (balanceLeftText != null && balanceRightText != null) {
            uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                    R.dimen.fragment_edit_beauty_tv_hint_text_size,
                    new TextView[] {
                    }
            );
        }
        // The pixel dimension is truncated by the cast; for example, 12.7 becomes 12.
        final int marginTop = (int) (uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top));
        final int paddingLr = (int) (uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_padding_lr));
        // Only the outer side of each hint changes: the left hint's left padding and the right
        // hint's right padding, so the pair is indented from both edges.
        balanceLeftText.setPadding(paddingLr, balanceLeftText.getPaddingTop(),
                balanceLeftText.getPaddingRight(),
                balanceLeftText.getPaddingBottom());
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) balanceLeftText.getLayoutParams();
        layoutParams1.topMargin = marginTop;
        balanceLeftText.setLayoutParams(layoutParams1);
        balanceRightText.setPadding(balanceRightText.getPaddingLeft(), balanceRightText.getPaddingTop(),
                paddingLr,
                balanceRightText.getPaddingBottom());
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) balanceRightText.getLayoutParams();
        layoutParams2.topMargin = marginTop;
        balanceRightText.setLayoutParams(layoutParams2);
        // Runs after bulgeEyeView is bound and after the bars are sized, handing the view its
        // image.
        dismissIfNotReady();
        // Reset clears move and area state, zeroes both bars and reprocesses with amount 0,
        // matching the zeroed amount bar, then calls MemoryUtil.release.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (bulgeEyeView != null) {
                    undoRedoEnabled = true;
                    hideButtons(false);
                    bulgeEyeView.setAreaMoved(false);
                    if (valueSeekBar != null) {
                        valueSeekBar.setProgress(0);
                    }
                    if (balanceSeekBar != null) {
                        balanceSeekBar.setValue(0);
                    }
                    bulgeEyeView.processBulgeEye(0);
                }
                MemoryUtil.release();
            }
        });
        undoRedoLayout = null;
        postChangeEvent(R.raw.guide_bigger_eyes, R.string.guide_eye);
        // Both bars stay disabled until setupSeekBars turns them on.
        valueSeekBar.setEnabled(false);
        balanceSeekBar.setEnabled(false);
        Logger.e("end");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_bulge_eye;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void setMoveEnabled(boolean enabled) {
        if (bulgeEyeView != null) {
            bulgeEyeView.setHideStatus(enabled);
        }
    }

    /**
     * Returns a new instance with no arguments set; the image is read from inherited fields or
     * AppSettings when the layout is built.
     */
    public static FragmentEye dismissIfNotReadyOnView() {
        FragmentEye fragment = new FragmentEye();
        return fragment;
    }

    /**
     * Uses the fragment's own bitmap when present; otherwise it falls back to
     * AppSettings.lastBitmap. Either way it passes imageSize, the progress bar and this fragment
     * along.
     */
    private void dismissIfNotReady() {
        bulgeEyeView.setActivity(getActivity());
        if (bitmap != null) {
            bulgeEyeView.setData(bitmap, imageSize, progressBar, this);
        } else {
            bulgeEyeView.setData(AppSettings.lastBitmap, imageSize, progressBar, this);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClickView(final View v) {
        // Clicks are dropped while the original button is held or the screen is exiting. In every
        // other case, super.onClickView sees the click before the move-button branch.
        if (inputLocked) {
            return;
        }
        if (exiting) {
            return;
        }
        super.onClickView(v);
        int id = v.getId();
        if (id == R.id.btn_move) {
            if (bulgeEyeView == null) {
                return;
            }
            // Each toggle clears the moved-area flag, then sets the view's moving state to the new
            // moveMode.
            toggleMoveMode();
            bulgeEyeView.setAreaMoved(false);
            bulgeEyeView.setMoving(moveMode);
            return;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the press. In this class, only setupSeekBars sets backEnabled to
        // true.
        if (!backEnabled) {
            return true;
        }
        // In move mode, back only leaves move mode and keeps the screen open.
        if (moveMode == true) {
            toggleMoveMode();
            bulgeEyeView.setMoving(false);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Returns null when the progress bar is already visible, treating a save as in progress.
     * Otherwise it shows the bar and returns the view's Single with the bar still visible. If the
     * view returns null, the bar is hidden and null is returned, so callers must handle null.
     */
    public Single<Bitmap> saveBitmap(Bitmap bitmap1) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> bitmapObservable = bulgeEyeView.saveBitmap(bitmap1);
        if (bitmapObservable != null) {
            return bitmapObservable;
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        return null;
    }

    @Override
    public void resetProgress() {
        // Only moves the amount bar back to 0. It does not reprocess the image.
        valueSeekBar.setProgress(0);
    }

    @Override
    public void resetBulge() {
        //恢复seekBar初始位置
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        // Both bars get 25 dp side margins, and their top and bottom margins are kept.
        layoutParams.setMargins(uiHelper.dpToPx(25),
                layoutParams.topMargin,
                uiHelper.dpToPx(25),
                layoutParams.bottomMargin);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();
        layoutParams1.setMargins(uiHelper.dpToPx(25),
                layoutParams1.topMargin,
                uiHelper.dpToPx(25),
                layoutParams1.bottomMargin);
        valueSeekBar.setProgress(0);
        moveButton.setVisibility(View.VISIBLE);
        // Reprocesses with the bar's progress, which is 0 after the line above.
        bulgeEyeView.processBulgeEye(valueSeekBar.getProgress());
        undoRedoEnabled = true;
    }

    @Override
    public void setupSeekBars(int resetColorRes, int resetColorHintRes) {
        valueSeekBar.setEnabled(true);
        balanceSeekBar.setEnabled(true);
        // Progress changes are ignored while dragging, and processing only runs on release.
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // When the compare button is hidden, the first drag shows the buttons again.
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                hideEnabled = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // If any of the three views is null, the release does nothing. Otherwise both bars
                // stay disabled until onSeekBarsReleased. The released amount is stored in
                // spareIconRes for later balance changes.
                if (balanceSeekBar != null && valueSeekBar != null && progressBar != null) {
                    valueSeekBar.setEnabled(false);
                    balanceSeekBar.setEnabled(false);
                    notifyEditImageChanged(true);
                    progressBar.setVisibility(View.VISIBLE);
                    spareIconRes = seekBar.getProgress();
                    bulgeEyeView.processBulgeEye(spareIconRes);
                }
            }
        });
        balanceSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            // Holds the last balance, truncated toward zero by the int cast; for example, -3.7
            // becomes -3 and 3.7 becomes 3.
            int balance = 0;

            @Override
            public void onProgressChanged(final StartPointSeekBar seekBar, final double progress) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                balance = (int) progress;
            }

            @Override
            public void onStartTrackingTouch(final StartPointSeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
            }

            @Override
            public void onStopTrackingTouch(final StartPointSeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // Applies the new balance and reprocesses with spareIconRes, the amount stored by
                // the last amount-bar release, so changing the balance keeps the amount.
                if (balanceSeekBar != null && progressBar != null) {
                    valueSeekBar.setEnabled(false);
                    balanceSeekBar.setEnabled(false);
                    notifyEditImageChanged(true);
                    progressBar.setVisibility(View.VISIBLE);
                    bulgeEyeView.setBalance(balance);
                    bulgeEyeView.processBulgeEye(spareIconRes);
                }
            }
        });
        backEnabled = true;
        // The compare button responds only after the bars are set up.
        originalButton.setOnTouchListener(touchListener);
    }

    /**
     * Handles press-and-hold compare: DOWN sets inputLocked and shows the original image, and UP
     * or CANCEL clears it and restores the edited one. Returning true consumes every event, which
     * keeps the later UP coming after DOWN.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) {
                return false;
            }
            if (v.getId() == R.id.btn_original) {
                // Masking removes the pointer-index bits, so a second finger's pointer events
                // match no case and leave the state unchanged.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    inputLocked = true;
                    originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                    bulgeEyeView.showOriginalBitmap(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    inputLocked = false;
                    originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                    bulgeEyeView.showOriginalBitmap(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
                }
                // Runs after every event on this button, MOVE included, repeating the current lock
                // state.
                notifyEditImageChanged(inputLocked);
            }
            return true;
        }
    };

    @Override
    public void onSeekBarsReleased(int resetColorRes, int resetColorHintRes, int spareResetColorRes, int spareResetColorHintRes) {
        // Undoes the lock set on bar release. The progress bar becomes INVISIBLE here, whereas
        // saveBitmap uses GONE.
        if (valueSeekBar != null) {
            valueSeekBar.setEnabled(true);
        }
        if (balanceSeekBar != null) {
            balanceSeekBar.setEnabled(true);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        notifyEditImageChanged(false);
    }

    @Override
    protected void updateUi() {
        if (bulgeEyeView != null) {
            bulgeEyeView.destory();
            ViewUtil.release((View) bulgeEyeView);
        }
        touchListener = null;
    }

}
