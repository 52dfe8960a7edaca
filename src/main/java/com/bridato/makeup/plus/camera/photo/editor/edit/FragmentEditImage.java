package com.bridato.makeup.plus.camera.photo.editor.edit;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraEvent;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraModeEvent;
import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraSessionEvent;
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
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterSetRegistry;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.gallery.AdItem;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentGridAlbum;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.core.EngineManager;
import com.elvaren.android.engine.filter.AdjustFilter;
import com.elvaren.android.engine.filter.BlendFilter;
import com.elvaren.android.engine.filter.BlurPassFilter;
import com.elvaren.android.engine.filter.DepthFilter;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.FilterParam;
import com.elvaren.android.engine.filter.HorizontalConvolutionFilter;
import com.elvaren.android.engine.filter.HueSaturationFilter;
import com.elvaren.android.engine.filter.LookupFilter;
import com.elvaren.android.engine.filter.OutFocusFilter;
import com.elvaren.android.engine.filter.SequenceFilter;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.filter.SkinSmoothFilter;
import com.elvaren.android.engine.filter.StrokeFilter;
import com.elvaren.android.engine.filter.VerticalConvolutionFilter;
import com.elvaren.android.engine.filter.WarpFilter;
import com.elvaren.android.engine.view.GLTextureBase;
import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.android.sticker.base.StickerHost;
import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RippleConstraintLayout;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TextDrawableFactory.TextDrawable;
import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.util.AnimationTimer;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.joeware.android.jni.ImageNativeLibrary;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditImage extends EditFragment
        implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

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

    private NumberSeekbar seekbarStrength;

    private BlendFilter blendFilter;

    private Bitmap editorBitmap;

    private ConstraintLayout layoutSeekbarBeauty;

    private NumberSeekbar seekbarBeauty;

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

    private GLTextureBase engineView;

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

                    // An external caller gets RESULT_OK with the saved file and the activity
                    // closes. The method returns here, so none of the saved-state bookkeeping
                    // below runs for that path.
                    if (AppSettings.isExternalRequest) {
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent().setData(editUri));
                            getActivity().finish();
                        }
                        return;
                    } else {
                        if (getActivity() != null && (getActivity() instanceof ActivityAlbum)) {
                            ((ActivityAlbum) getActivity()).loadAlbums(new ActivityAlbum.AlbumLoadCallback() {
                                // The album reload completes later, after this message has been
                                // handled. That is why the activity and its fragment manager are
                                // looked up again here rather than captured.
                                @Override
                                public void onAlbumLoaded() {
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
                            engineView.applyImage(AppSettings.lastBitmap, messageHandler,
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
            ((ActivityAlbum) getActivity()).updateAlbumView();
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

    private ScaleTextView msgView;

    private ScaleTextView rangeLabel;

    private ImageView adIconView;

    private ImageView adIconBeautyView;


    private FilterParam contrastFilter;

    private StartPointSeekBar seekBarImage;

    private Bitmap previewBitmap;

    private StartPointSeekBar seekbarSmoothskin;

    private String currentMode = "...";

    private float overlayScale;

    private boolean beautyApplied;

    private PointF logoOffset;

    private float logoPadding;

    private ImageView firstLogoHint;

    private View overlayView2;

    private boolean logoInitialized = false;


    private int thumbDrawableId;

    private int progressDrawableId;

    private TextView titleView;

    private TextView hintText;

    private ScaleTextView beautyLabelN;

    private ScaleTextView beautyLabelO;

    private ScaleTextView beautyLabelP;

    private ScaleTextView waistLabel;

    private ConstraintLayout whiteningPanel;

    private ConstraintLayout focusingPanel;

    private ConstraintLayout softeningPanel;

    private boolean shareEnabled = true;

    private boolean isEditReady;

    private SkinSmoothFilter skinSmoothFilter;

    private LookupFilter filterParams;

    private StartPointSeekBar intensitySeekBar, startPointSeekBar;


    private OutFocusFilter focusPointTwo, focusPointOne;

    private TextView beautyTextView;

    private ConstraintLayout
            bottomPanel;

    private TextView guideText;

    private ScaleConstraintLayout adBoxLayout, adBoxBeautyLayout;

    private CustomHorizontalScrollView beautyScroll2;


    private ImageSaver editorBitmapHolder;

    private View divider;


    private ScaleImageView arrowLeftImage;

    private ScaleGestureDetector scaleDetector;

    private MoveGestureDetector moveDetector;


    private FilterParam engineBeauty;


    private FilterParam brightnessFilter;


    private FilterParam saturationFilter;


    private FilterParam noiseFilter;


    private FilterParam grainItem;


    private FilterParam depthEffect;


    private Uri outputUri;

    private boolean hasPendingSaveResult;

    private boolean pendingSaveSuccess;

    private boolean busy;


    /**
     * Starts as SAVED, so the recycled-bitmap toast is not shown until the state becomes
     * NEED_SAVE.
     */
    private EditFragment.EditMode saveState = EditFragment.EditMode.SAVED;

    private boolean openedFromCamera;

    private PointF focusPosition;


    public CancelListener callback;

    private boolean showAnimating;


    private boolean beautyActive;


    private TextDrawableFactory.TextDrawable logoDrawable;


    private FailureListener failureListener = () -> EventBus.getInstance().post(new EditResultHolder.Entry());


    private TextView title;


    private boolean gpuVisible = false;

    /**
     * Set elsewhere. The next back press uses it once to tear down every tool fragment and detach,
     * then clears it.
     */
    private boolean closeRequested;

    private boolean isActive;

    private boolean isProgressShowing;

    private DisposableObserver setImageTask;

    private DisposableObserver loadTask;


    private boolean useWhiteBackground = false;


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


    public interface ConfirmListener {
        public void onConfirm();
    }


    public interface CancelListener {
        public void onCancel();
    }


    /**
     * onFailure is called only when decoding fails. onSuccess is called after the image has been
     * applied.
     */
    public interface LoadCallback {
        public void onSuccess();

        public void onFailure();
    }


    private class OutFocusMoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector moveDetector) {
            // Dragging moves the blur center only while the focus panel is visible. The move is
            // reported as handled either way.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                // Finger movement since the last move event, in view pixels.
                PointF delta = moveDetector.getFocusDelta();


                focusPosition = focusPointOne.getCenter();
                PointF activeFocus = focusPointTwo.getCenter();


                // Pixels become a 0–1 fraction of the view: 250 px across a 1000 px wide view
                // moves x by 0.25. Y is subtracted because screen y grows downward while the
                // center's y grows upward.
                focusPosition.x += delta.x / engineView.getWidth();
                focusPosition.y -= delta.y / engineView.getHeight();

                // Clamped so the center never leaves the 0–1 range on either axis.
                focusPosition.x = Math.max(Math.min(focusPosition.x, 1.0f), 0.0f);
                focusPosition.y = Math.max(Math.min(focusPosition.y, 1.0f), 0.0f);

                //设置虚化中心点
                focusPointOne.setEnabled(true);
                focusPointTwo.setEnabled(true);
                focusPointOne.setCenter(focusPosition);
                // Copied from focusPosition so both filters end up with the same center.
                activeFocus.set(focusPosition.x, focusPosition.y);
                focusPointTwo.setCenter(activeFocus);

                //设置点击动画效果
                if (drawView != null) {
                    // Converted back to view pixels, flipping y again for the guide drawn on
                    // screen.
                    drawView.drawFadeGuide(drawView.getWidth() * focusPosition.x, drawView.getHeight() * (1 - focusPosition.y));
                }
                Logger.d("OUTFOCUS MOVE " + focusPosition + " " + delta);
            }
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
            // The guide is hidden and a render requested only when both the filter and the draw
            // view exist.
            if (focusPointOne != null) {
                if (drawView != null) {
                    drawView.hideFadeGuide();
                    engineView.requestRender();
                }
            }
        }
    }


    private class EditScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.e("scalee1!!!!!!!!!");

            // Returning false makes the ScaleGestureDetector ignore the rest of the pinch. Pinches
            // therefore do nothing unless the focus panel is showing and a draw view exists.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE
                    && drawView != null) {
                drawView.showFadeGuide();
                return true;
            }

            return false;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Hides the guide that onScaleBegin showed.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                if (drawView != null) {
                    drawView.hideFadeGuide();
                }
            }

            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Span changes under 4 px are left unhandled. The detector then keeps measuring from
            // the last handled event, so a slow pinch still adds up instead of being lost.
            if (Math.abs(detector.getPreviousSpan() - detector.getCurrentSpan()) < 4) {
                return false;
            }

            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                if (focusPointOne != null) {
                    // The per-event factor is clamped to 0.8–1.2 and turned into a progress step
                    // of -20 to +20. For example, 1.05 gives +5.
                    float scaleFactor = 100 * (Math.max(Math.min(detector.getScaleFactor(), 1.2f), 0.8f) - 1.0f);
                    // Seek bar progress stays within 0–100.
                    float newProgress = (float) Math.max(Math.min(intensitySeekBar.getProgress() + scaleFactor, 100), 0);
                    intensitySeekBar.setValue((int) newProgress);

                    if (focusPointOne != null) {
                        // Progress 0 gives 0.1 and progress 80 reaches the 0.5 cap, so the last 20
                        // points of the bar no longer widen the blur.
                        float fade = newProgress / 200 + 0.1f;
                        fade = Math.min(fade, 0.5f);
                        // The filters get fade + 0.1 (0.2 to 0.6), while the on-screen guide uses
                        // fade itself.
                        focusPointOne.setRadius(fade + 0.1f);
                        focusPointTwo.setRadius(fade + 0.1f);
                        engineView.requestRender();
                        if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                            // Guide radius in pixels, measured against the shorter side. Progress
                            // 40 on a 1080 px wide view gives fade 0.3 and 324 px.
                            int guideRadius = (int) (Math.min(drawView.getWidth(), drawView.getHeight()) * fade);
                            drawView.setFadeRadius(guideRadius);
                            drawView.invalidate();
                        }

                    }
                    Logger.e("SCALE EDIT PRE " + newProgress);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }


    private class EditGestureListener extends GestureDetector.SimpleOnGestureListener {
        public EditGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A visible progress bar claims every down.
            if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
            {
                return true;
            }
            // Outside the album flow the default answer is used, which does not claim the touch.
            if(!isFromAlbum)
            {
                return super.onDown(e);
            }
            // The down is claimed while the filter fragment or the adjust view is open.
            if(findFilterFragment()!=null)
            {
                return true;
            }
            if (isAdjustVisible()) {
                Logger.e("1");
                return true;
            }

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean fromAlbum = isFromAlbum;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.e("jayden back");

            Logger.e("");

            // Taps are swallowed while the progress bar or any effect panel is visible.
            if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if (!isAdjustVisible() && findFaceLiftFragment() == null && findSpringFragment() == null
                    && findNoseFragment() == null && findEyeFragment() == null
                    && findBlurFragment() == null && findDarkCircleFragment() == null
                    && findSmileFragment() == null && findTiltFragment() == null
                    && findCropFragment() == null && findRotateFragment() == null
                    && findMosaicFragment() == null && findBreastFragment() == null
                    && findMaleAbsFragment() == null && findFemaleAbsFragment() == null
                    && findChestFragment() == null && findFemaleBreastFragment() == null
                    && findSkintoneFragment() == null && findWaistFragment() == null
                    && findPelvisFragment() == null) {
                boolean autoHide = autoHideEnabled;
            }
            // Otherwise every confirmed tap toggles the controls. The host must be a JPActivity or
            // the cast throws.
            if(getActivity() != null) {
                ((JPActivity) getActivity()).toggleControls();
            }

            // Reported as unhandled even after toggling.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            Logger.e("");
            try {
                // Whichever of the horizontal and vertical travel is larger picks the axis. The
                // travel on that axis must then exceed defaultSize pixels.
                if (Math.abs(event2.getX() - event1.getX()) > Math.abs(event2.getY() - event1.getY())) {
                    // Right-to-left swipe.
                    if (event1.getX() - event2.getX() > defaultSize) {
                        // Each check below consumes the fling, so an open panel or tool keeps the
                        // gesture. Only the filter fragment, auto beauty or a bare screen act on
                        // it.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if (findFaceLiftFragment() != null) {
                            return true;
                        }

                        if (findSpringFragment() != null) {
                            return true;
                        }

                        if (findNoseFragment() != null) {
                            return true;
                        }

                        if (findEyeFragment() != null) {
                            return true;
                        }

                        if (findBlurFragment() != null) {
                            return true;
                        }

                        if (findDarkCircleFragment() != null) {
                            return true;
                        }

                        if (findSmileFragment() != null) {
                            return true;
                        }

                        if (findTiltFragment() != null) {
                            return true;
                        }

                        if (findCropFragment() != null) {
                            return true;
                        }

                        if (findRotateFragment() != null) {
                            return true;
                        }
                        if (findMosaicFragment() != null) {
                            return true;
                        }

                        if (findBreastFragment() != null) {
                            return true;
                        }

                        if (findMaleAbsFragment() != null) {
                            return true;
                        }

                        if (findFemaleAbsFragment() != null) {
                            return true;
                        }

                        if (findChestFragment() != null) {
                            return true;
                        }

                        if (findFemaleBreastFragment() != null) {
                            return true;
                        }

                        if (findSkintoneFragment() != null) {
                            return true;
                        }

                        if (findWaistFragment() != null) {
                            return true;
                        }

                        if (findPelvisFragment() != null) {
                            return true;
                        }

                        // Needs both the filter fragment and a controller. Without them the swipe
                        // counts as on a bare screen, unless auto beauty is open; auto beauty
                        // consumes it without any action.
                        if (findFilterFragment() != null && filterManager != null) {
                            filterManager.moveToNext();
                        } else if (findAutoBeautyFragment() != null) {

                        } else {
                            // A bare-screen swipe toggles controls only outside the album flow and
                            // is then reported as unhandled. With auto-hide off it is consumed.
                            if (autoHideEnabled) {
                                if(!isFromAlbum&&getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                    } else if (event2.getX() - event1.getX() > defaultSize) {
                        // Mirror of the left swipe: the same checks in the same order, stepping to
                        // the previous filter.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }


                        if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if (findFaceLiftFragment() != null) {
                            return true;
                        }

                        if (findSpringFragment() != null) {
                            return true;
                        }

                        if (findNoseFragment() != null) {
                            return true;
                        }

                        if (findEyeFragment() != null) {
                            return true;
                        }

                        if (findBlurFragment() != null) {
                            return true;
                        }

                        if (findDarkCircleFragment() != null) {
                            return true;
                        }

                        if (findSmileFragment() != null) {
                            return true;
                        }

                        if (findTiltFragment() != null) {
                            return true;
                        }

                        if (findCropFragment() != null) {
                            return true;
                        }

                        if (findRotateFragment() != null) {
                            return true;
                        }
                        if (findMosaicFragment() != null) {
                            return true;
                        }

                        if (findBreastFragment() != null) {
                            return true;
                        }

                        if (findMaleAbsFragment() != null) {
                            return true;
                        }

                        if (findFemaleAbsFragment() != null) {
                            return true;
                        }

                        if (findChestFragment() != null) {
                            return true;
                        }

                        if (findFemaleBreastFragment() != null) {
                            return true;
                        }

                        if (findSkintoneFragment() != null) {
                            return true;
                        }

                        if (findWaistFragment() != null) {
                            return true;
                        }

                        if (findPelvisFragment() != null) {
                            return true;
                        }

                        if (findFilterFragment() != null && filterManager != null) {
                            filterManager.moveToPrevious();
                        } else if (findAutoBeautyFragment() != null) {
                        } else {
                            if (autoHideEnabled) {
                                if(!isFromAlbum && getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                    }
                } else {
                    // Upward swipe, since y shrinks toward the top.
                    if (event1.getY() - event2.getY() > defaultSize) {

                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        // With an effect panel open, the upward swipe is only logged and consumed.
                        if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_whitenning_bottom pass");
                        } else if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_outfocusing_bottom pass");
                        } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_smoothskin_bottom pass");
                        } else {

                            if (findFaceLiftFragment() != null) {
                                return true;
                            }

                            if (findSpringFragment() != null) {
                                return true;
                            }

                            if (findNoseFragment() != null) {
                                return true;
                            }

                            if (findEyeFragment() != null) {
                                return true;
                            }

                            if (findBlurFragment() != null) {
                                return true;
                            }

                            if (findDarkCircleFragment() != null) {
                                return true;
                            }

                            if (findSmileFragment() != null) {
                                return true;
                            }
                            if (findTiltFragment() != null) {
                                return true;
                            }
                            if (findCropFragment() != null) {
                                return true;
                            }
                            if (findRotateFragment() != null) {
                                return true;
                            }
                            if (findMosaicFragment() != null) {
                                return true;
                            }

                            if (findBreastFragment() != null) {
                                return true;
                            }

                            if (findMaleAbsFragment() != null) {
                                return true;
                            }

                            if (findFemaleAbsFragment() != null) {
                                return true;
                            }

                            if (findChestFragment() != null) {
                                return true;
                            }

                            if (findFemaleBreastFragment() != null) {
                                return true;
                            }
                            if (findSkintoneFragment() != null) {
                                return true;
                            }

                            if (findWaistFragment() != null) {
                                return true;
                            }

                            if (findPelvisFragment() != null) {
                                return true;
                            }

                            if (findAutoBeautyFragment() != null) {
                                return true;
                            }

                            if (findFilterFragment() != null) {
                                return true;
                            }

                            // Opens the edit panel only when no tool or filter fragment is open
                            // and the beauty panel is not already showing.
                            if (beautyPanel != null && beautyPanel.getVisibility() != View.VISIBLE) {
                                showEditPanel(true);
                            }
                        }

                    } else if (event2.getY() - event1.getY() > defaultSize) {

                        // Unlike the other branches, a visible progress bar leaves a downward
                        // swipe unhandled.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return false;
                        }

                        // A downward swipe closes the first open layer in this order through
                        // onBackPressed, one layer per swipe. The focus panel, the tool fragments
                        // and auto beauty absorb the swipe without closing anything.
                        if(findFilterFragment() !=null)
                        {
                            onBackPressed();
                        }
                        else if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }  else if(adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        }
                        else if (isAdjustVisible()) {
                            onBackPressed();
                        } else if(whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        } else if(softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        } else if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                        } else if (findFaceLiftFragment() != null) {
                        } else if (findSpringFragment() != null) {
                        } else if (findNoseFragment() != null) {
                        } else if (findEyeFragment() != null) {
                        } else if (findBlurFragment() != null) {
                        } else if (findDarkCircleFragment() != null) {
                        } else if (findSmileFragment() != null) {
                        } else if (findTiltFragment() != null) {
                        } else if (findCropFragment() != null) {
                        } else if (findRotateFragment() != null) {
                        } else if (findMosaicFragment() != null) {
                        } else if (findBreastFragment() != null) {
                        } else if (findMaleAbsFragment() != null) {
                        } else if (findFemaleAbsFragment() != null) {
                        } else if (findChestFragment() != null) {
                        } else if (findFemaleBreastFragment() != null) {
                        } else if (findSkintoneFragment() != null) {
                        } else if (findWaistFragment() != null) {
                        } else if (findPelvisFragment() != null) {
                        } else if (findAutoBeautyFragment() != null) {
                        } else {
                            // On a bare screen the swipe toggles controls outside the album flow
                            // and is reported as unhandled.
                            if (autoHideEnabled && getActivity() != null) {
                                if(!isFromAlbum &&getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                        // Every other downward swipe is consumed.
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a null first event, is printed and the fling
                // then counts as consumed.
                e.printStackTrace();
            }

            // Swipes no longer than defaultSize on their axis also end here as consumed.
            return true;
        }

    }

    /** Whether the picture given to the editor can be edited. */
    public interface BitmapValidator {
        boolean validate();
    }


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
                    updateValueSeekBar(sessionEvent);
                })
        );
        disposables.add(
                EventBus.getInstance().subscribe(CameraModeEvent.class, modeEvent -> {
                    releaseEngine(modeEvent);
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
        showToast(!event.isSuccess(), event.getPath());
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


    private void updateValueSeekBar(CameraSessionEvent rawEvent) throws Exception {
        // The update is skipped while the strength seekbar is not yet set.
        if (FragmentEditImage.this.seekbarStrength != null)
            FragmentEditImage.this.seekbarStrength.setValue(rawEvent.getItem().getStrength());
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
                engineView.pause();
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
                CameraLayoutManager.setViewMargins((int) logoPadding, 0, 0, (int) (logoPadding * 2.0f), FragmentEditImage.this.logoView);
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
        adjustPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_edit_beauty);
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

        beautyPanel = (ConstraintLayout) rootView.findViewById(R.id.layout_edit);
        // An empty click listener makes the panel clickable. Taps on it are consumed instead of
        // reaching views underneath. The same applies to the other empty listeners in this method.
        beautyPanel.setOnClickListener(new View.OnClickListener() {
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

        autoBeautyLabel = (ScaleTextView) beautyPanel.findViewById(R.id.btn_color_setting);
        autoBeautyLabel.setOnClickListener(this);
        autoBeautyLabel.setTypeface(getMainFont());
        rotateLabel = (ScaleTextView) beautyPanel.findViewById(R.id.btn_outfocusing);
        rotateLabel.setOnClickListener(this);
        rotateLabel.setTypeface(getMainFont());
        beautyLabelK = (ScaleTextView) beautyPanel.findViewById(R.id.btn_rotate);
        beautyLabelK.setTypeface(getMainFont());
        beautyLabelK.setOnClickListener(this);
        leftLabel = (ScaleTextView) beautyPanel.findViewById(R.id.btn_crop);
        leftLabel.setTypeface(getMainFont());
        leftLabel.setOnClickListener(this);
        beautyLabelL = (ScaleTextView) beautyPanel.findViewById(R.id.btn_watermark);
        beautyLabelL.setTypeface(getMainFont());
        beautyLabelL.setOnClickListener(this);

        mosaicLabel = (ScaleTextView) beautyPanel.findViewById(R.id.btn_mosaic);
        mosaicLabel.setTypeface(getMainFont());
        mosaicLabel.setOnClickListener(this);

        beautyLabelAp = (ScaleTextView) beautyPanel.findViewById(R.id.btn_edit_tilt);
        beautyLabelAp.setTypeface(getMainFont());
        beautyLabelAp.setOnClickListener(this);

        beautyScroll2 = (CustomHorizontalScrollView) adjustPanel.findViewById(R.id.layout_beauty_scroll);
        beautyScroll2.setShowArrow(false);
        beautyScroll2.setOverScrollMode(ImageView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        beautyScroll2.setFadingEdgeLength(0);
        beautyScroll2.setHorizontalFadingEdgeEnabled(false);
        beautyScroll2.setVerticalFadingEdgeEnabled(false);
        beautyScroll2.setEnableBounceOverScroll(true);

        bottomScroll = (CustomHorizontalScrollView) adjustPanel.findViewById(R.id.layout_body_scroll);
        bottomScroll.setShowArrow(false);
        bottomScroll.setOverScrollMode(ImageView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        bottomScroll.setFadingEdgeLength(0);
        bottomScroll.setHorizontalFadingEdgeEnabled(false);
        bottomScroll.setVerticalFadingEdgeEnabled(false);
        bottomScroll.setEnableBounceOverScroll(true);

        beautyLabelH = (ScaleTextView) adjustPanel.findViewById(R.id.btn_remove_mean);
        beautyLabelH.setTag("remove_mean");
        beautyLabelH.setTypeface(getMainFont());
        beautyLabelH.setOnClickListener(this);
        beautyLabelF = (ScaleTextView) adjustPanel.findViewById(R.id.btn_whitenning);
        beautyLabelF.setTag("whitenning");
        beautyLabelF.setTypeface(getMainFont());
        beautyLabelF.setOnClickListener(this);
        autoBeautyLabel3 = (ScaleTextView) adjustPanel.findViewById(R.id.btn_smoothskin);
        autoBeautyLabel3.setTag("smoothskin");
        autoBeautyLabel3.setTypeface(getMainFont());
        autoBeautyLabel3.setOnClickListener(this);

        autoBeautyLabel2 = (ScaleTextView) adjustPanel.findViewById(R.id.btn_facelift);
        autoBeautyLabel2.setTag("facelift");
        autoBeautyLabel2.setTypeface(getMainFont());
        autoBeautyLabel2.setOnClickListener(this);
        beautyLabelD = (ScaleTextView) adjustPanel.findViewById(R.id.btn_spring);
        beautyLabelD.setTag("spring");
        beautyLabelD.setTypeface(getMainFont());
        beautyLabelD.setOnClickListener(this);
        beautyLabelN = (ScaleTextView) adjustPanel.findViewById(R.id.btn_bulge_eye);
        beautyLabelN.setTag("bulge_eye");
        beautyLabelN.setTypeface(getMainFont());
        beautyLabelN.setOnClickListener(this);
        armTab = (ScaleTextView) adjustPanel.findViewById(R.id.btn_beauty_automation);
        armTab.setTag("auto_beauty");
        armTab.setTypeface(getMainFont());
        armTab.setOnClickListener(this);

        beautyLabelO = (ScaleTextView) adjustPanel.findViewById(R.id.btn_darkcircle);
        beautyLabelO.setTag("darkcircle");
        beautyLabelO.setTypeface(getMainFont());
        beautyLabelO.setOnClickListener(this);
        beautyLabelP = (ScaleTextView) adjustPanel.findViewById(R.id.btn_noselift);
        beautyLabelP.setTag("noselift");
        beautyLabelP.setTypeface(getMainFont());
        beautyLabelP.setOnClickListener(this);
        beautyLabelQ = (ScaleTextView) adjustPanel.findViewById(R.id.btn_smile);
        beautyLabelQ.setTag("smile");
        beautyLabelQ.setTypeface(getMainFont());
        beautyLabelQ.setOnClickListener(this);

        waistLabel = (ScaleTextView) adjustPanel.findViewById(R.id.btn_waist);
        waistLabel.setTag("waist");
        waistLabel.setTypeface(getMainFont());
        waistLabel.setOnClickListener(this);
        beautyLabelS = (ScaleTextView) adjustPanel.findViewById(R.id.btn_pelvis);
        beautyLabelS.setTag("pelvis");
        beautyLabelS.setTypeface(getMainFont());
        beautyLabelS.setOnClickListener(this);
        beautyLabelT = (ScaleTextView) adjustPanel.findViewById(R.id.btn_liquify);
        beautyLabelT.setTag("liquify");
        beautyLabelT.setTypeface(getMainFont());
        beautyLabelT.setOnClickListener(this);

        beautyLabelU = (ScaleTextView) adjustPanel.findViewById(R.id.btn_sexy);
        beautyLabelU.setTag("sexy");
        beautyLabelU.setTypeface(getMainFont());
        beautyLabelU.setOnClickListener(this);
        beautyLabelV = (ScaleTextView) adjustPanel.findViewById(R.id.btn_female_abs);
        beautyLabelV.setTag("female_abs");
        beautyLabelV.setTypeface(getMainFont());
        beautyLabelV.setOnClickListener(this);

        beautyLabelW = (ScaleTextView) adjustPanel.findViewById(R.id.btn_male_abs);
        beautyLabelW.setTag("male_abs");
        beautyLabelW.setTypeface(getMainFont());
        beautyLabelW.setOnClickListener(this);
        actionText = (ScaleTextView) adjustPanel.findViewById(R.id.btn_pecs);
        actionText.setTag("pecs");
        actionText.setTypeface(getMainFont());
        actionText.setOnClickListener(this);
        beautyLabelY = (ScaleTextView) adjustPanel.findViewById(R.id.btn_skintone);
        beautyLabelY.setTag("skintone");
        beautyLabelY.setTypeface(getMainFont());
        beautyLabelY.setOnClickListener(this);

        backTab = (ScaleTextView) adjustPanel.findViewById(R.id.btn_liquify_body);
        backTab.setTag("liquify_body");
        backTab.setTypeface(getMainFont());
        backTab.setOnClickListener(this);

        beautyLabelAa = (ScaleTextView) adjustPanel.findViewById(R.id.btn_female_breast);
        beautyLabelAa.setTag("female_breast");
        beautyLabelAa.setTypeface(getMainFont());
        beautyLabelAa.setOnClickListener(this);

        emptyTextOne = (TextView) containerLayout.findViewById(R.id.tv_move);
        // The layout may lack this text view, so it is only set up when found.
        if (emptyTextOne != null) {
            emptyTextOne.setText(getString(R.string.beauty_move_mode));
            layoutHelper.applyTypeface(DeviceUtil.getTypeface(getContext()), R.dimen.fragment_edit_beauty_tv_move_text_size, new TextView[]{emptyTextOne});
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
                    focusPointTwo.setValue(0.1f + intensity);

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
                                focusPointTwo.setEnabled(false);
                                engineView.requestRender();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (focusPointOne != null) {
                                focusPointOne.setEnabled(true);
                                focusPointTwo.setEnabled(true);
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
        seekbarStrength.setTypeface(DeviceUtil.getTypeface(getContext()));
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
                    filter.setStrength(FileNames.scaleRange((int) progress, 0.0F, 1.0F));

                    if (filterManager != null) {
                        filterManager.setCurrentIntensity((int) progress);
                    }
                }
            }
        });


        beautyTextView = ((TextView) rootView.findViewById(R.id.tv_beauty));

        seekbarBeauty = (NumberSeekbar) rootView.findViewById(R.id.sb_beauty);
        seekbarBeauty.setTypeface(DeviceUtil.getTypeface(getContext()));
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


    /**
     * Hides the panel, sets the shared thumb and the start value on its seek bar, and returns that
     * seek bar. thumbDrawableId and layoutHelper must be set before this is called. On a compact
     * layout the panel loses its vertical padding, and the seek bar gets the given side margins
     * and horizontal padding.
     */
    private StartPointSeekBar initSeekBar(ViewGroup panel, int seekBarId, int margin, int padding, int defaultProgress) {

        panel.setVisibility(View.INVISIBLE);
        StartPointSeekBar seekBar = panel.findViewById(seekBarId);
        seekBar.setThumb(ResourcesCompat.getDrawable(getResources(), thumbDrawableId, null));

        seekBar.setValue(defaultProgress);
        if (layoutHelper.isScaled()) {
            panel.setPadding(panel.getPaddingLeft(), 0, panel.getPaddingRight(), 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            seekBar.setLayoutParams(layoutParams);
            seekBar.setPadding(padding, 0, padding, 0);
        }
        return seekBar;
    }


    /**
     * Sizes the bottom menu, its container, the panels, the arrows and the ad box to the same
     * bottomMenuHeight so they line up. Views that are null are skipped.
     */
    private void adjustEditLayout() {
        Logger.e("FragmentEditImage adjustEditLayout");
        if (bottomBarLayout != null) {
            ViewGroup.LayoutParams params = bottomBarLayout.getLayoutParams();
            params.height = AppSettings.bottomMenuHeight;
            bottomBarLayout.setLayoutParams(params);

            // Assumes these panels exist whenever the bottom bar does; they are not null-checked.
            whiteningPanel.setMinimumHeight(AppSettings.menuMinHeight);
            focusingPanel.setMinimumHeight(AppSettings.menuMinHeight);
            softeningPanel.setMinimumHeight(AppSettings.menuMinHeight);

        }
        if (divider != null) {
            divider.getLayoutParams().height = AppSettings.bottomMenuHeight;
        }

        if (overlayView2 != null) {
            overlayView2.setVisibility(View.INVISIBLE);
        }

        if (bottomBarLayout2 != null) {
            bottomBarLayout2.getLayoutParams().height = AppSettings.subMenuHeight;
            // Moving the sub menu down by its own height puts it just below its resting place
            // until it is slid in.
            bottomBarLayout2.setTranslationY(AppSettings.subMenuHeight);
        }

        if (bottomContainer != null) {
            bottomContainer.getLayoutParams().height = AppSettings.bottomMenuHeight;
        }

        if (beautyPanel != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) beautyPanel.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            beautyPanel.setLayoutParams(layoutParams);
        }

        if (adjustPanel != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adjustPanel.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            adjustPanel.setLayoutParams(layoutParams);
        }

        if (arrowLeftImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowLeftImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowLeftImage.setLayoutParams(layoutParams);
        }

        if (arrowRightImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowRightImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowRightImage.setLayoutParams(layoutParams);
        }

        if (arrowUpImage != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arrowUpImage.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            arrowUpImage.setLayoutParams(layoutParams);
        }

        if (adBoxLayout != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adBoxLayout.getLayoutParams();
            layoutParams.height = AppSettings.bottomMenuHeight;
            adBoxLayout.setLayoutParams(layoutParams);
        }

    }


    private void showTitle(String title, String subTitle) {

        titleView.setText(title);

        // A null or empty subtitle hides the subtitle line. Otherwise it is shown in parentheses,
        // for example "Soft" becomes "(Soft)".
        if (subTitle != null && !subTitle.isEmpty()) {
            String s = "(" + subTitle + ")";
            subtitleText.setText(s);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        // The animator is built once, and its first key frame is the label alpha at that moment.
        // Five values over 1000 ms give 250 ms per step: rise to 1 by 250 ms, hold until 750 ms,
        // then fade to 0 by 1000 ms.
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(layoutFilterLabel, View.ALPHA,
                    layoutFilterLabel.getAlpha(), 1.0f, 1.0f, 1.0f, 0.0f);
            fadeAnimator.setDuration(1000);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (layoutFilterLabel != null) {
                        layoutFilterLabel.setVisibility(View.GONE);
                    }
                }
            });
        } else if (fadeAnimator.isRunning()) {
            // cancel() also runs onAnimationEnd, which sets the label to GONE, so the label must
            // be made visible after this, not before.
            fadeAnimator.cancel();
        }
        layoutFilterLabel.setVisibility(View.VISIBLE);
        fadeAnimator.start();

    }


    private void showGreeting(boolean first) {
        if (greetingLayout == null)
            return;
        if (first) {
            if (greetingTextView != null) {
                greetingTextView.setText("Hello, ");
            }
        } else {
            if (greetingTextView != null) {
                greetingTextView.setText("Bye, ");
            }
        }
        // This clears only a view animation on the label. The property animator started by
        // showTitle is not affected.
        if (layoutFilterLabel != null && layoutFilterLabel.getAnimation() != null) {
            layoutFilterLabel.clearAnimation();
        }

        if (fadeInAnimator == null) {
            greetingLayout.setVisibility(View.VISIBLE);
            // Same timing as the title label: 250 ms to full alpha, a hold until 750 ms, then a
            // fade to 0 at 1000 ms. Later calls reuse this animator with the same start alpha.
            fadeInAnimator = ObjectAnimator.ofFloat(greetingLayout, View.ALPHA,
                    greetingLayout.getAlpha(), 1.0f, 1.0f, 1.0f, 0.0f);
            fadeInAnimator.setDuration(1000);

            fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (greetingLayout != null) {
                        greetingLayout.setVisibility(View.GONE);
                    }


                }
            });
            fadeInAnimator.start();
        } else {
            greetingLayout.setVisibility(View.VISIBLE);
            fadeInAnimator.start();
        }

    }


    @Override
    protected void showEditMenu(boolean show) {
        Logger.e("FragmentEditImage showEditMenu " + show);
        if (show) { //SHOW
            // A show request made while any panel animation runs is ignored, not queued.
            if (!isBusy) {

                bottomBarLayout.setVisibility(View.VISIBLE);

                // The slide animations are shared by the bottom bar and both panels. Whichever
                // method creates one first sets its duration: 250 ms here, the resource value in
                // the other methods.
                if (inAnimation == null) {
                    if (getActivity() != null) {
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        inAnimation.setDuration(250);
                    }
                }
                // The listener is set again on each call because the shared animation would
                // otherwise report to the last view it animated.
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // isBusy only becomes true when the animation actually starts, not when
                        // startAnimation is called.
                        isBusy = true;
                        bottomBarLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        Logger.e("SHOW EDIT ANI SHOE END");

                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomBarLayout.clearAnimation();
                bottomBarLayout.startAnimation(inAnimation);


            }
        } else {

            // With no activity the bar cannot be animated, so it is hidden at once and isBusy is
            // reset, so a stuck flag cannot block later requests.
            if (getActivity() != null) {
                if (!isBusy) {
                    if (outAnimation == null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        outAnimation.setDuration(250);
                    }
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isBusy = true;

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isBusy = false;
                            bottomBarLayout.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomBarLayout.clearAnimation();
                    bottomBarLayout.startAnimation(outAnimation);
                }


            } else {
                isBusy = false;
                if (bottomBarLayout != null) {
                    bottomBarLayout.clearAnimation();
                    bottomBarLayout.setVisibility(View.GONE);
                }


            }
        }

    }


    private void showEditPanel(boolean show) {

        // The beauty panel is neither shown nor hidden while the adjust panel is visible.
        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        if (show) { //SHOW
            if (!isBusy) {
                // The panel is made visible before the slide-up so the animation has something to
                // draw.
                beautyPanel.setVisibility(View.VISIBLE);

                if (inAnimation == null) {
                    if (getActivity() != null)
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                }
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                        beautyPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        beautyPanel.setVisibility(View.VISIBLE);
                        Logger.e("SHOW EDIT ANI SHOW END");
                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                beautyPanel.clearAnimation();
                beautyPanel.startAnimation(inAnimation);

                // Each show starts the beauty list scrolled back to its first item.
                if (beautyScroll != null) {
                    beautyScroll.setScrollX(0);
                }
            }
        } else {

            if (getActivity() != null) {

                if (!isBusy) {
                    if (outAnimation == null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    }
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isBusy = true;

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isBusy = false;
                            beautyPanel.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    beautyPanel.clearAnimation();
                    beautyPanel.startAnimation(outAnimation);
                }


            } else {
                isBusy = false;
                if (beautyPanel != null) {
                    beautyPanel.clearAnimation();
                    beautyPanel.setVisibility(View.GONE);
                }


            }
        }
    }


    private void showBeautyPanel(boolean show, boolean isEye) {

        if (show) { //SHOW
            // isEye picks which one of the two lists is shown. Both are reset to the start, even
            // when the busy flag then blocks the animation.
            if (beautyScroll2 != null) {
                beautyScroll2.setScrollX(0);
                beautyScroll2.setVisibility(isEye ? View.VISIBLE : View.GONE);
            }

            if (bottomScroll != null) {
                bottomScroll.setScrollX(0);
                bottomScroll.setVisibility(isEye ? View.GONE : View.VISIBLE);
            }

            if (!isBusy) {
                adjustPanel.setVisibility(View.VISIBLE);

                if (inAnimation == null) {
                    if (getActivity() != null)
                        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                }
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                        adjustPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustPanel.setVisibility(View.VISIBLE);
                        isBusy = false;
                        Logger.e("SHOW BEAUTY ANI SHOW END");

                        // An analytics failure is logged and swallowed so it cannot break the end
                        // of the show animation.
                        try {
                            String value = 0 != 0 ? "Unknown" : null;

                            AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Imp", "AdBox", "Imp", "Gallery_Beauty", "Value1", value);
                        } catch (Exception e) {
                            Logger.e("sendFirebaseAnalytics error");
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adjustPanel.clearAnimation();
                adjustPanel.startAnimation(inAnimation);
            }
        } else {
            if (!isBusy) {

                if (outAnimation == null) {
                    if (getActivity() != null) {
                        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    }
                }

                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isBusy = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustPanel.setVisibility(View.GONE);
                        isBusy = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adjustPanel.clearAnimation();
                adjustPanel.startAnimation(outAnimation);
            }
        }
    }


    @Override
    public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
        // The fractional part of the seek bar value is dropped before it is used as a level.
        int iProgress = (int) progress;
        switch (seekBar.getId()) {
            case R.id.sb_brightness:
                if (brightnessFilter != null) {
                    // Most sliders pass level = progress + 50. For example, a slider value of -20
                    // gives level 30, and 0 gives 50.
                    brightnessFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_contrast:
                if (contrastFilter != null) {
                    contrastFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_saturation:
                if (saturationFilter != null) {
                    saturationFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_noise:
                if (noiseFilter != null) {
                    noiseFilter.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_white_balance:
                if (grainItem != null) {
                    grainItem.setLevel(iProgress + 50);
                }
                break;
            case R.id.sb_vinet:
                if (engineBeauty != null) {
                    // This slider alone passes its value without the +50 offset.
                    engineBeauty.setLevel(iProgress);
                }
                break;

            case R.id.sb_vibrance:
                if (depthEffect != null) {
                    depthEffect.setLevel(iProgress + 50);
                }
                break;

            default:
                break;
        }
        // A render is requested after every change, even for an id not matched above, so the
        // surface shows the new levels.
        if (engineView != null) {
            engineView.requestRender();
        }
    }


    private void shareImage() {
        if (getActivity() == null)
            return;

        if (currentMode == null)
            return;

        if (editUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The value "..." means no target app: the chooser is left open to any app that takes
            // an image.
            if (!currentMode.equals("...")) {
                intent.setPackage(currentMode);
            }
            Uri uri = editUri.toString().contains("content://") ? editUri : toShareUri(editUri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivityForResult(intent, 1001);
                // This is true only when auto hide is off.
                hasSharedResult = !autoHideEnabled;

            } catch (Exception ex) {
                // Target app missing: open its store page instead
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // currentMode is used both as the package for the share intent and as the store id
                // here.
                marketIntent.setData(Uri.parse("market://details?id=" + currentMode));
                startActivityForResult(marketIntent, 1001);
                ex.printStackTrace();
            }
        }

    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }


    private void saveOrConfirm() {
        // From the album, or with auto-hide off, the user confirms through a dialog. Otherwise the
        // save starts at once.
        if (isFromAlbum || !autoHideEnabled) {
            showSaveDialog(false);
        } else {
            runSaveImage();
        }
    }


    private void saveBitmapToStorage() {
        // editUri is refreshed from the temp path before the early return below, so it is updated
        // in every mode.
        if (AppSettings.tempFilePath != null) {
            editUri = getUriFromPath(AppSettings.tempFilePath);
        }

        // In auto-hide mode outside the album, no album save happens here. The progress bar is
        // cleared and ripple listeners are re-enabled.
        if (!isFromAlbum && autoHideEnabled) {
            if (progressBar!=null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            setRippleListeners(true);
            return;
        }
        Logger.e("start " + (AppSettings.lastBitmap!=null && AppSettings.lastBitmap.isRecycled()));
        if (AppSettings.lastBitmap != null && !(AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled())) {
            long dateTaken = System.currentTimeMillis();
            Logger.e("datataken : " + dateTaken);
            if (!autoHideEnabled) {
                // The path comes from lastPhotoUri. The stickerName becomes the timestamp, for
                // example "1700000000000".
                File file = new File(AppSettings.lastPhotoUri.getPath());
                AppSettings.tempFilePath = file.getPath();
                AppSettings.filterName = file.getName();
                AppSettings.stickerName = String.valueOf(dateTaken);

                Uri image_uri = Uri.parse(file.getPath());
                String img_path = image_uri.getPath();
                ContentResolver content_resolver = getContext().getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Images.Media.DATA + " = ?";
                String[] selectionArgs = new String[]{String.valueOf(img_path)};

                // The media id is looked up by matching the DATA column to the path. With no
                // matching row, lastMediaId keeps its previous value.
                Cursor cursor = content_resolver.query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        AppSettings.lastMediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    }
                    cursor.close();
                }
            }
            editorBitmapHolder.saveAlbumImageAsync(
                    getActivity(),
                    dateTaken,
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    AppSettings.isGeoTag ?
                            AppSettings.lastLocation
                            : null,
                    AppSettings.tempFilePath,
                    AppSettings.filterName,
                    logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    AppSettings.stickerName,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        } else {
            Logger.d("TAG", "!#!# C.imgBitmap is null");
        }
    }


    private void saveImageFile() {
        Logger.e("saveImage start " + (AppSettings.lastBitmap!=null && AppSettings.lastBitmap.isRecycled()));
        // Even with nothing to save, onSaved still runs with a null uri. This hides the progress
        // bar and panels. Posting it defers that work until the current call returns.
        if (engineView == null) {
            Logger.d("TAG", "!#!# saveImage() mGPUImageView is null");
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaved(null, AppSettings.lastBitmap);
                }
            });
            return;
        }
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            Logger.d("TAG", "!#!# saveImage() C.imgBitmap is null");
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaved(null, AppSettings.lastBitmap);
                }
            });
            return;
        }
        // This is hidden again in onSaved or onSaveResult.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        long dateTaken = System.currentTimeMillis();
        String filename = ImageSaver.getImageFileName(dateTaken);
        Logger.e("datataken : " + dateTaken);

        // Forces a ".jpg" suffix unless the name already ends in ".png" or ".jpg", so "IMG_1"
        // becomes "IMG_1.jpg". A null or empty name is passed on unchanged.
        if (filename != null && !filename.isEmpty()) {
            if (!filename.endsWith(".png") && !filename.endsWith(".jpg")) {
                filename += ".jpg";
            }
        }
        // Location is attached only when isGeoTag is true. Otherwise null is passed.
        if (AppSettings.isGeoTag) {
            editorBitmapHolder.saveImageAsync(
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    filename,
                    dateTaken,
                    AppSettings.lastLocation,
                    AppSettings.videoDirectory,
                    filename,
                    this, logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        } else {
            editorBitmapHolder.saveImageAsync(
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    filename,
                    dateTaken,
                    null,
                    AppSettings.videoDirectory,
                    filename,
                    this, logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        }

        MemoryUtil.release();
    }


    private void runSaveImage() {

        saveImageFile();
    }


    @Override
    public void onSaved(Uri uri, Bitmap bitmap) {
        // Only a non-null uri replaces the saved one.
        if (uri != null) {
            setSavedUri(uri);
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
            showEditPanel(false);
        }
        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            showBeautyPanel(false,false);
        }


        // Precedence makes this (autoHideEnabled && backgroundColorTag == null) || pendingRefresh,
        // so a pending share always takes this branch, whatever the other two flags are. If layout
        // is not finished yet, the result is stored in the three fields below for later delivery
        // instead of being shown now.
        if (autoHideEnabled && backgroundColorTag == null || pendingRefresh) {
            if (!mIsLayoutComplete) {
                hasPendingSaveResult = true;
                // Success means the bitmap is still non-null and not recycled. The uri alone does
                // not decide it.
                pendingSaveSuccess = (bitmap != null && !bitmap.isRecycled());
                outputUri = uri;
            }
            else {
                setEditMode(EditMode.SAVED);
                onSaveResult(uri, (bitmap != null && !bitmap.isRecycled()));
            }
            return;
        }

        if (getActivity() != null) {
            // A picture another app sent, saved as a new file, answers that app as an overwrite does.
            if (AppSettings.isExternalRequest && uri != null) {
                editUri = uri;
                messageHandler.obtainMessage(MSG_GET_BITMAP_FINISH, System.currentTimeMillis()).sendToTarget();
                return;
            }
            boolean isNeedtoShow;
            // With the preview ready and no resize, the activity returns RESULT_OK and finishes
            // immediately, with no toast.
            if (AppSettings.isPreviewReady) {
                if (isResized) {
                    isNeedtoShow = true;
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    isNeedtoShow = false;
                }
            } else {
                isNeedtoShow = true;
            }

            if (isNeedtoShow) {
                String savePath = prefs.getString("imageSavePathVisible", AppSettings.photoFolderPath);
                setButtonEnabled(false);

                // Buttons are disabled and mIsFinishing is set before the delayed finish, so no
                // new action starts meanwhile.
                mIsFinishing = true;
                // String.replace swaps every "%" in the message for the save path.
                showToast(getString(R.string.edit_save_noti).replace("%", savePath));
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // The fragment may have detached during the 3000 ms wait.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }

        }
    }


    private void onSaveResult(Uri uri, boolean isSuccess) {
        Logger.e("result bitmap : " + isSuccess);

        if (exitListener != null) {
            exitListener.onFinish();
        }

        // exitListener has already run at this point, so it fires on failure as well as success.
        // On failure pendingRefresh stays set and nothing is shared.
        if (!isSuccess) {
            if (getActivity() != null) {
                showToast(true, getString(R.string.not_saved_error));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }

        showToast(getString(R.string.saved));

        AppSettings.isFlashOn = true;

        if (uri != null) {
            editUri = uri;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }


        if (isFromAlbum) {
            if (callback2 != null) {
                callback2.onSaved(uri);
            }

            if (isResized) {
                ((ActivityAlbum) getActivity()).loadAlbums(new ActivityAlbum.AlbumLoadCallback() {
                    @Override
                    public void onAlbumLoaded() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().getSupportFragmentManager() == null) {
                            return;
                        }

                        FragmentGridAlbum fragGrid = (FragmentGridAlbum) getActivity().getSupportFragmentManager().findFragmentByTag("frag_grid_album");
                        if (fragGrid != null) {
                            fragGrid.notifyItemsChanged();
                            List list = fragGrid.getItems();

                            // This works on a copy, so removing entries does not change the grid's
                            // own list.
                            ArrayList<com.elvaren.base.ui.flexibleadapter.items.IFlexible> listItems = new ArrayList<>(list);

                            // Walking backwards keeps the indices still to be visited valid while
                            // entries are removed.
                            for (int i = listItems.size() - 1; i >= 0; i--) {
                                if (!listItems.get(i).isEnabled()) {
                                    listItems.remove(i);
                                } else if (listItems.get(i) instanceof AdItem && ((AdItem) listItems.get(i)).supportsSelection()) {
                                    listItems.remove(i);
                                }
                            }
                            FragmentAlbumDetail fragDetail = (FragmentAlbumDetail) getActivity().getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                            if (fragDetail != null) {
                                fragDetail.replaceItems(listItems);
                                fragDetail.refreshAdapter();
                                // The detail view restarts at the first remaining item.
                                fragDetail.setInitialPosition(0);
                            }

                        }

                    }
                });
            }

            hasUnsavedChanges = false;

            // After this the bitmap is gone. saveImageFile and saveBitmapToStorage will then
            // report it as unavailable.
            if (AppSettings.lastBitmap != null) {
                if (!AppSettings.lastBitmap.isRecycled()) {
                    AppSettings.lastBitmap.recycle();
                }
                AppSettings.lastBitmap = null;
            }

            hideGpuView();
        }

        // The share runs for both album and camera saves, and only after a successful save.
        if (pendingRefresh) {
            shareImage();
            pendingRefresh = false;
        }
    }


    @Override
    public void onSavedPath(Uri uri, boolean isFile) {
        Logger.e("robin");
        // uri is dereferenced here, before any other check, so it must not be null.
        Logger.e("onCallSaved uri : " + new File(uri.getPath()).length() + " hasPath : " + isFile);

        if (getActivity() == null) {
            return;
        }
        // The bitmap is recycled but the reference is kept. Later isRecycled checks treat it as
        // unusable.
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            AppSettings.lastBitmap.recycle();
        }
        MemoryUtil.release();

        getActivity().finish();
    }


    /**
     * Copies the file behind the given uri into the cache directory so it can be shared
     * through the FileProvider.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean copyToCache(Context context, Uri originUri, String extension) {
        String filePath = originUri.getPath();
        String cachePath = context.getCacheDir() + "/sharedPicture" + extension;

        File file = new File(context.getCacheDir(), "sharedPicture" + extension);

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        boolean copied = false;

        // Any earlier copy is removed first, so a failed copy never leaves a stale file behind.
        if(file.exists()) {
            Logger.e("robin delete old shared file");
            file.delete();
        }

        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));
            outputStream = new BufferedOutputStream(new FileOutputStream(cachePath, false));

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written, so
            // the last partial 1024-byte chunk is copied exactly.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            copied = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                // A failed close returns false even if all bytes were written.
                if (outputStream != null) outputStream.close();
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }


    private Uri toShareUri(Uri uri) {
        if (Build.VERSION.SDK_INT >= 24) {
            String startPath = StorageUtils.getSdCardPath(getActivity());

            boolean isFromSd = uri.toString().contains(startPath);
            Logger.e("robin Nougat file share, is from Sd ? " + isFromSd);

            if(isFromSd) {
                String extension = ".jpg";
                // Only a uri ending in ".png" keeps that extension. Everything else is shared as
                // ".jpg".
                if(uri.toString().endsWith(".png")) {
                    extension = ".png";
                }

                // The authority must match the provider declared as package name + ".provider". If
                // the copy fails, the original uri is returned.
                if(copyToCache(getActivity(), uri, extension)) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(getActivity().getCacheDir(), "/sharedPicture" + extension));
                } else {
                    Logger.e("robin fail to create file");
                }
            } else {
                String[] split = uri.toString().split(Environment.getExternalStorageDirectory().toString());
                if (split != null && split.length > 0) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), split[split.length - 1]));
                } else {
                    Logger.e("robin fail to make content uri");
                }
            }
            Logger.e("robin converted uri : " + uri);
        }
        return uri;
    }


    /**
     * The guards run first, in order: progress bar, busy state, open tool fragments, image
     * readiness, then watermark. Analytics comes next, then the dispatch by view id.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        // ignore clicks while the progress bar is shown
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE)
                return;
        }

        // Busy state blocks clicks only while auto hide is enabled.
        if (isBusy && autoHideEnabled) {
            return;
        }

        // ignore clicks while one of these tool fragments is open and the screen is busy
        if (busy) {
            // Only the fragments listed here block clicks while busy. Tilt, rotate, crop, adjust
            // and the other tools do not.
            if (findBlurFragment() != null
                    || findFaceLiftFragment() != null
                    || findNoseFragment() != null
                    || findMosaicFragment() != null
                    || findEyeFragment() != null
                    || findBreastFragment() != null
                    || findDarkCircleFragment() != null
                    || findSpringFragment() != null
                    || findSmileFragment() != null
                    || findWaistFragment() != null
                    || findPelvisFragment() != null
                    ) {

                return;
            }
        }

        // ignore click view during loading image, AdShow
        if (!canSetImage && autoHideEnabled && !adShowing) {
            return;
        }

        // a watermark that is already applied is not opened again
        if (v.getId() == R.id.btn_watermark && (isFromAlbum || !autoHideEnabled) && logoController != null && isDimmed) {
            showToast(getContext().getString(R.string.watermark_already_applied_in_edit));
            return;
        }

        // Analytics failures, such as a first child that is not a TextView, are only logged. The
        // click still reaches the switch below.
        try {
            if (v != null && v instanceof RippleConstraintLayout) {
                RippleConstraintLayout rippleConstraintLayout = (RippleConstraintLayout) v;


                TextView tv = (TextView) rippleConstraintLayout.getChildAt(0);


                AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Click", tv.getText().toString(), "Click", isFromAlbum ? "album" : "extern");
                Logger.e("sendFirebaseAnalytics send success edit click " + tv.getText().toString() + " / " + (isFromAlbum ? "album" : "extern"));
            }
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }


        switch (v.getId()) {

            // The same button shows the edit menu when the bottom bar is hidden and hides it
            // otherwise.
            case R.id.btn_edit:
                // Only exact VISIBLE counts as shown; INVISIBLE and GONE both open the menu.
                if (bottomBarLayout.getVisibility() != View.VISIBLE)
                    showEditMenu(true);
                else
                    showEditMenu(false);
                break;

            case R.id.btn_delete:
                deleteItems(false);
                break;

            case R.id.btn_share:
                // in the album the photo shown is shared, as the delete button deletes it
                if (isFromAlbum)
                    share();
                else
                    shareImage();
                break;

            case R.id.btn_save:
                routeToTab();
                break;

            case R.id.btn_edit_ok:
                // An alpha of 0 on the apply button is treated as "nothing to apply". The click is
                // then re-dispatched as a cancel, which passes through every guard above again
                // before calling goBack().
                if (applyButton.getAlpha() > 0.f) {
                    enterSkinRetouch();
                } else {
                    onClickView(btnEditCancel);
                }
                break;

            case R.id.btn_edit_cancel:
                if (getActivity() != null)
                    ((JPActivity) getActivity()).goBack();
                break;

            case R.id.btn_edit_sticker:
                openStickerPanel();
                break;

            case R.id.btn_edit_filter:
                openFilterPanel();
                break;

            case R.id.btn_edit_edit:
                toggleEditPanel();
                break;

            case R.id.btn_edit_beauty:
            case R.id.btn_edit_body: {
                // The beauty and body buttons share this case and differ only in the analytics
                // event and the flag passed to showBeautyPanel.
                if (beautyPanel == null)
                    return;

                // While the overlay is visible, the beauty and body buttons do nothing.
                if (overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE) {
                    return;
                }

                // 다시 누를 경우에는 편집패널 숨기고 함수를 끝냄.
                if (adjustPanel.getVisibility() == View.VISIBLE) {
                    showBeautyPanel(false, false);
                    return;
                }

                try {
                    AnalyticsTracker.getInstance(getActivity()).logTypedEvent(v.getId() == R.id.btn_edit_beauty ? "beauty_click" : "body_click", AnalyticsTracker.EventType.ACTION);
                } catch (Exception ex) {}

                // Showing the progress bar also blocks further clicks, because the first guard in
                // this method returns while it is visible. Every path below must hide it again.
                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }

                // With no usable bitmap, the image is reloaded and the panel opens from the load
                // callback. The toast appears only when saveState is NEED_SAVE; it starts as
                // SAVED.
                if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
                    if (saveState == EditFragment.EditMode.NEED_SAVE) {
                        showToast(true, getString(R.string.error_edit_bitmap_recycle));
                    }

                    // reload the image first, then open the panel
                    loadImage(new LoadCallback() {
                        @Override
                        public void onSuccess() {

                            // v is captured by the anonymous callback. This compiles only because
                            // the parameter is never reassigned in this method.
                            showGpuView();
                            showBeautyPanel(true, v.getId() == R.id.btn_edit_beauty);
                            dispatchEditAction(currentBeautyIndex);

                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    showGpuView();

                    showBeautyPanel(true, v.getId() == R.id.btn_edit_beauty);
                    dispatchEditAction(currentBeautyIndex);

                    if (progressBar != null) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                    }
                }


                // The ad icon animation is stopped and the beauty icon animation started. If
                // either background is not an AnimationDrawable, the cast throws, and the catch
                // keeps the click from failing.
                try {
                    if (adIconView != null) {
                        AnimationDrawable ad = (AnimationDrawable) adIconView.getBackground();
                        if (ad != null && ad.isRunning()) {
                            ad.stop();
                        }
                    }
                    if (adIconBeautyView != null) {
                        AnimationDrawable ad = (AnimationDrawable) adIconBeautyView.getBackground();
                        if (ad != null && !ad.isRunning()) {
                            ad.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case R.id.btn_edit_tilt: {

                // Tools in this group open only on an already loaded, unrecycled bitmap. Otherwise
                // the click is dropped without reloading, unlike the beauty and watermark buttons.
                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                    // The null check keeps a second copy of this tool fragment from being opened
                    // while one is showing.
                    if (findTiltFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "tilt");
                        } catch (Exception ex) { }


                        // titleText and btnGuide are used unchecked here, so they must be set
                        // whenever bottomPanel is.
                        if (bottomPanel != null) {
                            titleText.setText(R.string.tilt);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_tilt", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.btn_rotate: {

                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    // Rotation needs the engine view as well as the bitmap.
                    if (engineView == null) {
                        return;
                    }
                    if (findRotateFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "rotate");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.rotation);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_rotate", false);
                    }
                } else {
                    return;
                }


                break;
            }

            case R.id.btn_crop: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findCropFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "crop");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.crop);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_crop", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.btn_mosaic: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {

                    if (findMosaicFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "mosaic");
                        } catch (Exception ex) { }

                        if (bottomPanel != null) {
                            titleText.setText(R.string.mosaic);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        // Mosaic is also one of the fragments that block clicks while busy.
                        openEditFragment("frag_mosaic", false);
                    }
                } else {
                    return;
                }

                break;
            }

            case R.id.ly_beauty_title: {

                // The guide is started only while its button is visible. The whitening and
                // softening panels are checked first and play their own guide directly.
                if (btnGuide != null && btnGuide.getVisibility() == ImageView.VISIBLE) {
                    /* 어느기능인가 결정한다.*/
                    if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                        playGuideVideo(R.raw.guide_whitening, R.string.guide_whitening);
                    } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                        playGuideVideo(R.raw.guide_softening, R.string.guide_softning);
                    } else {
                        // Any other panel posts its guide resources to the event bus. Both ids are
                        // still -1 if no panel has set them.
                        EventBus.getInstance().post(new IntPair(guideVideoRes, guideTextRes));
                    }
                }
                break;
            }
            case R.id.ly_guide: {
                onBackPressed();
                break;
            }
            case R.id.btn_watermark: {

                // Nothing happens while the logo is already shown, so the progress bar is never
                // raised in that case.
                if (isLogoVisible()) {
                    return;
                }

                if (progressBar != null) {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                try {
                    AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "watermark");
                } catch (Exception ex) { }


                // With no usable bitmap, the image is reloaded first and the logo fragment opens
                // from the callback.
                if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
                    loadImage(new LoadCallback() {
                        @Override
                        public void onSuccess() {
                            openEditFragment("frag_logo", false);
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (progressBar != null) {
                                if (progressBar.getVisibility() == View.VISIBLE)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    if (bottomPanel != null) {
                        titleText.setText(R.string.edit_watermark);
                        btnGuide.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                    openEditFragment("frag_logo", false);
                    if (progressBar != null) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                    }
                }

                break;
            }

            // No break before the next case: both liquify buttons set isFromSmooth and then fall
            // through to open the face lift panel. A plain btn_facelift click does not clear the
            // flag.
            case R.id.btn_liquify:
            case R.id.btn_liquify_body:
                isFromSmooth = true;
            // Reached directly or by fall-through from the two liquify cases above.
            case R.id.btn_facelift:
                openFaceLiftPanel();
                break;
            case R.id.btn_spring:
                openSpringPanel();
                break;
            case R.id.btn_noselift:
                openNosePanel();
                break;
            case R.id.btn_whitenning:
                openWhiteningPanel();
                break;
            case R.id.btn_smoothskin:
                enterSkinSmoothing();
                Logger.e("NAVI_BEAUTY_SOFTENING onClickView enterSkinSmooth()");
                break;
            case R.id.btn_pelvis:
                openPelvisPanel();
                break;
            case R.id.btn_waist:
                openWaistPanel();
                break;
            case R.id.btn_male_abs:
                openMaleAbsPanel();
                break;
            case R.id.btn_female_abs:
                openFemaleAbsPanel();
                break;
            case R.id.btn_female_breast:
                openFemaleBreastPanel();
                break;
            case R.id.btn_pecs:
                openPecsPanel();
                break;
            case R.id.btn_remove_mean: {
                openBlemishPanel();
                break;
            }
            case R.id.btn_sexy:
                openSexyPanel();
                break;
            case R.id.btn_skintone:
                // The skin tone panel is opened by its fragment tag.
                openSkinTonePanel("frag_skintone");
                break;
            case R.id.btn_title_random:
            {
                if (filterManager != null) {
                    // Applies a random filter only when the filter manager exists.
                    filterManager.applyRandomFilter();
                } else {
                    Throwable e = new Throwable("filterManager is null");
                }
                break;
            }
            case R.id.btn_outfocusing: {

                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    // The focus filter and the draw view both need the engine view, so the click
                    // stops here without it.
                    if (engineView == null)
                        return;
                    // Returning while the panel is already visible keeps the focus filter and seek
                    // bar from being reset by a second click.
                    if (focusingPanel == null || focusingPanel.getVisibility() == View.VISIBLE)
                        return;

                    try {
                        AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "focusing");
                    } catch (Exception ex) { }

                    // Called before the focusing panel opens.
                    setRippleListeners(false);

                    if (bottomPanel != null) {
                        // The title and bottom panel are set before the panel animates in.
                        titleText.setText(R.string.focusing);
                        btnGuide.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                    animateToolPanel(true, focusingPanel);

                    setOutfocusingFilter();

                    // The seek bar value and the filter radii are set before requestRender(), so
                    // the first frame drawn already uses them.
                    intensitySeekBar.setValue(30.0);
                    // This always gives 0.4. The filter radius below becomes 0.5, and the draw
                    // view's fade circle covers 40% of its shorter side. For example, a 1080 x
                    // 1920 view gets a 432 px radius centred at (540, 960).
                    float focusRatio = Math.min(0.4f, 0.5f);

                    focusPointOne.setRadius(focusRatio + 0.1f);
                    focusPointTwo.setRadius(focusRatio + 0.1f);
                    // Both focus points get the same radius, 0.4 + 0.1 = 0.5.
                    engineView.requestRender();

                    // place the fade circle in the middle of the draw view
                    if (drawView != null) {
                        // The draw view must be visible for the fade circle to show over the
                        // image.
                        drawView.setVisibility(View.VISIBLE);
                        // The draw view is matched to the engine's final output size before the
                        // fade circle is placed.
                        drawView.setMode(engineView.getFinalWidth(), engineView.getFinalHeight());
                        // The view was made visible just above. If it has not been laid out yet,
                        // getWidth() and getHeight() return 0, and the centre and radius come out
                        // as 0.
                        int radius = (int) (Math.min(drawView.getWidth(), drawView.getHeight()) * focusRatio);
                        // Integer division centres the circle; an odd width such as 1081 puts x at
                        // 540.
                        drawView.setFadeXY(drawView.getWidth() / 2, drawView.getHeight() / 2);
                        drawView.setFadeRadius(radius);
                    }
                } else {
                    return;
                }
                break;
            }

            case R.id.btn_color_setting: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (engineView == null)
                        return;
                    // The adjust fragment and its filters are rebuilt only when adjust is not
                    // already showing.
                    if (!isAdjustVisible()) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("edit_start", AnalyticsTracker.EventType.ACTION, "sub_category", "adjust");
                        } catch (Exception ex) { }
                        if (bottomPanel != null) {
                            titleText.setText(R.string.adjust);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_adjust", false);

                        // A new AdjustFilter is built on every open with these start values, so
                        // adjustments from an earlier session are not carried into the new shader.
                        AdjustFilter settings = new AdjustFilter();
                        settings.addType(AdjustFilter.Type.SHARPEN);
                        settings.addType(AdjustFilter.Type.BRIGHTENESS);
                        settings.addType(AdjustFilter.Type.SATURATION);
                        settings.addType(AdjustFilter.Type.CONTRAST);
                        settings.addType(AdjustFilter.Type.VIGNETTE);
                        settings.setBrightness(0.0f);
                        settings.setContrast(1.0f);
                        settings.setSaturation(1.0f);
                        settings.setVignette(0.0f);

                        HueSaturationFilter hsFilter = new HueSaturationFilter();
                        DepthFilter depthFilter = new DepthFilter();
                        // The three filters are chained in this order: adjust, then
                        // hue/saturation, then depth.
                        engineView.setShader(new ShaderFilter(settings, hsFilter, depthFilter));

                        Logger.e("button color setting : " + (AppSettings.lastBitmap != null) + " " + (!((AppSettings.lastBitmap == null) || AppSettings.lastBitmap.isRecycled())));
                        // All seven items are created together, so checking brightnessFilter alone
                        // tells whether any exist. Every open builds new filter objects, so on
                        // later opens the same items are updated to point at those new filters.
                        if (brightnessFilter == null) {
                            // created only the first time
                            brightnessFilter = new FilterParam(settings, AdjustFilter.Type.BRIGHTENESS);
                            contrastFilter = new FilterParam(settings, AdjustFilter.Type.CONTRAST);
                            saturationFilter = new FilterParam(settings, AdjustFilter.Type.SATURATION);
                            // The field names do not follow the types. noiseFilter holds SHARPEN,
                            // engineBeauty holds VIGNETTE, depthEffect wraps the hue/saturation
                            // filter and grainItem wraps the depth filter.
                            noiseFilter = new FilterParam(settings, AdjustFilter.Type.SHARPEN);
                            engineBeauty = new FilterParam(settings, AdjustFilter.Type.VIGNETTE);
                            depthEffect = new FilterParam(hsFilter);
                            grainItem = new FilterParam(depthFilter);
                        } else {
                            // later the existing items are bound to the new filters
                            brightnessFilter.update(settings, AdjustFilter.Type.BRIGHTENESS);
                            contrastFilter.update(settings, AdjustFilter.Type.CONTRAST);
                            saturationFilter.update(settings, AdjustFilter.Type.SATURATION);
                            noiseFilter.update(settings, AdjustFilter.Type.SHARPEN);
                            engineBeauty.update(settings, AdjustFilter.Type.VIGNETTE);
                            depthEffect.update(hsFilter, null);
                            grainItem.update(depthFilter, null);
                        }
                    }
                } else {
                    return;
                }
                break;
            }

            case R.id.btn_title_beauty: {
                // The title button toggles value visibility based on whether titleView is
                // currently on screen.
                if (titleView != null && titleView.isShown()) {
                    setValueVisible(false);
                } else {
                    setValueVisible(true);
                }
                break;
            }

            case R.id.btn_smile: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findSmileFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "smile");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.smile);
                            // Beauty tools show the guide button and log "beauty_start". Edit
                            // tools hide it and log "edit_start".
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_smile", false);
                    }
                } else {
                    return;
                }

                break;
            }
            case R.id.btn_darkcircle: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findDarkCircleFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "darkcircle");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.darkcircle);
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_darkcircle", false);
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.btn_bulge_eye: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (findEyeFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "eye");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.bulge_eye);
                            btnGuide.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        openEditFragment("frag_eye", false);
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.btn_beauty_automation: {
                if ((AppSettings.lastBitmap != null) && !(AppSettings.lastBitmap.isRecycled())) {
                    if (engineView == null)
                        return;
                    if (findAutoBeautyFragment() == null) {
                        try {
                            AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "auto");
                        } catch (Exception ex) { }


                        if (bottomPanel != null) {
                            titleText.setText(R.string.auto_beauty);
                            btnGuide.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        // Unlike the other beauty tools, auto beauty hides the guide button and
                        // also needs the engine view.
                        openEditFragment("frag_autobeauty", false);
                    }
                } else {
                    return;
                }
                break;
            }
            default:
                break;
        }
    }



    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();

        // The fragment may already be detached, so the activity-dependent steps are skipped.
        if (getActivity() == null) {
            return;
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
                    public void onSuccess() {
                        showGpuView();
                        showEditPanel(true);
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure() {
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
            AnalyticsTracker.getInstance(getActivity()).logTypedEvent("sticker_click", AnalyticsTracker.EventType.ACTION, "click_source", "edit");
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
                public void onSuccess() {
                    togglePanel(true);
                    openEditFragment("frag_sticker", false);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure() {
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("filter_click", AnalyticsTracker.EventType.ACTION, "click_source", "edit");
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
                public void onSuccess() {
                    openEditFragment("frag_filter", false);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure() {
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
                    AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "liquify");
                } catch (Exception e) {}
            } else {
                try {
                    AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "facelift");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "nose");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "blemish");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "whitening");
            }catch (Exception e) {}
        }
    }


    private void openWaistPanel() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (findWaistFragment() == null) {

            try {
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "waist");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "pelvis");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "spring");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "fabs");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "mabs");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "female_breast");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "sexy");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "pecs");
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
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("body_start", AnalyticsTracker.EventType.ACTION, "sub_category", "skintone");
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
                AnalyticsTracker.getInstance(getContext()).logTypedEvent("beauty_start", AnalyticsTracker.EventType.ACTION, "sub_category", "softening");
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
                callback2.onSaved(AppSettings.outputUri);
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
	 * Does nothing while the active beauty fragment has input locked or the screen is busy, so a
	 * second save prompt cannot stack on a running operation.
	 */
	private void showSaveDialog(boolean needDisableToolbar) {
		if (activeBeautyFragment != null && activeBeautyFragment.isInputLocked()) {
			return;
		}
		if (busy) {
			return;
		}
		// A photo counts as a camera shot when the temp file path contains the non-empty camera
		// folder path; an empty camera path never matches.
		boolean isCameraPhoto = false;
		if (com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath != null &&
				!com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath.isEmpty() &&
				!com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.videoDirectory.isEmpty() &&
				com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath.contains(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.videoDirectory)) {
			isCameraPhoto = true;
		}
		// The toolbar block is only applied when the activity already holds a snackbar fragment.
		if (((CandyActivity) getActivity()).getSnackbarFragment() != null) {
			((CandyActivity) getActivity()).setFragmentBlocked(needDisableToolbar);
		}

		final CandySnackbarFragment snackbarFragment = CandySnackbarFragment.newInstance(
				false,
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_save_new_file).replace(".", "").replace(",", ""),
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_new_file),
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_overwrite),
				new CandySnackbarFragment.ActionListener() {
					@Override
					public void onPositive() {

						// The flag is set just before the check, so this path always calls
						// runSaveImage.
						isResized = true;
						if (isResized) {
							runSaveImage();
						} else {
							saveBitmapToStorage();
						}
						hasUnsavedChanges = false;
						// Pairs with requestSave, which set this flag to false.
						com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = true;
						((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
					}

					@Override
					public void onNegative() {
						// The flag is cleared just before the check, so this path always calls
						// saveBitmapToStorage.
						isResized = false;
						if (isResized) {
							runSaveImage();
						} else {
							saveBitmapToStorage();
						}
						hasUnsavedChanges = false;
						com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = true;
						isResized = false;
						((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
					}

					@Override
					public void onDismissed() {
					}
				});

		if (isCameraPhoto) {
			//照相结果不允许取消
			snackbarFragment.setCancelEnabled(false);
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(com.bridato.makeup.plus.camera.photo.editor.R.id.frame_dialog, snackbarFragment, CandySnackbarFragment.TAG)
				.commit();
	}


    /**
     * Marks the image dirty and locks editing until one of the save dialog actions clears
     * hasUnsavedChanges.
     */
    private void requestSave() {
		// an applied tool closes, and its title (with the guide button in it) with it
		if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
		hasUnsavedChanges = true;
		canEdit = false;
		com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = false;
		setEditMode(EditMode.NEED_SAVE);
		setRippleListeners(true);
	}


	private void fadeText(final boolean visible) {
		if (hintText2 == null) {
			return;
		}
		// Returns when the hint is already in the requested state, so repeated calls do not
		// restart the fade.
		if (visible) {
			if (hintText2.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {
			if (hintText2.getVisibility() != View.VISIBLE) {
				return;
			}
		}

		hintText2.clearAnimation();
		// The view must be visible before the fade starts, or a fade-in would animate an invisible
		// view; alpha is reset and then set by the animator's first frame.
		hintText2.setVisibility(View.VISIBLE);
		hintText2.setAlpha(1);

		ObjectAnimator anim;
		if (visible)
			anim = ObjectAnimator.ofFloat(hintText2, View.ALPHA, 0, 1);
		else
			anim = ObjectAnimator.ofFloat(hintText2, View.ALPHA, 1, 0);
		anim.setDuration(250);

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only a fade-out ends with GONE, so the hidden hint takes no layout space.
				if (!visible) {
					hintText2.setVisibility(View.GONE);
				}
			}
		});
		anim.start();
	}


	// 底栏动画
	private void togglePanel(final boolean show) {
		animatePanel(show, com.bridato.makeup.plus.camera.photo.editor.R.drawable.album_btn_ok);
	}


	private void animatePanel(final boolean show, final int buttonId) {
		int offset = com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.bottomOffset;
		if (show) {
			// A panel at rest at 0 is first pushed down by the offset, so showing slides it up
			// from below.
			if (bottomBarLayout2 != null && bottomBarLayout2.getTranslationY() == 0) {
				bottomBarLayout2.setTranslationY(offset);
			}
		} else {
			// Hiding proceeds only from 0; a panel already moved away is left as it is.
			if (bottomBarLayout2 != null && bottomBarLayout2.getTranslationY() != 0) {
				return;
			}
		}
		if (bottomBarLayout2 != null && bottomBarLayout2.getVisibility() != View.VISIBLE) {
			bottomBarLayout2.setVisibility(View.VISIBLE);
		}
		ValueAnimator anim;
		if (show) {
			anim = ValueAnimator.ofFloat(offset, 0);
		} else {
			anim = ValueAnimator.ofFloat(0, offset);
		}
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float y_offset = (Float) (animation.getAnimatedValue());
				// The panel may be released while the animation still runs.
				if (bottomBarLayout2 != null)
					bottomBarLayout2.setTranslationY(y_offset);
			}
		});

		anim.addListener(new AnimatorListenerAdapter() {

			// Restoring on cancel as well as on end keeps the buttons from staying disabled;
			// running both sets the same values twice.
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				restoreButtons();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				restoreButtons();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Buttons stay disabled and isBusy stays true for the whole 250 ms slide.
				super.onAnimationStart(animation); // button goes dark
                setButtonEnabled(false);
				isBusy = true;
			}

			private void restoreButtons() {
				// button goes bright
				setButtonEnabled(true);
				isBusy = false;
			}
		});
		anim.setDuration(250);
		anim.start();
	}



    // Applies the result of the open tool and closes it; with no tool open, saves the image.
    private void confirmEdit() {
        // While busy is set, confirm is ignored entirely. A tap during a running operation neither
        // applies a tool nor starts a save.
        if (this.busy) {
            return;
        }

        // The branches below are checked in a fixed order and each one returns, so one confirm
        // applies at most one tool. If two tools are open at once, the earlier branch wins, and
        // moving a branch changes which one that is.
        if (isAdjustVisible()) {
            // Without an engine view or a shader, nothing is applied and the adjust tool stays
            // open.
            if (engineView != null && engineView.getShader() != null) {
                try {
                    // Tracking errors are swallowed here and in every branch below, so a failing
                    // analytics call never stops the edit from being applied.
                    AnalyticsTracker
                            .getInstance(getContext())
                            .logTypedEvent("edit_finish",
                                    AnalyticsTracker.EventType.ACTION,
                                    "sub_category",
                                    "adjust");
                } catch (Exception e) {

                }
                renderAndApply();
                // Checked again after reloadFilteredImage. The fragment is removed only if the
                // adjust tool is still showing at that point.
                if (isAdjustVisible()) {
                    adjustFragment.hideAndRemove();
                }

            }
            return;
        }

        if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
            // While a guide is showing, confirm acts as back and dismisses the guide instead of
            // applying the edit. The beauty and body branches that follow keep the same rule.
            // Focusing, tilt, crop, rotate, mosaic, auto, sticker, filter, logo and the abs/chest
            // tools do not.
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            // The panel closes only when a shader exists. Otherwise confirm leaves it open and
            // does nothing.
            if (engineView != null && engineView.getShader() != null) {
                try {
                    AnalyticsTracker
                            .getInstance(getContext())
                            .logTypedEvent("beauty_finish",
                                    AnalyticsTracker.EventType.ACTION,
                                    "sub_category",
                                    "whitening");
                } catch (Exception e) {

                }
                renderAndApply();
                animateToolPanel(false, whiteningPanel);
            }

            return;
        }
        // Focusing has no guide check, so confirm applies it even while a guide is visible.
        if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
            if (engineView != null && engineView.getShader() != null) {
                try {
                    AnalyticsTracker
                            .getInstance(getContext())
                            .logTypedEvent("edit_finish",
                                    AnalyticsTracker.EventType.ACTION,
                                    "sub_category",
                                    "focusing");
                } catch (Exception e) {

                }
                renderAndApply();
                animateToolPanel(false, focusingPanel);
            }
            return;
        }
        if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            // Here the event is logged before the shader check. It is recorded even when nothing
            // gets applied.
            try {
                AnalyticsTracker
                        .getInstance(getContext())
                        .logTypedEvent("beauty_finish",
                                AnalyticsTracker.EventType.ACTION,
                                "sub_category",
                                "softening");
            } catch (Exception e) {

            }
            if (engineView != null && engineView.getShader() != null) {
                renderAndApply();
                animateToolPanel(false, softeningPanel);

            }
            return;
        }
        if (findFaceLiftFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            try {
                // The tool works from the current shared image. A null result means nothing is
                // applied and the tool stays open, so the next confirm tries again.
                io.reactivex.Single<Bitmap> result = findFaceLiftFragment().saveBitmap(AppSettings.lastBitmap);
                if (result != null) {
                    // Every async tool below uses this same chain shape. The first callback shows
                    // the progress bar and the Bitmap callback commits the result. The Throwable
                    // callback hides the bar and shows an error toast without removing the tool,
                    // so the user can retry or cancel.
                    result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.SingleObserver<Bitmap>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                    if (FragmentEditImage.this.progressBar != null) {
                                        FragmentEditImage.this.progressBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onSuccess(Bitmap bitmap) {

                                    applyResult(bitmap);
                                }

                                public void applyResult(Bitmap bitmap) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    // The fragment is looked up again here, so it must still be
                                    // attached when the result arrives. Its mode decides which
                                    // event name is logged.
                                    if (FragmentEditImage.this.findFaceLiftFragment().dismissIfNotReady()) {
                                        Logger.e("robin liquify end");
                                        try {
                                            AnalyticsTracker
                                                    .getInstance(getContext())
                                                    .logTypedEvent("beauty_finish",
                                                            AnalyticsTracker.EventType.ACTION,
                                                            "sub_category",
                                                            "liquify");
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        try {
                                            AnalyticsTracker
                                                    .getInstance(getContext())
                                                    .logTypedEvent("beauty_finish",
                                                            AnalyticsTracker.EventType.ACTION,
                                                            "sub_category",
                                                            "facelift");
                                        } catch (Exception e) {

                                        }
                                    }
                                    // The new bitmap becomes the shared image before it is shown
                                    // and before the tool is removed. requestSave runs only after
                                    // both the shared image and the view have been updated.
                                    AppSettings.lastBitmap = bitmap;
                                    engineView.setImage(AppSettings.lastBitmap);
                                    findFaceLiftFragment().remove();
                                    requestSave();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    e.printStackTrace();
                                    // This branch reports error_edit_bitmap_recycle, while the
                                    // other tools report not_saved_error.
                                    FragmentEditImage.this.showToast(true, getString(R.string.error_edit_bitmap_recycle));
                                }
                            });
                }

            } catch (Exception e) {
                // Only errors thrown while the chain is built land here. They are printed and the
                // tool stays open.
                e.printStackTrace();
            }


            return;
        }

        if (findSpringFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            // Spring's applyEdit takes no bitmap argument, unlike the other tools.
            io.reactivex.Single<Bitmap> result = findSpringFragment().dismissIfNotReady();

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            }

                            private void applyResult(Bitmap result) {
                                // The old shared image is recycled before the new one is stored,
                                // so result must be a different instance from
                                // AppSettings.lastBitmap. If the tool returned the same bitmap, it
                                // would be recycled and then handed to the view.
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                                AppSettings.lastBitmap = result;
                                // The new image is cached in the holder right after it becomes the
                                // shared image. The crop, auto and sticker branches do the same.
                                editorBitmapHolder.cacheBitmap(AppSettings.lastBitmap);
                                engineView.setImage(result);
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("body_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "spring");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                findSpringFragment().remove();
                                requestSave();
                            }
                        });
            }
            return;
        }



        if (findNoseFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            try {
                io.reactivex.Single<Bitmap> result = findNoseFragment().saveBitmap(AppSettings.lastBitmap);

                if (result != null) {
                    result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    applyResult(bitmap);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    e.printStackTrace();
                                    FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                }

                                private void applyResult(Bitmap result) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    AppSettings.lastBitmap = result;
                                    engineView.setImage(AppSettings.lastBitmap);

                                    findNoseFragment().remove();
                                    requestSave();
                                    try {
                                        AnalyticsTracker
                                                .getInstance(getContext())
                                                .logTypedEvent("beauty_finish",
                                                        AnalyticsTracker.EventType.ACTION,
                                                        "sub_category",
                                                        "nose");
                                    } catch (Exception e) {

                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }


        if (findEyeFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findEyeFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            }

                            private void applyResult(Bitmap result) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // Same recycle rule as the spring branch: result must not be the
                                // same instance as the old shared image.
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                                AppSettings.lastBitmap = result;
                                engineView.setImage(AppSettings.lastBitmap);

                                findEyeFragment().remove();
                                requestSave();
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "eye");
                                } catch (Exception e) {

                                }
                            }
                        });
            }
            return;
        }


        if (findBreastFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findBreastFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                // Same recycle rule: the tool must return a new bitmap, never the
                                // one it was given.
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                                AppSettings.lastBitmap = result;


                                engineView.setImage(result);
                                findBreastFragment().remove();
                                requestSave();

                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("body_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "sexy");
                                } catch (Exception e) {

                                }
                            }
                        });
            }
            return;
        }

        if (findBlurFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findBlurFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                AppSettings.lastBitmap = result;


                                engineView.setImage(result);
                                findBlurFragment().remove();
                                requestSave();

                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "blemish");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        if (findDarkCircleFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findDarkCircleFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                AppSettings.lastBitmap = result;


                                engineView.setImage(result);
                                findDarkCircleFragment().remove();
                                requestSave();

                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "darkcircle");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        if (findSkintoneFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findSkintoneFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;


                                engineView.setImage(result);
                                findSkintoneFragment().remove();
                                requestSave();

                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "skintone");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        if (findSmileFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findSmileFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;


                                engineView.setImage(result);
                                findSmileFragment().remove();
                                requestSave();


                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "smile");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        if (findWaistFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findWaistFragment().saveWaistBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;
                                engineView.setImage(result);

                                findWaistFragment().remove();
                                requestSave();


                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("body_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "waist");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;

        }

        if (findPelvisFragment() != null) {
            if (isGuideVisible()) {
                onBackPressed();
                return;
            }
            io.reactivex.Single<Bitmap> result = findPelvisFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;
                                engineView.setImage(result);

                                findPelvisFragment().remove();
                                requestSave();


                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("body_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "pelvis");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }

        // Tilt, crop, rotate, mosaic and auto have no guide check, so confirm always applies them.
        if (findTiltFragment() != null) {

            io.reactivex.Single<Bitmap> result = findTiltFragment().saveEditedBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                // Same recycle rule: result must be a different instance from the
                                // old shared image.
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                                AppSettings.lastBitmap = result;
                                engineView.setImage(result);


                                findTiltFragment().remove();

                                requestSave();
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("edit_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "tilt");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }

        if (findCropFragment() != null) {

            // Crop goes through applyCrop instead of applyEdit, but it gets the same shared image
            // as input.
            io.reactivex.Single<Bitmap> resultObservable = findCropFragment().cropBitmap(AppSettings.lastBitmap);

            if (resultObservable != null) {
                resultObservable.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                // Same recycle rule: the cropped bitmap must be a new instance.
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                                AppSettings.lastBitmap = result;

                                editorBitmapHolder.cacheBitmap(AppSettings.lastBitmap);

                                engineView.setImage(result);
                                findCropFragment().remove();

                                requestSave();
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("edit_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "crop");
                                } catch (Exception e) {

                                }
                                // Runs only after the cropped bitmap is in place, because cropping
                                // changes the image dimensions that checkBitmapSize sees.
                                checkBitmapSize();
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }

        if (findRotateFragment() != null) {

            io.reactivex.Single<Bitmap> result = findRotateFragment().rotateBitmapAsync(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;
                                engineView.setImage(AppSettings.lastBitmap);

                                // The render mode is set to NORMAL only after the rotated image is
                                // loaded, and before the rotate tool is removed.
                                engineView.setTransform(RenderMode.NORMAL, false, false);

                                findRotateFragment().remove();
                                requestSave();

                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("edit_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "rotate");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }

        if (findMosaicFragment() != null) {

            io.reactivex.Single<Bitmap> result = findMosaicFragment().saveBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {

                                AppSettings.lastBitmap = result;
                                engineView.setImage(AppSettings.lastBitmap);

                                findMosaicFragment().remove();
                                requestSave();
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("edit_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "mosaic");
                                } catch (Exception e) {

                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        if (findAutoBeautyFragment() != null) {

            io.reactivex.Single<Bitmap> result = findAutoBeautyFragment().processBitmap(AppSettings.lastBitmap);

            if (result != null) {
                result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                applyResult(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            private void applyResult(Bitmap result) {
                                AppSettings.lastBitmap = result;

                                editorBitmapHolder.cacheBitmap(AppSettings.lastBitmap);

                                engineView.setImage(result);

                                findAutoBeautyFragment().remove();
                                requestSave();
                                try {
                                    AnalyticsTracker
                                            .getInstance(getContext())
                                            .logTypedEvent("beauty_finish",
                                                    AnalyticsTracker.EventType.ACTION,
                                                    "sub_category",
                                                    "auto");
                                } catch (Exception e) {

                                }

                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return;
        }


        // The sticker tool uses no async chain. The merged image is built in the bitmap callback
        // below.
        if (isStickerVisible()) {
            // With no stickers placed, the tool just closes and the image is left unchanged.
            if (stickerFragment.isSortShowing()) {
                // Without an engine view or a shader, the image is decoded again in NEED_SAVE mode
                // and the stickers are not merged.
                if (engineView == null || engineView.getShader() == null) {
                    decodeEditImage(EditMode.NEED_SAVE);
                    return;
                }

                try {
                    AnalyticsTracker.getInstance(getActivity()).logEvent("Sticker_Ok", "Sticker", "Click", "true");
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                // The full-size capture is requested with the current shader params. The progress
                // bar stays visible until the callback runs.
                editorBitmapHolder.getFullCapturedBitmap(AppSettings.lastBitmap, new ImageSaver.BitmapCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // If the capture is missing or recycled, the image is decoded in NEED_SAVE
                        // mode and the stickers are not merged.
                        if (bitmap == null || bitmap.isRecycled()) {
                            decodeEditImage(EditMode.NEED_SAVE);
                            return;
                        }
                        AppSettings.lastBitmap = bitmap;

                        editorBitmapHolder.cacheBitmap(AppSettings.lastBitmap);
                        // Draw the sticker layer over the area of the view that shows the image.
                        int left = (engineView.getWidth() - engineView.getFinalWidth()) / 2;
                        // left and top are the margins around the fitted image inside the engine
                        // view. Example: a 1080x1600 view showing an image fitted to 1080x810
                        // gives left 0, top 395 and bottom 1205.
                        int top = (engineView.getHeight() - engineView.getFinalHeight()) / 2;
                        int bottom = top + engineView.getFinalHeight();
                        // The sticker layer is drawn onto a bitmap the size of the screen between
                        // the top and bottom bars. The margins come from the engine view, so the
                        // source rectangle lines up only while the engine view has that same size.
                        Bitmap finalBitmap = Bitmap.createBitmap(AppSettings.screenSize.x, AppSettings.screenSize.y - AppSettings.topBarHeight - AppSettings.bottomBarHeight, Bitmap.Config.ARGB_8888);
                        Canvas can = new Canvas(finalBitmap);
                        stickerFragment.drawSortView(can);
                        Canvas c = new Canvas(AppSettings.lastBitmap);
                        // The source rect runs from (left, top) to (width - left, bottom), since
                        // height - (height - bottom) is just bottom. It is stretched over the
                        // whole shared image. With the numbers above and a 3024x2268 image, the
                        // 1080x810 strip is scaled by 2.8 on both axes. new Canvas on the shared
                        // image needs it to be mutable, or it throws.
                        c.drawBitmap(finalBitmap, new Rect(left, top, finalBitmap.getWidth() - left, finalBitmap.getHeight() - (finalBitmap.getHeight() - bottom)), new Rect(0, 0, AppSettings.lastBitmap.getWidth(), AppSettings.lastBitmap.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));


                        if (AppSettings.lastBitmap != null) {
                            // After the merge the view gets a plain FilterBase shader. The capture
                            // above was already made with the previous shader params.
                            engineView.setShader(new ShaderFilter(new FilterBase()));
                            engineView.setImage(AppSettings.lastBitmap);

                        }
                        // removeSortView runs on both paths, with or without stickers. The ripple
                        // listeners come back only when autoHideEnabled is set.
                        stickerFragment.removeSortView();
                        if(autoHideEnabled) {
                            setRippleListeners(true);
                        }
                        requestSave();
                    }
                }, engineView.getShader().getParams());
            } else {
                stickerFragment.removeSortView();
                if (autoHideEnabled) {
                    setRippleListeners(true);
                }
            }
            return;
        }


        // Without a shader the filter tool is not removed, and the image is decoded in NEED_SAVE
        // mode instead.
        if (findFilterFragment() != null) {
            if (engineView != null && engineView.getShader() != null) {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                renderAndApply();
                setSliderVisible(false);
                findFilterFragment().remove();
            } else {
                decodeEditImage(EditMode.NEED_SAVE);
            }
            return;

        }

        if (isLogoVisible()) {
            try {
                AnalyticsTracker
                        .getInstance(getContext())
                        .logTypedEvent("edit_finish",
                                AnalyticsTracker.EventType.ACTION,
                                "sub_category",
                                "watermark");
            } catch (Exception e) {

            }
            if (logoFragment != null) {
                // The selected logo is read only while the logo view is visible. Otherwise
                // logoIndex keeps its previous value, and that value decides hasLogo below.
                if(logoView != null && logoView.getVisibility() == View.VISIBLE) {
                    logoIndex = logoFragment.getSelectedIndex();
                    // Global logo settings change only for edits not opened from the album, and
                    // only when autoHideEnabled is set. An album edit affects this screen alone.
                    if(logoIndex > -1 && !isFromAlbum && autoHideEnabled) {
                        AppSettings.logoIndex = logoIndex;
                        AppSettings.logoEnabled = AppSettings.logoIndex > -1;
                    }
                }
                if(!isFromAlbum && autoHideEnabled) {
                    // This runs after the index is stored and takes precedence. A disabled logo
                    // tool sets logoEnabled to false and resets both the global and the local
                    // index to -1.
                    AppSettings.logoEnabled = !logoFragment.isDisabled();
                    if(!AppSettings.logoEnabled) {
                        AppSettings.logoIndex = -1;
                        logoIndex = -1;
                    }
                }
                // hasLogo follows logoIndex. It is left untouched when logoFragment is null.
                if (logoIndex == -1) {
                    hasLogo = false;
                } else {
                    hasLogo = true;
                }
            }
            // Runs even when logoFragment is null, using whatever hasLogo and logoIndex already
            // hold.
            applyLogoImage();


            if (logoFragment != null) {
                logoFragment.hideWithAnimation();
            }

            if(getActivity() != null){
                // The album detail view is found by its tag. If the fragment is absent or has no
                // pager, this step is skipped.
                FragmentAlbumDetail fragment = (FragmentAlbumDetail)getActivity().getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                if(fragment != null && fragment.getViewPager() != null){
                    // The top view, engine view and bottom bar all slide back to y 0 over the same
                    // 250 ms.
                    fragment.getViewPager().animate().y(0).setDuration(250).start();
                }
            }
            if (engineView != null) {
                ((View) engineView).animate().y(0).setDuration(250).start();
            }
            if (bottomBar != null) {
                bottomBar.animate().y(0).setDuration(250).start();
            }
            float logoDiffX = 0f;
            float logoDiffY = 0f;
            if(logoOffset != null) {
                // The logo is shifted by half the stored offset, with the vertical part negated.
                // Example: an offset of (40, 60) gives a translation of (20, -30).
                logoDiffX = logoOffset.x  / 2;
                logoDiffY = logoOffset.y  / 2;
            }

            if (logoView != null) {
                logoView.setTranslationX(logoDiffX);
                logoView.setTranslationY(-logoDiffY);
            }
            requestSave();
            return;
        }

        if (findMaleAbsFragment() != null) {
            io.reactivex.Single<Bitmap> result = findMaleAbsFragment().processBitmapAsync(AppSettings.lastBitmap);
            // null while the tool is busy or shows the original: nothing is applied yet
            if (result == null) return;

            result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            applyResult(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        private void applyResult(Bitmap result) {
                            // The old shared image is recycled only when the tool returned a new
                            // bitmap. If the tool hands back the same instance, that bitmap is
                            // kept and shown as is.
                            if(result != AppSettings.lastBitmap) {
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                            }
                            AppSettings.lastBitmap = result;

                            engineView.setImage(AppSettings.lastBitmap);

                            findMaleAbsFragment().remove();
                            requestSave();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            try {
                                AnalyticsTracker
                                        .getInstance(getContext())
                                        .logTypedEvent("body_finish",
                                                AnalyticsTracker.EventType.ACTION,
                                                "sub_category",
                                                "sexy");
                            } catch (Exception e) {

                            }
                        }
                    });
            return;
        }

        if (findFemaleAbsFragment() != null) {

            io.reactivex.Single<Bitmap> result = findFemaleAbsFragment().processBitmapAsync(AppSettings.lastBitmap);
            // null while the tool is busy or shows the original: nothing is applied yet
            if (result == null) return;

            result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            applyResult(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        private void applyResult(Bitmap result) {
                            // Same identity check as the male abs branch: the old image is
                            // recycled only if a new bitmap came back.
                            if(result != AppSettings.lastBitmap) {
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                            }
                            AppSettings.lastBitmap = result;


                            engineView.setImage(AppSettings.lastBitmap);

                            findFemaleAbsFragment().remove();
                            requestSave();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            try {
                                AnalyticsTracker
                                        .getInstance(getContext())
                                        .logTypedEvent("body_finish",
                                                AnalyticsTracker.EventType.ACTION,
                                                "sub_category",
                                                "sexy");
                            } catch (Exception e) {

                            }
                        }
                    });
            return;
        }

        if (findChestFragment() != null) {

            io.reactivex.Single<Bitmap> result = findChestFragment().processBitmapAsync(AppSettings.lastBitmap);
            // null while the tool is busy or shows the original: nothing is applied yet
            if (result == null) return;

            result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            applyResult(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        private void applyResult(Bitmap result) {
                            // Same identity check: the old image is recycled only if a different
                            // bitmap came back.
                            if(result != AppSettings.lastBitmap) {
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                            }
                            AppSettings.lastBitmap = result;


                            engineView.setImage(result);
                            findChestFragment().remove();

                            requestSave();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            try {
                                AnalyticsTracker
                                        .getInstance(getContext())
                                        .logTypedEvent("body_finish",
                                                AnalyticsTracker.EventType.ACTION,
                                                "sub_category",
                                                "sexy");
                            } catch (Exception e) {

                            }
                        }
                    });
            return;
        }

        if (findFemaleBreastFragment() != null) {

            io.reactivex.Single<Bitmap> result = findFemaleBreastFragment().processBitmapAsync(AppSettings.lastBitmap);
            // null while the tool is busy or shows the original: nothing is applied yet
            if (result == null) return;

            result.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.SingleObserver<Bitmap>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            applyResult(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            FragmentEditImage.this.showToast(true, getString(R.string.not_saved_error));
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        private void applyResult(Bitmap result) {
                            // Same identity check: the old image is recycled only if a different
                            // bitmap came back.
                            if(result != AppSettings.lastBitmap) {
                                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    AppSettings.lastBitmap.recycle();
                                    AppSettings.lastBitmap = null;
                                }
                            }
                            AppSettings.lastBitmap = result;


                            engineView.setImage(result);
                            findFemaleBreastFragment().remove();

                            requestSave();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            try {
                                AnalyticsTracker
                                        .getInstance(getContext())
                                        .logTypedEvent("body_finish",
                                                AnalyticsTracker.EventType.ACTION,
                                                "sub_category",
                                                "sexy");
                            } catch (Exception e) {

                            }
                        }
                    });
            return;
        }

        // Reached only when no tool is open. The whole image is saved and the host activity is
        // told that editing is complete.
        runSaveImage();
        // The host must be a JPActivity. Any other activity makes the cast below throw
        // ClassCastException.
        if(getActivity() != null){
            ((JPActivity) getActivity()).onEditComplete();
        }

    }


    public void setAutoHideEnabled(boolean newValue) {
        autoHideEnabled = newValue;
    }


    protected void showContentView() {
        // a closed tool takes its title (with the guide button in it) with it
        if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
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
        if (engineView != null) {
            // The cast truncates overlayScale; for example, 2.9 becomes a preview size of 2.
            animateRotation(this.overlayScale, false);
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
        showAnimating = false;
        if (this.rootView != null) {
            this.rootView.clearAnimation();
        }

        if (this.bottomBarLayout != null) {
            this.bottomBarLayout.clearAnimation();
        }

        if (AppSettings.isEditMode) {
            this.onClickView(this.btnEditFilter);
        }
        if (hasPendingSaveResult) {
            // The pending uri is opened before it is cleared, because openImage is given outputUri
            // itself.
            onSaveResult(outputUri, pendingSaveSuccess);
            hasPendingSaveResult = false;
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
                if (null != containerLayout) containerLayout.clearAnimation();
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
        if (engineView == null)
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
                engineView.setBitmap(bitmap, new ShaderFilter(new FilterBase()));
                MemoryUtil.release();
                if (applyTemporarily)
                    requestSave();
                else
                    showGpuView();

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, engineView.getShader().getRenderState());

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
                        setSliderVisible(false);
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
        if (previewBitmap != null && engineView != null) {
            filterParams = new LookupFilter();
            filterParams.setLookup(LookupFilter.Mode.LOOKUP, previewBitmap);
            // The lookup is blended in at 30% strength.
            filterParams.setIntensity(0.3f);
            engineView.setShader(new ShaderFilter(filterParams));
            Logger.e("setEditWhitenningFilter group size " );
        }
    }


    private void removeWhiteningFilter() {
        if (engineView != null) {
            // Any active effect is replaced by a pass-through shader, so this also clears the
            // other effects.
            engineView.setShader(new ShaderFilter(new FilterBase()));
            filterParams = null;
            Logger.e("removeEditWhitenningFilter");
        }
    }


    private void setOutfocusingFilter() {
        if (engineView != null) {
            // The two passes differ only in which of the first two arguments is non-zero, so one
            // works along each axis.
            focusPointOne = new BlurPassFilter(0.001f, 0.0f, 5.0f);
            focusPointOne.setOptionEnabled(true);

            focusPointTwo = new BlurPassFilter(0.0f, 0.001f, 5.0f);
            focusPointTwo.setOptionEnabled(true);


            ShaderFilter ef = new ShaderFilter();
            ef.setFilters(new FilterBase[]{focusPointOne, focusPointTwo});
            engineView.setShader(ef);
            Logger.e("setEditOutfocusingFilter group size " + ef.getFilterCount());
        }
    }


    private void removeOutfocusingFilter() {
        if (engineView != null) {
            engineView.setShader(new ShaderFilter(new FilterBase()));
            Logger.e("removeEditOutfocusingFilter group size " );
        }
    }


    private void setSkinSmoothFilter() {
        if (engineView != null) {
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
            engineView.setShader(ef);
            Logger.e("setEditSkinSmoothFilter group size " + ef.getFilterCount());
        }
    }


    private void removeSkinSmoothFilter() {
        if (engineView != null) {
            // Resets to the same pass-through shader as the other remove methods; skinSmoothFilter
            // keeps its last instance.
            engineView.setShader(new ShaderFilter(new FilterBase()));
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
     * Does nothing when there is no save info or the logo view does not hold a TextDrawable.
     */
    private void applyLogoImage() {
        if (logoController == null || logoController.getSaveInfo() == null) {
            return;
        }

        LogoDataManager.LogoSaveInfo saveInfo = logoController.getSaveInfo();
        if (null != logoView && logoView.getDrawable() instanceof TextDrawable) {
            saveInfo.setDate((TextDrawable) logoView.getDrawable());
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


    /**
     * Opens the child editor named by label. Nothing happens unless ensureBitmapValid() returns
     * true. Most editors get AppSettings.lastBitmap; rotate instead gets the render surface and
     * the saver.
     */
    private void openEditFragment(String label, boolean flag) {
        if (ensureBitmapValid()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The mode switches to EDIT before the label is checked, so even an unmatched label,
            // which falls to default, leaves the fragment in EDIT mode.
            setEditMode(EditMode.EDIT);
            switch (label) {
                case "frag_nose": {
                    FragmentNose fragment = FragmentNose.dismissIfNotReadyOnView();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    // The enter rotation is handed over after the transaction calls, so the editor
                    // receives it once it is attached.
                    fragment.setEnterRotation(beautyLevel, 0);
                    // Kept so the editor just opened can be reached later. Editors that do not set
                    // it, such as tilt, crop, rotate, sticker, adjust and filter, clear it first.
                    // Skintone, abs and breast leave the previous value in place.
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_eye": {
                    FragmentEye fragment = FragmentEye.dismissIfNotReadyOnView();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_blur": {
                    FragmentBlur fragment = FragmentBlur.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_darkcircle": {
                    FragmentDarkCircle fragment = FragmentDarkCircle.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_smile": {
                    FragmentSmile fragment = FragmentSmile.dismissIfNotReadyOnView();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_waist": {
                    FragmentWaist fragment = FragmentWaist.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_pelvis": {
                    FragmentPelvis fragment = FragmentPelvis.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_tilt": {
                    // Cleared first so no earlier beauty editor stays recorded as active while
                    // tilt is open.
                    activeBeautyFragment = null;
                    FragmentTilt fragment = FragmentTilt.newInstance();
                    fragment.setBitmap(AppSettings.lastBitmap, false);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    break;
                }
                case "frag_crop": {
                    activeBeautyFragment = null;
                    FragmentCrop fragment = FragmentCrop.newInstance(AppSettings.lastBitmap);
                    fragment.setBitmap(AppSettings.lastBitmap, false);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    break;
                }
                case "frag_rotate": {
                    activeBeautyFragment = null;
                    FragmentRotate fragment = FragmentRotate.newInstance();
                    fragment.setBitmap(AppSettings.lastBitmap, false);
                    fragment.setup(engineView, editorBitmapHolder);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    break;
                }
                case "frag_mosaic": {
                    FragmentMosaic fragment = FragmentMosaic.dismissIfNotReadyOnView();
                    fragment.setBitmap(AppSettings.lastBitmap, false);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    break;
                }
                case "frag_autobeauty": {
                    FragmentAutoBeauty fragment = FragmentAutoBeauty.create();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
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
                                        if (detail != null && detail.getViewPager() != null) {
                                            // y() sets an absolute position, not a margin. All
                                            // three animations use the same 250 ms so the album
                                            // bar, render surface and bottom bar move together.
                                            detail.getViewPager()
                                                .animate()
                                                .y(marginBottom)
                                                .setDuration(250)
                                                .start();
                                        }
                                    }
                                    if (engineView != null) {
                                        ((View) engineView)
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
                                        AppSettings.lastBitmap != null &&
                                        !AppSettings.lastBitmap.isRecycled()
                                    ) {
                                        layoutLogoForView(
                                            AppSettings.lastBitmap.getWidth(),
                                            AppSettings.lastBitmap.getHeight(),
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
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_abs_fragment, fragment, label).commit();
                    break;
                }
                case "frag_female_abs":
                case "frag_male_abs":
                case "frag_chest":
                case "frag_female_breast": {
                    FragmentAbs fragment = FragmentAbs.dismissIfNotReady();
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
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_abs_fragment, fragment, label).commit();
                    break;
                }
                case "frag_breast": {
                    FragmentBreast fragment = FragmentBreast.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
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
                    stickerFragment.setHost(
                        new StickerHost() {
                            @Override
                            public void onShow() {
                                super.onShow();
                                togglePanel(false);
                            }

                            @Override
                            public void onCloseFinished() {
                                super.onCloseFinished();
                                // isPaused is true only while the sticker picker is open.
                                // Dismissal removes the fragment and drops its reference, so a
                                // new FragmentStickerEdit is built each time.
                                isPaused = false;
                                if (stickerFragment != null) {
                                    getChildFragmentManager().beginTransaction().remove(stickerFragment).commitAllowingStateLoss();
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
                                onProgressChanged(seekBar, value);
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
                    FragmentFaceLift fragment = FragmentFaceLift.dismissIfNotReadyOnView();
                    // isFromSmooth is used by this one face-lift open and then reset, so a later
                    // open starts from false unless it is set again.
                    fragment.setBitmapWithFlags(AppSettings.lastBitmap, false, isFromSmooth, null);
                    fragment.setToggleListener(beautyListener);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
                    activeBeautyFragment = fragment;
                    isFromSmooth = false;
                    break;
                }
                case "frag_spring": {
                    FragmentSpring fragment = FragmentSpring.newInstance();
                    fragment.setBitmapWithTag(AppSettings.lastBitmap, false, null);
                    fragment.setFailureListener(failureListener);
                    transaction.add(R.id.ly_beauty_fragment, fragment, label);
                    transaction.commit();
                    fragment.setEnterRotation(beautyLevel, 0);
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
                        filterManager.rebuildVisibleList();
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



    /**
     * Icons are looked up once and keep the drawable chosen at that time. A later change of
     * AppSettings.isKoreanLocale does not swap it. The click listeners are reassigned on every
     * call, replacing the previous ones.
     */
    protected void setupAdViews() {
        if (adIconView == null) {
            adIconView = rootView.findViewById(R.id.iv_iconAdPresent);
            if (AppSettings.isKoreanLocale) {
                adIconView.setBackgroundResource(R.drawable.ad1_animation_kr);
            } else {
                adIconView.setBackgroundResource(R.drawable.ad1_animation_eng);
            }
        }


        if (adIconBeautyView == null) {
            adIconBeautyView = rootView.findViewById(R.id.iv_iconAdPresent_beauty);
            if (AppSettings.isKoreanLocale) {
                adIconBeautyView.setBackgroundResource(R.drawable.ad1_animation_kr);
            } else {
                adIconBeautyView.setBackgroundResource(R.drawable.ad1_animation_eng);
            }
        }

        adBoxLayout.setOnClickListener(this::onAdBoxClick);

        // The beauty ad box is only ever made visible here. When isAutoFocus is false it keeps
        // whatever visibility the layout gave it.
        if (AppSettings.isAutoFocus) {
            adBoxBeautyLayout.setVisibility(View.VISIBLE);
        }
        adBoxBeautyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findFilterFragment() != null) {
                    return;
                }

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && !adShowing) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }



                try {
                    // the null check value always throws here; the catch below logs it
                    AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click", "AdBox", "Click", isFromAlbum ? "Gallery_Beauty" : "Unknown", "Value1", ((String) null).isEmpty() ? "Unknown" : null);

                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
            }
        });

        try {

            // The beauty ad icon is animated only while the adjust panel is shown. The main icon
            // is animated whenever it exists.
            if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                if (adIconBeautyView != null) {
                    // The background must be an AnimationDrawable. Any other drawable throws
                    // ClassCastException, which the catch below swallows.
                    AnimationDrawable ls = (AnimationDrawable) adIconBeautyView.getBackground();
                    // The isRunning() check keeps a repeated setup call from restarting an
                    // animation that is already playing.
                    if (ls != null && !ls.isRunning()) {
                        ls.start();
                    }
                }
            }

            if (adIconView != null) {
                AnimationDrawable ls = (AnimationDrawable) adIconView.getBackground();
                if (ls != null && !ls.isRunning()) {
                    ls.start();
                }
            }

            // always throws; the catch below prints it
            ((AnimationTimer) null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void onAdBoxClick(View v) {
        // The guards run in this order. Clicks are ignored while a filter fragment is open, and
        // while the progress bar shows with no ad on screen. Clicks are also ignored once
        // detached, so getActivity() below is non-null.
        if (findFilterFragment() != null) {
            return;
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && !adShowing) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        boolean isGoogleAd = false;
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click", "AdBox", "Click", isFromAlbum ? "Gallery_detail" : "Unknown", "Value1", isGoogleAd ? "Unknown" : null);
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error");
        }
    }


    /**
     * Filter packs are read from assets only once, guarded by isLoaded(). They are skipped
     * entirely when the fragment has no context.
     */
    private void initFilterPanel(int filterIndex) {
        if (!FilterRegistry.INSTANCE.hasFilters() && getContext() != null) {
            FilterRegistry.INSTANCE.loadFilters(getContext(),
                    AssetUtil.readAsset(getContext(), "filter_pack_premium.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_selfie.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_basic.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_yummy.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_bluehawaii.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_limitededition.json"),
                    AssetUtil.readAsset(getContext(), "filter_pack_newyork.json")
            );
        }

        // A selection applies the item with confirm true, a confirmation with false. Toggling only
        // shows or hides the greeting.
        filterManager = FilterSetRegistry.INSTANCE.createManager(getContext(), new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(FilterItem item, int index) {
                applyFilterItem(item, index, true);
            }

            @Override
            public void onFilterConfirmed(FilterItem item, int index) {
                applyFilterItem(item, index, false);
            }

            @Override
            public void onFilterToggled(int index, boolean enabled) {
                showGreeting(enabled);
            }
        }, filterIndex);

        // When the registry returns null, filterManager stays null and no current filter is
        // announced.
        if (filterManager != null) {
            filterManager.notifyCurrentFilter();
        }
    }


    /**
     * This does nothing until filterEngine is set. item.getFilter() must be non-null. The shader is
     * set on the view before the event is posted, so subscribers receive the same instance now on
     * screen.
     */
    private void applyFilterItem(FilterItem item, int index, boolean confirm) {

        if (filterEngine != null) {
            ShaderFilter shader = filterEngine.createFilterGroup(getContext(),
                    item.getFilter().getShaderType(),
                    item.getStrength(),
                    item.getFilter().getBlendType(),
                    item.getFilter().getTextureName(),
                    item.getFilter().getBlendTexture(),
                    true);

            engineView.setShader(shader);

            showTitle(item.getName(), item.getFullName());

            EventBus.getInstance().post(new CameraSessionEvent(shader, item, index, confirm));
        }
    }


    /**
     * Always animates; use animateRotation(angle, false) to apply instantly.
     */
    public void rotateViews(float angle) {

        animateRotation(angle, true);

    }


    public void animateRotation(float angle, boolean animate) {
        // beautyLevel keeps the last angle given here, in degrees, whatever the animate flag.
        beautyLevel = angle;

        // A duration of 0 applies the rotation immediately. Otherwise every view animates over 250
        // ms.
        int duration = !animate ? 0 : 250;
        // Ad icons rotate only while visible. A hidden icon keeps its old rotation until a later
        // call finds it visible.
        if (adIconView != null && adIconView.getVisibility() == View.VISIBLE) {

            adIconView.animate().setDuration(duration).rotation(angle);
        }

        if (adIconBeautyView != null && adIconBeautyView.getVisibility() == View.VISIBLE) {
            adIconBeautyView.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditEdit != null) {
            btnEditEdit.animate().setDuration(duration).rotation(angle);

        }
        if (btnEditFilter != null) {
            btnEditFilter.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditSticker != null) {
            btnEditSticker.animate().setDuration(duration).rotation(angle);
        }

        if (btnEditBeauty != null) {
            btnEditBeauty.animate().setDuration(duration).rotation(angle);

        }

        if (btnEditBody != null) {
            btnEditBody.animate().setDuration(duration).rotation(angle);

        }

        if (arrowRightImage != null) {
            arrowRightImage.animate().setDuration(duration).rotation(angle);
        }

        if (arrowLeftImage != null) {
            arrowLeftImage.animate().setDuration(duration).rotation(angle);
        }

        if (arrowUpImage != null) {
            arrowUpImage.animate().setDuration(duration).rotation(angle);
        }

        // Labels of a hidden panel get duration 0, so they snap to the new angle at once. They are
        // already upright when the panel is shown. Visible panels animate with the caller's
        // duration.
        if (beautyPanel != null) {
            int panelDuration = beautyPanel.getVisibility() == View.VISIBLE ? duration : 0;
            // One unbound label throws NullPointerException and skips the rest of this panel's
            // labels. The try keeps that from stopping the adjust panel and the child fragments
            // below.
            try {
                autoBeautyLabel.animate().setDuration(panelDuration).rotation(angle);

                autoBeautyLabel.animate().setDuration(panelDuration).rotation(angle);
                leftLabel.animate().setDuration(panelDuration).rotation(angle);
                mosaicLabel.animate().setDuration(panelDuration).rotation(angle);

                beautyLabelAp.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelK.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelL.animate().setDuration(panelDuration).rotation(angle);
                rotateLabel.animate().setDuration(panelDuration).rotation(angle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adjustPanel != null) {
            int panelDuration = adjustPanel.getVisibility() == View.VISIBLE ? duration : 0;

            try {

                autoBeautyLabel2.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelD.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelF.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelH.animate().setDuration(panelDuration).rotation(angle);

                autoBeautyLabel3.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelN.animate().setDuration(panelDuration).rotation(angle);
                armTab.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelP.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelO.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelQ.animate().setDuration(panelDuration).rotation(angle);
                waistLabel.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelS.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelT.animate().setDuration(panelDuration).rotation(angle);
                backTab.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelAa.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelU.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelV.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelW.animate().setDuration(panelDuration).rotation(angle);
                actionText.animate().setDuration(panelDuration).rotation(angle);
                beautyLabelY.animate().setDuration(panelDuration).rotation(angle);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only child fragments currently found get the angle, cast to int by truncation toward
        // zero. For example, 90.7f gives 90 and -45.5f gives -45.
        if (findFaceLiftFragment() != null) {
            findFaceLiftFragment().applyRotation((int) angle, duration);
        }

        if (findSpringFragment() != null) {
            findSpringFragment().applyRotation((int) angle, duration);
        }

        if (findNoseFragment() != null) {
            findNoseFragment().applyRotation((int) angle, duration);
        }

        if (findEyeFragment() != null) {
            findEyeFragment().applyRotation((int) angle, duration);
        }

        if (findBlurFragment() != null) {
            findBlurFragment().applyRotation((int) angle, duration);
        }

        if (findDarkCircleFragment() != null) {
            findDarkCircleFragment().applyRotation((int) angle, duration);
        }
        if (findSmileFragment() != null) {
            findSmileFragment().applyRotation((int) angle, duration);
        }

        if (findWaistFragment() != null) {
            findWaistFragment().applyRotation((int) angle, duration);
        }

        if (findPelvisFragment() != null) {
            findPelvisFragment().applyRotation((int) angle, duration);
        }

        if (findTiltFragment() != null) {
            findTiltFragment().applyRotation((int) angle, duration);
        }

        if (findCropFragment() != null) {
            findCropFragment().applyRotation((int) angle, duration);
        }

        if (findRotateFragment() != null) {
            findRotateFragment().applyRotation((int) angle, duration);
        }

        if (findMosaicFragment() != null) {
            findMosaicFragment().applyRotation((int) angle, duration);
        }

        if (findAutoBeautyFragment() != null) {
            findAutoBeautyFragment().applyRotation((int) angle, duration);
        }

        // The adjust fragment is reached through isAdjustVisible() rather than a null check. It is
        // only rotated while that reports true.
        if (isAdjustVisible()) {
            adjustFragment.onRotate((int) angle, duration);
        }

    }


    /**
     * Album mode only. Alpha is restored to 1 because hideGpuView and onGpuViewGone hide the view
     * through alpha 0.
     */
    private void showGpuView() {
        if (isFromAlbum) {
            if (engineView != null) {
                Logger.e("gpuimage visible");

                ((View) engineView).setVisibility(View.VISIBLE);
                ((View) engineView).setAlpha(1.0f);
            }
        }
    }


    /**
     * The view is hidden by alpha rather than visibility, so it stays in the layout. gpuLoaded is
     * reset but gpuVisible is left as is.
     */
    public void hideGpuView() {
        if (isFromAlbum) {
            if (engineView != null) {
                gpuLoaded = false;
                ((View) engineView).setAlpha(0.0f);
            }

        }
    }


    /**
     * Order matters here. The shared AppSettings.lastBitmap is recycled first, then the exit
     * listener runs, then the flags and the surface are cleared. Anything else holding lastBitmap
     * must check isRecycled() after this. The cast needs engineView to also be a GLTextureBase, or
     * it throws ClassCastException.
     */
    public void onGpuViewGone() {

        if (isFromAlbum) {
            if (engineView != null) {
                Logger.e("nori gpuimage gone");
                if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                    AppSettings.lastBitmap.recycle();
                }

                if (exitListener != null) {
                    exitListener.onFinish();
                }

                gpuLoaded = false;
                gpuVisible = false;
                ((GLTextureBase) engineView).clearSurface();
                ((View) engineView).setAlpha(0.0f);

                // The switch to SAVED mode happens only while the hint text is showing. Otherwise
                // the mode is left unchanged.
                if (hintText2 != null && hintText2.getVisibility() == View.VISIBLE) {
                    setEditMode(EditMode.SAVED);
                }
            }
        }

    }


    /**
     * Unlike the show and hide paths, release does not depend on isFromAlbum.
     */
    public void releaseGpuImage() {
        if (engineView != null) {
            Logger.e("nori gpuimage releaseGPUImage");
            engineView.release();
        }
    }


    /**
     * With set true, this fragment becomes the ripple listener of every RippleConstraintLayout in
     * the three scroll rows and the bottom bar. With false, those listeners are cleared. Other
     * child types are skipped.
     */
    private void setRippleListeners(boolean set) {
        if (beautyScroll2 != null) {
            if (beautyScroll2.getChildAt(0) != null) {
                // Only the scroll view's first child is searched, and it must be a ViewGroup or
                // the cast throws. Nested children deeper than one level are not reached.
                for (int i = 0; i < ((ViewGroup) beautyScroll2.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) beautyScroll2.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }
                    }
                }
            }
        }

        if (bottomScroll != null) {
            if (bottomScroll.getChildAt(0) != null) {
                for (int i = 0; i < ((ViewGroup) bottomScroll.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) bottomScroll.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }
                    }
                }
            }
        }

        if (beautyScroll != null) {
            if (beautyScroll.getChildAt(0) != null) {
                for (int i = 0; i < ((ViewGroup) beautyScroll.getChildAt(0)).getChildCount(); i++) {
                    View view = ((ViewGroup) beautyScroll.getChildAt(0)).getChildAt(i);
                    if (view != null) {
                        if (set) {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                            }
                        } else {
                            if (view instanceof RippleConstraintLayout) {
                                ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                            }
                        }


                    }
                }
            }
        }

        if (bottomBarLayout != null) {
            for (int i = 0; i < bottomBarLayout.getChildCount(); i++) {
                View view = bottomBarLayout.getChildAt(i);
                if (view != null) {
                    if (set) {
                        if (view instanceof RippleConstraintLayout) {
                            ((RippleConstraintLayout) view).setOnClickRippleListener(this);
                        }
                    } else {
                        if (view instanceof RippleConstraintLayout) {
                            ((RippleConstraintLayout) view).setOnClickRippleListener(null);
                        }
                    }
                }
            }
        }

        // The left arrow is enabled exactly when the listeners are attached.
        if (arrowLeftImage != null) {
            arrowLeftImage.setEnabled(set);
        }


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
            View bg =  containerLayout.findViewById(R.id.bg_video);
            ConstraintLayout widgetGuideViewLayout = (ConstraintLayout)containerLayout.findViewById(R.id.ly_guide_video);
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
                if (stickerFragment.toggleSort()) return true;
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
                                com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager.setViewSize((int) date.getContentWidth(), (int) date.getContentHeight(), logoView);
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
                        engineView.setShader(new ShaderFilter(new FilterBase()));

                    overlayView.setVisibility(View.INVISIBLE);

                    setSliderVisible(false);

                    findFilterFragment().remove();

                }

                // With nothing to save, onGpuViewGone is called as the filter closes.
                if (!hasUnsavedChanges) {
                    onGpuViewGone();
                }

            } else if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE
                    && (adjustPanel == null || adjustPanel.getVisibility() != View.VISIBLE)) {
                // The beauty/body menu stands over the edit menu and closes first: showEditPanel
                // does nothing while it shows.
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
                    // With unsaved edits the prompt takes the press: save, or drop them and leave.
                    showSaveDialog2(false);
                    return true;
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



    private void applyShader() {
        if (engineView != null) {
            engineView.setShader(new ShaderFilter(new FilterBase()));
        }
    }


    /**
     * Reads only the header, without allocating pixels. It returns true if either side is exactly
     * 512. If the file cannot be decoded, neither side reads as 512, so it returns false.
     */
    protected boolean isImage512(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth == 512 || options.outHeight == 512) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Caps the longer side for large images, scaling by the width when the width is over the limit
     * and by the height otherwise. With the default limit of 3000 the target is 3000 * 0.703125 =
     * 2109, so a 4000x3000 bitmap becomes 2109x1581.75, trimmed to 2108x1580. Images within the
     * limit are returned as they are. When resizing happens, the passed bitmap is recycled, so
     * callers must use only the returned one.
     */
    private Bitmap resizeToLimit(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        // Resize image
        int size = EngineConfig.maxImageSize == 0 ? 3000 : EngineConfig.maxImageSize;
        int originW = bitmap.getWidth();
        int originH = bitmap.getHeight();
        if (originW > size || originH > size) {
            int max = 0;

            max = (int) (size * 0.703125f);
            float scale = 0;
            float newW = 0, newH = 0;
            if (originW > size) {
                scale = max / (float) originW;
            } else {
                scale = max / (float) originH;
            }
            newW = originW * scale;
            newH = originH * scale;

            Logger.e("GGGG checkNResizeBitmap resized bitmap before " + originW + " " + originH + " after : " + newW + " " + newH);
            // The pixels are copied into the native object before the Java bitmap is recycled, so
            // peak heap use holds only one copy.
            ImageNativeLibrary imageNativeLibrary = new ImageNativeLibrary(bitmap);
            bitmap.recycle();
            bitmap = null;
            MemoryUtil.release();
            // Odd sides are dropped by one pixel so that both sides stay even, the same rule
            // setEditImageFromUri enforces afterwards.
            int sc_max_w = (int) newW;
            if (sc_max_w % 2 == 1) {
                sc_max_w = sc_max_w - 1;
            }
            int sc_max_h = (int) newH;
            if (sc_max_h % 2 == 1) {
                sc_max_h = sc_max_h - 1;
            }
            imageNativeLibrary.resize(sc_max_w, sc_max_h, ImageNativeLibrary.InterpolationMode.BilinearInterpolation);
            bitmap = imageNativeLibrary.getBitmap();
            Logger.e("GGGG checkNResizeBitmap resized bitmap result " + (bitmap != null));
        }

        return bitmap;
    }


    //rotate degree
    private int getExifRotation(ExifInterface exifInterface) throws IOException {
        // Get rotate degree of original image

        int degree = 0;
        // A missing tag reads as NORMAL. Mirrored or transposed orientations fall through the
        // switch and give 0, so they are left unrotated.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                        ExifInterface.ORIENTATION_NORMAL);

        switch (orientation){
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }



    /**
     * Detaches instead of showing anything when the bitmap is null or recycled, when there is no
     * output uri, or when the output image has a 512 side. Only the bitmap's size is kept here, in
     * cropRectCopy.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            detachFragment();
            return;
        }

        if (AppSettings.outputUri == null) {
            detachFragment();
            return;
        }
        if (isImage512(AppSettings.outputUri.getPath())) {
            detachFragment();
            return;
        } else {
            cropRectCopy = new int[2];
            cropRectCopy[0] = bitmap.getWidth();
            cropRectCopy[1] = bitmap.getHeight();
            canSetImage = true;
            isEditReady = true;
            if (mIsLayoutComplete)
                animateRotation(overlayScale, false);

            isResized = false;

            dispatchEditAction(currentBeautyIndex);

            // The shared lastBitmap is recycled and cleared only after the action is dispatched.
            // Code after this point must not expect it to hold an image.
            if (AppSettings.lastBitmap != null) {
                if (!AppSettings.lastBitmap.isRecycled())
                    AppSettings.lastBitmap.recycle();
                AppSettings.lastBitmap = null;
            }

        }
    }


    private void reloadImage() {
        loadImage(null);
    }

    /**
     * Does nothing unless the image comes from the album. Detaches when there is no output uri or
     * the layout is not complete yet.
     */
    private void loadImage(final LoadCallback callback) {

        if (!isFromAlbum) {
            return;
        }

        if (exitListener != null)
            exitListener.onStart3();

        if (AppSettings.outputUri != null && mIsLayoutComplete) {
            // Only the newest load may deliver a result, so any running load is disposed first.
            if (loadTask != null && !loadTask.isDisposed()) {
                Logger.e("from extern exist task cancel try : ");
                loadTask.dispose();
            }

            if (isImage512(AppSettings.outputUri.getPath())) {
                detachFragment();
                return;
            } else {
                Logger.e("from extern");
                loadTask = new DisposableObserver() {
                    @Override
                    public void onNext(Object aBoolean) {
                        handleResult((Boolean) aBoolean);
                    }

                    public void handleResult(Boolean aBoolean) {
                        Logger.e("roakkk interval" + " onNext " + aBoolean + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()) + " " + isDisposed());

                        // The result arrives on the main thread after a background decode. The
                        // fragment may have been detached in the meantime.
                        if (isDetached()) {
                            return;
                        }

                        // False means the decode failed or was cancelled. The content is hidden,
                        // and the callback hears onFailure rather than onSuccess.
                        if (!aBoolean) {
                            hideContentView();

                            // Notify
                            if (getActivity() != null) {
                                showToast(true, getString(R.string.fail_load_external_picture));
                            }

                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);

                            if (callback != null)
                                callback.onFailure();
                            return;
                        }
                        Logger.e("");
                        checkBitmapSize();

                        if (!isFromAlbum) {
                            setEditUri(AppSettings.outputUri);
                        } else {
                            // The image is handed to the engine only once the GPU side is ready
                            // and has not yet been loaded. A messageHandler is passed only while a
                            // save is in progress.
                            if (gpuReady && !gpuLoaded) {
                                if (AppSettings.isSaving)
                                    engineView.applyImage(AppSettings.lastBitmap, messageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                                else
                                    engineView.applyImage(AppSettings.lastBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);

                            }
                            // Keeps an existing cropRect, and fills it from lastBitmap only the
                            // first time.
                            if (cropRect == null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                cropRect = new int[2];
                                cropRect[0] = AppSettings.lastBitmap.getWidth();
                                cropRect[1] = AppSettings.lastBitmap.getHeight();
                            }
                            gpuVisible = true;
                        }

                        if (callback != null)
                            callback.onSuccess();

                    }

                    // Errors are dropped here; setEditImageFromUri catches its own exceptions and
                    // reports them as false instead.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        Logger.e("roakkk interval" + " onComplete " + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()) + " " + isDisposed());

                    }
                };

                if (callback != null && !isFromAlbum) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                }


                // Decoding runs on a background scheduler and the result is observed on the main
                // thread. The task is passed in so the decode can stop between steps once it is
                // disposed.
                Observable.create((ObservableOnSubscribe<Boolean>) e -> {
                    if (loadTask != null) {
                        if (!loadTask.isDisposed()) {
                            e.onNext(Boolean.valueOf(setEditImageFromUri(loadTask)));
                            e.onComplete();
                        }
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadTask);
                return;
            }
        } else {
            detachFragment();
            return;
        }

    }


    /**
     * Decodes the image at tempFilePath if one is set, otherwise at the output uri, into
     * AppSettings.lastBitmap. Returns false on any exception or on cancellation. Cancellation is
     * checked after each costly step, and the bitmaps made so far are recycled.
     */
    private boolean setEditImageFromUri(DisposableObserver disposable) {
        try {

            // The previous bitmap is recycled to free memory before decoding. The field still
            // refers to it until it is reassigned below.
            if (AppSettings.lastBitmap != null) {
                if (!AppSettings.lastBitmap.isRecycled())
                    AppSettings.lastBitmap.recycle();
            }

            InputStream inputStream;
            Logger.e("setEditImgFromUri pre : " + AppSettings.outputUri + " " + AppSettings.tempFilePath);
            if (AppSettings.tempFilePath != null) {
                inputStream = new FileInputStream(AppSettings.tempFilePath);
            } else {
                inputStream = (getActivity()).getContentResolver().openInputStream(AppSettings.outputUri);
            }
            if (disposable != null && disposable.isDisposed()) {
                if (inputStream != null)
                    inputStream.close();
                return false;
            }
            // The first pass reads only the bounds. It consumes the stream, so a second stream is
            // opened for the real decode.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null)
                inputStream.close();

            InputStream inputStream2;
            Logger.e("setEditImgFromUri pre : " + options.outWidth + " " + options.outHeight + " " + EngineConfig.maxImageSize);
            if (AppSettings.tempFilePath != null) {
                inputStream2 = new FileInputStream(AppSettings.tempFilePath);
            } else {
                inputStream2 = (getActivity()).getContentResolver().openInputStream(AppSettings.outputUri);
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inMutable = true;
            options2.inPreferQualityOverSpeed = true;
            int size = EngineConfig.maxImageSize == 0 ? 4000 : EngineConfig.maxImageSize;

            // Here the default limit is 4000, not 3000 as in resizeToLimit. A 6000x4000 image is
            // decoded at 3000x2000 and then passes resizeToLimit unchanged.
            if (options.outWidth >= size || options.outHeight >= size) {
                Logger.e("setEditImgFromUri sampling 2 : " + options.outWidth + " " + options.outHeight + " " + EngineConfig.maxImageSize);
                options2.inSampleSize = 2;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream2, null, options2);
            if (inputStream2 != null)
                inputStream2.close();

            if (disposable != null && disposable.isDisposed()) {
                if (bitmap != null)
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                return false;
            }

            // Resize image
            Bitmap resizedBitmap = resizeToLimit(bitmap);

            // Trims an odd side by one pixel, for example 1581 to 1580, without any other scaling.
            if (resizedBitmap.getWidth() % 2 != 0 || resizedBitmap.getHeight() % 2 != 0) {
                Logger.e("setEditImgFromUri size % 2 is not , resizing");
                resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, resizedBitmap.getWidth() - resizedBitmap.getWidth() % 2, resizedBitmap.getHeight() - resizedBitmap.getHeight() % 2, false);
            }

            if (disposable != null && disposable.isDisposed()) {
                if (bitmap != null)
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                if (resizedBitmap != null)
                    if (!resizedBitmap.isRecycled())
                        resizedBitmap.recycle();
                MemoryUtil.release();
                return false;
            }

            // Rotation is applied after resizing, so the native rotate works on the smaller image.
            // If the Exif data cannot be read, the unrotated image is kept.
            try {
                Logger.e("setEditImgFromUri post : " + resizedBitmap.getWidth() + " " + resizedBitmap.getHeight());
                ExifInterface exifInterface;
                if (AppSettings.tempFilePath != null) {
                    exifInterface = new ExifInterface(AppSettings.tempFilePath);
                } else {
                    exifInterface = new ExifInterface(AppSettings.outputUri.getPath());
                }
                int degree = getExifRotation(exifInterface);

                if (degree != 0) {
                    ImageNativeLibrary nativeLibrary = new ImageNativeLibrary(resizedBitmap);
                    resizedBitmap.recycle();
                    resizedBitmap = null;
                    MemoryUtil.release();
                    switch (degree) {
                        case 90:
                            nativeLibrary.rotate90();
                            break;
                        case 180:
                            nativeLibrary.rotate180();
                            break;
                        case 270:
                            nativeLibrary.rotate270();
                            break;
                    }
                    AppSettings.lastBitmap = nativeLibrary.getBitmap();
                } else {
                    AppSettings.lastBitmap = resizedBitmap;
                }

            } catch (IOException e) {
                AppSettings.lastBitmap = resizedBitmap;
                e.printStackTrace();
            }

            return true;
        } catch (Exception e) {
            Logger.e("setEditImgFromUri error :" + e.getLocalizedMessage() + " ");

            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns false and detaches for a null uri or an image with a 512 side. Before layout
     * completes, the uri is only stored in pendingUri and true is returned.
     */
    public boolean setImageUri(Uri uri) {
        if (uri == null) {
            detachFragment();
            return false;
        }

        // Pending set image operator
        if (!mIsLayoutComplete) {
            pendingUri = uri;
        } else {
            AppSettings.outputUri = uri;
            if (isImage512(uri.getPath())) {
                detachFragment();
                return false;
            } else {
                // Stays false until setBitmap accepts a new image.
                canSetImage = false;
                if (AppSettings.isEditMode) {
                    Logger.e("from collage");
                    loadEditImage(uri);
                } else {
                    // As in loadImage, a newer request cancels the one still running.
                    if (setImageTask != null && !setImageTask.isDisposed()) {
                        Logger.e("setImage cancel try : ");
                        setImageTask.dispose();
                    }

                    setImageTask = new DisposableObserver() {
                        @Override
                        public void onNext(Object aBoolean) {
                            handleResult((Boolean) aBoolean);
                        }

                        public void handleResult(Boolean aBoolean) {
                            Logger.e("roakkk setImage" + " onNext " + aBoolean + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()) + " " + isDisposed());
                            if (isDetached()) {
                                return;
                            }

                            if (!aBoolean) {
                                hideContentView();

                                // Notify
                                if (getActivity() != null) {
                                    showToast(true, getString(R.string.fail_load_external_picture));
                                }

                                if (progressBar != null)
                                    progressBar.setVisibility(View.INVISIBLE);
                                return;
                            }

                            Logger.e("");
                            checkBitmapSize();

                            if (!isFromAlbum) {
                                setEditUri(AppSettings.outputUri);
                            }
                            else {
                                if (gpuReady && !gpuLoaded) {
                                    if (AppSettings.isSaving)
                                        engineView.applyImage(AppSettings.lastBitmap, messageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                                    else
                                        engineView.applyImage(AppSettings.lastBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                                }
                                if (cropRect == null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
                                    cropRect = new int[2];
                                    cropRect[0] = AppSettings.lastBitmap.getWidth();
                                    cropRect[1] = AppSettings.lastBitmap.getHeight();
                                }
                                gpuVisible = true;
                                selectNavFromState();
                            }

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {
                            Logger.e("roakkk setImage" + " onComplete " + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()) + " " + isDisposed());

                        }
                    };



                    Observable.create((ObservableOnSubscribe<Object>) e -> {
                        emitSetImageResult(e);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(setImageTask);
                }
            }
        }

        return true;
    }


    /**
     * Emits nothing if the task is already disposed, so the observer then receives neither onNext
     * nor onComplete.
     */
    private void emitSetImageResult(ObservableEmitter emitter) throws Exception {
        if (setImageTask != null) {
            if (setImageTask.isDisposed()) {
                return;
            }
            emitter.onNext(Boolean.valueOf(setEditImageFromUri(setImageTask)));
            emitter.onComplete();
        }
    }



    public boolean isFilterLoaded() {
        return filterLoaded;
    }

    private void loadEditImage(Uri uri) {

        try {

            SimpleTarget target = new SimpleTarget<Bitmap>(512, 512) {
                @Override
                public void onResourceReady(Bitmap resource, Transition transition) {
                    onBitmapReady(resource, transition);
                };
                public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if(bitmap != null){
                        AppSettings.lastBitmap = bitmap;
                        setEditUri(uri);
                    } else {
                        hideContentView();
                        if(progressBar!=null)
                            progressBar.setVisibility(View.INVISIBLE);
                    }

                }
            };

            GlideApp.with(getActivity()).asBitmap().load(uri).apply(new RequestOptions().skipMemoryCache(true))
                    .into(target);
        } catch (Exception e) {
            Logger.e("setEditImgFromUri error :" + e.getLocalizedMessage() + " ");
            e.printStackTrace();
        }



    }

    private void setEditUri(Uri uri) {
        this.editUri = uri;
        AppSettings.editImageReady = true;
        isEditReady = true;
        pendingRefresh = false;
        applyBitmap(AppSettings.lastBitmap);
        if (cropRect == null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            cropRect = new int[2];
            cropRect[0] = AppSettings.lastBitmap.getWidth();
            cropRect[1] = AppSettings.lastBitmap.getHeight();
        }
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        canSetImage = true;
        MemoryUtil.release();
    }

    private void applyBitmap(Bitmap newBitmap) {
        if (newBitmap == null || newBitmap.isRecycled()) {
            detachFragment();
        } else {
            if (gpuReady && !gpuLoaded) {
                Logger.e("gpuimage set data imme");
                if(engineView!=null) {
                    gpuLoaded = true;
                    if(AppSettings.isSaving)
                        engineView.applyImage(newBitmap, messageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                    else
                        engineView.applyImage(newBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);

                    if(!isFromAlbum) {
                        ((View) engineView).setAlpha(1f);
                        ((View) engineView).startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_in));
                    }
                }


                if(progressBar!=null)
                    progressBar.setVisibility(View.GONE);

            }
            animateRotation(overlayScale, false);

            if(!autoHideEnabled) {
                if(progressBar!=null)
                    progressBar.setVisibility(View.INVISIBLE);
            }

            selectNavFromState();
        }
    }











    private FilterFragment findFilterFragment() {
        FilterFragment filterFragment = null;
        try {
            filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("frag_filter");
        } catch (Exception e) {

        }
        return filterFragment;
    }



    protected boolean isAdjustVisible() {
        if(!isFragmentReady())
            return false;
        return adjustFragment != null && (adjustFragment.isVisible() || adjustActive);
    }


    protected boolean isLogoVisible() {
        if(!isFragmentReady())
            return false;
        return logoFragment != null && (logoFragment.isVisible() || isLogoApplied);
    }


    protected boolean isStickerVisible() {
        if(!isFragmentReady())
            return false;
        return stickerFragment != null && (stickerFragment.isVisible() || isPaused);
    }



    public FragmentAbs findMaleAbsFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_male_abs");
    }


    public FragmentAbs findFemaleAbsFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_female_abs");
    }


    public FragmentAbs findChestFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_chest");
    }


    public FragmentAbs findFemaleBreastFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_female_breast");
    }


    public FragmentBreast findBreastFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentBreast) getChildFragmentManager().findFragmentByTag("frag_breast");
    }


    public FragmentFaceLift findFaceLiftFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentFaceLift) getChildFragmentManager().findFragmentByTag("frag_facelift");
    }


    public FragmentNose findNoseFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentNose) getChildFragmentManager().findFragmentByTag("frag_nose");
    }


    public FragmentEye findEyeFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentEye) getChildFragmentManager().findFragmentByTag("frag_eye");
    }


    public FragmentDarkCircle findDarkCircleFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentDarkCircle) getChildFragmentManager().findFragmentByTag("frag_darkcircle");
    }


    public FragmentSkintone findSkintoneFragment() {
        if(!isFragmentReady())
            return null;
        FragmentSkintone skintone = (FragmentSkintone) getChildFragmentManager().findFragmentByTag("frag_skintone");
        if (skintone == null) skintone = (FragmentSkintone) getChildFragmentManager().findFragmentByTag("frag_white_skintone");
        return skintone;
    }

    public FragmentSmile findSmileFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentSmile) getChildFragmentManager().findFragmentByTag("frag_smile");
    }


    public FragmentBlur findBlurFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentBlur) getChildFragmentManager().findFragmentByTag("frag_blur");
    }


    public FragmentAutoBeauty findAutoBeautyFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAutoBeauty) getChildFragmentManager().findFragmentByTag("frag_autobeauty");
    }


    public FragmentWaist findWaistFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentWaist) getChildFragmentManager().findFragmentByTag("frag_waist");
    }


    public FragmentPelvis findPelvisFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentPelvis) getChildFragmentManager().findFragmentByTag("frag_pelvis");
    }


    public FragmentSpring findSpringFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentSpring) getChildFragmentManager().findFragmentByTag("frag_spring");
    }


    public FragmentRotate findRotateFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentRotate) getChildFragmentManager().findFragmentByTag("frag_rotate");
    }


    public FragmentCrop findCropFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentCrop) getChildFragmentManager().findFragmentByTag("frag_crop");
    }


    public FragmentMosaic findMosaicFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentMosaic) getChildFragmentManager().findFragmentByTag("frag_mosaic");
    }


    public FragmentTilt findTiltFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentTilt) getChildFragmentManager().findFragmentByTag("frag_tilt");
    }


    private boolean isFragmentReady() {
        return getContext() != null && isAdded();
    }

    private void layoutBottomBars() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        int btnBottomWidth = (int) layoutHelper.jpToPx(width / 6.45f);
        int mTextPad = (int)layoutHelper.getDimenPx(R.dimen.bottom_btn_margin_tb);
        int leftPadding = (int)layoutHelper.getDimenPx(R.dimen.fragment_edit_ad_margin_left);
        int rightPadding = (int)layoutHelper.getDimenPx(R.dimen.fragment_edit_ad_margin_right);
        int wrapperPadding = (int)layoutHelper.getDimenPx(R.dimen.fragment_edit_bottom_scroll_wrapper);
        int bottomPadding = (int)layoutHelper.getDimenPx(R.dimen.fragment_edit_ad_margin_bottom);
        adBoxBeautyLayout.setPadding(leftPadding, adBoxBeautyLayout.getPaddingTop(), rightPadding, adBoxBeautyLayout.getPaddingBottom());
        CameraLayoutManager.setViewWidth(btnBottomWidth + leftPadding + rightPadding, adBoxBeautyLayout);

        if (layoutHelper.isScaled()) {
            final int iconSize = (int) layoutHelper.getDimenPx(R.dimen.fragment_edit_ad_size);

            CameraLayoutManager.setViewSize(iconSize, iconSize, adIconView);
            if (adIconView != null) {
                ((ConstraintLayout.LayoutParams) adIconView.getLayoutParams()).bottomMargin = bottomPadding;
            }

            CameraLayoutManager.setViewSize(iconSize, iconSize, adIconBeautyView);
            View wrapperBeauty = beautyScroll2.findViewById(R.id.layout_beauty_bottom_scroll_wrapper);
            wrapperBeauty.setPadding(wrapperPadding, wrapperBeauty.getPaddingTop(), wrapperPadding, wrapperBeauty.getPaddingBottom());
            View wrapperBody = bottomScroll.findViewById(R.id.layout_body_bottom_scroll_wrapper);
            wrapperBody.setPadding(wrapperPadding, wrapperBody.getPaddingTop(), wrapperPadding, wrapperBody.getPaddingBottom());

            if (adIconBeautyView != null) {
                ((ConstraintLayout.LayoutParams) adIconBeautyView.getLayoutParams()).bottomMargin = bottomPadding;
            }

            View tmLeftShadowLayouyLeft = adjustPanel.findViewById(R.id.v_shadow_beauty_left);
            CameraLayoutManager.setViewWidths((int) layoutHelper.getDimenPx(R.dimen.fragment_edit_beauty_bottom_menu_shadow_width),
                    new View[]{});
        }

        layoutHelper.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, btnEditBeauty, btnEditFilter, btnEditBody, btnEditSticker, btnEditEdit);

        btnBottomWidth = (int) layoutHelper.jpToPx(width / 5.75f);
        CameraLayoutManager.setViewWidths(btnBottomWidth, new View[]{});
        layoutHelper.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, autoBeautyLabel, rotateLabel, mosaicLabel, leftLabel, beautyLabelK, beautyLabelL, beautyLabelAp);

        for (int i = 0; i < ((ViewGroup) beautyScroll.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) beautyScroll.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
        autoBeautyLabel.setPadding(autoBeautyLabel.getPaddingLeft(), mTextPad, autoBeautyLabel.getPaddingRight(), mTextPad);
        rotateLabel.setPadding(rotateLabel.getPaddingLeft(), mTextPad, rotateLabel.getPaddingRight(), mTextPad);
        mosaicLabel.setPadding(mosaicLabel.getPaddingLeft(), mTextPad, mosaicLabel.getPaddingRight(), mTextPad);
        beautyLabelAp.setPadding(beautyLabelAp.getPaddingLeft(), mTextPad, beautyLabelAp.getPaddingRight(), mTextPad);
        beautyLabelK.setPadding(beautyLabelK.getPaddingLeft(), mTextPad, beautyLabelK.getPaddingRight(), mTextPad);
        beautyLabelL.setPadding(beautyLabelL.getPaddingLeft(), mTextPad, beautyLabelL.getPaddingRight(), mTextPad);
        leftLabel.setPadding(leftLabel.getPaddingLeft(), mTextPad, leftLabel.getPaddingRight(), mTextPad);
		btnBottomWidth = (int) layoutHelper.jpToPx((width - wrapperPadding * 2)/ 6.25f);
        CameraLayoutManager.setViewWidths(btnBottomWidth, new View[]{});
        layoutHelper.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, armTab, autoBeautyLabel2, beautyLabelW, autoBeautyLabel3, beautyLabelV, actionText, backTab, beautyLabelAa, beautyLabelU,
                beautyLabelY, beautyLabelO, beautyLabelN, beautyLabelP, beautyLabelT, beautyLabelF,beautyLabelQ, beautyLabelH, waistLabel, beautyLabelS, beautyLabelD);

        for (int i = 0; i < ((ViewGroup) beautyScroll2.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) beautyScroll2.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
        for (int i = 0; i < ((ViewGroup) bottomScroll.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) bottomScroll.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
    }


    private void selectNavFromState() {
        if (adShowing) {
            return;
        }

        if ((AppSettings.lastBitmap != null && engineView != null && gpuVisible && canSetImage) || (!autoHideEnabled && gpuReady && gpuLoaded)) {
            adShowing = true;
        } else if (useWhiteBackground) {
            if (overlayView != null) {
                overlayView.setBackgroundColor(Color.WHITE);
            } else {
                return;
            }
        } else {
            return;
        }

        if (backgroundColorTag != null) {
            String[] arrTag = backgroundColorTag.split(" ");

            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            switch (arrTag[0]) {

                case "nav_default_edit":
                    beautyPanel.setVisibility(View.VISIBLE);
                    setDefaultEditMode(true);
                    break;

                case "nav_face_edit":
                    setBeautyMode(true, true);
                    onClickRipple(btnEditBeauty);
                    break;

                case "nav_body_edit":
                    setBeautyMode(true, false);
                    onClickRipple(btnEditBody);
                    break;

                case "nav_filter":
                    onClickRipple(btnEditFilter);
                    break;

                case "nav_decoration":
                    onClickRipple(btnEditSticker);
                    break;

                default:
                    break;
            }

            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            try {
                AnalyticsTracker.getInstance(getContext()).logEvent("Share_edit", "Share", "edit", arrTag[0]);
            } catch (Exception e) {
            }

        }
    }


    // Opens the tool for a navigation code; when the tool panel is not shown, opens the menu instead.
    // The code is followed once; a later picture (the album's next photo) only gets the bar back.
    private void dispatchEditAction(int pos) {
        if (isNavigating) {
            showBottomBar();
            return;
        }
        switch (pos) {
            case 200:
                isNavigating = true;
                openFilterPanel();
                showBottomBar();
                break;

            case 100:
                isNavigating = true;
                onClickView(btnEditBeauty);
                showBottomBar();
                break;

            case 101:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openFaceLiftPanel();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 102:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openBlemishPanel();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 103:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openSpringPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 104:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openFemaleAbsPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 105:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openMaleAbsPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 106:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openWaistPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 107:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    Logger.e("NAVI_BEAUTY_SOFTENING enterSkinSmoothing");
                    isNavigating = true;
                    enterSkinSmoothing();
                } else {
                    Logger.e("NAVI_BEAUTY_SOFTENING onClickView");
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 108:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    isFromSmooth = true;
                    openFaceLiftPanel();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 109:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openPelvisPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 110:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openNosePanel();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 111:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openWhiteningPanel();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 112:
                isNavigating = true;
                onClickView(btnEditBody);
                showBottomBar();
                break;

            case 113:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openSexyPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 114:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openPecsPanel();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 115:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openEditFragment("frag_skintone", false);
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 116:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openEditFragment("frag_white_skintone", false);
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            default:
                break;
        }
    }


    public void showBottomBar() {
        if (bottomBarLayout != null) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }


    public void setSliderVisible(boolean show) {
        if (show) {
            if (layoutSb != null) {
                layoutSb.setVisibility(View.VISIBLE);
            }
            if (btnTitleRandom != null) {
                btnTitleRandom.setVisibility(View.VISIBLE);
            }
            if (afterImage != null) {
                afterImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (layoutSb != null) {
                layoutSb.setVisibility(View.GONE);
            }
            if (btnTitleRandom != null) {
                btnTitleRandom.setVisibility(View.GONE);
            }
            if (afterImage != null) {
                afterImage.setVisibility(View.GONE);
            }
            setValueVisible(false);
            seekbarBeauty.setValue(0.0, false);
        }
    }


    public void setValueVisible(boolean show) {
        if (!show) {
            beautyTextView.setVisibility(View.GONE);
            seekbarBeauty.setVisibility(View.GONE);
        } else {
            beautyTextView.setVisibility(View.VISIBLE);
            seekbarBeauty.setVisibility(View.VISIBLE);
        }
    }


    private void sendSaveAnalytics(String method) {
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Save", "Edit", "Save", method);
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }
    }


    private void sendBackAnalytics(String method) {
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Back", "Edit", "Back", method,
                    "Value1", isFromAlbum ? "2" : "Unknown");
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }
    }


    public void setLocked(boolean busy) {
        this.busy = busy;
    }


    public void emitDecodedImage(ActionListener exitListener) {
        this.exitListener = exitListener;
    }


    private void setSmallImageMode(boolean isSmall) {
        if (isSmall) {
            if (!isSmallBitmap) {
                return;
            }

            if (leftLabel != null) {
                leftLabel.setVisibility(View.GONE);
            }

            if (mosaicLabel != null) {
                mosaicLabel.setVisibility(View.GONE);
            }

            if (layoutHelper != null) {
                CameraLayoutManager.setViewWidths((int) layoutHelper.jpToPx(AppSettings.screenSize.x / 4.25f), new View[]{});
            }
        } else {
            if (leftLabel != null) {
                leftLabel.setVisibility(View.VISIBLE);
            }

            if (mosaicLabel != null) {
                mosaicLabel.setVisibility(View.VISIBLE);
            }

            if (layoutHelper != null) {
                CameraLayoutManager.setViewWidths((int) layoutHelper.jpToPx(AppSettings.screenSize.x / 5.75f), new View[]{});
            }
        }

        if (hasLogo || isSmall || isDimmed) {
            setDimmed(true);
        } else {
            setDimmed(false);
        }
    }


    private void setDimmed(final boolean isDimmed) {
        if (logoView != null) {

            logoView.setImageBitmap(null);
            logoView.setVisibility(View.INVISIBLE);
        }

        if (beautyLabelL != null) {
            beautyLabelL.setAlpha(isDimmed ? 0.3f : 1.0f);
        }

        setPreviewVisibility(isDimmed ? View.INVISIBLE : View.VISIBLE);

        if (logoController != null && isDimmed) {
            logoController.getSaveInfo().setTagged(false);
        }

        this.isDimmed = isDimmed;
    }


    public void setPreviewVisibility(int visibility) {
        if (logoView != null) {
            logoView.setVisibility(visibility);
        }
    }


    private void checkBitmapSize() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (AppSettings.lastBitmap.getWidth() < 200 || AppSettings.lastBitmap.getHeight() < 200) {
            isSmallBitmap = true;
        } else {
            isSmallBitmap = false;
        }

        setSmallImageMode(isSmallBitmap);
    }



    public void loadMenuConfig() {
        if (getContext() == null) {
            return;
        }

        try {
            String beautyMenuStr = "{ \"version\": 1, \"beautyMenuMap\": [ { \"name\": \"auto_beauty\" }, { \"name\": \"liquify\" }, { \"name\": \"remove_mean\" }, { \"name\": \"facelift\" }, { \"name\": \"bulge_eye\" }, { \"name\": \"darkcircle\" }, { \"name\": \"smile\" }, { \"name\": \"noselift\" }, { \"name\": \"smoothskin\" }, { \"name\": \"whitenning\" } ] }";
            String bodyMenuStr = "{ \"version\": 1, \"bodyMenuMap\": [ { \"name\": \"sexy\" }, { \"name\": \"waist\" }, { \"name\": \"pelvis\" }, { \"name\": \"spring\" }, { \"name\": \"female_abs\" }, { \"name\": \"male_abs\" }, { \"name\": \"pecs\" } ] }";
            parseBeautyMenu(new JSONObject(beautyMenuStr));
            parseBodyMenu(new JSONObject(bodyMenuStr));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void parseBeautyMenu(JSONObject jsonObject) {
        if (beautyMenuNames == null) {
            beautyMenuNames = new ArrayList<>();
        }

        try {

            String name;
            beautyMenuNames.clear();

            JSONArray arr = jsonObject.getJSONArray("beautyMenuMap");

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);
                name = obj.getString("name");
                beautyMenuNames.add(name);
            }

        } catch (JSONException e) {
            Logger.e("cache parsed 2 " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    private void parseBodyMenu(JSONObject jsonObject) {
        if (bodyMenuNames == null) {
            bodyMenuNames = new ArrayList<>();
        }

        try {

            String name;
            bodyMenuNames.clear();

            JSONArray arr = jsonObject.getJSONArray("bodyMenuMap");

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);
                name = obj.getString("name");
                bodyMenuNames.add(name);
            }

        } catch (JSONException e) {
            Logger.e("cache parsed 2 " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    public void setHintAnimated(boolean show) {
        if (show) {
            if (emptyTextOne != null) {
                emptyTextOne.setVisibility(View.VISIBLE);
                emptyTextOne.bringToFront();
                emptyTextOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            }
        } else {
            if (emptyTextOne != null) {
                emptyTextOne.setVisibility(View.INVISIBLE);
                emptyTextOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
            }
        }
    }


    public boolean isMenuShown() {
        return isBusy;
    }


    protected void showGuideOnce(String key, int videoRes, int textRes) {
        this.guideVideoRes = videoRes;
        this.guideTextRes = textRes;
        if (getPref().getBoolean("isGuide" + key, true)) {
            playGuideVideo(videoRes, textRes);
            getPref().edit().putBoolean("isGuide" + key, false).apply();
        }
    }


    private void playGuideVideo(int videoRes, int textRes) {
        if (videoRes == -1 || textRes == -1) {
            return;
        }

        if (guideLayout == null || guideVideo == null || guideText == null) {
            return;
        }

        ConstraintLayout frameBg = containerLayout.findViewById(R.id.ly_guide_video);
        if (frameBg != null) {
            frameBg.setVisibility(View.VISIBLE);
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.bringToFront();
        Uri uriPath = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoRes);

        guideVideo.setVideoURI(uriPath);
        guideVideo.requestFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            guideVideo.setOnInfoListener((mp, what, extra) -> onVideoInfo(mp, what, extra));
        }

        guideVideo.setOnPreparedListener(mp -> setVideoLooping(mp));
        guideVideo.start();

        guideText.setText(textRes);
    }


    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

            View progress = containerLayout.findViewById(R.id.bg_video);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }


    private static void setVideoLooping(MediaPlayer mp) {
        mp.setLooping(true);
    }


    protected boolean isGuideVisible() {
        return guideLayout != null && guideLayout.getVisibility() == View.VISIBLE;
    }


    private boolean ensureBitmapValid() {
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            return true;
        }
        showToast(true, getString(R.string.error_edit_bitmap_recycle));
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            AppSettings.lastBitmap.recycle();
        }
        AppSettings.lastBitmap = null;

        if (bottomBarLayout2 != null) {
            bottomBarLayout2.setVisibility(View.INVISIBLE);
        }

        if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
            beautyPanel.setVisibility(View.GONE);
        } else if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.GONE);
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair rebuilds the filter panel. The id falls back to -1 when
        // the result carries no "filterId" extra.
        if (requestCode == 1003 && resultCode == 2002) {
            // Cleared before the rebuild. Until it is set again, swipes in the filter fragment do
            // not step between filters.
            filterManager = null;
            initFilterPanel(data.getIntExtra("filterId", -1));
            openEditFragment("frag_filter", false);
        }
    }


    private void applyFilterStrength(int strength) {
        // Read into a local once so the null check and the calls use the same instance.
        CykikSparkleFilter filterEngine = this.filterEngine;
        // Without a filter engine nothing is applied and no CameraModeEvent is posted.
        if (filterEngine != null) {
            filterEngine.setStrength(FileNames.scaleRange(strength, 0.0F, 1.0F));
            EventBus.getInstance().post(new CameraModeEvent());
        }
    }




    private void hideOptionsPanel() {
        try {
            // Only acts while the bottom bar is showing. Any exception thrown while hiding is
            // swallowed, so the menu stays as it was.
            if ((bottomBarLayout != null) && (bottomBarLayout.getVisibility() == View.VISIBLE)) {
                showEditMenu(false);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Linear map of a 0–80 progress onto from..to. For example, from 0 and to 1 give 0.25 at value
     * 20 and 1.0 at 80. Values outside 0–80 are not clamped and land beyond the range.
     */
    protected float progressToValue(int value, float from, float to) {
        return from + (((to - from) * 1.0f) * value) / (80);
    }


    @Override
    public void onStartTrackingTouch(StartPointSeekBar bar) {

    }


    @Override
    public void onStopTrackingTouch(StartPointSeekBar bar) {
    }

    /**
     * Callers (extern requests) may set the image before the view exists; it is loaded here once
     * the layout is complete, and a refresh deferred until then runs now.
     */
    @Override
    protected void onLayoutComplete() {
        super.onLayoutComplete();
        if (pendingUri != null) {
            Uri uri = pendingUri;
            pendingUri = null;
            setImageUri(uri);
        }
        if (deferredShow) {
            deferredShow = false;
            reloadEditor();
        }
    }

    private void setSavedUri(Uri uri) {
        savedUri = uri;
    }

    /** Shows the last confirmed picture again when a tool's result cannot be rendered. */
    private void decodeEditImage(EditMode mode) {
        if (engineView != null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled())
            engineView.setImage(AppSettings.lastBitmap);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        setEditMode(mode);
    }

    /** Leaves the editor without saving: the back path, now that nothing is unsaved. */
    private void discardChanges() {
        onBackPressed();
    }

    private void setBeautyMode(boolean show, boolean face) {
        if (beautyPanel != null)
            beautyPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setDefaultEditMode(boolean show) {
        showEditMenu(show);
    }

    public void setProcessing(boolean processing) {
        AppSettings.isProcessing = processing;
    }

    public void setShareEnabled(boolean enabled) {
        shareEnabled = enabled;
        if (arrowLeftImage != null)
            arrowLeftImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean isEdited() {
        return hasUnsavedChanges;
    }

    /** What the album calls when its pager turns to another picture. */
    public PageChangeListener getPageCallback() {
        return callbackTwo;
    }
}
