/*
 * Shows a dialog that asks for a folder name and hands the typed text to a MkdirConfirmListener
 * when confirm is tapped, while cancel only dismisses. Views are looked up in onCreate, so the
 * listeners below are attached only once the dialog is created. A hint label and a clear button
 * swap visibility: focusing the input shows the clear button, and leaving it empty restores the
 * hint.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.ui.RippleRelativeLayout;
import com.bridato.makeup.plus.camera.photo.editor.R;

public class MkdirDialog extends Dialog {
    private EditText nameInput;
    private TextView hintView;
    private ImageView clearButton;
    private RippleRelativeLayout confirmButton;
    private RippleRelativeLayout cancelButton;
    private MkdirConfirmListener confirmListener;

    public MkdirDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_mkdir);
        nameInput = (EditText) findViewById(R.id.et_mkdir_name);
        hintView = (TextView) findViewById(R.id.tv_mkdir_hint);
        clearButton = (ImageView) findViewById(R.id.iv_mkdir_clear);
        cancelButton = (RippleRelativeLayout) findViewById(R.id.ly_mkdir_cancel);
        confirmButton = (RippleRelativeLayout) findViewById(R.id.ly_mkdir_confirm);

        cancelButton.setOnClickRippleListener(new OnClickRippleListener() {
            @Override
            public void onClickRipple(View view) {
                dismiss();
            }
        });

        // Passes the text exactly as typed, which may be empty, and does not dismiss the dialog. A
        // listener must already be set through setConfirmListener.
        confirmButton.setOnClickRippleListener(new OnClickRippleListener() {
            @Override
            public void onClickRipple(View view) {
                String name = nameInput.getText().toString();
                confirmListener.confirmPathName(name);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the view back in its empty, unfocused state and sets the soft input mode to
                // always hidden, so the keyboard is dismissed.
                clearButton.setVisibility(View.INVISIBLE);
                hintView.setVisibility(View.VISIBLE);
                nameInput.setText("");
                nameInput.clearFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearButton.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.INVISIBLE);
                } else {
                    // Losing focus with text still present keeps the clear button visible and the
                    // hint hidden.
                    if (nameInput.getText().toString().isEmpty()) {
                        clearButton.setVisibility(View.INVISIBLE);
                        hintView.setVisibility(View.VISIBLE);
                        nameInput.clearFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }
            }
        });
    }

    public void setConfirmListener(MkdirConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface MkdirConfirmListener {
        void confirmPathName(String name);
    }
}
