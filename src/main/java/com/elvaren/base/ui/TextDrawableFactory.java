/*
 * Builds drawables that draw text in one or more lines, each sized from a share of the screen
 * width. The drawable is filled in an orange stamp colour over a dark outline stroke and stretches
 * to whatever bounds it is given.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Makes drawables of text, such as the date stamp printed on photos (one or more lines).
 */
public class TextDrawableFactory {

    public enum Type {
        // a date stamp: orange on a dark outline
        DATE
    }

    private final Context context;

    public TextDrawableFactory(Context context) {
        this.context = context;
    }

    /** A drawable of the text whose widest line is the given share of the screen's width. */
    public TextDrawable createDrawable(String text, Type type, float widthRatio) {
        // The type argument does not change the result; only the width counts. For example, a
        // 1080-pixel-wide screen and a ratio of 0.3 give a width of 324.
        return new TextDrawable(text, context.getResources().getDisplayMetrics().widthPixels * widthRatio);
    }

    public static class TextDrawable extends Drawable {

        private static final int STAMP_COLOR = 0xFFFF9A3C;
        private static final int OUTLINE_COLOR = 0xFF3C2000;

        private final String text;
        private final String[] lines;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float contentWidth;
        private final float lineHeight;
        private final float baseline;

        /**
         * The text is measured at size 100, then rescaled so that the widest line fills the width.
         * For example, a widest line of 400 at size 100 and a width of 800 give a size of 200.
         * widest starts at 1, so lines that all measure zero cannot cause a division by zero.
         */
        TextDrawable(String text, float width) {
            this.text = text;
            this.lines = text.split("\n");
            paint.setTextSize(100f);
            float widest = 1f;
            for (String line : lines)
                widest = Math.max(widest, paint.measureText(line));
            paint.setTextSize(100f * width / widest);
            outline.setTextSize(paint.getTextSize());
            outline.setStyle(Paint.Style.STROKE);
            // The stroke width follows the final text size, so the outline keeps the same
            // proportion at any width.
            outline.setStrokeWidth(paint.getTextSize() / 12f);
            // reset gives both paints their colours before the font metrics are read.
            reset();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            contentWidth = width;
            lineHeight = metrics.bottom - metrics.top;
            // baseline is minus the font's top, so the first line's top touches y = 0, and each
            // later line sits one lineHeight lower.
            baseline = -metrics.top;
        }

        /** The text the stamp shows, to build it again. */
        public String getText() {
            return text;
        }

        public float getContentWidth() {
            return contentWidth;
        }

        public float getContentHeight() {
            return lineHeight * lines.length;
        }

        /** Back to the stamp's own colours, without a colour filter. */
        public void reset() {
            paint.setColor(STAMP_COLOR);
            outline.setColor(OUTLINE_COLOR);
            paint.setColorFilter(null);
            invalidateSelf();
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(contentWidth);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(getContentHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.save();
            canvas.translate(b.left, b.top);
            // Empty bounds skip the scaling and draw at natural size. Otherwise, bounds of 400
            // wide for a contentWidth of 800 scale x by 0.5.
            if (b.width() > 0 && b.height() > 0)
                canvas.scale(b.width() / contentWidth, b.height() / getContentHeight());
            for (int i = 0; i < lines.length; i++) {
                float y = baseline + i * lineHeight;
                // The outline is drawn first so that the fill lies over the inner half of the
                // stroke.
                canvas.drawText(lines[i], 0, y, outline);
                canvas.drawText(lines[i], 0, y, paint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            outline.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            // Only the fill takes the filter; the outline keeps its colour until reset clears the
            // filter.
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
