package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.EngineFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.image.SaveCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

/**
 * Main edit screen over the shared image in AppSettings.lastBitmap. It routes the edit, beauty,
 * body, filter and sticker tools into child fragments or inline slider panels, and reports save
 * results and start-point slider changes.
 */
public class FragmentEditImage extends EditFragment implements SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private ImageSurface engineView;
    private ConstraintLayout beautyPanel;
    private GestureDetector gestureDetector;

    private EditCallback callback2;

    /**
     * Starts as SAVED. setEditState keeps a NEED_SAVE here when EDIT arrives, so an unsaved result
     * survives entering another tool.
     */
    private EditMode saveState = EditMode.SAVED;

    private EngineFilter contrastFilter;

    private ConstraintLayout softeningPanel;
    private StartPointSeekBar seekbarSmoothskin;

    private ConstraintLayout whiteningPanel;
    private StartPointSeekBar startPointSeekBar;

    private ConstraintLayout bottomBarLayout;
    private ConstraintLayout bottomBarLayout2;

    private ConstraintLayout bottomPanel;
    private TextView titleText;
    private ImageView btnGuide;

    private ScaleImageView btnEditCancel, applyButton, afterImage, beforeImage, btnUndo, btnRedo, btnReset;

    private ScaleTextView btnEditEdit, btnEditBeauty, btnEditBody, btnEditFilter, btnEditSticker;

    private ScaleTextView faceLiftLabel, noseLabel, blemishLabel, whiteningLabel, smoothingLabel, waistLabel, pelvisLabel, springLabel;

    private ScaleTextView autoBeautyLabel;

    private ConstraintLayout containerLayout;
    private ConstraintLayout greetingLayout;

    private boolean isFromAlbum;
    private boolean isFromSmooth = false;

    private MoveGestureDetector moveDetector;

    private CustomHorizontalScrollView bottomScroll, bottomEditScroll;

    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeAnimator;

    private View rootView, overlayView, overlayView2;

    private boolean editing = false;
    private boolean pendingRefresh;

    private ProgressBar progressBar;
    private boolean hasUnsavedChanges;

    private boolean openedFromCamera, busy;

    private ImageView adIconView;


    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();

        // The fragment may already be detached, so the activity-dependent steps are skipped.
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof ActivityAlbum) {
            ((ActivityAlbum) getActivity()).onResumeCheck();
            ((ActivityAlbum) getActivity()).checkStoragePath();
        }

        // Opening from anywhere but the album marks the image as from the camera. The flag is only
        // set here, never cleared.
        if (!isFromAlbum) {
            openedFromCamera = true;
        }

        ((JPActivity) getActivity()).refreshLayout();
    }

    private void toggleEditPanel() {
        // While overlayView2 is visible, taps on this tool do nothing. The sticker and filter
        // entries use the same guard.
        if (overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE)   return;

        try {
            // Analytics failures are swallowed so tracking can never stop a panel from opening.
            // Every tool entry below follows this pattern.
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_click", AnalyticsTracker.EventType.ACTION);
        }catch (Exception e) {}
        

        // This acts as a toggle: a second tap hides the edit panel instead of reloading.
        if (beautyPanel.isShown()) {
            showEditPanel(false);
        } else {
            // The spinner is shown before the bitmap check. Every path hides it again: at once
            // when the bitmap is usable, otherwise in onStart or onFinish of the load.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                showGpuView();
                showEditPanel(true);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // A NEED_SAVE state with no usable bitmap means pending edits were held in a
                // recycled bitmap, so the user is warned before the image is reloaded.
                if (saveState == EditMode.NEED_SAVE) {
                    showToast(true, getString(R.string.error_edit_bitmap_recycle));
                }
                loadImage(new LoadCallback() {
                    @Override
                    public void onStart() {
                        showEditPanel(true);
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    private void openStickerPanel() {
        if (engineView == null) {
            return;
        }
        if (overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE)   return;
        // An open sticker tool is not opened a second time.
        if (isStickerVisible()) {
            return;
        }

        try {
            AnalyticsTracker.getInstance(getActivity()).logTypedEventWithParam("sticker_click", AnalyticsTracker.EventType.ACTION, "click_source", "edit");
        }catch (Exception e) {}

        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            showGpuView();
            togglePanel(true);

            // The title and guide button are set only when the bottom panel exists. The fragment
            // opens either way.
            if (bottomPanel != null) {
                titleText.setText(R.string.sticker);
                btnGuide.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_sticker", false);

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

        } else {
            loadImage(new LoadCallback() {
                @Override
                public void onStart() {
                    togglePanel(true);
                    openEditFragment("frag_sticker", false);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void openFilterPanel() {
        if (engineView == null) {
            return;
        }
        if (overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE)   return;

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("filter_click", AnalyticsTracker.EventType.ACTION, "click_source", "edit");
        } catch (Exception e) {}

        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            showGpuView();

            if (bottomPanel != null) {
                titleText.setText(R.string.filter);
                btnGuide.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_filter", false);

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            loadImage(new LoadCallback() {
                @Override
                public void onStart() {
                    openEditFragment("frag_filter", false);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void openFaceLiftPanel() {

        // Face lift and liquify share one tool; isFromSmooth selects the title and the analytics
        // sub-category. The flag is cleared here only when there is no usable bitmap.
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            isFromSmooth = false;
            return;
        }

        // The tool opens only when its fragment is not already present. This keeps duplicate
        // fragments and repeat "beauty_start" events out. Nose, blemish, waist, pelvis and spring
        // use the same guard.
        if (findFaceLiftFragment() == null) {

            if(isFromSmooth) {
                try {
                    AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "liquify");
                } catch (Exception e) {}
            } else {
                try {
                    AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "facelift");
                }catch (Exception e) {}
            }

            if (bottomPanel != null) {
                titleText.setText(isFromSmooth ? R.string.liquify : R.string.face_lift);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_facelift", false);
        }
    }

    private void openNosePanel() {

        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findNoseFragment() == null) {
            if (bottomPanel != null) {
                titleText.setText(R.string.nose_lift);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_nose", false);

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "nose");
            }catch (Exception e) {}
        }
    }

    private void openBlemishPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findBlurFragment() == null) {
            
            if (bottomPanel != null) {
                titleText.setText(R.string.blemishes);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_blur", false);

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "blemish");
            }catch (Exception e) {}
        }
    }

    private void openWhiteningPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (engineView == null) {
            return;
        }

        // Visibility is the re-entry guard for this inline panel, since no fragment backs it.
        if (whiteningPanel != null && whiteningPanel.getVisibility() != View.VISIBLE) {
            setRippleListeners(false);
            if (bottomPanel != null) {
                titleText.setText(R.string.whitenning);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            animateToolPanel(true, whiteningPanel);

            // The whitening filter is installed first, then the slider restarts at 0 each time the
            // panel opens.
            setWhiteningFilter();

            startPointSeekBar.setValue(0.0);

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "whitening");
            }catch (Exception e) {}
        }
    }

    private void openWaistPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findWaistFragment() == null) {

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "waist");
            }catch (Exception e) {}

            if (bottomPanel != null) {
                titleText.setText(R.string.waist);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_waist", false);
        }
    }

    private void openPelvisPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findPelvisFragment() == null) {

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "pelvis");
            }catch (Exception e) {}

            if (bottomPanel != null) {
                titleText.setText(R.string.pelvis);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_pelvis", false);
        }
    }

    private void openSpringPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findSpringFragment() == null) {

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "spring");
            }catch (Exception e) {}

            if (bottomPanel != null) {
                titleText.setText(R.string.spring);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            openEditFragment("frag_spring", false);
        }
    }

    /**
     * Unlike the face and waist tools, this entry does not check the bitmap and opens the fragment
     * on every call.
     */
    private void openFemaleAbsPanel() {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "fabs");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.edit_female_abs);
            // The guide button follows the "is_enable_abs_guide" preference, which defaults to
            // shown. Male abs, female breast and pecs read the same key, so one setting covers all
            // four.
            btnGuide.setVisibility(getPref().getBoolean("is_enable_abs_guide", true) ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment("frag_female_abs", false);
    }

    private void openMaleAbsPanel() {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "mabs");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.edit_male_abs);
            btnGuide.setVisibility(getPref().getBoolean("is_enable_abs_guide", true) ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment("frag_male_abs", false);
    }

    private void openFemaleBreastPanel() {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "female_breast");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.edit_female_breast);
            btnGuide.setVisibility(getPref().getBoolean("is_enable_abs_guide", true) ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment("frag_female_breast", false);
    }

    private void openSexyPanel() {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "sexy");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.edit_sexy);
            // This tool always shows its guide, regardless of the abs-guide preference.
            btnGuide.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment("frag_breast", false);
    }

    private void openPecsPanel() {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "pecs");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.edit_pecs);
            btnGuide.setVisibility(getPref().getBoolean("is_enable_abs_guide", true) ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment("frag_chest", false);
    }

    /**
     * type is used directly as the fragment tag, so it must match a tag openEditFragment knows.
     */
    private void openSkinTonePanel(String type) {

        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "skintone");
        }catch (Exception e) {}

        if (bottomPanel != null) {
            titleText.setText(R.string.abs_edit_skintone);
            btnGuide.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
        }
        openEditFragment(type, false);
    }

    private void enterSkinSmoothing() {
        Logger.e("NAVI_BEAUTY_SOFTENING enterSkinSmooth()");

        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (engineView == null) {
            return;
        }

        // Like whitening, the visibility check keeps a second tap from rerunning the setup.
        if (softeningPanel != null && softeningPanel.getVisibility() != View.VISIBLE) {


            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEventWithParam("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "softening");
            }catch (Exception e) {}

            setRippleListeners(false);
            if (bottomPanel != null) {
                titleText.setText(R.string.face_smoothing);
                btnGuide.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
            animateToolPanel(true, softeningPanel);

            setSkinSmoothFilter();

            // The slider is reset to 0 on entry, so each session starts from an unsmoothed image.
            if (seekbarSmoothskin != null) {
                seekbarSmoothskin.setValue(0.0);
            }
        }
    }

    /**
     * Confirms the current edit only when a usable bitmap is present.
     */
    private void enterSkinRetouch() {

        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        confirmEdit();
    }

    private void routeToTab() {

        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        // While busy, further save requests are dropped instead of queued.
        if (busy) {

            return;
        }

        // Album images are tagged "edit". Camera images are tagged from the preview, loading and
        // crop flags, with "shot" when no preview was ready. Every path ends in the same save
        // dialog.
        if (isFromAlbum) {
            sendSaveAnalytics("edit");
            showSaveDialog(false);
        } else {
            if (AppSettings.isPreviewReady == true) {
                if (AppSettings.isLoading == true) {
                    sendSaveAnalytics("noah");
                } else {
                    if (AppSettings.isCropped == true) {
                        sendSaveAnalytics("aimera");
                    } else {
                        sendSaveAnalytics("etc");
                    }
                }
                showSaveDialog(false);
            } else {
                sendSaveAnalytics("shot");
                showSaveDialog(false);
            }
        }
    }

    @Override
    protected void onFragmentClosed() {
        super.onFragmentClosed();

        // With unsaved changes, the old output URI is cleared before saving, so nothing reads a
        // stale file while the save runs. pendingRefresh marks that a refresh is owed once it
        // finishes.
        if (hasUnsavedChanges) {
            AppSettings.outputUri = null;
            pendingRefresh = true;
            saveOrConfirm();

        } else {
            // With nothing unsaved, the listener gets the current output URI as it is, which may
            // be null.
            if (callback2 != null) {
                callback2.onImageChanged(AppSettings.outputUri);
            }
        }
    }

    @Override
    public void setEditState(EditMode editMode) {

        // A null mode is ignored, and saveState keeps its previous value.
        if (editMode == null) {
            return;
        }

        // Panels and text change only once layout is complete. saveState below is still recorded
        // before then, so the save state stays current even when the UI has not changed.
        if (mIsLayoutComplete) {
            switch (editMode) {
                case SAVED:
                    togglePanel(false);
                    fadeText(false);
                    editing = false;
                    break;

                case NEED_SAVE:
                    togglePanel(false);
                    fadeText(true);
                    editing = false;
                    break;
                case EDIT:
                    togglePanel(true);
                    fadeText(false);
                    editing = true;
                    break;
            }
        }
        // An EDIT state does not overwrite a pending NEED_SAVE state.
        if(!(editMode == EditMode.EDIT && saveState == EditMode.NEED_SAVE)) {
            saveState = editMode;
        }
    }

    /**
     * Immutable label plus width and height in one value.
     */
    public static class EditParams {
        private int width;
        private int height;
        private String label;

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
     * Immutable pair of ints.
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
     * Image-load callback. Callers hide the spinner in both methods, so either one may be the last
     * to run.
     */
    public interface LoadCallback {
        void onStart();

        void onFinish();
    }

    public interface OnToggleListener {
        void onResult(boolean result);
    }

    public interface ActionListener {

        void onStart();

        void onFinish();
    }
}
