/*
 * Shows a notice dialog over a background layer and, when removed, writes the front_flash_noti
 * preference as false. The OK button's listener comes from the caller through setOkListener and is
 * attached in init, so it has to be set before init runs. Taps on the background and the dialog
 * are taken by empty handlers. On entry the dialog slides up 300 px while both layers fade in; on
 * exit both fade and the dialog slides back down.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvaren.android.engine.R;
import com.elvaren.base.ui.ScaleTextView;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;

public class FrontFlashNotiFragment extends CandyFragment {
    private ConstraintLayout dialogLayout;
    private ConstraintLayout backgroundLayout;
    private ScaleTextView okButton;
    /**
     * Attached to the OK button only in init; a listener set after that is not picked up.
     */
    private View.OnClickListener okListener;

    public static FrontFlashNotiFragment newInstance() {
        return new FrontFlashNotiFragment();
    }

    @Override
    protected int getLayoutRes() {
        return com.bridato.makeup.plus.camera.photo.editor.R.layout.layout_front_flash_noti;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    @Override
    protected void findViews(View v) {
        // btn_ok is looked up through the engine library's R class, while the layout and the other
        // ids come from the app's R.
        this.okButton = (ScaleTextView) v.findViewById(R.id.btn_ok);
        this.backgroundLayout = (ConstraintLayout) v.findViewById(com.bridato.makeup.plus.camera.photo.editor.R.id.ly_background);

        // Registering a click handler, even an empty one, makes each layout consume taps, so they
        // do not pass to views underneath.
        backgroundLayout.setOnClickListener(view -> consumeBackgroundClick(view));

        this.dialogLayout = (ConstraintLayout) v.findViewById(com.bridato.makeup.plus.camera.photo.editor.R.id.ly_dialog);

        dialogLayout.setOnClickListener(view -> consumeDialogClick(view));
    }

    @Override
    protected void init() {
        this.okButton.setOnClickListener(okListener);
    }

    @Override
    public void remove() {
        // Records the flag before the base class removes the fragment; apply writes the preference
        // in the background.
        getPref().edit().putBoolean("front_flash_noti", false).apply();
        super.remove();
    }

    @Override
    protected void enterAnim() {
        if(dialogLayout != null) {
            // Start values are set before the animator begins so the dialog is not drawn at its
            // resting place and full opacity for a frame.
            dialogLayout.setAlpha(0f);
            dialogLayout.setTranslationY(300);

            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha_pvh", 0f, 1f);
            PropertyValuesHolder transValuesHolder = PropertyValuesHolder.ofFloat("trans_pvh", 300f, 0f);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, transValuesHolder);
            valueAnimator.addUpdateListener(valueAnimator1 -> setDialogFrame(alphaValuesHolder, transValuesHolder, valueAnimator1));
            valueAnimator.setDuration(300);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FrontFlashNotiFragment.this.onPostEnterAnim();
                }
            });
            valueAnimator.start();
        }

        if(backgroundLayout != null) {
            backgroundLayout.setAlpha(0f);

            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha_pvh", 0f, 1f);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder);
            valueAnimator.addUpdateListener(valueAnimator1 -> setBackgroundAlpha(alphaValuesHolder, valueAnimator1));
            valueAnimator.setDuration(300);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FrontFlashNotiFragment.this.onPostEnterAnim();
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Applies one frame, reading each value by its holder's property name; at the end alpha is 1
     * and translation 0.
     */
    private void setDialogFrame(PropertyValuesHolder alphaValuesHolder, PropertyValuesHolder transValuesHolder, ValueAnimator valueAnimator1) {
        float alpha = (float) valueAnimator1.getAnimatedValue(alphaValuesHolder.getPropertyName());
        float trans = (float) valueAnimator1.getAnimatedValue(transValuesHolder.getPropertyName());

        if(dialogLayout != null) {
            dialogLayout.setAlpha(alpha);
            dialogLayout.setTranslationY(trans);
        }
    }

    private void setBackgroundAlpha(PropertyValuesHolder alphaValuesHolder, ValueAnimator valueAnimator1) {
        float alpha = (float) valueAnimator1.getAnimatedValue(alphaValuesHolder.getPropertyName());

        if(backgroundLayout != null) {
            backgroundLayout.setAlpha(alpha);
        }
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        if(backgroundLayout != null) {
            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0f);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder);
            valueAnimator.addUpdateListener(valueAnimator1 -> fadeOutBackground(alphaValuesHolder, valueAnimator1));
            valueAnimator.setDuration(300);
            valueAnimator.addListener(listener);
            valueAnimator.start();
        }
        if(dialogLayout != null) {
            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0f);
            // The dialog moves from the root's translationY down to 300 px while it fades.
            PropertyValuesHolder transValuesHolder = PropertyValuesHolder.ofFloat("trans_pvh", root.getTranslationY(), 300f);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, transValuesHolder);
            valueAnimator.addUpdateListener(valueAnimator1 -> fadeOutDialog(alphaValuesHolder, transValuesHolder, valueAnimator1));
            valueAnimator.setDuration(300);
            valueAnimator.addListener(listener);
            valueAnimator.start();
        }
    }

    private void fadeOutBackground(PropertyValuesHolder alphaValuesHolder, ValueAnimator animValue) {
        float alpha = (float) animValue.getAnimatedValue(alphaValuesHolder.getPropertyName());
        backgroundLayout.setAlpha(alpha);
    }

    private void fadeOutDialog(PropertyValuesHolder alphaValuesHolder, PropertyValuesHolder transValuesHolder, ValueAnimator animValue) {
        float alpha = (float) animValue.getAnimatedValue(alphaValuesHolder.getPropertyName());
        float trans = (float) animValue.getAnimatedValue(transValuesHolder.getPropertyName());

        dialogLayout.setAlpha(alpha);
        dialogLayout.setTranslationY(trans);
    }

    private static void consumeBackgroundClick(View view) {
    }

    private static void consumeDialogClick(View view) {
    }
}
