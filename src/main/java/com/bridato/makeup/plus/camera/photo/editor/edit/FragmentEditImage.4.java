package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import com.elvaren.android.engine.filter.AdjustFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;

/**
 * Edit screen fragment. It drives the bottom menus and panels with slide animations and turns seek
 * bar moves into filter levels on the engine view. One isBusy flag covers every panel animation,
 * so a show or hide request made while any of them runs is dropped.
 */
public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private ImageSurface engineView;
    private CameraLayoutManager layoutHelper;

    private Uri editUri;
    private View rootView;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout bottomBarLayout, bottomBarLayout2, beautyPanel,
            focusingPanel, softeningPanel, adjustPanel;
    private CustomHorizontalScrollView beautyScroll, bottomScroll, beautyScroll2;
    private ScaleImageView arrowUpImage, arrowLeftImage, arrowRightImage;
    private View divider;
    private boolean autoHideEnabled = true;

    private boolean hasSharedResult = false;
    private boolean isBusy;


    private Animation inAnimation;
    private Animation outAnimation;

    private View overlayView2;

    private AdjustFilter engineBeauty;
    private AdjustFilter brightnessFilter;
    private AdjustFilter contrastFilter;

    private AdjustFilter saturationFilter;

    private AdjustFilter noiseFilter;

    private AdjustFilter grainItem;

    private AdjustFilter depthEffect;

    private String currentMode;

    private int thumbDrawableId;


    private ConstraintLayout layoutFilterLabel, greetingLayout;
    private TextView subtitleText, loadingText, greetingTextView;
    private ScaleTextView btnEditEdit, beautyLabel, adjustLabel, titleText;
    private ScaleConstraintLayout adBoxLayout;
    private ObjectAnimator fadeAnimator, fadeInAnimator;

    private ConstraintLayout whiteningPanel;

    /**
     * Hides the panel, sets the shared thumb and the start value on its seek bar, and returns that
     * seek bar. thumbDrawableId and layoutHelper must be set before this is called. On a compact
     * layout the panel loses its vertical padding, and the seek bar gets the given side margins
     * and horizontal padding.
     */
    private StartPointSeekBar initSeekBar(ViewGroup panel, int seekBarId, int margin, int padding, int defaultProgress) {

        panel.setVisibility(View.INVISIBLE);
        StartPointSeekBar seekBar = panel.findViewById(seekBarId);
        seekBar.setThumb(ResourcesCompat.getDrawable(getResources(), thumbDrawableId, null));

        seekBar.setValue(defaultProgress);
        if (layoutHelper.isCompactLayout()) {
            panel.setPadding(panel.getPaddingLeft(), 0, panel.getPaddingRight(), 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            seekBar.setLayoutParams(layoutParams);
            seekBar.setPadding(padding, 0, padding, 0);
        }
        return seekBar;
    }

    /**
     * Sizes the bottom menu, its container, the panels, the arrows and the ad box to the same
     * bottomMenuHeight so they line up. Views that are null are skipped.
     */
    private void adjustEditLayout() {
        Logger.e("FragmentEditImage adjustEditLayout");
        if (bottomBarLayout != null) {
            ViewGroup.LayoutParams params = bottomBarLayout.getLayoutParams();
            params.height = AppSettings.bottomMenuHeight;
            bottomBarLayout.setLayoutParams(params);

            // Assumes these panels exist whenever the bottom bar does; they are not null-checked.
            whiteningPanel.setMinimumHeight(AppSettings.menuMinHeight);
            focusingPanel.setMinimumHeight(AppSettings.menuMinHeight);
            softeningPanel.setMinimumHeight(AppSettings.menuMinHeight);

        }
        if (divider != null) {
            divider.getLayoutParams().height = AppSettings.bottomMenuHeight;
        }

        if (overlayView2 != null) {
            overlayView2.setVisibility(View.INVISIBLE);
        }

        if (bottomBarLayout2 != null) {
            bottomBarLayout2.getLayoutParams().height = AppSettings.subMenuHeight;
            // Moving the sub menu down by its own height puts it just below its resting place
            // until it is slid in.
            bottomBarLayout2.setTranslationY(AppSettings.subMenuHeight);
        }

        if (bottomContainer != null) {
            bottomContainer.getLayoutParams().height = AppSettings.bottomMenuHeight;
        }

        if (beautyPanel != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) beautyPanel.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            beautyPanel.setLayoutParams(layoutParams);
        }

        if (adjustPanel != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adjustPanel.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            adjustPanel.setLayoutParams(layoutParams);
        }

        if (arrowLeftImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowLeftImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowLeftImage.setLayoutParams(layoutParams);
        }

        if (arrowRightImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowRightImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowRightImage.setLayoutParams(layoutParams);
        }

        if (arrowUpImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowUpImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowUpImage.setLayoutParams(layoutParams);
        }

        if (adBoxLayout != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adBoxLayout.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            adBoxLayout.setLayoutParams(layoutParams);
        }

    }

    private void showTitle(String title, String subTitle) {

        loadingText.setText(title);

        // A null or empty subtitle hides the subtitle line. Otherwise it is shown in parentheses,
        // for example "Soft" becomes "(Soft)".
        if (subTitle != null && !subTitle.isEmpty()) {
            String s = "(" + subTitle + ")";
            subtitleText.setText(s);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        // The animator is built once, and its first key frame is the label alpha at that moment.
        // Five values over 1000 ms give 250 ms per step: rise to 1 by 250 ms, hold until 750 ms,
        // then fade to 0 by 1000 ms.
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(layoutFilterLabel, View.ALPHA,
                    layoutFilterLabel.getAlpha(), 1.0f, 1.0f, 1.0f, 0.0f);
            fadeAnimator.setDuration(1000);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (layoutFilterLabel != null) {
                        layoutFilterLabel.setVisibility(View.GONE);
                    }
                }
            });
        } else if (fadeAnimator.isRunning()) {
            // cancel() also runs onAnimationEnd, which sets the label to GONE, so the label must
            // be made visible after this, not before.
            fadeAnimator.cancel();
        }
        layoutFilterLabel.setVisibility(View.VISIBLE);
        fadeAnimator.start();

    }

    private void showGreeting(boolean first) {
        if (greetingLayout == null)
            return;
        if (first) {
            if (greetingTextView != null) {
                greetingTextView.setText("Hello, ");
            }
        } else {
            if (greetingTextView != null) {
                greetingTextView.setText("Bye, ");
            }
        }
        // This clears only a view animation on the label. The property animator started by
        // showTitle is not affected.
        if (layoutFilterLabel != null && layoutFilterLabel.getAnimation() != null) {
            layoutFilterLabel.clearAnimation();
        }

        if (fadeInAnimator == null) {
            greetingLayout.setVisibility(View.VISIBLE);
            // Same timing as the title label: 250 ms to full alpha, a hold until 750 ms, then a
            // fade to 0 at 1000 ms. Later calls reuse this animator with the same start alpha.
            fadeInAnimator = ObjectAnimator.ofFloat(greetingLayout, View.ALPHA,
                    greetingLayout.getAlpha(), 1.0f, 1.0f, 1.0f, 0.0f);
            fadeInAnimator.setDuration(1000);

            fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (greetingLayout != null) {
                        greetingLayout.setVisibility(View.GONE);
                    }


                }
            });
            fadeInAnimator.start();
        } else {
            greetingLayout.setVisibility(View.VISIBLE);
            fadeInAnimator.start();
        }

    }

    @Override
    protected void showEditMenu(boolean show) {
        Logger.e("FragmentEditImage showEditMenu " + show);
        if (show) { //SHOW
            // A show request made while any panel animation runs is ignored, not queued.
            if (!isBusy) {

                bottomBarLayout.setVisibility(View.VISIBLE);

                // The slide animations are shared by the bottom bar and both panels. Whichever
                // method creates one first sets its duration: 250 ms here, the resource value in
                // the other methods.
                if (inAnimation == null) {
                    if (getActivity() != null) {
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        inAnimation.setDuration(250);
                    }
                }
                // The listener is set again on each call because the shared animation would
                // otherwise report to the last view it animated.
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // isBusy only becomes true when the animation actually starts, not when
                        // startAnimation is called.
                        isBusy = true;
                        bottomBarLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        Logger.e("SHOW EDIT ANI SHOE END");

                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomBarLayout.clearAnimation();
                bottomBarLayout.startAnimation(inAnimation);


            }
        } else {

            // With no activity the bar cannot be animated, so it is hidden at once and isBusy is
            // reset, so a stuck flag cannot block later requests.
            if (getActivity() != null) {
                if (!isBusy) {
                    if (outAnimation == null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        outAnimation.setDuration(250);
                    }
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isBusy = true;

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isBusy = false;
                            bottomBarLayout.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomBarLayout.clearAnimation();
                    bottomBarLayout.startAnimation(outAnimation);
                }


            } else {
                isBusy = false;
                if (bottomBarLayout != null) {
                    bottomBarLayout.clearAnimation();
                    bottomBarLayout.setVisibility(View.GONE);
                }


            }
        }

    }

    private void showEditPanel(boolean show) {

        // The beauty panel is neither shown nor hidden while the adjust panel is visible.
        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        if (show) { //SHOW
            if (!isBusy) {
                // The panel is made visible before the slide-up so the animation has something to
                // draw.
                beautyPanel.setVisibility(View.VISIBLE);

                if (inAnimation == null) {
                    if (getActivity() != null)
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                }
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                        beautyPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        beautyPanel.setVisibility(View.VISIBLE);
                        Logger.e("SHOW EDIT ANI SHOW END");
                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                beautyPanel.clearAnimation();
                beautyPanel.startAnimation(inAnimation);

                // Each show starts the beauty list scrolled back to its first item.
                if (beautyScroll != null) {
                    beautyScroll.setScrollX(0);
                }
            }
        } else {

            if (getActivity() != null) {

                if (!isBusy) {
                    if (outAnimation == null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    }
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isBusy = true;

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isBusy = false;
                            beautyPanel.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    beautyPanel.clearAnimation();
                    beautyPanel.startAnimation(outAnimation);
                }


            } else {
                isBusy = false;
                if (beautyPanel != null) {
                    beautyPanel.clearAnimation();
                    beautyPanel.setVisibility(View.GONE);
                }


            }
        }
    }

    private void showBeautyPanel(boolean show, boolean isEye) {

        if (show) { //SHOW
            // isEye picks which one of the two lists is shown. Both are reset to the start, even
            // when the busy flag then blocks the animation.
            if (beautyScroll2 != null) {
                beautyScroll2.setScrollX(0);
                beautyScroll2.setVisibility(isEye ? View.VISIBLE : View.GONE);
            }

            if (bottomScroll != null) {
                bottomScroll.setScrollX(0);
                bottomScroll.setVisibility(isEye ? View.GONE : View.VISIBLE);
            }

            if (!isBusy) {
                adjustPanel.setVisibility(View.VISIBLE);

                if (inAnimation == null) {
                    if (getActivity() != null)
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                }
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                        adjustPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustPanel.setVisibility(View.VISIBLE);
                        isBusy = false;
                        Logger.e("SHOW BEAUTY ANI SHOW END");

                        // An analytics failure is logged and swallowed so it cannot break the end
                        // of the show animation.
                        try {
                            String value = 0 != 0 ? "Unknown" : null;

                            AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Imp", "AdBox", "Imp", "Gallery_Beauty", "Value1", value);
                        } catch (Exception e) {
                            Logger.e("sendFirebaseAnalytics error");
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adjustPanel.clearAnimation();
                adjustPanel.startAnimation(inAnimation);
            }
        } else {
            if (!isBusy) {

                if (outAnimation == null) {
                    if (getActivity() != null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    }
                }

                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustPanel.setVisibility(View.GONE);
                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adjustPanel.clearAnimation();
                adjustPanel.startAnimation(outAnimation);
            }
        }
    }

    @Override
    public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
        // The fractional part of the seek bar value is dropped before it is used as a level.
        int iProgress = (int) progress;
        switch (seekBar.getId()) {
            case R.id.sb_brightness:
                if (brightnessFilter != null) {
                    // Most sliders pass level = progress + 50. For example, a slider value of -20
                    // gives level 30, and 0 gives 50.
                    brightnessFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_contrast:
                if (contrastFilter != null) {
                    contrastFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_saturation:
                if (saturationFilter != null) {
                    saturationFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_noise:
                if (noiseFilter != null) {
                    noiseFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_white_balance:
                if (grainItem != null) {
                    grainItem.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_vinet:
                if (engineBeauty != null) {
                    // This slider alone passes its value without the +50 offset.
                    engineBeauty.setLevel(iProgress);
                }
                break;

            case R.id.sb_vibrance:
                if (depthEffect != null) {
                    depthEffect.setLevel(iProgress + 50);
                }
                break;

            default:
                break;
        }
        // A render is requested after every change, even for an id not matched above, so the
        // surface shows the new levels.
        if (engineView != null) {
            engineView.requestRender();
        }
    }

    private void shareImage() {
        if (getActivity() == null)
            return;

        if (currentMode == null)
            return;

        if (editUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The value "..." means no target app: the chooser is left open to any app that takes
            // an image.
            if (!currentMode.equals("...")) {
                intent.setPackage(currentMode);
            }
            Uri uri = editUri.toString().contains("content://") ? editUri : toShareUri(editUri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivityForResult(intent, 1001);
                // This is true only when auto hide is off.
                hasSharedResult = !autoHideEnabled;

            } catch (Exception ex) {
                // Target app missing: open its store page instead
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // currentMode is used both as the package for the share intent and as the store id
                // here.
                marketIntent.setData(Uri.parse("market://details?id=" + currentMode));
                startActivityForResult(marketIntent, 1001);
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Holds a label with a width and height. The values are set only in the constructor.
     */
    public static class LabeledSize {
        private String label;
        private int width;
        private int height;

        public LabeledSize(String label, int width, int height) {
            this.label = label;
            this.width = width;
            this.height = height;
        }

        public String getLabel() {
            return label;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public interface ProcessListener {
        void onStart();

        void onFinish();
    }

    public interface TaskListener {
        void onStart();

        void onFinish();
    }

    /**
     * Holds two ints. The values are set only in the constructor.
     */
    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }


    public interface ResultListener {
        void onResult(boolean result);
    }
}
