/*
 * A NestedScrollView that keeps focus requests from reaching its children.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class HomeScrollView extends NestedScrollView {

    public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true without calling super reports focus as handled, so no child receives focus
     * and the view does not scroll to one.
     */
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
