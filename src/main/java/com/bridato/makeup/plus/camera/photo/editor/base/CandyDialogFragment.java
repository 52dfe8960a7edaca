/*
 * Confirmation dialog fragment built on CandyFragment. It shows a random emoji, an optional HTML
 * message and two buttons whose clicks are forwarded to an ActionListener. Unlike the base class,
 * its enter and exit animations fade only the background view over 300 ms, not the whole root.
 * show and hide start those animations and then commit the fragment transaction. Back press goes
 * through the base class's animated remove.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

public class CandyDialogFragment extends CandyFragment {
    public static final String TAG = CandyDialogFragment.class.getSimpleName();

    /**
     * Receives the two button clicks. When no listener is set, clicks do nothing.
     */
    public interface ActionListener {
        void onCancel();

        void onConfirm();
    }

    private TextView cancelButton;
    private TextView confirmButton;
    private View backgroundView;
    private ConstraintLayout bottomLayout;

    private TextView messageView;
    private TextView emojiView;
    private ActionListener listener;
    private String message;
    private String confirmText;
    private String cancelText;

    private boolean enabled = false;

    protected int getLayoutRes() {
        return R.layout.fragment_dialog;
    }

    @Override
    protected void findViews(View root) {
        // Runs from onCreateView, before init, so every field used in init is already assigned.
        bottomLayout = root.findViewById(R.id.ly_bottom);
        emojiView = root.findViewById(R.id.iv_emoji);
        cancelButton = root.findViewById(R.id.btn_cancel);
        confirmButton = root.findViewById(R.id.btn_confirm);
        messageView = root.findViewById(R.id.tv_msg);
        backgroundView = root.findViewById(R.id.view_background);

        bottomLayout = root.findViewById(R.id.ly_bottom);
    }


    protected void init() {
        // init runs from onActivityCreated, after findViews, so the views looked up there exist. A
        // new emoji is picked each time the view is created.
        emojiView.setText(AppUtil.getRandomEmoji());
        // The message is parsed as HTML, so markup such as bold tags renders as styling. A null
        // message leaves the layout's own text in place.
        if (message != null)
            messageView.setText(Html.fromHtml(message));

        cancelButton.setText(cancelText);
        // Clicks go through the private handlers, which check the listener at click time, so a
        // listener can be set after init.
        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onCancelClicked(View v) {
        if (listener != null)
            listener.onCancel();

    }

    private void onConfirmClicked(View v) {
        if (listener != null)
            listener.onConfirm();

    }

    @Override
    public boolean onBackPressed() {
        // remove plays the exit fade and then removes this fragment. Returning the base result,
        // false, reports the press as not consumed.
        remove();
        return super.onBackPressed();
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        // Reset to fully transparent first, so the fade always starts from 0, even on a repeated
        // show.
        backgroundView.setAlpha(0.0f);

        PropertyValuesHolder alphaPV =
            PropertyValuesHolder.ofFloat("alpha_pvh", 0f, 1f);

        ValueAnimator alphaAni = ValueAnimator.ofPropertyValuesHolder(alphaPV);
        alphaAni.addUpdateListener(animator -> applyEnterAlpha(alphaPV, animator));
        alphaAni.setDuration(300);

        // This listener is the animator parameter, not the ActionListener field of the same name.
        if (listener != null)
            alphaAni.addListener(listener);

        // Added after any caller listener, so onPostEnterAnim runs once the fade has ended.
        alphaAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onPostEnterAnim();
            }
        });
        alphaAni.start();
    }

    private void applyEnterAlpha(PropertyValuesHolder alphaPV, ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue(alphaPV.getPropertyName());
        backgroundView.setAlpha(alpha);
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        PropertyValuesHolder alphaPV =
            PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0f);

        ValueAnimator alphaAni = ValueAnimator.ofPropertyValuesHolder(alphaPV);

        alphaAni.addUpdateListener(animator -> applyExitAlpha(alphaPV, animator));
        alphaAni.setDuration(300);
        // show and hide pass null, so no end action runs. remove passes a listener that removes
        // the fragment when the fade ends.
        if (listener != null)
            alphaAni.addListener(listener);

        alphaAni.start();
    }

    private void applyExitAlpha(PropertyValuesHolder alphaPV, ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue(alphaPV.getPropertyName());

        backgroundView.setAlpha(alpha);
    }

    @Override
    public void hide() {
        // The fade starts and the hide transaction is committed right away. The transaction does
        // not wait for the animation to end.
        exitAnim(null);
        super.hide();
    }

    @Override
    public void show() {
        // The background fade starts and the show transaction is committed in the same call.
        enterAnim(null);
        super.show();
    }
}
