/*
 * Runs a filter trial screen: sample scene and selfie pictures are written once to app storage,
 * decoded off the main thread, and drawn into a GL image surface using the filter picked in a
 * child filter fragment. init builds the filter engine, gesture detector, image-load observer and
 * filter controller, then starts writing the samples; when that completes, the scene source is
 * selected. Selecting a source sets imageUri and calls loadImageFromUri, which decodes into
 * editBitmap on an io thread and passes it to applyImageToView on the main thread. The
 * controller's callbacks build a ShaderFilter, keep it in shaderFilter and set it on the surface,
 * and horizontal flings step through filters. The progress view also serves as a busy flag: while
 * it is visible, touches and flings are ignored.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.joeware.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.GLTextureBase;
import com.elvaren.android.engine.view.ImageSurface;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.elvaren.base.ui.LetterSpacingTextView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraSessionEvent;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterSetRegistry;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress.CandyCircleProgress;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class FragmentFilterExperience extends CandyFragment {
    public static final String DEFAULT_TAG = "";

    /**
     * File name that writeSampleImages appends to the files-folder drawable directory path when it
     * writes or reuses the scene sample.
     */
    private String sightSampleName = "sample_sight.png";
    private File sightFile;

    private String selfieSampleName = "sample_selfie.png";
    private File selfieFile;

    private ConstraintLayout panelLayout;
    private ConstraintLayout bottomButtons;
    private ScaleImageView randomButton;
    private ScaleImageView cancelButton;
    private ImageSurface glView;

    private TextView sightTab;
    private TextView selfieTab;

    private CandyCircleProgress progressView;
    private TextView toastView;
    private LetterSpacingTextView experienceTitle;
    private FrameLayout filterContainer;
    private FilterController filterManager;

    private ShaderFilter shaderFilter;

    private CykikSparkleFilter filterEngine;
    /**
     * Last source whose file was found; it stays null until the first selection, so the first
     * selectSource call always proceeds.
     */
    private PhotoSource currentSource;

    /**
     * Built in init and subscribed to by loadSampleImages, so it must exist before
     * loadSampleImages runs.
     */
    private CompletableObserver imageLoadObserver;

    /**
     * Writes the sample images to the app's files folder.
     */
    private void writeSampleImages(CompletableEmitter observer) throws Exception {
        // Files go under the app files folder in a drawable subfolder, and each is written only
        // when absent, so later runs reuse the PNGs already on disk and the selfie drawable choice
        // only matters on the first write.
        String sampleDir = getContext().getFilesDir().getAbsolutePath() + "/drawable/";
        File dir = new File(sampleDir);
        File selfieSample = new File(sampleDir + selfieSampleName);
        File sightSample = new File(sampleDir + sightSampleName);

        if(!dir.exists()) {
            dir.mkdirs();
        }

        if(!sightSample.exists()) {
            Bitmap siteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trial_img_scene);
            saveBitmap(sightSample, siteBitmap, Bitmap.CompressFormat.PNG, 100);
        }
        setSightFile(sightSample);

        if (!selfieSample.exists()) {
            Bitmap selfieBitmap = BitmapFactory.decodeResource(getResources(), useDarkSelfieVariant() ? R.drawable.trial_img_selfie_b : R.drawable.trial_img_selfie_w);
            saveBitmap(selfieSample, selfieBitmap, Bitmap.CompressFormat.PNG, 100);
        }
        setSelfieFile(selfieSample);
        // An exception thrown above reaches imageLoadObserver.onError through Completable.create
        // instead of this completion, so no source gets selected in that case.
        observer.onComplete();
    }

    private void loadSampleImages() {
        // Skipped when the fragment has no context, because writing needs the files folder and the
        // resources.
        if (getContext() == null) return;

        // Writing runs on the io scheduler, while the observer's callbacks, including selectSource
        // on completion, run on the main thread.
        Completable.create(observer -> writeSampleImages(observer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageLoadObserver);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_filter_experience;
    }

    public static FragmentFilterExperience newInstance () {
        return new FragmentFilterExperience();
    }

    @Override
    protected void findViews(View rootView) {
        panelLayout = (ConstraintLayout)rootView.findViewById(R.id.panel_layout);
        View body = rootView.findViewById(R.id.layout_bottom);
        // The bottom area and its button row take their heights from AppSettings rather than from
        // the layout XML.
        body.getLayoutParams().height = AppSettings.bottomLayoutHeight;
        bottomButtons = (ConstraintLayout) rootView.findViewById(R.id.layout_bottom_buttons);
        cancelButton = (ScaleImageView) rootView.findViewById(R.id.btn_edit_cancel);
        randomButton = (ScaleImageView) rootView.findViewById(R.id.btn_random_fx);
        sightTab = (TextView) rootView.findViewById(R.id.tv_sight);
        selfieTab = (TextView) rootView.findViewById(R.id.tv_selfie);
        experienceTitle = (LetterSpacingTextView) rootView.findViewById(R.id.tv_filter_experience);
        filterContainer = (FrameLayout) rootView.findViewById(R.id.frame_filter);

        if(experienceTitle != null) {
            experienceTitle.setTextColor(0xff454545);
            experienceTitle.setShadowLayer(0,0,0,Color.TRANSPARENT);
        }
        bottomButtons.getLayoutParams().height = AppSettings.bottomButtonsHeight;

        cancelButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        sightTab.setOnClickListener(this);
        selfieTab.setOnClickListener(this);

        rootView.findViewById(R.id.layout_camera).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the progress view is visible, the event is left unconsumed and the gesture
                // detector never sees it, so no filter change can start during loading.
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    return false;
                } else {

                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            }
        });

        glView = (GLTextureBase) rootView.findViewById(R.id.surfaceView);
        progressView = rootView.findViewById(R.id.pb_save);
        // Visible from the start; applyImageToView hides it once the first image is drawn, and
        // that is what enables touches and flings.
        progressView.setVisibility(View.VISIBLE);
        toastView = rootView.findViewById(R.id.tv_edit_toast);
    }

    private CameraLayoutManager textSizeHelper;
    @Override
    protected void init() {
        // The engine is fetched through getOrCreate and handed pauseGlView as its callback.
        filterEngine = CykikSparkleFilter.Companion.getOrCreate(this::pauseGlView);
        filterEngine.init(getContext());
        gestureDetector = new GestureDetector(
                getActivity(),
                new FlingGestureListener());

        textSizeHelper  = CameraLayoutManager.getInstance2(getContext());
        textSizeHelper.setTextSize(DeviceUtil.getScreenWidth(getContext()), R.dimen.fragment_edit_beauty_tv_move_text_size, new TextView[]{});
        textSizeHelper.setTextSize(DeviceUtil.getScreenWidth(getContext()), R.dimen.di_11, new TextView[]{});

        // Completion selects the scene source, which starts the first image decode; errors are
        // only logged, so the progress view stays up.
        imageLoadObserver = new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.d("imageLoadObserver onSubscribe");
            }

            @Override
            public void onComplete() {
                Logger.d("imageLoadObserver onComplete");
                selectSource(PhotoSource.SIGHT);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("imageLoadObserver onError : " + e.toString());
            }
        };

        // The controller must exist before showFilterFragment, which passes it to the child
        // fragment; onActivityResult replaces it with one seeded by a filter id.
        if(filterManager == null) {
            loadFilterManager(-1);
        }

        loadSampleImages();
        showFilterFragment();
    }

    private void pauseGlView() {
        if(glView != null){
            glView.pause();
        }
    }

    private void showFilterFragment() {
        // Adds a FilterFragment that shares filterManager into filterContainer;
        // commitAllowingStateLoss lets the commit go through even after the fragment state has
        // been saved.
        getChildFragmentManager().beginTransaction()
                .add(filterContainer.getId(), FilterFragment.Factory.newInstance(filterManager, new FilterFragment.FilterCallback() {
                    @Override
                    public void onClose() {
                        // Closing the filter list shows a retry toast and detaches this fragment.
                        showToast(true, getString(R.string.problem_retry));
                        detachFragment();
                    }

                    @Override
                    public void onAddClick() {
                        showToast(getString(R.string.filter_favor_explain_way));
                    }

                    @Override
                    public void onEditClick() {
                    }
                }), "frag_filter_ex")
                .commitAllowingStateLoss();
    }

    public void setSightFile(File sightFile) {
        this.sightFile = sightFile;
    }

    public void setSelfieFile(File selfieFile) {
        this.selfieFile = selfieFile;
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        // No animation runs here: only the pre and post hooks are called, and the listener is
        // never invoked.
        onPreEnterAnim();

        onPostEnterAnim();
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        if (listener != null)
        {
            // Reports the end at once with a null animator, so callers carry on without an exit
            // animation.
            listener.onAnimationEnd(null);
        }
    }

    public interface FilterPanelListener {
        void onClose ();
        void onSightSelected();
        void onSelfieSelected();
    }

    private FilterPanelListener switchListener;

    public enum PhotoSource {SIGHT, SELFIE}

    /**
     * Returns true only when a load was started; a null URI, or a path that fails isTrialSize,
     * detaches the fragment and returns false. The decode reads the imageUri field, not this
     * parameter, so callers set that field first, as selectSource does.
     */
    public boolean loadImageFromUri (Uri imageUri) {
        if(imageUri == null) {
            detachFragment();
            return false;
        }
        else if(isTrialSize(imageUri.getPath())) {
            // Disposing the previous load makes its decodeEditImage see isDisposed at its next
            // checkpoint and return false, so only the newest request delivers a bitmap.
            if(loadObserver != null && !loadObserver.isDisposed()) {
                loadObserver.dispose();
            }

            loadObserver = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {
                    onResult(result);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // A false result hides the bottom panel and shows a 700 ms failure toast; a true
                // result passes editBitmap to applyImageToView.
                public void onResult(Boolean result) {
                    if (isDetached()) {
                        return;
                    }
                    if (!result) {
                        hideBottomLayout();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEditToast(getString(R.string.fail_load_external_picture), 700, false);
                                }
                            });
                        }
                    } else {
                        Logger.e("");
                        applyImageToView(editBitmap);
                    }
                }
            };

            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) {
                    // Runs on the io thread and emits nothing if the observer was already disposed
                    // before the work started.
                    if (loadObserver != null) {
                        if (loadObserver.isDisposed()) {
                            return;
                        }

                        e.onNext(decodeEditImage(loadObserver));
                        e.onComplete();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadObserver);

            return true;
        }
        else {
            detachFragment();
            return false;
        }
    }

    // Sample images are 512 pixels on one side.
    protected boolean isTrialSize(String filePath) {
        // Only the bounds are decoded, so no pixel memory is allocated; an unreadable file leaves
        // outWidth and outHeight at -1 and yields false, while a 512 by 768 image passes.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        return (options.outWidth == 512 || options.outHeight == 512);
    }

    private DisposableObserver loadObserver;
    private GestureDetector gestureDetector;
    /**
     * Minimum travel in pixels along the dominant axis for a fling to count.
     */
    private int swipeThreshold = 120;
    /**
     * Only onFling adds behaviour; the other overrides defer to the base listener.
     */
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // The axis with the larger travel decides the direction. For example, a fling from
                // x 500 to x 300 with 40 pixels of vertical travel is horizontal, and 200 exceeds
                // 120, so moveToNext is called.
                if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {

                    // 오른쪽에서 왼쪽으로
                    if (e1.getX() - e2.getX() > swipeThreshold) {

                        // Filter changes are refused while the progress view shows loading.
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            return true;
                        } else {
                            filterManager.moveToNext();
                        }
                    }

                    // 왼쪽에서 오른쪽으로 이동
                    else if (e2.getX() - e1.getX() > swipeThreshold) {

                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            return true;
                        } else {
                            filterManager.moveToPrevious();
                        }
                    }
                } else {
                    // Vertical flings change nothing; they differ only in what they return while
                    // loading.
                    if (e1.getY() - e2.getY() > swipeThreshold) {

                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                    }

                    else if (e2.getY() - e1.getY() > swipeThreshold) {

                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            return false;
                        }
                    }

                }
            } catch (Exception e) {
                // Exceptions, such as a null first event or a null filterManager, are printed, and
                // the fling is still reported as handled.
                e.printStackTrace();
            }
            return true;
        }
    }


    protected void hideBottomLayout(){
        // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
        panelLayout.setVisibility(View.INVISIBLE);
    }

    public void showEditToast(String message, int delay, boolean highlight) {
        try {
            toastView.setText(message);
            toastView.bringToFront();
            // Highlighted toasts use the app primary colour; others use a translucent black.
            if(highlight) {
                toastView.setBackgroundColor(AppSettings.primaryColor);
            }
            else {
                toastView.setBackgroundColor(Color.parseColor("#99000000"));
            }
            // The fade-in makes the view visible at its start; when it ends, a 500 ms fade-out
            // begins after delay ms and sets the view to GONE. With delay 700, the toast is on
            // screen for about 1.6 seconds.
            YoYo.with(Techniques.FadeIn).duration(400L).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    toastView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(500L).delay(delay).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toastView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(toastView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(toastView);
        } catch (Exception e) {
            Logger.e("error : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    /**
     * Latest successful decode, written on the io thread by decodeEditImage and read on the main
     * thread when drawing.
     */
    private Bitmap editBitmap;
    private Uri imageUri;

    /**
     * Sets editBitmap and returns true only when decoding finishes and transientObserver was not
     * disposed at any of the three checkpoints. On disposal or an exception it returns false,
     * recycling bitmaps it has already produced at the later checkpoints.
     */
    private boolean decodeEditImage(DisposableObserver transientObserver) {
        try {

            // The previous decode is recycled first, so editBitmap cannot be used again until this
            // call succeeds.
            if (editBitmap != null && !editBitmap.isRecycled()) {
                editBitmap.recycle();
            }

            String path = imageUri.getPath();
            InputStream iStream = new FileInputStream(path);
            if (transientObserver != null && transientObserver.isDisposed()) {
                iStream.close();
                return false;
            }
            // The first pass reads only the bounds; the stream is then reopened because that pass
            // has consumed it.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(iStream, null, o);

            iStream.close();
            iStream = new FileInputStream(path);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inMutable = true;
            op.inPreferQualityOverSpeed = true;

            // Each side is halved when either side reaches the limit, which is 4000 when
            // maxImageSize is 0; for example, 4032 by 3024 decodes as 2016 by 1512.
            int maxValue = EngineConfig.maxImageSize == 0 ? 4000 : EngineConfig.maxImageSize;
            if (o.outWidth >= maxValue || o.outHeight >= maxValue) {
                Logger.e("setEditImgFromUri sampling 2 : " + o.outWidth + " " + o.outHeight + " " + EngineConfig.maxImageSize);

                op.inSampleSize = 2;
            }

            Bitmap decodedBitmap = BitmapFactory.decodeStream(iStream, null, op);
            iStream.close();

            if (transientObserver != null && transientObserver.isDisposed()) {
                if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
                    decodedBitmap.recycle();
                }

                return false;
            }

            // resizeForEngine may shrink the image further, and then odd sides drop one pixel so
            // both dimensions are even, e.g. 1001 by 750 becomes 1000 by 750.
            Bitmap resultBitmap = resizeForEngine(decodedBitmap);
            if (resultBitmap.getWidth() % 2 != 0 || resultBitmap.getHeight() % 2 != 0) {
                Logger.e("setEditImgFromUri size % 2 is not , resizing");
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth() - resultBitmap.getWidth() % 2, resultBitmap.getHeight() - resultBitmap.getHeight() % 2, false);
            }

            // By this point decodedBitmap may already be recycled by resizeForEngine or be the
            // same object as resultBitmap, which is why each recycle checks isRecycled first.
            if (transientObserver != null && transientObserver.isDisposed()) {
                if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
                    decodedBitmap.recycle();
                }

                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }

                MemoryUtil.release();

                return false;
            }

            this.editBitmap = resultBitmap;
            return true;
        } catch (Exception e) {
            Logger.e("setEditImgFromUri error :" + e.getLocalizedMessage() + " ");
            e.printStackTrace();
            return false;
        }
    }

    private void applyImageToView(final Bitmap bitmap) {
        // A missing activity or an unusable bitmap detaches the fragment instead of drawing.
        if (getActivity() == null || bitmap == null || bitmap.isRecycled()) {
            detachFragment();
            return;
        }

        Logger.e("gpuimage set data imme");
        if (glView != null) {

            // With no filter chosen yet, the image is drawn one second later with a plain
            // ShaderFilter; either branch then fades the view in and hides the progress view,
            // which re-enables input.
            if (shaderFilter == null) {
                // The timer fires on the computation scheduler, setShader and setImage run on a
                // computation thread, and the fade-in and progress work run on the main thread.
                Completable.timer(1L, TimeUnit.SECONDS).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Completable.create(new CompletableOnSubscribe() {
                            @Override
                            public void subscribe(CompletableEmitter emitter) throws Exception {
                                if(glView != null) {
                                    glView.setShader(new ShaderFilter(new FilterBase()));
                                    glView.setImage(bitmap);
                                }

                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {

                                if(glView != null && getActivity() != null) {
                                    ((View) glView).setAlpha(1);
                                    ((View) glView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                                }

                                if (progressView != null) {
                                    progressView.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    }
                });
            } else {
                // A filter already chosen through the controller is applied together with the
                // image right away.
                glView.applyImage(bitmap, null, shaderFilter, RenderMode.NORMAL, false, false);
                ((View) glView).setAlpha(1);
                ((View) glView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                if (progressView != null) {
                    progressView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns the input when both sides fit the limit, which is 3000 when maxImageSize is 0.
     * Otherwise it scales to about 70.3 percent of the limit, measured on the width, or on the
     * height when the width fits, using the native library.
     */
    private Bitmap resizeForEngine(Bitmap bitmap) {
        if (bitmap == null) return bitmap;

        int maxValue = EngineConfig.maxImageSize == 0 ? 3000 : EngineConfig.maxImageSize;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((width > maxValue) || height > maxValue) {
            // With a limit of 3000, targetSize is 2109; a 4000 by 2000 bitmap gets ratio
            // 2109/4000, about 2109 by 1054.5, which is truncated and made even to 2108 by 1054.
            int targetSize = (int) (((float) maxValue) * 0.703125f);
            float ratio = width > maxValue ? ((float) targetSize) / ((float) width) : ((float) targetSize) / ((float) height);
            float resizeWidth = ((float) width) * ratio;
            float resizeHeight = ((float) height) * ratio;

            Logger.e("GGGG checkNResizeBitmap resized bitmap before " + width + " " + height + " after : " + resizeWidth + " " + resizeHeight);
            ImageNativeLibrary nativeLibrary = new ImageNativeLibrary(bitmap);

            // The source bitmap is recycled right after the native object is built from it, and
            // the result comes from getBitmap.
            bitmap.recycle();
            MemoryUtil.release();

            nativeLibrary.resize(((int) resizeWidth) % 2 == 1 ? ((int) resizeWidth) - 1 : (int) resizeWidth, ((int) resizeHeight) % 2 == 1 ? ((int) resizeHeight) - 1 : (int) resizeHeight, ImageNativeLibrary.InterpolationMode.BilinearInterpolation);
            bitmap = nativeLibrary.getBitmap();
            Logger.e("GGGG checkNResizeBitmap resized bitmap result " + (bitmap != null));
        }
        return bitmap;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after passing the close to the listener, if one is set.
        notifyClose();
        return true;
    }

    @Override
    protected void onClickView(View v) {
        super.onClickView(v);

        switch (v.getId()) {
            case R.id.btn_edit_cancel:
                notifyClose();
                break;
            case R.id.btn_random_fx:
                // The random button commits the controller's current selection.
                if (filterManager != null) {
                    filterManager.commitSelection();
                }
                break;
            case R.id.tv_sight:
                selectSource(PhotoSource.SIGHT);
                break;
            case R.id.tv_selfie:
                selectSource(PhotoSource.SELFIE);
                break;
        }
    }

    private void notifyClose() {
        if(switchListener != null) {
            switchListener.onClose();
        }
    }

    public void selectSource(PhotoSource selectedSource) {
        // Re-selecting the active source does nothing. A source whose file is still null is
        // ignored and currentSource keeps its value, so taps before the sample files exist have no
        // effect.
        if(currentSource == selectedSource) return;

        switch (selectedSource) {
            case SIGHT:
                if(sightFile != null) {
                    currentSource = selectedSource;
                    // imageUri must be set before loadImageFromUri, because decodeEditImage reads
                    // this field.
                    imageUri = Uri.fromFile(sightFile);
                    loadImageFromUri(imageUri);
                    if (getActivity() != null) {
                        // The chosen tab turns teal and the other turns gray.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (sightTab != null) {
                                    sightTab.setTextColor(Color.parseColor("#1ed8c5"));
                                }

                                if (selfieTab != null) {
                                    selfieTab.setTextColor(Color.parseColor("#454545"));
                                }
                            }
                        });
                    }
                    if(switchListener != null) {
                        switchListener.onSightSelected();
                    }
                }
                break;

            case SELFIE:
                if(selfieFile != null) {
                    currentSource = selectedSource;
                    imageUri = Uri.fromFile(selfieFile);
                    loadImageFromUri(imageUri);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (selfieTab != null) {
                                    selfieTab.setTextColor(Color.parseColor("#1ed8c5"));
                                }

                                if (sightTab != null) {
                                    sightTab.setTextColor(Color.parseColor("#454545"));
                                }
                            }
                        });
                    }
                    if(switchListener != null) {
                        switchListener.onSelfieSelected();
                    }
                }
                break;
        }
    }

    public void setSwitchListener(FilterPanelListener listener) {
        switchListener = listener;
    }

    /**
     * An IOException is logged and the stream closed; nothing is reported back to
     * writeSampleImages, which then records the file anyway.
     */
    private void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, quality, fos);
            fos.close();
        } catch (IOException e) {
            Log.e("app",e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private boolean useDarkSelfieVariant() {
        String country = getResources().getConfiguration().locale.getCountry();
        return country.equalsIgnoreCase("") || country.equalsIgnoreCase("") || country.equalsIgnoreCase("") || country.equalsIgnoreCase("");
    }

    private void loadFilterManager(int filterId) {
        // Both the selected and confirmed callbacks build the same filter group from the item's
        // shader type, strength, blend type and textures, keep it in shaderFilter for later
        // images, set it on the surface and post a CameraSessionEvent.
        filterManager = FilterSetRegistry.INSTANCE.createManager(getContext(), new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(FilterItem selectedFilterItem, int position) {
                ShaderFilter tempFilter = filterEngine.createFilterGroup(getContext(),
                        selectedFilterItem.getFilter().getShaderType(),
                        selectedFilterItem.getStrength(),
                        selectedFilterItem.getFilter().getBlendType(),
                        selectedFilterItem.getFilter().getTextureName(),
                        selectedFilterItem.getFilter().getBlendTexture(), true);
                shaderFilter = tempFilter;
                glView.setShader(tempFilter);
                EventBus.getInstance().post(new CameraSessionEvent(tempFilter, selectedFilterItem, position, true));
            }

            @Override
            public void onFilterConfirmed(FilterItem item, int position) {
                ShaderFilter tempFilter = filterEngine.createFilterGroup(getContext(), item.getFilter().getShaderType(),
                        item.getStrength(),
                        item.getFilter().getBlendType(),
                        item.getFilter().getTextureName(),
                        item.getFilter().getBlendTexture(), true);
                shaderFilter = tempFilter;
                glView.setShader(tempFilter);
                EventBus.getInstance().post(new CameraSessionEvent(tempFilter, item, position, true));            }

            @Override
            public void onFilterToggled(int position, boolean state) {
            }
        }, filterId);
        if(filterManager != null) {
            filterManager.notifyCurrentFilter();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the request and result code pair checked here, the controller is rebuilt from the
        // returned filterId (-1 when absent), and a new filter fragment is added for it.
        if (requestCode == 1003 && resultCode == 2002) {
            loadFilterManager(data.getIntExtra("filterId", -1));
            showFilterFragment();
        }
    }
}
