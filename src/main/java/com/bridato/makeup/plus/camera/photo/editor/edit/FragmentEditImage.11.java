package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import com.elvaren.android.engine.core.GlFilter;
import com.elvaren.android.engine.core.GlRenderer;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.android.sticker.base.StickerCallback;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentAutoBeauty;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentBlur;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentDarkCircle;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentEye;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentFaceLift;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentNose;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentSmile;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentAbs;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentBreast;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentPelvis;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentSkintone;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentSpring;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentWaist;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentStickerEdit;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;

/**
 * Hosts the photo edit screen. It opens one child editor at a time by tag, passes it the source
 * bitmap and listeners, and manages the logo overlay, sticker, adjust and filter panels.
 */
public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback,
        StartPointSeekBar.OnSeekBarChangeListener {

    private ScaleTextView titleLabel;
    private ScaleTextView subtitleLabel;
    private ScaleTextView valueLabel;
    private ScaleTextView beautyLabelR;

    private GlFilter mainFilter;
    private GlFilter extraFilter;

    private Bitmap editBitmap;

    private StartPointSeekBar intensitySeekBar;

    private GlRenderer glRenderer;

    private ConstraintLayout bottomBarLayout2;

    private ScaleImageView applyButton;
    private ScaleImageView cancelButton;

    private boolean imageLoaded;

    private String savedPath;

    private boolean isPaused;

    private boolean isFromAlbum;

    private float enterRotation;

    private boolean beautyActive;

    private ProgressBar progressBar;

    private SharedPreferences.Editor preferencesEditor;

    private ImageSaver editorBitmapHolder;

    private ImageView logoView;

    private TextDrawableFactory.TextDrawable logoDrawable;

    private float logoPadding;

    private ImageView firstLogoHint;

    private LogoDataManager logoController;

    private boolean logoChanged;

    private ConstraintLayout bottomBar;

    private CameraLayoutManager layoutHelper;

    private FilterController filterManager;

    private boolean isFromSmooth;

    private JPBeautyFragment activeBeautyFragment;

    private ConstraintLayout bottomPanel;

    private View rootView;

    private ConstraintLayout beautyPanel;

    private ImageSurface engineRender;

    private View overlayView;

    private ConstraintLayout layoutStickerView;

    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    private View overlayView2;

    private ConstraintLayout containerLayout;

    private FragmentLogo logoFragment = null;

    private boolean isLogoApplied = false;

    private float logoScale = 1.0F;

    private int logoIndex = -1;

    private FragmentStickerEdit stickerFragment = null;
    private FragmentAdjust adjustFragment = null;

    private boolean adjustActive = false;

    private boolean autoHideEnabled = true;

    private boolean filterActive = false;

    /**
     * Passes each beauty editor's toggle result straight to the animated hint.
     */
    private OnToggleListener beautyListener = new OnToggleListener() {
        @Override
        public void onResult(boolean result) {
            setHintAnimated(result);
        }
    };

    private FailureListener failureListener;

    /**
     * Holds a label with a width and height; it has no setters, so the values given to the
     * constructor are the ones read back.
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
     * Pair of ints fixed at construction; there are no setters.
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
     * Receives a true or false result from an editor; here it drives the hint animation.
     */
    public interface OnToggleListener {
        void onResult(boolean result);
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

    /**
     * Opens the child editor named by label. Nothing happens unless ensureBitmapValid() returns
     * true. Most editors get AppSettings.sourceBitmap; rotate instead gets the render surface and
     * the saver.
     */
    private void openEditFragment(String label, boolean flag) {
        if (ensureBitmapValid()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The mode switches to EDIT before the label is checked, so even an unmatched label,
            // which falls to default, leaves the fragment in EDIT mode.
            setMode(EditMode.EDIT);
            switch (label) {
                case "frag_nose": {
                    FragmentNose fragment = FragmentNose.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    // The enter rotation is handed over after the transaction calls, so the editor
                    // receives it once it is attached.
                    fragment.setEnterRotation(enterRotation, 0);
                    // Kept so the editor just opened can be reached later. Editors that do not set
                    // it, such as tilt, crop, rotate, sticker, adjust and filter, clear it first.
                    // Skintone, abs and breast leave the previous value in place.
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_eye": {
                    FragmentEye fragment = FragmentEye.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_blur": {
                    FragmentBlur fragment = FragmentBlur.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_darkcircle": {
                    FragmentDarkCircle fragment = FragmentDarkCircle.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_smile": {
                    FragmentSmile fragment = FragmentSmile.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_waist": {
                    FragmentWaist fragment = FragmentWaist.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_pelvis": {
                    FragmentPelvis fragment = FragmentPelvis.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_tilt": {
                    // Cleared first so no earlier beauty editor stays recorded as active while
                    // tilt is open.
                    activeBeautyFragment = null;
                    FragmentTilt fragment = FragmentTilt.newInstance();
                    fragment.setBitmap(AppSettings.sourceBitmap, false);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    break;
                }
                case "frag_crop": {
                    activeBeautyFragment = null;
                    FragmentCrop fragment = FragmentCrop.newInstance(AppSettings.sourceBitmap);
                    fragment.setBitmap(AppSettings.sourceBitmap, false);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    break;
                }
                case "frag_rotate": {
                    activeBeautyFragment = null;
                    FragmentRotate fragment = FragmentRotate.newInstance();
                    fragment.setup(engineRender, editorBitmapHolder);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    break;
                }
                case "frag_mosaic": {
                    FragmentMosaic fragment = FragmentMosaic.newInstance();
                    fragment.setBitmap(AppSettings.sourceBitmap, false);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_autobeauty": {
                    FragmentAutoBeauty fragment = FragmentAutoBeauty.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_logo": {
                    // If the logo is already visible, nothing is added for this label, though the
                    // edit mode has already been switched above.
                    if (!isLogoVisible()) {
                        logoFragment = new FragmentLogo();
                        logoFragment.setRootView(overlayView);
                        logoFragment.setDrawableListener(new FragmentLogo.LogoSelectListener() {
                            @Override
                            public void onLogoSelected(Drawable drawable) {
                                // A null drawable only clears the image; the margin and
                                // change-tracking steps below run only when a drawable is given.
                                if (drawable == null) {
                                    if (logoView != null) {
                                        logoView.setImageDrawable(null);
                                    }
                                } else {
                                    // The selection callback can arrive after the fragment has
                                    // lost its context, so view work is skipped then.
                                    if (logoView != null && getContext() != null) {
                                        // set layout size
                                        CameraLayoutManager.setViewSize(drawable.getBounds().width(),
                                            drawable.getBounds().height(), logoView);
                                        if (drawable instanceof TextDrawableFactory.TextDrawable) {
                                            // Only stamp drawables are rebuilt here, as a DATE
                                            // stamp at 0.3. For any other drawable, logoDrawable
                                            // keeps whatever it held before. The view is then
                                            // resized to the stamp's own width and height,
                                            // overriding the size set from the drawable bounds
                                            // just above.
                                            logoDrawable = new TextDrawableFactory(getContext())
                                                .createDrawable(
                                                    ((TextDrawableFactory.TextDrawable) drawable).getText(),
                                                    TextDrawableFactory.Type.DATE,
                                                    0.3f
                                                );
                                        }
                                        if (logoDrawable != null) {
                                            CameraLayoutManager.setViewSize((int) logoDrawable.getContentWidth(),
                                                (int) logoDrawable.getContentHeight(), logoView);
                                            logoView.setVisibility(View.VISIBLE);
                                            logoView.setImageDrawable(logoDrawable);
                                        }
                                        logoView.setAlpha(0.74f);

                                        // Set pivot point to bottom-left
                                        logoView
                                            .getViewTreeObserver()
                                            .addOnGlobalLayoutListener(
                                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        if (logoView != null) {
                                                            logoView.setPivotX(0f);
                                                            // The pivot and scale are set inside a global layout
                                                            // listener because the view's height is 0 until it
                                                            // has been laid out at the new size. Pivoting at (0,
                                                            // height) anchors scaling at the bottom-left corner,
                                                            // so the logo grows up and to the right from its
                                                            // margin corner.
                                                            logoView.setPivotY(
                                                                logoView.getHeight()
                                                            );
                                                            logoView.setScaleX(logoScale);
                                                            logoView.setScaleY(logoScale);
                                                            // Removing a listener from a ViewTreeObserver that
                                                            // is no longer alive throws IllegalStateException,
                                                            // so removal is skipped in that case. Removing it
                                                            // after the first pass means the scale is applied
                                                            // once per selection, not on every later layout.
                                                            if (
                                                                logoView
                                                                    .getViewTreeObserver()
                                                                    .isAlive()
                                                            ) {
                                                                // removeOnGlobalLayoutListener only exists from API
                                                                // 16; older devices must use the deprecated
                                                                // removeGlobalOnLayoutListener.
                                                                if (
                                                                    Build.VERSION.SDK_INT >= 16
                                                                ) {
                                                                    logoView
                                                                        .getViewTreeObserver()
                                                                        .removeOnGlobalLayoutListener(
                                                                            this
                                                                        );
                                                                } else {
                                                                    logoView
                                                                        .getViewTreeObserver()
                                                                        .removeGlobalOnLayoutListener(
                                                                            this
                                                                        );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            );
                                    }

                                    // set logo view margin
                                    CameraLayoutManager.setViewMargins(
                                        (int) logoPadding,
                                        0,
                                        0,
                                        (int) (logoPadding * 2),
                                        logoView
                                    );

                                    if (logoFragment != null) {
                                        // logoChanged is only ever set to true here, never
                                        // cleared, so one differing selection keeps it true for
                                        // the rest of this fragment's life.
                                        if (logoIndex != logoFragment.getSelectedIndex()) {
                                            logoChanged = true;
                                        }
                                    }
                                }
                            }
                        });
                        logoFragment.setAnimationStartListener(
                            new FragmentLogo.AnimationStartListener() {
                                @Override
                                public void onShowStart() {
                                    layoutHelper.setScale(2.0F);
                                    int marginBottom = 0;
                                    if (
                                        AppSettings.displaySize != null &&
                                        bottomBarLayout2 != null
                                    ) {
                                        // Target y for the views that slide up while the logo
                                        // panel shows. For example, viewY 1500, bottomOffset 120,
                                        // topPadding 60 and a bar height of 200 give 1500 - 120 -
                                        // 60 - 200 = 1120. If displaySize or bottomBarLayout2 is
                                        // null, it stays 0 and the views animate to y = 0.
                                        marginBottom =
                                            (int) (logoFragment.getViewY() -
                                                AppSettings.bottomOffset -
                                                AppSettings.topPadding -
                                                bottomBarLayout2.getHeight());
                                    }
                                    if (getActivity() != null) {
                                        // A fragment found under this tag must be a
                                        // FragmentAlbumDetail, or the cast throws
                                        // ClassCastException.
                                        FragmentAlbumDetail detail =
                                            (FragmentAlbumDetail) getActivity()
                                                .getSupportFragmentManager()
                                                .findFragmentByTag("frag_album_detail");
                                        if (detail != null && detail.getBottomLayout() != null) {
                                            // y() sets an absolute position, not a margin. All
                                            // three animations use the same 250 ms so the album
                                            // bar, render surface and bottom bar move together.
                                            detail.getBottomLayout()
                                                .animate()
                                                .y(marginBottom)
                                                .setDuration(250)
                                                .start();
                                        }
                                    }
                                    if (engineRender != null) {
                                        ((View) engineRender)
                                            .animate()
                                            .y(marginBottom)
                                            .setDuration(250)
                                            .start();
                                    }
                                    if (bottomBar != null) {
                                        bottomBar
                                            .animate()
                                            .y(marginBottom)
                                            .setDuration(250)
                                            .start();
                                    }

                                    if (
                                        AppSettings.sourceBitmap != null &&
                                        !AppSettings.sourceBitmap.isRecycled()
                                    ) {
                                        layoutLogoForView(
                                            AppSettings.sourceBitmap.getWidth(),
                                            AppSettings.sourceBitmap.getHeight(),
                                            false,
                                            false
                                        );
                                    }

                                    if (logoController != null && logoController.getSaveInfo() != null) {
                                        LogoDataManager.LogoSaveInfo saveInfo =
                                            logoController.getSaveInfo();
                                        if (logoFragment != null && saveInfo != null) {
                                            // The already-attached state is passed on only when
                                            // opened from the album or with auto-hide off. A
                                            // tagged save hides the logo with INVISIBLE, which
                                            // keeps its layout space, not GONE.
                                            if (isFromAlbum || !autoHideEnabled) {
                                                logoFragment.setAlreadyAttached(
                                                    saveInfo.isTagged()
                                                );
                                                if (
                                                    saveInfo.isTagged() && logoView != null
                                                ) {
                                                    logoView.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                        // Check logo index
                                        if (logoFragment != null && saveInfo != null) {
                                            if (getContext() != null) {
                                                if (
                                                    (
                                                        AppSettings.isNightMode &&
                                                        logoIndex != -1 &&
                                                        !saveInfo.isTagged()
                                                    ) ||
                                                    (logoIndex >= 0)
                                                ) {
                                                    logoChanged = true;
                                                }
                                                boolean changed = logoChanged;
                                            }
                                        }
                                    }
                                    if (firstLogoHint != null) {
                                        firstLogoHint.setVisibility(View.GONE);
                                    }
                                    // apply() writes asynchronously, so the first-logo flag can be
                                    // read back as still true for a short time after this.
                                    if (preferencesEditor != null) {
                                        preferencesEditor
                                            .putBoolean("isFirstLogo", false)
                                            .apply();
                                    }
                                    // Set when the panel starts showing and cleared only by the
                                    // close listener below.
                                    isLogoApplied = true;
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        );
                        // Disabled unless night mode is on and a filter id above -1 is selected.
                        // This is decided only when not opened from the album and with auto-hide
                        // on; otherwise setDisabled is not called here.
                        if (!isFromAlbum && autoHideEnabled) {
                            logoFragment.setDisabled(
                                !(
                                    AppSettings.isNightMode &&
                                    AppSettings.selectedFilterId > -1
                                )
                            );
                        }
                        logoFragment.setSelectedIndex(logoIndex);
                        // The output URI's path takes priority; savedImagePath is used only when
                        // there is no output URI.
                        logoFragment.setLogoId(
                            AppSettings.outputUri != null
                                ? AppSettings.outputUri.getPath()
                                : AppSettings.savedImagePath
                        );
                        logoFragment.setCloseListener(
                            new FragmentLogo.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    isLogoApplied = false;
                                }
                            }
                        );
                        transaction.add(R.id.ly_beauty_fragment, logoFragment, label);
                        transaction.commit();
                    }
                    break;
                }
                // Both skintone labels share one editor: frag_skintone selects DARKEN and
                // frag_white_skintone selects WHITEN. These editors and the abs editors go into
                // ly_abs_fragment rather than ly_beauty_fragment.
                case "frag_skintone":
                case "frag_white_skintone": {
                    // Logged at error level every time this case runs.
                    Logger.e("robin skintone " + label);
                    FragmentSkintone fragment = FragmentSkintone.newInstance();
                    fragment.setMode(
                        label.equals("frag_skintone")
                            ? FragmentSkintone.SkintoneMode.DARKEN
                            : FragmentSkintone.SkintoneMode.WHITEN
                    );
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_abs_fragment, fragment, label).commit();
                    break;
                }
                case "frag_female_abs":
                case "frag_male_abs":
                case "frag_chest":
                case "frag_female_breast": {
                    FragmentAbs fragment = FragmentAbs.newInstance();
                    // Label mapping: frag_male_abs gives MALE, frag_female_abs gives FEMALE,
                    // frag_chest gives PECS, and frag_female_breast, the only remaining label,
                    // gives FEMALE_BREAST.
                    fragment.setBodyType(
                        label.equals("frag_male_abs")
                            ? FragmentAbs.BodyType.MALE
                            : label.equals("frag_female_abs")
                                ? FragmentAbs.BodyType.FEMALE
                                : label.equals("frag_chest")
                                    ? FragmentAbs.BodyType.PECS
                                    : FragmentAbs.BodyType.FEMALE_BREAST
                    );
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_abs_fragment, fragment, label).commit();
                    break;
                }
                case "frag_breast": {
                    FragmentBreast fragment = FragmentBreast.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label).commit();
                    break;
                }
                case "frag_sticker": {
                    activeBeautyFragment = null;
                    stickerFragment = new FragmentStickerEdit();
                    // AppSettings.displaySize must be set before a sticker opens; unlike
                    // onShowStart, it is used here without a null check. The navigation bar is
                    // taken out of the height: a 1080x2340 display with a 126 px bar gives
                    // 1080x2214.
                    stickerFragment.setSize(
                        AppSettings.displaySize.x,
                        AppSettings.displaySize.y - AppSettings.navBarHeight
                    );
                    stickerFragment.setContainer(layoutStickerView);
                    stickerFragment.showStickerSelection(
                        new StickerCallback() {
                            @Override
                            public void onShow() {
                                super.onShow();
                                togglePanel(false);
                            }

                            @Override
                            public void onDismiss() {
                                super.onDismiss();
                                // isPaused is true only while the sticker picker is open.
                                // Dismissal also drops the fragment reference, so a new
                                // FragmentStickerEdit is built each time.
                                isPaused = false;
                                if (stickerFragment != null) {
                                    stickerFragment = null;
                                }
                                togglePanel(false);
                                // With no beauty editor active, the GPU view is treated as gone;
                                // otherwise the labels fade back in.
                                if (!beautyActive) {
                                    onGpuViewGone();
                                } else {
                                    fadeText(true);
                                }
                            }
                        }
                    );
                    transaction.add(R.id.ly_effect_fragment, stickerFragment, label).commit();
                    if (bottomPanel != null) {
                        // Hidden when the sticker editor opens; dismissal does not set it visible
                        // again here.
                        bottomPanel.setVisibility(View.GONE);
                    }
                    isPaused = true;
                    break;
                }
                case "frag_adjust": {
                    activeBeautyFragment = null;
                    // adjustActive stays false while the callback is wired, and turns true only
                    // just before the transaction.
                    adjustActive = false;
                    if (adjustFragment != null) {
                        adjustFragment = null;
                    }
                    adjustFragment = new FragmentAdjust();
                    adjustFragment.setAdjustCallback(
                        new FragmentAdjust.AdjustCallback() {
                            @Override
                            public void onSeekBarValue(
                                StartPointSeekBar seekBar,
                                int value,
                                boolean touched
                            ) {
                                applySeekBarValue(seekBar, value);
                            }

                            @Override
                            public void onProgress(float progress) {}

                            @Override
                            public void onHidden() {
                                // Undoes everything done on opening: the views come back, the
                                // overlay is hidden, the reference and flag are cleared, the
                                // ripple listeners are turned back on, the shader is reapplied and
                                // memory is released.
                                showContentView();
                                if (containerLayout != null) {
                                    containerLayout.setVisibility(View.VISIBLE);
                                }
                                if (overlayView2 != null) {
                                    overlayView2.setVisibility(View.INVISIBLE);
                                }
                                adjustFragment = null;
                                adjustActive = false;
                                setRippleListeners(true);
                                applyShader();
                                MemoryUtil.release();
                            }
                        }
                    );
                    adjustActive = true;
                    if (overlayView2 != null) {
                        overlayView2.setVisibility(View.VISIBLE);
                    }
                    transaction.add(R.id.ly_adjust_fragment, adjustFragment, label).commit();
                    break;
                }
                case "frag_facelift": {
                    FragmentFaceLift fragment = FragmentFaceLift.newInstance();
                    // isFromSmooth is used by this one face-lift open and then reset, so a later
                    // open starts from false unless it is set again.
                    fragment.setBitmapWithFlags(AppSettings.sourceBitmap, false, isFromSmooth, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    isFromSmooth = false;
                    break;
                }
                case "frag_spring": {
                    FragmentSpring fragment = FragmentSpring.newInstance();
                    fragment.setBitmapWithTag(AppSettings.sourceBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(enterRotation, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_filter": {
                    // Running animations are stopped before the filter panel takes over.
                    stopAnimations();
                    filterActive = true;
                    // The filter controller is built on first use with -1 and refreshed on later
                    // opens, so the panel reflects the current state.
                    if (filterManager == null) {
                        initFilterPanel(-1);
                    } else {
                        filterManager.refresh();
                    }
                    activeBeautyFragment = null;
                    transaction.add(
                        R.id.ly_edit_filter_fragment,
                        FilterFragment.Factory.newInstance(
                            filterManager,
                            new FilterFragment.FilterCallback() {
                                @Override
                                public void onClose() {
                                    // Closing the filter panel through this callback always shows
                                    // the retry message before the panel is detached.
                                    showToast(
                                        true,
                                        getString(R.string.problem_retry)
                                    );
                                    if (findFilterFragment() != null) {
                                        findFilterFragment().detachFragment();
                                    }
                                }

                                @Override
                                public void onAddClick() {
                                    showToast(
                                        getString(R.string.filter_favor_explain_way)
                                    );
                                }

                                @Override
                                public void onEditClick() {}
                            }
                        ),
                        label
                    )
                        .commit();
                    // The slider is shown and the bottom panel is hidden while the filter panel is
                    // open.
                    setSliderVisible(true);
                    if (bottomPanel != null) {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
