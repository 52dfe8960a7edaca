package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elvaren.base.animation.animators.FadeInAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.elvaren.base.ui.ArcProgress;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RoundedImageView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FocusCirclularView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CameraUIFragment extends CandyFragment implements
        View.OnLongClickListener {

    public static String TAG = "CameraUIFragment";

    /**
     * Recording starts IDLE. RECORDING and PAUSED are left only through stopRecording or
     * finishRecording.
     */
    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }

    private CameraCallback2 callback;

    /**
     * This returns null both when no fragment has that tag and when the lookup throws.
     */
    private FilterSettingFragment getFilterSettingFragment() {
        FilterSettingFragment fragment = null;
        try {
            fragment = (FilterSettingFragment) getChildFragmentManager().findFragmentByTag(FilterSettingFragment.class.getSimpleName());
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }


    private ConstraintLayout rootLayout;
    private ScaleImageView flashButton;
    private ScaleTextView levelLabel;
    private NumberSeekbar numberSeekBar;
    private VideoShutterView videoShutter;
    private ScaleImageView stickerButton, filterButton, albumButton, switchCameraButton;
    private CollagueIconView collageIconView;
    private ObjectAnimator hideAnimator;
    private ImageView fadeImage;
    private View guideView;

    private boolean flashAnimationEnabled, cykikExpanded, brightnessShown, beautyExpanded, zoomEnabled;
    private int zoomLevel, collageCount, savedZoomLevel, maxZoomLevel, countdownSeconds;
    private boolean isModeBarShown, progressDisabled, isFilterListShown, guidePending;
    private Animation blinkAnimation;
    private ScaleImageView beautyButton, moreButton;
    private View bottomSubView;
    private VerticalSeekBar verticalSeekBar;
    private RecordState recordState = RecordState.IDLE;
    /**
     * recordStartTime marks the start of the current segment. recordElapsed is the sum of all
     * closed segments in milliseconds.
     */
    private long recordStartTime, recordElapsed;
    private ScaleImageView topLeftButton, bottomLeftButton;
    private TouchableViewPager modePager;
    private TextView hintText;

    private void raiseScreenBrightness() {
        try {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            // The current brightness is saved before the 0.5 default is applied, so
            // restoreScreenBrightness can put it back.
            originalBrightness = layoutParams.screenBrightness;

            layoutParams.screenBrightness = defaultBrightness;
            getActivity().getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overlay is shown even when the window update throws.
        brightnessOverlay.setVisibility(View.VISIBLE);
    }

    private void restoreScreenBrightness() {
        try {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();

            layoutParams.screenBrightness = originalBrightness;
            getActivity().getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overlay is hidden even when the window update throws.
        brightnessOverlay.setVisibility(View.GONE);
    }

    private float defaultBrightness = 0.5f;
    private float originalBrightness;
    private View brightnessOverlay;
    private SimpleDateFormat dateFormat;
    private boolean videoMode, switchFilterGuideFirst = true, guideShownOnce;
    private RegionInfo cameraConfig;
    private FragmentGuide.GuideState guideCallback;
    private ValueAnimator zoomAnimator;
    private Disposable timerDisposable;
    private GestureDetector gestureDetector;
    private RotateTextView rotateTextView;
    private Disposable cameraDisposable;
    private AnimatorSet animatorSet;
    private float zoomScale = 1;
    private RoundedImageView roundedImage;
    private ArcProgress arcProgress;
    private Date date;
    private ObjectAnimator flashSlideAnimator, focusAnimator, alphaInAnimator, alphaOutAnimator;
    private CameraPresenter presenter;
    private Disposable albumDisposable;

    private void showIndicator() {

        FadeInAnimator fadeInAnimator = new FadeInAnimator();
        fadeInAnimator.setTargetAlpha(1.0f);
        YoYo.with(fadeInAnimator)
                .duration(150L).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (fadeImage != null) {
                            fadeImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (cameraConfig != null && (AppSettings.maxPreviewSize < collageCount) || AppSettings.isFlashOn) {
                            hideIndicator();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(fadeImage);
    }

    private void hideIndicator() {
        // Returning early unless the indicator is VISIBLE stops repeated calls from replaying the
        // fade-out.
        if(fadeImage.getVisibility() != View.VISIBLE){
            return;
        }
        YoYo.with(Techniques.FadeOut).duration(150).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (fadeImage != null) {
                    fadeImage.clearAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (fadeImage != null) {
                    fadeImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(fadeImage);
    }

    private void animateUiVisibility(boolean hidden) {
        if (rootLayout != null) {
            final ConstraintSet constraintSet = new ConstraintSet();
            // The value runs from 1 to 0 when hiding and from 0 to 1 when showing.
            ValueAnimator alphaAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("alpha_pvh", hidden ? 1f : 0f, hidden ? 0f : 1f));
            alphaAnimator.setDuration(250);
            alphaAnimator.addUpdateListener(animation -> updateIdleConstraints(constraintSet, animation));
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (hidden) {
                        hide();
                    }
                }

                // show() runs at the start and hide() at the end, so the views are visible for the
                // whole fade in either direction.
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (!hidden) {
                        show();
                    }
                }
            });
            alphaAnimator.start();
        } else {
            new Throwable("view is null");
        }
    }

    private void updateIdleConstraints(ConstraintSet constraintSet, ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        constraintSet.clone(rootLayout);
        // While idle, every side control receives the animated value. While recording or paused,
        // only the album button does, and only while the value is below 0.4.
        if (recordState == RecordState.IDLE) {
            constraintSet.setAlpha(moreButton.getId(), animatedValue);
            constraintSet.setAlpha(topLeftButton.getId(), animatedValue);
            constraintSet.setAlpha(bottomLeftButton.getId(), animatedValue);
            constraintSet.setAlpha(collageIconView.getId(), animatedValue);
            constraintSet.setAlpha(albumButton.getId(), animatedValue);
            constraintSet.setAlpha(modePager.getId(), animatedValue);
        } else if (animatedValue < 0.4f) {
            constraintSet.setAlpha(albumButton.getId(), animatedValue);
        }

        // Video mode animates the video shutter and photo mode animates the flash button, never
        // both.
        if (videoMode) {
            constraintSet.setAlpha(videoShutter.getId(), animatedValue);
        } else {
            constraintSet.setAlpha(flashButton.getId(), animatedValue);
        }
        constraintSet.setAlpha(stickerButton.getId(), animatedValue);
        constraintSet.setAlpha(filterButton.getId(), animatedValue);
        constraintSet.setAlpha(switchCameraButton.getId(), animatedValue);

        constraintSet.applyTo(rootLayout);
    }

    private void startRecording() {
        // The state is set first, so updateIdleConstraints already treats the controls as
        // recording during the animations below.
        recordState = RecordState.RECORDING;

        toggleTopButtons(false);
        if (isModeBarShown) {
            toggleMore(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
        }

        if (cykikExpanded) {
            setModeBarVisible(false);
        }
        if (beautyExpanded) {
            setBottomBarVisible(false);
        }
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
        }

        // Zoom mode 10 is switched to 11 when recording starts, and any other mode is left as it
        // is.
        if (zoomView != null && zoomView.getZoomMode() == 10) {
            zoomView.setZoomMode(11);
            zoomView.invalidate();
        }
        if (focusCircleView != null) {
            focusCircleView.setFocusState(300);
        }

        if (hintText != null) {

            hintText.setText("00:00:00");
            recordStartTime = System.currentTimeMillis();
            // A fresh recording clears the banked time, so the label starts again at 00:00:00.
            recordElapsed = 0L;
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("hh:mm:ss");
            }
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::updateRecordTime);
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
        }
        animateHomePager(true);

    }

    /**
     * Unlike startRecording, this leaves recordElapsed untouched and only restarts the segment
     * clock. The label therefore continues from the paused total.
     */
    private void startRecordTimer() {
        recordState = RecordState.RECORDING;
        recordStartTime = System.currentTimeMillis();
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::updateRecordTime);
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
        }
        animateSettingPanel(false);

    }

    private void pauseRecording() {
        recordState = RecordState.PAUSED;
        // The length of the finished segment is banked before the ticker is disposed. Without
        // this, a later resume would restart the count from zero.
        recordElapsed += (System.currentTimeMillis() - recordStartTime);

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.RESUME);
        }
        animateSettingPanel(true);
    }

    private void runHideAnimation() {

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                clearListeners(animation);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clearListeners(animation);
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            private void clearListeners(Animator animation) {
                animation.removeAllListeners();
            }
        });
        alphaAnimator.setDuration(250);
        alphaAnimator.start();
    }

    /**
     * Unlike finishRecording, this shows no toast and does not bring the top buttons back.
     */
    private void stopRecording() {
        recordState = RecordState.IDLE;

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
        }
        animateHomePager(false);
        // A positive savedZoomLevel reapplies the timer step from AppSettings.currentStep once
        // recording ends.
        if (savedZoomLevel > 0) {
            setTimerSeconds(AppSettings.currentStep);
        }
    }

    private void finishRecording(boolean withError) {
        recordState = RecordState.IDLE;
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        if(AppSettings.isFlashOn){
            runHideAnimation();
        }

        if (videoShutter != null) {
            videoShutter.setTouchAnimation(false);
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
        }
        // getString throws if the fragment is no longer attached. Catching it here keeps the state
        // reset above and the UI restore below running.
        try {
            if (withError) {
                showToast(true, getString(R.string.error_camera_save));
            } else {
                showToast(getString(R.string.video_saved));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        animateHomePager(false);
        if (savedZoomLevel > 0) {
            setTimerSeconds(AppSettings.currentStep);
        }
        toggleTopButtons(true);
    }


    private CollageView collageView;

    private void handleKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                // While the guide is shown, these keys act as back and never reach the shutter.
                if (getGuideFragment() != null) {
                    onBackPressed();
                    return;
                }
                // In video mode the hardware keys act as the shutter. In photo mode they only
                // close open overlays.
                if (videoMode) {
                    handleShutterClick();
                } else {
                    dismissOverlays();
                }
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                if (zoomEnabled) {
                    // Zoom moves in steps of 2 and is clamped to maxZoomLevel. For example, 9 with
                    // a maximum of 10 becomes 10. At the maximum, nothing changes, no callback
                    // fires and the timer is not restarted.
                    zoomScale = Math.min(zoomLevel + 2, maxZoomLevel);
                    try {
                        if (zoomLevel < zoomScale) {
                            zoomLevel = (int) zoomScale;
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                            if (callback != null) {
                                callback.onZoomChanged(zoomLevel);
                            }

                            // Each key press cancels the pending timer, so the zoom view returns
                            // to mode 11 only after 2 s with no further zoom key.
                            if (cameraDisposable != null && !cameraDisposable.isDisposed()) {
                                cameraDisposable.dispose();
                            }
                            cameraDisposable = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(this::onZoomInTimeout);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                if (zoomEnabled) {
                    // Zoom out is clamped at 0. From 1 it goes to 0, and from 0 nothing happens.
                    zoomScale = Math.max(zoomLevel - 2, 0);
                    try {
                        if (zoomLevel > zoomScale) {
                            zoomLevel = (int) zoomScale;
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();

                            if (callback != null) {
                                callback.onZoomChanged(zoomLevel);
                            }
                            if (cameraDisposable != null && !cameraDisposable.isDisposed()) {
                                cameraDisposable.dispose();
                            }
                            cameraDisposable = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(this::onZoomOutTimeout);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    private void onZoomInTimeout() throws Exception {
        zoomView.setZoomMode(11);
        zoomView.invalidate();
    }

    private void onZoomOutTimeout() throws Exception {
        zoomView.setZoomMode(11);
        zoomView.invalidate();
    }

    /**
     * The overlays are checked in a fixed priority, and closing any one of them consumes the
     * touch. The brightness seek bar is the exception: it closes and the touch falls through. A
     * focus request is sent only when no overlay was open and a callback is set.
     */
    protected boolean onFocusTouch(MotionEvent event) {
        if (isGuideVisible()) {

            // guidePending stays set if the guide refuses to dismiss.
            if (getGuideFragment().dismiss()) {
                guidePending = false;
            }
            return true;
        }
        if (isModeBarShown) {
            toggleMore(false);
            return true;
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
            return true;
        }
        if (beautyExpanded) {
            setBottomBarVisible(false);
            return true;
        }
        if (cykikExpanded) {
            setModeBarVisible(false);
            return true;
        }
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
            return true;
        }

        if (callback != null) {
            focusCircleView.setFocusState(301, (int) event.getX(), (int) event.getY());
            callback.onFocusRequested((int) event.getX(), (int) event.getY());
        }

        return true;
    }

    private void updateRecordTime(long aLong) {


        // Nothing is drawn until startRecording has created date, so a tick arriving before that
        // leaves the label unchanged.
        if (hintText != null && date != null) {
            long diff = System.currentTimeMillis() - recordStartTime;
            // The shown time is the time banked from earlier segments plus the current segment,
            // read from the wall clock. The tick value is ignored, so a late tick cannot make the
            // count drift. For example, 65,000 ms banked plus 3,662,000 ms since resuming gives
            // 3,727 s, shown as "01:02:07".
            long totalSeconds = (recordElapsed + diff) / 1000;
            String dstStr = String.format("%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);

            hintText.setText(dstStr);
        }

    }

    private ZoomView zoomView;
    private FocusCirclularView focusCircleView;

    private void restoreCollageState() {
        if (cameraConfig != null && collageView != null) {
            collageView.setSelPosition(0);
            collageView.setVisible(true);
        }
        if (savedZoomLevel > 0) {
            updateCountdownText(savedZoomLevel);
        }

        if (callback != null) {
            callback.onCollageRestored();
        }
    }

    private ObjectAnimator secondFocusAnimator;

    private void showProgress(boolean visible) {
        // With progressDisabled set, neither showing nor hiding the ring has any effect.
        if (progressDisabled) return;
        if (arcProgress != null) {

            // A GONE view takes no part in layout, so it is made INVISIBLE first. The animation is
            // then posted so it runs after that layout pass.
            if (arcProgress.getVisibility() == View.GONE) {
                arcProgress.setVisibility(View.INVISIBLE);
                roundedImage.setVisibility(View.INVISIBLE);
            }

            arcProgress.post(() -> animateProgress(visible));
        }
    }

    private void animateProgress(boolean show) {
        final ConstraintSet constraintSet = new ConstraintSet();
        arcProgress.setVisibility(View.VISIBLE);
        roundedImage.setVisibility(View.VISIBLE);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        alphaAnimator.addUpdateListener(animation -> updateProgressConstraints(constraintSet, animation));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    animateProgressToTarget();
                } else {
                    // On hide, progress is reset to 0, so the next show animates from an empty
                    // ring.
                    if (arcProgress != null){
                        arcProgress.setVisibility(View.GONE);
                        arcProgress.setProgress(0);
                    }
                    if (roundedImage != null) {
                        roundedImage.setVisibility(View.GONE);
                    }
                }
            }

        });
        alphaAnimator.setDuration(150);
        alphaAnimator.start();

    }

    private void updateProgressConstraints(ConstraintSet constraintSet, ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        constraintSet.clone(rootLayout);
        constraintSet.setScaleX(arcProgress.getId(), animatedValue);
        constraintSet.setScaleY(arcProgress.getId(), animatedValue);
        constraintSet.setScaleX(roundedImage.getId(), animatedValue);
        constraintSet.setScaleY(roundedImage.getId(), animatedValue);
        constraintSet.applyTo(rootLayout);
    }

    private void animateProgressToTarget() {
        if (progressDisabled) return;
        if (arcProgress != null) {

            // A running animator is detached rather than cancelled. Its updates and its end check
            // then no longer touch the ring while the new one runs from the current progress.
            if (zoomAnimator != null && zoomAnimator.isRunning()) {
                zoomAnimator.removeAllUpdateListeners();
                zoomAnimator.removeAllListeners();
            }

            zoomAnimator = ValueAnimator.ofInt(arcProgress.getProgress(), countdownSeconds);
            zoomAnimator.addUpdateListener(animation -> updateProgressValue(animation));


            zoomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only reaching exactly 100 hides the ring. Any lower target leaves it on
                    // screen at that value.
                    if (countdownSeconds == 100) {
                        showProgress(false);
                    }
                }
            });

            zoomAnimator.setDuration(200);
            zoomAnimator.start();
        }
    }

    private void updateProgressValue(ValueAnimator animator) {
        if (arcProgress != null) {
            int animatedValue = (int) animator.getAnimatedValue();
            arcProgress.setProgress(animatedValue);
        }

    }

    private void handleMessage(Message msg) {
        // Only message 112 is handled. An arg1 of 0 hides the countdown text, and any other value
        // shows it and starts the button animation.
        if (msg.what == 112) {
            if (msg.arg1 == 0) {
                flashAnimationEnabled = false;
                rotateTextView.setVisibility(View.INVISIBLE);
            } else {
                flashAnimationEnabled = true;
                updateCountdownText(msg.arg1);
                startButtonAnimation();
            }
        }
    }

    private void showGuide() {
        // set showed guide
        guideShownOnce = true;
        // The preference is written before the guide is added, so it is recorded as shown even if
        // the frame is missing.
        getPref().edit().putBoolean("isCameraFirst", true).apply();

        final FragmentGuide fragmentGuide = FragmentGuide.newInstance();
        fragmentGuide.setOffsetY(AppSettings.previewPosition.y + AppSettings.topPadding);

        final FrameLayout layout = root.findViewById(R.id.frame_guide);

        fragmentGuide.setFinishListener(finished -> onGuideDismissed(fragmentGuide, layout, finished));

        // Without a preset state, the first guide starts with switching filters until that step
        // has been dismissed once.
        if (guideCallback == null) {
            fragmentGuide.setGuideState(switchFilterGuideFirst ? FragmentGuide.GuideState.CAMERA_SWITCH_FILTER : FragmentGuide.GuideState.CAMERA_SHOW_FILTER);
        } else {
            fragmentGuide.setGuideState(guideCallback);
        }
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().add(R.id.frame_guide, fragmentGuide, FragmentGuide.TAG).commitAllowingStateLoss();

            // guidePending is set only when the frame exists and the guide was actually added.
            guidePending = true;
        }
    }

    private void onGuideDismissed(FragmentGuide fragmentGuide, FrameLayout layout, boolean action) {
        if (fragmentGuide != null) {

            // After the switch-filter step the frame stays visible, and later guides start at
            // show-filter.
            if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                switchFilterGuideFirst = false;
                fragmentGuide.setSucceeded(false);
                if (action) {

                    handleGuideAction(FragmentGuide.GuideState.CAMERA_SWITCH_FILTER);
                }
            } else if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_SHOW_FILTER) {
                fragmentGuide.setSucceeded(false);
                layout.setVisibility(View.GONE);
                if (action) {
                    handleGuideAction(FragmentGuide.GuideState.CAMERA_SHOW_FILTER);
                } else {
                    handleGuideAction(FragmentGuide.GuideState.NONE);
                }

            } else if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA) {
                fragmentGuide.setSucceeded(false);
                layout.setVisibility(View.GONE);
                if (action) {

                    handleGuideAction(FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA);
                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }


    }

}
