/*
 * Hosts a skin-tone editor in which a SkintoneView whitens, darkens or erases on the photo, and
 * this fragment supplies the view's bitmap, mode, slider value and surrounding controls.
 * applyLayoutSizes binds the views, sizes the bottom panel, hands the bitmap to the view and
 * pushes the current mode through updateModeIcons, so the view must be bound before that push.
 * Mode buttons, the slider and the original-image button all forward state into the view, and the
 * shared inputLocked and exiting flags mute clicks and slider events while set. The adjust panel
 * slides in and out through per-frame ConstraintSet updates, and back presses close that panel
 * first, then move mode, before deferring to the base fragment.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.util.log.Logger;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.SkintoneView;

import io.reactivex.Single;

public class FragmentSkintone extends JPBeautyFragment {


    /**
     * Takes no arguments; the mode starts as DARKEN unless setMode is called afterwards.
     */
    public static FragmentSkintone newInstance() {
        FragmentSkintone fragment = new FragmentSkintone();
        return fragment;
    }

    /**
     * Only stores the mode; applyLayoutSizes reads it to pick the guide animation and the initial
     * icons, so it shapes those only when called before layout.
     */
    public void setMode(SkintoneMode mode) {
        this.mode = mode;
    }

    private boolean seekBarInitialized;
    private ConstraintLayout adjustPanel;
    private ConstraintLayout whiteningButton;
    private ConstraintLayout darkenButton;
    private ConstraintLayout eraserButton;
    private ScaleImageView directOpacityButton;
    private ScaleImageView closeButton;

    private ImageView eraserIcon;
    private ImageView whiteningIcon;
    private ImageView darkenIcon;

    @Override
    protected void applyLayoutSizes(View view) {
        // The skintone view is looked up first because both dismissIfNotReady and updateModeIcons
        // below dereference it.
        super.applyLayoutSizes(view);

        skintoneView = root.findViewById(R.id.layout_skintone);

        ConstraintLayout bottomPanel = root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
        params.height = AppSettings.bottomLayoutHeight;
        bottomPanel.setLayoutParams(params);
        bottomPanel.setBackgroundColor(Color.WHITE);

        adjustPanel = root.findViewById(R.id.layout_adjust);
        adjustPanel.bringToFront();

        whiteningButton = root.findViewById(R.id.btn_whitening);
        whiteningButton.setOnClickListener(this);

        darkenButton = root.findViewById(R.id.btn_darken);
        darkenButton.setOnClickListener(this);

        eraserButton = root.findViewById(R.id.btn_eraser);
        eraserButton.setOnClickListener(this);

        closeButton = root.findViewById(R.id.btn_edit_close);
        closeButton.setOnClickListener(this);

        eraserIcon = root.findViewById(R.id.iv_eraser);
        whiteningIcon = root.findViewById(R.id.iv_whitening);
        darkenIcon = root.findViewById(R.id.iv_darken);

        directOpacityButton = view.findViewById(R.id.btn_direct_opacity);
        directOpacityButton.setOnClickListener(this);

        moveButton.setOnClickListener(this);

        bottomSpace = root.findViewById(R.id.space_bottom);
        // Cloning the root copies all its current constraints, so applying the set changes only
        // the bottom space's height.
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) root);
        set.constrainHeight(bottomSpace.getId(), AppSettings.bottomSpaceHeight);
        set.applyTo((ConstraintLayout) root);

        undoRedoEnabled = true;
        // On tablets the slider gets wider padding, a thumb offset and side margins taken from
        // dimension resources.
        if (uiHelper.isTablet()) {
            int padding = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
            valueSeekBar.setPadding(padding, valueSeekBar.getPaddingTop(), padding, valueSeekBar.getPaddingBottom());
            valueSeekBar.setThumbOffset((int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_thumb_offset));

            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) valueSeekBar.getLayoutParams();
            params1.leftMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_darkcircle_seekbar_margin_left);
            params1.rightMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_darkcircle_seekbar_margin_right);
            valueSeekBar.setLayoutParams(params1);
        }

        undoRedoLayout = null;
        // Hands the image to the view; this must follow the skintoneView lookup above or it would
        // throw.
        dismissIfNotReady();

        setResetAction(() -> resetSkintone());
        // Any mode other than WHITEN, including ERASER, shows the tanning guide.
        int drawable = (mode == SkintoneMode.WHITEN) ? R.raw.guide_tanning_white : R.raw.guide_tanning;
        postChangeEvent(drawable, R.string.guide_skintone);

        updateModeIcons();

        Logger.e("end");
    }

    /**
     * Clears all painting in the view, then asks the memory helper to release what it holds.
     */
    private void resetSkintone() {
        if (skintoneView != null) skintoneView.reset();
        MemoryUtil.release();
    }

    /**
     * A GONE panel measures zero height, so it is made INVISIBLE first to get laid out; posting
     * the slide waits for that layout pass so getHeight is real when the animation reads it.
     */
    private void toggleAdjustPanel(boolean visible) {
        Logger.e("Alex : " + visible + " / " + adjustPanel.getHeight());
        if (visible) {

            if (adjustPanel.getVisibility() == View.GONE) {
                adjustPanel.setVisibility(View.INVISIBLE);
            }

            adjustPanel.post(() -> slideInAdjustPanel());

        } else adjustPanel.post(() -> slideOutAdjustPanel());
    }

    private void slideInAdjustPanel() {
        // Parks the panel one full height below its place, for example 200 px down for a 200 px
        // panel, then animates 200 to 0 over 300 ms.
        adjustPanel.setTranslationY(adjustPanel.getHeight());
        adjustPanel.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofFloat(adjustPanel.getTranslationY(), 0);

        // One ConstraintSet is reused for every frame of this animation rather than allocated per
        // frame.
        final ConstraintSet set = new ConstraintSet();

        animator.addUpdateListener(valueAnimator -> applySlideIn(set, valueAnimator));
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Each frame re-clones the live root constraints before setting the translation, so other
     * changes made meanwhile are kept.
     */
    private void applySlideIn(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();

        set.clone((ConstraintLayout) root);
        set.setTranslationY(adjustPanel.getId(), value);
        set.applyTo((ConstraintLayout) root);
    }

    private void slideOutAdjustPanel() {

        // Starts from the current translation, so closing mid slide-in continues from where the
        // panel is rather than jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(adjustPanel.getTranslationY(), adjustPanel.getHeight());

        final ConstraintSet set = new ConstraintSet();

        animator.addUpdateListener(valueAnimator -> applySlideOut(set, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The end callback runs 300 ms later, so the panel field is checked again before
                // hiding.
                if (adjustPanel != null)
                    adjustPanel.setVisibility(View.INVISIBLE);
            }
        });

        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void applySlideOut(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();

        set.clone((ConstraintLayout) root);
        set.setTranslationY(adjustPanel.getId(), value);
        set.applyTo((ConstraintLayout) root);
    }

    /**
     * The base class's move toggle is routed to the view's hide status.
     */
    @Override
    protected void setMoveEnabled(boolean enabled) {
        if (skintoneView != null)
            skintoneView.setHideStatus(enabled);

    }

    private void dismissIfNotReady() {
        skintoneView.setActivity(getActivity());

        // Uses the fragment's own bitmap when present, otherwise the last bitmap kept in
        // AppSettings.
        if (bitmap != null) skintoneView.setData(bitmap, imageSize, progressBar, this);
        else skintoneView.setData(AppSettings.lastBitmap, imageSize, progressBar, this);
    }

    /**
     * A visible progress bar is read as a save already running, so null is returned; otherwise the
     * bar is shown and the view's Single returned, and the bar is hidden again only when the view
     * gives null. Callers must handle null.
     */
    public Single<Bitmap> saveBitmap(Bitmap bitmap) {

        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) return null;
            progressBar.setVisibility(View.VISIBLE);
        }
        Single<Bitmap> bitmapObservable = skintoneView.saveBitmap(bitmap);
        if (bitmapObservable != null) return bitmapObservable;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClickView(View v) {
        // Clicks are dropped while the original button is held or the fragment is exiting; the
        // base handler runs before the mode switch.
        if (inputLocked) return;
        if (exiting) return;
        super.onClickView(v);

        switch (v.getId()) {
            case R.id.btn_move:
                if (skintoneView == null) return;

                toggleMoveMode();
                // The view follows the move flag as toggled by the base class.
                skintoneView.setMoving(moveMode);
                break;

            case R.id.btn_whitening:
                mode = SkintoneMode.WHITEN;
                updateModeIcons();

                break;

            case R.id.btn_darken:
                mode = SkintoneMode.DARKEN;
                updateModeIcons();
                break;

            case R.id.btn_eraser:
                mode = SkintoneMode.ERASER;
                updateModeIcons();

                break;

            case R.id.btn_direct_opacity:
                // Opens the panel unless it is fully visible, so an INVISIBLE panel counts as
                // closed.
                toggleAdjustPanel(adjustPanel.getVisibility() != View.VISIBLE);
                break;

            case R.id.btn_edit_close:
                toggleAdjustPanel(false);
                break;
        }
    }


    @Override
    public void onFragmentReady() {
        // Once ready, the base's hide feature is enabled and its buttons shown.
        hideEnabled = true;
        showButtons(true);
    }


    @Override
    public void onBoundsChanged(int l, int t, int r, int b) {
    }

    @Override
    public void showSkintoneUi() {
        // Slider gets 25 dp side margins and the bottom layout loses all margins.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        params.setMargins(uiHelper.dpToPx(25), params.topMargin, uiHelper.dpToPx(25), params.bottomMargin);
        valueSeekBar.setLayoutParams(params);
        if (bottomLayout != null) {
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams2.setMargins(0, 0, 0, 0);
            bottomLayout.setLayoutParams(layoutParams2);
        }

        // Restores the stored slider position, 15 by default, so the view receives 30.
        valueSeekBar.setProgress(progressValue);

        // The brush gets the slider's value plus 15, as the slider's listener gives it.
        skintoneView.setProgress(valueSeekBar.getProgress() + 15);
        skintoneView.setVisibility(View.VISIBLE);
        setUndoRedoEnabled(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_skintone;
    }


    @Override
    public boolean onBackPressed() {
        // Back closes the adjust panel first, then leaves move mode, and only then falls through
        // to the base handling.
        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            toggleAdjustPanel(false);
            return true;
        }

        if (moveMode) {
            toggleMoveMode();
            skintoneView.setMoving(false);

            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void setupSeekBar(int min, int max) {
        // The view's preview circle shows while the thumb is dragged and hides on release; min and
        // max are not applied here.
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                if (skintoneView != null) {
                    skintoneView.showCircle(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) return;
                if (inputLocked) return;

                if (skintoneView != null) skintoneView.showCircle(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) return;
                if (inputLocked) return;
                // Slider 0 gives the view 15 and slider 50 gives 65, matching showSkintoneUi.
                skintoneView.setProgress(progress + 15);
            }
        });

        seekBarInitialized = true;
        backEnabled = true;

        // One listener serves undo, original and redo, but it acts only for the original button.
        undoLayout.setOnTouchListener(originalTouchListener);
        originalButton.setOnTouchListener(originalTouchListener);
        redoLayout.setOnTouchListener(originalTouchListener);

        // Hides the progress bar shown during setup so saveBitmap's busy check starts clear.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void updateUi() {
        // Detaches the touch listener, destroys the view through destory and releases it, then
        // drops the original-button listener.
        if (skintoneView != null) {
            skintoneView.setOnTouchListener(null);
            skintoneView.destory();
            ViewUtil.release(skintoneView);
        }

        originalTouchListener = null;
    }

    /**
     * Slider position restored by showSkintoneUi.
     */
    private int progressValue = 15;
    private SkintoneView skintoneView;

    /**
     * Painting darkens until another mode is chosen.
     */
    private SkintoneMode mode = SkintoneMode.DARKEN;

    private Space bottomSpace;

    /**
     * Exactly one icon shows selected because the modes are exclusive; the view gets two flags,
     * and DARKEN is the case where both are false.
     */
    private void updateModeIcons() {
        whiteningIcon.setImageResource(mode == SkintoneMode.WHITEN ? R.drawable.edit_btn_whiten_sel : R.drawable.edit_btn_whiten);
        darkenIcon.setImageResource(mode == SkintoneMode.DARKEN ? R.drawable.edit_btn_darken_sel : R.drawable.edit_btn_darken);
        eraserIcon.setImageResource(mode == SkintoneMode.ERASER ? R.drawable.edit_btn_eraser_sel : R.drawable.edit_btn_eraser);

        if (skintoneView != null) {
            skintoneView.setWhiteningMode(mode == SkintoneMode.WHITEN);
            skintoneView.setEraserMode(mode == SkintoneMode.ERASER);
        }
    }

    public enum SkintoneMode {
        WHITEN,
        DARKEN,
        ERASER
    }


    // Shows the original bitmap while the original button is held down
    private View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            // While exiting the touch is not consumed, so other handling may still receive it.
            if (exiting) return false;

            if (v.getId() != R.id.btn_original) { }
            else {
                // Masking drops the pointer index so multi-touch variants match the plain actions.
                switch (me.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Locking input while held blocks clicks and slider changes, so the view
                        // cannot be edited while the original is shown.
                        inputLocked = true;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                        skintoneView.showOriginalBitmap(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        skintoneView.showOriginalBitmap(false);
                        break;
                }
                // Runs for every event on the original button, including moves, passing the
                // current lock state.
                notifyEditImageChanged(inputLocked);
            }
            // Consumes the touch on every view this listener is attached to.
            return true;
        }
    };
}
