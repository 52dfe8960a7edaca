/*
 * Hosts a WaistView that reshapes the waist in the edited image, driven by an intensity seek bar
 * and a signed balance seek bar. applyLayoutSizes finds and sizes the views, hands the source
 * bitmap to the WaistView and registers the reset action. setupSeekBarListeners then forwards drag
 * progress and balance to the view, marking it as processing for the length of each drag. It also
 * lets the original button show the unedited bitmap while held. saveWaistBitmap asks the view for
 * the rendered result, and updateUi tears the view down.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.body;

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
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.WaistView;

import io.reactivex.Single;

public class FragmentWaist extends JPBeautyFragment {

    // Layout
    private WaistView waistView;

    // Controls
    private TextView balanceText;
    private TextView balanceLeftText;
    private TextView balanceRightText;
    private TextView amountText3;
    /**
     * Balance bar that starts at 0; its double value is cut to an int before it reaches the
     * WaistView.
     */
    private StartPointSeekBar balanceSeekBar3 = null;


    // Listeners
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch, even when the view is not the original button.
            if (exiting) return false;
            if (v.getId() == R.id.btn_original) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // While the button is held, inputLocked makes clicks and both seek-bar
                        // listeners ignore input.
                        inputLocked = true;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                        waistView.showOriginalBitmap(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        waistView.showOriginalBitmap(false);
                        break;
                }
                // Runs after any action on the button, so a MOVE reports the unchanged lock state
                // again.
                notifyEditImageChanged(inputLocked);
            }
            return true;
        }
    };




    // -- CONSTRUCTORS --------------------------------------------------------

    public static FragmentWaist newInstance() {
        return new FragmentWaist();
    }

    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_waist;
    }

    @Override
    public void onLayoutChanged(int _orientation, int _layoutWidth, int _layoutHeight, int _rotationDegree) {

    }

    @Override
    protected void applyLayoutSizes(View _root) {
        super.applyLayoutSizes(_root);

        // Views are looked up through the root field, not through the _root parameter.
        waistView = (WaistView) root.findViewById(R.id.layout_waist);

        ConstraintLayout bottomLayout = (ConstraintLayout) root.findViewById(R.id.layout_bottom);


        ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
        bottomParams.height = AppSettings.bottomBarHeight;
        bottomLayout.setLayoutParams(bottomParams);

        bottomLayout.setBackgroundColor(Color.WHITE);



        moveButton.setOnClickListener(this);

        // Measuring with 0 specs (UNSPECIFIED) gives the intensity bar's natural height, which the
        // balance bar then copies so the two bars match.
        valueSeekBar.measure(0, 0);

        balanceSeekBar3 = (StartPointSeekBar) root.findViewById(R.id.sb_balance);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) balanceSeekBar3.getLayoutParams();
        params.height = valueSeekBar.getMeasuredHeight();

        balanceSeekBar3.setValue(0.0D);

        balanceLeftText = (TextView) root.findViewById(R.id.tv_balance_left);
        balanceRightText = (TextView) root.findViewById(R.id.tv_balance_right);
        balanceText = (TextView) root.findViewById(R.id.tv_balance);
        amountText3 = (TextView) root.findViewById(R.id.tv_amount);

        if (null != balanceSeekBar3) {
            balanceSeekBar3.setValue(0.0D);
        }

        resetButton.setOnClickListener(this);

        uiHelper.applyTypeface(DeviceUtil.getTypeface(getContext()), R.dimen.fragment_edit_beauty_tv_comment_text_size,
                new TextView[]{});
        uiHelper.applyTypeface(DeviceUtil.getTypeface(getContext()), R.dimen.fragment_edit_beauty_tv_hint_text_size,
                new TextView[]{});

        int tvHintTopMargin = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top);
        int seekBarPadding = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
        // Lefty
        balanceLeftText.setPadding(seekBarPadding, balanceLeftText.getPaddingTop(), balanceLeftText.getPaddingRight(),
                balanceLeftText.getPaddingBottom());
        ViewGroup.MarginLayoutParams tvLp = (ViewGroup.MarginLayoutParams) balanceLeftText.getLayoutParams();
        tvLp.topMargin = tvHintTopMargin;
        balanceLeftText.setLayoutParams(tvLp);

        // Righty
        balanceRightText.setPadding(balanceRightText.getPaddingLeft(), balanceRightText.getPaddingTop(), seekBarPadding,
                balanceRightText.getPaddingBottom());
        tvLp = (ViewGroup.MarginLayoutParams) balanceRightText.getLayoutParams();
        tvLp.topMargin = tvHintTopMargin;
        balanceRightText.setLayoutParams(tvLp);

        root.findViewById(R.id.layout_bottom).bringToFront();

        // Feeds the bitmap to the WaistView before resetControls moves the intensity bar back to
        // 0.
        dismissIfNotReady();
        resetControls();
        undoRedoLayout = null;

        // Restores the seek-bars and the waist view to their initial state.
        setResetAction(new Runnable() {
            @Override
            public void run() {
                // The view is only reset when it exists, but MemoryUtil.release runs in every
                // case.
                if (waistView != null) {
                    if (valueSeekBar != null) {
                        valueSeekBar.setProgress(0);
                    }
                    if (balanceSeekBar3 != null) {
                        balanceSeekBar3.setValue(0.0D);
                    }
                    waistView.reset();
                    undoRedoEnabled = true;
                    // Hands the source bitmap to the view again after the reset, so editing
                    // restarts from the unedited image.
                    dismissIfNotReady();
                    setUndoRedoEnabled(false);
                    resetProgress();
                    waistView.setAreaMoved(false);
                    waistView.invalidate();
                }
                MemoryUtil.release();
            }
        });

        // Shows the waist guide: an animation from res/raw and its text.
        postChangeEvent(R.raw.guide_waist, R.string.guide_waist);

        Logger.e("end");
    }

    @Override
    protected void setMoveEnabled(boolean _hideEnabled) {
        // Move enabling is passed to the view as its hide status.
        if (waistView != null) {
            waistView.setHideStatus(_hideEnabled);
        }
    }

    // -- OTHER METHODS -------------------------------------------------------
    private void dismissIfNotReady() {

        // Always runs both steps: it sets the activity, then the data. The seek-bar max is passed
        // so the view reads progress on the same scale.
        waistView.setActivity(getActivity());


        // When the bitmap field is null, AppSettings.lastBitmap is used instead.
        if (bitmap != null) {
            waistView.setData(
                    bitmap,
                    imageSize,
                    valueSeekBar.getMax(),
                    this
            );
        } else {
            waistView.setData(
                    AppSettings.lastBitmap,
                    imageSize,
                    valueSeekBar.getMax(),
                    this
            );
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        // Clicks are dropped while the original button is held or the fragment is exiting, before
        // the superclass sees them.
        if (inputLocked) return;
        if (exiting) return;
        super.onClickView(v);

        if (v.getId() == R.id.btn_move) {
            if (waistView == null) return;
            toggleMoveMode();

            // Clears the moved flag so each move session starts fresh; setMoving then copies the
            // new moveMode into the view.
            waistView.setAreaMoved(false);
            waistView.setMoving(moveMode);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Until setupSeekBarListeners sets backEnabled, back presses are swallowed.
        if (!backEnabled) return true;

        // In move mode the first back press only leaves move mode; a second one goes to the
        // superclass.
        if (moveMode) {
            toggleMoveMode();
            waistView.setMoving(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public Single<Bitmap> saveWaistBitmap(final Bitmap bitmap) {
        if (progressBar != null) {
            // A visible progress bar means a save is already running, so this returns null;
            // callers must handle null.
            if (progressBar.getVisibility() == View.VISIBLE) return null;
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> observable = waistView.saveBitmap(bitmap);

        if (observable != null) {
            // On success the progress bar is left visible; this method does not hide it.
            return observable;
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return null;
        }

    }

    @Override
    public void resetProgress() {
        valueSeekBar.setProgress(0);
    }

    @Override
    public void resetControls() {
        // Get layout parameters of intensity seek-bar.
        ConstraintLayout.LayoutParams valueLp = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        // Both bars get 25 dp start and end margins and keep their top and bottom margins.
        valueLp.setMargins(uiHelper.dpToPx(25), valueLp.topMargin, uiHelper.dpToPx(25), valueLp.bottomMargin);

        // Get layout parameters of balance seek-bar.
        ConstraintLayout.LayoutParams valueLp2 = (ConstraintLayout.LayoutParams) balanceSeekBar3.getLayoutParams();
        valueLp2.setMargins(uiHelper.dpToPx(25), valueLp2.topMargin, uiHelper.dpToPx(25), valueLp2.bottomMargin);

        // Set progress default.
        valueSeekBar.setProgress(0);

        // Change to default values.
        moveButton.setVisibility(View.VISIBLE);

        undoRedoEnabled = true;
    }

    @Override
    public void setupSeekBarListeners(int _progress, int _max) {
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The processing flag stays true only from touch-down to release on the bar.
                if (exiting) return;
                if (inputLocked) return;
                waistView.setProcessingFlag(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;
                // Starting a drag brings the buttons back if they were hidden.
                if (originalButton.getVisibility() == View.INVISIBLE)
                    showButtons(true);
                hideEnabled = true;
                waistView.setProcessingFlag(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) return;
                if (inputLocked) return;
                // Keeps the latest intensity in spareIconRes so the balance listener can apply it
                // again.
                spareIconRes = progress;
                waistView.setProgress(progress);
            }
        });

        // Listener of the balance seek-bar.
        balanceSeekBar3.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double value) {
                if (exiting) return;
                if (inputLocked) return;
                // The cast truncates toward zero, e.g. -3.7 becomes -3. The stored intensity is
                // then sent again so the view redraws with the new balance at the same strength.
                int valueFinal = (int) value;
                waistView.setBalance(valueFinal);
                waistView.setProgress(spareIconRes);
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;
                if (originalButton.getVisibility() == View.INVISIBLE)
                    showButtons(true);
                waistView.setProcessingFlag(true);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;
                waistView.setProcessingFlag(false);
            }
        });

        // Back handling and the compare-with-original touch listener only start working once this
        // method has run.
        backEnabled = true;
        originalButton.setOnTouchListener(touchListener);
    }


    @Override
    protected void updateUi() {
        if (null != waistView) {
            // Frees the view's resources and releases it. touchListener is dropped after this, so
            // the original button must not be wired up again.
            waistView.destory();
            ViewUtil.release(waistView);
        }
        touchListener = null;
    }
}
