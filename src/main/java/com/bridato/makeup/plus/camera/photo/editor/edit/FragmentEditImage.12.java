package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.shader.ShaderFilter;
import com.elvaren.android.engine.shader.ShaderFilterGroup;
import com.elvaren.android.engine.view.GLTextureBase;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.RippleConstraintLayout;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.AnimationTimer;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.image.SaveCallback;
import com.bridato.makeup.plus.camera.photo.editor.camera.camera.CameraSessionEvent;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterSetRegistry;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

public class FragmentEditImage extends EditFragment implements SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    // 뷰들
    private View rootView;

    private ConstraintLayout containerLayout;
    private ImageSurface engineView;
    private ProgressBar progressBar;

    private View overlayView;
    private View overlayView2;
    private CustomHorizontalScrollView beautyScroll2;
    private CustomHorizontalScrollView beautyScroll;
    private CustomHorizontalScrollView bottomScroll;

    // AD 영역
    private ScaleConstraintLayout adBoxBeautyLayout;
    private ScaleConstraintLayout adBoxLayout;
    private ImageView adIconBeautyView;
    private ImageView adIconView;
    private boolean gpuLoaded;
    private boolean isFromAlbum;

    private GestureDetector gestureDetector;
    private MoveGestureDetector moveGestureDetector;

    /**
     * When true, ad box clicks go through even while the progress bar is visible.
     */
    private boolean adShowing = false;

    private TextView title;

    private boolean gpuVisible = false;

    private ConstraintLayout beautyPanel;
    private ConstraintLayout adjustPanel;

    // 하단바
    private ConstraintLayout bottomBarLayout;

    private ScaleTextView hintText2;

    private FilterController filterManager;

    private CykikSparkleFilter filterEngine;

    private ActionListener exitListener;

    private ShaderFilterGroup baseFilterGroup;
    private ShaderFilterGroup overlayFilterGroup;

    private FragmentAdjust adjustFragment = null;

    private ScaleTextView btnEditEdit, btnEditBeauty, btnEditBody, btnEditFilter, btnEditSticker;

    private ScaleTextView autoBeautyLabel, leftLabel, mosaicLabel, beautyLabelAp, beautyLabelK, beautyLabelL, rotateLabel;

    private ScaleTextView autoBeautyLabel2, beautyLabelD, beautyLabelF, beautyLabelH, autoBeautyLabel3, beautyLabelN,
            armTab, beautyLabelP, beautyLabelO, beautyLabelQ, beautyLabelR, beautyLabelS, beautyLabelT, backTab,
            beautyLabelAa, beautyLabelU, beautyLabelV, beautyLabelW, actionText, beautyLabelY;

    private ScaleImageView arrowUpImage, arrowLeftImage, arrowRightImage;
    private float beautyLevel;
    public static interface LoadCallback {
        void onStart2();
        void onFinish();
    }


    public static interface OnToggleListener {
        public abstract void onResult(boolean on);
    }


    public static interface ConfirmListener {
        void onConfirm();
    }



    public static interface ActionListener {
        void onStart3();

        public abstract void onFinish();
    }


    /**
     * Icons are looked up once and keep the drawable chosen at that time. A later change of
     * AppSettings.isTimerRunning does not swap it. The click listeners are reassigned on every
     * call, replacing the previous ones.
     */
    protected void setupAdViews() {
        if (adIconView == null) {
            adIconView = rootView.findViewById(R.id.iv_iconAdPresent);
            if (AppSettings.isTimerRunning) {
                adIconView.setBackgroundResource(R.drawable.ad1_animation_kr);
            } else {
                adIconView.setBackgroundResource(R.drawable.ad1_animation_eng);
            }
        }


        if (adIconBeautyView == null) {
            adIconBeautyView = rootView.findViewById(R.id.iv_iconAdPresent_beauty);
            if (AppSettings.isTimerRunning) {
                adIconBeautyView.setBackgroundResource(R.drawable.ad1_animation_kr);
            } else {
                adIconBeautyView.setBackgroundResource(R.drawable.ad1_animation_eng);
            }
        }

        adBoxLayout.setOnClickListener(this::onAdBoxClick);

        // The beauty ad box is only ever made visible here. When isAutoFocus is false it keeps
        // whatever visibility the layout gave it.
        if (AppSettings.isAutoFocus) {
            adBoxBeautyLayout.setVisibility(View.VISIBLE);
        }
        adBoxBeautyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findFilterFragment() != null) {
                    return;
                }

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && !adShowing) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }



                try {
                    // the null check value always throws here; the catch below logs it
                    AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click", "AdBox", "Click", isFromAlbum ? "Gallery_Beauty" : "Unknown", "Value1", ((String) null).isEmpty() ? "Unknown" : null);

                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
            }
        });

        try {

            // The beauty ad icon is animated only while the adjust panel is shown. The main icon
            // is animated whenever it exists.
            if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                if (adIconBeautyView != null) {
                    // The background must be an AnimationDrawable. Any other drawable throws
                    // ClassCastException, which the catch below swallows.
                    AnimationDrawable ls = (AnimationDrawable) adIconBeautyView.getBackground();
                    // The isRunning() check keeps a repeated setup call from restarting an
                    // animation that is already playing.
                    if (ls != null && !ls.isRunning()) {
                        ls.start();
                    }
                }
            }

            if (adIconView != null) {
                AnimationDrawable ls = (AnimationDrawable) adIconView.getBackground();
                if (ls != null && !ls.isRunning()) {
                    ls.start();
                }
            }

            // always throws; the catch below prints it
            ((AnimationTimer) null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void onAdBoxClick(View v) {
        // The guards run in this order. Clicks are ignored while a filter fragment is open, and
        // while the progress bar shows with no ad on screen. Clicks are also ignored once
        // detached, so getActivity() below is non-null.
        if (findFilterFragment() != null) {
            return;
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && !adShowing) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        boolean isGoogleAd = false;
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click", "AdBox", "Click", isFromAlbum ? "Gallery_detail" : "Unknown", "Value1", isGoogleAd ? "Unknown" : null);
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error");
        }
    }

    /**
     * Filter packs are read from assets only once, guarded by isLoaded(). They are skipped
     * entirely when the fragment has no context.
     */
    private void initFilterPanel(int filterIndex) {
        if (!FilterRegistry.INSTANCE.hasFilters() && getContext() != null) {
            FilterRegistry.INSTANCE.loadFilters(getContext(),
                    AssetUtil.readAsset(getContext(), "filter_pack_premium.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_selfie.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_basic.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_yummy.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_bluehawaii.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_limitededition.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_newyork.json")
            );
        }

        // A selection applies the item with confirm true, a confirmation with false. Toggling only
        // shows or hides the greeting.
        filterManager = FilterSetRegistry.INSTANCE.createManager(getContext(), new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(FilterItem item, int index) {
                applyFilterItem(item, index, true);
            }

            @Override
            public void onFilterConfirmed(FilterItem item, int index) {
                applyFilterItem(item, index, false);
            }

            @Override
            public void onFilterToggled(int index, boolean enabled) {
                showGreeting(enabled);
            }
        }, filterIndex);

        // When the registry returns null, filterManager stays null and no current filter is
        // announced.
        if (filterManager != null) {
            filterManager.notifyCurrentFilter();
        }
    }

    /**
     * This does nothing until filterEngine is set. item.getInfo() must be non-null. The shader is
     * set on the view before the event is posted, so subscribers receive the same instance now on
     * screen.
     */
    private void applyFilterItem(FilterItem item, int index, boolean confirm) {

        if (filterEngine != null) {
            ShaderFilter shader = filterEngine.createShader(getContext(),
                    item.getInfo().getShader(),
                    item.getInfo().getLookupName(),
                    item.getValue(),
                    item.getInfo().getBlendTexture(),
                    item.getInfo().getBlendMode(),
                    true);

            engineView.setShader(shader);

            showTitle(item.getName(), item.getFullName());

            EventBus.getInstance().post(new CameraSessionEvent(shader, item, index, confirm));
        }
    }

    /**
     * Always animates; use animateRotation(angle, false) to apply instantly.
     */
    public void rotateViews(float angle) {

        animateRotation(angle, true);

    }

    public void animateRotation(float angle, boolean animate) {
        // beautyLevel keeps the last angle given here, in degrees, whatever the animate flag.
        beautyLevel = angle;

        // A duration of 0 applies the rotation immediately. Otherwise every view animates over 250
        // ms.
        int duration = !animate ? 0 : 250;
        // Ad icons rotate only while visible. A hidden icon keeps its old rotation until a later
        // call finds it visible.
        if (adIconView != null && adIconView.getVisibility() == View.VISIBLE) {

            adIconView.animate().setDuration(duration).rotation(angle);
        }

        if (adIconBeautyView != null && adIconBeautyView.getVisibility() == View.VISIBLE) {
            adIconBeautyView.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditEdit != null) {
            btnEditEdit.animate().setDuration(duration).rotation(angle);

        }
        if (btnEditFilter != null) {
            btnEditFilter.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditSticker != null) {
            btnEditSticker.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditBeauty != null) {
            btnEditBeauty.animate().setDuration(duration).rotation(angle);

        }

        if (btnEditBody != null) {
            btnEditBody.animate().setDuration(duration).rotation(angle);

        }

        if (arrowRightImage != null) {
            arrowRightImage.animate().setDuration(duration).rotation(angle);
        }

        if (arrowLeftImage != null) {
            arrowLeftImage.animate().setDuration(duration).rotation(angle);
        }

        if (arrowUpImage != null) {
            arrowUpImage.animate().setDuration(duration).rotation(angle);
        }

        // Labels of a hidden panel get duration 0, so they snap to the new angle at once. They are
        // already upright when the panel is shown. Visible panels animate with the caller's
        // duration.
        if (beautyPanel != null) {
            int panelDuration = beautyPanel.getVisibility() == View.VISIBLE ? duration : 0;
            // One unbound label throws NullPointerException and skips the rest of this panel's
            // labels. The try keeps that from stopping the adjust panel and the child fragments
            // below.
            try {
                autoBeautyLabel.animate().setDuration(panelDuration).rotation(angle);

                autoBeautyLabel.animate().setDuration(panelDuration).rotation(angle);
                leftLabel.animate().setDuration(panelDuration).rotation(angle);
                mosaicLabel.animate().setDuration(panelDuration).rotation(angle);

                beautyLabelAp.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelK.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelL.animate().setDuration(panelDuration).rotation(angle);
                rotateLabel.animate().setDuration(panelDuration).rotation(angle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adjustPanel != null) {
            int panelDuration = adjustPanel.getVisibility() == View.VISIBLE ? duration : 0;

            try {

                autoBeautyLabel2.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelD.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelF.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelH.animate().setDuration(panelDuration).rotation(angle);

                autoBeautyLabel3.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelN.animate().setDuration(panelDuration).rotation(angle);
                armTab.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelP.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelO.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelQ.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelR.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelS.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelT.animate().setDuration(panelDuration).rotation(angle);
                backTab.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelAa.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelU.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelV.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelW.animate().setDuration(panelDuration).rotation(angle);
                actionText.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelY.animate().setDuration(panelDuration).rotation(angle);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only child fragments currently found get the angle, cast to int by truncation toward
        // zero. For example, 90.7f gives 90 and -45.5f gives -45.
        if (findFaceLiftFragment() != null) {
            findFaceLiftFragment().onRotate((int) angle, duration);
        }

        if (findSpringFragment() != null) {
            findSpringFragment().onRotate((int) angle, duration);
        }

        if (findNoseFragment() != null) {
            findNoseFragment().onRotate((int) angle, duration);
        }

        if (findEyeFragment() != null) {
            findEyeFragment().onRotate((int) angle, duration);
        }

        if (findBlurFragment() != null) {
            findBlurFragment().onRotate((int) angle, duration);
        }

        if (findDarkCircleFragment() != null) {
            findDarkCircleFragment().onRotate((int) angle, duration);
        }
        if (findSmileFragment() != null) {
            findSmileFragment().onRotate((int) angle, duration);
        }

        if (findWaistFragment() != null) {
            findWaistFragment().onRotate((int) angle, duration);
        }

        if (findPelvisFragment() != null) {
            findPelvisFragment().onRotate((int) angle, duration);
        }

        if (findTiltFragment() != null) {
            findTiltFragment().onRotate((int) angle, duration);
        }

        if (findCropFragment() != null) {
            findCropFragment().onRotate((int) angle, duration);
        }

        if (findRotateFragment() != null) {
            findRotateFragment().onRotate((int) angle, duration);
        }

        if (findMosaicFragment() != null) {
            findMosaicFragment().onRotate((int) angle, duration);
        }

        if (findAutoBeautyFragment() != null) {
            findAutoBeautyFragment().onRotate((int) angle, duration);
        }

        // The adjust fragment is reached through isAdjustVisible() rather than a null check. It is
        // only rotated while that reports true.
        if (isAdjustVisible()) {
            adjustFragment.onRotate((int) angle, duration);
        }

    }

    /**
     * Album mode only. Alpha is restored to 1 because hideGpuView and onGpuViewGone hide the view
     * through alpha 0.
     */
    private void showGpuView() {
        if (isFromAlbum) {
            if (engineView != null) {
                Logger.e("gpuimage visible");

                ((View) engineView).setVisibility(View.VISIBLE);
                ((View) engineView).setAlpha(1.0f);
            }
        }
    }

    /**
     * The view is hidden by alpha rather than visibility, so it stays in the layout. gpuLoaded is
     * reset but gpuVisible is left as is.
     */
    public void hideGpuView() {
        if (isFromAlbum) {
            if (engineView != null) {
                gpuLoaded = false;
                ((View) engineView).setAlpha(0.0f);
            }

        }
    }

    /**
     * Order matters here. The shared AppSettings.lastBitmap is recycled first, then the exit
     * listener runs, then the flags and the surface are cleared. Anything else holding lastBitmap
     * must check isRecycled() after this. The cast needs engineView to also be a GLTextureBase, or
     * it throws ClassCastException.
     */
    public void onGpuViewGone() {

        if (isFromAlbum) {
            if (engineView != null) {
                Logger.e("nori gpuimage gone");
                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                    AppSettings.lastBitmap.recycle();
                }

                if (exitListener != null) {
                    exitListener.onFinish();
                }

                gpuLoaded = false;
                gpuVisible = false;
                ((GLTextureBase) engineView).clearSurface();
                ((View) engineView).setAlpha(0.0f);

                // The switch to SAVED mode happens only while the hint text is showing. Otherwise
                // the mode is left unchanged.
                if (hintText2 != null && hintText2.getVisibility() == View.VISIBLE) {
                    setMode(EditMode.SAVED);
                }
            }
        }

    }

    /**
     * Unlike the show and hide paths, release does not depend on isFromAlbum.
     */
    public void releaseGpuImage() {
        if (engineView != null) {
            Logger.e("nori gpuimage releaseGPUImage");
            engineView.release();
        }
    }

    /**
     * With set true, this fragment becomes the ripple listener of every RippleConstraintLayout in
     * the three scroll rows and the bottom bar. With false, those listeners are cleared. Other
     * child types are skipped.
     */
    private void setRippleListeners(boolean set) {
        if (beautyScroll2 != null) {
            if (beautyScroll2.getChildAt(0) != null) {
                // Only the scroll view's first child is searched, and it must be a ViewGroup or
                // the cast throws. Nested children deeper than one level are not reached.
                for (int i = 0; i < ((ViewGroup) beautyScroll2.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) beautyScroll2.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }
                    }
                }
            }
        }

        if (bottomScroll != null) {
            if (bottomScroll.getChildAt(0) != null) {
                for (int i = 0; i < ((ViewGroup) bottomScroll.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) bottomScroll.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }
                    }
                }
            }
        }

        if (beautyScroll != null) {
            if (beautyScroll.getChildAt(0) != null) {
                for (int i = 0; i < ((ViewGroup) beautyScroll.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) beautyScroll.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }


                    }
                }
            }
        }

        if (bottomBarLayout != null) {
            for (int i = 0; i < bottomBarLayout.getChildCount(); i++) {
                View view = bottomBarLayout.getChildAt(i);
                if (view != null) {
                    if (set) {
                        if (view instanceof RippleConstraintLayout) {
                            ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                        }
                    } else {
                        if (view instanceof RippleConstraintLayout) {
                            ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                        }
                    }
                }
            }
        }

        // The left arrow is enabled exactly when the listeners are attached.
        if (arrowLeftImage != null) {
            arrowLeftImage.setEnabled(set);
        }


    }

    /**
     * Holds two ints fixed by the constructor; there are no setters.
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

    /**
     * Label and size fixed by the constructor; there are no setters.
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

}
