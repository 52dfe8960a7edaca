/*
 * A ProgressBar with only the two constructors and no behaviour of its own, so layouts can name it
 * as its own type.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning circle shown while an item loads.
 */
public class CandyCircleProgress extends ProgressBar {

    public CandyCircleProgress(Context context) {
        super(context);
    }

    public CandyCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
