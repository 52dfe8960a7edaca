package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.EventBus;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingFragment;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.util.PrepareStackNextEvent;

import java.text.SimpleDateFormat;

/**
 * Camera screen controls. View fields can be null here, so every helper checks them before use and
 * again inside delayed callbacks and animator listeners.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {
  public static String TAG = "CameraUIFragment";

  private SimpleDateFormat dateFormat;

  private RegionInfo cameraConfig;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;

  private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  private ConstraintLayout rootLayout;
  private ScaleImageView switchButton;
  private ScaleImageView flashButton;
  private ConstraintLayout bottomLayout;

  private ScaleTextView labelTextView;
  private ScaleTextView conshotTextView;

  private ScaleTextView brightnessButton;
  private ScaleTextView timerButton;
  private ScaleTextView filterSettingButton;
  private ScaleTextView optionTextView;
  private ScaleTextView settingTextView;
  private ScaleTextView hintTextView;

  private TextView filterGuideText;
  private TextView timerText;

  private VerticalSeekBar verticalSeekBar;

  private TouchableViewPager modePager;

  private ImageView filterListButton;
  private RecyclerView filterList;
  private VideoShutterView videoShutter;

  private ImageView filterSettingTail;
  private ImageView thumbnailView;
  private ImageView guideArrow;
  private ImageView hintIcon;

  private ScaleTextView exposureText;
  private ScaleTextView focusText;
  private ValueAnimator zoomAnimator;
  /**
   * Null means the preference has not been read yet; once set, the cached value is kept for the
   * life of this instance and later preference changes are not seen.
   */
  private Boolean cached533User;
  private Boolean cachedFastFlash;


  private FilterController filterController;
  private CameraCallback2 callback;
  private CameraPresenter presenter;

  private enum RecordState {
    RECORDING, PAUSED, IDLE
  }

  /**
   * Recording starts in IDLE.
   */
  private RecordState recordState = RecordState.IDLE;

  // state
  private int backCount;
  private int frontCount;
  private int savedZoomLevel;
  private boolean isModeBarShown = false;
  private boolean isAnimating;

  private FragmentGuide.GuideState guideCallback;

  private boolean isFilterListShown = false;
  private boolean beautyExpanded = false;
  private boolean effectExpanded = false;
  private boolean brightnessShown = false;
  private boolean isExposureShown = false;

  private boolean beautyPanelOpen = false;
  private boolean isThirdHintShown = false;
  private boolean isZoomVisible;
  private boolean videoMode = false;

  private boolean isCapturing;
  // timer
  private int countdownSeconds = 0;

  private io.reactivex.disposables.Disposable timerDisposable;
  private io.reactivex.disposables.Disposable albumDisposable;
  private io.reactivex.disposables.Disposable recordDisposable;

  // ---------- animation helpers ----------

  private void setTimerTextVisible(final boolean visible) {
    if (filterGuideText == null || filterSettingTail == null) return;
    isThirdHintShown = visible;

    if (filterGuideText.getVisibility() == View.GONE) {
      filterGuideText.setVisibility(View.INVISIBLE);
    }
    if (filterSettingTail.getVisibility() == View.GONE) {
      filterSettingTail.setVisibility(View.INVISIBLE);
    }

    // A GONE view has no layout, so it is first made INVISIBLE and the animation is posted to a
    // later frame, after the view has been laid out.
    filterGuideText.post(new Runnable() {
      @Override public void run() {
        filterGuideText.setVisibility(View.VISIBLE);
        filterSettingTail.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        // Starts from the current alpha, not a fixed value, so a hide that interrupts a show runs
        // from where it is (for example 0.6 to 0 over 300 ms) without jumping.
        ValueAnimator a = ValueAnimator.ofFloat(filterGuideText.getAlpha(), visible ? 1f : 0f);
        a.setDuration(300L);
        a.addUpdateListener(update -> {
          // The views can become null during the 300 ms run, so each frame checks them again.
          if (filterGuideText == null || filterSettingTail == null) return;
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(filterGuideText.getId(), v);
          cs.setAlpha(filterSettingTail.getId(), v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Only a hide makes the views GONE at the end; a show leaves them VISIBLE.
            if (!visible) {
              if (filterGuideText != null) filterGuideText.setVisibility(View.GONE);
              if (filterSettingTail != null) filterSettingTail.setVisibility(View.GONE);
            }
          }
        });
        a.start();
      }
    });
  }

  // --- zoom bar

  private void setZoomVisible(boolean visible) {
    isZoomVisible = visible;
    if (visible) {
      // The brightness button stays at full alpha while the zoom bar is shown and is dimmed to 0.4
      // while it is hidden.
      if (brightnessButton != null) brightnessButton.setAlpha(1f);
      if (verticalSeekBar != null) verticalSeekBar.setVisibility(View.VISIBLE);
    } else {
      if (brightnessButton != null) brightnessButton.setAlpha(0.4f);
      if (verticalSeekBar != null) verticalSeekBar.setVisibility(View.GONE);
    }
  }

  // --- mode changes

  private void selectVideoMode() {
    if (callback != null) {
      callback.changeMode(CaptureMode.VIDEO, false);
    } else {
      new Throwable("callback is null");
    }
  }

  // --- shutter & camera lifecycle helpers

  private void onShutterClick() {
    if (callback != null) {
      callback.takePhoto();
    } else {
      new Throwable("callback is null");
    }
  }

  /**
   * Video mode resets frontCount and photo mode resets backCount. The capture state is cleared
   * before the callback is told to finish.
   */
  private void finishPhotoCapture(boolean isLandscape) {
    if (videoMode) {
      frontCount = 0;
    } else {
      backCount = 0;
    }
    updateCaptureState(false);
    if (callback != null) {
      callback.finishCapture(isLandscape);
    } else {
      new Throwable("callback is null");
    }
  }

  /**
   * Does nothing when there is no callback.
   */
  public void setRecordingState(boolean saving) {
    if (callback != null) {
      callback.setRecording(saving);
    }
  }

  private void hideZoomPanel() {
    setZoomPanelVisible(false);
  }

  // --- filter settings

  private void showFilterSetting() {
    if (isModeBarShown) {
      setModeBarVisible(false);
    }
    if (isExposureShown) {
      setExposureVisible(false);
    }
    if (isThirdHintShown) {
      setTimerTextVisible(false);
    }
    if (beautyPanelOpen) {
      setBeautyPanelVisible(false);
    }
    getChildFragmentManager()
        .beginTransaction()
        .add(R.id.frame_filter_setting,
            FilterSettingFragment.Factory.create(filterController, new FilterSettingFragment.Callback() {
              @Override public void onApplied(boolean hasChange) {
                // The visible list is rebuilt and FilterSettingChanged is posted only when
                // something changed. The current filter is reported again either way.
                if (hasChange) {
                  filterController.rebuildVisibleList();
                  EventBus.getInstance().post(new CameraEvent.FilterSettingChanged());
                }
                filterController.notifyCurrentFilter();
              }

              @Override public void onFilterChanged(FilterItem item) {
                filterController.applyFilter(item);
              }
            }), FilterSettingFragment.class.getSimpleName())
        .commitAllowingStateLoss();
  }

  // ======= overlays =======

  private void dismissOverlays() {
    // Nothing is closed while actions are locked or a capture is running.
    if (isActionLocked()) return;
    if (isCapturing) return;
    if (beautyExpanded) {
      setBeautyExpanded(false);
    }
    if (brightnessShown) {
      setBrightnessVisible(false);
    }
    // The filter fragment is hidden first and then removed.
    if (getFilterFragment() != null) {
      setFilterFragmentVisible(false);
      getFilterFragment().remove();
    }
    if (effectExpanded) {
      setEffectExpanded(false);
    }
    if (isModeBarShown) {
      setModeBarVisible(false);
    }
    if (isFilterListShown) {
      setFilterListVisible(false);
    }
    if (callback != null) {
      callback.closeAll();
    } else {
      new Throwable("callback is null");
    }
  }

  private void handleShutterClick() {
    TelephonyManager tm =
        (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Capture is refused while a call is ringing or active, meaning any state other than
    // CALL_STATE_IDLE. If there is no TelephonyManager, the check is skipped.
    if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
      showToast(true, getString(R.string.cant_capture_video_during_call));
      return;
    }
    // Taps are ignored while the shutter is still animating between states.
    if (videoShutter != null && videoShutter.isAnimating()) return;
    // Open panels are closed before recording so they do not stay over the preview.
    if (isFilterListShown) {
      setFilterListVisible(false);
    }
    if (isModeBarShown) {
      setModeBarVisible(false);
    }
    if (effectExpanded) {
      setEffectExpanded(false);
    }
    if (beautyExpanded) {
      setBeautyExpanded(false);
    }
    if (brightnessShown) {
      setBrightnessVisible(false);
    }

    if (getFilterFragment() != null) {
      setFilterFragmentVisible(false);
      getFilterFragment().remove();
    }

    if (videoShutter != null) {
      // The shutter mode decides the action: NORMAL starts recording, PAUSE pauses it and RESUME
      // resumes it. Any other mode does nothing.
      switch (videoShutter.getMode()) {
        case NORMAL:
          if (callback != null) {
            callback.startVideo();
          } else {
            new Throwable("callback is null");
          }
          break;
        case PAUSE:
          if (callback != null) {
            callback.pauseVideo();
          } else {
            new Throwable("callback is null");
          }
          break;
        case RESUME:
          if (callback != null) {
            callback.resumeVideo();
          } else {
            new Throwable("callback is null");
          }
          break;
      }
    }
  }

  private void setFilterListVisible(final boolean visible) {
    // isAnimating stays true until onAnimationEnd clears it.
    isAnimating = true;
    if (isModeBarShown) {
      setModeBarVisible(false);
    }
    if (filterListButton == null
        || filterList == null
        || rootLayout == null
    ) {
      new Throwable("view is null");
      return;
    }

    isFilterListShown = visible;

    if (filterListButton.getVisibility() == View.GONE) {
      filterListButton.setVisibility(View.INVISIBLE);
    }
    if (filterList.getVisibility() == View.GONE) {
      filterList.setVisibility(View.INVISIBLE);
    }

    filterList.post(new Runnable() {
      @Override public void run() {
        filterList.setVisibility(View.VISIBLE);
        filterListButton.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        // Unlike the hint animation, this one always runs the full range, 0 to 1 to show and 1 to
        // 0 to hide, over 250 ms.
        ValueAnimator a = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        a.setDuration(250L);
        a.addUpdateListener(update -> {
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(filterList.getId(), v);
          cs.setAlpha(filterListButton.getId(), v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Checks the current isFilterListShown instead of the captured flag. If a newer call
            // has shown the list again, the end of an older hide leaves it visible.
            if (!isFilterListShown && filterList != null) {
              filterList.setVisibility(View.GONE);
              filterListButton.setVisibility(View.GONE);
            }
            isAnimating = false;
          }
        });
        a.start();
      }
    });
  }

  private void setVideoShutterVisible(final boolean visible) {
    // isAnimating stays true until onAnimationEnd clears it.
    isAnimating = true;
    if (flashButton == null
        || videoShutter == null
        || rootLayout == null
    ) {
      new Throwable("view is null");
      return;
    }

    if (flashButton.getVisibility() == View.GONE) {
      flashButton.setVisibility(View.INVISIBLE);
    }
    if (videoShutter.getVisibility() == View.GONE) {
      videoShutter.setVisibility(View.INVISIBLE);
    }

    videoShutter.post(new Runnable() {
      @Override public void run() {
        flashButton.setVisibility(View.VISIBLE);
        videoShutter.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        ValueAnimator a = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        a.setDuration(250L);
        a.addUpdateListener(update -> {
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(videoShutter.getId(), v);
          // The shutter gets v and the flash button gets 1 - v, so they move in opposite
          // directions. At v = 0.25 the shutter is at 0.25 and the flash is at 0.75.
          cs.setAlpha(flashButton.getId(), 1 - v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (videoShutter != null) {
              // When the transition ends, the shutter is enabled only in video mode and the flash
              // only when the shutter has been hidden.
              videoShutter.setEnabled(videoMode);
              if (!visible) {
                videoShutter.setVisibility(View.GONE);
              }
            }
            if (flashButton != null) flashButton.setEnabled(!visible);
            isAnimating = false;
          }

          @Override public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (videoShutter != null) {
              // Both controls are disabled for the whole transition. The shutter is reset to
              // NORMAL, so the next tap starts a new recording instead of pausing or resuming an
              // old one.
              videoShutter.setEnabled(false);
              if (videoShutter.getMode() != VideoShutterView.ModeVideoShutter.NORMAL) {
                videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
              }
            }
            if (flashButton != null) flashButton.setEnabled(false);
          }
        });
        a.start();
      }
    });
  }

  // ======= lifecycle =======

  private AnimatorSet animatorSet;
  private ObjectAnimator hideAnimator;
  private ObjectAnimator focusAnimator;
  private ObjectAnimator alphaOutAnimator;
  private ObjectAnimator alphaInAnimator;
  private ObjectAnimator flashAnimator;
  private ObjectAnimator flashSlideAnimator;

  private io.reactivex.disposables.CompositeDisposable busDisposables = new io.reactivex.disposables.CompositeDisposable();

  @Override public void onStart() {
    super.onStart();
    // A subscription is added on every onStart. Each one must be released before the next start,
    // or every handler would run once per start.
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.PreviewSizeChanged.class, this::onPreviewSizeChanged)
    );
    disposables.add(
            EventBus.getInstance()
                    .subscribe(CameraEvent.SurfaceSizeChanged.class, this::onSurfaceSizeChanged)
    );
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.FocusEvent.class, this::onFocusEvent)
    );
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.BrightnessChanged.class, this::onBrightnessChanged)
    );
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.FaceDetected.class, this::onFaceDetected)
    );
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.CameraOpened.class, this::onCameraOpened)
    );
    disposables.add(
            EventBus.getInstance()
                    .subscribe(CameraEvent.TimerStateChanged.class, this::onTimerStateChanged)
    );
    disposables.add(
        EventBus.getInstance()
            .subscribe(CameraEvent.CaptureFinished.class, this::onCaptureFinished)
    );
    disposables.add(
        EventBus.getInstance().subscribe(CameraEvent.CaptureStarted.class, this::onCaptureStarted)
    );
    disposables.add(
        EventBus.getInstance().subscribe(CameraEvent.FlashModeChanged.class, this::onFlashModeChanged)
    );
    disposables.add(
        EventBus.getInstance().subscribe(CameraEvent.RecordingEvent.class, this::onRecordingEvent)
    );
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.ShutterEvent.class, this::handleShutterEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.ThumbnailUpdated.class, this::handleThumbnailUpdated));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.GalleryEvent.class, this::handleGalleryEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.VideoSaved.class, this::handleVideoSaved));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.FilterChanged.class, this::handleFilterChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.TimerTick.class, this::handleTimerTick));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.PermissionEvent.class, this::handlePermissionEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.RatioChanged.class, this::handleRatioChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.VideoProgress.class, this::handleVideoProgress));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.BeautyChanged.class, this::handleBeautyChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.GridChanged.class, this::handleGridChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.ExposureChanged.class, this::handleExposureChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.FocusAreaChanged.class, this::handleFocusAreaChanged));

    disposables.add(EventBus.getInstance().subscribe(CameraEvent.PictureTaken.class, this::handlePictureTaken));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.ModeChanged.class, this::handleModeChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.CameraSwitched.class, this::handleCameraSwitched));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.CameraClosed.class, this::handleCameraClosed));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.OrientationChanged.class, this::handleOrientationChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.RecordingStopped.class, this::handleRecordingStopped));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.RecordingStarted.class, this::handleRecordingStarted));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.GuideEvent.class, this::handleGuideEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.StickerChanged.class, this::handleStickerChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.ScreenTouched.class, this::handleScreenTouched));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.FilterListUpdated.class, this::handleFilterListUpdated));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.FilterSelected.class, this::handleFilterSelected));
    disposables.add(EventBus.getInstance().subscribe(PrepareStackNextEvent.class, this::handlePrepareStackNext));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.VideoPaused.class, this::handleVideoPaused));
    disposables.add(EventBus.getInstance().subscribe(CameraEvent.SessionEvent.class, this::handleSessionEvent));
  }

  private void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged ev) throws Exception {
    updatePreviewSize(ev.getWidth(), ev.getHeight());
  }

  private void onSurfaceSizeChanged(CameraEvent.SurfaceSizeChanged ev) throws Exception {
    updateSurfaceSize(ev.getWidth(), ev.getHeight());
  }

  private void onFocusEvent(CameraEvent.FocusEvent ev) throws Exception {
    handleFocusEvent(ev);
  }

  private void onBrightnessChanged(CameraEvent.BrightnessChanged ev) throws Exception {
    applyBrightness(ev.getValue());
  }

  private void onFaceDetected(CameraEvent.FaceDetected ev) throws Exception {
    showFaces(ev.getCount(), ev.getBounds(), ev.getLandmarks(), ev.isMirrored());
  }

  private void onCameraOpened(CameraEvent.CameraOpened ev) throws Exception {

    // Zoom is restored only in portrait and only when a level above zero was saved; zero means
    // nothing to restore.
    if(!AppSettings.isLandscape) {
      if (savedZoomLevel > 0) {
        restoreZoom(savedZoomLevel);
      }
    }

    if(cached533User == null){
      cached533User = getPref().getBoolean("is533User", false);
    }
    if(cachedFastFlash == null){
      cachedFastFlash = getPref().getBoolean("pref_is_fast_flash", false);
    }

    // With fast flash, the countdown runs only in portrait. Without it, the countdown runs unless
    // the user is a 533 user in landscape. Both paths set countdownSeconds to 60 before
    // startCountdown.
    if(cachedFastFlash){
      if(!cached533User && !AppSettings.isLandscape || !AppSettings.isLandscape){
        countdownSeconds = 60;
        startCountdown();
      }
    }else if(!cached533User || !AppSettings.isLandscape){
      countdownSeconds = 60;
      startCountdown();
    }
  }

  private void onTimerStateChanged(CameraEvent.TimerStateChanged ev) throws Exception {
    setTimerState(ev.isEnabled());
  }


  private void onCaptureFinished(CameraEvent.CaptureFinished ev) throws Exception {
    resetCaptureUi();
  }

  private void onCaptureStarted(CameraEvent.CaptureStarted ev) throws Exception {
    prepareCaptureUi();
  }

  private void onFlashModeChanged(CameraEvent.FlashModeChanged ev) throws Exception {
    applyFlashMode(ev.getMode());
  }

  private void onRecordingEvent(CameraEvent.RecordingEvent ev) throws Exception {
    handleRecordingEvent(ev);
  }

}
