package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;

import java.text.SimpleDateFormat;

/**
 * Camera screen overlay. Clicks go to the callback or open and close panels, and panels fade by
 * writing per-view alpha into a ConstraintSet applied to rootLayout.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {
    public static String TAG = "CameraUIFragment";

    private PictureRatio cameraListener = null;

    private SimpleDateFormat dateFormat;
    private CameraPresenter presenter;
    private ConstraintLayout rootLayout;
    private ConstraintLayout moreLayout;
    private FrameLayout previewContainer;

    private ScaleImageView topLeftButton;
    private ScaleImageView bottomLeftButton;
    private ScaleImageView albumButton;
    private ScaleImageView stickerButton;
    private ScaleImageView bottomRightButton;
    private ScaleImageView moreButton;
    private ScaleImageView flashButton;
    private CollagueIconView collageIconView;
    private ScaleImageView filterButton;
    private TouchableViewPager modePager;
    private VerticalSeekBar verticalSeekBar;
    private ScaleTextView exposureText;
    private TextView hintText;
    private AnimatorSet animatorSet;
    private ValueAnimator valueAnimator;

    private VideoShutterView videoShutter;
    private ScaleTextView focusText;
    private ImageView arrowImage;

    //ui state
    private boolean isAnimating;
    /**
     * While flashAnimationEnabled or isAnimating is true, onClickView drops every click.
     * onBackPressed consumes back while isAnimating is set.
     */
    private boolean flashAnimationEnabled;
    private boolean isModeBarShown = false;
    private boolean isFilterListShown = false;

    private boolean beautyExpanded = false;

    private boolean cykikExpanded = false;

    private boolean brightnessShown = false;

    private boolean topButtonsVisible = true;
    private boolean bottomButtonsVisible = true;

    private boolean isExposureShown = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean beautyPanelOpen = false;
    private boolean isThirdHintShown = false;
    private boolean isSlidePanelShown = false;
    private boolean isGuideShown = false;

    private io.reactivex.disposables.Disposable timerDisposable;

    // video
    private boolean videoMode = false;
    /**
     * RECORDING and PAUSED are treated alike: any state other than IDLE makes back open the slide
     * panel instead of leaving.
     */
    private RecordState recordState = RecordState.IDLE;
    private io.reactivex.disposables.Disposable cameraDisposable;
    private io.reactivex.disposables.Disposable recordingDisposable;

    private enum RecordState {
        RECORDING, PAUSED, IDLE
    }

    // Dims the seek bar again once the touch ends.
    private boolean onSeekBarTouch(View view, MotionEvent event) {
        // Touch down makes the seek bar fully opaque, and up or cancel returns it to half alpha.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            verticalSeekBar.setAlpha(1.0f);
            return true;
        }
        // Any other action, such as a move, is passed to performClick and its result is returned.
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return view.performClick();
        }
        verticalSeekBar.setAlpha(0.5f);
        return true;
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter adapter) {
        onPreEnterAnim();
        onPostEnterAnim();
    }

    @Override
    protected void onPostEnterAnim() {
        // The super hook runs first, then the album refresh, then the enter-finished callback.
        // Video mode is selected only after all of these.
        super.onPostEnterAnim();
        loadAlbumUpdates();
        if (callback != null) callback.onEnterFinished();

        if (isGuideShown) {
            selectVideoMode();
        }
    }

    private ObjectAnimator flashAnimator;
    private Animation blinkAnimation;
    private CameraCallback2 callback;

    public static CameraUIFragment newInstance(Intent intent, FilterController filterController, CameraCallback2 callback) {
        CameraUIFragment fragment = new CameraUIFragment();
        fragment.setIntent(intent);
        fragment.setCallback(callback);
        fragment.setFilterController(filterController);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public CameraUIFragment setCameraListener(PictureRatio listener) {
        cameraListener = listener;
        return this;
    }

    private boolean isBeautyGuideEnabled = false;
    public CameraUIFragment setKeepRecording(boolean isEnabled) {
        isBeautyGuideEnabled = isEnabled;
        return this;
    }

    public void setCallback(CameraCallback2 callback) {
        this.callback = callback;
    }

    public void setFilterController(FilterController filterController) {
        // An open filter fragment has its view disabled and is removed before the controller is
        // replaced.
        if (getFilterFragment() != null) {
            setFilterEnabledView(false);
            getFilterFragment().remove();
        }
        this.filterController = filterController;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    private FilterController filterController;
    private RegionInfo cameraConfig;

    private Intent intent;

    private boolean guidePending;

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            Logger.e("!! error");
            return false;
        }
        switch (view.getId()) {
            case R.id.btn_shot:
                if (callback != null) {
                    callback.onCaptureModeSelected(CaptureMode.VIDEO, true);
                    return true;
                }
                else {
                    new Throwable("callback is null");
                }
                break;
        }
        return false;
    }

    @Override
    protected void onClickView(final View view) {
        super.onClickView(view);

        // Clicks arriving mid-animation are dropped rather than queued.
        if (flashAnimationEnabled) return;

        if (isAnimating) return;


        if (view == null) {
            Logger.e("!! error");
            return;
        }


        // While the guide is visible, any click only tries to close it. guidePending is cleared
        // only when close() reports success.
        if (isGuideVisible()) {
            FragmentGuide fragment = getGuideFragment();
            if (fragment.close()) {
                guidePending = false;
            }
            return;
        }

        switch (view.getId()) {
            case R.id.filter_guide:
                showFilterSetting();
                break;
            case R.id.beauty_guide:
                setBottomBarVisible(true);
                break;
            case R.id.cykik_guide:
                setModeBarVisible(true);
                break;

            case R.id.btn_shot:
                dismissOverlays();
                break;
            case R.id.btn_filter:
                hideZoomPanel();

                break;
            case R.id.btn_change_ratio:
                setFilterListVisible(!isFilterListShown);
                break;

            case R.id.btn_filter_setting:
                showFilterSetting();
                break;

            case R.id.btn_filter_setting2:

                showFilterSetting();
                break;


            case R.id.btn_flash:
                if (callback != null) {
                    callback.onFlashClick();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case R.id.btn_timer:
                if (callback != null) {
                    callback.onTimerClick();
                } else {
                    new Throwable("callback is null");
                }

                break;
            case R.id.btn_brightness:
                if (callback != null) {
                    callback.onBrightnessClick();
                } else {
                    new Throwable("callback is null");
                }

                break;
            case R.id.btn_grid:
                if (callback != null) {
                    callback.onGridClick();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_sticker:
                setRecordingState(false);

                break;

            case R.id.btn_home:
                goHome();
                break;
            case R.id.btn_video_shot:
                handleShutterClick();
                break;

            case R.id.btn_setting:
                if (callback != null) {
                    callback.onSettingClick();
                }

            case R.id.btn_more:
                toggleMore(!isModeBarShown);
                break;

            case R.id.btn_switch_cam:
                onShutterClick();
                break;

            case R.id.btn_cykik:
                setModeBarVisible(!cykikExpanded);
                break;
            case R.id.btn_album:
                finishPhotoCapture(false);
                break;

            case R.id.btn_beauty:
                setBottomBarVisible(!beautyExpanded);
                break;

            case R.id.btn_show_result:
                if (callback != null) {
                    callback.onShowResultClick();
                }
                else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_touch_shot:
                if (callback != null) {
                    callback.onTouchShotClick();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case R.id.btn_random:
                if (callback != null) {
                    callback.onRandomClick();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_vignette:
                if (callback != null) {
                    callback.onVignetteClick();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case com.elvaren.android.engine.R.id.btn_ok:
                if (isSlidePanelShown) {
                    setSlidePanelVisible(false);
                }

                toggleTopButtons(true);

                if (callback != null) {
                    callback.onOkClick();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_agree:

                pauseCamera();
                break;
            case 2131296374:
                if (isSlidePanelShown) {
                    setSlidePanelVisible(false);
                }
                break;

            case R.id.btn_video_cancel:
                setSlidePanelVisible(!isSlidePanelShown);
                break;
            case R.id.btn_video_save:
                if (callback != null) {
                    callback.onVideoSaveClick();
                } else {
                    new Throwable("callback is null");
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        FrontFlashNotiFragment flashFragment = getFrontFlashNoti();
        if (flashFragment != null) {
            getFrontFlashNoti().remove();
            return true;
        }

        if (isGuideVisible()) {
            FragmentGuide fragment = getGuideFragment();
            if (fragment.close()) {
                guidePending = false;
            }
            return true;
        }

        if (isThirdHintShown) {
            setTimerTextVisible(false);
            return true;
        }

        if (isExposureShown) {
            setFirstHintVisible(false);
            return true;
        }

        if (beautyPanelOpen) {
            setSecondHintVisible(false);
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


        if (isSlidePanelShown) {
            setSlidePanelVisible(false);
            return true;
        }


        // The settings fragment gets the press first and is removed only if it did not use it.
        // Settings are checked before the filter fragment, so settings close first.
        if (getFilterSettingFragment() != null) {
            boolean hasTemplate = getFilterSettingFragment().onBackPressed();
            if (!hasTemplate) {
                getFilterSettingFragment().remove();
            }
            return true;
        }
        else if (getFilterFragment() != null) {
            // If the filter fragment does not use the press, the brightness seek bar is hidden
            // before the filter view is disabled and the fragment removed.
            boolean effect = getFilterFragment().onBackPressed();
            if (!effect) {
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
                setFilterEnabledView(false);
                getFilterFragment().remove();
            }
            return true;
        }


        // During recording or pause, back asks via the slide panel instead of leaving the screen.
        if (recordState != RecordState.IDLE) {
            setSlidePanelVisible(true);
            return true;
        }

        // In video mode, back scrolls the pager smoothly to page 0 instead of exiting.
        if (videoMode) {
            modePager.setCurrentItem(0, true);
            return true;
        }

        return isAnimating || super.onBackPressed();
    }

    private void goHome() {
        if (callback != null) callback.onHomeRequested();
    }


    private void toggleMore(final boolean show) {
        // Clicks are blocked from the start of the call. The flag is cleared in onAnimationEnd.
        isAnimating = true;
        // The filter list is closed before the more panel is shown or hidden.
        if (isFilterListShown) {
            setFilterListVisible(false);
        }

        if (moreLayout == null || rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        isModeBarShown = show;

        // GONE views are not laid out, so both views are first made INVISIBLE. This gives them a
        // size before the posted fade starts.
        if (arrowImage != null && arrowImage.getVisibility() == View.GONE) {
            arrowImage.setVisibility(View.INVISIBLE);
        }

        if (moreLayout.getVisibility() == View.GONE) {
            moreLayout.setVisibility(View.INVISIBLE);
        }

        // Posting runs the fade after the pending layout pass, once the views from above have been
        // measured.
        moreLayout.post(new Runnable() {
            @Override
            public void run() {
                moreLayout.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);

                final ConstraintSet set = new ConstraintSet();
                // Showing runs alpha 0→1 and hiding runs 1→0, over 250 ms.
                final ValueAnimator animator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
                animator.setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        // Cloning from the live layout on every frame means constraint changes
                        // made elsewhere during the fade are not overwritten.
                        set.clone(rootLayout);
                        set.setAlpha(moreLayout.getId(), value);
                        set.setAlpha(arrowImage.getId(), value);
                        set.applyTo(rootLayout);
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The field is read instead of show, so if a later call reopened the panel
                        // before this fade ended, it is not hidden.
                        if (!isModeBarShown && moreLayout != null) {
                            moreLayout.setVisibility(View.GONE);
                            arrowImage.setVisibility(View.GONE);
                        }

                        isAnimating = false;
                    }
                });

                animator.start();
            }
        });
    }

    private void toggleTopButtons(final boolean visible) {
        // Repeated calls with the current state do nothing and start no animation.
        if (topButtonsVisible == visible) {
            return;
        }

        // The state flag is stored before the null check, so it changes even when no fade can run.
        topButtonsVisible = visible;

        if (rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        final ConstraintSet set = new ConstraintSet();
        final ValueAnimator animator = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateTopButtonsAlpha(set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Enabled state changes only when the fade ends. Fading-in buttons stay disabled
                // until fully opaque, and fading-out ones stay clickable until fully transparent.
                if (moreButton != null) moreButton.setEnabled(visible);
                if (topLeftButton != null) topLeftButton.setEnabled(visible);
                if (bottomLeftButton != null) bottomLeftButton.setEnabled(visible);
                if (collageIconView != null) collageIconView.setEnabled(visible);
            }
        });

        animator.start();
    }

    /**
     * All four top buttons share the one animated alpha. Each frame re-clones the live layout.
     */
    private void updateTopButtonsAlpha(ConstraintSet set, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        set.clone(rootLayout);
        set.setAlpha(moreButton.getId(), value);
        set.setAlpha(topLeftButton.getId(), value);
        set.setAlpha(bottomLeftButton.getId(), value);
        set.setAlpha(collageIconView.getId(), value);
        set.applyTo(rootLayout);
    }

    private void toggleBottomButtons(final boolean visible) {
        // Same no-op rule as the top buttons: a matching state returns without animating.
        if (bottomButtonsVisible == visible) {
            return;
        }

        bottomButtonsVisible = visible;

        if (rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        final ConstraintSet set = new ConstraintSet();
        final ValueAnimator animator = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateBottomButtonsAlpha(set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // As with the top buttons, all six bottom buttons are enabled or disabled only at
                // the end of the fade.
                if (albumButton != null) albumButton.setEnabled(visible);
                if (filterButton != null) filterButton.setEnabled(visible);
                if (flashButton != null) flashButton.setEnabled(visible);
                if (videoShutter != null) videoShutter.setEnabled(visible);
                if (stickerButton != null) stickerButton.setEnabled(visible);
                if (bottomRightButton != null) bottomRightButton.setEnabled(visible);
            }
        });

        animator.start();
    }

    /**
     * The six bottom buttons, video shutter included, share one alpha value per frame.
     */
    private void updateBottomButtonsAlpha(ConstraintSet set, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        set.clone(rootLayout);
        set.setAlpha(albumButton.getId(), value);
        set.setAlpha(filterButton.getId(), value);
        set.setAlpha(flashButton.getId(), value);
        set.setAlpha(videoShutter.getId(), value);
        set.setAlpha(stickerButton.getId(), value);
        set.setAlpha(bottomRightButton.getId(), value);
        set.applyTo(rootLayout);
    }

    private void animateSettingPanel(final boolean show) {
        // The focus, exposure and hint texts are switched from GONE to VISIBLE here, but their
        // alpha is not animated by this method.
        if (focusText != null && focusText.getVisibility() == View.GONE) {
            focusText.setVisibility(View.VISIBLE);
        }

        if (exposureText != null && exposureText.getVisibility() == View.GONE) {
            exposureText.setVisibility(View.VISIBLE);
        }

        if (hintText != null && hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }


        final ConstraintSet set = new ConstraintSet();
        // The holder names are only keys for getAnimatedValue and are not view properties. Showing
        // runs pvh_a 0→1 and pvh_a2 0→0.5. Halfway through a show, the values are 0.5 and 0.25.
        final PropertyValuesHolder pvhAlphaA = PropertyValuesHolder.ofFloat("pvh_a", show ? 0.f : 1.f, show ? 1.f : 0.f);
        final PropertyValuesHolder pvhAlphaA2 = PropertyValuesHolder.ofFloat("pvh_a2", show ? 0.f : 0.5f, show ? 0.5f : 0.f);
        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhAlphaA, pvhAlphaA2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateSettingPanelAlpha(pvhAlphaA, pvhAlphaA2, set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The album button's enabled state is left unchanged here. Only the three fully
                // faded buttons follow show.
                if (stickerButton != null) stickerButton.setEnabled(show);
                if (filterButton != null) filterButton.setEnabled(show);
                if (bottomRightButton != null) bottomRightButton.setEnabled(show);
            }
        });

        animator.setDuration(300);
        animator.start();
    }

    // only alpha changes: the album button fades to half, the others fully
    private void updateSettingPanelAlpha(PropertyValuesHolder pvhAlphaA, PropertyValuesHolder pvhAlphaA2, ConstraintSet set,
            ValueAnimator animator) {
        final float alpha1 = (float) animator.getAnimatedValue(pvhAlphaA.getPropertyName());
        final float alpha2 = (float) animator.getAnimatedValue(pvhAlphaA2.getPropertyName());

        set.clone(rootLayout);
        set.setAlpha(albumButton.getId(), alpha2);
        set.setAlpha(stickerButton.getId(), alpha1);
        set.setAlpha(filterButton.getId(), alpha1);
        set.setAlpha(bottomRightButton.getId(), alpha1);
        set.applyTo(rootLayout);
    }

    /**
     * The direction is inverted relative to animateSettingPanel: show=true drives the holder from
     * 1 to 0.
     */
    private void animateHomePager(final boolean show) {
        if (focusText != null && focusText.getVisibility() == View.GONE) {
            focusText.setVisibility(View.VISIBLE);
        }

        if (exposureText != null && exposureText.getVisibility() == View.GONE) {
            exposureText.setVisibility(View.VISIBLE);
        }

        if (hintText != null && hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }


        final ConstraintSet set = new ConstraintSet();
        final PropertyValuesHolder pvhAlphaA = PropertyValuesHolder.ofFloat("pvh_a", show ? 1.f : 0.f, show ? 0.f : 1.f);

        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhAlphaA);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateHomePagerAlpha(pvhAlphaA, set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After show=true, the mode pager is disabled and GONE. After show=false, it is
                // enabled and visible again.
                if (modePager != null) {
                    modePager.setEnabled(!show);
                    modePager.setVisibility(show ? View.GONE : View.VISIBLE);
                }

                // The four bottom buttons end up enabled only when show is false.
                if (albumButton != null) albumButton.setEnabled(!show);
                if (stickerButton != null) stickerButton.setEnabled(!show);
                if (filterButton != null) filterButton.setEnabled(!show);
                if (bottomRightButton != null) bottomRightButton.setEnabled(!show);

                // The focus and exposure texts are enabled when show is true. When it is false,
                // they are disabled and set to GONE at the end. The hint text made visible above
                // is not touched again.
                if (focusText != null) {
                    focusText.setEnabled(show);
                    if (!show) {
                        focusText.setVisibility(View.GONE);
                    }
                }

                if (exposureText != null) {
                    exposureText.setEnabled(show);
                    if (!show) {
                        exposureText.setVisibility(View.GONE);
                    }
                }

            }
        });

        // This fade runs for 300 ms, matching animateSettingPanel.
        animator.setDuration(300);
        animator.start();
    }

}
