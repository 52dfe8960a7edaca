package com.elvaren.base.animation.animators;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

/**
 * Fades a view in from transparent to a target alpha (1 unless set).
 */
public class FadeInAnimator extends BaseViewAnimator {

    private float targetAlpha = 1f;

    public void setTargetAlpha(float targetAlpha) {
        this.targetAlpha = targetAlpha;
    }

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0f, targetAlpha));
    }
}
