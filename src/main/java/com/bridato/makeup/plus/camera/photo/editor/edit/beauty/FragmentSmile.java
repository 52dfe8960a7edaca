/*
 * Runs the smile editor screen on a SmileView in the same way as the other beauty fragments.
 * applyLayoutSizes finds the view, sizes the bottom panel and hint labels, loads the image and
 * installs a reset action. It leaves both seek bars disabled until setupSeekBars enables them and
 * installs their listeners. The strength bar stores its value in spareIconRes and forwards it, and
 * the balance bar re-sends that value after each balance change. The exiting and inputLocked flags
 * gate input, and inputLocked is held while the original-image button is pressed.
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
import com.bridato.makeup.plus.camera.photo.editor.ui.SmileView;

import io.reactivex.Single;

public class FragmentSmile extends JPBeautyFragment {

    /**
     * Set in applyLayoutSizes. saveBitmap, initControls and the listeners use it without a null
     * check, so they depend on that having run first.
     */
    private SmileView smileView;
    private TextView tvAmount;
    private TextView tvBalance;
    private TextView tvBalanceLeft;
    private TextView tvBalanceRight;



    /**
     * Holding the original button locks input and shows the unedited bitmap, and release or cancel
     * undoes both. notifyEditImageChanged gets the lock state on every event for that button. The
     * listener consumes the events by returning true, except once exiting is set, when it returns
     * false.
     */
    private View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting)
                return false;

            if (v.getId() == R.id.btn_original) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        inputLocked = true;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                        smileView.showOriginalBitmap(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        smileView.showOriginalBitmap(false);
                        break;
                }

                notifyEditImageChanged(inputLocked);
            }
            return true;
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_smile;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void applyLayoutSizes(View view) {
        super.applyLayoutSizes(view);

        // Must be found before dismissIfNotReady and initControls, which dereference it.
        smileView = (SmileView) root.findViewById(R.id.layout_smile);

        ConstraintLayout layoutBottom = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams params = layoutBottom.getLayoutParams();
        params.height = AppSettings.bottomLayoutHeight;
        layoutBottom.setLayoutParams(params);
        layoutBottom.setBackgroundColor(Color.WHITE);
        moveButton.setOnClickListener(this);

        balanceSeekBar.setValue(0);
        // These params are taken before measuring and receive the measured height two lines down.
        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();

        // measure first
        valueSeekBar.measure(0, 0);

        // then assign height of same view as seekBar
        valueSeekBar.setProgress(0);
        lParams.height = valueSeekBar.getMeasuredHeight();

        tvBalance = (TextView) root.findViewById(R.id.tv_balance);
        tvBalanceLeft = (TextView) root.findViewById(R.id.tv_balance_left);
        tvBalanceRight = (TextView) root.findViewById(R.id.tv_balance_right);
        tvAmount = (TextView) root.findViewById(R.id.tv_amount);
        root.findViewById(R.id.layout_bottom).bringToFront();
        undoRedoEnabled = true;
        uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{});
        uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                R.dimen.fragment_edit_beauty_tv_hint_text_size, new TextView[]{});

        // The amount and balance labels share a bottom margin. The hint labels get a top margin
        // and outer side padding.
        int i4Dimen10Mp = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_comment_margin_bottom);
        int i4Dimen8mp = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top);
        int i4Dimen10Plp = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_padding_lr);

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tvAmount.getLayoutParams();
        marginParams.bottomMargin = i4Dimen10Mp;
        tvAmount.setLayoutParams(marginParams);
        marginParams = (ViewGroup.MarginLayoutParams) tvBalance.getLayoutParams();
        marginParams.bottomMargin = i4Dimen10Mp;
        tvBalance.setLayoutParams(marginParams);

        tvBalanceLeft.setPadding(i4Dimen10Plp, tvBalanceLeft.getPaddingTop(), tvBalanceLeft.getPaddingRight(), tvBalanceLeft.getPaddingBottom());
        marginParams = (ViewGroup.MarginLayoutParams) tvBalanceLeft.getLayoutParams();
        marginParams.topMargin = i4Dimen8mp;
        tvBalanceLeft.setLayoutParams(marginParams);

        tvBalanceRight.setPadding(tvBalanceRight.getPaddingLeft(), tvBalanceRight.getPaddingTop(), i4Dimen10Plp, tvBalanceRight.getPaddingBottom());
        marginParams = (ViewGroup.MarginLayoutParams) tvBalanceRight.getLayoutParams();
        marginParams.topMargin = i4Dimen8mp;
        tvBalanceRight.setLayoutParams(marginParams);
        resetButton.setOnClickListener(this);

        // Loads the image into the view. Unlike the nose screen, initControls is not called from
        // here.
        dismissIfNotReady();
        undoRedoLayout = null;
        // Reset puts both bars at 0, resets and reloads the view, and hides the buttons.
        // refreshControls then sets hideEnabled and calls showButtons(true), so those run last,
        // before the moved-area flag is cleared and the view redraws. MemoryUtil.release runs even
        // when the view is null.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (smileView == null) {
                } else {

                    if (valueSeekBar != null)
                        valueSeekBar.setProgress(0);
                    if (balanceSeekBar != null)
                        balanceSeekBar.setValue(0.0);
                    smileView.reset();
                    undoRedoEnabled = true;
                    dismissIfNotReady();
                    hideButtons(false);
                    refreshControls();
                    smileView.setAreaMoved(false);
                    smileView.invalidate();
                }
                MemoryUtil.release();
            }
        });

        // Both bars stay disabled until setupSeekBars runs.
        valueSeekBar.setEnabled(false);
        balanceSeekBar.setEnabled(false);

        postChangeEvent(R.raw.guide_smile, R.string.guide_smile);

        Logger.e("end");
    }

    @Override
    protected void setMoveEnabled(boolean enable) {
        if (smileView != null)
            smileView.setHideStatus(enable);
    }

    /**
     * Uses the fragment's bitmap, or AppSettings.lastBitmap when that is null. It passes the
     * strength bar's maximum as the view's progress range and is called again on every reset.
     */
    private void dismissIfNotReady() {
        smileView.setActivity(getActivity());
        if (bitmap != null) {
            smileView.setData(bitmap, imageSize, valueSeekBar.getMax(), progressBar, this);
        } else {
            smileView.setData(AppSettings.lastBitmap, imageSize, valueSeekBar.getMax(), progressBar, this);
        }
    }

    /**
     * Only creates a new fragment instance; it performs no readiness check.
     */
    public static FragmentSmile dismissIfNotReadyOnView() {
        return new FragmentSmile();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        // The lock is checked before exiting here; either one drops the click before the inherited
        // handler runs.
        if (inputLocked) {
            return;
        }

        if (exiting)
            return;

        super.onClickView(v);

        // The move button flips moveMode, clears the moved-area flag and switches the view's
        // moving state to match.
        if (v.getId() == R.id.btn_move) {
            if (smileView == null)
                return;

            toggleMoveMode();
            smileView.setAreaMoved(false);
            smileView.setMoving(moveMode);

        }

    }

    /**
     * The press is swallowed while backEnabled is false. In move mode it only leaves move mode;
     * otherwise the inherited handling decides.
     */
    @Override
    public boolean onBackPressed() {
        if (backEnabled == false)
            return true;

        if (moveMode) {
            toggleMoveMode();
            smileView.setMoving(false);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onLayoutChanged(int visibleTop, int visibleBottom, int labels_remaining, int keyboardHeight) {
    }

    /**
     * Returns null if the progress bar is already showing. Otherwise it shows the bar and returns
     * the view's Single, or hides the bar again and returns null when the view returns null.
     */
    public Single<Bitmap> saveBitmap(Bitmap currentBitmap) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> observable = smileView.saveBitmap(currentBitmap);
        if (observable != null) {
            return observable;
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        return null;
    }

    /**
     * Unlike the nose screen, this leaves the bars alone and only re-enables hiding and shows the
     * buttons.
     */
    @Override
    public void refreshControls() {
        hideEnabled = true;
        showButtons(true);
    }

    /**
     * Sets 25dp side margins on both bars, keeps the top and bottom margins, and resets strength
     * to 0.
     */
    @Override
    public void initControls() {
        ConstraintLayout.LayoutParams lparam = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        lparam.setMargins(uiHelper.dpToPx(25), lparam.topMargin,
                uiHelper.dpToPx(25), lparam.bottomMargin);
        lparam = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();
        lparam.setMargins(uiHelper.dpToPx(25), lparam.topMargin,
                uiHelper.dpToPx(25), lparam.bottomMargin);

        valueSeekBar.setProgress(0);
        moveButton.setVisibility(View.VISIBLE);

        // The progress was just set to 0, so this sends 0 to the view directly, whether or not a
        // listener is installed yet.
        smileView.setProgress(valueSeekBar.getProgress());
        undoRedoEnabled = true;

    }

    /**
     * Enables both bars, installs the listeners and the original-button touch listener, and allows
     * back handling.
     */
    @Override
    public void setupSeekBars(int max, int start) {

        valueSeekBar.setEnabled(true);
        balanceSeekBar.setEnabled(true);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // Ends the processing state started when the drag began.
                smileView.setProcessingFlag(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // Hidden buttons come back when a strength drag starts.
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }

                hideEnabled = true;
                smileView.setProcessingFlag(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // Stored so the balance listener can re-send the current strength.
                spareIconRes = progress;
                smileView.setProgress(spareIconRes);
            }
        });

        balanceSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // The buttons come back only when hideEnabled is set. This bar never changes the
                // processing flag.
                if (hideEnabled && originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double value) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // The value is truncated toward zero, so -3.9 becomes -3. The stored strength is
                // then re-sent with the new balance.
                smileView.setBalance((int) value);
                smileView.setProgress(spareIconRes);
            }
        });

        backEnabled = true;
        originalButton.setOnTouchListener(originalTouchListener);
    }

    /**
     * Calls the view's destory method and ViewUtil.release on it, then drops the touch listener
     * reference.
     */
    @Override
    protected void updateUi() {
        if (smileView != null) {
            smileView.destory();
            ViewUtil.release(smileView);
        }

        originalTouchListener = null;
    }
}
