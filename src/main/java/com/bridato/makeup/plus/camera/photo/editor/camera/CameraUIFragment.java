package com.bridato.makeup.plus.camera.photo.editor.camera;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvaren.base.ui.ArcProgress;
import com.elvaren.base.ui.LetterSpacingTextView;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RoundedImageView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.EventBus;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FocusCirclularView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {


    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }
    public static String TAG = "CameraUIFragment";

    private Date date;
    private SimpleDateFormat dateFormat;

    private Animation blinkAnimation;

    private ConstraintLayout rootLayout;
    private FrameLayout previewContainer;
    private View guideView;
    private View bottomSubView;
    private View overlayView;

    private ScaleImageView topLeftButton;
    private ScaleImageView moreButton;
    private ScaleImageView bottomLeftButton;
    private ScaleImageView albumButton;
    private ScaleImageView beautyButton;
    private ScaleImageView stickerButton;
    private ScaleImageView blingButton;
    private ScaleImageView filterButton;
    private ScaleImageView secondaryButton;
    private ScaleImageView flashButton;
    private ScaleImageView addFilterButton;
    private CollagueIconView collageIconView;

    private ConstraintLayout moreLayout;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout filterFavorLayout;
    private ConstraintLayout beautyLayout;
    private ConstraintLayout cykikLayout;

    private TextView toastText;
    private TextView filterLabelText;
    private TextView filterLabelSubText;
    private TextView filterFavorText;
    private TextView filterFavorSubText;
    private LetterSpacingTextView beautyText;
    private LetterSpacingTextView cykikText;

    private ZoomView zoomView;

    private ImageView exposureIcon2;
    private NumberSeekbar brightnessSeekbar;
    private NumberSeekbar beautySeekbar;

    private CollageView collageView;
    private ArcProgress arcProgress;

    private RoundedImageView roundedImage;

    private FocusCirclularView focusCircleView;
    private RotateTextView rotateTextView;

    private VerticalSeekBar verticalSeekBar;

    private ScaleImageView leftSideButton;
    private ScaleImageView rightSideButton;
    private View coverView;
    private NumberSeekbar cykikSeekbar;

    private Boolean cached533User;
    private Boolean cachedFastFlash;

    private boolean isAlbumOpened;

    private ConstraintLayout bottomLayout;

    private ScaleTextView labelTextView;
    private ScaleTextView conshotTextView;
    private ScaleTextView effectButton;
    private ScaleTextView gridButton;
    private ScaleTextView flashButton2;
    private ScaleTextView brightnessButton;
    private ScaleTextView timerButton;
    private ScaleTextView filterSettingButton;
    private ScaleTextView exposureText;
    private ScaleTextView focusText;
    private ScaleTextView focusText2;

    private TouchableViewPager modePager;

    private ImageView filterListButton;
    private ImageView arrowImage;
    private RecyclerView filterList;

    private VideoShutterView videoShutter;
    private FrameLayout shutterContainer;

    private ImageView fadeImage;
    private ImageView levelLabel;
    private ImageView focusIcon;
    private ImageView exposureIcon;

    private TextView hintText;
    private TextView recordTimeText;
    private TextView ratioText;
    private TextView timerText;

    private int zoomLevel, collageCount, countdownSeconds;
    private float zoomScale;
    private int savedZoomLevel;
    private long recordStartTime;
    private long recordElapsed;
    private boolean flashAnimationEnabled;
    private int timerSeconds;
    private boolean isTouchDown;
    private float currentBrightness;

    private FilterController filterController;

    private boolean filterBadgeShown;
    private boolean isFilterListShown;
    private boolean beautyExpanded;
    private boolean isZoomVisible;
    private boolean cykikExpanded;

    private CameraCallback2 callback;
    private RatioAdapter collageHelper;
    private CameraPresenter presenter;

    private Intent intent;

    private RegionInfo cameraConfig;

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator hintAnimator;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private ValueAnimator zoomAnimator;

    private Disposable albumDisposable;
    private Disposable timerDisposable;
    private Disposable cameraDisposable;

    private AnimatorSet animatorSet;
    private AnimatorSet delayedAnimatorSet;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator flashAnimator;
    private ObjectAnimator flashSlideAnimator;
    private ObjectAnimator focusAnimator;
    private ObjectAnimator alphaInAnimator;
    private ObjectAnimator alphaOutAnimator;

    private FragmentGuide.GuideCallback guideCallback;

    private CompositeDisposable busDisposables = new CompositeDisposable();
    private CompositeDisposable disposables = new CompositeDisposable();

    private PictureRatio cameraListener = null;

    /**
     * Recording starts in IDLE.
     */
    private RecordState recordState = RecordState.IDLE;

    private boolean brightnessShown = false;
    private boolean videoMode = false;
    private boolean isPendingRecord = false;
    private boolean isPendingCapture = false;
    private boolean hasNewAlbumItem = false;
    private boolean canCapture = true;
    private boolean canSwitchCamera = true;
    private boolean showFilterRequested = false;
    private boolean isFilterApplied = false;
    private boolean isTimerRunning = false;
    private boolean isCollageMode = false;
    private boolean isFrontCamera = false;
    private boolean isDarkUi = false;
    private boolean isPaused = false;
    private boolean isSaving = false;
    private boolean isFlashOn = false;
    private boolean isCandyCall = false;
    private boolean captureInProgress = false;
    private boolean isGuideShown = false;
    private boolean isGridOn = false;
    private boolean isBlingOn = false;
    private boolean isInputLocked = false;
    private boolean isFirstResume = true;
    private boolean isSettingShown = false;
    private boolean isExposureLocked = false;
    private boolean hintShown = false;
    private boolean isFocusLocked = false;
    private boolean isDirectMode = false;
    private boolean isLevelShown = false;
    private boolean isRatioChanging = false;

    /**
     * The zoom ceiling starts at 1.0, which means no zoom until another value is stored.
     */
    private float maxZoomLevel = 1.0F;
    private int frontCount = 0, backCount = 0;
    private int previewOffset = 0;
    /**
     * This is overwritten in init from the flash_bright preference whenever preferences are
     * available.
     */
    private float defaultBrightness = 0.5F;
    private int collageIndex = 0;

    private RatioAdapter.RatioSelectListener scaleListener = new RatioAdapter.RatioSelectListener() {

        @Override
        public boolean onRatioSelected(PictureRatio ratio) {

            // Returning false leaves the list open when no adapter exists yet. True is returned
            // only after the list has been hidden.
            if(collageHelper == null)
                return false;
            if(callback != null) {
                callback.onRatioChanged(ratio, null, true);
            }

            setFilterListVisible(false);
            return true;
        }

        @Override
        public void onCollageSelected(PictureRatio ratio, int position) {

            if(collageHelper != null) {
                if(callback != null) {
                    // Collage entries follow the ratio entries in the adapter, so the ratio count
                    // is subtracted to get an index into AppSettings.filterItems. With 4 ratios,
                    // adapter position 6 maps to collage index 2.
                    position = position - collageHelper.getRatioCount();
                    // The bounds check drops positions that still land on a ratio entry (negative)
                    // or past the end of the collage list, so get() never throws.
                    if(collageIconView != null && AppSettings.filterItems.size() > 0 && (position > -1 && position < AppSettings.filterItems.size())) {
                        RegionInfo collage = AppSettings.filterItems.get(position);
                        // Only entries with columns of 0 or more are forwarded. The list below
                        // still closes when the entry is skipped or the callback is null.
                        if(collage.columns > -1)
                            callback.onRatioChanged(ratio, collage, false);
                    }
                }

                setFilterListVisible(false);
            }
        }
    };

    private ModePage.OnTabSelectedListener collageListener = new ModePage.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int newPos) {
            if(modePager != null) {
                modePager.setCurrentItem(newPos, true);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // These fields live as long as the listener instance, so they carry state across every
        // scroll callback on the pager.
        int lastPos = -1;
        boolean isAlreadyScrolled = false;
        @Override
        public void onPageScrolled(int position, float v, int i1) {
            int screenWidth = AppSettings.screenSize.x;

            // The first callback only seeds lastPos. It never counts as a change on its own.
            if (lastPos == -1) {
                lastPos = position;
            }

            // past the halfway point the next page counts as the current one
            if (v > 0.5) {
                position = position + 1;
            }

            // After the first tab selection, repeated scroll callbacks that round to the same page
            // return early. This means selectTab runs only when the rounded page changes. For
            // example, 0 at offset 0.4 and then 0.6 becomes 0 and then 1, which gives one extra
            // call.
            if (isAlreadyScrolled) {
                if (lastPos == position) {
                    return;
                }
            }

            lastPos = position;

            if (null != presenter) {
                // The flag is set only when a presenter exists, so every callback passes through
                // until then.
                isAlreadyScrolled = true;
                presenter.selectTab(position, isDarkUi);
            }
        }


        @Override
        public void onPageSelected(int position) {
            if(callback != null) {
                // Page 0 is picture mode and every other page is video mode.
                callback.onCaptureModeChanged((position == 0 ? CaptureMode.PICTURE : CaptureMode.VIDEO), false);
            }
            // Page 2 hides both the top and the bottom buttons. Every other page shows them.
            toggleBottomButtons((position != 2));
            toggleTopButtons((position != 2));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private StartPointSeekBar.OnSeekBarChangeListener seekBarListener = new StartPointSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(StartPointSeekBar seekbar, double value) {

            switch (seekbar.getId()) {
                case com.bridato.makeup.plus.camera.photo.editor.R.id.sb_beauty:
                    if(callback != null) {
                        // The double value is truncated toward zero, so 12.7 is reported as 12.
                        callback.onSliderChanged(seekbar.getId(), (int) value , CameraAction.CHANGE);
                    }
                    break;

                case com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik:
                    // Bling counts as on for any value above zero. The icon is updated after the
                    // callback, so it follows the slider value.
                    isBlingOn = value > 0;
                    if(callback != null) {
                        callback.onSliderChanged(seekbar.getId(), (int) value ,  CameraAction.CHANGE);
                    }

                    setBlingIcon(isBlingOn);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekbar) {
            if(callback != null) {
                callback.onSliderChanged(seekbar.getId(), seekbar.getProgress(), CameraAction.START);
            }

            if(seekbar.getId() == com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik) {
                // Input stays locked only while the cykik slider is being dragged.
                // onStopTrackingTouch releases it, and the beauty slider never locks it.
                isInputLocked = true;
            }

        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekbar) {
            if(callback != null) {
                callback.onSliderChanged(seekbar.getId(), seekbar.getProgress(), CameraAction.STOP);
            }

            if(seekbar.getId() == com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik) {
                isInputLocked = false;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so changes made by code are forwarded as CHANGE too.
            if(callback != null) {
                callback.onSliderChanged(seekBar.getId(), progress , CameraAction.CHANGE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(callback != null) {
                callback.onSliderChanged(seekBar.getId(), seekBar.getProgress() , CameraAction.START);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(callback != null) {
                callback.onSliderChanged(seekBar.getId(), seekBar.getProgress() , CameraAction.STOP);
            }
        }
    };

    @Override
    protected void init() {

        if(intent  != null) {
            // Each flag defaults to false when the extra is absent.
            captureInProgress = intent.getBooleanExtra("isImageCaptureIntent",false);
            isGuideShown = intent.getBooleanExtra("isVideoCaptureIntent", false);
            isCandyCall = intent.getBooleanExtra("candycall", false);

        }


        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        collageHelper = new RatioAdapter(getActivity(), FileNames.getNames(getContext()));
        collageHelper.setListener(scaleListener);
        filterList.setAdapter(collageHelper);
        collageIconView.setSelect(true);
        collageIconView.enableShadow(true);

        // For either capture-intent flag, no presenter is created and the pager is hidden.
        // Presenter stays null, which is why its uses elsewhere check for null.
        if(captureInProgress || isGuideShown) {
            modePager.setVisibility(View.GONE);
        }else {
            presenter = new CameraPresenter(getChildFragmentManager(), loadFilterItems());
            modePager.setAdapter(presenter);
            // The offscreen limit equals the page count, so every page stays alive while the user
            // swipes.
            modePager.setOffscreenPageLimit(presenter.getPageCount());
            modePager.addOnPageChangeListener(pageChangeListener);
            modePager.setCurrentItem(0);
        }

        gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener());
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        overlayView.setOnTouchListener((v, event) -> onPreviewTouch(v, event));


        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_label);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // hintShown is cleared at the start of each run. If it is set again before the
                // end, the panel stays visible.
                hintShown = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes INVISIBLE rather than GONE, so it keeps its layout space.
                if(null != bottomPanel && !hintShown) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        setConshotState(true, AppSettings.isLandscape);

        setTimerSeconds(AppSettings.currentStep);
        setZoomVisible(AppSettings.isAnimating);

        // Passes true only when exposureLevel is zero.
        setEffectButtonAlpha(AppSettings.exposureLevel == 0x00);

        toggleBottomButtons(AppSettings.previousCameraIndex);

        setLabelAlpha(AppSettings.isTouchBlocked);

        applyCameraRatio(cameraListener, null);

        // The two badge keys are checked in order, so at most one is consumed per init. The first
        // init sets isFilterBadge02, the next sets pref_new_filter_03, and later inits show no
        // badge.
        if(null != getPref()) {
            if(!getPref().getBoolean("isFilterBadge02",false)) {
                getPref().edit().putBoolean("isFilterBadge02",true).apply();
                setFilterIcon(true);
            }else if(!getPref().getBoolean("pref_new_filter_03",false)) {
                getPref().edit().putBoolean("pref_new_filter_03",true).apply();
                setFilterIcon(true);
            }

            // flash_bright is stored as a percentage, with 50 as the default. The cast to float
            // comes before the division so that 75 yields 0.75 and not 0.
            defaultBrightness = (float) getPref().getInt("flash_bright",50)/100;
        }

        // All bus subscriptions are kept in busDisposables so they can be disposed together.
        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.SaveEvent.class, event -> handleSaveEvent(event)));
        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.SaveEvent.class, new Consumer() {
            @Override
            public void accept(Object event) throws Exception {
                onSaveEvent((CameraEvents.SaveEvent) event);
            }

            public void onSaveEvent(CameraEvents.SaveEvent event) throws Exception {

            }
        }));

        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.RecordStateEvent.class, event -> handleFinishEvent(event)));
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        // A local copy keeps the null check and the calls on the same detector instance.
        ScaleGestureDetector scaleDetector = this.scaleDetector;
        if(scaleDetector != null && gestureDetector != null) {
            try {
                // The scale detector sees every event. The gesture detector only sees them when
                // there is no zoomView or its zoom mode is 11.
                scaleDetector.onTouchEvent(event);
                if(zoomView == null || zoomView.getZoomMode() == 11)
                    gestureDetector.onTouchEvent(event);
                // The touch is always consumed when both detectors exist, so the overlay's own
                // click handling is skipped.
                return true;
            } catch (Exception e) {
                // If a detector throws, the touch falls back to a plain click on the overlay.
                return overlayView.performClick();
            }
        }

        return false;
    }

    private void handleSaveEvent(CameraEvents.SaveEvent event) throws Exception {
        // 3000 marks a failed save
        if(event.getCode() == 3000) {
            // After a failed save the flash animation stays disabled until something sets the flag
            // again.
            flashAnimationEnabled = false;
            // getString needs an attached context, so the toast is skipped when the fragment is
            // detached.
            if(getContext() != null) {
                showToast(true, getString(R.string.not_saved_error));
            }
        }
    }

    private void handleFinishEvent(CameraEvents.RecordStateEvent event) throws Exception {
        // The event value is passed on to finishRecording unchanged.
        finishRecording(event.getValue());
    }

}
