package com.bridato.makeup.plus.camera.photo.editor.edit;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.FilterEffect;
import com.elvaren.android.engine.filter.FilterShader;
import com.elvaren.android.engine.filter.OriginalFilter;
import com.elvaren.android.engine.view.EngineView;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TextDrawableFactory.TextDrawable;
import com.elvaren.base.util.MemoryUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentStickerEdit;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.image.SaveCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

/**
 * Editing screen that hosts the tool panels and tool fragments. Back presses close them one layer
 * at a time, and unsaved edits are tracked here.
 */
public class FragmentEditImage extends EditFragment implements SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private TextView titleText;
    private ScaleTextView beautyMenuText;
    private ScaleTextView reshapeMenuText;
    private ScaleTextView retouchMenuText;
    private ScaleTextView backgroundMenuText;
    private ScaleTextView mosaicMenuText;
    private ScaleTextView frameMenuText;
    private ScaleTextView logoMenuText;
    private ScaleTextView stickerMenuText;
    private ScaleTextView rotateMenuText;
    private ScaleTextView filterMenuText;
    private ScaleTextView adjustMenuText;
    private ScaleTextView cropMenuText;
    private ScaleTextView tiltMenuText;
    private ScaleConstraintLayout menuButtonLayout;
    private ImageView adIconView;
    private ImageView adIconBeautyView;
    private FilterEffect brightnessFilter;
    private FilterEffect saturationFilter;
    private FilterEffect contrastFilter;
    private ConstraintLayout whiteningPanel;
    private ConstraintLayout focusingPanel;
    private ConstraintLayout softeningPanel;
    private ConstraintLayout bottomBarLayout;
    private ObjectAnimator fadeAnimator;
    private TextView messageText;
    private String imagePath;
    /**
     * Set elsewhere. The next back press uses it once to tear down every tool fragment and detach,
     * then clears it.
     */
    private boolean closeRequested;
    private Animation activeAnimation;
    private boolean isBusy;
    /**
     * Decides whether leaving asks to save, and which EditMode is recorded after a back press.
     * detachFragment, hideFragment and a discarded save dialog clear it.
     */
    private boolean hasUnsavedChanges;
    private ProgressBar progressBar;
    private ImageView logoView;
    private PointF logoOffset;
    private LogoDataManager logoController;
    private ConstraintLayout bottomBar;
    private boolean isActive;
    private boolean isProgressShowing;
    private boolean busy;
    private ActionListener exitListener;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout guideLayout;
    /**
     * Cleared on every detach and hide, so holders must set it again after the fragment is shown
     * anew.
     */
    public CancelListener callback;
    private View rootView;
    private ConstraintLayout contentLayout;
    private EngineView engineView;
    private View touchView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private MoveGestureDetector moveGestureDetector;
    private ConstraintLayout toolbarLayout;
    private ScaleTextView headerText;
    private View dimView;
    private CustomHorizontalScrollView editMenuScroll;
    private CustomHorizontalScrollView beautyMenuScroll;
    private CustomHorizontalScrollView adjustMenuScroll;
    private View overlayView;
    private ConstraintLayout beautyPanel;
    private ConstraintLayout adjustPanel;
    private int defaultSize = 120;
    private FragmentLogo logoFragment = null;
    private boolean isLogoApplied = false;
    /**
     * -1 means no date stamp is chosen. The logo back path then hides logoView instead of drawing
     * a stamp.
     */
    private int logoIndex = -1;
    private FragmentStickerEdit stickerFragment = null;
    private FragmentAdjust adjustFragment = null;
    /**
     * When true, a plain back with no edits animates this screen away instead of finishing the
     * activity.
     */
    private boolean autoHideEnabled = true;

    public static class TextInfo {
        private String text;
        private int first;
        private int second;

        public TextInfo(String text, int first, int second) {
            this.text = text;
            this.first = first;
            this.second = second;
        }

        public String getText() {
            return text;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int x, int y) {
            first = x;
            second = y;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public interface ToggleListener {
        void onToggle(boolean enabled);
    }

    public interface LoadCallback {
        void onStart();
        void onFinish();
    }

    public interface ActionListener {
        void onStart();
        void onFinish();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    @Override
    public boolean onBackPressed() {

        // The base class gets the first chance to consume the press.
        if (super.onBackPressed())
            return true;

        // Consumed by default. Only the sticker pass-through and the final hide path set it to
        // false.
        boolean us = true;
        // The guide video sits above everything, so closing it uses up the whole press and leaves
        // the edit mode untouched.
        if (isGuideVisible()) {
            View bg =  contentLayout.findViewById(R.id.bg_video);
            ConstraintLayout widgetGuideViewLayout = (ConstraintLayout)contentLayout.findViewById(R.id.ly_guide_video);
            if(widgetGuideViewLayout != null)
            widgetGuideViewLayout.setVisibility(View.GONE);

            if(bg != null)
                bg.setVisibility(View.VISIBLE);

            if(guideLayout != null)
                guideLayout.setVisibility(View.GONE);

            return true;
        }else if(autoHideEnabled && closeRequested){
            removeAllFragments();
            detachFragment();
            closeRequested = false;
            return false;
        }else if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
            isProgressShowing = false;
            return true;
        }
        else if (busy && (findMosaicFragment() != null || findFaceLiftFragment() != null
                || findNoseFragment() != null
                || findBlurFragment() != null
                || findEyeFragment() != null
                || findDarkCircleFragment() != null
                || findSpringFragment() != null
                || findSmileFragment() != null
                || findWaistFragment() != null
                || findPelvisFragment() != null
                || findBreastFragment() != null)) {
            return true;
        }else if(activeAnimation != null && activeAnimation.hasStarted()){
            return true;
        } else if(isBusy && autoHideEnabled){
            return true;
        }
        else {

            // From here on the press is a real navigation step, so the busy state is dropped and
            // ripple feedback is switched back on.
            busy = false;
            com.elvaren.base.util.log.Logger.d("morgan ");
            setRippleListeners(true);

            // The first matching branch wins. Panels and fragments are tested in this fixed order,
            // so reordering changes which layer closes first when several are present.
            if(isStickerVisible()){
                // The sticker editor may consume back itself. Otherwise the press passes up to the
                // host.
                if (stickerFragment.consumeBack()) return true;
                us = false;

            }else if( isAdjustVisible()){
                sendBackAnalytics("Adjust");
                if(adjustFragment != null)
                adjustFragment.hideAndRemove();
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            }  else if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                sendBackAnalytics("Whitenning");
                animateToolPanel(false, whiteningPanel);
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                removeWhiteningFilter();
                MemoryUtil.release();

            } else if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                sendBackAnalytics("Outfocusing");
                animateToolPanel(false, focusingPanel);
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                removeOutfocusingFilter();
                clearDrawing();
                MemoryUtil.release();

            } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                sendBackAnalytics("SmoothSkin");
                animateToolPanel(false, softeningPanel);
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                removeSkinSmoothFilter();
                MemoryUtil.release();

            } else if (findFaceLiftFragment() != null) {
                sendBackAnalytics("FaceLift");
                // For each tool fragment, true from its own onBackPressed means it handled a
                // nested step. Only false closes the tool and shows its parent panel again.
                if (findFaceLiftFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findSpringFragment() != null) {
                sendBackAnalytics("Spring");
                if (findSpringFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findNoseFragment() != null) {
                sendBackAnalytics("Nose");
                if (findNoseFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findEyeFragment() != null) {
                sendBackAnalytics("Eye");
                if (findEyeFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findBreastFragment() != null) {
                sendBackAnalytics("Breast");
                if (findBreastFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                // Body-shape tools also hide bottomPanel when they close.
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();
            } else if (findSkintoneFragment() != null) {
                sendBackAnalytics("Skintone");
                if (findSkintoneFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();
            } else if (findMaleAbsFragment() != null) {
                sendBackAnalytics("MaleAbs");
                if (findMaleAbsFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();

            } else if (findFemaleAbsFragment() != null) {
                sendBackAnalytics("FemaleAbs");
                if (findFemaleAbsFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();

            } else if (findChestFragment() != null) {
                sendBackAnalytics("Chest");
                if (findChestFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();

            } else if (findFemaleBreastFragment() != null) {
                sendBackAnalytics("FemaleBreast");
                if (findFemaleBreastFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
                MemoryUtil.release();

            } else if (findBlurFragment() != null) {
                sendBackAnalytics("Blur");
                if (findBlurFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findDarkCircleFragment() != null) {
                sendBackAnalytics("DarkCircle");
                if (findDarkCircleFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findSmileFragment() != null) {
                sendBackAnalytics("Smile");
                if (findSmileFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();
            } else if (findWaistFragment() != null) {
                sendBackAnalytics("Waist");
                if (findWaistFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();
            } else if (findPelvisFragment() != null) {
                sendBackAnalytics("Pelvis");
                if (findPelvisFragment().onBackPressed()) return true;
                showContentView();
                adjustPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findTiltFragment() != null) {
                sendBackAnalytics("Tilt");
                if (findTiltFragment().onBackPressed()) return true;
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findCropFragment() != null) {
                sendBackAnalytics("Crop");
                if (findCropFragment().onBackPressed()) return true;
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findRotateFragment() != null) {
                sendBackAnalytics("Rotate");
                if (findRotateFragment().onBackPressed()) return true;
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findMosaicFragment() != null) {
                sendBackAnalytics("Mosaic");
                if (findMosaicFragment().onBackPressed()) return true;
                showContentView();
                beautyPanel.setVisibility(View.VISIBLE);
                MemoryUtil.release();

            } else if (findAutoBeautyFragment() != null) {
                sendBackAnalytics("AutoBeauty");
                if (findAutoBeautyFragment().onBackPressed()) {
                    com.elvaren.base.util.log.Logger.d("casey is auto beauty");
                    return true;
                }
                else
                {
                    showContentView();
                    adjustPanel.setVisibility(View.VISIBLE);
                    MemoryUtil.release();
                }

            } else if (isLogoVisible()) {

                sendBackAnalytics("Logo");
                // This works the other way from the other tools: false from the logo fragment
                // keeps it open and consumes the press.
                if (!logoFragment.onBackPressed())
                    return true;

                isLogoApplied = false;

                // The logo view is rebuilt only when the controller holds save info. Otherwise the
                // current logo view and its offset are left as they are.
                if (logoController != null && logoController.getSaveInfo() != null) {

                    logoController.getSaveInfo();

                    if (logoView != null) {

                        if (logoIndex > -1) {
                            TextDrawable date = (TextDrawable) logoController.getDateDrawables().get(logoIndex);
                            date.clearColorFilter();

                            if (date != null) {
                                // The view is resized to the stamp's own width and height before
                                // the drawable is set, so the stamp is not stretched.
                                com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager.setViewSize((int) date.getWidth(), (int) date.getHeight(), logoView);
                                logoView.setImageDrawable(date);
                            }
                        } else {
                            logoView.setVisibility(View.INVISIBLE);
                        }
                    }

                    applyLogoImage();
                }

                showContentView();
                MemoryUtil.release();

                // Stays 0 when no offset was recorded, which puts the logo back at no translation.
                float margin_x = 0, margin_y = 0;

                if (getActivity() != null) {
                    FragmentAlbumDetail detail = (FragmentAlbumDetail) getActivity().getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                    if (detail != null) {
                        if (detail.getViewPager() != null) {
                            // The pager, engine view and bottom bar all slide back to y=0 over the
                            // same 250 ms, so they move together.
                            detail.getViewPager().animate().y(0).setDuration(250).start();
                        }
                    }
                }

                // engine view Y起點還原
                if (engineView != null) {
                    ((View) engineView).animate().y(0).setDuration(250).start();
                }

                // bottom bar Y起點還原
                if (bottomBar != null) bottomBar.animate().y(0).setDuration(250).start();

                if (logoOffset != null) {
                    // Half the offset is used, and Y is negated below. For example, an offset of
                    // (40, 30) gives a translation of (20, -15).
                    margin_x = logoOffset.x / 2;margin_y = logoOffset.y / 2;
                }

                if (logoView != null) {

                    logoView.setTranslationX(margin_x);
                    logoView.setTranslationY(-margin_y);
                 }
            } else if (findFilterFragment() != null) {
                sendBackAnalytics("Filter");
                if (findFilterFragment().onBackPressed()) return true;

                com.elvaren.base.util.log.Logger.d("filter mode exit");

                // In edit mode, leaving the filter tool leaves the whole editor. The shared bitmap
                // is recycled even when the fragment is hidden and false is returned.
                if (AppSettings.isEditMode) {
                    if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                        AppSettings.lastBitmap.recycle();
                        AppSettings.lastBitmap = null;
                    }

                    if (isHidden()) return false;

                    detachFragment();
                } else {
                    // Outside edit mode, only the filter preview is undone: original shader, no
                    // overlay and no slider.
                    if (engineView != null)
                        engineView.setShader(new FilterShader(new OriginalFilter()));

                    overlayView.setVisibility(View.INVISIBLE);

                    setSliderVisible(false);

                    findFilterFragment().remove();

                }

                // With nothing to save, onGpuViewGone is called as the filter closes.
                if (!hasUnsavedChanges) {
                    onGpuViewGone();
                }

            } else if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
                sendBackAnalytics("Edit_Adjust");
                showEditPanel(false);

                if (!hasUnsavedChanges) {
                    onGpuViewGone();
                }

            } else if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                sendBackAnalytics("Edit_Beauty");
                // Going back to the main menu stops the beauty menu's ad animation and starts the
                // main one. A background that is not an AnimationDrawable throws here and is
                // caught.
                showBeautyPanel(false, true);
                try {
                    if (adIconBeautyView != null) {
                        AnimationDrawable beautyAd = (AnimationDrawable) adIconBeautyView.getBackground();
                        if (beautyAd != null) {
                            if (beautyAd.isRunning()) {
                                beautyAd.stop();
                            }
                        }
                    }
                    if (adIconView != null) {
                        AnimationDrawable adIconViewAd = (AnimationDrawable) adIconView.getBackground();
                        if (adIconViewAd != null) {
                            if (!adIconViewAd.isRunning()) {
                                adIconViewAd.start();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!hasUnsavedChanges) {
                    onGpuViewGone();
                }

            } else {
                // No tool or panel is open, so this press leaves the editor.
                com.elvaren.base.util.log.Logger.d("morgan4 ");
                sendBackAnalytics("Album_Or_Extern");
                if (hasUnsavedChanges) {
                    // With unsaved edits and auto hide, the save prompt takes the press. Without
                    // auto hide, the edits are dropped and the host handles back.
                    if (autoHideEnabled) {
                        showSaveDialog2(false);
                        return true;
                    }else{

                        if(exitListener != null)
                            exitListener.onFinish();

                        hasUnsavedChanges = false;
                        onGpuViewGone();
                        return false;
                    }

                } else if (!autoHideEnabled) {

                    // Without auto hide and with no edits, the whole activity is closed.
                    if(getActivity() != null)
                        getActivity().finish();
                    return true;
                }else{

                    // An open edit menu is collapsed first. A second press then hides the screen.
                    if(bottomBarLayout.getVisibility() == View.VISIBLE){
                        showEditMenu(false);
                    }
                    else {

                        onGpuViewGone();

                        // Views are hidden, the bitmap recycled and fragments removed only after
                        // the hide animation ends. False is returned right away, so the host sees
                        // the press as not consumed.
                        animateHideUi(new ConfirmListener() {
                            @Override
                            public void onConfirm() {

                                rootView.setVisibility(View.INVISIBLE);
                                bottomBarLayout.setVisibility(View.INVISIBLE);

                                if (AppSettings.lastBitmap != null) {
                                    if (!AppSettings.lastBitmap.isRecycled())
                                        AppSettings.lastBitmap.recycle();

                                    AppSettings.lastBitmap = null;
                                }

                                removeAllFragments();

                                hideFragment();

                            }
                        });

                        us = false;
                    }
                }
            }

        }

        // Only paths that fall through reach here. Early returns leave the edit mode unchanged.
        if (hasUnsavedChanges) {
            setEditMode(EditMode.NEED_SAVE);
        } else {
            setEditMode(EditMode.SAVED);
        }

        return us;
    }

    /**
     * Shows a save / discard snackbar for unsaved edits. bBackPress is passed to
     * setFragmentBlocked only when a snackbar fragment already exists.
     */
    private void showSaveDialog2(boolean bBackPress) {

        String titleText = getString(R.string.album_alert_cancel);
        if (((CandyActivity) getActivity()).getSnackbarFragment() != null)
            ((CandyActivity) getActivity()).setFragmentBlocked(bBackPress);

        CandySnackbarFragment snackbarFragment = CandySnackbarFragment.newInstance(false,
                titleText.replace("/", "\n"), getString(R.string.main_btn_save), getString(R.string.no),
                new CandySnackbarFragment.ActionListener() {

                    @Override
                    public void onPositive() {
                        // Save goes through routeToTab, then the snackbar is closed through its
                        // own back handling.
                        routeToTab();
                        ((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
                    }

                    @Override
                    public void onNegative() {
                        // Discard notifies the exit listener, clears the unsaved flag and drops
                        // the edits before the snackbar is closed.
                        if(exitListener != null)
                            exitListener.onFinish();

                        hasUnsavedChanges = false;
                        onGpuViewGone();
                        discardChanges();

                        ((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
                    }

                    @Override
                    public void onDismissed() {
                    }
                });

        // The snackbar is added into frame_dialog under CandySnackbarFragment.TAG.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_dialog, snackbarFragment, CandySnackbarFragment.TAG).commit();
    }

    @Override
    public void detachFragment() {
        // Local state is reset before the base detach runs. This includes the global flash flag
        // and the public callback.
        isActive = false;

        if (adjustPanel != null) adjustPanel.setVisibility(View.INVISIBLE);

        hasUnsavedChanges = false;
        AppSettings.isFlashOn = false;
        callback = null;

        super.detachFragment();
    }


    @Override
    public void hideFragment() {
        // Same reset as detachFragment, so hiding and detaching leave the same state behind.
        isActive = false;
        if (adjustPanel != null) adjustPanel.setVisibility(View.INVISIBLE);
        hasUnsavedChanges = false;
        AppSettings.isFlashOn = false;
        callback = null;

        super.hideFragment();
    }


    /**
     * Removes each of these tool fragments that is present. A missing one is skipped.
     */
    private void removeAllFragments() {

        if (findNoseFragment() != null) {
            findNoseFragment().remove();
        }

        if (findRotateFragment() != null) {
            findRotateFragment().remove();
        }

        if (adjustFragment != null && !adjustFragment.isDetached()) {
            adjustFragment.remove();
            // Nulled so later back presses no longer treat the adjust tool as present.
            adjustFragment = null;
        }

        if (findBlurFragment() != null) {
            findBlurFragment().remove();
        }

        if (findCropFragment() != null) {
            findCropFragment().remove();
        }

        if (findDarkCircleFragment() != null) {
            findDarkCircleFragment().remove();
        }

        if (findEyeFragment() != null) {
            findEyeFragment().remove();
        }

        if (findFaceLiftFragment() != null) {
            findFaceLiftFragment().remove();
        }

        if (findMosaicFragment() != null) {
            findMosaicFragment().remove();
        }

        if (findAutoBeautyFragment() != null) {
            findAutoBeautyFragment().remove();
        }

        if (findSmileFragment() != null) {
            findSmileFragment().remove();
        }

        if (findWaistFragment() != null) {
            findWaistFragment().remove();
        }

        if (findPelvisFragment() != null) {
            findPelvisFragment().remove();
        }

        if (findSpringFragment() != null) {
            findSpringFragment().remove();
        }

        if (findTiltFragment() != null) {
            findTiltFragment().remove();
        }

        if (findFilterFragment() != null) {
            // The filter tool is detached rather than removed, and its slider is hidden first.
            setSliderVisible(false);
            findFilterFragment().detachFragment();
        }

    }

}
