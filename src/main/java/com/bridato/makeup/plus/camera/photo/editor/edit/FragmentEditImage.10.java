package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.AdjustFilter;
import com.elvaren.android.engine.filter.BlurPassFilter;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.HorizontalConvolutionFilter;
import com.elvaren.android.engine.filter.LookupFilter;
import com.elvaren.android.engine.filter.SequenceFilter;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.filter.SkinSmoothFilter;
import com.elvaren.android.engine.filter.VerticalConvolutionFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.drawable.TransformDrawable;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.LookupBitmapLoader;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback,
        StartPointSeekBar.OnSeekBarChangeListener {

    private ImageSurface imageSurface;
    private View rootView;
    private EditDrawView drawView;


    private ScaleConstraintLayout adBoxLayout;
    private ScaleConstraintLayout adBoxBeautyLayout;
    private ImageView adIconView;
    private ImageView adIconBeautyView;
    private ScaleTextView beautyLabelO;
    private ScaleTextView beautyLabelR;

    private String currentMode;

    public static class IntPair{
        private int first;
        private int second;
        public IntPair(int first, int second){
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

    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String label, int w, int h) {
            this.label = label;
            this.width = w;
            this.height = h;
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

    public interface LoadCallback {
        void onStart();

        void onFinish();
    }

    public interface ActionListener {
        void onStart();

        void onFinish();
    }

    private boolean isBusy;
    private ImageSaver editorBitmapHolder;
    private FragmentLogo logoFragment = null;
    private ConstraintLayout bottomBarLayout2;
    private ConstraintLayout bottomBarLayout;

    public CancelListener callback;

    private boolean autoHideEnabled = true;
    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
    private boolean showAnimating;
    private boolean uiStateFlag;
    private LookupFilter filterParams;
    private Bitmap previewBitmap;
    private BlurPassFilter focusPointOne;
    private BlurPassFilter focusPointTwo;
    private SkinSmoothFilter skinSmoothFilter;

    private float overlayScale;

    private ProgressBar progressBar;

    private ScaleTextView btnEditFilter;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout contentLayout;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private MoveGestureDetector moveGestureDetector;

    private Uri outputUri;
    private boolean hasPendingUri;
    private boolean pendingUriOption;
    private ScaleTextView hintText2;
    private View overlayView2;
    private ConstraintLayout adjustPanel;

    private ConstraintLayout whiteningPanel;
    private ConstraintLayout softeningPanel;
    // brightness filter
    private AdjustFilter brightnessFilter;
    // depth of field filter
    private AdjustFilter depthEffect;

    private TextView hintText;
    private TextView subtitleText;
    private TextView greetingTextView;
    private TextView infoTextView;

    private String backgroundColorTag;

    private ImageView logoView;

    private LogoDataManager logoController;

    private LookupBitmapLoader filterEngine;

    private int logoIndex = -1;

    public void setAutoHideEnabled(boolean newValue) {
        autoHideEnabled = newValue;
    }

    protected void showContentView() {
        if (this.rootView != null) {
            this.rootView.clearAnimation();
            this.rootView.setVisibility(View.VISIBLE);
        }
        if (this.overlayView2 != null) {
            this.overlayView2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Guarded by showAnimating, which is set before any work, so a call made while the show
     * animation is pending returns at once.
     */
    private void animateShowUi() {
        if (showAnimating)
            return;
        showAnimating = true;
        if (imageSurface != null) {
            // The cast truncates overlayScale; for example, 2.9 becomes a preview size of 2.
            setPreviewSize((int) this.overlayScale, false);
        }

        if (this.rootView != null) {
            this.rootView.setVisibility(View.VISIBLE);
        }
        if (this.overlayView2 != null) {
            this.overlayView2.setVisibility(View.INVISIBLE);
        }
        // Visibility is already restored above, so a missing bar skips only the animation and
        // onShowAnimationEnd.
        if (this.bottomBarLayout == null || this.bottomBarLayout2 == null)
            return;
        ConstraintLayout appr = this.bottomBarLayout;
        ConstraintLayout appr2 = this.bottomBarLayout2;
        appr.clearAnimation();
        appr2.clearAnimation();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(appr, View.ALPHA, 0.1f, 1f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(appr2, View.ALPHA, 0.1f, 1f);

        // The reverse of the hide animation: the bottom container grows from half the expanded
        // height back to the collapsed height while both bars fade in.
        ValueAnimator alphaFadeout = ValueAnimator.ofFloat(AppSettings.expandedHeight / 2, AppSettings.collapsedHeight);

        alphaFadeout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                if (FragmentEditImage.this.bottomContainer != null) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) FragmentEditImage.this.bottomContainer.getLayoutParams();
                    params.height = (int) value;
                    FragmentEditImage.this.bottomContainer.setLayoutParams(params);
                }
            }
        });

        AnimatorSet adSet = new AnimatorSet();
        adSet.setDuration(250L);
        // Fades and height change share the one 250 ms duration so they finish together.
        adSet.playTogether(animator3, animator4,  alphaFadeout);
        adSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Listeners are dropped so the end work runs no more than once for this set.
                animator.removeAllListeners();
                onShowAnimationEnd();
            }
        });
        adSet.start();
    }

    /**
     * Runs after the show animation, so a pending image and the edit-filter click happen only once
     * the bars are visible again.
     */
    private void onShowAnimationEnd() {
        if (this.rootView != null) {
            this.rootView.clearAnimation();
        }

        if (this.bottomBarLayout != null) {
            this.bottomBarLayout.clearAnimation();
        }

        if (AppSettings.isEditMode) {
            this.onClickView(this.btnEditFilter);
        }
        if (hasPendingUri) {
            // The pending uri is opened before it is cleared, because openImage is given outputUri
            // itself.
            openImage(outputUri, pendingUriOption);
            hasPendingUri = false;
            outputUri = null;
        }
        if (callback != null) {
            callback.onCancel();
        }
        // isBusy is released last, after every callback above has run.
        isBusy = false;
    }

    /**
     * Ignored while isBusy is set, which covers the whole hide animation from its start to its
     * end.
     */
    public void animateHideUi(ConfirmListener listener) {
        Logger.e("FragmentEditImage hideUI");
        if (isBusy) {
            return;
        }
        ConstraintLayout appr1 = this.bottomBarLayout;
        ConstraintLayout appr2 = this.bottomBarLayout2;

        if (appr1 == null || appr2 == null)
            return;
        appr1.clearAnimation();
        appr2.clearAnimation();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(appr1, View.ALPHA, 1f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(appr2, View.ALPHA, 1f, 0f);

        // Shrinks the bottom container from the collapsed height to half the expanded height while
        // both bars fade to transparent.
        ValueAnimator alphaFadeout = ValueAnimator.ofFloat(AppSettings.collapsedHeight, AppSettings.expandedHeight / 2);

        alphaFadeout.addUpdateListener(animation -> applyAnimatedHeight(animation));

        AnimatorSet adSet = new AnimatorSet();
        adSet.setDuration(250L);
        adSet.playTogether(animator1, animator2, alphaFadeout);
        adSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Set on start rather than on call, so it marks the span in which the animation is
                // actually running.
                isBusy = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animator.removeAllListeners();
                if (null != contentLayout) contentLayout.clearAnimation();
                if (rootView != null) {
                    rootView.clearAnimation();
                    rootView.setVisibility(View.INVISIBLE);
                }
                // The listener is told only after rootView is invisible, so it sees the hidden
                // state.
                if (listener != null) {
                    listener.onConfirm();
                }
                isBusy = false;
            }
        });

        adSet.start();
    }

    /**
     * The height is truncated to whole pixels, and the params are set again so the new height
     * takes effect.
     */
    private void applyAnimatedHeight(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (bottomContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomContainer.getLayoutParams();
            params.height = (int) value;
            bottomContainer.setLayoutParams(params);
        }
    }

    private void renderAndApply() {
        renderBitmapWithShader(true);
    }

    /**
     * True calls onRenderComplete after the bitmap is set; false calls updatePreview(true)
     * instead.
     */
    private void renderBitmapWithShader(final boolean applyTemporarily) {
        if (imageSurface == null)
            return;

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        editorBitmapHolder.getFullCapturedBitmap(AppSettings.lastBitmap, new ImageSaver.BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // A null or recycled result leaves lastBitmap and the surface as they were.
                if (bitmap == null || bitmap.isRecycled())
                    return;
                // The previous full bitmap is recycled before it is replaced, so only one stays in
                // memory.
                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                    AppSettings.lastBitmap.recycle();
                }
                AppSettings.lastBitmap = bitmap;
                editorBitmapHolder.cacheBitmap(bitmap);

                // The surface is reset to a pass-through shader over the new bitmap.
                imageSurface.setBitmap(bitmap, new ShaderFilter(new FilterBase()));
                MemoryUtil.release();
                if (applyTemporarily)
                    onRenderComplete();
                else
                    updatePreview(true);

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, imageSurface.getShader().getRenderState());

    }

    /** Slides a tool panel in or out. */
    private void animateToolPanel(final boolean visible, final View layout) {
        if (null == layout)
            return;
        if (visible) { // animate slide-up
            YoYo.with(Techniques.SlideInUp).duration(250L).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel becomes visible when the slide starts, so the slide itself is
                    // seen.
                    layout.setVisibility(View.VISIBLE);
                    if (layout == whiteningPanel) {
                        // Each guide is keyed by name, so whitening and softening each keep their
                        // own shown-once state.
                        showGuideOnce("Whitening", R.raw.guide_whitening, R.string.guide_whitening);
                    } else if (layout == softeningPanel) {
                        showGuideOnce("SmoothSkin", R.raw.guide_softening, R.string.guide_softning);
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout.setVisibility(View.VISIBLE);
                    if (backgroundColorTag != null) {
                        layout.setBackgroundColor(Color.WHITE);
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(layout);
            // The edit mode is switched at once, without waiting for the slide to finish.
            setEditMode(EditMode.EDIT);
        } else {
            YoYo.with(Techniques.SlideOutDown).duration(250L).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The filter panel hides its filter and detaches its fragment before the panel
                    // is set to GONE.
                    if (layout.getId() == R.id.ly_filter && findFilterFragment() != null) {
                        setFilterVisible(false);
                        findFilterFragment().detachFragment();
                    }
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }).playOn(layout);
        }
    }

    /** Hides the fragment's content view. */
    protected void hideContentView() {
        // rootView must already be set; unlike showContentView, there is no null check here.
        rootView.setVisibility(View.INVISIBLE);
    }

    private void setWhiteningFilter() {
        // The lookup bitmap is loaded on first use and reused until it is recycled.
        if (previewBitmap == null || previewBitmap.isRecycled())
            previewBitmap = filterEngine.loadLookupBitmap(getResources(), R.raw.lu_cs05);
        // If loading gives null, the current shader is left unchanged.
        if (previewBitmap != null && imageSurface != null) {
            filterParams = new LookupFilter();
            filterParams.setLookup(LookupFilter.Mode.LOOKUP, previewBitmap);
            // The lookup is blended in at 30% strength.
            filterParams.setIntensity(0.3f);
            imageSurface.setShader(new ShaderFilter(filterParams));
            Logger.e("setEditWhitenningFilter group size " );
        }
    }

    private void removeWhiteningFilter() {
        if (imageSurface != null) {
            // Any active effect is replaced by a pass-through shader, so this also clears the
            // other effects.
            imageSurface.setShader(new ShaderFilter(new FilterBase()));
            filterParams = null;
            Logger.e("removeEditWhitenningFilter");
        }
    }

    private void setOutfocusingFilter() {
        if (imageSurface != null) {
            // The two passes differ only in which of the first two arguments is non-zero, so one
            // works along each axis.
            focusPointOne = new BlurPassFilter(0.001f, 0.0f, 5.0f);
            focusPointOne.setOptionEnabled(true);

            focusPointTwo = new BlurPassFilter(0.0f, 0.001f, 5.0f);
            focusPointTwo.setOptionEnabled(true);


            ShaderFilter ef = new ShaderFilter();
            ef.setFilters(new FilterBase[]{focusPointOne, focusPointTwo});
            imageSurface.setShader(ef);
            Logger.e("setEditOutfocusingFilter group size " + ef.getFilterCount());
        }
    }

    private void removeOutfocusingFilter() {
        if (imageSurface != null) {
            imageSurface.setShader(new ShaderFilter(new FilterBase()));
            Logger.e("removeEditOutfocusingFilter group size " );
        }
    }

    private void setSkinSmoothFilter() {
        if (imageSurface != null) {
            // The two convolution passes likewise differ only in which of the first two arguments
            // is non-zero.
            HorizontalConvolutionFilter mConvFilter1 = new HorizontalConvolutionFilter(0.003f, 0.000f, 2.135f);
            VerticalConvolutionFilter mConvFilter2 = new VerticalConvolutionFilter(0.000f, 0.004f, 2.135f);
            skinSmoothFilter = new SkinSmoothFilter();
            // The smoothing stage starts with its option disabled.
            skinSmoothFilter.setOptionEnabled(false);
            SequenceFilter ef = new SequenceFilter();

            // The filters are set in this order: both convolutions, then smoothing, then a
            // pass-through stage.
            ef.setFilters(mConvFilter1, mConvFilter2, skinSmoothFilter, new FilterBase());
            imageSurface.setShader(ef);
            Logger.e("setEditSkinSmoothFilter group size " + ef.getFilterCount());
        }
    }

    private void removeSkinSmoothFilter() {
        if (imageSurface != null) {
            // Resets to the same pass-through shader as the other remove methods; skinSmoothFilter
            // keeps its last instance.
            imageSurface.setShader(new ShaderFilter(new FilterBase()));
            Logger.e("removeEditSkinSmoothFilter group size " );
        }
    }

    private void clearDrawing() {
        if (drawView != null) {
            drawView.clearEditedImg();
            drawView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when there is no save info or the logo view does not hold a TransformDrawable.
     */
    private void applyLogoImage() {
        if (logoController == null || logoController.getSaveInfo() == null) {
            return;
        }

        LogoDataManager.LogoSaveInfo saveInfo = logoController.getSaveInfo();
        if (null != logoView && logoView.getDrawable() instanceof TransformDrawable) {
            saveInfo.setDate((TransformDrawable) logoView.getDrawable());
            int selected = logoIndex;
            // A logoIndex of 0 or more marks the save as tagged. With -1, tagged is cleared only
            // when a logo fragment exists and is not attached; otherwise it is left as it was.
            if (selected > -1) {
                saveInfo.setTagged(true);
            } else if (null != logoFragment && !logoFragment.isAlreadyAttached()) {
                saveInfo.setTagged(false);
            }
        }
    }


}
