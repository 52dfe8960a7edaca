/*
 * Top banner that shows one of three variants, rotating through them across creations by an index
 * stored in preferences. init picks the type, shows only the matching layout, and posts
 * playAdAnimation so it runs after layout. Type A loops a small movement of the hand icon, type B
 * grows a line to the adv icon's width, and type C loads a GIF with Glide. The animator field is
 * shared with the lifecycle: onResume restarts it, onPause clears resumed and cancels it, and
 * onDestroy cancels it, removes its listeners and nulls it.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elvaren.base.display.DisplayHelper;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

public class TopAdvFragment extends CandyFragment {

    /**
     * Gates the type A loop restart in onAnimationEnd. It is cleared in onPause and set again in
     * onResume.
     */
    private boolean resumed = true;
    /**
     * Stays null for type C and until playAdAnimation runs. Because onResume starts it again, type
     * B's one-shot width animation also replays on each resume.
     */
    private Animator animator;
    private AdvType advType;

    private ConstraintLayout typeCLayout;
    private ConstraintLayout typeBLayout;
    private ImageView typeBAllIcon;
    private ImageView typeBContactIcon;
    private ImageView typeBAdvIcon;
    private ImageView typeBAttIcon;
    private ImageView typeBLineIcon;
    private ConstraintLayout typeALayout;
    private ImageView typeATextIcon;
    private ImageView typeAHandIcon;
    private ImageView typeCIcon;


    private enum AdvType {
        TYPE_A,
        TYPE_B,
        TYPE_C
    }

    public static TopAdvFragment newInstance() {
        return new TopAdvFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_top_adv;
    }

    @Override
    protected void findViews(View root) {
        typeBLayout = root.findViewById(R.id.layout_type_b);
        typeBContactIcon = root.findViewById(R.id.iv_type_b_contact);
        typeBAllIcon = root.findViewById(R.id.iv_type_b_all);
        typeBAdvIcon = root.findViewById(R.id.iv_type_b_adv);
        typeBAttIcon = root.findViewById(R.id.iv_type_b_att);
        typeALayout = root.findViewById(R.id.layout_type_a);
        typeATextIcon = root.findViewById(R.id.iv_type_a_text);
        typeAHandIcon = root.findViewById(R.id.iv_type_a_hand);
        typeBLineIcon = root.findViewById(R.id.iv_type_b_line);
        typeCLayout = root.findViewById(R.id.layout_type_c);
        typeCIcon = root.findViewById(R.id.iv_type_c);
    }

    @Override
    protected void init() {
        advType = pickAdType();


        typeALayout.setVisibility(advType == AdvType.TYPE_A ? View.VISIBLE : View.GONE);
        typeBLayout.setVisibility(advType == AdvType.TYPE_B ? View.VISIBLE : View.GONE);
        typeCLayout.setVisibility(advType == AdvType.TYPE_C ? View.VISIBLE : View.GONE);

        // Posting defers the animation until root is laid out. Type B reads
        // typeBAdvIcon.getWidth(), which would still be 0 before layout.
        root.post(() -> { playAdAnimation(); });
    }

    private void playAdAnimation(){
        if(advType == AdvType.TYPE_C){
            GlideApp.with(this)
                    .asGif()
                    .load(R.raw.main_ad_c)
                    .into(typeCIcon);
        }else{
            animator = createAnimator();
            if (animator != null) {
                animator.start();
            }
        }

    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter endListener) {
        onPreEnterAnim();

        onPostEnterAnim();
    }

    // Returns the stored ad type and advances the stored index to the next type.
    private AdvType pickAdType(){

        // Returns TYPE_A without advancing the index when getPref is null. Example: a stored 0
        // returns TYPE_A and saves 1, and a stored 2 returns TYPE_C and saves 0, so successive
        // creations show A, B, C, A. The stored value is used directly as an array index, so it
        // must stay within 0..2.
        AdvType adType = AdvType.TYPE_A;

        if(getPref() != null){
            int adIndex = 0;
            adIndex = getPref().getInt("pref_adv_type", 0);
            adType = AdvType.values()[adIndex];

            // 2 is the last ordinal of the three-value enum; adding a type means raising this
            // bound.
            if(adIndex < 2){
                ++adIndex;
            }else{
                adIndex = 0;
            }

            getPref().edit().putInt("pref_adv_type", adIndex).apply();
        }

        return adType;
    }

    /**
     * Returns null for TYPE_C, whose motion comes from the GIF.
     */
    private Animator createAnimator(){
        Animator animator = null;
        switch (advType){
            case TYPE_A:
                AnimatorSet animatorSet = new AnimatorSet();
                animator = animatorSet;

                DisplayHelper displayHelper = DisplayHelper.getInstance(getContext());
                // Offsets of 10 dp to the right and 7 dp up, converted to pixels by DisplayHelper.
                int xT = (int)displayHelper.dpToPx(10f);
                int yT = (int)displayHelper.dpToPx(7f);

                // Set 1 moves from (0, 0) to (xT, -yT), where negative Y is upward, and set 2
                // moves back. Each holder pair is shared by two animators, and the listeners read
                // the values by property name.
                final PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofInt("pvhX1", 0, xT);
                final PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofInt("pvhY1", 0, -yT);
                final PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofInt("pvhX2", xT, 0);
                final PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofInt("pvhY2", -yT, 0);

                // A single ConstraintSet is reused by all four update listeners. Each update
                // clones the layout's current constraints, sets the hand translation and applies
                // it back.
                final ConstraintSet constraintSet = new ConstraintSet();

                ValueAnimator moveFront1 = ValueAnimator.ofPropertyValuesHolder(pvhX1, pvhY1);
                moveFront1.addUpdateListener(animation -> {

                    moveHandForward(pvhX1, pvhY1, constraintSet, animation);
                });
                moveFront1.setDuration(300);
                moveFront1.setInterpolator(new DecelerateInterpolator());


                ValueAnimator backAnimation = ValueAnimator.ofPropertyValuesHolder(pvhX2, pvhY2);
                backAnimation.addUpdateListener(animation -> {
                    moveHandBack(pvhX2, pvhY2, constraintSet, animation);
                });
                backAnimation.setDuration(300);
                backAnimation.setInterpolator(new AccelerateInterpolator());

                ValueAnimator frontAnimation = ValueAnimator.ofPropertyValuesHolder(pvhX1, pvhY1);
                frontAnimation.addUpdateListener(animation -> {

                    moveHandLoop(pvhX1, pvhY1, constraintSet, animation);
                });
                frontAnimation.setDuration(300);
                frontAnimation.setInterpolator(new DecelerateInterpolator());

                ValueAnimator toInitialAnimation = ValueAnimator.ofPropertyValuesHolder(pvhX2, pvhY2);
                toInitialAnimation.addUpdateListener(animation -> {
                    moveHandInitial(pvhX2, pvhY2, constraintSet, animation);
                });
                toInitialAnimation.setDuration(300);
                toInitialAnimation.setInterpolator(new AccelerateInterpolator());
                toInitialAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                    }
                });

                // The order is: to origin, out, back, out. Each run therefore ends at the offset
                // where the next run's first step begins. One cycle is a 1000 ms delay followed by
                // 4 × 300 = 1200 ms of motion, and start() applies the delay again on every
                // restart.
                animatorSet.playSequentially(toInitialAnimation, frontAnimation, backAnimation, moveFront1);
                animatorSet.setStartDelay(1000);
                // Restarts the set when it ends, forming the loop. It stops once resumed is false
                // or onDestroy has nulled the field.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (TopAdvFragment.this.animator != null && resumed) {
                            TopAdvFragment.this.animator.start();
                        }
                    }
                });

                break;
            case TYPE_B:

                // Animates the line width from 0 to the adv icon's measured width over 500 ms
                // after a 1000 ms delay. Unlike type A it has no restart listener, so it runs once
                // per start.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, typeBAdvIcon.getWidth());
                animator = valueAnimator;
                valueAnimator.setStartDelay(1000);
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new DecelerateInterpolator());

                ConstraintSet constraintSet2 = new ConstraintSet();

                valueAnimator.addUpdateListener(animation -> {
                    updateLineScale(constraintSet2, animation);
                });
                break;
            case TYPE_C:

                break;
        }
        return animator;
    }
    /**
     * moveHandForward, moveHandBack, moveHandLoop and moveHandInitial all do the same thing: read
     * the two int values for this frame by holder name and set them as the hand icon's translation
     * through a clone-and-apply of typeALayout.
     */
    private void moveHandForward(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY, ConstraintSet constraintSet, ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue(pvhX.getPropertyName());
        int top = (int) animation.getAnimatedValue(pvhY.getPropertyName());

        constraintSet.clone(typeALayout);
        constraintSet.setTranslationX(typeAHandIcon.getId(), left);
        constraintSet.setTranslationY(typeAHandIcon.getId(), top);
        constraintSet.applyTo(typeALayout);
    }

    private void moveHandBack(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY, ConstraintSet constraintSet, ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue(pvhX.getPropertyName());
        int top = (int) animation.getAnimatedValue(pvhY.getPropertyName());

        constraintSet.clone(typeALayout);
        constraintSet.setTranslationX(typeAHandIcon.getId(), left);
        constraintSet.setTranslationY(typeAHandIcon.getId(), top);
        constraintSet.applyTo(typeALayout);
    }

    private void moveHandLoop(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY, ConstraintSet constraintSet, ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue(pvhX.getPropertyName());
        int top = (int) animation.getAnimatedValue(pvhY.getPropertyName());

        constraintSet.clone(typeALayout);
        constraintSet.setTranslationX(typeAHandIcon.getId(), left);
        constraintSet.setTranslationY(typeAHandIcon.getId(), top);
        constraintSet.applyTo(typeALayout);
    }

    private void moveHandInitial(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY, ConstraintSet constraintSet, ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue(pvhX.getPropertyName());
        int top = (int) animation.getAnimatedValue(pvhY.getPropertyName());

        constraintSet.clone(typeALayout);
        constraintSet.setTranslationX(typeAHandIcon.getId(), left);
        constraintSet.setTranslationY(typeAHandIcon.getId(), top);
        constraintSet.applyTo(typeALayout);
    }

    /**
     * Sets the line icon's width to the current animated value in pixels; for example, a value of
     * 150 gives a 150 px line.
     */
    private void updateLineScale(ConstraintSet constraintSet, ValueAnimator animation) {
        int w = (int) animation.getAnimatedValue();

        constraintSet.clone(typeBLayout);
        constraintSet.constrainWidth(typeBLineIcon.getId(), w);
        constraintSet.applyTo(typeBLayout);
    }

    /**
     * start() restarts from the beginning, including the start delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onPause() {
        // cancel() also fires onAnimationEnd, so resumed must be false first. Otherwise the type A
        // end listener would start the set again right away.
        resumed = false;
        if (animator != null) {
            animator.cancel();
        }
        super.onPause();
    }

    /**
     * Removing the listeners detaches the type A restart listener, and nulling the field keeps
     * onResume and that listener from starting it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator = null;
        }

        // Tells Glide's request manager for this fragment to clear its requests, which stops the
        // type C GIF.
        GlideApp.with(this).onDestroy();
    }


}
