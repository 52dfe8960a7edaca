package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bridato.makeup.plus.camera.photo.editor.ui.FaceWarp;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Auto beauty: slims the face and the nose, enlarges the eyes and lifts the mouth corners of the
 * detected face by the levels of the four sliders, on the preview and then on the full picture.
 */
public class BeautyProcessor {

    public interface ProcessCallback {
        void onProcessingFinished();
    }

    private Bitmap original;
    private Bitmap result;
    private FaceBeautyParams face;
    private ProcessCallback callback;
    // the sliders' ranges; the eye slider shares the face slider's
    private int faceMax = 100, noseMax = 100, smileMax = 100;
    private int faceLift, nose, bigEye, smile;
    private Disposable running;

    public BeautyProcessor(Activity activity) {
    }

    public void setup(Bitmap original, int faceMax, int noseMax, int smileMax, ProcessCallback callback) {
        this.original = original;
        this.faceMax = Math.max(1, faceMax);
        this.noseMax = Math.max(1, noseMax);
        this.smileMax = Math.max(1, smileMax);
        this.callback = callback;
    }

    public void setFaceParams(FaceBeautyParams face) {
        this.face = face;
    }

    public void setFaceLift(int level, boolean process) {
        faceLift = level;
        if (process) process();
    }

    public void setNose(int level, boolean process) {
        nose = level;
        if (process) process();
    }

    public void setBigEye(int level, boolean process) {
        bigEye = level;
        if (process) process();
    }

    public void setSmile(int level, boolean process) {
        smile = level;
        if (process) process();
    }

    /** Renders the preview with the current levels; the callback hears when it is shown. */
    public void process() {
        if (original == null || face == null)
            return;
        if (running != null)
            running.dispose();
        running = Single.fromCallable(() -> render(original, face))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (result != null && !result.isRecycled())
                        result.recycle();
                    result = bitmap;
                    if (callback != null)
                        callback.onProcessingFinished();
                }, Throwable::printStackTrace);
    }

    public Bitmap getResultBitmap() {
        return result;
    }

    /** The same retouch on the full picture, as a new bitmap. */
    public Single<Bitmap> applyTo(Bitmap full) {
        if (face == null || original == null)
            return null;
        FaceBeautyParams scaled = face.scaled((float) full.getWidth() / original.getWidth());
        return Single.fromCallable(() -> render(full, scaled)).subscribeOn(Schedulers.computation());
    }

    private Bitmap render(Bitmap source, FaceBeautyParams at) {
        Bitmap step1 = FaceWarp.slimFace(source, at, (float) faceLift / faceMax, 0f);
        Bitmap step2 = FaceWarp.slimNose(step1, at, (float) nose / noseMax, 0f);
        step1.recycle();
        Bitmap step3 = FaceWarp.bigEyes(step2, at, (float) bigEye / faceMax, 0f);
        step2.recycle();
        Bitmap step4 = FaceWarp.smile(step3, at, (float) smile / smileMax, 0f);
        step3.recycle();
        return step4;
    }

    public void release() {
        if (running != null)
            running.dispose();
        callback = null;
    }
}
