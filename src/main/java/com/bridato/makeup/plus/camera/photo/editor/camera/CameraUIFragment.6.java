package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RoundedImageView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;
import com.bridato.makeup.plus.camera.photo.editor.util.PrepareStackNextEvent;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Camera control layer. Each private handler takes one event type and passes its payload on to the
 * matching UI method.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {

    public static String TAG = "CameraUIFragment";

    private Date date;
    private SimpleDateFormat dateFormat;
    private ConstraintLayout rootLayout;
    private FrameLayout previewContainer;
    private View contentView;
    private ScaleImageView topLeftButton;
    private ScaleImageView moreButton;
    private ScaleImageView bottomLeftButton;
    private ScaleImageView albumButton;
    private ScaleImageView beautyButton;
    private ScaleImageView stickerButton;
    private ScaleImageView blingButton;
    private ScaleImageView filterButton;
    private ScaleImageView randomButton;
    private ScaleImageView addFilterButton;
    private TextView hintText;
    private ZoomView zoomView;
    private NumberSeekbar brightnessSeekbar;
    private RoundedImageView roundedImage;
    private RotateTextView rotateTextView;
    private Boolean cached533User;
    private Boolean cachedFastFlash;
    private ScaleTextView conshotTextView;
    private ScaleTextView effectButton;
    private ScaleTextView timerButton;
    private ScaleTextView exposureText;
    private ScaleTextView focusText;
    private TouchableViewPager modePager;
    private RecyclerView filterList;
    private VideoShutterView videoShutter;
    private FrameLayout bottomLayout;
    private int backCount;
    private int frontCount;
    private boolean flashAnimationEnabled;
    private int savedZoomLevel;
    private boolean isCapturing;
    private FilterController filterController;
    private boolean filterSelected;
    private boolean isTimerRunning;
    private RatioAdapter collageHelper;
    private CameraPresenter presenter;
    private RegionInfo cameraConfig;
    private ObjectAnimator flashAnimator;
    private ValueAnimator progressAnimator;
    private Disposable albumDisposable;
    private Disposable timerDisposable;
    private Disposable recordDisposable;
    private AnimatorSet animatorSet;
    private AnimatorSet delayedAnimatorSet;
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator translateAnimator;
    private FragmentGuide.GuideCallback guideListener;
    private CompositeDisposable disposables = new CompositeDisposable();
    private PictureRatio cameraListener = null;
    private RecordState recordState = RecordState.IDLE;
    private boolean brightnessShown = false;
    private boolean isWhiteUi = false;
    private boolean isDarkUi = false;
    private boolean videoMode = false;
    private boolean hasNewAlbumItem = false;
    private boolean isBlingOn = false;
    private boolean isBeautyGuideEnabled = false;
    private boolean isFilterApplied = false;
    private int countdownSeconds = 0;
    private int infoBottomMargin = 0;

    private CameraTabFragment.OnTabSelectedListener filterTabListener
            = new CameraTabFragment.OnTabSelectedListener() {

        @Override
        public void onTabSelected(int index) {
            // The pager may not be bound yet when a tab is picked, so the tap is then dropped.
            if (modePager != null) {
                modePager.setCurrentItem(index, true);
            }
        }
    };

    private enum RecordState {
        RECORDING, PAUSED, IDLE
    }

    private void handleCaptureResult(CameraEvents.CaptureEvent event) throws Exception {
        // Both flags are read from prefs only on first use and then kept for the life of this
        // instance, so later pref changes are not seen here.
        if (cached533User == null) {
            cached533User = getPref().getBoolean("is533User", false);
        }
        if (cachedFastFlash == null) {
            cachedFastFlash = getPref().getBoolean("pref_is_fast_flash", false);
        }
        if (cachedFastFlash) {
            // With fast flash on, this test reduces to "not landscape": when isLandscape is false
            // the right operand is already true, so cached533User never changes the outcome here.
            if (!cached533User && !AppSettings.isLandscape || !AppSettings.isLandscape) {
                // A null or recycled bitmap skips the thumbnail, but the progress still starts.
                if (event.getResult().bitmap != null && !event.getResult().bitmap.isRecycled()) {
                    int albumIconSize = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(43.0F);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(event.getResult().bitmap, albumIconSize, albumIconSize, false);
                    roundedImage.setImageBitmap(resizeBitmap);
                }
                countdownSeconds = 20;
                showProgress(true);
            }
        } else {
            if (!cached533User || !AppSettings.isLandscape) {
                if (event.getResult().bitmap != null && !event.getResult().bitmap.isRecycled()) {
                    int albumIconSize = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(43.0F);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(event.getResult().bitmap, albumIconSize, albumIconSize, false);
                    roundedImage.setImageBitmap(resizeBitmap);
                }
                countdownSeconds = 20;
                showProgress(true);
            }
        }
        // Video mode adds one extra step, so a capture counts 2 in video and 1 in photo.
        // decrementPending and handleTimerTick subtract the same 2 or 1, and the three must stay
        // in step or the album badge drifts.
        if (AppSettings.isVideoMode) {
            backCount++;
        }
        backCount++;
        setAlbumIcon(true);
    }

    private void handleVideoStopped(CameraEvents.VideoStopEvent event) throws Exception {
        // Capture flags are cleared first, whichever branch runs below.
        isCapturing = false;
        flashAnimationEnabled = false;
        if (cached533User == null) {
            cached533User = getPref().getBoolean("is533User", false);
        }
        if (cachedFastFlash == null) {
            cachedFastFlash = getPref().getBoolean("pref_is_fast_flash", false);
        }
        if (cachedFastFlash) {
            // Same landscape rule as in handleCaptureResult: with fast flash on, only isLandscape
            // matters.
            if (!cached533User && !AppSettings.isLandscape || !AppSettings.isLandscape) {
                countdownSeconds = 100;
                animateProgressToTarget();
            }
        } else {
            if (!cached533User || !AppSettings.isLandscape) {
                countdownSeconds = 100;
                animateProgressToTarget();
            }
        }
    }

    private void onIndicatorEvent(CameraEvents.IndicatorEvent event) throws Exception {
        showIndicator();
    }

    private void onRecordStartEvent(CameraEvents.RecordStartEvent event) throws Exception {
        startRecording();
    }

    private void onRecordStopEvent(CameraEvents.RecordStopEvent event) throws Exception {
        stopRecording();
    }

    private void handleEffectChanged(CameraEvents.EffectEvent event) throws Exception {
        setTimer(event.getSeconds());
    }

    private void handleShutterEvent(CameraEvents.ShutterEvent event) throws Exception {
        handleShutterMode(event.getState());
    }

    private void onConshotEvent(CameraEvents.ConshotEvent event) throws Exception {
        setConshotState(false, event.getValue());
    }

    private void onGuideEvent(CameraEvents.GuideEvent event) throws Exception {
        showGuide();
    }

    private void onFirstLaunchEvent(CameraEvents.FirstLaunchEvent event) throws Exception {
        showFirstLaunchGuide();
    }

    private void onEffectAlphaEvent(CameraEvents.EffectAlphaEvent event) throws Exception {
        setEffectButtonEnabled(event.isEnabled());
    }

    private void onGridEvent(CameraEvents.GridEvent event) throws Exception {
        setGridMode(event.getMode());
    }

    private void onShotModeEvent(CameraEvents.ShotModeEvent event) throws Exception {
        showShotMode(event.getMode(), event.getOption());
    }

    private void handleZoomEvent(CameraEvents.ZoomEvent event) throws Exception {
        onZoomChanged(event.getLevel(), event.getMin(), event.getMax());
    }

    private void onLabelEvent(CameraEvents.LabelEvent event) throws Exception {
        setLabelAlpha(event.isVisible());
    }

    private void onZoomVisibleEvent(CameraEvents.ZoomVisibleEvent event) throws Exception {
        setZoomVisible(event.isVisible());
    }

    private void onGreetingEvent(CameraEvents.GreetingEvent event) throws Exception {
        showGreeting(event.isVisible());
    }

    private void handleCollageEvent(CameraEvents.CollageEvent event) throws Exception {
        // The guide flag must be set before applyCameraRatio, which calls handleGuideAction. A
        // restored collage leaves it off.
        isBeautyGuideEnabled = !event.isRestored();
        applyCameraRatio(event.getRatio(), cameraConfig);
    }

    private void onCollageRestoreEvent(CameraEvents.CollageRestoreEvent event) throws Exception {
        restoreCollageState();
    }

    private void decrementPending(CameraEvents.PendingEvent event) throws Exception {
        backCount -= AppSettings.isVideoMode ? 2 : 1;
        // The badge follows backCount in photo mode and frontCount in video mode.
        setAlbumIcon(!videoMode ? backCount > 0 : frontCount > 0);
    }

    private void handleActivityResult(CameraEvents.ActivityResultEvent event) throws Exception {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    private void setTimerDisplay(CameraEvents.TimerDisplayEvent event) throws Exception {
        rotateViewsTo(event.getDegrees());
    }

    private void setCaptureState(CameraEvents.CaptureStateEvent event) throws Exception {
        setBeatProgress(event.getProgress());
    }

    private void onBrightnessUpEvent(CameraEvents.BrightnessUpEvent event) throws Exception {
        raiseScreenBrightness();
    }

    private void onBrightnessRestoreEvent(CameraEvents.BrightnessRestoreEvent event) throws Exception {
        restoreScreenBrightness();
    }

    private void handleStackEvent(PrepareStackNextEvent event) throws Exception {
        runPendingTask(event.getStack());
    }

    private void handleToastEvent(CameraEvents.CameraEvent event) throws Exception {
        showToast(event.getMessage(), event.getDuration());
    }

    private void handleFilterApplied(CameraEvents.CameraSessionEvent event) throws Exception {
        // The brightness seekbar is shown only while the filter reports not applied.
        isFilterApplied = filterController.isApplied(event.getFilter().getId());
        setSeekBarVisible(!isFilterApplied);
        applyFilterState(event.getFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Brightness and bling are reset on pause only once the seekbar exists, that is, after the
        // views have been bound.
        if (brightnessSeekbar != null) {
            brightnessSeekbar.setValue(0.0);
            isBlingOn = false;
            setBlingIcon(false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消所有注册
        disposables.clear();
    }

    private void handleShutterMode(int mode) {
        // Only mode 4 changes the shutter. Every other value is ignored.
        if (mode == 4) {
            if (videoShutter != null) {
                videoShutter.setTouchAnimation(true);
                videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
            }
        }
    }

    private void handleTimerTick(int progress, ArrayList<String> endFixEffects, ArrayList<String> startFilterEffects, boolean isApply) {
        // Only progress 11 does anything. It undoes one capture count in the same 2-or-1 steps and
        // shows the top buttons again.
        if (progress == 11) {
            boolean isPreviewPicture = AppSettings.isPreviewEnabled;
            backCount -= AppSettings.isVideoMode ? 2 : 1;
            setAlbumIcon(backCount > 0);
            toggleTopButtons(true);
        }
    }

    private List<CameraTabFragment> loadFilterItems() {
        return new CameraTabFactory().createItems(getActivity(), filterTabListener);
    }

    private void runPendingTask(Stack<Runnable> stack) {
        // Runs one task per event, taking the last one pushed. An empty stack is a no-op.
        if (stack.size() > 0) {
            Runnable r = stack.pop();
            r.run();
        }
    }

    /**
     * 设置CaptureMode值
     */
    private void setCaptureMode(final CaptureMode mode, final boolean shouldRestart) {
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        // A filter panel that is open is hidden with animation and removed before the mode
        // switches.
        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
        }

        // videoMode must be set here, before any of the steps below that read it.
        videoMode = mode == CaptureMode.VIDEO;

        if (videoMode) {
            if (cameraConfig != null) {
                handleGuideAction(null);
            }
            setAlbumIcon(frontCount > 0);
            // Video forces isLandscape false. Photo restores it from "isPreviewPicture2", which
            // defaults to true.
            AppSettings.isLandscape = false;

            if (conshotTextView != null) {
                conshotTextView.setButtonEnabled(false);
                // 视频模式，禁用按钮
                conshotTextView.setAlpha(0.4F);
            }
        } else {
            setAlbumIcon(backCount > 0);
            AppSettings.isLandscape = getPref().getBoolean("isPreviewPicture2", true);
            if (conshotTextView != null) {
                // In photo mode the conshot button stays enabled and only dims to 0.4 when
                // isLandscape is false. In video it is both disabled and dimmed.
                if (AppSettings.isLandscape) {
                    conshotTextView.setAlpha(1.0F);
                } else {
                    conshotTextView.setAlpha(0.4F);
                }
                conshotTextView.setButtonEnabled(true);
            }
        }

        // default Camera (0)
        // video Camera (1)
        modePager.setCurrentItem(videoMode ? 1 : 0);

        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.constrainWidth(filterList.getId(), videoMode ? ConstraintSet.WRAP_CONTENT : ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(rootLayout);
        setVideoShutterVisible(videoMode);
        // Collage ratios are offered in photo mode only.
        if (collageHelper != null) {
            collageHelper.setCollageMode(videoMode ? RatioAdapter.CollageMode.excludeCollage : RatioAdapter.CollageMode.includeCollage);
        }

        // When shouldRestart is true, the UI refresh waits 300 ms on the main thread, where view
        // calls must run. When it is false, restartCapture runs at once with no refreshModeUi.
        if (shouldRestart) {
            albumDisposable = Completable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(() -> {
                refreshModeUi();
            });
        } else {
            restartCapture();
        }
    }

    private void refreshModeUi() throws Exception {
        if (videoMode) {
            showVideoControls();
        } else {
            showPhotoControls();
        }
    }

    private void applyCameraRatio(PictureRatio ratio, RegionInfo info) {
        PictureRatio prevRatio = cameraListener;
        cameraListener = ratio;

        // A null ratio is still stored, but nothing else runs: no theme, layout or icon change.
        if (cameraListener != null) {
            // 1:1 uses neither flag, 4:3 sets white only, and full sets both. isWhiteUi drives the
            // top buttons, while isDarkUi drives the album, bottom buttons and text colors.
            switch (cameraListener) {
                case PIC_1X1:
                    isWhiteUi = false;
                    isDarkUi = false;

                    break;
                case PIC_4X3:
                    isWhiteUi = true;
                    isDarkUi = false;
                    break;
                case PIC_FULL:
                    isWhiteUi = true;
                    isDarkUi = true;
                    break;
            }

            handleGuideAction(info);
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);

            // The preview height is the screen width times the ratio. For a width of 1080: full
            // gives 1920, 4:3 gives 1440, and 1:1 gives 1080 plus horizontalOffset.
            double h = AppSettings.screenSize.x;
            double focusMultiple = 1;
            if (cameraListener == PictureRatio.PIC_FULL) {
                focusMultiple = 1.77777777777778;   // 正16:9
            } else if (cameraListener == PictureRatio.PIC_4X3) {
                focusMultiple = 1.33333333333333;
            }
            h *= focusMultiple;

            int preH = (ratio == PictureRatio.PIC_1X1) ? (int) AppSettings.horizontalOffset : 0;
            // Height is capped at infoBottomMargin. For example, 1920 with a margin of 1700 gives
            // 1700, while 1440 + 0 stays 1440. With the initial margin of 0, every positive height
            // is capped to 0, so the margin has to be set before a ratio is applied.
            int finalH = ((int) h + preH > infoBottomMargin) ? infoBottomMargin : ((int) h + preH);

            set.constrainHeight(previewContainer.getId(), finalH);

            set.applyTo(rootLayout);

            // Image Res Setting
            if (moreButton != null) {
                // More
                moreButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_more_w : R.drawable.camera_btn_more_b);
            }
            if (topLeftButton != null) {
                // Main
                topLeftButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_main_w : R.drawable.camera_btn_main_b);
            }
            if (bottomLeftButton != null) {
                // Switch
                bottomLeftButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_switch_w : R.drawable.camera_btn_switch_b);
            }
            if (albumButton != null) {
                // Album
                if (hasNewAlbumItem) {
                    albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w_new : R.drawable.camera_btn_album_b_new);
                } else {
                    albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w : R.drawable.camera_btn_album_b);
                }
            }
            if (stickerButton != null) {
                // Sticker
                stickerButton.setImageResource(isDarkUi ? R.drawable.camera_btn_sticker_w : R.drawable.camera_btn_sticker_b);
            }
            if (filterButton != null) {
                // Filter
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w : R.drawable.camera_btn_filter_b);
            }
            if (randomButton != null) {
                // Random
                randomButton.setImageResource(isDarkUi ? R.drawable.camera_btn_random_w : R.drawable.camera_btn_random_b);
            }
            if (beautyButton != null) {
                // Beauty
                beautyButton.setImageResource(isDarkUi ? R.drawable.camera_btn_beauty_w : R.drawable.camera_btn_beauty_b);
            }
            if (addFilterButton != null) {
                // AddFilter
                addFilterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_add_filter_w : R.drawable.camera_btn_add_filter_b);
            }
            if (blingButton != null) {
                // Bling
                blingButton.setImageResource(isBlingOn ? R.drawable.camera_btn_bling_on : isDarkUi ? R.drawable.camera_btn_bling_off_w : R.drawable.camera_btn_bling_off_b);
            }
            // The presenter gets the dark flag for its current mode so its own controls match.
            if (presenter != null) {
                presenter.applyTheme(presenter.getCurrentMode(), isDarkUi);
            }
            // Others
            if (hintText != null) {
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    // Text turns white on a dark theme, or on a non-tall screen with any ratio but
                    // 1:1. Otherwise it uses secondaryColor.
                    if (!AppSettings.isTallScreen && ratio != PictureRatio.PIC_1X1) {
                        color = Color.WHITE;
                    } else {
                        color = AppSettings.secondaryColor;
                    }
                }
                hintText.setTextColor(color);
            }
            if (focusText != null) {
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    color = AppSettings.accentColor;
                }
                focusText.setTextColor(color);
            }
            if (exposureText != null) {
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    color = AppSettings.accentColor;
                }
                exposureText.setTextColor(color);
            }

            if (zoomView != null) {
                // The zoom view is told when the preview is square.
                zoomView.setIsSquare(ratio == PictureRatio.PIC_1X1);
            }
            // Re-applies the filter icon so it matches the theme just chosen.
            setFilterIcon(filterSelected);
        }
    }

    // 取消倒计时动画并显示所选的定时器
    private void setTimer(int value) {
        // Returns early when detached, since the drawables below need a Context.
        if (getContext() == null) {
            return;
        }
        flashAnimationEnabled = false;
        // The chosen timer value is kept in savedZoomLevel.
        savedZoomLevel = value;
        isTimerRunning = false;
        // Canceling before removeAllListeners means any cancel or end listener still runs once
        // during this cancel. Only after that is the set detached and dropped.
        if (animatorSet != null) {
            if (animatorSet.isRunning() || animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            animatorSet.removeAllListeners();
            animatorSet = null;
        }

        if (delayedAnimatorSet != null) {
            if (delayedAnimatorSet.isRunning() || delayedAnimatorSet.isStarted()) {
                delayedAnimatorSet.cancel();
            }
            delayedAnimatorSet.removeAllListeners();
            delayedAnimatorSet = null;
        }

        // Alpha and scale are reset to undo whatever state the canceled countdown animation left
        // behind.
        if (rotateTextView != null) {
            rotateTextView.setAlpha(1.0f);
            rotateTextView.setScaleX(1f);
            rotateTextView.setScaleY(1f);
            updateTimerIndicator(value);
        }
    }

    private void updateTimerIndicator(int value) {
        if (getContext() == null) {
            return;
        }
        // Only 0, 3, 5, 10 and 15 are handled. Any other value leaves the indicator and button as
        // they were. rotateTextView is not null-checked here, so callers must have it set up.
        switch (value) {
            // 0 means no timer, so the label is hidden and the timer button dims to 0.4.
            case 0:
                rotateTextView.setVisibility(View.INVISIBLE);
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer), null, null);
                    timerButton.setAlpha(0.4F);
                }
                break;
            case 3:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 3));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_3s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 5:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 5));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_5s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 10:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 10));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_10s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 15:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 15));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_15s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
        }
    }

    private void showCountdown(int value) {
        // Zero or negative values hide the label and set alpha 0, but the text is still updated.
        if (value > 0) {
            rotateTextView.setVisibility(View.VISIBLE);
            rotateTextView.setText(String.valueOf(value));
            rotateTextView.setAlpha(1f);
        } else {
            rotateTextView.setVisibility(View.INVISIBLE);
            rotateTextView.setText(String.valueOf(value));
            rotateTextView.setAlpha(0f);
        }
    }

    /**
     * Only alpha changes here. The button stays clickable either way.
     */
    private void setEffectButtonEnabled(boolean isFull) {
        if (effectButton != null) {
            if (isFull) {
                effectButton.setAlpha(1.0F);
            } else {
                effectButton.setAlpha(0.4F);
            }
        }
    }

}
