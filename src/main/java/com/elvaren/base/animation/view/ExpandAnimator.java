package com.elvaren.base.animation.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens a view by growing its height from zero to its measured height, and closes it the other way.
 */
public class ExpandAnimator {

    private static final long DURATION = 250L;

    /** Opens the view; the other views are shown with it. */
    public static void expand(View view, View... shownWith) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        for (View other : shownWith)
            other.setVisibility(View.VISIBLE);
        animateHeight(view, 0, target, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Closes the view and hides it. */
    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, 0);
    }

    private static void animateHeight(View view, int from, int to, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            view.getLayoutParams().height = (int) a.getAnimatedValue();
            if (a.getAnimatedFraction() == 1f) {
                view.getLayoutParams().height = end;
                if (end == 0)
                    view.setVisibility(View.GONE);
            }
            view.requestLayout();
        });
        animator.start();
    }
}
