package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TouchableViewPager;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;

public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {
    public static String TAG = "CameraUIFragment";

    /**
     * fs drives the album, sticker, filter, switch-camera and pager controls, while the focus,
     * exposure and hint texts take 1 - fs. At fs 0.3 the first group gets 0.3 and the texts get
     * 0.7.
     */
    private void applyModeSwitchFrame(PropertyValuesHolder scale, ConstraintSet constraintSet, ValueAnimator valueAnimator) {
        float fs = (float) valueAnimator.getAnimatedValue(scale.getPropertyName());
        constraintSet.clone(rootLayout);
        constraintSet.setAlpha(albumButton.getId(), fs);
        constraintSet.setAlpha(stickerButton.getId(), fs);
        constraintSet.setAlpha(filterButton.getId(), fs);
        constraintSet.setAlpha(switchCameraButton.getId(), fs);
        constraintSet.setAlpha(modePager.getId(), fs);
        constraintSet.setAlpha(focusText.getId(), 1 - fs);
        constraintSet.setAlpha(exposureText.getId(), 1 - fs);
        constraintSet.setAlpha(hintText.getId(), 1 - fs);
        constraintSet.applyTo(rootLayout);
    }


    private AnimatorSet animatorSet;

    private void animateControlsVisibility(final boolean show) {
        if (rootLayout != null) {
            // These three buttons are GONE while hidden. They are made VISIBLE before the
            // animation so the frames can fade them in, and they are set GONE again only after a
            // hide has finished.
            if (blingButton != null && blingButton.getVisibility() == View.GONE) {
                blingButton.setVisibility(View.VISIBLE);
            }
            if (beautyButton != null && beautyButton.getVisibility() == View.GONE) {
                beautyButton.setVisibility(View.VISIBLE);
            }
            if (addFilterButton != null && addFilterButton.getVisibility() == View.GONE) {
                addFilterButton.setVisibility(View.VISIBLE);
            }
            final CameraLayoutManager manager = CameraLayoutManager.getInstance2(getActivity());
            final ConstraintSet set = new ConstraintSet();
            // With show true, the controls move from 0 to dpToPx(50), shrink from 1 to 0.8, and
            // alpha runs from 1 to 0. With show false, each range runs backwards. The end scale,
            // 0.8 or 1, is the same as sxy set in onAnimationEnd.
            final PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("pvh_ty", show ? 0 : manager.dpToPx(50), show ? manager.dpToPx(50) : 0);
            final PropertyValuesHolder scaleXY = PropertyValuesHolder.ofFloat("pvh_sxy", show ? 1f : 0.8f, !show ? 1f : 0.8f);
            final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("pvh_a", show ? 1f : 0f, !show ? 1f : 0f);
            final ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(scaleXY, ty, alpha);
            valueAnimator.addUpdateListener(a -> applyControlsAnimationFrame(ty, scaleXY, alpha, set, a));

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;

                    // Resting scale after the animation is 0.8 when shown and 1 when hidden. sxy2
                    // is 0.1 lower in each case, at 0.7 and 0.9.
                    float sxy = show ? 0.8f : 1f;
                    float sxy2 = show ? 0.7f : 0.9f;
                    if (modePager != null) {
                        // The mode pager stays disabled while the alternate controls are shown.
                        modePager.setEnabled(!show);
                    }
                    if (flashButton != null) {
                        flashButton.setDefaultScale(sxy);
                        flashButton.setTargetScale(sxy2);
                    }
                    if (albumButton != null) {
                        albumButton.setDefaultScale(sxy);
                        albumButton.setTargetScale(sxy2);
                        // During recording, the album button's enabled state is left as it is.
                        if (recordState == RecordState.IDLE) {
                            albumButton.setEnabled(!show);
                        }
                    }
                    if (stickerButton != null) {
                        stickerButton.setDefaultScale(sxy);
                        stickerButton.setTargetScale(sxy2);
                        stickerButton.setEnabled(!show);
                    }
                    if (filterButton != null) {
                        filterButton.setDefaultScale(sxy);
                        filterButton.setTargetScale(sxy2);
                        filterButton.setEnabled(!show);
                    }
                    if (switchCameraButton != null) {
                        switchCameraButton.setDefaultScale(sxy);
                        switchCameraButton.setTargetScale(sxy2);
                    }
                    if (beautyButton != null) {
                        beautyButton.setDefaultScale(sxy);
                        beautyButton.setTargetScale(sxy2);
                        beautyButton.setEnabled(show);
                        if (!show) {
                            beautyButton.setVisibility(View.GONE);
                        }
                    }
                    if (addFilterButton != null) {
                        addFilterButton.setDefaultScale(sxy);
                        addFilterButton.setTargetScale(sxy2);
                        addFilterButton.setEnabled(show);
                        if (!show) {
                            addFilterButton.setVisibility(View.GONE);
                        }
                    }
                    if (blingButton != null) {
                        blingButton.setDefaultScale(sxy);
                        blingButton.setTargetScale(sxy2);
                        blingButton.setEnabled(show);
                        if (!show) {
                            blingButton.setVisibility(View.GONE);
                        }
                    }
                    if (show) {
                        // Shows at most one first-run guide, each only until it has been seen once.
                        if (!isGuideShown) {
                            // The filter-setting guide goes first. The beauty guide comes next if
                            // isBeautyGuideEnabled, otherwise the cykik guide. Each key defaults
                            // to true and is written false as its guide is shown, so it stays off
                            // on later runs.
                            if (null != getPref() && getPref().getBoolean("filter_setting_guide", true) && !guideShownOnce) {
                                guideShownOnce = true;
                                setTimerTextVisible(true);
                                getPref().edit().putBoolean("filter_setting_guide", false).apply();
                            } else if (isBeautyGuideEnabled) {
                                if (null != getPref() && getPref().getBoolean("beauty_guide", true) && !guideShownOnce) {
                                    guideShownOnce = true;
                                    setSecondHintVisible(true);
                                    getPref().edit().putBoolean("beauty_guide", false).apply();
                                }
                            } else {
                                if (null != getPref() && getPref().getBoolean("cykik_guide", true) && !guideShownOnce) {
                                    guideShownOnce = true;
                                    setFirstHintVisible(true);
                                    getPref().edit().putBoolean("cykik_guide", false).apply();
                                }
                            }
                        }
                    } else {
                        // isExposureShown is set by setFirstHintVisible and beautyPanelOpen by
                        // setSecondHintVisible, so each check here closes the hint it tracks.
                        if (isExposureShown) {
                            setFirstHintVisible(false);
                        }
                        if (beautyPanelOpen) {
                            setSecondHintVisible(false);
                        }
                        if (isThirdHintShown) {
                            setTimerTextVisible(false);
                        }
                    }

                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.start();
            // Set after start(). The end listener sets it back to false after 300 ms.
            isAnimating = true;
        } else {
            new Throwable("view is null");
        }
    }

    private void applyControlsAnimationFrame(PropertyValuesHolder ty, PropertyValuesHolder pvsxy, PropertyValuesHolder pvsa, ConstraintSet constraintSet, ValueAnimator valueAnimator) {
        float ts = (float) valueAnimator.getAnimatedValue(ty.getPropertyName());
        float sxy = (float) valueAnimator.getAnimatedValue(pvsxy.getPropertyName());
        float alpha = (float) valueAnimator.getAnimatedValue(pvsa.getPropertyName());
        constraintSet.clone(rootLayout);
        // Every button receives the same sxy twice, so all of them scale in step.
        constraintSet.setScaleX(flashButton.getId(), sxy);
        constraintSet.setScaleY(flashButton.getId(), sxy);
        constraintSet.setScaleX(videoShutter.getId(), sxy);
        constraintSet.setScaleY(videoShutter.getId(), sxy);
        constraintSet.setScaleX(albumButton.getId(), sxy);
        constraintSet.setScaleY(albumButton.getId(), sxy);
        constraintSet.setScaleX(stickerButton.getId(), sxy);
        constraintSet.setScaleY(stickerButton.getId(), sxy);
        constraintSet.setScaleX(filterButton.getId(), sxy);
        constraintSet.setScaleY(filterButton.getId(), sxy);
        constraintSet.setScaleX(switchCameraButton.getId(), sxy);
        constraintSet.setScaleY(switchCameraButton.getId(), sxy);
        constraintSet.setScaleX(beautyButton.getId(), sxy);
        constraintSet.setScaleY(beautyButton.getId(), sxy);
        constraintSet.setScaleX(addFilterButton.getId(), sxy);
        constraintSet.setScaleY(addFilterButton.getId(), sxy);
        constraintSet.setScaleX(blingButton.getId(), sxy);
        constraintSet.setScaleY(blingButton.getId(), sxy);

        constraintSet.setAlpha(modePager.getId(), alpha);
        constraintSet.setAlpha(focusText.getId(), alpha);
        constraintSet.setAlpha(exposureText.getId(), alpha);
        constraintSet.setAlpha(filterButton.getId(), alpha);
        // While recording, the album button only fades out, never back in.
        if (recordState != RecordState.IDLE) {
            if (alpha <= 0.5f) {
                // With show false, alpha rises from 0 to 1, so the album button is updated only up
                // to 0.5 and keeps its last value at or below it.
                constraintSet.setAlpha(albumButton.getId(), alpha);
            }
        } else {
            constraintSet.setAlpha(albumButton.getId(), alpha);
        }
        constraintSet.setAlpha(stickerButton.getId(), alpha);
        // The beauty, add-filter and bling buttons take 1 - alpha, so they appear as the main
        // controls fade. At alpha 0.25 the main set is at 0.25 and these three are at 0.75.
        constraintSet.setAlpha(beautyButton.getId(), 1 - alpha);
        constraintSet.setAlpha(addFilterButton.getId(), 1 - alpha);
        constraintSet.setAlpha(blingButton.getId(), 1 - alpha);

        // All nine buttons get the same ts, and so do the guide texts and tails below, so both
        // groups move by the same amount, up to dpToPx(50).
        constraintSet.setTranslationY(flashButton.getId(), ts);
        constraintSet.setTranslationY(videoShutter.getId(), ts);
        constraintSet.setTranslationY(albumButton.getId(), ts);
        constraintSet.setTranslationY(stickerButton.getId(), ts);
        constraintSet.setTranslationY(filterButton.getId(), ts);
        constraintSet.setTranslationY(switchCameraButton.getId(), ts);
        constraintSet.setTranslationY(beautyButton.getId(), ts);
        constraintSet.setTranslationY(addFilterButton.getId(), ts);
        constraintSet.setTranslationY(blingButton.getId(), ts);

        constraintSet.setTranslationY(cykikGuideText.getId(), ts);
        constraintSet.setTranslationY(beautyGuideText.getId(), ts);
        constraintSet.setTranslationY(filterGuideText.getId(), ts);
        constraintSet.setTranslationY(filterSettingTail.getId(), ts);
        constraintSet.setTranslationY(beautyTail.getId(), ts);
        constraintSet.setTranslationY(cykikTail.getId(), ts);

        constraintSet.applyTo(rootLayout);
    }

    /**
     * Only IDLE is compared against here. RECORDING and PAUSED both count as not idle.
     */
    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }

    /**
     * Set true when a panel, slide or control animation starts, and false in that animation's end
     * listener.
     */
    private boolean isAnimating;
    private boolean isModeBarShown = false;
    private boolean isFilterListShown = false;
    private boolean beautyExpanded = false;
    private boolean cykikExpanded = false;
    private boolean brightnessShown = false;
    private boolean isExposureShown = false;
    private boolean beautyPanelOpen = false;
    private boolean isThirdHintShown = false;
    private boolean isSlidePanelShown = false;
    private boolean isGuideShown = false;
    /**
     * When true, setModeBarVisible returns without doing anything.
     */
    private boolean isInputLocked = false;
    private boolean isBeautyGuideEnabled = false;
    private boolean guideShownOnce = false;
    private boolean isFilterApplied = false;
    private RecordState recordState = RecordState.IDLE;
    private io.reactivex.disposables.Disposable albumDisposable;
    private ObjectAnimator flashAnimator;
    private ValueAnimator zoomAnimator;
    private RegionInfo cameraConfig;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private ConstraintLayout rootLayout;
    private VideoShutterView videoShutter;
    private ScaleImageView flashButton;
    private ScaleImageView filterButton;
    private ScaleImageView switchCameraButton;
    private ScaleImageView beautyButton;
    private ScaleImageView addFilterButton;
    private ScaleImageView blingButton;
    private ScaleImageView albumButton;
    private ScaleImageView stickerButton;
    private TouchableViewPager modePager;
    private ScaleTextView focusText;
    private ScaleTextView exposureText;
    private TextView hintText;
    private ConstraintLayout bottomLayout;
    private NumberSeekbar seekBar;
    private ConstraintLayout beautyLayout;
    private ConstraintLayout cykikLayout;
    private ScaleImageView panelToggleA;
    private ScaleImageView okButton;
    private TextView cykikGuideText;
    private ImageView cykikTail;
    private TextView beautyGuideText;
    private ImageView beautyTail;
    private TextView filterGuideText;
    private ImageView filterSettingTail;

    private void setBottomBarVisible(boolean show) {
        // Whether showing or hiding, every other open panel and hint is closed first, so only this
        // panel changes afterwards.
        if (cykikExpanded) {
            setModeBarVisible(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
        }
        if (isModeBarShown) {
            toggleMore(false);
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
        // Cleared by the fade's end listener.
        isAnimating = true;
        beautyExpanded = show;
        if (show) {
            if (beautyLayout != null) {
                beautyLayout.setVisibility(View.VISIBLE);
                beautyLayout.clearAnimation();
                // Alpha is reset before each fade, so a fade always covers the full 0 to 1 range,
                // or 1 to 0, over 300 ms, even if an earlier fade was still running.
                beautyLayout.setAlpha(0f);
                beautyLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                }).start();
                // The seek bar is hidden while this panel is open. It is brought back on close
                // unless a filter is applied.
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
            }
        } else {
            if (beautyLayout != null) {
                beautyLayout.clearAnimation();
                beautyLayout.setAlpha(1f);
                beautyLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (beautyLayout != null) {
                            beautyLayout.setVisibility(View.GONE);
                        }
                        isAnimating = false;
                    }
                }).start();
                if (!isFilterApplied) {
                    setSeekBarVisible(true);
                }
            }
        }
    }

    private void setModeBarVisible(boolean show) {
        // Nothing happens while input is locked, not even the closing of other panels.
        if (isInputLocked) {
            return;
        }
        // Mirrors setBottomBarVisible: every other panel and hint is closed before this panel
        // changes.
        if (beautyExpanded) {
            setBottomBarVisible(false);
        }
        if (isModeBarShown) {
            toggleMore(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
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

        isAnimating = true;
        cykikExpanded = show;
        if (show) {
            if (isExposureShown) {
                setFirstHintVisible(false);
            }
            if (isThirdHintShown) {
                setTimerTextVisible(false);
            }
            if (beautyPanelOpen) {
                setSecondHintVisible(false);
            }
            if (cykikLayout != null) {
                cykikLayout.setVisibility(View.VISIBLE);
                cykikLayout.clearAnimation();
                cykikLayout.setAlpha(0f);
                cykikLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                }).start();
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
            }
        } else {
            if (cykikLayout != null) {
                cykikLayout.clearAnimation();
                cykikLayout.setAlpha(1f);
                cykikLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (cykikLayout != null) {
                            cykikLayout.setVisibility(View.GONE);
                        }
                        isAnimating = false;
                    }
                }).start();
                if (!isFilterApplied) {
                    setSeekBarVisible(true);
                }
            }
        }
    }

    private void setSeekBarVisible(boolean show) {
        if (show) {
            // The seek bar is never shown without a filter fragment.
            if (getFilterFragment() == null) {
                return;
            }
            if (seekBar != null) {
                // Calls for a bar that is already visible return at once, so brightnessShown
                // follows only real changes.
                if (seekBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                brightnessShown = show;
                seekBar.setVisibility(View.VISIBLE);
                seekBar.clearAnimation();
                seekBar.setAlpha(0f);
                // ViewPropertyAnimator keeps its listener between animations, so null is set here.
                // Otherwise a listener left by an earlier hide could make the bar GONE when this
                // fade-in ends.
                seekBar.animate().alpha(1f).setDuration(300).setListener(null).start();
            }
        } else {
            // Likewise, a bar that is already GONE is left alone.
            if (seekBar.getVisibility() == View.GONE) {
                return;
            }
            if (seekBar != null) {
                brightnessShown = show;
                seekBar.clearAnimation();
                seekBar.setAlpha(1f);
                seekBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (seekBar != null) {
                            seekBar.setVisibility(View.GONE);
                        }
                    }
                }).start();
            }
        }
    }

    private void scheduleSlidePanel(final boolean show) {
        isAnimating = true;
        // The flag is updated before the slide starts, so it reflects the requested state while
        // the slide is still running.
        isSlidePanelShown = show;
        if (bottomLayout != null) {
            // Made INVISIBLE first so the panel is measured before the slide starts.
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            // Posted so slideFilterPanel reads getHeight after layout. A panel that was still GONE
            // could report height 0, and the show slide would then run from 0 to 0.
            bottomLayout.post(() -> slideFilterPanel(show));
        }
    }

    private void slideFilterPanel(final boolean show) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            final ConstraintSet set = new ConstraintSet();
            // Starts from the current translationY, so a slide reversed mid-way continues from
            // where the panel is. For example, a 600 px panel slides from 0 to -600 when shown and
            // from -600 to 0 when hidden.
            final ValueAnimator animator = ValueAnimator.ofInt((int) bottomLayout.getTranslationY(), show ? -bottomLayout.getHeight() : 0);
            animator.setDuration(300);
            animator.addUpdateListener(animation -> applySlideFrame(set, animation));
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!show) {
                        if (bottomLayout != null) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                    // The panel's two buttons are enabled only once a show slide has finished, and
                    // disabled once a hide has finished.
                    if (panelToggleA != null) {
                        panelToggleA.setEnabled(show);
                    }
                    if (okButton != null) {
                        okButton.setEnabled(show);
                    }
                    isAnimating = false;
                }
            });
            animator.start();
        }
    }

    private void applySlideFrame(ConstraintSet set, ValueAnimator animation) {
        if (rootLayout != null && bottomLayout != null) {
            final int spf = (int) animation.getAnimatedValue();
            set.clone(rootLayout);
            // spf is in whole pixels, because the animator was built with ofInt.
            set.setTranslationY(bottomLayout.getId(), spf);
            set.applyTo(rootLayout);
        }
    }

    private void setFirstHintVisible(final boolean show) {
        if (cykikGuideText == null || cykikTail == null) {
            return;
        }
        // The flag changes at once, before the posted fade starts, so callers checking
        // isExposureShown see the new state immediately.
        isExposureShown = show;
        // Same INVISIBLE-then-post step as the slide panel, so the guide is laid out before the
        // fade runs.
        if (cykikGuideText.getVisibility() == View.GONE) {
            cykikGuideText.setVisibility(View.INVISIBLE);
        }
        if (cykikTail.getVisibility() == View.GONE) {
            cykikTail.setVisibility(View.INVISIBLE);
        }
        cykikGuideText.post(new Runnable() {
            @Override
            public void run() {
                cykikGuideText.setVisibility(View.VISIBLE);
                cykikTail.setVisibility(View.VISIBLE);
                final ConstraintSet constraintSet = new ConstraintSet();
                // Fades from the current alpha, so reversing a fade mid-way does not jump. The
                // views are set GONE only after a hide ends.
                final ValueAnimator animator = ValueAnimator.ofFloat(cykikGuideText.getAlpha(), show ? 1 : 0);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyGuideFrame(constraintSet, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!show) {
                            if (cykikGuideText != null) {
                                cykikGuideText.setVisibility(View.GONE);
                            }
                            if (cykikTail != null) {
                                cykikTail.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                animator.start();
            }

            private void applyGuideFrame(ConstraintSet set, ValueAnimator anim) {
                // Returns without change if either view field is null when a frame runs.
                if (cykikGuideText == null || cykikTail == null) {
                    return;
                }
                final float alpha = (float) anim.getAnimatedValue();
                set.clone(rootLayout);
                set.setAlpha(cykikGuideText.getId(), alpha);
                set.setAlpha(cykikTail.getId(), alpha);
                set.applyTo(rootLayout);
            }
        });
    }

    private void setSecondHintVisible(final boolean show) {
        if (beautyGuideText == null || beautyTail == null) {
            return;
        }
        // The flag changes at once, before the posted fade, just as in setFirstHintVisible.
        beautyPanelOpen = show;
        if (beautyGuideText.getVisibility() == View.GONE) {
            beautyGuideText.setVisibility(View.INVISIBLE);
        }
        if (beautyTail.getVisibility() == View.GONE) {
            beautyTail.setVisibility(View.INVISIBLE);
        }
        beautyGuideText.post(new Runnable() {
            @Override
            public void run() {
                beautyGuideText.setVisibility(View.VISIBLE);
                beautyTail.setVisibility(View.VISIBLE);
                final ConstraintSet constraintSet = new ConstraintSet();
                // Fades from the current alpha, as in setFirstHintVisible. GONE is applied only
                // after a hide ends.
                final ValueAnimator animator = ValueAnimator.ofFloat(beautyGuideText.getAlpha(), show ? 1 : 0);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyGuideFrame(constraintSet, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!show) {
                            if (beautyGuideText != null) {
                                beautyGuideText.setVisibility(View.GONE);
                            }
                            if (beautyTail != null) {
                                beautyTail.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                animator.start();
            }

            private void applyGuideFrame(ConstraintSet set, ValueAnimator anim) {
                if (beautyGuideText == null || beautyTail == null) {
                    return;
                }
                final float alpha = (float) anim.getAnimatedValue();
                set.clone(rootLayout);
                set.setAlpha(beautyGuideText.getId(), alpha);
                set.setAlpha(beautyTail.getId(), alpha);
                set.applyTo(rootLayout);
            }
        });
    }

}
