package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.elvaren.android.engine.filter.OutFocusFilter;
import com.elvaren.android.engine.filter.SmoothSkinFilter;
import com.elvaren.android.engine.filter.WhiteningFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.android.engine.view.GLTextureBase;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RippleConstraintLayout;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;
import java.util.ArrayList;

/**
 * Edit screen fragment. It wires the edit, beauty and body menus, the effect seek bars and the
 * touch handlers over the GL image view. Button clicks are routed to this fragment.
 */
public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private int thumbDrawableId;
    private int progressDrawableId;
    private ScaleImageView btnTitleRandom;
    private TextView titleView;
    private TextView subtitleText;
    private TextView greetingTextView;
    private TextView hintText;
    private ConstraintLayout layoutFilterLabel;
    private ConstraintLayout greetingLayout;

    private int defaultSize = 120;

    private ScaleTextView autoBeautyLabel;
    private ScaleTextView rotateLabel;
    private ScaleTextView beautyLabelK;
    private ScaleTextView leftLabel;
    private ScaleTextView beautyLabelL;
    private ScaleTextView mosaicLabel;
    private ScaleTextView beautyLabelAp;

    private CustomHorizontalScrollView beautyScroll;
    private CustomHorizontalScrollView bottomScroll;

    private ArrayList<String> beautyMenuNames = null;
    private ArrayList<String> bodyMenuNames = null;

    private ScaleTextView beautyLabelF;
    private ScaleTextView beautyLabelN;
    private ScaleTextView beautyLabelH;
    private ScaleTextView beautyLabelD;
    private ScaleTextView beautyLabelO;
    private ScaleTextView beautyLabelP;
    private ScaleTextView beautyLabelQ;
    private ScaleTextView beautyLabelS;
    private ScaleTextView beautyLabelY;
    private ScaleTextView beautyLabelT;
    private ScaleTextView beautyLabelU;
    private ScaleTextView beautyLabelV;
    private ScaleTextView beautyLabelW;
    private ScaleTextView beautyLabelAa;
    private ScaleTextView autoBeautyLabel2;
    private ScaleTextView autoBeautyLabel3;
    private ScaleTextView armTab;
    private ScaleTextView waistLabel;
    private ScaleTextView actionText;
    private ScaleTextView backTab;
    private ConstraintLayout whiteningPanel;
    private ConstraintLayout focusingPanel;
    private ConstraintLayout softeningPanel;
    private boolean shareEnabled = true;
    private boolean isEditReady;

    private ConstraintLayout
            layoutSb;
    private ImageView logoView;
    private NumberSeekbar seekbarStrength;
    private NumberSeekbar seekbarBeauty;

    private SmoothSkinFilter skinSmoothFilter;
    private WhiteningFilter filterParams;

    private StartPointSeekBar seekbarSmoothskin;
    private StartPointSeekBar intensitySeekBar, startPointSeekBar;
    private EditDrawView drawView;

    private OutFocusFilter engineRender, focusPointOne;
    private ConstraintLayout
            bottomBar;

    private TextView emptyTextOne;

    private TextView titleText;
    private TextView beautyTextView;
    private ConstraintLayout
            bottomPanel;

    private VideoView guideVideo;
    private TextView guideText;

    private ConstraintLayout
            containerLayout;
    private ImageView btnGuide;
    private ConstraintLayout
            guideLayout;

    private ConstraintLayout
            layoutStickerView;

    private ImageSurface engineView;

    private ConstraintLayout
            bottomBarLayout;
    private ConstraintLayout
            bottomBarLayout2;
    private ScaleConstraintLayout adBoxLayout, adBoxBeautyLayout;


    private ScaleImageView btnEditCancel, applyButton, afterImage;
    private ScaleTextView btnEditFilter, btnEditBeauty, btnEditEdit, btnEditSticker, btnEditBody;

    private ConstraintLayout
            beautyPanel;

    private ConstraintLayout
            adjustPanel;

    private ConstraintLayout
            bottomContainer;
    private View overlayView;
    private View overlayView2;
    private CustomHorizontalScrollView beautyScroll2;

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor preferencesEditor = null;

    private ImageSaver editorBitmapHolder;

    private ProgressBar progressBar;
    private View divider;

    private ScaleTextView hintText2;

    private ScaleImageView arrowLeftImage;
    private ScaleImageView arrowRightImage;
    private ScaleImageView arrowUpImage;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private MoveGestureDetector moveDetector;
    private CameraLayoutManager layoutHelper;

    private FilterController filterManager;

    private View rootView;

    /**
     * Holder for two ints. It has no setters, so both values are fixed at construction.
     */
    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int f, int s) {
            first = f;
            second = s;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    /**
     * Holder for a label and a width and height. It has no setters, so all three are fixed at
     * construction.
     */
    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String l, int w, int h) {
            label = l;
            width = w;
            height = h;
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

    public interface OnToggleListener {
        public void onResult(boolean result);
    }

    public interface ActionListener {
        public void onStart();

        public void onFinish();
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

    public interface CancelListener {
        public void onCancel();
    }

    private void initViews(View parentView) {
        // Without an activity nothing is initialized, and every view field stays null.
        if (getActivity() == null) {
            Logger.i("start get acitivity is null");
            return;
        }
        Logger.i("start");
        // Preferences are opened in private mode, and one editor is kept for later writes.
        prefs = getActivity().getSharedPreferences(AppSettings.prefName,
                getActivity().MODE_PRIVATE);
        preferencesEditor = prefs.edit();
        // The saver shares messageHandler with the GL view set up below.
        editorBitmapHolder = new ImageSaver(getActivity(), messageHandler);

        rootView = parentView;
        layout_toast = ((ConstraintLayout) parentView.findViewById(R.id.layout_toast));
        layoutFilterLabel = ((ConstraintLayout) parentView.findViewById(R.id.layout_filter_label));
        greetingLayout = ((ConstraintLayout) parentView.findViewById(R.id.layout_filter_favor));
        greetingTextView = ((TextView) parentView.findViewById(R.id.tv_filter_favor));
        greetingTextView.setTypeface(DeviceUtil.getTypeface(getContext()));
        hintText = ((TextView) parentView.findViewById(R.id.tv_filter_favor_sub));
        hintText.setTypeface(DeviceUtil.getTypeface(getContext()));
        titleView = ((TextView) parentView.findViewById(R.id.tv_filter_label));
        titleView.setTypeface(DeviceUtil.getTypeface(getContext()));
        subtitleText = ((TextView) parentView.findViewById(R.id.tv_filter_label_sub));
        subtitleText.setTypeface(DeviceUtil.getTypeface(getContext()));

        progressBar = ((ProgressBar) rootView.findViewById(R.id.pb_save));
        // The bar starts hidden. Its visibility is used as a busy flag by both touch handlers.
        progressBar.setVisibility(View.GONE);

        containerLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_top);
        beautyPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_edit_beauty);
        // The engine view is made VISIBLE but fully transparent. The touch handler above treats it
        // as not shown until its alpha reaches exactly 1.
        engineView = ((GLTextureBase) rootView.findViewById(R.id.surfaceView));
        ((GLTextureBase) engineView).setClearColor(1.0f, 1.0f, 1.0f);

        ((View) engineView).setVisibility(View.VISIBLE);
        ((View) engineView).setAlpha(0f);

        ((GLTextureBase) engineView).setHandler(messageHandler);
        overlayView = (View) rootView.findViewById(R.id.layout_camera);
        // Touches fall through while the save progress bar is visible. Otherwise the gesture
        // detector sees every event first. Its result is overridden to true (consume) when a
        // whitening or softening panel is open, when a rotate fragment exists, or when the engine
        // view is fully shown. Before isEditReady, every touch is consumed. An exception is
        // logged, and the handler returns false.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    return false;
                }

                try {
                    boolean reval = gestureDetector.onTouchEvent(event);
                    Logger.i("reval " + reval + " " + event.getAction());

                    if (isEditReady) {

                        if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                            reval = true;
                        } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                            reval = true;
                        }

                        if (findRotateFragment() != null) {
                            reval = true;
                        }

                        // Exact comparison: any alpha other than 1.0f, including a fade in
                        // progress, does not force consumption here.
                        if (engineView != null && ((View) engineView).getAlpha() == 1.0f
                                && ((View) engineView).getVisibility() == View.VISIBLE) {
                            reval = true;
                        }

                    } else {
                        reval = true;
                    }

                    return reval;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        layoutStickerView = (ConstraintLayout) rootView.findViewById(R.id.sticker_view);

        // The detectors are read when a touch arrives. A touch delivered before these assignments
        // would hit a null detector and throw. The exception is caught and the handler returns
        // false.
        gestureDetector = new GestureDetector(getActivity(),
                new EditGestureListener());
        scaleDetector = new ScaleGestureDetector(getActivity(),
                new EditScaleListener());
        moveDetector = new MoveGestureDetector(getActivity(),
                new OutFocusMoveListener());

        // The initial 120 only holds until this line replaces it with a pixel size from resources.
        defaultSize = (int) getResources().getDimensionPixelSize(R.dimen.dp_swipe_distance);

        adjustPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_edit);
        // An empty click listener makes the panel clickable. Taps on it are consumed instead of
        // reaching views underneath. The same applies to the other empty listeners in this method.
        adjustPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bottomContainer = ((ConstraintLayout) rootView.findViewById(R.id.layout_bottom_top));

        View btnSave;
        hintText2 = ((ScaleTextView) rootView.findViewById(R.id.btn_save));

        // The save button is kept in hintText2. Its clicks go to this fragment.
        btnSave = hintText2;
        btnSave.setOnClickListener(this);
        // SRC_ATOP keeps the drawable's own shape and alpha but paints it in the main color. A
        // button without a background is left untouched.
        Drawable dr = hintText2.getBackground();
        if (dr != null) {
            dr.setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        }

        divider = (View) rootView.findViewById(R.id.view_background);
        overlayView2 = (View) rootView.findViewById(R.id.layout_edit_bottom_dummy);

        bottomBarLayout2 = (ConstraintLayout) rootView.findViewById(R.id.layout_bottom_ox);
        bottomBarLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_bottom);

        bottomBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnEditCancel = (ScaleImageView) rootView.findViewById(R.id.btn_edit_cancel);
        btnEditCancel.setOnClickListener(this);
        applyButton = (ScaleImageView) rootView.findViewById(R.id.btn_edit_ok);
        applyButton.setOnClickListener(this);
        afterImage = (ScaleImageView) rootView.findViewById(R.id.btn_title_beauty);
        afterImage.setOnClickListener(this);
        btnTitleRandom = (ScaleImageView) rootView.findViewById(R.id.btn_title_random);
        btnTitleRandom.setOnClickListener(this);
        arrowLeftImage = (ScaleImageView) rootView.findViewById(R.id.btn_share);
        arrowLeftImage.setOnClickListener(this);
        arrowRightImage = (ScaleImageView) rootView.findViewById(R.id.btn_delete);
        arrowRightImage.setOnClickListener(this);
        arrowUpImage = (ScaleImageView) rootView.findViewById(R.id.btn_edit);
        arrowUpImage.setOnClickListener(this);

        // The share button is hidden only when shareEnabled is false. It defaults to true.
        if (!shareEnabled) {
            arrowLeftImage.setVisibility(View.GONE);
        }

        int hmode = AppSettings.defaultHeaderMode;
        int hbmh = 0;
        try {
            hbmh = (int) getResources().getDimension(R.dimen.btn_guide_margin_album);
        } catch (Exception e) {
        }

        beautyScroll = (CustomHorizontalScrollView) rootView.findViewById(R.id.layout_edit_scroll);
        beautyScroll.setShowArrow(false);
        // Overscroll is allowed only when the content is wider than the view. Fading edges are
        // turned off, and bounce overscroll is turned on. The two scroll views below use the same
        // settings.
        beautyScroll.setOverScrollMode(ImageView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        beautyScroll.setFadingEdgeLength(0);
        beautyScroll.setHorizontalFadingEdgeEnabled(false);
        beautyScroll.setVerticalFadingEdgeEnabled(false);
        beautyScroll.setEnableBounceOverScroll(true);

        btnEditFilter = (ScaleTextView) bottomBarLayout.findViewById(R.id.btn_edit_filter);
        btnEditFilter.setOnClickListener(this);
        btnEditEdit = (ScaleTextView) bottomBarLayout.findViewById(R.id.btn_edit_edit);
        btnEditEdit.setOnClickListener(this);
        btnEditBeauty = (ScaleTextView) bottomBarLayout.findViewById(R.id.btn_edit_beauty);
        btnEditBeauty.setOnClickListener(this);
        btnEditBody = (ScaleTextView) bottomBarLayout.findViewById(R.id.btn_edit_body);
        btnEditBody.setOnClickListener(this);
        btnEditSticker = (ScaleTextView) bottomBarLayout.findViewById(R.id.btn_edit_sticker);
        btnEditSticker.setOnClickListener(this);

        adBoxLayout = (ScaleConstraintLayout) rootView.findViewById(R.id.layout_iconAdPresent);
        adBoxBeautyLayout = (ScaleConstraintLayout) rootView.findViewById(R.id.layout_iconAdPresent_beauty);

        // Both ad boxes are shown only when AppSettings.isAutoFocus is set.
        adBoxLayout.setVisibility(AppSettings.isAutoFocus ? View.VISIBLE : View.GONE);
        adBoxBeautyLayout.setVisibility(AppSettings.isAutoFocus ? View.VISIBLE : View.GONE);

        autoBeautyLabel = (ScaleTextView) adjustPanel.findViewById(R.id.btn_color_setting);
        autoBeautyLabel.setOnClickListener(this);
        autoBeautyLabel.setTypeface(getMainFont());
        rotateLabel = (ScaleTextView) adjustPanel.findViewById(R.id.btn_outfocusing);
        rotateLabel.setOnClickListener(this);
        rotateLabel.setTypeface(getMainFont());
        beautyLabelK = (ScaleTextView) adjustPanel.findViewById(R.id.btn_rotate);
        beautyLabelK.setTypeface(getMainFont());
        beautyLabelK.setOnClickListener(this);
        leftLabel = (ScaleTextView) adjustPanel.findViewById(R.id.btn_crop);
        leftLabel.setTypeface(getMainFont());
        leftLabel.setOnClickListener(this);
        beautyLabelL = (ScaleTextView) adjustPanel.findViewById(R.id.btn_watermark);
        beautyLabelL.setTypeface(getMainFont());
        beautyLabelL.setOnClickListener(this);

        mosaicLabel = (ScaleTextView) adjustPanel.findViewById(R.id.btn_mosaic);
        mosaicLabel.setTypeface(getMainFont());
        mosaicLabel.setOnClickListener(this);

        beautyLabelAp = (ScaleTextView) adjustPanel.findViewById(R.id.btn_edit_tilt);
        beautyLabelAp.setTypeface(getMainFont());
        beautyLabelAp.setOnClickListener(this);

        beautyScroll2 = (CustomHorizontalScrollView) beautyPanel.findViewById(R.id.layout_beauty_scroll);
        beautyScroll2.setShowArrow(false);
        beautyScroll2.setOverScrollMode(ImageView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        beautyScroll2.setFadingEdgeLength(0);
        beautyScroll2.setHorizontalFadingEdgeEnabled(false);
        beautyScroll2.setVerticalFadingEdgeEnabled(false);
        beautyScroll2.setEnableBounceOverScroll(true);

        bottomScroll = (CustomHorizontalScrollView) beautyPanel.findViewById(R.id.layout_body_scroll);
        bottomScroll.setShowArrow(false);
        bottomScroll.setOverScrollMode(ImageView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        bottomScroll.setFadingEdgeLength(0);
        bottomScroll.setHorizontalFadingEdgeEnabled(false);
        bottomScroll.setVerticalFadingEdgeEnabled(false);
        bottomScroll.setEnableBounceOverScroll(true);

        beautyLabelH = (ScaleTextView) beautyPanel.findViewById(R.id.btn_remove_mean);
        beautyLabelH.setTag("remove_mean");
        beautyLabelH.setTypeface(getMainFont());
        beautyLabelH.setOnClickListener(this);
        beautyLabelF = (ScaleTextView) beautyPanel.findViewById(R.id.btn_whitenning);
        beautyLabelF.setTag("whitenning");
        beautyLabelF.setTypeface(getMainFont());
        beautyLabelF.setOnClickListener(this);
        autoBeautyLabel3 = (ScaleTextView) beautyPanel.findViewById(R.id.btn_smoothskin);
        autoBeautyLabel3.setTag("smoothskin");
        autoBeautyLabel3.setTypeface(getMainFont());
        autoBeautyLabel3.setOnClickListener(this);

        autoBeautyLabel2 = (ScaleTextView) beautyPanel.findViewById(R.id.btn_facelift);
        autoBeautyLabel2.setTag("facelift");
        autoBeautyLabel2.setTypeface(getMainFont());
        autoBeautyLabel2.setOnClickListener(this);
        beautyLabelD = (ScaleTextView) beautyPanel.findViewById(R.id.btn_spring);
        beautyLabelD.setTag("spring");
        beautyLabelD.setTypeface(getMainFont());
        beautyLabelD.setOnClickListener(this);
        beautyLabelN = (ScaleTextView) beautyPanel.findViewById(R.id.btn_bulge_eye);
        beautyLabelN.setTag("bulge_eye");
        beautyLabelN.setTypeface(getMainFont());
        beautyLabelN.setOnClickListener(this);
        armTab = (ScaleTextView) beautyPanel.findViewById(R.id.btn_beauty_automation);
        armTab.setTag("auto_beauty");
        armTab.setTypeface(getMainFont());
        armTab.setOnClickListener(this);

        beautyLabelO = (ScaleTextView) beautyPanel.findViewById(R.id.btn_darkcircle);
        beautyLabelO.setTag("darkcircle");
        beautyLabelO.setTypeface(getMainFont());
        beautyLabelO.setOnClickListener(this);
        beautyLabelP = (ScaleTextView) beautyPanel.findViewById(R.id.btn_noselift);
        beautyLabelP.setTag("noselift");
        beautyLabelP.setTypeface(getMainFont());
        beautyLabelP.setOnClickListener(this);
        beautyLabelQ = (ScaleTextView) beautyPanel.findViewById(R.id.btn_smile);
        beautyLabelQ.setTag("smile");
        beautyLabelQ.setTypeface(getMainFont());
        beautyLabelQ.setOnClickListener(this);

        waistLabel = (ScaleTextView) beautyPanel.findViewById(R.id.btn_waist);
        waistLabel.setTag("waist");
        waistLabel.setTypeface(getMainFont());
        waistLabel.setOnClickListener(this);
        beautyLabelS = (ScaleTextView) beautyPanel.findViewById(R.id.btn_pelvis);
        beautyLabelS.setTag("pelvis");
        beautyLabelS.setTypeface(getMainFont());
        beautyLabelS.setOnClickListener(this);
        beautyLabelT = (ScaleTextView) beautyPanel.findViewById(R.id.btn_liquify);
        beautyLabelT.setTag("liquify");
        beautyLabelT.setTypeface(getMainFont());
        beautyLabelT.setOnClickListener(this);

        beautyLabelU = (ScaleTextView) beautyPanel.findViewById(R.id.btn_sexy);
        beautyLabelU.setTag("sexy");
        beautyLabelU.setTypeface(getMainFont());
        beautyLabelU.setOnClickListener(this);
        beautyLabelV = (ScaleTextView) beautyPanel.findViewById(R.id.btn_female_abs);
        beautyLabelV.setTag("female_abs");
        beautyLabelV.setTypeface(getMainFont());
        beautyLabelV.setOnClickListener(this);

        beautyLabelW = (ScaleTextView) beautyPanel.findViewById(R.id.btn_male_abs);
        beautyLabelW.setTag("male_abs");
        beautyLabelW.setTypeface(getMainFont());
        beautyLabelW.setOnClickListener(this);
        actionText = (ScaleTextView) beautyPanel.findViewById(R.id.btn_pecs);
        actionText.setTag("pecs");
        actionText.setTypeface(getMainFont());
        actionText.setOnClickListener(this);
        beautyLabelY = (ScaleTextView) beautyPanel.findViewById(R.id.btn_skintone);
        beautyLabelY.setTag("skintone");
        beautyLabelY.setTypeface(getMainFont());
        beautyLabelY.setOnClickListener(this);

        backTab = (ScaleTextView) beautyPanel.findViewById(R.id.btn_liquify_body);
        backTab.setTag("liquify_body");
        backTab.setTypeface(getMainFont());
        backTab.setOnClickListener(this);

        beautyLabelAa = (ScaleTextView) beautyPanel.findViewById(R.id.btn_female_breast);
        beautyLabelAa.setTag("female_abs");
        beautyLabelAa.setTypeface(getMainFont());
        beautyLabelAa.setOnClickListener(this);

        emptyTextOne = (TextView) containerLayout.findViewById(R.id.tv_move);
        // The layout may lack this text view, so it is only set up when found.
        if (emptyTextOne != null) {
            emptyTextOne.setText(getString(R.string.beauty_move_mode));
            layoutHelper.applyTypeface(DeviceUtil.getNumberTypeface(getContext()), R.dimen.fragment_edit_beauty_tv_move_text_size, new TextView[]{emptyTextOne});
            emptyTextOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        titleText = (TextView) containerLayout.findViewById(R.id.tv_beauty_title);
        bottomPanel = (ConstraintLayout) containerLayout.findViewById(R.id.ly_beauty_title);
        bottomPanel.setOnClickListener(this);
        btnGuide = (ImageView) containerLayout.findViewById(R.id.btn_guide);

        // Move the menu buttons whose tags are listed to the front, in list order
        if (beautyScroll2 != null) {
            // A null or empty list leaves the buttons in layout order.
            if (beautyMenuNames != null && beautyMenuNames.size() > 0) {
                ViewGroup parent = (ViewGroup) beautyScroll2.findViewById(R.id.layout_beauty_bottom_scroll_wrapper);

                // The loop walks the list backwards and inserts each match at index 0, so the
                // first name ends up first. For example, ["a","b"] moves b to the front, then a in
                // front of it, giving a, b.
                for (int i = beautyMenuNames.size() - 1; i >= 0; i--) {

                    String tag = beautyMenuNames.get(i);
                    for (int j = 0; j < parent.getChildCount(); j++) {
                        View v = parent.getChildAt(j);
                        if (v instanceof RippleConstraintLayout) {
                            if (v.getTag() != null && v.getTag().toString()
                                    .equalsIgnoreCase(tag)) {
                                // The child list has just changed, so the scan stops here. Only
                                // the first child with a matching tag moves. The match ignores
                                // case, and names with no matching child are skipped.
                                parent.removeView(v);
                                parent.addView(v, 0);
                                break;
                            }
                        }
                    }
                }
                parent.requestLayout();
            }
        }

        if (bottomScroll != null) {
            if (bodyMenuNames != null && bodyMenuNames.size() > 0) {
                ViewGroup parent = (ViewGroup) bottomScroll.findViewById(R.id.layout_body_bottom_scroll_wrapper);

                for (int i = bodyMenuNames.size() - 1; i >= 0; i--) {

                    String tag = bodyMenuNames.get(i);

                    for (int j = 0; j < parent.getChildCount(); j++) {
                        View v = parent.getChildAt(j);
                        if (v instanceof RippleConstraintLayout) {
                            if (v.getTag() != null && v.getTag().toString()
                                    .equalsIgnoreCase(tag)) {
                                parent.removeView(v);
                                parent.addView(v, 0);
                                break;
                            }
                        }
                    }
                }
                parent.requestLayout();
            }
        }

        thumbDrawableId = R.drawable.draw_thumb_zoom;
        progressDrawableId = R.drawable.progress_horizon;

        int thumbOffset = (int) layoutHelper.dimenToScaledPx(R.dimen.seekbar_thumb_offset);
        int thumbOffsetPadding = (int) layoutHelper.dimenToScaledPx(R.dimen.seekbar_thumb_offset_padding);
        int startPoint = 100;
        int spaceWidth = (int) layoutHelper.dimenToScaledPx(R.dimen.seekbar_margin_lr);

        whiteningPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_effect_whitenning_bottom);
        whiteningPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ConstraintLayout.LayoutParams lp_bottomLayout = (ConstraintLayout.LayoutParams) whiteningPanel.getLayoutParams();
        // All three effect panels share the same height, AppSettings.listHeight.
        lp_bottomLayout.height = AppSettings.listHeight;

        TextView tv = (TextView) containerLayout.findViewById(R.id.tv_whitenning_amount);

        layoutHelper.applyTypeface(getMainFont(), R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{tv});

        // Start points per panel: whitening 50, out-focusing 30, smoothing 50. The initial 100 is
        // always overwritten before it is used.
        startPoint = (int) 50;
        startPointSeekBar = initSeekBar(whiteningPanel, R.id.sb_effect_whitenning_one, spaceWidth, thumbOffsetPadding, startPoint);
        // Each effect seek bar is 60% of the screen width, centered by constraining both sides to
        // the parent. For example, 1080 px gives 648 px. When screenSize is null, the width from
        // the layout stays.
        if (AppSettings.screenSize != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startPointSeekBar.getLayoutParams();
            lp.width = (int) (AppSettings.screenSize.x * 0.6f);
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            startPointSeekBar.setLayoutParams(lp);
        }
        startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar bar, double progress) {
                if (filterParams != null) {
                    // Maps progress to a whitening scale with a floor of 0.3. For example, the
                    // start point of 50 gives 0.8 and progress 0 gives 0.3.
                    filterParams.setScale((float) progress / 100f + 0.3f);

                    if (engineView != null) {
                        engineView.requestRender();
                    }
                }
            }
        });

        focusingPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_effect_outfocusing_bottom);
        focusingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ConstraintLayout.LayoutParams lp_bottomLayout2 = (ConstraintLayout.LayoutParams) focusingPanel.getLayoutParams();
        lp_bottomLayout2.height = AppSettings.listHeight;

        tv = (TextView) containerLayout.findViewById(R.id.tv_outfocusing_amount);

        layoutHelper.applyTypeface(getMainFont(), R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{tv});

        startPoint = (int) 30;
        intensitySeekBar = initSeekBar(focusingPanel, R.id.sb_effect_outfocusing_one, spaceWidth, thumbOffsetPadding, startPoint);
        if (AppSettings.screenSize != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) intensitySeekBar.getLayoutParams();
            lp.width = (int) (AppSettings.screenSize.x * 0.6f);
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            intensitySeekBar.setLayoutParams(lp);
        }
        intensitySeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {
                // The fade guide is shown only while the bar is being dragged, and only if the
                // draw view is visible.
                if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                    drawView.showFadeGuide();
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {
                if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                    drawView.hideFadeGuide();
                }
            }

            @Override
            public void onProgressChanged(StartPointSeekBar bar, double progress) {
                if (focusPointOne != null) {
                    // Maps progress to a blur amount capped at 0.5. For example, progress 30 (the
                    // start point) gives 30/200 + 0.1 = 0.25, and any progress of 80 or more gives
                    // 0.5. Both filters then receive 0.1 more, so the value sent never exceeds
                    // 0.6.
                    float intensity = Math.min((float) progress / 200f + 0.1f, 0.5f);

                    focusPointOne.setValue(0.1f + intensity);

                    // Both out-focus filters always get the same value.
                    engineRender.setValue(0.1f + intensity);

                    engineView.requestRender();

                    if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                        // The fade radius is a fraction of the shorter side of the draw view. For
                        // example, a 1080x1920 view with intensity 0.25 gets a radius of 270 px.
                        int minWH = (int) (Math.min(drawView.getWidth(), drawView.getHeight()) * intensity);

                        drawView.setFadeRadius(minWH);
                        drawView.invalidate();
                    }
                }
            }
        });

        softeningPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_effect_smoothskin_bottom);
        softeningPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ConstraintLayout.LayoutParams lp_bottomLayout3 = (ConstraintLayout.LayoutParams) softeningPanel.getLayoutParams();
        lp_bottomLayout3.height = AppSettings.listHeight;

        startPoint = (int) 50;

        seekbarSmoothskin = initSeekBar(softeningPanel, R.id.sb_effect_smoothskin_one, spaceWidth, thumbOffsetPadding, startPoint);
        if (AppSettings.screenSize != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) seekbarSmoothskin.getLayoutParams();
            lp.width = (int) (AppSettings.screenSize.x * 0.6f);
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            seekbarSmoothskin.setLayoutParams(lp);
        }

        tv = (TextView) containerLayout.findViewById(R.id.tv_smoothskin_amount);

        layoutHelper.applyTypeface(getMainFont(), R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{tv});

        seekbarSmoothskin.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar bar, double progress) {
                if (skinSmoothFilter != null) {
                    int strength = (int) progress;

                    // Zero turns the filter off instead of passing a value of zero. The cast
                    // truncates, so any progress below 1.0 also counts as zero.
                    if (strength == 0) {
                        skinSmoothFilter.setEnabled(false);
                    } else {
                        skinSmoothFilter.setEnabled(true);
                        skinSmoothFilter.setValue(progressToValue(strength, 0f, 1f));
                    }

                    if (engineView != null) {
                        engineView.requestRender();
                    }
                }
            }
        });

        bottomBar = ((ConstraintLayout) rootView.findViewById(R.id.layout_logo_wrapper));

        logoView = ((ImageView) bottomBar.findViewById(R.id.iv_date));

        drawView = ((EditDrawView) rootView.findViewById(R.id.mEditDrawView));
        drawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // INVISIBLE rather than GONE keeps the view in layout. It therefore has a real width and
        // height when the radius is computed from them.
        drawView.setVisibility(View.INVISIBLE);
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // isShown() also checks ancestors, so a bar hidden through a parent does not block
                // touches here.
                if (progressBar.isShown()) {
                    return false;
                }

                try {
                    // The scale detector is fed every event that reaches this point, before any
                    // panel check.
                    scaleDetector.onTouchEvent(event);

                    if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                        // While a finger is down on the out-focus panel, both out-focus filters
                        // are switched off. The image renders without them until the finger lifts.
                        // Raw getAction() values are compared, so only the first finger's down and
                        // the last finger's up match. Extra fingers send pointer actions, which
                        // match neither.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (focusPointOne != null) {
                                focusPointOne.setEnabled(false);
                                engineRender.setEnabled(false);
                                engineView.requestRender();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (focusPointOne != null) {
                                focusPointOne.setEnabled(true);
                                engineRender.setEnabled(true);
                                engineView.requestRender();
                            }
                        }

                        // The move detector only receives events while the out-focus panel is
                        // open. The event is consumed in that case.
                        moveDetector.onTouchEvent(event);
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        layoutSb = (ConstraintLayout) rootView.findViewById(R.id.layout_sb);

        seekbarStrength = (NumberSeekbar) rootView.findViewById(R.id.sb_strength);
        seekbarStrength.setTypeface(DeviceUtil.getNumberTypeface(getContext()));
        seekbarStrength.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.draw_sb_thumb_b));
        seekbarStrength.setFontSize(getResources().getDimension(R.dimen.filter_sb_font_size));
        seekbarStrength.setSuffix("%");
        // This bar does not snap, unlike the beauty bar.
        seekbarStrength.setMagnetic(false);
        seekbarStrength.setRangeColor(0xFF454545);
        seekbarStrength.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {
                // The current filter is refreshed once per drag, when the finger lifts. The
                // intensity itself is updated on every progress change.
                if (filterManager != null) {
                    filterManager.refreshCurrentFilter();
                }
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {
            }

            @Override
            public void onProgressChanged(StartPointSeekBar bar, double progress) {
                // The strength bar does nothing, not even updating its own displayed value, while
                // no sparkle filter instance exists.
                CykikSparkleFilter filter = CykikSparkleFilter.Companion.getInstance();

                if (filter != null) {
                    seekbarStrength.setValue((int) progress, false);
                    filter.setIntensity((int) progress);

                    if (filterManager != null) {
                        filterManager.setCurrentIntensity((int) progress);
                    }
                }
            }
        });


        beautyTextView = ((TextView) rootView.findViewById(R.id.tv_beauty));

        seekbarBeauty = (NumberSeekbar) rootView.findViewById(R.id.sb_beauty);
        seekbarBeauty.setTypeface(DeviceUtil.getNumberTypeface(getContext()));
        seekbarBeauty.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar bar, double progress) {
                // The strength only applies while the bar and its ancestors are visible. Value
                // changes made while it is hidden leave the filter alone.
                if (seekbarBeauty != null && seekbarBeauty.isShown()) {
                    applyFilterStrength((int) progress);
                }
            }
        });
        // Position zero is labelled "OFF". Unlike the strength bar, this bar snaps magnetically.
        seekbarBeauty.setZero("OFF");
        seekbarBeauty.setMagnetic(true);
        seekbarBeauty.setRangeColor(0xFF454545);
        seekbarBeauty.setFontSize(getResources().getDimension(R.dimen.filter_sb_font_size));
        seekbarBeauty.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.draw_sb_thumb_b));
        seekbarBeauty.setPeekDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.draw_sb_peek_b));

        guideLayout = (ConstraintLayout) parentView.findViewById(R.id.ly_guide);
        // The guide container may be absent from the layout, so it only receives clicks when
        // found.
        if (guideLayout != null) {
            guideLayout.setOnClickListener(this);
        }

        guideVideo = (VideoView) parentView.findViewById(R.id.video_guide);
        guideText = (TextView) parentView.findViewById(R.id.tv_guide);

        Logger.i("end");
    }

}
