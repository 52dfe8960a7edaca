package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;

/**
 * The icon of a collage layout: its cells (the regions, in 0..1 of the frame) drawn as boxes in a
 * square of the given size, with extra space before or after it, in the place of the ratio icon set
 * on it. Without a collage it is that plain image.
 */
public class CollagueIconView extends AppCompatImageView {

    private static final int CELL_COLOR = 0xFF9E9E9E;
    private static final int SELECTED_COLOR = 0xFFFF4081;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RegionInfo collage;
    private int size;
    private boolean selected;

    public CollagueIconView(Context context) {
        this(context, null);
    }

    public CollagueIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the collage in a square of at most sizePx, with leftSpacing and rightSpacing beside it; null shows the image again. */
    public void setCollague(RegionInfo collage, int sizePx, int leftSpacing, int rightSpacing) {
        this.collage = collage;
        this.size = sizePx;
        // the ratio image stays, unseen, so the button keeps its size
        setImageAlpha(collage != null ? 0 : 255);
        if (collage != null) {
            setPadding(leftSpacing, getPaddingTop(), rightSpacing, getPaddingBottom());
        }
        invalidate();
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** A shadow under the cells, for the icon over the preview. */
    public void enableShadow(boolean enable) {
        if (enable)
            cellPaint.setShadowLayer(2f, 0f, 1f, Color.argb(128, 0, 0, 0));
        else
            cellPaint.clearShadowLayer();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (collage == null || collage.regions == null)
            return;
        float side = Math.min(size > 0 ? size : Integer.MAX_VALUE,
                Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()));
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        cellPaint.setColor(selected ? SELECTED_COLOR : CELL_COLOR);
        RectF box = new RectF();
        for (RectF cell : collage.regions)
            canvas.drawRect(placeCell(cell, left, top, side, box), cellPaint);
    }

    /** Where a cell (in 0..1 of the frame) stands in a square of the side at left/top, a small gap around it. */
    static RectF placeCell(RectF cell, float left, float top, float side, RectF out) {
        float gap = side / 40;
        out.set(left + cell.left * side + gap, top + cell.top * side + gap,
                left + cell.right * side - gap, top + cell.bottom * side - gap);
        return out;
    }
}
