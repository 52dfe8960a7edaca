/*
 * Runs the nose-reshaping editor screen. It finds a NoseLiftView in its layout, sizes the bottom
 * control panel, gives the view the image to edit and forwards the strength and balance seek bars
 * to it. applyLayoutSizes wires everything up and leaves both seek bars disabled until
 * setupSeekBars enables them and installs their listeners. The inherited inputLocked and exiting
 * flags gate the seek bar and click handlers, so that input is ignored while the original-image
 * button is held or the screen is leaving. saveBitmap starts the view's export, and updateUi tears
 * the view down.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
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
import com.bridato.makeup.plus.camera.photo.editor.ui.NoseLiftView;

import io.reactivex.Single;

public class FragmentNose extends JPBeautyFragment {

    /**
     * Editing view, set in applyLayoutSizes. setMoveEnabled, onClickView, the reset action and
     * updateUi check it for null; the other uses assume applyLayoutSizes has already run.
     */
    private NoseLiftView noseLiftView;
    private TextView      tvBalance;
    private TextView      tvBalanceLeft;
    private TextView      tvBalanceRight;


    /**
     * While the original button is pressed, this sets inputLocked so the seek bar and click
     * handlers ignore input, and has the view show the unedited bitmap; release or cancel restores
     * both. notifyEditImageChanged gets the lock state on every event for that button, including
     * moves. Returning true consumes the events, so no click fires. Once exiting is set it returns
     * false and lets events pass.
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
                        noseLiftView.showOriginalBitmap(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        noseLiftView.showOriginalBitmap(false);
                        break;
                }

                notifyEditImageChanged(inputLocked);
            }
            return true;
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_noselift;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void applyLayoutSizes(View view) {
        super.applyLayoutSizes(view);

        noseLiftView = (NoseLiftView) root.findViewById(R.id.layout_nose);

        /// bottom
        ConstraintLayout layoutBottom = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams params = layoutBottom.getLayoutParams();
        // The panel height comes from the shared AppSettings value, not from the layout file.
        params.height = AppSettings.bottomLayoutHeight;
        layoutBottom.setLayoutParams(params);
        layoutBottom.setBackgroundColor(Color.WHITE);

        /// seekbar start
        moveButton.setOnClickListener(this);

        // measure first
        valueSeekBar.measure(0, 0);

        // then assign height of same view as seekBar
        ((ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams()).height = valueSeekBar.getMeasuredHeight();
        Logger.e("Robin sb_value : " + valueSeekBar.getWidth());

        balanceSeekBar.setValue(0);

        tvBalanceLeft = (TextView) root.findViewById(R.id.tv_balance_left);
        tvBalanceRight = (TextView) root.findViewById(R.id.tv_balance_right);
        tvBalance = (TextView) root.findViewById(R.id.tv_balance);

        if (balanceSeekBar != null) {
                balanceSeekBar.setValue(0);
        }

        resetButton.setOnClickListener(this);
        undoRedoLayout = null;

        if (amountText != null && tvBalance != null) {
            uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                    R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{});
        }
        if (tvBalanceLeft != null && tvBalanceRight != null) {
            uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()),
                    R.dimen.fragment_edit_beauty_tv_hint_text_size, new TextView[]{});
        }

        // The hint labels get a top margin and outer side padding: left padding on the left label
        // and right padding on the right label, with their other padding kept.
        int i4Dimen8mp = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top);
        int i4Dimen10Plp = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_padding_lr);

        tvBalanceLeft.setPadding(i4Dimen10Plp, tvBalanceLeft.getPaddingTop(), tvBalanceLeft.getPaddingRight(), tvBalanceLeft.getPaddingBottom());
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tvBalanceLeft.getLayoutParams();
        marginParams.topMargin = i4Dimen8mp;
        tvBalanceLeft.setLayoutParams(marginParams);

        tvBalanceRight.setPadding(tvBalanceRight.getPaddingLeft(), tvBalanceRight.getPaddingTop(), i4Dimen10Plp, tvBalanceRight.getPaddingBottom());
        marginParams = (ViewGroup.MarginLayoutParams) tvBalanceRight.getLayoutParams();
        marginParams.topMargin = i4Dimen8mp;
        tvBalanceRight.setLayoutParams(marginParams);
        ///seekbar end

        root.findViewById(R.id.layout_bottom).bringToFront();
        // Both calls need noseLiftView, valueSeekBar and balanceSeekBar from above. The first
        // gives the view its image, and the second sets the bar margins and shows the move button.
        dismissIfNotReady();
        initControls();
        // Reset puts both bars at 0, resets the view, reloads the image into it, clears the
        // moved-area flag and redraws. If the strength listener is installed and the value
        // changes, SeekBar.setProgress(0) calls it, and it forwards 0 to the view.
        // MemoryUtil.release runs even when the view is null.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (noseLiftView == null) {
                } else {

                    if (valueSeekBar != null)
                        valueSeekBar.setProgress(0);
                    if (balanceSeekBar != null)
                        balanceSeekBar.setValue(0);
                    noseLiftView.reset();
                    undoRedoEnabled = true;

                    dismissIfNotReady();

                    hideButtons(false);
                    noseLiftView.setAreaMoved(false);
                    noseLiftView.invalidate();
                }

                MemoryUtil.release();
            }
        });

        // Hands the nose guide raw resource and its guide text to postChangeEvent.
        postChangeEvent(R.raw.guide_nose, R.string.guide_nose);
        // Both bars stay disabled until setupSeekBars enables them and installs their listeners.
        valueSeekBar.setEnabled(false);
        balanceSeekBar.setEnabled(false);


        Logger.e("end");
    }

    /**
     * Does nothing before applyLayoutSizes has set the view.
     */
    @Override
    protected void setMoveEnabled(boolean enable) {
        if (noseLiftView != null)
            noseLiftView.setHideStatus(enable);
    }

    /**
     * Gives the view the activity and the image: the fragment's bitmap, or AppSettings.lastBitmap
     * when that is null. It also passes imageSize, the strength bar's maximum as the progress
     * range, the progress bar and this fragment. It runs at setup and again after each reset.
     */
    private void dismissIfNotReady() {
        noseLiftView.setActivity(getActivity());
        if (bitmap != null) {
            noseLiftView.setData(bitmap, imageSize, valueSeekBar.getMax(), progressBar, this);
        } else {
            noseLiftView.setData(AppSettings.lastBitmap, imageSize, valueSeekBar.getMax(), progressBar, this);
        }
    }

    /**
     * Only creates a new fragment instance; it performs no readiness check.
     */
    public static FragmentNose dismissIfNotReadyOnView() {
        return new FragmentNose();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        if (exiting)
            return;

        if (inputLocked) {
            return;
        }
        super.onClickView(v);

        // The inherited handler runs first. The move button then flips moveMode, clears the view's
        // moved-area flag and switches the view's moving state to match.
        if (v.getId() == R.id.btn_move) {
            if (noseLiftView == null)
                return;

            toggleMoveMode();
            noseLiftView.setAreaMoved(false);
            noseLiftView.setMoving(moveMode);
        }
    }

    /**
     * While backEnabled is false the press is swallowed by returning true, and only setupSeekBars
     * sets it true. In move mode the first press only leaves move mode; otherwise the inherited
     * handling decides.
     */
    @Override
    public boolean onBackPressed() {
        if (backEnabled == false)
            return true;

        if (moveMode) {
            toggleMoveMode();
            noseLiftView.setMoving(false);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onLayoutChanged(int visibleTop, int visibleBottom, int labels_remaining, int keyboardHeight) {
    }

    /**
     * Returns null without starting anything when the progress bar is already visible, which is
     * taken to mean an export is under way. Otherwise it shows the bar and returns the view's
     * Single. If the view returns null, the bar is hidden again and null is returned, so callers
     * must check for null.
     */
    public Single<Bitmap> saveBitmap(Bitmap currentBitmap) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> observable = noseLiftView.saveBitmap(currentBitmap);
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
     * Only moves the strength bar back to 0. If its listener is installed and the value changed,
     * the listener also sends 0 to the view.
     */
    @Override
    public void refreshControls() {
        valueSeekBar.setProgress(0);
    }

    /**
     * Sets 25dp left and right margins on both bars and keeps their top and bottom margins.
     * applyDimension returns a float that is truncated: at density 2.625, 25dp is 65.625 and is
     * stored as 65 px.
     */
    @Override
    public void initControls() {
        ConstraintLayout.LayoutParams lparam = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        lparam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), lparam.topMargin,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), lparam.bottomMargin);
        lparam = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();
        lparam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), lparam.topMargin,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), lparam.bottomMargin);

        valueSeekBar.setProgress(0);
        moveButton.setVisibility(View.VISIBLE);
        undoRedoEnabled = true;
    }

    /**
     * Enables both bars, installs their listeners and the original-button touch listener, and
     * turns on back handling.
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
                // A drag on either bar is bracketed by setProcessingFlag(true) on start and
                // setProcessingFlag(false) on stop.
                noseLiftView.setProcessingFlag(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // Brings the buttons back if they were hidden.
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }

                hideEnabled = true;

                noseLiftView.setProcessingFlag(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // spareIconRes holds the latest strength so the balance listener can send it
                // again.
                spareIconRes = progress;
                noseLiftView.setProgress(progress);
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
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                noseLiftView.setProcessingFlag(true);

            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                noseLiftView.setProcessingFlag(false);

            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double value) {
                if (exiting)
                    return;

                if (inputLocked) {
                    return;
                }
                // The double is truncated toward zero, so 12.7 becomes 12 and -3.9 becomes -3. The
                // stored strength is then re-sent, so the new balance is applied together with the
                // current strength.
                noseLiftView.setBalance((int) value);
                noseLiftView.setProgress(spareIconRes);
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
        if (noseLiftView != null) {
            noseLiftView.destory();
            ViewUtil.release(noseLiftView);
        }

        originalTouchListener = null;
    }
}
