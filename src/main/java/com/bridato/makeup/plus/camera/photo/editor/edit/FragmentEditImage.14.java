package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.joeware.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.FilterParams;
import com.elvaren.android.engine.filter.ImageFilter;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private boolean isResized = false;

    private boolean gpuReady;
    private View rootView;
    private ImageSurface engineView;
    private ProgressBar progressBar;
    private ConstraintLayout containerLayout;

    //----------------------
    // Gesture util
    private ScaleGestureDetector scaleDetector;
    private MoveGestureDetector moveDetector;
    private float overlayScale;

    private int currentBeautyIndex = -1;

    private Uri pendingUri;
    private DisposableObserver setImageTask;
    private int[] cropRect;
    private StartPointSeekBar startPointSeekBar;
    private ActionListener exitListener;
    private boolean gpuVisible = false;
    private boolean isFromAlbum;
    private boolean gpuLoaded;
    private DisposableObserver loadTask;
    private ScaleTextView noiseFilter;
    private ScaleTextView labelText;
    private ScaleTextView valueText;

    private ImageFilter engineBeauty, noiseFilt;
    private FilterParams filterParams;
    private boolean canSetImage;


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

    private int[] cropRectCopy;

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
            if (mIsLayoutComplete)
                animatePanel((int) overlayScale, false);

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
     * onStart is called at the beginning of every album load.
     */
    public interface ActionListener {
        public void onStart();

        public void onFinish();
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
            exitListener.onStart();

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
                                    engineView.setImage(AppSettings.lastBitmap, messageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                                else
                                    engineView.setImage(AppSettings.lastBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);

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
                                        engineView.setImage(AppSettings.lastBitmap, messageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                                    else
                                        engineView.setImage(AppSettings.lastBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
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

    public interface OnToggleListener {
        public void onResult(boolean isOn);
    }

    /**
     * onFailure is called only when decoding fails. onSuccess is called after the image has been
     * applied.
     */
    public interface LoadCallback {
        public void onSuccess();

        public void onFailure();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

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

}
