package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.AdjustFilter;
import com.elvaren.android.engine.filter.BlendFilter;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.filter.StrokeFilter;
import com.elvaren.android.engine.filter.WarpFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.widget.ViewHelper;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvent;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraModeEvent;
import com.bridato.makeup.plus.camera.photo.editor.camera.camera.CameraSessionEvent;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentStickerEdit;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.gallery.AdItem;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentGridAlbum;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;
import java.util.ArrayList;
import java.util.List;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback,
        StartPointSeekBar.OnSeekBarChangeListener {
    private static final String ARG_NAV_FUNCTION = "navFunction";
    private static final String ARG_NAVIGATION = "navigation";
    private static final String ARG_IS_FROM_ALBUM = "isFromAlbum";
    private static final String ARG_IS_FIRST_USE = "isFirstUse";

    /**
     * These are the message codes handled by messageHandler; each must stay distinct. For
     * MSG_GET_BITMAP_FINISH, msg.obj is expected to be a Long.
     */
    private static final int MSG_GET_BITMAP_FINISH = 4000;
    private static final int MSG_CYKIK_GUIDE_TEXT = 806;
    private static final int MSG_GL_SURFACE_CHANGED = 5859;
    private static final int MSG_GET_BITMAP_FAIED = 5863;
    private static final int MSG_BLOCKING = 9911;

    /**
     * This event carries a label and a size to showGuideOnce through the event bus.
     */
    public static class EditParams {
        private String label;
        private int height;
        private int width;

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
     * This event carries two ints to playGuideVideo, passed in first and second order.
     */
    public static class IntPair {
        private int second;
        private int first;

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

    public interface OnToggleListener {
        void onResult(boolean isBeauty);
    }

    public interface ActionListener {
        void onStart3();

        void onFinish();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private TextView titleText;
    private ScaleTextView backTab;
    private ScaleTextView mosaicLabel;
    private ScaleTextView beautyLabelD;
    private ScaleTextView actionText;
    private ScaleTextView beautyLabelF;
    private ScaleTextView rotateLabel;
    private ScaleTextView beautyLabelH;
    private ScaleTextView armTab;
    private ScaleTextView rotateLabel2;
    private ScaleTextView beautyLabelK;
    private ScaleTextView beautyLabelL;
    private ScaleTextView autoBeautyLabel;
    private ScaleTextView autoBeautyLabel2;
    private ScaleTextView autoBeautyLabel3;
    private ScaleTextView autoBeautyLabel4;
    private ScaleTextView beautyLabelQ;
    private ScaleTextView beautyLabelR;
    private ScaleTextView beautyLabelS;
    private ScaleTextView beautyLabelT;
    private ScaleTextView beautyLabelU;
    private ScaleTextView beautyLabelV;
    private ScaleTextView beautyLabelW;
    private ScaleTextView hintText2;
    private ScaleTextView beautyLabelY;
    private ScaleTextView leftLabel;
    private ScaleConstraintLayout hintLayout;
    private ScaleConstraintLayout tooltipLayout;
    private ImageView logoView;
    private ImageView btnGuide;
    private AdjustFilter adjustFilterE;
    private AdjustFilter adjustFilterF;
    private AdjustFilter adjustFilterG;
    private AdjustFilter adjustFilterH;
    private AdjustFilter adjustFilterI;
    private AdjustFilter adjustFilterJ;
    private AdjustFilter adjustFilterK;
    private ConstraintLayout layoutSb;
    private StartPointSeekBar seekbarStrength;
    private BlendFilter blendFilter;
    private Bitmap editorBitmap;
    private ConstraintLayout layoutSeekbarBeauty;
    private StartPointSeekBar seekbarBeauty;
    private WarpFilter warpFilterR;
    private WarpFilter warpFilterS;
    private PointF touchPoint;
    private ConstraintLayout layoutFilterLabel;
    private StrokeFilter strokeFilter;
    private StartPointSeekBar seekbarDraw;
    private int drawValueX;
    private int drawValueY;
    private EditDrawView drawView;
    private ScaleTextView beautyLabelAa;
    private ScaleTextView btnEditSticker;
    private ScaleTextView btnEditFilter;
    private ScaleTextView btnEditEdit;
    private ScaleTextView btnEditBeauty;
    private ScaleTextView btnEditBody;
    private ConstraintLayout bottomBarLayout;
    private ConstraintLayout bottomBarLayout2;
    private ScaleImageView btnEditCancel;
    private ScaleImageView afterImage;
    private ScaleImageView applyButton;
    private ScaleImageView btnTitleRandom;
    private ScaleImageView arrowRightImage;
    private ScaleImageView arrowUpImage;
    private ScaleImageView compareImage;
    private ScaleTextView beautyLabelAp;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeAnimator;
    private ConstraintLayout greetingLayout;
    private ConstraintLayout bottomContainer;
    private TextView greetingTextView;
    private TextView subtitleText;
    private TextView emptyTextOne;
    private TextView guideTitleText;
    private boolean pendingRefresh;
    private String editorTitle;
    private boolean isSmallBitmap;
    private Uri editUri;
    private boolean isBusy;
    private boolean isFromAlbum;
    private boolean gpuReady;
    private boolean gpuLoaded;
    private boolean deferredShow;
    private boolean isFromEdit;
    private boolean isPictureOk;
    private Uri savedUri;
    private float beautyLevel;
    private float previousScale;
    private int screenWidth;
    private boolean canEdit;
    private boolean isPaused;
    private Animation inAnimation;
    private Animation outAnimation;
    private Animation activeAnimation;
    private boolean filterLoaded;
    private boolean drawMode;
    private boolean hasUnsavedChanges;
    private int[] cropRect;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor preferencesEditor;
    private ImageSaver imageSaver;
    private ImageView logoImageView;
    private ViewHelper viewHelper;
    private PointF logoDownPosition;
    private NumberSeekbar strengthSeekbar;
    private NumberSeekbar sizeSeekbar;
    private ConstraintLayout bottomBar;
    private float logoRotation;
    private ImageView brandLogoView;
    private LogoDataManager logoController;
    private boolean logoChanged;
    private ConstraintLayout layoutLogo;
    private CameraLayoutManager layoutHelper;
    private FilterController filterManager;
    private Uri pendingUri;
    private io.reactivex.observers.DisposableObserver editObserver;
    private io.reactivex.observers.DisposableObserver saveObserver;
    private int[] cropRectCopy;
    private boolean canSetImage;
    private String backgroundColorTag;
    private boolean isCropped;
    private boolean logoToggled;
    private boolean isFromSmooth;
    private boolean resultShared;
    private boolean isLocked;
    private JPBeautyFragment activeBeautyFragment;
    private ActionListener exitListener;
    private TextView guideTextView;
    private TextView guideSubTextView;
    private ConstraintLayout guideLayout;
    private ImageView guideImage;
    private ConstraintLayout videoLayout;
    private VideoView guideVideo;
    private TextView videoTitle;
    private CykikSparkleFilter filterEngine;
    public OnCloseListener closeListener;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private ResultListener callback2;
    private View rootView;
    private ConstraintLayout containerLayout;
    private ImageSurface engineView;
    private View overlayView;
    private ConstraintLayout layoutStickerView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private MoveGestureDetector moveGestureDetector;
    private ConstraintLayout beautyPanel2;
    private ScaleTextView btnTitle;
    private View dimView;
    private CustomHorizontalScrollView beautyScroll;
    private CustomHorizontalScrollView bottomScroll;
    private CustomHorizontalScrollView filterScroll;
    private View separatorView;
    private ConstraintLayout beautyPanel;
    private ConstraintLayout adjustPanel;
    private EditFragment.EditMode editMode = EditFragment.EditMode.SAVED;
    private boolean editing = false;
    private int defaultSize = 120;
    private FragmentLogo logoFragment = null;
    private boolean isDimmed = false;
    private float logoScale = 1.0f;
    private boolean hasLogo = false;
    private boolean isLogoApplied = false;
    private boolean logoEnabled = true;
    private int logoIndex = -1;
    private float logoOverflowRatio = 0;
    private boolean isResized = false;
    private FragmentStickerEdit stickerFragment = null;
    private FragmentAdjust adjustFragment = null;
    private boolean adjustActive = false;
    private boolean autoHideEnabled = true;
    private boolean adShowing = false;
    private boolean filterActive = false;
    private boolean hasSharedResult = false;
    private boolean blocking = false;
    private int currentBeautyIndex = -1;
    private boolean isNavigating = false;
    private int guideVideoRes = -1;
    private int guideTextRes = -1;

    private UiHandler messageHandler = new UiHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_BITMAP_FINISH: {
                    // The exit listener is told the save finished before either branch runs,
                    // including the external-request path that finishes the activity.
                    if (exitListener != null) {
                        exitListener.onFinish();
                    }

                    // An external caller gets RESULT_OK and the activity closes. The method
                    // returns here, so none of the saved-state bookkeeping below runs for that
                    // path.
                    if (AppSettings.isExternalRequest) {
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        return;
                    } else {
                        if (getActivity() != null && (getActivity() instanceof ActivityAlbum)) {
                            ((ActivityAlbum) getActivity()).reloadAlbum(new ActivityAlbum.AlbumLoadCallback() {
                                // The album reload completes later, after this message has been
                                // handled. That is why the activity and its fragment manager are
                                // looked up again here rather than captured.
                                @Override
                                public void onLoaded() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (getActivity().getSupportFragmentManager() == null) {
                                        return;
                                    }
                                    FragmentGridAlbum fragmentGrid = (FragmentGridAlbum) getActivity()
                                            .getSupportFragmentManager().findFragmentByTag("frag_grid_album");
                                    if (fragmentGrid != null) {
                                        fragmentGrid.notifyItemsChanged();
                                        List items = fragmentGrid.getItems();
                                        // The filtering works on a copy, so the grid's own item
                                        // list is left untouched. Items are removed by index from
                                        // the end so that each removal does not shift entries
                                        // still to be visited.
                                        ArrayList allItems = new ArrayList<>(items);
                                        // Keep only items that are shown and are not selectable ad items
                                        for (int i = allItems.size() - 1; i >= 0; --i) {
                                            if (!((com.elvaren.base.ui.flexibleadapter.items.IFlexible) allItems.get(i)).isEnabled()) {
                                                allItems.remove(i);
                                            } else if (allItems.get(i) instanceof AdItem
                                                    && ((AdItem) allItems.get(i)).supportsSelection()) {
                                                allItems.remove(i);
                                            }
                                        }
                                        FragmentAlbumDetail fragmentAlbumDetail = (FragmentAlbumDetail) getActivity()
                                                .getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                                        if (fragmentAlbumDetail != null) {
                                            // The detail view gets the filtered list and is reset
                                            // to its first item.
                                            fragmentAlbumDetail.replaceItems(allItems);
                                            fragmentAlbumDetail.refreshAdapter();
                                            fragmentAlbumDetail.setInitialPosition(0);
                                        }
                                    }

                                }
                            });
                        }
                        // msg.obj must be a non-null Long, or the cast or unboxing throws on the
                        // UI thread. The value is stored as its decimal text, so 1234L becomes
                        // "1234".
                        AppSettings.stickerName = "" + ((Long) msg.obj).longValue();
                        // From here on the image counts as saved. Editing is turned off and the
                        // mode is set to SAVED, so closing the editor no longer sees unsaved
                        // changes.
                        hasUnsavedChanges = false;
                        AppSettings.hasSavedImage = true;
                        canEdit = false;
                        setRippleListeners(true);
                        // Each panel is closed only when it is currently visible.
                        if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
                            showEditPanel(false);
                        }
                        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                            showBeautyPanel(false, false);
                        }
                        setEditMode(EditMode.SAVED);
                        hideGpuView();
                        // getString throws IllegalStateException once the fragment is detached. A
                        // late save message therefore skips the toast instead of crashing the
                        // handler.
                        try {
                            showToast(getString(R.string.saved));
                        } catch (Exception ignore) {

                        }

                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (callback2 != null) {
                            callback2.onSaved(AppSettings.outputUri);
                        }
                    }
                }
                break;

                // This only acts while autoHideEnabled is true. While AppSettings.isProcessing is
                // set, the progress is hidden with a delay; otherwise the editor UI is reloaded.
                case MSG_CYKIK_GUIDE_TEXT:
                    if (autoHideEnabled) {
                        if (AppSettings.isProcessing) {
                            hideProgressDelayed();
                        } else {
                            Logger.e("refresh_state : show ui");
                            reloadEditor();
                        }
                    }
                    break;

                // This clears the flag that was set while input is blocked.
                case MSG_BLOCKING: {
                    Logger.d("DBG", "blocking End");
                    blocking = false;
                }
                break;

                // The engine can report a surface change more than once. gpuReady is set every
                // time, but the image is pushed only once: gpuLoaded is raised before setImage, so
                // later surface changes skip the upload. When no live bitmap is present, gpuLoaded
                // stays false and a later surface change can still load it.
                case MSG_GL_SURFACE_CHANGED:
                    Logger.e("gpuimage surface changed");
                    gpuReady = true;
                    if (engineView != null && !gpuLoaded && canSetImage) {
                        Logger.e("gpuimage set data " + (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()));
                        // Recycled bitmaps are skipped because their pixel data can no longer be
                        // read. messageHandler is passed along so the engine can post its results
                        // back to this handler.
                        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                            gpuLoaded = true;
                            engineView.setImage(AppSettings.lastBitmap, messageHandler,
                                    new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                            if (!isFromAlbum) {
                                ((View) engineView).setAlpha(1f);
                                ((View) engineView).startAnimation(AnimationUtils.loadAnimation(
                                        getActivity(), R.anim.fade_in));
                            }
                        }

                        // This runs whenever the image may be set, even if no bitmap was uploaded.
                        // It is skipped when autoHideEnabled is true, because that path selects
                        // the panel from MSG_CYKIK_GUIDE_TEXT instead.
                        if (!autoHideEnabled) {
                            selectNavFromState();
                        }

                    }
                    break;
                // A failed bitmap read only releases memory. The UI state is left as it was.
                case MSG_GET_BITMAP_FAIED:
                    MemoryUtil.release();
                    break;
            }

        }
    };

    private Animator.AnimatorListener exitAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (getActivity() == null) {
                return;
            }
            ((ActivityAlbum) getActivity()).restoreAlbumView();
            getActivity().onBackPressed();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }
    };

    private boolean animationStarted = false;
    private boolean exitRequested = false;
    private ArrayList<String> beautyMenuNames = null;
    private ArrayList<String> bodyMenuNames = null;
    private OnToggleListener beautyListener = new OnToggleListener() {
        @Override
        public void onResult(boolean result) {
            setHintAnimated(result);
        }
    };
    private BitmapValidator bitmapValidator;
    private PageChangeListener callbackTwo;

    public FragmentEditImage() {
        // Both callbacks are bound when the fragment is constructed, so they exist before any view
        // is created.
        bitmapValidator = () -> ensureBitmapValid();
        callbackTwo = () -> hideOptionsPanel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.e("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, currentBeautyIndex keeps -1. With arguments but no navigation key,
        // getInt returns 0 and overrides that -1.
        if (getArguments() != null) {
            isFromAlbum = getArguments().getBoolean(ARG_IS_FROM_ALBUM, false);
            backgroundColorTag = getArguments().getString(ARG_NAV_FUNCTION, null);
            // The first-use flag is read only when a nav function was passed; otherwise adShowing
            // stays false.
            if (backgroundColorTag != null) {
                adShowing = getArguments().getBoolean(ARG_IS_FIRST_USE);
            }
            currentBeautyIndex = getArguments().getInt(ARG_NAVIGATION);
        }

        // The container is created once per fragment instance. onResume adds subscriptions to it
        // every time it runs.
        disposables = new io.reactivex.disposables.CompositeDisposable();
        loadMenuConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_edit_fragment, container,
                false);

        layoutHelper = CameraLayoutManager.getInstance2(getContext());
        screenWidth = AppSettings.screenSize.x;

        // The engine callback posts a CameraModeEvent, which the subscription made in onResume
        // routes to handleModeEvent.
        filterEngine = CykikSparkleFilter.Companion.getOrCreate(() -> postCameraEvent());
        filterEngine.init(getContext());

        initViews(v);

        adjustEditLayout();

        layoutBottomBars();

        // The root view starts invisible after layout. Showing it is left to the reload and
        // image-setting steps.
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }

        fitLogoToScreen();

        return v;

    }

    private static void postCameraEvent() {
        EventBus.getInstance().post(new CameraModeEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An analytics failure is logged and swallowed, so view setup still continues. The
        // condition 0 != 0 is always false, so the last value sent is always null.
        try {
            AnalyticsTracker.getInstance(getActivity())
                    .logEvent("AdBox_Imp", "AdBox", "Imp", isFromAlbum ? "Gallery_detail"
                            : "Unknown", "Value1",
                            0 != 0 ? "Unknown" : null);
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error");
        }


        // reloadEditor runs on both branches. Only deferredShow differs: it flips between true and
        // false on each call.
        if (deferredShow) {
            reloadEditor();
            deferredShow = false;
        } else {
            reloadEditor();
            deferredShow = true;
        }

        // A URI requested before the view existed is applied here, once the views are built.
        if (pendingUri != null) {
            Logger.i("mRequestPreLoadingUri setImage!!");
            setImageUri(pendingUri);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.e("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e("");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("");

        // A result that was already shared closes the editor as soon as it resumes, before any
        // event subscriptions are made.
        if (hasSharedResult) {
            onBackPressed();
            return;
        }

        if (pendingRefresh) {
            pendingRefresh = false;
        }

        // Six subscriptions go into the same container on each resume. Their handlers may throw,
        // matching the event bus callback signature.
        disposables.add(
                EventBus.getInstance().subscribe(IntPair.class, this::applySize)
        );
        disposables.add(
                EventBus.getInstance().subscribe(EditParams.class, this::applyParams)
        );
        disposables.add(
                EventBus.getInstance().subscribe(CameraEvent.class, this::showToastFromEvent)
        );
        disposables.add(
                EventBus.getInstance().subscribe(EditResultHolder.Entry.class, entry -> onEditError(entry))
        );
        disposables.add(
                EventBus.getInstance().subscribe(CameraSessionEvent.class, sessionEvent -> {
                    handleSessionEvent(sessionEvent);
                })
        );
        disposables.add(
                EventBus.getInstance().subscribe(CameraModeEvent.class, modeEvent -> {
                    handleModeEvent(modeEvent);
                })
        );

        turnOffKeepScreen();

        // The guide video is restarted only while the guide is showing.
        if (isGuideVisible()) {
            if (guideVideo != null) {
                guideVideo.start();
            }
        }


    }

    private void applySize(IntPair pair) throws Exception {
        playGuideVideo(pair.getFirst(), pair.getSecond());
    }

    private void applyParams(EditParams params) throws Exception {
        showGuideOnce(params.getLabel(), params.getWidth(), params.getHeight());
    }

    private void showToastFromEvent(CameraEvent event) throws Exception {
        showToast(event.isWarning(), event.getMessage());
    }

    private void onEditError(EditResultHolder.Entry entry) throws Exception {
        // Posting to containerLayout runs the error handling on the UI thread through the view's
        // message queue, whichever thread delivered the event.
        containerLayout.post(() -> showErrorState());
    }

    private void showErrorState() {
        // Drop the first child fragment before restoring the save state
        if (getChildFragmentManager().getFragments().get(0) != null) {
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().getFragments().get(0)).commitAllowingStateLoss();
        }

        // After an error, the mode reflects whether unsaved changes remain rather than always
        // resetting to SAVED.
        if (hasUnsavedChanges) {
            setEditMode(EditMode.NEED_SAVE);
        } else {
            setEditMode(EditMode.SAVED);
        }

        if (bottomBarLayout2 != null) {
            bottomBarLayout2.setVisibility(View.INVISIBLE);
        }


        // The first argument marks the message as a warning.
        showToast(true, getString(R.string.error_edit));
    }

}
