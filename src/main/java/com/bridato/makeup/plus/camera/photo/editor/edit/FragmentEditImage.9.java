package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.base.EngineBase.RenderMode;
import com.elvaren.android.engine.filter.DepthEffect;
import com.elvaren.android.engine.filter.EngineRenderer;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.FilterParams;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentStickerEdit;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

/**
 * Editing screen that holds the tool fragments and panels. confirmEdit sends the confirm action to
 * whichever tool is open and writes that tool's result into AppSettings.lastBitmap, the shared
 * working image.
 */
public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {
    private TextView titleText;
    private ScaleTextView beautyTab;
    private ScaleTextView bodyTab;
    private ScaleTextView editTab;
    private ScaleTextView filterTab;
    private ScaleTextView stickerTab;
    private ScaleTextView logoTab;
    private ScaleTextView adjustTab;
    private ScaleTextView cropTab;
    private ScaleTextView rotateTab;
    private ScaleTextView mosaicTab;
    private ScaleTextView tiltTab;
    private ScaleTextView autoTab;
    private ScaleTextView saveTab;
    private DepthEffect depthEffect;
    private ConstraintLayout whiteningPanel;
    private FilterParams filterParams;
    private ConstraintLayout focusingPanel;
    private StartPointSeekBar intensitySeekBar;
    private EngineRenderer engineRender;
    private PointF focusPosition;
    private ConstraintLayout softeningPanel;
    private ConstraintLayout topMenuLayout;
    private ConstraintLayout subMenuLayout;
    private TextView loadingText;
    private TextView hintText;
    private boolean pendingRefresh;
    private String currentMode;
    private boolean isFromAlbum;
    private ProgressBar progressBar;
    private ImageSaver editorBitmapHolder;
    private ImageView logoView;
    private PointF logoOffset;
    private ConstraintLayout bottomBar;
    private boolean busy;
    private View contentView;
    private ImageSurface engineView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private MoveGestureDetector moveGestureDetector;
    private ConstraintLayout rootView;
    private ScaleTextView backTab;
    private View overlayView;
    private CustomHorizontalScrollView beautyScrollView;
    private CustomHorizontalScrollView bodyScrollView;
    private CustomHorizontalScrollView editScrollView;
    private View overlayView2;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout menuContainer;
    private int defaultSize = 120;
    private FragmentLogo logoFragment = null;
    private boolean hasLogo = false;
    /**
     * -1 means no logo is chosen. confirmEdit sets hasLogo to false exactly when this is -1.
     */
    private int logoIndex = -1;
    private FragmentStickerEdit stickerFragment = null;
    private FragmentAdjust adjustFragment = null;
    /**
     * When this is false, confirming the sticker tool does not turn the ripple listeners back on,
     * and the logo choice is not written to AppSettings.
     */
    private boolean autoHideEnabled = true;


    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface OnToggleListener {
        void onResult(boolean isEnable);
    }

    public interface ActionListener {
        void onStart3();

        void onFinish();
    }

    public interface LoadCallback {
        void onStart2();

        void onFinish();
    }

    /**
     * Holds a label and a width/height pair. The values are fixed at construction and there are no
     * setters.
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
     * Pair of ints with no setters, so a new instance is needed to change either value.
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
                reloadFilteredImage();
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
                reloadFilteredImage();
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
                reloadFilteredImage();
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
                reloadFilteredImage();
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
                io.reactivex.Single<Bitmap> result = findFaceLiftFragment().applyEdit(AppSettings.lastBitmap);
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
                                    if (FragmentEditImage.this.findFaceLiftFragment().isLiquifyMode()) {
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
            io.reactivex.Single<Bitmap> result = findSpringFragment().applyEdit();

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
                io.reactivex.Single<Bitmap> result = findNoseFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findEyeFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findBreastFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findBlurFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findDarkCircleFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findSkintoneFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findSmileFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findWaistFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> result = findPelvisFragment().applyEdit(AppSettings.lastBitmap);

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

            io.reactivex.Single<Bitmap> result = findTiltFragment().applyEdit(AppSettings.lastBitmap);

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
            io.reactivex.Single<Bitmap> resultObservable = findCropFragment().applyCrop(AppSettings.lastBitmap);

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

            io.reactivex.Single<Bitmap> result = findRotateFragment().applyEdit(AppSettings.lastBitmap);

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
                                engineView.applyRenderMode(RenderMode.NORMAL, false, false);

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

            io.reactivex.Single<Bitmap> result = findMosaicFragment().applyEdit(AppSettings.lastBitmap);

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

            io.reactivex.Single<Bitmap> result = findAutoBeautyFragment().applyEdit(AppSettings.lastBitmap);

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
            if (stickerFragment.hasStickers()) {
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
                        stickerFragment.drawStickers(can);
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
                        // finishEdit runs on both paths, with or without stickers. The ripple
                        // listeners come back only when autoHideEnabled is set.
                        stickerFragment.finishEdit();
                        if(autoHideEnabled) {
                            setRippleListeners(true);
                        }
                        requestSave();
                    }
                }, engineView.getShader().getParams());
            } else {
                stickerFragment.finishEdit();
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
                reloadFilteredImage();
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
                // top view, this step is skipped.
                FragmentAlbumDetail fragment = (FragmentAlbumDetail)getActivity().getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                if(fragment != null && fragment.getTopView() != null){
                    // The top view, engine view and bottom bar all slide back to y 0 over the same
                    // 250 ms.
                    fragment.getTopView().animate().y(0).setDuration(250).start();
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
            io.reactivex.Single<Bitmap> result = findMaleAbsFragment().applyEdit(AppSettings.lastBitmap);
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

            io.reactivex.Single<Bitmap> result = findFemaleAbsFragment().applyEdit(AppSettings.lastBitmap);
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

            io.reactivex.Single<Bitmap> result = findChestFragment().applyEdit(AppSettings.lastBitmap);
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

            io.reactivex.Single<Bitmap> result = findFemaleBreastFragment().applyEdit(AppSettings.lastBitmap);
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

}
