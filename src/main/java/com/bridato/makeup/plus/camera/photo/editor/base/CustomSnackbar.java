/*
 * Builds a Material bottom bar whose content is a custom layout with a message text and ok and
 * cancel buttons, shown without the default padding. The factory methods either inflate a layout
 * or take an existing view, wrap it in a content animator and apply the requested duration. The
 * setters then fill the message and buttons by looking up fixed view ids inside the bar's view, so
 * any content used with them must contain those ids. Each setter returns the bar for chaining.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.bridato.makeup.plus.camera.photo.editor.R;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    /**
     * Private, so instances come only from the factories, which supply the content animator.
     */
    private CustomSnackbar(ViewGroup parent, View content, SnackbarContentAnimator callback) {
        super(parent, content, callback);
    }

    public static CustomSnackbar create(ViewGroup parent, int duration) {
        return createFromLayout(R.layout.custom_snackbar, parent, duration);
    }

    public static CustomSnackbar createFromView(View content, ViewGroup parent, int duration) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SnackbarContentAnimator animator = new SnackbarContentAnimator(content);

        CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, animator);
        // Clearing the padding lets the custom content reach the edges of the bar's view.
        customSnackbar.getView().setPadding(0, 0, 0, 0);


        customSnackbar.setDuration(duration);
        return customSnackbar;
    }

    public static CustomSnackbar createFromLayout(int layout, ViewGroup parent, int duration) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so the base bar rather than the inflater adds the
        // content to parent.
        View content = inflater.inflate(layout, parent, false);

        SnackbarContentAnimator animator = new SnackbarContentAnimator(content);

        CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, animator);
        customSnackbar.getView().setPadding(0, 0, 0, 0);

        customSnackbar.setDuration(duration);
        return customSnackbar;
    }

    public CustomSnackbar setMessage(CharSequence message) {
        TextView textView = getView().findViewById(R.id.snackbar_msg);
        textView.setText(message);
        return this;
    }

    /**
     * Shows the ok button and wraps the handler; the handler always runs first, and the bar is
     * dismissed afterwards only when autoDismissible is true.
     */
    public CustomSnackbar setPositiveAction(CharSequence name, final boolean autoDismissible, View.OnClickListener onClickListener) {
        Button okBtn = getView().findViewById(R.id.snackbar_ok);
        okBtn.setText(name);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (autoDismissible) {
                    dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Works like setPositiveAction, but for the snackbar_cancel button.
     */
    public CustomSnackbar setNegativeAction(CharSequence name, final boolean autoDismissible, View.OnClickListener onClickListener) {
        Button cancelBtn = getView().findViewById(R.id.snackbar_cancel);
        cancelBtn.setText(name);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (autoDismissible) {
                    dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Moves the content view when the bar shows and hides; both methods ignore the delay and
     * duration they receive and run a fixed 300 ms animation that ends with the content at y 0.
     */
    private static class SnackbarContentAnimator implements ContentViewCallback {
        private View content;

        public SnackbarContentAnimator(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            this.content.animate().yBy(300.0F).y(0.0F).setDuration(300L).start();
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            this.content.animate().yBy(this.content.getTranslationY()).y(0.0F).setDuration(300L).start();
        }
    }
}
