package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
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
    private boolean stretching;
    private boolean bandShown;
    private int lastTopPosition;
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
     * The handles' tops on the screen; each band line runs through its handle's middle. The view
     * starts at barTopCoord on the screen.
     */
    public void setPosition(int top, int bottom, int handleHalf) {
        bandTop = top + handleHalf - barTopCoord;
        bandBottom = bottom + handleHalf - barTopCoord;
        invalidate();
    }

    /** A handle is dragged: the band lines are now at top and bottom on the screen. */
    public void setMoving(boolean moving, int top, int bottom, boolean hide) {
        bandTop = top - barTopCoord;
        bandBottom = bottom - barTopCoord;
        bandShown = moving;
        invalidate();
    }

    /** The handles are laid out by the tool; the view needs nothing of its bar. */
    public void setTopBar(View topBar) {
    }

    public void setLastTopPosition(int top) {
        lastTopPosition = top;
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
        }
        RectF frame = frame();
        float scale = base.getWidth() / frame.width();
        // a band reaching past the picture stretches only the part of it on the picture
        int top = Math.max(0, Math.min(base.getHeight(), (int) ((bandTop - frame.top) * scale)));
        int bottom = Math.max(top, Math.min(base.getHeight(), (int) ((bandBottom - frame.top) * scale)));
        setEdited(FaceWarp.stretchBand(base, top, bottom, (bottom - top) * level / 100));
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

    /** The stretch is kept; the top handle goes back to where it was. */
    public void reset(OnTopPositionChangeListener listener) {
        processSpring(false, true);
        listener.onPositionChanged(lastTopPosition);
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
