package com.bridato.makeup.plus.camera.photo.editor.camera;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.ArcProgress;
import com.elvaren.base.ui.LetterSpacingTextView;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RoundedImageView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FocusCirclularView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;

/**
 * The Camera UI fragment handles the camera interaction.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {
    public static String TAG = "CameraUIFragment";
    private ConstraintLayout rootLayout;
    private FrameLayout previewContainer;
    private View guideView;
    private View bottomSubView;
    private View overlayView;
    private ScaleImageView topLeftButton;
    private ScaleImageView moreButton;
    private ScaleImageView bottomLeftButton;
    private ScaleImageView albumButton;
    private ScaleImageView beautyButton;
    private ScaleImageView stickerButton;
    private ScaleImageView blingButton;
    private ScaleImageView filterButton;
    private ScaleImageView randomButton;
    private ScaleImageView flashButton;
    private ScaleImageView addFilterButton;
    private CollagueIconView collageIconView;
    private ConstraintLayout moreLayout;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout filterFavorLayout;
    private ConstraintLayout beautyLayout;
    private ConstraintLayout cykikLayout;
    private TextView filterFavorSubText;
    private TextView hintText;
    private TextView cykikGuideText;
    private TextView beautyGuideText;
    private TextView filterGuideText;
    private LetterSpacingTextView beautyText;
    private LetterSpacingTextView cykikText;
    private ZoomView zoomView;
    private ImageView fadeImage;
    private NumberSeekbar brightnessSeekbar;
    private NumberSeekbar beautySeekbar;
    private CollageView collageView;
    private ArcProgress arcProgress;
    private RoundedImageView roundedImage;
    private FocusCirclularView focusCircleView;
    private RotateTextView rotateTextView;
    private VerticalSeekBar verticalSeekBar;
    private ScaleImageView panelToggleA;
    private ScaleImageView okButton;
    private View brightnessOverlay;
    private NumberSeekbar seekBar;
    private ConstraintLayout bottomLayout;
    private ScaleTextView labelTextView;
    private ScaleTextView conshotTextView;
    private ScaleTextView effectButton;
    private ScaleTextView gridButton;
    private ScaleTextView flashButton2;
    private ScaleTextView brightnessButton;
    private ScaleTextView timerButton;
    private ScaleTextView filterSettingButton;
    private ScaleTextView levelLabel;
    private ScaleTextView exposureText;
    private ScaleTextView focusText;
    private TouchableViewPager modePager;
    private ImageView filterListButton;
    private ImageView arrowImage;
    private RecyclerView filterList;
    private VideoShutterView videoShutter;
    private FrameLayout shutterContainer;
    private ImageView filterFavorIcon;
    private ImageView filterSettingTail;
    private ImageView beautyTail;
    private ImageView cykikTail;
    private TextView toastText;
    private TextView filterLabelText;
    private TextView filterLabelSubText;
    private TextView filterFavorText;
    /**
     * This is a signed pixel difference set in setupLayout; it can be negative.
     */
    private int previewOffset;
    private float filterSeekbarHeight;
    private FilterController filterController;
    private CameraPresenter presenter;
    private ObjectAnimator alphaInAnimator;
    private ObjectAnimator alphaOutAnimator;
    /**
     * This stays 0 until setupLayout derives it from the screen height.
     */
    private int infoBottomMargin = 0;

    /**
     * Recording is either running, paused, or not started.
     */
    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }

    @Override
    protected void findViews(View root) {
        rootLayout = root.findViewById(R.id.root);
        previewContainer = (FrameLayout) root.findViewById(R.id.frame_camera);
        videoShutter = (VideoShutterView) root.findViewById(R.id.btn_video_shot);
        videoShutter.setOnClickListener(this);
        moreButton = (ScaleImageView) root.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        albumButton = (ScaleImageView) root.findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);
        // The beauty, add-filter and cykik buttons start out disabled, even though their click
        // listeners are already attached.
        beautyButton = (ScaleImageView) root.findViewById(R.id.btn_beauty);
        beautyButton.setOnClickListener(this);
        beautyButton.setEnabled(false);
        addFilterButton = (ScaleImageView) root.findViewById(R.id.btn_filter_setting2);
        addFilterButton.setOnClickListener(this);
        addFilterButton.setEnabled(false);
        stickerButton = (ScaleImageView) root.findViewById(R.id.btn_sticker);
        stickerButton.setOnClickListener(this);
        blingButton = (ScaleImageView) root.findViewById(R.id.btn_cykik);
        blingButton.setOnClickListener(this);
        blingButton.setEnabled(false);
        filterButton = (ScaleImageView) root.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        randomButton = (ScaleImageView) root.findViewById(R.id.btn_random);
        randomButton.setOnClickListener(this);
        flashButton = (ScaleImageView) root.findViewById(R.id.btn_shot);
        flashButton.setOnClickListener(this);
        // Only the shutter button also gets a long-click handler, which this fragment provides as
        // an OnLongClickListener.
        flashButton.setOnLongClickListener(this);
        guideView = root.findViewById(R.id.view_softkey);
        rotateTextView = (RotateTextView) root.findViewById(R.id.tv_timer);
        rotateTextView.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        moreLayout = (ConstraintLayout) root.findViewById(R.id.ly_more);
        // These buttons are looked up inside the more layout rather than the root, so their ids
        // only need to be unique within that layout.
        labelTextView = (ScaleTextView) moreLayout.findViewById(R.id.btn_touch_shot);
        labelTextView.setOnClickListener(this);
        conshotTextView = (ScaleTextView) moreLayout.findViewById(R.id.btn_show_result);
        conshotTextView.setOnClickListener(this);
        effectButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_vignette);
        effectButton.setOnClickListener(this);
        gridButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_grid);
        gridButton.setOnClickListener(this);
        flashButton2 = (ScaleTextView) moreLayout.findViewById(R.id.btn_flash);
        flashButton2.setOnClickListener(this);
        brightnessButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_brightness);
        brightnessButton.setOnClickListener(this);
        timerButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_timer);
        timerButton.setOnClickListener(this);
        filterSettingButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_filter_setting);
        filterSettingButton.setOnClickListener(this);
        levelLabel = (ScaleTextView) moreLayout.findViewById(R.id.btn_setting);
        levelLabel.setOnClickListener(this);
        bottomSubView = root.findViewById(R.id.view_bottom_sub);
        bottomLeftButton = (ScaleImageView) root.findViewById(R.id.btn_switch_cam);
        bottomLeftButton.setOnClickListener(this);
        modePager = (TouchableViewPager) root.findViewById(R.id.pager_mode);
        filterList = (RecyclerView) root.findViewById(R.id.rv_ratio_collage);
        filterListButton = (ImageView) root.findViewById(R.id.iv_ratio_balloon_tail);
        arrowImage = (ImageView) root.findViewById(R.id.iv_more_balloon_tail);
        collageIconView = (CollagueIconView) root.findViewById(R.id.btn_change_ratio);
        collageIconView.setOnClickListener(this);
        topLeftButton = (ScaleImageView) root.findViewById(R.id.btn_home);
        topLeftButton.setOnClickListener(this);
        shutterContainer = (FrameLayout) root.findViewById(R.id.frame_social);
        toastText = (TextView) root.findViewById(R.id.tv_toast);
        bottomPanel = (ConstraintLayout) root.findViewById(R.id.layout_filter_label);
        filterFavorLayout = (ConstraintLayout) root.findViewById(R.id.layout_filter_favor);
        filterFavorIcon = (ImageView) root.findViewById(R.id.iv_filter_favor);
        filterLabelText = (TextView) root.findViewById(R.id.tv_filter_label);
        filterLabelText.setTypeface(DeviceUtil.getLabelTypeface(getContext()));
        filterLabelSubText = (TextView) root.findViewById(R.id.tv_filter_label_sub);
        filterLabelSubText.setTypeface(DeviceUtil.getLabelTypeface(getContext()));
        filterFavorText = (TextView) root.findViewById(R.id.tv_filter_favor);
        filterFavorText.setTypeface(DeviceUtil.getLabelTypeface(getContext()));
        filterFavorSubText = (TextView) root.findViewById(R.id.tv_filter_favor_sub);
        filterFavorSubText.setTypeface(DeviceUtil.getLabelTypeface(getContext()));
        zoomView = (ZoomView) root.findViewById(R.id.layout_zoomview);
        overlayView = root.findViewById(R.id.layout_touch);
        fadeImage = (ImageView) root.findViewById(R.id.layout_flash_frame);
        beautyLayout = (ConstraintLayout) root.findViewById(R.id.layout_beauty);
        beautyText = (LetterSpacingTextView) beautyLayout.findViewById(R.id.tv_beauty);
        beautyText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        beautySeekbar = (NumberSeekbar) beautyLayout.findViewById(R.id.sb_beauty);
        cykikLayout = (ConstraintLayout) root.findViewById(R.id.layout_cykik);
        cykikText = (LetterSpacingTextView) cykikLayout.findViewById(R.id.tv_cykik);
        cykikText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        brightnessSeekbar = (NumberSeekbar) cykikLayout.findViewById(R.id.sb_cykik);
        collageView = (CollageView) root.findViewById(R.id.view_collage);
        arcProgress = (ArcProgress) root.findViewById(R.id.pb_save);
        roundedImage = (RoundedImageView) root.findViewById(R.id.iv_save_status);
        hintText = (TextView) root.findViewById(R.id.tv_recording_infinite);
        exposureText = (ScaleTextView) root.findViewById(R.id.btn_video_cancel);
        exposureText.setOnClickListener(this);
        focusText = (ScaleTextView) root.findViewById(R.id.btn_video_save);
        focusText.setOnClickListener(this);
        focusCircleView = (FocusCirclularView) root.findViewById(R.id.focus_view);
        verticalSeekBar = (VerticalSeekBar) root.findViewById(R.id.sb_exposure);
        bottomLayout = (ConstraintLayout) root.findViewById(R.id.layout_video_popup);
        panelToggleA = (ScaleImageView)root.findViewById(R.id.btn_panel);
        panelToggleA.setOnClickListener(this);
        // This id comes from the engine library's R class, not from the app's own R.
        okButton = (ScaleImageView)root.findViewById(com.elvaren.android.engine.R.id.btn_ok);
        okButton.setOnClickListener(this);

        cykikGuideText = (TextView) root.findViewById(R.id.cykik_guide);
        cykikGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        cykikGuideText.setOnClickListener(this);
        cykikTail = (ImageView) root.findViewById(R.id.iv_cykik_tail);
        beautyGuideText = (TextView) root.findViewById(R.id.beauty_guide);
        beautyGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        beautyGuideText.setOnClickListener(this);
        beautyTail = (ImageView) root.findViewById(R.id.iv_beauty_tail);
        filterGuideText = (TextView) root.findViewById(R.id.filter_guide);
        filterGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        filterGuideText.setOnClickListener(this);
        filterSettingTail = (ImageView) root.findViewById(R.id.iv_filter_setting_tail);
        brightnessOverlay = root.findViewById(R.id.flash_view);
        seekBar = (NumberSeekbar)root.findViewById(R.id.sb_strength);


        // This has to run last, because setupLayout reads the view fields assigned above. Calling
        // it any earlier would dereference fields that are still null.
        setupLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {
        // Without an activity, the layout manager and drawables cannot be obtained, so the method
        // returns before any constraint or listener is set.
        Activity activity = getActivity();
        if (activity == null) {
            new Throwable("no activity");
            return;
        }
        CameraLayoutManager m = CameraLayoutManager.getInstance2(activity);
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.setVisibility(guideView.getId(), View.GONE);
        set.constrainHeight(bottomSubView.getId(), AppSettings.bottomMargin);
        set.constrainHeight(moreButton.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(topLeftButton.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(collageIconView.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(bottomLeftButton.getId(), (int)AppSettings.horizontalOffset);

        set.constrainHeight(flashButton.getId(), AppSettings.buttonSpacing / 2);

        set.constrainHeight(exposureText.getId(), AppSettings.bottomMargin);
        set.constrainHeight(focusText.getId(), AppSettings.bottomMargin);
        set.constrainHeight(toastText.getId(), (int)AppSettings.horizontalOffset);

        // The save icon and the progress arc share one square size of 34dp, e.g. 102px at density
        // 3.
        int saveIconSize = (int) m.dpToPx(34.0F);
        set.constrainWidth(roundedImage.getId(), saveIconSize);
        set.constrainHeight(roundedImage.getId(), saveIconSize);

        set.constrainWidth(arcProgress.getId(), saveIconSize);
        set.constrainHeight(arcProgress.getId(), saveIconSize);

        int timerSize = (int) m.dpToPx(80.0F);
        set.constrainWidth(rotateTextView.getId(), timerSize);
        set.constrainHeight(rotateTextView.getId(), timerSize);

        // With large buttons, the hint sits twice the shutter height up from the bottom; otherwise
        // it uses the button spacing. Both constraint calls below use the same value.
        set.setMargin(hintText.getId(), ConstraintSet.BOTTOM, AppSettings.isButtonLarge ? AppSettings.shutterHeight * 2 : AppSettings.buttonSpacing);
        set.setGoneMargin(hintText.getId(), ConstraintSet.BOTTOM, AppSettings.isButtonLarge ? AppSettings.shutterHeight * 2 : AppSettings.buttonSpacing);

        set.setMargin(rotateTextView.getId(), ConstraintSet.TOP, (int) AppSettings.horizontalOffset);

        // Half the size on both axes, e.g. 51px for a 102px icon and 120px for a 240px (80dp)
        // timer.
        set.setTransformPivot(arcProgress.getId(), saveIconSize / 2f, saveIconSize / 2f);
        set.setTransformPivot(roundedImage.getId(), saveIconSize / 2f, saveIconSize / 2f);
        set.setTransformPivot(rotateTextView.getId(), timerSize / 2f, timerSize / 2f);

        // This is the screen height minus half the button spacing minus 126dp. For example, height
        // 2000, spacing 300 and 126dp at density 3 (378px) give 2000 - 150 - 378 = 1472.
        infoBottomMargin = (int) (AppSettings.screenPoint.y - AppSettings.buttonSpacing / 2 - m.dpToPx(126.0F));

        // The constraint edits above take effect only from this call on.
        set.applyTo(rootLayout);

        collageView.setINTERVAL(0L);

        verticalSeekBar.setOnSeekBarChangeListener(progressListener);
        // The thumb offset and the horizontal padding both equal the thumb width, so a 20dp thumb
        // keeps the same inset at either end of the track.
        int thumbWidth = (int) m.dpToPx(20.0F);
        verticalSeekBar.setThumbOffset(thumbWidth);
        verticalSeekBar.setPadding(thumbWidth,0,thumbWidth,0 );
        verticalSeekBar.setProgressAndThumb(50);
        verticalSeekBar.setAlpha(0.5f);
        // Raw touch handling goes through onSeekTouch, which is why the ClickableViewAccessibility
        // lint check is suppressed on this method.
        verticalSeekBar.setOnTouchListener((v, event) -> onSeekTouch(v, event));

        beautySeekbar.setVisibility(View.VISIBLE);
        beautySeekbar.setTypeface(DeviceUtil.getDefaultTypeface(this.getContext()));
        // The beauty and cykik bars share one listener, so it has to tell the two bars apart by
        // the bar it is given.
        beautySeekbar.setOnSeekBarChangeListener(this.seekBarListener);
        beautySeekbar.setThumb(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb));
        beautySeekbar.setPeekDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_peek));
        beautySeekbar.setFontSize(m.dpToPx(11.0F));
        beautySeekbar.setZero("OFF");
        beautySeekbar.setMagnetic(true);
        beautySeekbar.setBackgroundColor(0x77ffffff);
        beautySeekbar.setRangeColor(Color.WHITE);

        brightnessSeekbar.setVisibility(View.VISIBLE);
        brightnessSeekbar.setTypeface(DeviceUtil.getDefaultTypeface(this.getContext()));
        brightnessSeekbar.setOnSeekBarChangeListener(this.seekBarListener);
        brightnessSeekbar.setFontSize(40.0F);
        brightnessSeekbar.setThumb(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb));
        brightnessSeekbar.setPeekDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_peek));
        brightnessSeekbar.setFontSize(m.dpToPx(11.0F));
        brightnessSeekbar.setZero("OFF");
        brightnessSeekbar.setMagnetic(true);
        brightnessSeekbar.setBackgroundColor(0x77ffffff);
        brightnessSeekbar.setRangeColor(Color.WHITE);

        // The same padding goes on both sides, so the current page is centred. For example, width
        // 1080 and pageLimit 400 give 680 / 1.93 = 352.3, truncated to 352px.
        int margin = (int) ((AppSettings.screenPoint.x - AppSettings.pageLimit) / 1.93f);
        modePager.setPadding(margin, 0, margin, 0);
        // With clipping turned off, the neighbouring mode pages are drawn inside the side padding,
        // so they stay partly visible next to the current one.
        modePager.setClipToPadding(false);
        modePager.setPageMargin(0);

        // This is the space reserved for the filter strength bar: the thumb drawable's own height
        // plus the label font size taken from resources.
        filterSeekbarHeight = ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb).getIntrinsicHeight() +
                this.getResources().getDimension(R.dimen.filter_sb_font_size);

        // 4:3 preview height minus the space above the bottom bar
        double activeBottomBarHeight = AppSettings.screenPoint.y - AppSettings.buttonSpacing;
        double activePreviewHeight = AppSettings.screenPoint.x * 1.33333333333333;
        // Each height is truncated to int separately before subtracting. For example, a width of
        // 1080 gives 1440, and a height of 2000 with spacing 300 gives 1700, so the offset is
        // -260; it is negative whenever the preview is shorter than the space above the bottom
        // bar.
        previewOffset = (int) activePreviewHeight - (int) activeBottomBarHeight;
        Math.abs(previewOffset);

        seekBar.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.draw_sb_thumb));
        seekBar.setFontSize(getResources().getDimension(R.dimen.filter_sb_font_size));
        // The strength value is shown as a percentage, and magnetic snapping is off so that every
        // value can be picked.
        seekBar.setSuffix("%");
        seekBar.setMagnetic(false);
        seekBar.setRangeColor(Color.WHITE);
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                if (filterController != null) filterController.saveStrength();
            }
            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
                CykikSparkleFilter sparkleFilter = CykikSparkleFilter.Companion.getInstance();
                if (sparkleFilter != null) {
                    CameraUIFragment.this.seekBar.setValue((int) progress, false);
                    sparkleFilter.setStrength((int) progress);
                    if (filterController != null) filterController.updateStrength((int) progress);
                }
            }
        });


    }


}
