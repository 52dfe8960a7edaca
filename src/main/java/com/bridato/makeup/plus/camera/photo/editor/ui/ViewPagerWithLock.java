/*
 * A ViewPager whose locked flag stops it both intercepting and handling touches, so pages can't be
 * swiped while the flag is set.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be locked (while a photo is zoomed, for example).
 */
public class ViewPagerWithLock extends ViewPager {

    private boolean locked;

    public ViewPagerWithLock(Context context) {
        super(context);
    }

    public ViewPagerWithLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLock() {
        locked = true;
    }

    public void setSwipeUnLock() {
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting while locked leaves the gesture to the child page, for example a zoomed
        // photo.
        return !locked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }
}
