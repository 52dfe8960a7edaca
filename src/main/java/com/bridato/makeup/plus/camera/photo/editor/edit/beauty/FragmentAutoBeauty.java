/*
 * Runs automatic face reshaping on the editor's current bitmap. Once the view is laid out, it
 * copies the bitmap, detects faces on a background AsyncTask, and hands the first detected face
 * and the copy to a BeautyProcessor. Four seek bars (face lift, nose, big eye, smile) start
 * disabled; the detection result and the processor's onProcessingFinished callback switch them on,
 * with nose, eye and smile gated by the landmarks the face yields. Releasing a slider sends its
 * value to the processor and shows the progress bar, whose visibility serves as the busy flag that
 * blocks clicks, further slider releases and processBitmap. Holding the original button shows the
 * unprocessed bitmap until release, and updateUi frees the processor, the copy and the listeners.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.elvaren.base.JPActivity;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;

import io.reactivex.Single;

/**
 * Uses bitmap, root, originalButton, inputLocked, exiting, backEnabled and callback from
 * JPBeautyFragment, and passes itself to the processor as the ProcessCallback it reports back to.
 */
public class FragmentAutoBeauty extends JPBeautyFragment implements BeautyProcessor.ProcessCallback {
    private Activity activity;
    private SeekBar faceliftBar;
    private SeekBar bigeyeBar;
    private SeekBar noseBar;
    private SeekBar smileBar;
    private TextView faceliftLabel;
    private TextView bigeyeLabel;
    private TextView noseLabel;
    private TextView smileLabel;
    private ImageView mainImage;
    private ConstraintLayout bottomLayout3;
    private ProgressBar progressBar3;
    /**
     * The processor is set up on this copy, while bitmap is what the original button and the
     * failure path display.
     */
    private Bitmap originalCopy;
    private BeautyProcessor beautyProcessor;

    /**
     * First entry of detectedFaces; processBitmap refuses to run while it is null.
     */
    private Face detectedFace;
    private SparseArray<Face> detectedFaces;
    /**
     * Set from the face's landmarks in initBeautyProcessor; while a flag is false,
     * setSeekBarsEnabled leaves the matching bar alone.
     */
    private boolean hasNose, hasBigEye, hasSmile;
    private FaceBeautyParams beautyParams;

    /**
     * Shown when detection yields no face; on dismiss it notifies the host if that host is a
     * JPActivity.
     */
    private CandyDialog faceFailDialog;

