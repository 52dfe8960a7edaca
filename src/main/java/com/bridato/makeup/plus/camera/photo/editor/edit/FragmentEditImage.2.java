package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.elvaren.android.engine.core.EngineFilter;
import com.elvaren.android.engine.core.EngineManager;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TextDrawableFactory.TextDrawable;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraModeEvent;
import com.bridato.makeup.plus.camera.photo.editor.camera.camera.CameraSessionEvent;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.image.SaveCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

public class FragmentEditImage extends EditFragment implements SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {
    private ScaleTextView msgView;
    private ScaleTextView menuLabel;
    private ScaleTextView subMenuLabel;
    private ScaleTextView hintLabel;
    private ScaleTextView titleLabel;
    private ScaleTextView rangeLabel;
    private ImageView adIconView;
    private ImageView adIconBeautyView;
    private EngineFilter contrastFilter;
    private EngineFilter extraFilter;
    private StartPointSeekBar seekBarImage;
    private Bitmap previewBitmap;
    private StartPointSeekBar seekbarAdjust;
    private StartPointSeekBar seekbarSmoothskin;
    private EditDrawView drawView;
    private TextView infoText;
    private boolean pendingRefresh;
    private String currentMode;
    private boolean filterLoaded;
    private boolean isFromAlbum;
    private boolean deferredShow;
    private float overlayScale;
    private boolean beautyApplied;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    private ImageView logoView;
    private PointF logoOffset;
    private NumberSeekbar seekbarStrength;
    private float logoPadding;
    private ImageView firstLogoHint;
    private LogoDataManager logoController;
    private FilterController filterManager;
    private String backgroundColorTag;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private ResultListener callback2;
    private View rootView;
    private ImageSurface engineView;
    private CustomHorizontalScrollView beautyScroll;
    private View overlayView2;
    private ConstraintLayout beautyPanel;
    private int maxLevel = 120;
    private float logoScale = 1.0F;
    private boolean isDimmed = false;
    private boolean hasLogo = false;
    private int logoIndex = -1;
    private float logoOverflowRatio = 0.0F;
    private boolean logoInitialized = false;
    private boolean autoHideEnabled = true;
    private boolean adShowing = false;

    private void updateValueSeekBar(CameraSessionEvent rawEvent) throws Exception {
        // The update is skipped while the strength seekbar is not yet set.
        if (FragmentEditImage.this.seekbarStrength != null)
            FragmentEditImage.this.seekbarStrength.setValue(rawEvent.getSetting().getValue());
    }

    private void releaseEngine(CameraModeEvent rawEvent) throws Exception {
        EngineManager.release();
    }

    @Override
    public void onPause() {
        Logger.e("");
        FragmentEditImage.this.disposables.clear();
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.e("");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.e("");
        if (FragmentEditImage.this.filterManager != null)
            FragmentEditImage.this.filterManager.release();

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        Logger.e("");
        FragmentEditImage.this.stopAnimations();
        if (FragmentEditImage.this.drawView != null && FragmentEditImage.this.drawView.getVisibility() == View.VISIBLE)
            FragmentEditImage.this.drawView.setVisibility(View.INVISIBLE);

        // The bitmap is recycled only once and then dropped, so later null checks see that no
        // bitmap is held.
        if (FragmentEditImage.this.previewBitmap != null && !FragmentEditImage.this.previewBitmap.isRecycled()) {
            FragmentEditImage.this.previewBitmap.recycle();
            FragmentEditImage.this.previewBitmap = null;
        }

        // With messageHandler null, hideProgressDelayed no longer posts showGpuView after the view
        // is gone.
        FragmentEditImage.this.messageHandler = null;
        FragmentEditImage.this.engineView = null;
        ViewUtil.release(FragmentEditImage.this.rootView);
        MemoryUtil.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.e("");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.e(hidden + " " + (AppSettings.lastBitmap != null) + " " + (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()));
        if (!hidden) {
            if (rootView != null)
                rootView.setVisibility(View.INVISIBLE);
            // deferredShow is cleared after reloadEditor returns, including when reloadEditor has
            // just set it again.
            if (FragmentEditImage.this.deferredShow || FragmentEditImage.this.isFromAlbum) {
                FragmentEditImage.this.reloadEditor();
                FragmentEditImage.this.deferredShow = false;
            }
            // A failure in analytics is logged and swallowed so the editor still shows.
            try {
                AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Imp", "AdBox", "Imp", isFromAlbum ? "Gallery_detail" : "Unknown", "Value1", null);
            } catch (Exception e) {
                Logger.e("sendFirebaseAnalytics error");
            }
        } else {
            // Rendering is paused on hide only for camera images. For album images the engine view
            // keeps running.
            if (!FragmentEditImage.this.isFromAlbum && engineView != null)
                engineView.pauseRendering();
            FragmentEditImage.this.stopAnimations();

        }
    }

