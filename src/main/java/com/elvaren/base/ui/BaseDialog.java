package com.elvaren.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.base.R;
import com.elvaren.base.display.DisplayHelper;

/**
 * A dialog with a title, a message, a positive and a negative button, on a layout of the app's
 * (setLayoutView or getChideLayoutRes). The buttons answer the {@link ResultListener}.
 */
public class BaseDialog extends Dialog {

    public enum DialogType {
        DEFAULT, CUSTOM
    }

    public interface ResultListener {
        void onResultPositive(BaseDialog dialog);

        void onResultNegative(BaseDialog dialog);
    }

    protected ViewGroup ly_dialog_root;
    protected ViewGroup ly_dialog;
    protected DisplayHelper mDisHelper;
    protected TextView tv_title;
    protected TextView tv_msg;

    protected CharSequence title;
    protected CharSequence message;
    protected ResultListener resultListener;
    protected DialogType dialogType = DialogType.DEFAULT;
    protected String customType;
    private int layoutView = 0;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private int cautionIcon = 0;

    public BaseDialog(Context context) {
        super(context);
        mDisHelper = DisplayHelper.getInstance(context);
    }

    public BaseDialog setDialogType(DialogType type) {
        this.dialogType = type;
        return this;
    }

    public BaseDialog setCustomType(String customType) {
        this.customType = customType;
        return this;
    }

    public BaseDialog setLayoutView(int layoutRes) {
        this.layoutView = layoutRes;
        return this;
    }

    public BaseDialog setAlertButtonPosi(int textRes) {
        return setAlertButtonPosi(getContext().getString(textRes));
    }

    public BaseDialog setAlertButtonPosi(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public BaseDialog setAlertButtonNega(int textRes) {
        return setAlertButtonNega(getContext().getString(textRes));
    }

    public BaseDialog setAlertButtonNega(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public BaseDialog setCautionIcon(int drawableRes) {
        this.cautionIcon = drawableRes;
        return this;
    }

    public BaseDialog setOnDialogResult(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /** The layout of the dialog's content. */
    protected int getChideLayoutRes() {
        return layoutView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getChideLayoutRes());
        ly_dialog_root = findViewById(R.id.ly_dialog_root);
        ly_dialog = findViewById(R.id.ly_dialog);
        if (ly_dialog == null)
            ly_dialog = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);
        setText(R.id.tv_title, title);
        setText(R.id.tv_msg, message);
        bindButton(R.id.btn_posi, positiveText != null ? positiveText : getContext().getString(android.R.string.ok), true);
        bindButton(R.id.btn_nega, negativeText != null ? negativeText : getContext().getString(android.R.string.cancel), false);
        ImageView caution = findViewById(R.id.iv_caution);
        if (caution != null && cautionIcon != 0)
            caution.setImageResource(cautionIcon);

        onInitLayout();
        // what is still empty once the dialog has laid out its own content is hidden
        for (TextView text : new TextView[]{tv_title, tv_msg}) {
            if (text != null && TextUtils.isEmpty(text.getText()))
                text.setVisibility(View.GONE);
        }
        if (caution != null && caution.getDrawable() == null)
            caution.setVisibility(View.GONE);
        resizeCustomResizeLayout(ly_dialog);
    }

    /** A button answers the listener, or closes the dialog when there is none. */
    private void bindButton(int id, CharSequence text, boolean positive) {
        TextView button = findViewById(id);
        if (button == null)
            return;
        button.setText(text);
        button.setOnClickListener(v -> {
            if (resultListener == null)
                dismiss();
            else if (positive)
                resultListener.onResultPositive(this);
            else
                resultListener.onResultNegative(this);
        });
    }

    private void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        if (view != null && !TextUtils.isEmpty(text))
            view.setText(text);
    }

    /** How much the dialog's text and spacing are scaled for this screen. */
    protected float getResizeScale() {
        return mDisHelper.getScale();
    }

    /** A dimension resource in pixels, scaled for this screen. */
    protected int getSize(int dimenRes) {
        return (int) mDisHelper.dimenToScaledPx(dimenRes);
    }

    /** Called once the layout is set and filled in. */
    protected void onInitLayout() {
    }

    /** Called after onInitLayout with the dialog's content, to size its views. */
    protected void resizeCustomResizeLayout(View v) {
    }
}
