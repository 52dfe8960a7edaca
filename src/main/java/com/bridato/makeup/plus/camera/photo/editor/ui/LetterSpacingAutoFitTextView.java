/*
 * Turns on uniform auto-sizing in both constructors, with the one-argument one passing null
 * attributes, so the text scales within the library's default size range to fit the view.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A spaced label whose text shrinks to fit its width.
 */
public class LetterSpacingAutoFitTextView extends AppCompatTextView {

    public LetterSpacingAutoFitTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
