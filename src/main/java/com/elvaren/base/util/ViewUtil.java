/*
 * Walks a view tree depth first, detaching drawables, emptying image views and removing click
 * listeners on each view. The recycleViews overloads run the same walk on views still reachable
 * through weak references.
 */
package com.elvaren.base.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lets go of what a view tree holds when its screen closes: drawables, images and click listeners.
 */
public class ViewUtil {

    public static void release(View view) {
        if (view == null)
            return;
        // A drawable keeps its view as its callback; clearing the callback drops that link.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (image.getDrawable() != null)
                image.getDrawable().setCallback(null);
            image.setImageDrawable(null);
        }
        // The check leaves views without a listener untouched.
        if (view.hasOnClickListeners())
            view.setOnClickListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                release(group.getChildAt(i));
        }
    }

    /**
     * A cleared reference yields null, which release ignores.
     */
    public static void recycleViews(List<WeakReference<View>> views) {
        for (WeakReference<View> ref : views)
            release(ref.get());
    }

    public static void recycleViews(SparseArray<WeakReference<View>> views) {
        for (int i = 0; i < views.size(); i++)
            release(views.valueAt(i).get());
    }
}
