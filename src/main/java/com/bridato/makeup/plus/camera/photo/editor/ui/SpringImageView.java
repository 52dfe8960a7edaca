package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The height tool's view: the band between the two handles (lines across the view, in this view's
 * coordinates) is stretched by the slider, making the picture taller while the rows above and
 * below it stay as they are. Each slider drag is one undo step.
 */
public class SpringImageView extends BeautyImageView {

    public interface OnTopPositionChangeListener {
        void onPositionChanged(int top);
    }

    // the picture the current stretch starts from
    private Bitmap base;
    private int barTopCoord;
    private float bandTop;
    private float bandBottom;
    // the picture's rows the current stretch works on
    private int rowTop;
    private int rowBottom;
    private boolean stretching;
    private boolean bandShown;
    // the top handle, laid out by the tool
    private View topBar;
    private final Paint bandPaint = new Paint();

    public SpringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.argb(60, 0x1E, 0xD8, 0xC5));
    }

    public void setData(Bitmap bitmap, int handleHalf, int[] imageSize, int barTopCoord, int toastHeight, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        this.barTopCoord = barTopCoord;
        base = FaceWarp.copy(bitmap);
        post(() -> {
            RectF frame = frame();
            if (this.callback != null)
                this.callback.onImageSizeChanged((int) frame.width(), (int) frame.height());
        });
    }

    /**
     * The handles' tops in their parent; each band line runs through its handle's middle. The view
     * starts at barTopCoord in that parent.
     */
    public void setPosition(int top, int bottom, int handleHalf) {
        bandTop = top + handleHalf - barTopCoord;
        bandBottom = bottom + handleHalf - barTopCoord;
        invalidate();
    }

    /** A handle is dragged: the band lines are now at top and bottom in the handles' parent. */
    public void setMoving(boolean moving, int top, int bottom, boolean hide) {
        bandTop = top - barTopCoord;
        bandBottom = bottom - barTopCoord;
        bandShown = moving;
        invalidate();
    }

    public void setTopBar(View topBar) {
        this.topBar = topBar;
    }

    /** The tool placed the top handle; reset reads its place from the handle itself. */
    public void setLastTopPosition(int top) {
    }

    /** The picture's top in this view. */
    public int getInitBitmapCoords() {
        return (int) frame().top;
    }

    /** Stretches the band by the level: 100 doubles its height. */
    public void initSpring(int level) {
        if (!stretching) {
            beginStep();
            stretching = true;
            // the rows are read once, from the picture as it shows before this stretch; a band
            // reaching past the picture stretches only the part of it on the picture
            RectF frame = frame();
            float scale = base.getWidth() / frame.width();
            rowTop = Math.max(0, Math.min(base.getHeight(), (int) ((bandTop - frame.top) * scale)));
            rowBottom = Math.max(rowTop, Math.min(base.getHeight(), (int) ((bandBottom - frame.top) * scale)));
        }
        setEdited(FaceWarp.stretchBand(base, rowTop, rowBottom, (rowBottom - rowTop) * level / 100));
    }

    /** The slider was let go: the stretch is kept and the next one starts from it. */
    public void afterMove() {
        processSpring(false, false);
        if (callback != null)
            callback.updateUndoRedoButtons();
    }

    /** Keeps the stretch made so far as the picture the next one starts from. */
    public void processSpring(boolean animate, boolean keepBand) {
        stretching = false;
        base = FaceWarp.copy(edited);
    }

    /** The stretch is kept; the tool's top position goes back to where the top handle stands. */
    public void reset(OnTopPositionChangeListener listener) {
        processSpring(false, true);
        listener.onPositionChanged(((ViewGroup.MarginLayoutParams) topBar.getLayoutParams()).topMargin);
    }

    public void startFadeInAnimation() {
        bandShown = true;
        invalidate();
    }

    public void startFadeOutAnimation() {
        bandShown = false;
        invalidate();
    }

    @Override
    public void undo() {
        super.undo();
        base = FaceWarp.copy(edited);
    }

    @Override
    public void redo() {
        super.redo();
        base = FaceWarp.copy(edited);
    }

    @Override
    public void reset() {
        super.reset();
        base = FaceWarp.copy(edited);
    }

    /** The stretched picture at the full picture's width; its height grows with the stretch. */
    @Override
    public Single<Bitmap> saveBitmap(Bitmap full) {
        Bitmap current = edited;
        int width = full.getWidth();
        int height = Math.round(current.getHeight() * (float) width / current.getWidth());
        return Single.fromCallable(() -> width == current.getWidth() ? FaceWarp.copy(current)
                : Bitmap.createScaledBitmap(current, width, height, true))
                .subscribeOn(Schedulers.computation());
    }

    /** The stretched picture at the width of the picture the view was given. */
    public Single<Bitmap> saveBitmap() {
        return saveBitmap(original);
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF frame) {
        if (bandShown)
            canvas.drawRect(frame.left, bandTop, frame.right, bandBottom, bandPaint);
    }
}
