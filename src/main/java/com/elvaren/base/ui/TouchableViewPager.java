/*
 * A ViewPager subclass whose only code is two constructors that pass the context and attributes
 * straight to ViewPager.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the camera's mode tabs.
 */
public class TouchableViewPager extends ViewPager {

    public TouchableViewPager(Context context) {
        super(context);
    }

    public TouchableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
