package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.BulgeBreastView;

import io.reactivex.Single;

public class FragmentBreast extends JPBeautyFragment {

    private BulgeBreastView breastView;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) return false;
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) return false;

            switch (v.getId()) {
                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            breastView.showOriginalBitmap(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            breastView.showOriginalBitmap(false);
                            break;
                    }
                    notifyEditImageChanged(inputLocked);
                    break;

                case R.id.btn_redo:
                    if (inputLocked) break;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (breastView.isRedo()) {
                                redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            breastView.redo();
                            resetProgress();
                            break;
                    }
                    break;

                case R.id.btn_undo:
                    if (inputLocked) break;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (breastView.isUndo()) {
                                undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            breastView.undo();
                            resetProgress();
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    public static FragmentBreast newInstance() {
        return new FragmentBreast();
    }

    @Override
    protected void init() {
    }

    @Override
    protected void applyLayoutSizes(View v) {
        super.applyLayoutSizes(v);

        breastView = root.findViewById(R.id.layout_breast);

        ConstraintLayout bottomLayout = root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        params.height = AppSettings.bottomLayoutHeight;
        bottomLayout.setLayoutParams(params);
        bottomLayout.setBackgroundColor(0xffffffff);

        undoRedoEnabled = true;

        valueSeekBar.measure(0, 0);

        amountText = root.findViewById(R.id.tv_amount);

        root.findViewById(R.id.layout_bottom).bringToFront();

        moveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // text size calculate
        if (amountText != null) {
            int deviceWidth = DeviceUtil.getScreenWidth(getContext());
            uiHelper.setTextSize(deviceWidth, R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{});
        }

        dismissIfNotReady();

        setResetAction(() -> resetState());
        undoRedoLayout.bringToFront();

        // Guide view
        postChangeEvent(R.raw.guide_sexy, R.string.guide_sexy);

        Logger.e("end");
    }

    private void resetState() {
        if (breastView != null) {
            undoRedoEnabled = true;

            hideButtons(false);
            breastView.setAreaMoved(false);
            if (valueSeekBar != null) {
                valueSeekBar.setProgress(0);
            }
            breastView.reset();
        }
        MemoryUtil.release();
    }

    @Override
    protected void setMoveEnabled(boolean enabled) {
        if (breastView != null) {
            breastView.setHideStatus(enabled);
        }
    }

    @Override
    protected void updateUi() {
        if (breastView != null) {
            breastView.destory();
            ViewUtil.release(breastView);
        }
        touchListener = null;
    }

    private void dismissIfNotReady() {
        breastView.setActivity(getActivity());
        if (bitmap != null) {
            breastView.setData(bitmap, imageSize, progressBar, this);
        } else {
            breastView.setData(AppSettings.lastBitmap, imageSize, progressBar, this);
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
                if (breastView == null) return;

                toggleMoveMode();

                breastView.setAreaMoved(false);
                breastView.setMoving(moveMode);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!backEnabled) return true;

        // 이동 중지
        if (moveMode) {
            toggleMoveMode();
            breastView.setMoving(false);
            return true;
        }

        return super.onBackPressed();
    }

    public Single<Bitmap> saveBitmap(Bitmap bitmap) {
        if (valueSeekBar != null) valueSeekBar.setEnabled(false);
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) return null;
            progressBar.setVisibility(View.VISIBLE);
        }

        Single<Bitmap> observable = breastView.saveBitmap(bitmap);
        if (observable != null) {
            return observable;
        }

        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (valueSeekBar != null) valueSeekBar.setEnabled(true);

        return null;
    }

    @Override
    public void setupListeners(int startType, int adjustX) {
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                hideEnabled = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                if (valueSeekBar == null || progressBar == null) return;

                valueSeekBar.setEnabled(false);
                notifyEditImageChanged(true);
                progressBar.setVisibility(View.VISIBLE);

                spareIconRes = seekBar.getProgress();
                breastView.processBulgeBreast(spareIconRes);
            }
        });

        backEnabled = true;
        originalButton.setOnTouchListener(touchListener);
        undoLayout.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);
    }

    @Override
    public void onSaveDone(int infoType, int infoCode, int err1, int err2) {
        if (valueSeekBar != null) valueSeekBar.setEnabled(true);
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);

        // 되돌리기 아이콘 변경
        if (breastView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        }

        // 다시실행 아이콘 변경
        if (breastView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        }

        notifyEditImageChanged(false);
    }

    @Override
    public void resetProgress() {
        if (valueSeekBar != null) valueSeekBar.setProgress(0);

        // 되돌리기 아이콘 변경
        if (breastView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        }

        // 다시실행 아이콘 변경
        if (breastView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_bulge_breast;
    }
}
