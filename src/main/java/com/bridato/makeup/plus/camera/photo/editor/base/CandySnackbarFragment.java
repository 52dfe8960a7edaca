/*
 * Shows a message as a custom snackbar over a dimmed background, with a positive button and an
 * optional negative one whose clicks are forwarded to an ActionListener. Callers configure the
 * fragment through newInstance or the setters before it is shown, because init reads the message,
 * the button texts and the emoji and cancel flags once when it builds the snackbar. show runs the
 * enter animation, which fades the background in and then calls onPostEnterAnim; the exit
 * animation fades the same background out. Neither button dismisses the snackbar on its own, so
 * closing is left to the listener or the back key.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

public class CandySnackbarFragment extends CandyFragment {
    public static final String TAG = CandySnackbarFragment.class.getSimpleName();

    /**
     * Receives button clicks; each callback is invoked only when a listener has been set.
     */
    public interface ActionListener {
        void onPositive();
        void onNegative();
        void onDismissed();
    }
    protected CustomSnackbar snackbar;
    protected View seekbarLayout;
    protected View backgroundView;
    protected String message;
    protected String positiveText;
    protected String negativeText;
    protected boolean showCancel;
    protected boolean showEmoji;
    protected ActionListener listener;

    public CandySnackbarFragment() {

    }

    /**
     * Builds a configured fragment; colorful turns on the trailing emoji, and the cancel button is
     * always enabled here.
     */
    public static CandySnackbarFragment newInstance(boolean colorful,
                                                    String message, String positiveText, String negativeText, ActionListener listener) {
        CandySnackbarFragment fragment = new CandySnackbarFragment();
        fragment.setListener(listener);
        fragment.setMessages(message, positiveText, negativeText);
        fragment.setEmojiEnabled(colorful);
        fragment.setCancelEnabled(true);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dialog_snackbar;
    }

    @Override
    protected void findViews(View view) {
        seekbarLayout = view.findViewById(R.id.ly_seekbars);
        backgroundView = view.findViewById(R.id.view_background);
    }

    @Override
    protected void init() {

        try {
            // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed; the cast requires
            // the ly_seekbars view to be a ViewGroup, and any exception in this block is
            // swallowed, leaving the fragment without a snackbar.
            snackbar = CustomSnackbar.create(((ViewGroup) seekbarLayout), BaseTransientBottomBar.LENGTH_INDEFINITE);
            try{
                // Both spellings of the HTML line break become newlines, so "Save?<br>Really"
                // shows on two lines; a null message makes replace throw, the inner catch absorbs
                // it, and setMessage then receives null.
                message = message.replace("<br>", "\n");
                message = message.replace("<BR>", "\n");

                if(showEmoji) {
                    // The emoji is appended after a space, so "Done" becomes "Done " followed by
                    // one random emoji.
                    message += " " + AppUtil.getRandomEmoji();
                }
            }catch (Exception e){
            }
            snackbar.setMessage(message);
            // autoDismissible false keeps the bar visible after either button is clicked.
            if (showCancel)
                snackbar.setNegativeAction(negativeText, false, view -> onNegativeClicked(view));
            snackbar.setPositiveAction(positiveText, false, view -> onPositiveClicked(view));
            snackbar.show();
        }catch (Exception e){

        }
    }

    private void onNegativeClicked(View view) {
        if(listener != null) {
            listener.onNegative();
        }
    }

    private void onPositiveClicked(View view) {
        if(listener != null) {
            listener.onPositive();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Removes the fragment before the base class handles the key.
        remove();
        return super.onBackPressed();
    }

    @Override
    protected void enterAnim(final AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        backgroundView.setAlpha(0f);
        // The name only keys the animated value read back in applyEnterAlpha; the ValueAnimator
        // has no target, so the alpha is applied by hand to backgroundView over 300 ms.
        final PropertyValuesHolder alphaPvh = PropertyValuesHolder.ofFloat("alpha_pvh", 0f, 1f);
        ValueAnimator bgAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPvh);
        bgAnimator.addUpdateListener(valueAnimator -> applyEnterAlpha(alphaPvh, valueAnimator));
        bgAnimator.setDuration(300);
        // The caller's listener is registered before the one that calls onPostEnterAnim, so it
        // receives the end event first.
        if (listener != null) {
            bgAnimator.addListener(listener);
        }
        bgAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                onPostEnterAnim();
            }
        });
        bgAnimator.start();
    }

    private void applyEnterAlpha(PropertyValuesHolder extraPvh, ValueAnimator valueAnimator) {
        final float alpha = (float) valueAnimator.getAnimatedValue(extraPvh.getPropertyName());
        backgroundView.setAlpha(alpha);
    }


    @Override
    protected void exitAnim(final AnimatorListenerAdapter listener) {
        // The fade starts from root's current alpha rather than 1, so an exit during a partial
        // fade does not jump; the value is still applied to backgroundView.
        final PropertyValuesHolder alphaPvh = PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0f);
        ValueAnimator bgAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPvh);
        bgAnimator.addUpdateListener(valueAnimator -> applyExitAlpha(alphaPvh, valueAnimator));
        bgAnimator.setDuration(300);
        bgAnimator.addListener(listener);
        bgAnimator.start();
    }

    private void applyExitAlpha(PropertyValuesHolder extraPvh, ValueAnimator valueAnimator) {
        final float alpha = (float) valueAnimator.getAnimatedValue(extraPvh.getPropertyName());
        backgroundView.setAlpha(alpha);
    }

    @Override
    public void show() {
        enterAnim(null);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setMessages(String message, String positiveText, String negativeText) {
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setEmojiEnabled(boolean colorful) {
        this.showEmoji = colorful;
    }

    public void setCancelEnabled(boolean cancel) {
        this.showCancel = cancel;
    }
}
