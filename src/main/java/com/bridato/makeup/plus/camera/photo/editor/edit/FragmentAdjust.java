/*
 * Shows a panel of seven adjustment seekbars, each with a reset button and a label, and slides the
 * panel open, closed or away by animating the height of layoutAdjust. Every seekbar reports to
 * this fragment, which passes the value on as an int through AdjustCallback.onSeekBarValue, while
 * each animation frame sends the current panel height through onProgress. onViewCreated finds the
 * views, sizes them and creates the shared heightAnimator. It must run before toggleLayout or
 * hideAndRemove, because both drive that animator. Nothing moves until a callback is set, because
 * the frame listener returns early without one.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

public class FragmentAdjust extends CandyFragment implements StartPointSeekBar.OnSeekBarChangeListener {

    private ConstraintLayout rootLayout;
    private ConstraintLayout layoutSb;
    private ConstraintLayout layoutAdjust;
    private ScaleConstraintLayout btnAdjustClose;
    private ImageView ivAdjustClose;


    private StartPointSeekBar brightnessBar;
    private StartPointSeekBar contrastBar;
    private StartPointSeekBar vibranceBar;
    private StartPointSeekBar whiteBalanceBar;
    private StartPointSeekBar saturationBar;
    private StartPointSeekBar noiseBar;
    private StartPointSeekBar vinetBar;

    private ScaleImageView brightnessButton;
    private ScaleImageView contrastButton;
    private ScaleImageView vibranceButton;
    private ScaleImageView whiteBalanceButton;
    private ScaleImageView saturationButton;
    private ScaleImageView noiseButton;
    private ScaleImageView vinetButton;

    /**
     * Looked up by the tag "TAG_FRAG_EDIT" the first time a seekbar is touched, then kept for
     * later touches.
     */
    private FragmentEditImage editFragment;


    private TextView brightnessLabel;
    private TextView contrastLabel;
    private TextView vibranceLabel;
    private TextView whiteBalanceLabel;
    private TextView saturationLabel;
    private TextView noiseLabel;
    private TextView lomoLabel;

    /**
     * May be null at any time, so every use checks it first. hideAndRemove clears it after
     * onHidden so that the hidden notice is sent once.
     */
    private AdjustCallback callback;

    /**
     * One animator serves the first opening, every toggle and the final hide. Its duration is 500
     * ms for the opening, 300 ms for toggles afterwards, and is set back to 500 ms by
     * hideAndRemove.
     */
    private ValueAnimator heightAnimator;
    private float closeButtonHeight;
    private float seekbarsHeight;
    /**
     * Full panel height: close button, one extra pixel, all seven seekbars and the top and bottom
     * padding of layoutSb.
     */
    private float expandedHeight;
    /**
     * Folded height: close button, one extra pixel and the navigation bar height, so the button
     * stays above the bar.
     */
    private float collapsedHeight;
    /**
     * Starts true because onViewCreated opens the panel straight to expandedHeight.
     */
    private boolean expanded = true;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_adjust;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews(View v) {

    }


    @Override
    public void onProgressChanged(StartPointSeekBar startPointSeekBar, double v) {
        if (callback != null) {
            callback.onSeekBarValue(startPointSeekBar, (int) v, true);
        }
    }

    @Override
    public void onStartTrackingTouch(StartPointSeekBar startPointSeekBar) {
        // Resolves the edit fragment only once; later touches reuse the stored reference.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            if (editFragment == null) {
                editFragment = (FragmentEditImage) getActivity().getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
            }
        }
    }

    public void setAdjustCallback(AdjustCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Logger.trace();
        // Releases the view tree and drops the reference so the views are not held after the view
        // is destroyed.
        if (rootLayout != null) {
            ViewUtil.release(rootLayout);
            rootLayout = null;
        }
        super.onDestroyView();
    }

    /**
     * Must be called after onViewCreated has created heightAnimator. The listener added here fires
     * when the shrink ends: it sends onHidden first, then removes the fragment.
     */
    public void hideAndRemove() {
        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onHidden();
                    callback = null;
                }
                remove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        heightAnimator.setDuration(500);
        // animateHeight turns 0 into 1, so the panel shrinks to a single pixel before removal.
        animateHeight(0);
    }

    /**
     * The argument is the state before the toggle. Folding from expanded turns the icon to 180.
     * Opening turns it on to 360 and then resets it to 0, which looks the same, so the next fold
     * again turns 0 to 180 in the same direction.
     */
    public void rotateCloseIcon(boolean expanded) {
        if (ivAdjustClose != null) {
            ivAdjustClose.animate().rotation(expanded ? 180 : 360).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!expanded && ivAdjustClose != null) {
                        ivAdjustClose.setRotation(0);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CameraLayoutManager cm = CameraLayoutManager.getInstance2(getContext());
        rootLayout = (ConstraintLayout) view;
        layoutAdjust = rootLayout.findViewById(R.id.layout_adjust);
        btnAdjustClose = layoutAdjust.findViewById(R.id.btn_adjust_close);
        btnAdjustClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLayout();

            }
        });
        ivAdjustClose = btnAdjustClose.findViewById(R.id.iv_adjust_close);

        Logger.trace();
        layoutSb = rootLayout.findViewById(R.id.layout_sb);
        // Consumes clicks so they do not reach the views behind the panel
        layoutSb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        brightnessBar = findSeekBar(R.id.sb_brightness);
        contrastBar = findSeekBar(R.id.sb_contrast);
        vibranceBar = findSeekBar(R.id.sb_vibrance);
        whiteBalanceBar = findSeekBar(R.id.sb_white_balance);
        saturationBar = findSeekBar(R.id.sb_saturation);
        noiseBar = findSeekBar(R.id.sb_noise);
        vinetBar = findSeekBar(R.id.sb_vinet);
        brightnessLabel = layoutSb.findViewById(R.id.tv_brightness);
        contrastLabel = layoutSb.findViewById(R.id.tv_contrast);
        vibranceLabel = layoutSb.findViewById(R.id.tv_vibrance);
        whiteBalanceLabel = layoutSb.findViewById(R.id.tv_white_balance);
        saturationLabel = layoutSb.findViewById(R.id.tv_saturation);
        noiseLabel = layoutSb.findViewById(R.id.tv_noise);
        lomoLabel = layoutSb.findViewById(R.id.tv_lomo);

        brightnessButton = (ScaleImageView) findButton(R.id.btn_brightness);
        contrastButton = (ScaleImageView) findButton(R.id.btn_contrast);
        vibranceButton = (ScaleImageView) findButton(R.id.btn_vibrance);
        whiteBalanceButton = (ScaleImageView) findButton(R.id.btn_white_balance);
        saturationButton = (ScaleImageView) findButton(R.id.btn_saturation);
        noiseButton = (ScaleImageView) findButton(R.id.btn_noise);
        vinetButton = (ScaleImageView) findButton(R.id.btn_vinet);
        cm.setTextSize(DeviceUtil.getScreenType(getContext()),
                R.dimen.fragment_edit_adjust_font_size,
                new TextView[]{brightnessLabel, contrastLabel, vibranceLabel,
                        whiteBalanceLabel, saturationLabel, noiseLabel, lomoLabel});

        // Worked example: a seekbar height of 40, padding of 8 and close height of 48 give
        // seekbarsHeight 280, expandedHeight 48+1+280+16 = 345, and with a navigation bar of 0 a
        // collapsedHeight of 49.
        float seekbarHeight = cm.getDimenPx(R.dimen.fragment_edit_adjust_seekbar_height);
        float padding = cm.getDimenPx(R.dimen.fragment_edit_adjust_seekbar_padding_tb);
        closeButtonHeight = cm.getDimenPx(R.dimen.fragment_edit_adjust_btn_close_height);
        seekbarsHeight = seekbarHeight * 7;
        expandedHeight = closeButtonHeight + 1 + seekbarsHeight + padding * 2;
        collapsedHeight = closeButtonHeight + 1 + AppSettings.navBarHeight;

        if (cm.isScaled()) {
            CameraLayoutManager.setViewWidths((int) cm.getDimenPx(R.dimen.fragment_edit_adjust_tv_width),
                    new View[0]);

            // Only on scaled layouts are the close button, paddings and button widths set from
            // dimensions. Otherwise the XML sizes stay in place.
            CameraLayoutManager.setViewHeights((int) closeButtonHeight, btnAdjustClose);
            int closePadding = (int) cm.getDimenPx(R.dimen.fragment_edit_adjust_btn_close_padding_tb);
            btnAdjustClose.setPadding(btnAdjustClose.getPaddingLeft(), closePadding, btnAdjustClose.getPaddingRight(), closePadding);
            int seekbarPadding = (int) padding;
            layoutSb.setPadding(layoutSb.getPaddingLeft(), seekbarPadding, layoutSb.getPaddingRight(), seekbarPadding);

            CameraLayoutManager.setViewWidths((int) cm.getDimenPx(R.dimen.fragment_edit_adjust_btn_width), brightnessButton, contrastButton, vibranceButton, whiteBalanceButton, saturationButton, noiseButton, vinetButton);
        }

        // layoutSb is fixed at the full height, 1 + seekbars + padding, so it keeps its size while
        // layoutAdjust grows and shrinks around it.
        CameraLayoutManager.setViewHeights((int) (expandedHeight - closeButtonHeight), layoutSb);

        // The first run uses 500 ms. Once it has started, the duration is changed to 300 ms for
        // the toggles that follow.
        heightAnimator = new ValueAnimator();
        heightAnimator.setDuration(500);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimator.addUpdateListener(animatorUpdateListener);
        animateHeight(expandedHeight);
        heightAnimator.setDuration(300);
    }


    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The panel is made visible on the first frame above zero, and each frame sets its
            // height to the value cut to an int.
            if (callback != null && layoutAdjust != null) {
                float value = (float) valueAnimator.getAnimatedValue();
                if (value > 0 && layoutAdjust.getVisibility() != View.VISIBLE) {
                    layoutAdjust.setVisibility(View.VISIBLE);
                }
                callback.onProgress(value);

                int h = (int) value;
                CameraLayoutManager.setViewHeights(h, layoutAdjust);
            }
        }
    };


    @Override
    protected void onClickView(View v) {
        // Each reset button sets its own seekbar back to 0. The null checks cover clicks that
        // arrive when a bar was never found.
        switch (v.getId()) {
            case R.id.btn_brightness:
                if (brightnessBar != null)
                    brightnessBar.setValue(0, true);
                break;
            case R.id.btn_contrast:
                if (contrastBar != null)
                    contrastBar.setValue(0, true);
                break;
            case R.id.btn_vibrance:
                if (vibranceBar != null)
                    vibranceBar.setValue(0, true);
                break;
            case R.id.btn_white_balance:
                if (whiteBalanceBar != null)
                    whiteBalanceBar.setValue(0, true);
                break;
            case R.id.btn_saturation:
                if (saturationBar != null)
                    saturationBar.setValue(0, true);
                break;
            case R.id.btn_noise:
                if (noiseBar != null)
                    noiseBar.setValue(0, true);
                break;
            case R.id.btn_vinet:
                if (vinetBar != null)
                    vinetBar.setValue(0, true);
                break;
        }
    }

    private void animateHeight(final float targetHeight) {
        if (heightAnimator != null && layoutAdjust != null) {
            // Zero or negative targets become 1. The start is the current measured height, so a
            // toggle during a running animation carries on from where the panel is. On the first
            // call the view has not been laid out yet, so getHeight is 0 and the panel grows from
            // nothing.
            float value = targetHeight <= 0 ? 1 : targetHeight;
            heightAnimator.setFloatValues(layoutAdjust.getHeight(), value);
            heightAnimator.start();
        }
    }

    /**
     * The icon must be rotated before the flag flips, since rotateCloseIcon reads the old state.
     */
    public void toggleLayout() {
        rotateCloseIcon(expanded);
        expanded = !expanded;
        animateHeight(expanded ? expandedHeight : collapsedHeight);
    }

    private StartPointSeekBar findSeekBar(int id) {
        // Searches the whole root layout, starts the bar at 0 and makes this fragment its change
        // listener.
        StartPointSeekBar sb = (StartPointSeekBar) rootLayout.findViewById(id);
        sb.setValue(0);
        sb.setOnSeekBarChangeListener(this);
        return sb;
    }

    private ScaleImageView findButton(int id) {
        // Registers this fragment as the click listener for the reset button.
        ScaleImageView btn = (ScaleImageView) rootLayout.findViewById(id);
        btn.setOnClickListener(this);
        return btn;
    }

    public void onRotate(float orientation, int animate) {
        float scale;
        // Sideways turns (±90 and ±270) give a scale of 0.8; any other angle, such as 0 or 180,
        // gives 1.
        if (Math.abs(orientation) != 90 && Math.abs(orientation) != 270) {
            scale = 1;
        } else {
            scale = 0.8f;
        }

        applyRotation(orientation, animate, scale);
    }

    protected void applyRotation(float orientation, int animate, float scale) {
        getView();
    }

    @Override
    public void onStopTrackingTouch(StartPointSeekBar startPointSeekBar) {

    }

    /**
     * onProgress receives the animated panel height in pixels, not a fraction. onHidden fires once
     * the hide animation ends and just before the fragment is removed.
     */
    public interface AdjustCallback {
        void onHidden();

        void onProgress(float per);

        void onSeekBarValue(StartPointSeekBar startPointSeekBar, int value, boolean fromUser);
    }
}
