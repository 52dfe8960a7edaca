package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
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
import com.bridato.makeup.plus.camera.photo.editor.ui.PelvisView;

import io.reactivex.Single;

public class FragmentPelvis extends JPBeautyFragment {

    private PelvisView pelvisView;
    private StartPointSeekBar balanceSeekBar2;

    private TextView balanceText;
    private TextView balanceLeftText;
    private TextView balanceRightText;
    private TextView amountText2;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) return false;

            switch (v.getId()) {
                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            pelvisView.showOriginalBitmap(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            pelvisView.showOriginalBitmap(false);
                            break;
                    }
                    notifyEditImageChanged(inputLocked);
                    break;
            }
            return true;
        }
    };

    public static FragmentPelvis newInstance() {
        return new FragmentPelvis();
    }

    @Override
    protected void init() {
    }

    @Override
    protected void applyLayoutSizes(View v) {
        super.applyLayoutSizes(v);

        pelvisView = root.findViewById(R.id.layout_pelvis);

        ConstraintLayout bottomLayout = root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        params.height = AppSettings.bottomLayoutHeight;
        bottomLayout.setLayoutParams(params);
        bottomLayout.setBackgroundColor(0xffffffff);

        moveButton.setOnClickListener(this);

        valueSeekBar.measure(0, 0);

        balanceSeekBar2 = root.findViewById(R.id.sb_balance);
        ConstraintLayout.LayoutParams balLayoutParams = (ConstraintLayout.LayoutParams) balanceSeekBar2.getLayoutParams();
        balLayoutParams.height = valueSeekBar.getMeasuredHeight();
        balanceSeekBar2.setValue(0.0);

        balanceLeftText = root.findViewById(R.id.tv_balance_left);
        balanceRightText = root.findViewById(R.id.tv_balance_right);
        balanceText = root.findViewById(R.id.tv_balance);
        amountText2 = root.findViewById(R.id.tv_amount);

        if (balanceSeekBar2 != null) {
            balanceSeekBar2.setValue(0.0);
        }

        resetButton.setOnClickListener(this);

        {
            int deviceWidth = DeviceUtil.getScreenWidth(getContext());
            uiHelper.setTextSize(deviceWidth, R.dimen.fragment_edit_beauty_tv_hint_text_size, new TextView[]{});

            int hintMarginTop = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top);
            int seekbarPaddingLR = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);

            // adjust padding
            balanceLeftText.setPadding(seekbarPaddingLR, balanceLeftText.getPaddingTop(), balanceLeftText.getPaddingRight(), balanceLeftText.getPaddingBottom());

            ViewGroup.MarginLayoutParams hintTextParams = (ViewGroup.MarginLayoutParams) balanceLeftText.getLayoutParams();
            hintTextParams.topMargin = hintMarginTop;
            balanceLeftText.setLayoutParams(hintTextParams);

            // adjust padding
            balanceRightText.setPadding(balanceRightText.getPaddingLeft(), balanceRightText.getPaddingTop(), seekbarPaddingLR, balanceRightText.getPaddingBottom());

            hintTextParams = (ViewGroup.MarginLayoutParams) balanceRightText.getLayoutParams();
            hintTextParams.topMargin = hintMarginTop;
            balanceRightText.setLayoutParams(hintTextParams);
        }

        root.findViewById(R.id.layout_bottom).bringToFront();

        dismissIfNotReady();

        updateSeekBarMargins();

        undoRedoLayout = null;

        setResetAction(new Runnable() {
            @Override
            public void run() {
                if (pelvisView != null) {
                    if (valueSeekBar != null) valueSeekBar.setProgress(0);
                    if (balanceSeekBar2 != null) {
                        balanceSeekBar2.setValue(0.0);
                    }
                    pelvisView.reset();
                    undoRedoEnabled = true;

                    dismissIfNotReady();

                    hideButtons(false);
                    pelvisView.setAreaMoved(false);
                    resetProgress();
                    pelvisView.invalidate();
                }
                MemoryUtil.release();
            }
        });

        // Guide view
        postChangeEvent(R.raw.guide_hips, R.string.guide_pelvis);

        Logger.e("end");
    }

    @Override
    protected void setMoveEnabled(boolean enabled) {
        if (pelvisView != null) {
            pelvisView.setHideStatus(enabled);
        }
    }

    @Override
    protected void updateUi() {
        if (pelvisView != null) {
            pelvisView.destory();
            ViewUtil.release(pelvisView);
        }
        touchListener = null;
    }

    private void dismissIfNotReady() {
        pelvisView.setActivity(getActivity());
        if (bitmap != null) {
            pelvisView.setData(bitmap, imageSize, valueSeekBar.getMax(), this);
        } else {
            pelvisView.setData(AppSettings.lastBitmap, imageSize, valueSeekBar.getMax(), this);
        }
    }

    @Override
    @TargetApi(23)
    public void onClickView(View v) {
        if (inputLocked) return;
        if (exiting) return;

        super.onClickView(v);

        switch (v.getId()) {
            case R.id.btn_move:
                if (pelvisView == null) return;

                toggleMoveMode();

                pelvisView.setAreaMoved(false);
                pelvisView.setMoving(moveMode);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!backEnabled) return true;

        // 이동 중지
        if (moveMode) {
            toggleMoveMode();
            pelvisView.setMoving(false);
            return true;
        }

        return super.onBackPressed();
    }

    public Single<Bitmap> saveBitmap(Bitmap bitmap) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) return null;
            progressBar.setVisibility(View.VISIBLE);
        }

        Single<Bitmap> observable = pelvisView.saveBitmap(bitmap);
        if (observable != null) {
            return observable;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        return null;
    }

    @Override
    public void resetProgress() {
        valueSeekBar.setProgress(0);
    }

    @Override
    public void updateSeekBarMargins() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        params.setMargins(uiHelper.dpToPx(25), params.topMargin, uiHelper.dpToPx(25), params.bottomMargin);

        params = (ConstraintLayout.LayoutParams) balanceSeekBar2.getLayoutParams();
        params.setMargins(uiHelper.dpToPx(25), params.topMargin, uiHelper.dpToPx(25), params.bottomMargin);

        valueSeekBar.setProgress(0);
        moveButton.setVisibility(View.VISIBLE);

        undoRedoEnabled = true;
    }

    @Override
    public void setupListeners(int startType, int adjustX) {
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) return;

                if (inputLocked) return;

                spareIconRes = progress;
                pelvisView.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;

                if (inputLocked) return;

                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                hideEnabled = true;
                pelvisView.setProcessingFlag(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) return;

                if (inputLocked) return;

                pelvisView.setProcessingFlag(false);
            }
        });

        // 밸런스바
        balanceSeekBar2.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting) return;

                if (inputLocked) return;

                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                pelvisView.setProcessingFlag(true);
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double value) {
                if (exiting) return;

                if (inputLocked) return;

                pelvisView.setBalance((int) value);
                pelvisView.setProgress(spareIconRes);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                if (exiting) return;

                if (inputLocked) return;

                pelvisView.setProcessingFlag(false);
            }
        });

        backEnabled = true;
        originalButton.setOnTouchListener(touchListener);
    }

    @Override
    public void onSaveDone(int infoType, int infoCode, int err1, int err2) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_pelvis;
    }
}
