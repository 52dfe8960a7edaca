/*
 * Screen for straightening and tilting the photo. Three mode buttons (straighten, horizontal,
 * vertical) switch the TiltView's mode, and one seek bar sets the strength of the selected mode.
 * The mode is kept as a TiltView.Mode ordinal. Switching modes reloads the seek bar from the
 * view's stored progress for that mode, so each mode keeps its own value. Dragging the seek bar
 * shows a guide overlay that fades out on release, and holding the original button shows the
 * unedited bitmap. saveEditedBitmap asks TiltView for the result and uses the progress bar's
 * visibility as a busy flag. applyLayoutSizes must run before onClickView, which uses the overlay,
 * the animation, the seek bar and the TiltView.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.GuideOverlayView;
import com.bridato.makeup.plus.camera.photo.editor.ui.TiltView;

import io.reactivex.Single;

public class FragmentTilt extends JPBeautyFragment { //이미지 기울어짐 복원처리fragment
    private StartPointSeekBar seekBar; //이미지 기울이기 세기 크기 조절 seekbar
    private TiltView tiltView; //이미지 기울이기 영역
    private ImageView straightenButton; //이미지 바로잡기 button
    private ImageView horizontalButton; //가로 기울이기 button
    private ImageView verticalButton; //세로 기울이기 button
    private ProgressBar progressBar2; //진행 progressbar

    /**
     * Stored as an int ordinal and compared against Mode ordinals in updateValueLabels; the screen
     * starts in STRAIGHTEN.
     */
    private int mode =  TiltView.Mode.STRAIGHTEN.ordinal(); // 기울이기 방향
    /**
     * Shared fade used to hide the guide overlay; its listener sets the overlay to GONE when the
     * fade ends.
     */
    private Animation fadeOutAnimation;

    private TextView straightenLabel; //이미지 바로잡기 세기 Text
    private TextView horizontalLabel; //가로 기울이기 세기 Text
    private TextView verticalLabel; //세로 기울이기

    private GuideOverlayView guideOverlay; //이미지 기울이기 Guideline

    //원본 button 을 누르고 있는 동안 원본 이미지 표시
    private View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch (View view, MotionEvent event) {
            if (FragmentTilt.this.exiting) {
                return false;
            }
            if (view.getId() == R.id.btn_original) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FragmentTilt.this.originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                        FragmentTilt.this.tiltView.showOriginalBitmap(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        FragmentTilt.this.originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        FragmentTilt.this.tiltView.showOriginalBitmap(false);
                        break;
                }
            }
            return true;
        }
    };

    public static FragmentTilt newInstance () {
        FragmentTilt result = new FragmentTilt();

        return result;
    }

    //UI 초기화
    @Override
    protected void applyLayoutSizes (View layout) {

        this.tiltView = (TiltView) this.root.findViewById(R.id.layout_tilt_view);
        // The software layer is applied only on API levels 11 through 17 inclusive.
        if(Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11){
            this.tiltView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ConstraintLayout bottomLayout = (ConstraintLayout) this.root.findViewById(R.id.layout_bottom);
        // Bottom menu set to the shared menu height with an opaque white background.
        ViewGroup.LayoutParams params =bottomLayout.getLayoutParams();
        params.height = AppSettings.bottomMenuHeight;
        bottomLayout.setLayoutParams(params);
        bottomLayout.setBackgroundColor(0xFFFFFFFF);

        this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart (Animation animation) {

            }

            @Override
            public void onAnimationEnd (Animation animation) {

                FragmentTilt.this.guideOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat (Animation animation) {

            }
        });

        this.guideOverlay = (GuideOverlayView) this.root.findViewById(R.id.layout_guide);
        // Three guidelines. The image size is only passed on when a bitmap is already present.
        this.guideOverlay.setGuidelines(3);
        if (this.bitmap != null) {
            this.guideOverlay.setImageSize(this.bitmap.getWidth(), this.bitmap.getHeight());
        }

        // Line width is 1 dp converted to scaled pixels and truncated to int.
        this.guideOverlay.setGuideLineWidth((int)CameraLayoutManager.getInstance2(getContext()).dpToScaledPx(1.0F));

        // Overlay sized to the image size divided by 1.3 and truncated: 1300x975 gives 1000x750.
        // Constraining all four sides to 0, the parent id, centres it.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int)((double)this.imageSize[0] / 1.3), (int)((double)this.imageSize[1] / 1.3));
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        this.guideOverlay.setLayoutParams(layoutParams);

        this.originalButton.setOnTouchListener (this.originalTouchListener);

        this.seekBar = (StartPointSeekBar) this.root.findViewById(R.id.sb_value);

        this.seekBar.setTextInfo(DeviceUtil.getTypeface(getContext()),
                                uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_tilt_btn_value_font_size),
                                0xFFFFFFFF);
        // Starts at 0; the straighten selection below then loads the stored value.
        this.seekBar.setValue(0.0);
        this.seekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.draw_thumb_zoom_effect, null));
        // Reuses layoutParams for the seek bar and sets its width to 60% of the screen width when
        // that is known: 1080 px gives 648.
        if (AppSettings.screenSize != null) {
            layoutParams = (ConstraintLayout.LayoutParams) this.seekBar.getLayoutParams();
            layoutParams.width = (int) ((AppSettings.screenSize.x) * 0.6f);
        }
        this.seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged (StartPointSeekBar bar, double newValue) {

                if (FragmentTilt.this.exiting) {
                    return;
                }
                if (FragmentTilt.this.inputLocked) {
                    return;
                }
                // The double value is truncated to int before it reaches TiltView; the labels are
                // then refreshed from the seek bar.
                FragmentTilt.this.tiltView.setProgress((int) newValue);
                FragmentTilt.this.updateValueLabels();
            }

            @Override
            public void onStartTrackingTouch (StartPointSeekBar seekBar) {
                if (FragmentTilt.this.exiting) {
                    return;
                }
                if (FragmentTilt.this.inputLocked) {
                    return;
                }
                // If a fade is still running, it is stopped and cleared so the overlay shows at
                // full strength while dragging.
                if (!FragmentTilt.this.fadeOutAnimation.hasEnded()) {
                    FragmentTilt.this.fadeOutAnimation.reset();
                    FragmentTilt.this.guideOverlay.clearAnimation();
                }
                FragmentTilt.this.hideEnabled = true;
                FragmentTilt.this.guideOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch (StartPointSeekBar seekBar) {
                if (FragmentTilt.this.exiting) {
                    return;
                }
                if (FragmentTilt.this.inputLocked) {
                    return;
                }
                // Releasing the thumb starts the fade, and the listener hides the overlay when it
                // ends.
                FragmentTilt.this.guideOverlay.startAnimation(FragmentTilt.this.fadeOutAnimation);
            }
        });

        this.progressBar2 = (ProgressBar) this.root.findViewById(R.id.pb_beauty);

        ConstraintLayout straightenLayout = (ConstraintLayout) this.root.findViewById(R.id.layout_straighten);
        ConstraintLayout horizontalLayout = (ConstraintLayout) this.root.findViewById(R.id.layout_horizontal);
        ConstraintLayout verticalLayout = (ConstraintLayout) this.root.findViewById(R.id.layout_vertical);

        this.straightenButton = (ImageView) straightenLayout.findViewById(R.id.btn_straighten);
        this.straightenButton.setOnClickListener(this);
        this.horizontalButton = (ImageView) horizontalLayout.findViewById(R.id.btn_horizontal);
        this.horizontalButton.setOnClickListener(this);
        this.verticalButton = (ImageView) verticalLayout.findViewById(R.id.btn_vertical);
        this.verticalButton.setOnClickListener(this);

        this.straightenLabel = (TextView) straightenLayout.findViewById(R.id.tv_straighten);
        this.horizontalLabel = (TextView) horizontalLayout.findViewById(R.id.tv_horizontal);
        this.verticalLabel = (TextView) verticalLayout.findViewById(R.id.tv_vertical);

        this.uiHelper.applyTypeface(DeviceUtil.getTypeface(getContext()), R.dimen.fragment_edit_beauty_tilt_btn_value_font_size, new TextView[]{});

        // TiltView receives the bitmap, the image size, the progress bar and the current mode.
        this.tiltView.setData(this.bitmap,this.imageSize, this.progressBar2, this.mode);

        if(this.moveButton != null){
            this.moveButton.setVisibility(View.GONE);
        }

        // An empty listener makes the layout clickable, so taps on it are consumed here.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Selects straighten as if its button were pressed, which loads its progress and sets the
        // alphas. It needs the seek bar and labels bound above, and does nothing if input is
        // locked or the fragment is exiting.
        onClickView(this.straightenButton);
        this.uiHelper.layoutButton(this.originalButton);

        this.backEnabled = true;

        Logger.e("end");
    }

    //Getter / Setter
    @Override
    protected void setMoveEnabled(boolean enabled) {
        // Forwards to the TiltView's hide status; before layout it does nothing.
        if (this.tiltView != null) {
            this.tiltView.setHideStatus(enabled);
        }
    }

    /**
     * Returns null without work if the progress bar is already visible, meaning a save is in
     * progress. Returns null and hides the bar if TiltView gives no Single. On a non-null result
     * the bar stays visible here.
     */
    public Single<Bitmap> saveEditedBitmap (Bitmap bmp) {
        if (this.progressBar2 != null) {
            if (this.progressBar2.getVisibility() == View.VISIBLE) {
                return null;
            }
            this.progressBar2.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> result = this.tiltView.saveBitmap(bmp);
        if (result != null) {
            return result;
        }
        if (this.progressBar2 != null) {
            this.progressBar2.setVisibility(View.GONE);
        }
        return null;
    }

    @Override
    protected void onClickView(View v) {
        if (inputLocked) {
            return;
        }
        if (exiting) {
            return;
        }
        super.onClickView(v);

        // A click while the overlay is visible and no fade is running starts the fade.
        if (this.guideOverlay.getVisibility() == View.VISIBLE && this.fadeOutAnimation.hasEnded()) {
            this.guideOverlay.startAnimation(this.fadeOutAnimation);
        }

        // Each case sets mode, passes it to TiltView and loads that mode's stored progress into
        // the seek bar. The active button gets alpha 1 and the other two get 0.4.
        switch (v.getId()) {
            case R.id.btn_straighten:
                mode = TiltView.Mode.STRAIGHTEN.ordinal();
                this.tiltView.setMode(mode);
                this.seekBar.setValue(this.tiltView.getStraightenProgress());
                updateValueLabels();
                this.horizontalButton.setAlpha(0.4f);
                this.verticalButton.setAlpha(0.4f);
                this.straightenButton.setAlpha(1.0f);
                break;
            case R.id.btn_vertical:
                mode = TiltView.Mode.VERTICAL.ordinal();
                this.tiltView.setMode(mode);
                this.seekBar.setValue(this.tiltView.getVerticalProgress());
                updateValueLabels();
                this.horizontalButton.setAlpha(0.4f);
                this.verticalButton.setAlpha(1.0f);
                this.straightenButton.setAlpha(0.4f);
                break;
            case R.id.btn_horizontal:
                mode = TiltView.Mode.HORIZONTAL.ordinal();
                this.tiltView.setMode(mode);
                this.seekBar.setValue(this.tiltView.getHorizontalProgress());
                updateValueLabels();
                this.horizontalButton.setAlpha(1.0f);
                this.verticalButton.setAlpha(0.4f);
                this.straightenButton.setAlpha(0.4f);
                break;
        }
    }

    private void updateValueLabels() {

        String valueText;

        // Negative values keep their minus sign, and zero and positive values get a plus: -5 gives
        // "-5", 0 gives "+0", 12 gives "+12".
        if (this.seekBar.getProgress() < 0) {
            valueText = "" + this.seekBar.getProgress();
        } else {
            valueText = "+" + this.seekBar.getProgress();
        }

        // Only the active mode's label text changes, and "+0" clears it to empty. The other labels
        // keep their last text and are dimmed to 0.4.
        if (this.mode == TiltView.Mode.VERTICAL.ordinal()) {
            if (valueText.equals("+0")) {
                this.verticalLabel.setText("");
            } else {
                this.verticalLabel.setText(valueText);
            }
            this.verticalLabel.setAlpha(1.0f);
            this.horizontalLabel.setAlpha(0.4f);
            this.straightenLabel.setAlpha(0.4f);

        } else if (this.mode == TiltView.Mode.HORIZONTAL.ordinal()) {
            if (valueText.equals("+0")) {
                this.horizontalLabel.setText("");
            } else {
                this.horizontalLabel.setText(valueText);
            }
            this.verticalLabel.setAlpha(0.4f);
            this.horizontalLabel.setAlpha(1.0f);
            this.straightenLabel.setAlpha(0.4f);

        } else {
            if (valueText.equals("+0")) {
                this.straightenLabel.setText("");
            } else {
                this.straightenLabel.setText(valueText);
            }
            this.verticalLabel.setAlpha(0.4f);
            this.horizontalLabel.setAlpha(0.4f);
            this.straightenLabel.setAlpha(1.0f);

        }

        // The thumb always shows the formatted value, including "+0".
        this.seekBar.setThumbString(valueText);

    }

    @Override
    protected void updateUi() {
        // Releases the root view hierarchy, drops the touch listener reference, then calls
        // MemoryUtil.release.
        if (this.root != null) {
            com.elvaren.base.util.ViewUtil.release(this.root);
        }
        this.originalTouchListener = null;
        MemoryUtil.release();
    }

    @Override
    protected void init() {}

    @Override
    protected int getLayoutRes() {
        // Layout inflated for this screen.
        return R.layout.layout_tilt;
    }
}