    public static FragmentAutoBeauty create() {
        return new FragmentAutoBeauty();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_autobeauty;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void applyLayoutSizes(final View view) {

        // Posted so the check runs after the current layout pass; if hasValidBitmap fails, the
        // fragment detaches itself and reports onFailed to the callback if one is set.
        view.post(this::dismissIfNoFace);

        // bottom layout
        bottomLayout3 = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        ConstraintLayout.LayoutParams bottomLp = (ConstraintLayout.LayoutParams) bottomLayout3.getLayoutParams();
        bottomLp.height = AppSettings.bottomLayoutHeight;
        bottomLayout3.setLayoutParams(bottomLp);

        // The same listener is on the root view, the image and the original button; it returns
        // true for every touch unless exiting, so touches on the root and the image are consumed.
        view.setOnTouchListener(touchListener);
        mainImage = (ImageView) root.findViewById(R.id.iv_main);
        mainImage.setOnTouchListener(touchListener);

        //initial seekBars
        faceliftBar = (SeekBar) root.findViewById(R.id.sb_facelift);
        bigeyeBar = (SeekBar) root.findViewById(R.id.sb_bigeye);
        noseBar = (SeekBar) root.findViewById(R.id.sb_nose);
        smileBar = (SeekBar) root.findViewById(R.id.sb_smile);
        // The bars stay disabled until face detection finishes; they are disabled again further
        // down before the task starts.
        faceliftBar.setEnabled(false);
        bigeyeBar.setEnabled(false);
        smileBar.setEnabled(false);
        noseBar.setEnabled(false);
        faceliftLabel = (TextView) root.findViewById(R.id.tv_sb_facelift);
        bigeyeLabel = (TextView) root.findViewById(R.id.tv_sb_bigeye);
        noseLabel = (TextView) root.findViewById(R.id.tv_sb_nose);
        smileLabel = (TextView) root.findViewById(R.id.tv_sb_smile);
        smileLabel.setText(smileLabel.getText().toString().toUpperCase());
        progressBar3 = (ProgressBar) root.findViewById(R.id.pb_beauty);
        //initial top bar
        originalButton.setOnTouchListener(touchListener);
        originalButton.setEnabled(false);
        undoRedoLayout = null;
        resetButton = null;
        moveButton = null;

        layout_toast = (ConstraintLayout) root.findViewById(R.id.layout_toast);

        // With no usable bitmap, setup stops here with back allowed, so the processor, dialog and
        // detection task are never created and their fields stay null.
        if (bitmap == null || bitmap.isRecycled()) {
            backEnabled = true;
            showToast(true, getString(R.string.problem_retry));
            return;
        }
        // The copy keeps the source's config and mutability.
        originalCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        mainImage.setImageBitmap(bitmap);


        // Set before FaceDetectTask runs, because the task's onPreExecute and doInBackground read
        // activity.
        activity = getActivity();
        beautyProcessor = new BeautyProcessor(activity);

        faceFailDialog = new CandyDialog(activity, true);
        faceFailDialog.setDialogType(BaseDialog.DialogType.CUSTOM);
        faceFailDialog.setCustomType(CandyDialog.CustomType.FACE_DETECT_FAILED.toString());
        faceFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() == null || !(getActivity() instanceof JPActivity)) {
                    return;
                }
                ((JPActivity) getActivity()).onDialogDismiss();
            }
        });

        //Resize SeekBar
        int screenW = DeviceUtil.getScreenWidth(getContext());
        uiHelper.setTextSize(screenW, R.dimen.fragment_edit_beauty_auto_tv_hint_font_size, new TextView[]{});
        final int seekThumbOffset = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_thumb_offset);
        final int seekLhsMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_auto_seekbar_margin_outside);
        final int seekRhsMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_auto_seekbar_margin_inside);
        final int labelPadding = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
        final int labelHintSidePadding = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_padding_lr);
        final int seekBarLabelMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_comment_margin_bottom);
        faceliftBar.setPadding(labelPadding, seekBarLabelMargin, labelPadding, seekBarLabelMargin);
        bigeyeBar.setPadding(labelPadding, seekBarLabelMargin, labelPadding, seekBarLabelMargin);
        noseBar.setPadding(labelPadding, seekBarLabelMargin, labelPadding, seekBarLabelMargin);
        smileBar.setPadding(labelPadding, seekBarLabelMargin, labelPadding, seekBarLabelMargin);

        faceliftBar.setThumbOffset(seekThumbOffset);
        bigeyeBar.setThumbOffset(seekThumbOffset);
        noseBar.setThumbOffset(seekThumbOffset);
        smileBar.setThumbOffset(seekThumbOffset);

        // Face lift and big eye get the outside margin on the left and the inside margin on the
        // right; nose and smile get the mirrored pair.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) faceliftBar.getLayoutParams();
        layoutParams.leftMargin = seekLhsMargin;
        layoutParams.rightMargin = seekRhsMargin;

        faceliftBar.setLayoutParams(layoutParams);


        layoutParams = (ViewGroup.MarginLayoutParams) bigeyeBar.getLayoutParams();
        layoutParams.leftMargin = seekLhsMargin;
        layoutParams.rightMargin = seekRhsMargin;
        bigeyeBar.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) noseBar.getLayoutParams();
        layoutParams.leftMargin = seekRhsMargin;
        layoutParams.rightMargin = seekLhsMargin;
        noseBar.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) smileBar.getLayoutParams();
        layoutParams.leftMargin = seekRhsMargin;
        layoutParams.rightMargin = seekLhsMargin;
        smileBar.setLayoutParams(layoutParams);

        faceliftLabel.setPadding(labelHintSidePadding, seekBarLabelMargin, labelHintSidePadding, seekBarLabelMargin);
        bigeyeLabel.setPadding(labelHintSidePadding, seekBarLabelMargin, labelHintSidePadding, seekBarLabelMargin);
        noseLabel.setPadding(labelHintSidePadding, seekBarLabelMargin, labelHintSidePadding, seekBarLabelMargin);
        smileLabel.setPadding(labelHintSidePadding, seekBarLabelMargin, labelHintSidePadding, seekBarLabelMargin);
        smileBar.setEnabled(false);
        faceliftBar.setEnabled(false);
        noseBar.setEnabled(false);
        bigeyeBar.setEnabled(false);

        // Detection runs off the main thread, and its result returns through onPostExecute to
        // onFaceDetectResult.
        FaceDetectTask task = new FaceDetectTask();
        task.execute();
    }

    public void dismissIfNotReady() {
    }

    private void dismissIfNoFace() {
        if (!hasValidBitmap()) {
            detachFragment();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    @Override
    protected void onClickView(View view) {
        // Clicks are dropped while exiting, while the original button is held (inputLocked), or
        // while the visible progress bar marks a run in progress.
        if (exiting) {
            return;
        }
        if (inputLocked) {
            return;
        }
        if (progressBar3 != null && progressBar3.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onClickView(view);
    }

    /**
     * The processor calls this when a run ends; it shows the result if it still exists, then
     * undoes the busy state set by onStopTrackingTouch.
     */
    @Override
    public void onProcessingFinished() {
        hideEnabled = true;
        if (mainImage != null && beautyProcessor != null) {
            if (beautyProcessor.getResultBitmap() != null && !beautyProcessor.getResultBitmap().isRecycled()) {
                mainImage.setImageBitmap(beautyProcessor.getResultBitmap());
                mainImage.invalidate();
            }
        }
        // Re-enables face lift plus only the bars whose feature flags are set; for example, with
        // hasNose false the nose bar keeps whatever state it had.
        setSeekBarsEnabled(true);
        if (progressBar3 != null) progressBar3.setVisibility(View.INVISIBLE);
        if (originalButton != null) originalButton.setEnabled(true);
    }

    /**
     * Runs on the UI thread after detection; only the first face is used even when several come
     * back, so with two faces the log reports 2 and valueAt(0) becomes detectedFace.
     */
    private void onFaceDetectResult() {
        if (detectedFaces != null && detectedFaces.size() > 0) {
            Logger.e("Success. Face size : " + detectedFaces.size());
            detectedFace = detectedFaces.valueAt(0);
            if(mainImage != null) {
                mainImage.setImageBitmap(bitmap);
                mainImage.invalidate();
            }
            setSeekBarsEnabled(true);
            initBeautyProcessor();
        } else {
            Logger.e("Face detect failed");
            if (mainImage != null && bitmap != null && !bitmap.isRecycled()) mainImage.setImageBitmap(bitmap);
            setSeekBarsEnabled(false);
            if (faceFailDialog != null) faceFailDialog.show();
        }
        if (progressBar3 != null) progressBar3.setVisibility(View.INVISIBLE);
        if (originalButton != null) originalButton.setEnabled(true);
        // These four calls run on both paths and after initBeautyProcessor, so every bar ends up
        // enabled whatever the feature flags are.
        smileBar.setEnabled(true);
        faceliftBar.setEnabled(true);
        noseBar.setEnabled(true);
        bigeyeBar.setEnabled(true);

        // From here on, back presses reach the base class.
        backEnabled = true;
    }

    @Override
    public boolean onBackPressed() {
        // Until detection has completed, back is consumed by returning true, and nothing else
        // happens.
        if (!backEnabled) {
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Needs both bitmaps, all four bars and the processor; the slider listener is attached only
     * here, so bars enabled after a failed detection send no values.
     */
    private void initBeautyProcessor() {

        if (originalCopy == null || originalCopy.isRecycled() || bitmap == null || bitmap.isRecycled())
            return;

        if (faceliftBar == null || noseBar == null || smileBar == null || bigeyeBar == null || beautyProcessor == null)
            return;

        if (seekBarListener != null) {
            faceliftBar.setOnSeekBarChangeListener(seekBarListener);
            noseBar.setOnSeekBarChangeListener(seekBarListener);
            smileBar.setOnSeekBarChangeListener(seekBarListener);
            bigeyeBar.setOnSeekBarChangeListener(seekBarListener);
        }

        // Built from the first face against bitmap; with no face, beautyParams keeps its previous
        // value, which is null on the first run.
        if (detectedFace != null && bitmap != null && !bitmap.isRecycled())
            beautyParams = new FaceBeautyParams(detectedFace, bitmap, null);

        if (beautyParams == null) return;

        // The processor's source is originalCopy; the maxima of the facelift, nose and smile bars
        // are passed, but bigeye's is not.
        beautyProcessor.setup(originalCopy, faceliftBar.getMax(), noseBar.getMax(), smileBar.getMax(), this);
        beautyProcessor.setFaceParams(beautyParams);

        hasBigEye = beautyParams.hasEyes();
        hasNose = beautyParams.hasNose();
        hasSmile = beautyParams.hasMouth();

        // Apply values
        if (detectedFaces.size() != 0) {
            beautyProcessor.setFaceLift(faceliftBar.getProgress(), false);
            if (hasNose) {
                beautyProcessor.setNose(noseBar.getProgress(), false);
            } else {
                // A feature without landmarks has its bar disabled and reset to 0 here.
                noseBar.setEnabled(false);
                noseBar.setProgress(0);
            }

            if (hasBigEye) {
                beautyProcessor.setBigEye(bigeyeBar.getProgress(), false);
            } else {
                bigeyeBar.setEnabled(false);
                bigeyeBar.setProgress(0);
            }

            if (hasSmile) {
                beautyProcessor.setSmile(smileBar.getProgress(), false);
            } else {
                smileBar.setEnabled(false);
                smileBar.setProgress(0);
            }

            beautyProcessor.process();
        }
        backEnabled = true;
    }

    /**
     * Disabling also skips the gated bars, so with hasSmile false, setSeekBarsEnabled(false)
     * leaves the smile bar's state unchanged.
     */
    private void setSeekBarsEnabled(boolean enabled) {
        if (faceliftBar != null)
            faceliftBar.setEnabled(enabled);
        if (noseBar != null && hasNose)
            noseBar.setEnabled(enabled);
        if (bigeyeBar != null && hasBigEye)
            bigeyeBar.setEnabled(enabled);
        if (smileBar != null && hasSmile)
            smileBar.setEnabled(enabled);
    }

    /**
     * Empty override: this screen does nothing when move mode is toggled.
     */
    @Override
    protected void setMoveEnabled(boolean enabled){ }

    /**
     * Tears down state: it releases and drops the processor, recycles the copy, releases the
     * root's views, and nulls the listeners, faces, params and dialog, so later code reading these
     * fields finds null.
     */
    @Override
    protected void updateUi() {
        if (beautyProcessor != null) {
            beautyProcessor.release();
            beautyProcessor = null;
        }
        if (originalCopy != null && !originalCopy.isRecycled()) {
            originalCopy.recycle();
        }
        if (root != null) ViewUtil.release(root);
        seekBarListener = null;
        touchListener = null;
        detectedFace = null;
        if (detectedFaces != null) {
            detectedFaces.clear();
            detectedFaces = null;
        }
        beautyParams = null;
        faceFailDialog = null;
    }

    /**
     * Returns null instead of failing in each refusal case: input locked, bitmap missing or
     * recycled, progress already visible, no detected face, or applyTo returning null. The
     * progress bar is shown before the face check and hidden on the later refusals; on success it
     * stays visible and the caller gets applyTo's Single.
     */
    public Single<Bitmap> processBitmap(Bitmap processBitmap) {

        if (inputLocked) {
            return null;
        }
        if (processBitmap != null && !processBitmap.isRecycled()) {
            if (progressBar3 != null) {
                if (progressBar3.getVisibility() == View.VISIBLE) {
                    return null;
                }
                progressBar3.setVisibility(View.VISIBLE);
            }
            if (detectedFace == null) {
                if (progressBar3 != null) {
                    progressBar3.setVisibility(View.GONE);
                }
                return null;
            }

            // start async
            Single<Bitmap> bitmapObservable = beautyProcessor.applyTo(processBitmap);
            if (bitmapObservable != null) {
                return bitmapObservable;
            } else {
                if (progressBar3 != null) {
                    progressBar3.setVisibility(View.GONE);
                }
            }
        }
        return null;
    }


    /**
     * Only a finished drag acts; intermediate progress changes are ignored, so each release starts
     * at most one processing run.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (exiting) {
                return;
            }
            if (inputLocked) {
                return;
            }
            // A visible progress bar means a run is in flight, so a release at that time is
            // ignored and its value is not sent.
            if (progressBar3 == null || progressBar3.getVisibility() == View.VISIBLE) {
                return;
            }
            // Locks the gated bars and the original button until onProcessingFinished reverses
            // this.
            setSeekBarsEnabled(false);
            progressBar3.setVisibility(View.VISIBLE);
            if (originalButton != null) originalButton.setEnabled(false);
            // Dispatches on view id and passes true, unlike the false used when
            // initBeautyProcessor loads the starting values.
            switch (seekBar.getId()) {
                case R.id.sb_facelift:
                    if (beautyProcessor != null)
                        beautyProcessor.setFaceLift(seekBar.getProgress(), true);
                    break;
                case R.id.sb_nose:
                    if (beautyProcessor != null)
                        beautyProcessor.setNose(seekBar.getProgress(), true);
                    break;
                case R.id.sb_bigeye:
                    if (beautyProcessor != null)
                        beautyProcessor.setBigEye(seekBar.getProgress(), true);
                    break;
                case R.id.sb_smile:
                    if (beautyProcessor != null)
                        beautyProcessor.setSmile(seekBar.getProgress(), true);
                    break;
            }
        }
    };


    /**
     * Only the original button has behavior here; every other touch on the views this listener is
     * attached to is consumed with no action.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) {
                return false;
            }
            if (v.getId() == R.id.btn_original) {
                // ACTION_MASK strips the pointer-index bits so multi-touch events compare against
                // the base action codes.
                int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
                switch (eventAction) {
                    // Pressing shows the unprocessed bitmap and sets inputLocked, which blocks
                    // clicks, slider releases and processBitmap until the finger lifts.
                    case MotionEvent.ACTION_DOWN:
                        inputLocked = true;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);

                        if (bitmap != null && !bitmap.isRecycled()) {
                            mainImage.setImageBitmap(bitmap);
                            mainImage.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like release so the lock does not stay set, and the
                    // processor's result is shown again if it exists.
                    case MotionEvent.ACTION_CANCEL:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        if (beautyProcessor.getResultBitmap() != null && !beautyProcessor.getResultBitmap().isRecycled()) {
                            mainImage.setImageBitmap(beautyProcessor.getResultBitmap());
                            mainImage.invalidate();
                        }
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Runs once per fragment setup; its only output is the detectedFaces field, which
     * onFaceDetectResult reads.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {

        private boolean canDetect = true;

        @Override
        protected void onPreExecute() {
            // When the host is a CandyActivity whose checkAvailable(false, true) returns false,
            // detection is skipped without showing progress; onPostExecute still runs, and with
            // detectedFaces null it shows the failure dialog.
            if (FragmentAutoBeauty.this.activity != null && FragmentAutoBeauty.this.activity instanceof CandyActivity) {
                if (!((CandyActivity) FragmentAutoBeauty.this.activity).checkAvailable(false, true)) {
                    canDetect = false;
                    return;
                }
            }

            if (progressBar3 != null) progressBar3.setVisibility(View.VISIBLE);
            if (originalButton != null) originalButton.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (this.canDetect) {
                if (bitmap == null || bitmap.isRecycled()) {
                    Logger.e("FaceDetector : bitmap is null or recycled");
                    return null;
                }

                // A new detector is built for each run with tracking and all landmarks; the face
                // later feeds FaceBeautyParams, whose eye, nose and mouth checks gate three
                // sliders.
                FaceDetector inner = new FaceDetector.Builder(activity)
                        .setTrackingEnabled(true)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .build();
                FaceDetectorWrapper wrapper = new FaceDetectorWrapper(inner);
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                detectedFaces = wrapper.detect(frame);

                // Released right after the single detect call, since the detector is not kept
                // between runs.
                wrapper.release();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask delivers onPostExecute on the main thread, so the direct call below is the
            // usual path; otherwise the result is posted to the activity's UI thread, or dropped
            // with a log if the context is null or not an Activity.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                if (getContext() != null) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFaceDetectResult();
                            }
                        });
                    } else {
                        Logger.e("Error : Context is not activity");
                    }
                } else {
                    Logger.e("Error : Context is null");
                }
            } else {
                onFaceDetectResult();
            }
        }
    }

}
