package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.image.GalleryLoader;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Camera screen controls: shot buttons, flash, grid and ratio icons, collage overlay, zoom, filter
 * panel and the transient labels drawn over the preview. Most view fields are null-checked because
 * these methods can run before the views are bound.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {

    public static String TAG = "CameraUIFragment";
    private ScaleImageView modeButton;
    private ScaleImageView albumButton;
    private ScaleImageView filterButton;
    private ScaleImageView blingButton;

    private TextView filterLabelText;
    private TextView filterLabelSubText;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout filterFavorLayout;
    private TextView filterFavorText;
    private ScaleTextView labelTextView;
    private ScaleTextView conshotTextView;
    private ScaleTextView gridButton;
    private ScaleTextView flashButton2;
    private RotateTextView rotateTextView;
    private NumberSeekbar seekBar;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Animation blinkAnimation;


    private CollagueIconView collageIconView;
    private CollageView collageView;
    private RatioAdapter collageHelper;
    private FilterController filterController;
    private RegionInfo cameraConfig;
    private PictureRatio cameraListener = null;
    private int collageCount = 0;

    private boolean beautyExpanded = false;
    private boolean cykikExpanded = false;
    private boolean isExposureShown = false;
    private boolean beautyPanelOpen = false;
    private boolean isThirdHintShown = false;
    private boolean isDarkUi = false;
    private boolean videoMode = false;
    private boolean captureInProgress = false;
    private boolean isGuideShown = false;
    private boolean hasNewAlbumItem = false;
    private boolean hintShown = false;

    private TouchableViewPager modePager;

    private float zoomScale = 1.0f;
    private boolean zoomEnabled;
    private int maxZoomLevel;
    private int zoomLevel = 0;
    private ZoomView zoomView;

    private Disposable albumDisposable;
    private int backCount;
    private int frontCount;
    private boolean filterSelected;
    private FragmentGuide.GuideState guideCallback;

    private AnimatorSet animatorSet;
    private AnimatorSet delayedAnimatorSet;
    private ObjectAnimator alphaInAnimator;
    private ObjectAnimator alphaOutAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator flashSlideAnimator;
    private ObjectAnimator focusAnimator;
    private boolean flashAnimationEnabled;
    private ObjectAnimator flashAnimator;
    private ObjectAnimator hintAnimator;
    private ValueAnimator zoomAnimator;

    private boolean isCapturing;

    /**
     * Grid state codes: -1 shows the plain grid icon dimmed to 0.4, 0 shows it at full alpha, and
     * 1 switches to the circle icon. Any other value leaves the button unchanged.
     */
    private void setGridMode(int state) {
        if (getContext() == null) return;
        Context context = getContext();
        switch (state) {
            case -1:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid), null, null);
                    gridButton.setAlpha(0.4f);
                }
                break;
            case 0:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid), null, null);
                    gridButton.setAlpha(1.0f);
                }
                break;
            case 1:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid_circle), null, null);
                    gridButton.setAlpha(1.0f);
                }
                break;
        }
    }

    /**
     * OFF is the only mode drawn dimmed. Values not listed leave the button unchanged.
     */
    private void setFlashMode(FlashMode state, boolean fromPickerSetting) {
        if (getContext() == null) return;
        Context context = getContext();
        if (flashButton2 != null) {
            switch (state) {
                case OFF:
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash), null, null);
                    flashButton2.setAlpha(0.4f);
                    break;
                case AUTO:
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash_auto), null, null);
                    flashButton2.setAlpha(1.0f);
                    break;
                case TORCH:
                    // The notice appears only when torch is picked from the settings picker, not
                    // when a saved state is re-applied.
                    if (fromPickerSetting) {
                        showFrontFlashNoti();
                    }
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash_torch), null, null);
                    flashButton2.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }

    private void showFrontFlashNoti() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The preference defaults to true, so the notice shows on every torch pick until
            // "front_flash_noti" is stored as false. Below Android O it never shows.
            boolean shown = getPref().getBoolean("front_flash_noti", true);
            if (shown) {
                FrontFlashNotiFragment frontFlashNotiFragment = FrontFlashNotiFragment.newInstance();
                frontFlashNotiFragment.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissFrontFlashNoti(frontFlashNotiFragment, v);
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.frame_noti, frontFlashNotiFragment, FrontFlashNotiFragment.class.getSimpleName()).commit();
            }
        }
    }

    private static void dismissFrontFlashNoti(FrontFlashNotiFragment fragment, View v) {
        fragment.remove();
    }

    private FrontFlashNotiFragment getFrontFlashNoti() {
        return (FrontFlashNotiFragment) getChildFragmentManager().findFragmentByTag(FrontFlashNotiFragment.class.getSimpleName());
    }

    /**
     * The six animators are built once and reused on every call; only the AnimatorSet is new each
     * time. Phase one fades the label in with a 0.8 → 1.1 → 1 pop over 350 ms.
     */
    private void startButtonAnimation() {

        animatorSet = new AnimatorSet();

        if (alphaInAnimator == null) {
            alphaInAnimator = ObjectAnimator.ofFloat(rotateTextView, "alpha", 0f, 1f);
        }

        if (alphaOutAnimator == null) {
            alphaOutAnimator = ObjectAnimator.ofFloat(rotateTextView, "alpha", 1f, 0f);
        }

        if (scaleXAnimator == null) {
            scaleXAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleX", 0.8f, 1.1f, 1f);
        }

        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleY", 0.8f, 1.1f, 1f);
        }

        if (flashSlideAnimator == null) {
            flashSlideAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleX", 1f, 1.1f);
        }

        if (focusAnimator == null) {
            focusAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleY", 1f, 1.1f);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (flashAnimationEnabled) {
                    delayedAnimatorSet = new AnimatorSet();
                    // Phase two runs only when flashAnimationEnabled is true. It fades out while
                    // scaling 1 → 1.1, so the whole cycle takes 350 + 300 delay + 350 = 1000 ms.
                    delayedAnimatorSet.setDuration(350).playTogether(alphaOutAnimator, flashSlideAnimator, focusAnimator);
                    delayedAnimatorSet.setStartDelay(300);
                    delayedAnimatorSet.start();
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.setDuration(350).playTogether(alphaInAnimator, scaleXAnimator, hideAnimator);
        animatorSet.start();
    }

    private void setConshotState(boolean isFromExif, boolean isConshotOn) {
        if (isConshotOn) {
            conshotTextView.setAlpha(1.0f);
        } else {
            conshotTextView.setAlpha(0.4f);
        }
        // Toast only on a user toggle. State restored with isFromExif true updates the alpha
        // silently.
        if (!isFromExif) {
            showToast(isConshotOn ? getString(R.string.camera_conshot_off) : getString(R.string.camera_conshot));
        }
    }

    /**
     * The button's tag marks selfie mode: non-null means selfie, null means not. With no Activity
     * attached, the previous tag is kept.
     */
    private void setFlashModeWithTag(FlashMode state, boolean isSelfie, boolean fromPickerSetting) {
        if (isSelfie) {
            if (flashButton2 != null)
                flashButton2.setTag(new Object());
        } else {
            if (flashButton2 != null)
                if (getActivity() != null)
                    flashButton2.setTag(null);
        }
        setFlashMode(state, fromPickerSetting);
    }

    /**
     * Collapses whichever panels and hints are open before the new filter name is announced, so
     * the label is not covered.
     */
    public void applyFilterState(FilterItem filterItem) {
        if (beautyExpanded) {
            setModeBarVisible(false);
        }
        if (cykikExpanded) {
            setBottomBarVisible(false);
        }
        if (isExposureShown) {
            setFirstHintVisible(false);
        }
        if (isThirdHintShown) {
            setTimerTextVisible(false);
        }
        if (beautyPanelOpen) {
            setSecondHintVisible(false);
        }
        if (seekBar != null)
            seekBar.setValue(filterItem.getValue());
        showShotMode(filterItem.getName(), filterItem.getSubName());
    }

    private void setLabelAlpha(boolean isSelfie) {
        if (labelTextView != null) {
            if (isSelfie) {
                labelTextView.setAlpha(1f);
            } else {
                labelTextView.setAlpha(0.4f);
            }
        }
    }


    /**
     * A null collage means plain ratio mode. The ratio icon and the helper's ratio code follow
     * cameraListener: PIC_1X1 → 2, PIC_4X3 → 1, PIC_FULL → 0.
     */
    private void setCollageInfo(RegionInfo collage) {
        if (collage != null) {
            int radiusDim = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(52.0f);
            collageIconView.setCollague(collage, radiusDim, 0, 0);
        } else {
            collageIconView.setCollague(null, 0, 0, 0);
            if (cameraListener == PictureRatio.PIC_1X1) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_1x1);
                if (collageHelper != null) {
                    collageHelper.setRatio(2);
                }
            } else if (cameraListener == PictureRatio.PIC_4X3) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_3x4);
                if (collageHelper != null) {
                    collageHelper.setRatio(1);
                }
            } else if (cameraListener == PictureRatio.PIC_FULL) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_full);
                if (collageHelper != null) {
                    collageHelper.setRatio(0);
                }
            }
        }


        // Reference comparison, so re-applying the same RegionInfo counts as unchanged.
        boolean hasChanged = cameraConfig != collage;

        cameraConfig = collage;
        if (cameraConfig != null) {
            // collageCount bounds the selectable positions in onCollageEvent. For example, 4
            // regions allow positions 0–3.
            collageCount = cameraConfig.regions.size();
        } else {
            collageCount = 0;
        }
        if (hasChanged) {
            if (modePager != null) {
                // The mode pager stays hidden while a capture is running, the guide is shown or a
                // collage is active.
                if (captureInProgress || isGuideShown  || cameraConfig != null) {
                    modePager.setVisibility(View.GONE);
                } else {
                    modePager.setVisibility(View.VISIBLE);
                }
            }
        }

        // Regardless of hasChanged, the collage overlay and pager visibility are brought in line
        // with the current collage, except during capture or guide.
        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getActivity());
        if (collage == null) {
            collageView.setVisibility(View.GONE);
            if (!captureInProgress && !isGuideShown) {
                if (modePager != null) {
                    modePager.setVisibility(View.VISIBLE);
                }
            }
        } else {
            collageView.setCollague(collage, (int) layoutManager.dpToPx(54.0f));
            collageView.setVisible(true);
            collageView.setVisibility(View.VISIBLE);
            if (!captureInProgress && !isGuideShown) {
                if (modePager != null) {
                    modePager.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onCollageEvent(CameraEvents.CollageEvent event) {
        // Positions at or past collageCount are ignored, so the highlight never points outside the
        // current layout.
        if (event.getPosition() < collageCount) {
            if (collageView != null) {
                collageView.setSelPosition(event.getPosition());
                collageView.invalidate();
            }
        }
        // RESET re-applies cameraConfig to restore the overlay and pager. Other states count a new
        // shot and flag the album icon.
        if (event.getState() == CollageState.RESET) {
            isCapturing = false;
            toggleTopButtons(true);
            setCollageInfo(cameraConfig);
        } else {
            if (AppSettings.isVideoMode) {
                backCount++;
            }
            backCount++;
            setAlbumIcon(true);

            // FIRST disables the top buttons for the rest of the sequence, and LAST re-enables
            // them. Middle states leave them as they are.
            if (event.getState() == CollageState.LAST) {
                isCapturing = true;
                toggleTopButtons(true);
            } else {
                if (event.getState() == CollageState.FIRST) {
                    toggleTopButtons(false);
                }
            }
        }
    }


    /**
     * Runs only outside capture and guide, and only when both storage permissions are granted.
     * Otherwise the album icon is left unchanged.
     */
    private void loadAlbumUpdates() {
        if (!captureInProgress && !isGuideShown)
            if (checkPermissionOnly(new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            })) {
                // onError is empty, so a failed count leaves the icon unchanged. This path only
                // ever sets the "new" flag and never clears it.
                Completable.create(emitter -> queryAlbumCounts(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Logger.e("get album new data update ui newPhoto : " + backCount + " newVideo : " + frontCount);

                        // backCount holds new images and frontCount new videos. The count that
                        // matters follows the current photo or video mode.
                        if (backCount > 0 && !videoMode) {
                            setAlbumIcon(true);
                        } else {
                            if (frontCount > 0 && videoMode) {
                                setAlbumIcon(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
    }

    /**
     * Times are in seconds: for example, 5,250 ms becomes 5 s. Images and videos without a saved
     * time share one baseline, "defDate2", written once on the first run. Only media added after
     * that point is counted. When getPref() is null, the counts keep their previous values.
     */
    private void queryAlbumCounts(CompletableEmitter emitter) throws Exception {
        if (getPref() != null) {
            Logger.e("get album new data start " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
            long defLastDate = -1;
            long lastImageDate = getPref().getLong("lastImageDate2", -1);
            long lastVideoDate = getPref().getLong("lastVideoDate2", -1);
            if (lastImageDate == -1) {
                defLastDate = getPref().getLong("defDate2", -1);
                if (defLastDate == -1) {
                    defLastDate = System.currentTimeMillis() / 1000;
                    getPref().edit().putLong("defDate2", defLastDate).apply();
                }
                lastImageDate = defLastDate;
            }
            if (lastVideoDate == -1) {
                defLastDate = getPref().getLong("defDate2", -1);
                if (defLastDate == -1) {
                    defLastDate = System.currentTimeMillis() / 1000;
                    getPref().edit().putLong("defDate2", defLastDate).apply();
                }
                lastVideoDate = defLastDate;
            }
            backCount = GalleryLoader.countItemsSince(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastImageDate);
            frontCount = GalleryLoader.countItemsSince(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastVideoDate);
        }
        emitter.onComplete();
    }

    private void showGreeting(boolean isSelfieMode) {
        if (filterFavorLayout == null) return;

        if (isSelfieMode) {
            if (filterFavorText != null) filterFavorText.setText("Hello, ");
        } else {
            if (filterFavorText != null) filterFavorText.setText("Bye, ");
        }

        // Stops any view Animation on bottomPanel, such as the blink from showShotModeHint, before
        // the greeting plays.
        if (bottomPanel != null && bottomPanel.getAnimation() != null) {
            bottomPanel.clearAnimation();
        }

        if (flashAnimator == null) {
            filterFavorLayout.setVisibility(View.VISIBLE);

            // Five keyframes over 1000 ms give 250 ms per step: fade in to 250 ms, hold until 750
            // ms, then fade out. The start alpha is read only when the animator is first built,
            // and later calls replay from that captured value.
            flashAnimator = ObjectAnimator.ofFloat(filterFavorLayout, View.ALPHA, filterFavorLayout.getAlpha(), 1f,
                    1f, 1f, 0.0f);

            flashAnimator.setDuration(1000);

            flashAnimator.addListener(new AnimatorListenerAdapter()

            {
                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);
                    if (filterFavorLayout != null)
                        filterFavorLayout.setVisibility(View.GONE);

                }
            });

            flashAnimator.start();
        } else {

            filterFavorLayout.setVisibility(View.VISIBLE);
            flashAnimator.start();

        }
    }

    /**
     * Expects filterLabelText, filterLabelSubText and bottomPanel to be bound. The sub label is
     * hidden for a null or empty value.
     */
    private void showShotMode(String shotMode, String camFreemodeState) {
        // Label shows the shot mode
        filterLabelText.setText(shotMode);
        
        // Sub label shows camFreemodeState in parentheses if available
        if (camFreemodeState != null && !camFreemodeState.isEmpty()) {
            String subText = "(" + camFreemodeState + ")";
            filterLabelSubText.setText(subText);
            filterLabelSubText.setVisibility(View.VISIBLE);
        } else {
            filterLabelSubText.setVisibility(View.GONE);
        }

        // Same 250 ms keyframe timing as the greeting. On end the panel is set GONE.
        if (hintAnimator == null) {
            hintAnimator = ObjectAnimator.ofFloat(bottomPanel, View.ALPHA, bottomPanel.getAlpha(), 1f,
                    1f, 1f, 0.0f);

            hintAnimator.setDuration(1000);
            hintAnimator.addListener(new AnimatorListenerAdapter()

            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (bottomPanel != null)
                        bottomPanel.setVisibility(View.GONE);

                }
            });
        } else {
            // cancel() also fires onAnimationEnd, which sets the panel GONE. VISIBLE must
            // therefore be set after the cancel, as below.
            if (hintAnimator.isRunning()) {
                hintAnimator.cancel();
            }
        }

        bottomPanel.setVisibility(View.VISIBLE);
        hintAnimator.start();
    }

    private void showShotModeHint() {
        if (bottomPanel == null) return;

        // Show "Photo" or "Video" mode
        if (filterLabelText != null)
            filterLabelText.setText(videoMode ? R.string.camera_shot_mode_video : R.string.camera_shot_mode_photo);
        if (filterLabelSubText != null)
            filterLabelSubText.setVisibility(View.GONE);
        
        // Alpha is reset because hintAnimator may have left the panel at 0.
        bottomPanel.setAlpha(1f);
        bottomPanel.setVisibility(View.VISIBLE);
        hintShown = true;

        // Cancel and clear before starting, so the blink restarts from its first frame instead of
        // continuing an earlier run.
        blinkAnimation.cancel();
        bottomPanel.clearAnimation();

        bottomPanel.startAnimation(blinkAnimation);
    }

    private void setAlbumIcon(boolean newItem) {
        hasNewAlbumItem = newItem;
        if (albumButton != null) {
            if (hasNewAlbumItem) {
                // isDarkUi picks the white ("w") or black ("b") icon variant.
                albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w_new : R.drawable.camera_btn_album_b_new);
            } else {
                albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w : R.drawable.camera_btn_album_b);
            }
        }
    }

    private void setBlingIcon(boolean kiss) {
        if (blingButton == null) return;
        if (kiss) {
            blingButton.setImageResource(R.drawable.camera_btn_bling_on);
        } else {
            // PIC_FULL uses the white off icon and the other ratios use the black one. Values not
            // listed leave the icon unchanged.
            switch (cameraListener) {
                case PIC_1X1:
                case PIC_4X3:
                    blingButton.setImageResource(R.drawable.camera_btn_bling_off_b);
                    break;
                case PIC_FULL:
                    blingButton.setImageResource(R.drawable.camera_btn_bling_off_w);
                    break;
            }
        }
    }


    private void onZoomLimit(CameraEvents.ZoomLimit event) {
        maxZoomLevel = event.getMaxZoom();
        // A max of 0 is ignored and leaves the zoom state as it was. A nonzero limit resets zoom
        // to scale 1.0 at level 0.
        if (maxZoomLevel != 0) {
            zoomEnabled = true;
            zoomScale = 1.0f;
            zoomLevel = 0;
            if (zoomView != null) {
                zoomView.setMaxZoom(maxZoomLevel);
                zoomView.setMaxRectSize(AppSettings.screenPoint.x);
                zoomView.setZoomLevel(zoomLevel);
            }
        }
    }


    private void setFilterIcon(boolean showNew) {
        filterSelected = showNew;
        if (filterButton != null) {
            if (filterSelected) {
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w_new : R.drawable.camera_btn_filter_b_new);
            } else {
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w : R.drawable.camera_btn_filter_b);
            }
        }
    }


    private void openFilter(boolean fullScreen) {
        // Only one filter panel at a time. A repeated call while it is attached does nothing.
        if (getFilterFragment() != null) {
            return;
        }
        // Analytics failures are swallowed so they cannot stop the panel from opening.
        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("filter_click", AnalyticsTracker.EventType.ACTION, "click_source", "camera");
        } catch (Exception ignored) {
        }

        animateControlsVisibility(true);

        // The "FilterFragment" tag must match the one used in getFilterFragment. The last argument
        // is true only for PIC_FULL.
        getChildFragmentManager().beginTransaction().add(R.id.frame_filter, FilterFragment.Factory.newInstance(filterController, new FilterFragment.FilterCallback() {
            @Override
            public void onClose() {
                showToast(true, getString(R.string.problem_retry));

                if (getFilterFragment() != null) {
                    animateControlsVisibility(false);
                    getFilterFragment().remove();
                }
            }

            @Override
            public void onAddClick() {
                showToast(getString(R.string.filter_favor_explain_way));
            }

            @Override
            public void onEditClick() {

            }

        }, cameraListener == PictureRatio.PIC_FULL ? true :
                false), "FilterFragment").commitAllowingStateLoss();
        setSeekBarVisible(true);
    }

    /**
     * Any exception is treated as "not attached" and returns null.
     */
    private FilterFragment getFilterFragment() {
        try {
            return (FilterFragment) getChildFragmentManager().findFragmentByTag("FilterFragment");
        } catch (Exception e) {
            return null;
        }
    }

    private enum RecordState {RECORDING, PAUSED, IDLE}
}
