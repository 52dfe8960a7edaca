/*
 * Insets every item by the same pixel gap on all four sides. When a divider drawable was resolved,
 * it also paints that divider across each attached child's width, just below the child's bottom
 * gap. The constructor converts dp to pixels once, and getItemOffsets and onDraw read the
 * resulting shared fields.
 */
package com.elvaren.base.ui.flexibleadapter.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around each item of a list, gapDp on every side, and a divider drawn under each item
 * when a drawable is given (0: none).
 */
public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int gap;

    public FlexibleItemDecoration(Context context, int dividerResId, int gapDp) {
        divider = dividerResId != 0 ? ContextCompat.getDrawable(context, dividerResId) : null;
        // Example: 8 dp at density 2.75 gives a gap of 22 px.
        gap = Math.round(gapDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // A resource id of 0 left no divider, so nothing is drawn.
        if (divider == null)
            return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider is offset by the gap so it sits past this item's bottom inset: with a 22
            // px gap and a child bottom of 100, it spans 122 to 122 plus its intrinsic height.
            int top = child.getBottom() + gap;
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
