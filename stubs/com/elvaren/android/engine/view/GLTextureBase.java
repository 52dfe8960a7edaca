// Stand-in for the render/camera engine (not available here): the GL texture view of the editor.
// Without GL it keeps the picture, the filter group and the turn it is given and draws the picture
// fitted into the view; the first frame shown is reported to the handler (message 806), and the
// surface ready (5859) once the view has its size.
package com.elvaren.android.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.ShaderFilter;

public class GLTextureBase extends View implements ImageSurface {

    public static final int MSG_FIRST_FRAME = 806;
    public static final int MSG_SURFACE_CHANGED = 5859;

    private Bitmap bitmap;
    private ShaderFilter shader;
    private RenderMode renderMode = RenderMode.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Handler handler;

    public GLTextureBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setShader(ShaderFilter shader) {
        this.shader = shader;
        postInvalidate();
    }

    @Override
    public ShaderFilter getShader() {
        return shader;
    }

    @Override
    public synchronized void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    @Override
    public void applyImage(Bitmap bitmap, Handler handler, ShaderFilter shader, RenderMode mode, boolean flipHorizontal, boolean flipVertical) {
        this.shader = shader;
        setTransform(mode, flipHorizontal, flipVertical);
        setImage(bitmap);
        if (handler != null)
            handler.sendEmptyMessage(MSG_FIRST_FRAME);
    }

    @Override
    public void pause() {
    }

    /** Shows the picture through the given filter group. */
    public void setBitmap(Bitmap bitmap, ShaderFilter shader) {
        this.shader = shader;
        setImage(bitmap);
    }

    /** Sets the turn and the flips the picture is drawn with. */
    @Override
    public void setTransform(RenderMode mode, boolean flipHorizontal, boolean flipVertical) {
        this.renderMode = mode;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        postInvalidate();
    }

    @Override
    public void setRotation(RenderMode mode) {
        setTransform(mode, flipHorizontal, flipVertical);
    }

    @Override
    public RenderMode getIRotation() {
        return renderMode;
    }

    @Override
    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    @Override
    public boolean isFlipVertical() {
        return flipVertical;
    }

    @Override
    public void requestRender() {
        postInvalidate();
    }

    /** Width of the picture as fitted into the view, turned as drawn. */
    public int getFinalWidth() {
        return Math.round(fittedSize()[0]);
    }

    public int getFinalHeight() {
        return Math.round(fittedSize()[1]);
    }

    private float[] fittedSize() {
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0)
            return new float[]{getWidth(), getHeight()};
        boolean turned = renderMode == RenderMode.ROTATION_90 || renderMode == RenderMode.ROTATION_270;
        float w = turned ? bitmap.getHeight() : bitmap.getWidth();
        float h = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        return new float[]{w * scale, h * scale};
    }

    /** The colour around the picture. */
    public void setClearColor(float red, float green, float blue) {
        setBackgroundColor(android.graphics.Color.rgb(red, green, blue));
    }

    /** Where the surface is reported ready (message 5859) once the view has its size. */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (handler != null && getWidth() > 0 && getHeight() > 0)
            handler.sendEmptyMessage(MSG_SURFACE_CHANGED);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (handler != null && w > 0 && h > 0)
            handler.sendEmptyMessage(MSG_SURFACE_CHANGED);
    }

    public void clearSurface() {
        setImage(null);
    }

    public void release() {
        bitmap = null;
        shader = null;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postRotate(renderMode.ordinal() * 90, getWidth() / 2f, getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