    public void setResultListener(ResultListener callback2) {
        this.callback2 = callback2;
    }

    private void stopAnimations() {
        try {
            if (FragmentEditImage.this.adIconView != null) {
                // If a background is not an AnimationDrawable, the cast throws. The catch below
                // handles that, so teardown goes on.
                AnimationDrawable anim = (AnimationDrawable) FragmentEditImage.this.adIconView.getBackground();
                if (anim != null && anim.isRunning()) anim.stop();
            }
            if (adIconBeautyView != null) {
                AnimationDrawable anim = (AnimationDrawable) adIconBeautyView.getBackground();
                if (anim != null && anim.isRunning()) anim.stop();
            }
        } catch (Exception e) {
            try {
                Logger.e("robin landing error : " + e.toString());
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void reloadEditor() {
        // The editor can only refresh after layout is complete and while the fragment is visible.
        // Otherwise deferredShow is set, and onHiddenChanged calls this method again when the
        // fragment is shown.
        if (!FragmentEditImage.this.mIsLayoutComplete) {
            FragmentEditImage.this.deferredShow = true;
            return;
        }
        if (FragmentEditImage.this.isHidden()) {
            FragmentEditImage.this.deferredShow = true;
            return;
        }
        updateThumbs();
        resetFlags();
        // Only album images with a background colour tag are reloaded. While an ad is showing,
        // only the nav selection is restored.
        if (FragmentEditImage.this.isFromAlbum && FragmentEditImage.this.backgroundColorTag != null) {
            if (!FragmentEditImage.this.adShowing) {
                FragmentEditImage.this.reloadImage();
            } else {
                FragmentEditImage.this.selectNavFromState();
            }
        }
        animateShowUi();
        if (FragmentEditImage.this.getContext() != null) {
            FragmentEditImage.this.logoController = LogoDataManager.getInstance(getContext());
            FragmentEditImage.this.logoController.refreshAllDates();
            // This is the inverse of the early return in updateLogoState. The logo state is loaded
            // only for album images or when auto hide is off.
            if (FragmentEditImage.this.isFromAlbum || !FragmentEditImage.this.autoHideEnabled) {
                if (FragmentEditImage.this.logoController != null) {
                    FragmentEditImage.this.logoController.loadSaveInfo(new LogoDataManager.OnLogoSaveListener() {
                        @Override
                        public void onSaveComplete() {
                            if (!FragmentEditImage.this.logoController.isTagged()) {
                                FragmentEditImage.this.hasLogo = false;
                            } else {
                                FragmentEditImage.this.hasLogo = true;
                            }
                            updateLogoState();
                        }
                    });
                }
            }
        }
    }

    public void clearLogo() {
        if (FragmentEditImage.this.logoView != null) {
            FragmentEditImage.this.logoView.setImageBitmap(null);
            FragmentEditImage.this.logoView.setVisibility(View.INVISIBLE);
            FragmentEditImage.this.logoIndex = -1;
        }
        if (FragmentEditImage.this.logoController != null) {
            FragmentEditImage.this.logoController.loadSaveInfo(new LogoDataManager.OnLogoSaveListener() {
                @Override
                public void onSaveComplete() {
                    // The callback runs after the load, and by then the controller may have been
                    // cleared.
                    if (FragmentEditImage.this.logoController == null)
                        return;
                    // A logo that is still tagged keeps the current dim state. Only an untagged
                    // result undims.
                    FragmentEditImage.this.hasLogo = FragmentEditImage.this.logoController.isTagged();
                    if (!FragmentEditImage.this.hasLogo)
                        FragmentEditImage.this.setDimmed(false);
                    updateLogoState();
                }
            });
        }
    }

    public void updateLogoState() {
        // Nothing is updated without a known screen size, or for camera images while auto hide is
        // on.
        if (AppSettings.screenSize == null || (!FragmentEditImage.this.isFromAlbum && FragmentEditImage.this.autoHideEnabled)) {
            return;
        }
        // isDimmed is reset before setDimmed runs, so each call starts from the undimmed state.
        FragmentEditImage.this.isDimmed = false;
        if (FragmentEditImage.this.logoController != null) {
            if (FragmentEditImage.this.logoController.isTagged()) {
                FragmentEditImage.this.setDimmed(true);
                if (FragmentEditImage.this.firstLogoHint != null) {
                    FragmentEditImage.this.firstLogoHint.setVisibility(View.GONE);
                }
            } else {
                FragmentEditImage.this.setDimmed(false);
                if (FragmentEditImage.this.prefs == null) {
                    return;
                }
                // The pref defaults to true, so the first-logo hint shows until "isFirstLogo" is
                // stored as false.
                if (FragmentEditImage.this.prefs.getBoolean("isFirstLogo", true) && FragmentEditImage.this.firstLogoHint != null) {
                    FragmentEditImage.this.firstLogoHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void fitLogoToScreen() {
        if (getContext() == null || FragmentEditImage.this.logoInitialized)
            return;
        final LogoDataManager logoData = LogoDataManager.getInstance(getContext());
        final LogoDataManager.LogoSaveInfo saveInfo = logoData.getSaveInfo();
        TextDrawable date = null;
        // A date drawable is chosen only in night mode and only when selectedFilterId is a valid
        // index into the list. A drawable that is found marks the save info as tagged.
        if (AppSettings.selectedFilterId > -1 && AppSettings.isNightMode && logoData != null && logoData.getDateDrawables() != null) {
            if (logoData.getDateDrawables().size() > AppSettings.selectedFilterId) {
                date = (TextDrawable) logoData.getDateDrawables().get(AppSettings.selectedFilterId);
                if (date != null) {
                    saveInfo.setDate(date);
                }
            }
        }
        if (date != null) {
            saveInfo.setTagged(true);
        }
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            // Negative ratio of how far the image runs past the usable screen height
            if (AppSettings.screenSize.y - AppSettings.bottomOffset < AppSettings.lastBitmap.getHeight()) {
                // Holds how far the image runs past the usable height (screen height minus
                // bottomOffset), as a negative fraction of its own height. With a screen height of
                // 1920, bottomOffset 200 and a bitmap height of 2150: (1720 - 2150) / 2150 = -0.2.
                // When the image fits, the field is not touched and keeps its previous value,
                // which starts at 0.
                FragmentEditImage.this.logoOverflowRatio = (float) (AppSettings.screenSize.y - AppSettings.bottomOffset - AppSettings.lastBitmap.getHeight()) / (float) AppSettings.lastBitmap.getHeight();
            }
            layoutLogoForView(AppSettings.lastBitmap.getWidth(), AppSettings.lastBitmap.getHeight(), true, true);
        }
    }

    public void layoutLogo(int width, int height, Context context, boolean resetIndex, boolean applyOverflow) {
        // With applyOverflow, the width is widened by the overflow fraction. With a width of 1000
        // and a ratio of -0.2, logoWidth is 1000 * 1.2 = 1200. Math.abs is needed because the
        // ratio is stored as a negative number.
        int logoWidth = applyOverflow ? (int) ((float) width * (Math.abs(FragmentEditImage.this.logoOverflowRatio) + 1.0f)) : width;
        if (context != null) {
            FragmentEditImage.this.logoController = LogoDataManager.getInstance(context);
        }
        if (FragmentEditImage.this.logoOffset == null)
            FragmentEditImage.this.logoOffset = new PointF();

        // The available height excludes beautyScroll, so beautyScroll and AppSettings.screenSize
        // must both be non-null here. Nothing in this method checks either of them.
        Point currentRect = AppUtil.adjustImageScaling(AppSettings.screenSize.x, AppSettings.screenSize.y - FragmentEditImage.this.beautyScroll.getHeight(), logoWidth, height);
        Point rect = AppUtil.adjustImageScaling(AppSettings.screenSize.x, AppSettings.screenSize.y - FragmentEditImage.this.beautyScroll.getHeight(), width, height);

        if (currentRect != null && rect != null) {
            if (FragmentEditImage.this.logoOffset != null) {
                // The offset is the space the fitted image leaves unused. With a 1080x1920 screen,
                // a 320 px beautyScroll and a fitted rect of 1080x1440, the offset is (0, 160).
                // Its halves (0, 80) become the translation below.
                FragmentEditImage.this.logoOffset.set((float) (AppSettings.screenSize.x - rect.x), (float) (AppSettings.screenSize.y - FragmentEditImage.this.beautyScroll.getHeight() - rect.y));
                // Both branches divide by the screen width. A 1080x1440 rect gives 1.0. A
                // landscape rect of 1080x810 takes the else branch and gives 810 / 1080 = 0.75.
                if (rect.x < rect.y) {
                    FragmentEditImage.this.logoScale = (float) rect.x / (float) AppSettings.screenSize.x;
                } else {
                    FragmentEditImage.this.logoScale = (float) rect.y / (float) AppSettings.screenSize.x;
                }
            }
        }
        final float translateX = FragmentEditImage.this.logoOffset != null ? FragmentEditImage.this.logoOffset.x / 2.0f : 0.0f;
        final float translateY = FragmentEditImage.this.logoOffset != null ? FragmentEditImage.this.logoOffset.y / 2.0f : 0.0f;
        if (resetIndex)
            FragmentEditImage.this.logoIndex = AppSettings.selectedFilterId;
        if (FragmentEditImage.this.logoController != null) {

            FragmentEditImage.this.logoController.loadSaveInfo(new LogoDataManager.OnLogoSaveListener() {

                @Override
                public void onSaveComplete() {
                    FragmentEditImage.this.updateLogoState();
                }
            });
            if (context != null)
                FragmentEditImage.this.logoPadding = CameraLayoutManager.getInstance2(context).dpToPx(10) * FragmentEditImage.this.logoScale;
            if (FragmentEditImage.this.logoView != null) {
                // A logoIndex of -1 means no logo; clearLogo sets it and so can selectedFilterId.
                // Indexes past the end of the list are also skipped, so there is no out-of-range
                // get.
                if (FragmentEditImage.this.logoIndex > -1 && logoController.getDateDrawables().size() > FragmentEditImage.this.logoIndex) {
                    TextDrawable date = (TextDrawable) logoController.getDateDrawables().get(logoIndex);
                    if (date != null) {
                        date.clearColorFilter();
                        date.reset();
                        date.setBounds(new Rect(0, 0, (int) date.getContentWidth(), (int) date.getContentHeight()));
                        CameraLayoutManager.setViewSize((int) date.getContentWidth(), (int) date.getContentHeight(), FragmentEditImage.this.logoView);
                        logoView.setImageDrawable(date);
                        // Pivoting at the bottom-left corner keeps that corner fixed while
                        // logoScale shrinks the view. This lets the margins and translation place
                        // the logo at the same corner at any scale.
                        logoView.setPivotX(0.0f);
                        logoView.setPivotY(date.getContentHeight());
                        logoView.setScaleX(logoScale);
                        logoView.setScaleY(logoScale);
                    }
                }
                FragmentEditImage.this.logoView.setTranslationX(translateX);
                // Negated so the logo moves up by half of the unused height.
                FragmentEditImage.this.logoView.setTranslationY(-translateY);
                CameraLayoutManager.setMargins((int) logoPadding, 0, 0, (int) (logoPadding * 2.0f), FragmentEditImage.this.logoView);
            }
            // This is set only when a controller exists, and fitLogoToScreen is skipped once it is
            // true. Without a controller, the fit is tried again on the next call.
            FragmentEditImage.this.logoInitialized = true;
        }
    }

    public void layoutLogoForView(int width, int height, boolean resetIndex, boolean applyOverflow) {
        if (getActivity() != null) {
            layoutLogo(width, height, getContext(), resetIndex, applyOverflow);
        }
    }

    private void updateThumbs() {
        try {
            if (seekBarImage != null)
                seekBarImage.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.thumb_zoom));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (FragmentEditImage.this.seekbarSmoothskin != null)
                FragmentEditImage.this.seekbarSmoothskin.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.thumb_zoom));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rangeLabel != null) {
            rangeLabel.setVisibility(View.VISIBLE);
        }

        if (FragmentEditImage.this.msgView != null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            // An image under 50 px on either side hides the message view.
            if (AppSettings.lastBitmap.getWidth() < 50 || AppSettings.lastBitmap.getHeight() < 50) {
                FragmentEditImage.this.msgView.setVisibility(View.GONE);
            }
        }
    }

    private void resetFlags() {
        this.pendingRefresh = false;
        this.beautyApplied = false;
        this.filterLoaded = false;
        // Clearing the flags also sets up the ad views again, so every reload goes through both.
        setupAdViews();
    }

    private void hideProgressDelayed() {
        if (FragmentEditImage.this.progressBar != null) {
            FragmentEditImage.this.progressBar.setVisibility(View.GONE);
        }

        // The progress bar is hidden at once. The GPU view is shown 100 ms later, and only while
        // the handler still exists.
        if (FragmentEditImage.this.messageHandler != null) {
            FragmentEditImage.this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGpuView();
                }
            }, 100);
        }
    }

    public void setOverlayScale(float scale) {
        this.overlayScale = scale;
    }

    /**
     * Holds two ints, which are fixed at construction.
     */
    public static class IntPair {
        private int first = 0;
        private int second = 0;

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
     * Holds a label and a size, which are fixed at construction.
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

    public interface OnStateChangedListener {
        void onStateChanged(boolean state);
    }

    public interface OnActionListener {
        void onStart();

        void onEnd();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnCancelListener {
        void onCancel();
    }

}
