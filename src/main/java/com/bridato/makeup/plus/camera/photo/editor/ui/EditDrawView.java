/*
 * Draws an editing guide over a centered image area: a translucent white rectangle with a circle
 * cleared out at the focus point. setMode must be called once the view has its size, so the image
 * size and centering margins are known; until then onDraw draws nothing. The draw and show calls
 * turn the guide on and redraw, hideFadeGuide turns it off, and setFadeXY and setFadeRadius only
 * store values for the next redraw.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.bridato.makeup.plus.camera.photo.editor.R;

public class EditDrawView extends View {
    public static final String TAG = "EditDrawView";
    private Context mContext;
    private int mLayoutWidth;
    private int mLayoutHeight;
    private Bitmap mBaseBit;
    private Paint mNormalPaint;

    // Eraser
    private Paint mEraserPaint;
    private int mEmptyHeight;
    private int mEmptyWidth;
    // Outfocusing
    private boolean mIsEditOutfocusingDraw;
    private float mOutFocusX;
    private float mOutfocusY;
    private float mOutfocusRadius;

    public EditDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditDrawView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        mNormalPaint = new Paint();
        mNormalPaint.setColor(Color.parseColor("#90ffffff"));
        // Eraser
        mEraserPaint = new Paint();
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The dp_10 blur softens the edge of the cleared circle; CLEAR mode erases whatever the
        // rectangle painted under it.
        final BlurMaskFilter blurMaskFilter = new BlurMaskFilter(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10), BlurMaskFilter.Blur.NORMAL);
        mEraserPaint.setMaskFilter(blurMaskFilter);
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setAlpha(0);
        mOutfocusRadius = 200;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mLayoutWidth stays 0 until setMode runs.
        if (mLayoutWidth == 0) {
            return;
        }

        if (mIsEditOutfocusingDraw) {
            // The rectangle is offset by the margins to sit centered; for example, a view 1080
            // wide and an image 900 wide give a margin of 90 and a span of 90..990.
            canvas.drawRect(mEmptyWidth, mEmptyHeight, mLayoutWidth + mEmptyWidth, mLayoutHeight + mEmptyHeight, mNormalPaint);
            canvas.drawCircle(mOutFocusX, mOutfocusY, mOutfocusRadius, mEraserPaint);
        }

    }


    /**
     * Reads getWidth and getHeight, so it must run after layout. It replaces the eraser with a
     * paint that has no blur mask, so the circle is hard-edged from then on.
     */
    public void setMode(int width, int height) {
        this.mLayoutWidth = width;
        this.mLayoutHeight = height;

        mEmptyWidth = (getWidth() - width) / 2;
        mEmptyHeight = (getHeight() - height) / 2;

        mEraserPaint = new Paint();
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setAlpha(0);
    }

    /**
     * Outfocusing
     */
    public void drawFadeGuide(float x, float y) {
        mIsEditOutfocusingDraw = true;
        mOutFocusX = x;
        mOutfocusY = y;
        invalidate();
    }

    public void showFadeGuide() {
        mIsEditOutfocusingDraw = true;
        invalidate();
    }

    public void hideFadeGuide() {
        mIsEditOutfocusingDraw = false;
        invalidate();
    }

    /**
     * No invalidate here; the new center shows on the next redraw, such as from showFadeGuide.
     */
    public void setFadeXY(float x, float y) {
        mOutFocusX = x;
        mOutfocusY = y;
    }

    /**
     * Radius in pixels; the default is 200 until this is called.
     */
    public void setFadeRadius(int r) {
        mOutfocusRadius = r;
    }

    // clear bitmap
    public void clearEditedImg() {
        if (mBaseBit != null && !mBaseBit.isRecycled()) {
            mBaseBit.recycle();
            mBaseBit = null;
        }
    }

}
