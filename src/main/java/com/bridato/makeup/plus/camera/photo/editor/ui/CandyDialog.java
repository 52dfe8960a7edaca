package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;

import com.elvaren.base.ui.BaseDialog;
import com.bridato.makeup.plus.camera.photo.editor.R;

/**
 * The app's confirm dialog: a title, a message and two buttons on the app's dialog layout, or on
 * the layout a caller gives.
 */
public class CandyDialog extends BaseDialog {

    public enum CustomType {
        CANDY_INDUCE, FACE_DETECT_FAILED
    }

    public CandyDialog(Context context) {
        super(context);
    }

    public CandyDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }

    public CandyDialog(Context context, CharSequence message, ResultListener listener) {
        this(context, null, message, listener);
    }

    public CandyDialog(Context context, CharSequence title, CharSequence message, ResultListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.resultListener = listener;
    }

    /** A face-detection failure says so in its title and message. */
    @Override
    public BaseDialog setCustomType(String customType) {
        if (CustomType.FACE_DETECT_FAILED.toString().equals(customType)) {
            title = getContext().getString(R.string.face_detect_failed_title);
            message = getContext().getString(R.string.face_detect_failed_msg);
        }
        return super.setCustomType(customType);
    }

    @Override
    protected int getChideLayoutRes() {
        int layout = super.getChideLayoutRes();
        return layout != 0 ? layout : R.layout.custom_dialog_candy;
    }
}
