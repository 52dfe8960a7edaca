package com.bridato.makeup.plus.camera.photo.editor.edit;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.AdjustFilter;
import com.elvaren.android.engine.filter.DepthFilter;
import com.elvaren.android.engine.filter.FilterParam;
import com.elvaren.android.engine.filter.FocusFilter;
import com.elvaren.android.engine.filter.HueSaturationFilter;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.RippleConstraintLayout;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

/**
 * The edit screen fragment. It routes all toolbar and panel clicks, and also receives save results
 * and seek bar changes.
 */
public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private TextView       titleView;
    private ScaleTextView  menuLabel1;
    private ScaleTextView  menuLabel2;
    private ScaleTextView  menuLabel3;
    private ScaleTextView  menuLabel4;
    private ScaleTextView  menuLabel5;
    private ScaleTextView  menuLabel6;
    private ScaleTextView  menuLabel7;
    private ScaleTextView  menuLabel8;
    private ScaleTextView  menuLabel9;
    private ScaleTextView  menuLabel10;
    private ScaleTextView  menuLabel11;
    private ScaleConstraintLayout adBoxLayout;
    private ImageView            adIconView;
    private ImageView            adIconBeautyView;

    private FilterParam brightnessFilter;

    private FilterParam contrastFilter;

    private FilterParam saturationFilter;

    private FilterParam noiseFilter;

    private FilterParam engineBeauty;

    private FilterParam depthEffect;

    private FilterParam grainItem;

    private ConstraintLayout      whiteningPanel, focusingPanel;
    private StartPointSeekBar     intensitySeekBar;
    private FocusFilter focusPointOne, focusPointTwo;
    private ConstraintLayout      softeningPanel;
    private EditDrawView   drawView;
    private ScaleTextView  menuLabel12;
    private ScaleTextView  menuLabel13;
    private ScaleTextView  menuLabel14;
    private ScaleTextView  menuLabel15;
    private ScaleTextView  menuLabel16;
    private ScaleTextView  menuLabel17;
    private ConstraintLayout      bottomBarLayout, bottomBarLayout2;
    private ScaleImageView       btnEditCancel, applyButton;
    private ScaleImageView          selectColorPickerBtn, btnTitleRandom;
    private ScaleImageView       arrowLeftImage, arrowRightImage, arrowUpImage;
    private ScaleTextView  menuLabel18;
    private ObjectAnimator       fadeAnimator, fadeInAnimator;
    private boolean isFromAlbum;
    protected boolean              isBusy;
    private ProgressBar progressBar;

    private LogoDataManager logoController;

    private FilterController filterManager;

    private boolean canSetImage;
    // set when the face lift panel is opened from a liquify button
    protected boolean isFromSmooth;
    private boolean busy;

    protected TextView       titleText;
    protected ConstraintLayout bottomPanel;
    protected ImageView      btnGuide;
    private View rootLayout;
    protected ImageSurface           engineView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private MoveGestureDetector moveGestureDetector;
    private CustomHorizontalScrollView beautyScroll, beautyScroll2,bottomScroll;
    private View overlayView2;
    private ConstraintLayout      bottomPanel2, beautyPanel;

    /**
     * Starts as SAVED, so the recycled-bitmap toast is not shown until the state becomes
     * NEED_SAVE.
     */
    private EditFragment.EditMode saveState = EditFragment.EditMode.SAVED;
    private boolean              isDimmed = false;
    private boolean autoHideEnabled  = true;
    private boolean adShowing        = false;
    /**
     * -1 until a beauty item is chosen. It is passed unchanged to dispatchEditAction when a panel
     * opens.
     */
    private int        currentBeautyIndex = -1;
    /**
     * -1 until a panel sets its guide video. It is posted as-is with the guide text id.
     */
    protected int        guideVideoRes    = -1;
    private int        guideTextRes     = -1;

    /**
     * A label with a width and height. The values are fixed at construction since there are no
     * setters.
     */
    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String label, int width, int height) {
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

    /**
     * A pair of ints. For the guide, first holds the video resource and second holds the text
     * resource.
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

    public interface OnToggleListener {
        void onResult(boolean on);
    }

    /**
     * onStart2 opens the requested panel once the image is ready. Both callbacks hide the progress
     * bar, so it is cleared whichever one runs.
     */
    public interface LoadCallback {
        void onStart2();

        void onFinish();
    }

    public interface ActionListener {
        void onStart3();
        void onFinish();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * The guards run first, in order: progress bar, busy state, open tool fragments, image
     * readiness, then watermark. Analytics comes next, then the dispatch by view id.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        // ignore clicks while the progress bar is shown
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE)
                return;
        }

        // Busy state blocks clicks only while auto hide is enabled.
        if (isBusy && autoHideEnabled) {
            return;
        }

        // ignore clicks while one of these tool fragments is open and the screen is busy
        if (busy) {
            // Only the fragments listed here block clicks while busy. Tilt, rotate, crop, adjust
            // and the other tools do not.
            if (findBlurFragment() != null
                    || findFaceLiftFragment() != null
                    || findNoseFragment() != null
                    || findMosaicFragment() != null
                    || findEyeFragment() != null
                    || findBreastFragment() != null
                    || findDarkCircleFragment() != null
                    || findSpringFragment() != null
                    || findSmileFragment() != null
                    || findWaistFragment() != null
                    || findPelvisFragment() != null
                    ) {

                return;
            }
        }

        // ignore click view during loading image, AdShow
        if (!canSetImage && autoHideEnabled && !adShowing) {
            return;
        }

        // a watermark that is already applied is not opened again
        if (v.getId() == R.id.btn_watermark && (isFromAlbum || !autoHideEnabled) && logoController != null && isDimmed) {
            showToast(getContext().getString(R.string.watermark_already_applied_in_edit));
            return;
        }

        // Analytics failures, such as a first child that is not a TextView, are only logged. The
        // click still reaches the switch below.
        try {
            if (v != null && v instanceof RippleConstraintLayout) {
                RippleConstraintLayout rippleConstraintLayout = (RippleConstraintLayout) v;


                TextView tv = (TextView) rippleConstraintLayout.getChildAt(0);


                AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Click", tv.getText().toString(), "Click", isFromAlbum ? "album" : "extern");
                Logger.e("sendFirebaseAnalytics send success edit click " + tv.getText().toString() + " / " + (isFromAlbum ? "album" : "extern"));
            }
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }


        switch (v.getId()) {

            // The same button shows the edit menu when the bottom bar is hidden and hides it
            // otherwise.
            case R.id.btn_edit:
                // Only exact VISIBLE counts as shown; INVISIBLE and GONE both open the menu.
                if (bottomBarLayout.getVisibility() != View.VISIBLE)
                    showEditMenu(true);
                else
                    showEditMenu(false);
                break;

            case R.id.btn_delete:
                setBottomBarVisible(false);
                break;

            case R.id.btn_share:
                shareImage();
                break;

            case R.id.btn_save:
                saveImage();
                break;

            case R.id.btn_edit_ok:
                // An alpha of 0 on the apply button is treated as "nothing to apply". The click is
                // then re-dispatched as a cancel, which passes through every guard above again
                // before calling goBack().
                if (applyButton.getAlpha() > 0.f) {
                    enterSkinRetouch();
                } else {
                    onClickView(btnEditCancel);
                }
                break;

            case R.id.btn_edit_cancel:
                if (getActivity() != null)
                    ((JPActivity) getActivity()).goBack();
                break;

            case R.id.btn_edit_sticker:
                openStickerPanel();
                break;

            case R.id.btn_edit_filter:
                openFilterPanel();
                break;

            case R.id.btn_edit_edit:
                toggleEditPanel();
                break;

            case R.id.btn_edit_beauty:
            case R.id.btn_edit_body: {
                // The beauty and body buttons share this case and differ only in the analytics
                // event and the flag passed to showBeautyPanel.
                if (beautyPanel == null)
                    return;

                // While the overlay is visible, the beauty and body buttons do nothing.
                if (overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE) {
                    return;
                }

                // 다시 누를 경우에는 편집패널 숨기고 함수를 끝냄.
                if (beautyPanel.getVisibility() == View.VISIBLE) {
                    showBeautyPanel(false, false);
                    return;
                }

                try {
                    AnalyticsTracker.getInstance(getActivity()).logTypedEvent(v.getId() == R.id.btn_edit_beauty ? "beauty_click" : "body_click", AnalyticsTracker.EventType.ACTION);
                } catch (Exception ex) {}

                // Showing the progress bar also blocks further clicks, because the first guard in
                // this method returns while it is visible. Every path below must hide it again.
                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }

                // With no usable bitmap, the image is reloaded and the panel opens from the load
                // callback. The toast appears only when saveState is NEED_SAVE; it starts as
                // SAVED.
                if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
                    if (saveState == EditFragment.EditMode.NEED_SAVE) {
                        showToast(true, getString(R.string.error_edit_bitmap_recycle));
                    }

                    // reload the image first, then open the panel
                    loadImage(new LoadCallback() {
                        @Override
                        public void onStart2() {

                            // v is captured by the anonymous callback. This compiles only because
                            // the parameter is never reassigned in this method.
                            showBeautyPanel(true, v.getId() == R.id.btn_edit_beauty);
                            dispatchEditAction(currentBeautyIndex);

                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // focusOnlyFilter() runs only when the bitmap is already present. The reload
                    // path above opens the panel without it.
                    focusOnlyFilter();

                    showBeautyPanel(true, v.getId() == R.id.btn_edit_beauty);
                    dispatchEditAction(currentBeautyIndex);

                    if (progressBar != null) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                    }
                }


                // The ad icon animation is stopped and the beauty icon animation started. If
                // either background is not an AnimationDrawable, the cast throws, and the catch
                // keeps the click from failing.
                try {
                    if (adIconView != null) {
                        AnimationDrawable ad = (AnimationDrawable) adIconView.getBackground();
                        if (ad != null && ad.isRunning()) {
                            ad.stop();
                        }
                    }
                    if (adIconBeautyView != null) {
                        AnimationDrawable ad = (AnimationDrawable) adIconBeautyView.getBackground();
                        if (ad != null && !ad.isRunning()) {
                            ad.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case R.id.btn_edit_tilt: {

                // Tools in this group open only on an already loaded, unrecycled bitmap. Otherwise
                // the click is dropped without reloading, unlike the beauty and watermark buttons.
                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                    // The null check keeps a second copy of this tool fragment from being opened
                    // while one is showing.
                    if (findTiltFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "tilt");
                        } catch (Exception ex) { }


                        // titleText and btnGuide are used unchecked here, so they must be set
                        // whenever bottomPanel is.
                        if (bottomPanel != null) {
                            titleText.setText(R.string.tilt);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_tilt", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.btn_rotate: {

                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    // Rotation needs the engine view as well as the bitmap.
                    if (engineView == null) {
                        return;
                    }
                    if (findRotateFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "rotate");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.rotation);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_rotate", false);
                    }
                } else {
                    return;
                }


                break;
            }

            case R.id.btn_crop: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findCropFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "crop");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.crop);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_crop", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.btn_mosaic: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {

                    if (findMosaicFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "mosaic");
                        } catch (Exception ex) { }

                        if (bottomPanel != null) {
                            titleText.setText(R.string.mosaic);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        // Mosaic is also one of the fragments that block clicks while busy.
                        openEditFragment("frag_mosaic", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.ly_beauty_title: {

                // The guide is started only while its button is visible. The whitening and
                // softening panels are checked first and play their own guide directly.
                if (btnGuide != null && btnGuide.getVisibility() == ImageView.VISIBLE) {
                    /* 어느기능인가 결정한다.*/
                    if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                        playGuideVideo(R.raw.guide_whitening, R.string.guide_whitening);
                    } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                        playGuideVideo(R.raw.guide_softening, R.string.guide_softning);
                    } else {
                        // Any other panel posts its guide resources to the event bus. Both ids are
                        // still -1 if no panel has set them.
                        EventBus.getInstance().post(new IntPair(guideVideoRes, guideTextRes));
                    }
                }
                break;
            }
            case R.id.ly_guide: {
                onBackPressed();
                break;
            }
            case R.id.btn_watermark: {

                // Nothing happens while the logo is already shown, so the progress bar is never
                // raised in that case.
                if (isLogoVisible()) {
                    return;
                }

                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                try {
                    AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "watermark");
                } catch (Exception ex) { }


                // With no usable bitmap, the image is reloaded first and the logo fragment opens
                // from the callback.
                if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
                    loadImage(new LoadCallback() {
                        @Override
                        public void onStart2() {
                            openEditFragment("frag_logo", false);
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    if (bottomPanel != null) {
                        titleText.setText(R.string.edit_watermark);
                        btnGuide.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                    openEditFragment("frag_logo", false);
                    if (progressBar != null) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                    }
                }

                break;
            }

            // No break before the next case: both liquify buttons set isFromSmooth and then fall
            // through to open the face lift panel. A plain btn_facelift click does not clear the
            // flag.
            case R.id.btn_liquify:
            case R.id.btn_liquify_body:
                isFromSmooth = true;
            // Reached directly or by fall-through from the two liquify cases above.
            case R.id.btn_facelift:
                openFaceLiftPanel();
                break;
            case R.id.btn_spring:
                openSpringPanel();
                break;
            case R.id.btn_noselift:
                openNosePanel();
                break;
            case R.id.btn_whitenning:
                openWhiteningPanel();
                break;
            case R.id.btn_smoothskin:
                enterSkinSmoothing();
                Logger.e("NAVI_BEAUTY_SOFTENING onClickView enterSkinSmooth()");
                break;
            case R.id.btn_pelvis:
                openPelvisPanel();
                break;
            case R.id.btn_waist:
                openWaistPanel();
                break;
            case R.id.btn_male_abs:
                openMaleAbsPanel();
                break;
            case R.id.btn_female_abs:
                openFemaleAbsPanel();
                break;
            case R.id.btn_female_breast:
                openFemaleBreastPanel();
                break;
            case R.id.btn_pecs:
                openPecsPanel();
                break;
            case R.id.btn_remove_mean: {
                openBlemishPanel();
                break;
            }
            case R.id.btn_sexy:
                openSexyPanel();
                break;
            case R.id.btn_skintone:
                // The skin tone panel is opened by its fragment tag.
                openSkinTonePanel("frag_skintone");
                break;
            case R.id.btn_title_random:
            {
                if (filterManager != null) {
                    // Applies a random filter only when the filter manager exists.
                    filterManager.applyRandomFilter();
                } else {
                    Throwable e = new Throwable("filterManager is null");
                }
                break;
            }
            case R.id.btn_outfocusing: {

                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    // The focus filter and the draw view both need the engine view, so the click
                    // stops here without it.
                    if (engineView == null)
                        return;
                    // Returning while the panel is already visible keeps the focus filter and seek
                    // bar from being reset by a second click.
                    if (focusingPanel == null || focusingPanel.getVisibility() == View.VISIBLE)
                        return;

                    try {
                        AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "focusing");
                    } catch (Exception ex) { }

                    // Called before the focusing panel opens.
                    setRippleListeners(false);

                    if (bottomPanel != null) {
                        // The title and bottom panel are set before the panel animates in.
                        titleText.setText(R.string.focusing);
                        btnGuide.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                    animateToolPanel(true, focusingPanel);

                    setOutfocusingFilter();

                    // The seek bar value and the filter radii are set before requestRender(), so
                    // the first frame drawn already uses them.
                    intensitySeekBar.setValue(30.0);
                    // This always gives 0.4. The filter radius below becomes 0.5, and the draw
                    // view's fade circle covers 40% of its shorter side. For example, a 1080 x
                    // 1920 view gets a 432 px radius centred at (540, 960).
                    float focusRatio = Math.min(0.4f, 0.5f);

                    focusPointOne.setRadius(focusRatio + 0.1f);
                    focusPointTwo.setRadius(focusRatio + 0.1f);
                    // Both focus points get the same radius, 0.4 + 0.1 = 0.5.
                    engineView.requestRender();

                    // place the fade circle in the middle of the draw view
                    if (drawView != null) {
                        // The draw view must be visible for the fade circle to show over the
                        // image.
                        drawView.setVisibility(View.VISIBLE);
                        // The draw view is matched to the engine's final output size before the
                        // fade circle is placed.
                        drawView.setMode(engineView.getFinalWidth(), engineView.getFinalHeight());
                        // The view was made visible just above. If it has not been laid out yet,
                        // getWidth() and getHeight() return 0, and the centre and radius come out
                        // as 0.
                        int radius = (int) (Math.min(drawView.getWidth(), drawView.getHeight()) * focusRatio);
                        // Integer division centres the circle; an odd width such as 1081 puts x at
                        // 540.
                        drawView.setFadeXY(drawView.getWidth() / 2, drawView.getHeight() / 2);
                        drawView.setFadeRadius(radius);
                    }
                } else {
                    return;
                }
                break;
            }

            case R.id.btn_color_setting: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (engineView == null)
                        return;
                    // The adjust fragment and its filters are rebuilt only when adjust is not
                    // already showing.
                    if (!isAdjustVisible()) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "adjust");
                        } catch (Exception ex) { }
                        if (bottomPanel != null) {
                            titleText.setText(R.string.adjust);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_adjust", false);

                        // A new AdjustFilter is built on every open with these start values, so
                        // adjustments from an earlier session are not carried into the new shader.
                        AdjustFilter settings = new AdjustFilter();
                        settings.addType(AdjustFilter.Type.SHARPEN);
                        settings.addType(AdjustFilter.Type.BRIGHTENESS);
                        settings.addType(AdjustFilter.Type.SATURATION);
                        settings.addType(AdjustFilter.Type.CONTRAST);
                        settings.addType(AdjustFilter.Type.VIGNETTE);
                        settings.setBrightness(0.0f);
                        settings.setContrast(1.0f);
                        settings.setSaturation(1.0f);
                        settings.setVignette(0.0f);

                        HueSaturationFilter hsFilter = new HueSaturationFilter();
                        DepthFilter depthFilter = new DepthFilter();
                        // The three filters are chained in this order: adjust, then
                        // hue/saturation, then depth.
                        engineView.setShader(new ShaderFilter(settings, hsFilter, depthFilter));

                        Logger.e("button color setting : " + (AppSettings.lastBitmap != null) + " " + (!((AppSettings.lastBitmap == null) || AppSettings.lastBitmap.isRecycled())));
                        // All seven items are created together, so checking brightnessFilter alone
                        // tells whether any exist. Every open builds new filter objects, so on
                        // later opens the same items are updated to point at those new filters.
                        if (brightnessFilter == null) {
                            // created only the first time
                            brightnessFilter = new FilterParam(settings, AdjustFilter.Type.BRIGHTENESS);
                            contrastFilter = new FilterParam(settings, AdjustFilter.Type.CONTRAST);
                            saturationFilter = new FilterParam(settings, AdjustFilter.Type.SATURATION);
                            // The field names do not follow the types. noiseFilter holds SHARPEN,
                            // engineBeauty holds VIGNETTE, depthEffect wraps the hue/saturation
                            // filter and grainItem wraps the depth filter.
                            noiseFilter = new FilterParam(settings, AdjustFilter.Type.SHARPEN);
                            engineBeauty = new FilterParam(settings, AdjustFilter.Type.VIGNETTE);
                            depthEffect = new FilterParam(hsFilter);
                            grainItem = new FilterParam(depthFilter);
                        } else {
                            // later the existing items are bound to the new filters
                            brightnessFilter.update(settings, AdjustFilter.Type.BRIGHTENESS);
                            contrastFilter.update(settings, AdjustFilter.Type.CONTRAST);
                            saturationFilter.update(settings, AdjustFilter.Type.SATURATION);
                            noiseFilter.update(settings, AdjustFilter.Type.SHARPEN);
                            engineBeauty.update(settings, AdjustFilter.Type.VIGNETTE);
                            depthEffect.update(hsFilter, null);
                            grainItem.update(depthFilter, null);
                        }
                    }
                } else {
                    return;
                }
                break;
            }

            case R.id.btn_title_beauty: {
                // The title button toggles value visibility based on whether titleView is
                // currently on screen.
                if (titleView != null && titleView.isShown()) {
                    setValueVisible(false);
                } else {
                    setValueVisible(true);
                }
                break;
            }

            case R.id.btn_smile: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findSmileFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "smile");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.smile);
                            // Beauty tools show the guide button and log "beauty_start". Edit
                            // tools hide it and log "edit_start".
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_smile", false);
                    }
                } else {
                    return;
                }

                break;
            }
            case R.id.btn_darkcircle: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findDarkCircleFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "darkcircle");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.darkcircle);
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_darkcircle", false);
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.btn_bulge_eye: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findEyeFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "eye");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.bulge_eye);
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_eye", false);
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.btn_beauty_automation: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (engineView == null)
                        return;
                    if (findAutoBeautyFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "auto");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.auto_beauty);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        // Unlike the other beauty tools, auto beauty hides the guide button and
                        // also needs the engine view.
                        openEditFragment("frag_autobeauty", false);
                    }
                } else {
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

}
