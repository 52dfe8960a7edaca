/*
 * Base fragment that inflates a subclass layout, plays a slide-and-fade entrance after the first
 * layout pass, and removes itself after a matching exit animation. Order: onCreateView inflates
 * the root and calls findViews, onActivityCreated calls init, and the first global layout calls
 * onLayoutComplete and then enterAnim. enterAnim is wrapped in the onPreEnterAnim and
 * onPostEnterAnim hooks. show, hide and remove commit to the parent fragment's child manager when
 * this fragment is nested, or else to the activity's manager. It also shows messages in an
 * included toast view, one at a time, and the end of each toast starts the next queued one.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.elvaren.base.fragment.BaseFragment;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class CandyFragment extends BaseFragment {

    /**
     * Pending toasts, created lazily by showToast. Each toast animation's end polls the next one,
     * and onDestroy drops the queue.
     */
    private ConcurrentLinkedQueue<Completable> toastQueue;

    /**
     * Inflated layout, null until onCreateView. remove checks it to choose between an animated
     * removal and an immediate one.
     */
    protected View root;
    /**
     * Null when the layout does not include the toast view. showToast then logs and returns.
     */
    protected ConstraintLayout layout_toast;
    /**
     * True from the moment a toast starts until its animation ends. While it is true, showToast
     * queues new toasts instead of playing them.
     */
    private boolean isToast;

    /** Whether every one of the permissions is granted, without asking for any. */
    protected boolean checkPermissionOnly(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    protected SharedPreferences getPref() {
        // Mode 0 is MODE_PRIVATE. Returns null when the fragment has no context, for example
        // before it is attached.
        if (this.getContext() != null)
            return getContext().getSharedPreferences(AppSettings.prefName, 0);

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(getLayoutRes(), container, false);

        root.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (root != null && root.getViewTreeObserver() != null) {
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } else {
                        if (root != null && root.getViewTreeObserver() != null) {
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                    // Runs after the first layout pass, so views have their sizes when the hook
                    // and the entrance animation run.
                    onLayoutComplete();
                    enterAnim();
                }
            });

        findViews(root);

        layout_toast = root.findViewById(R.id.layout_toast);

        return root;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so init can use the views that findViews stored.
        init();
    }

    protected void onLayoutComplete() {
    }

    protected void onPreEnterAnim() {
    }

    protected void onPostEnterAnim() {
    }

    /**
     * Fades root from 0 to 1 and slides it up from 300 px below to 0, over 300 ms. At the midpoint
     * of the values, alpha 0.5 pairs with 150 px. The default accelerate-decelerate timing decides
     * when that point is reached.
     */
    protected void enterAnim(AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        if (root != null) {
            // The start values are set before the animator begins, so the first frame does not
            // show the view fully visible in place.
            root.setAlpha(0.0f);
            root.setTranslationY(300);

            PropertyValuesHolder alphaPV =
                    PropertyValuesHolder.ofFloat("alpha_pvh", 0f, 1f);
            PropertyValuesHolder transPV =
                    PropertyValuesHolder.ofFloat("trans_pvh", 300f, 0f);

            ValueAnimator alphaAni = ValueAnimator.ofPropertyValuesHolder(alphaPV, transPV);
            alphaAni.addUpdateListener(animator -> {
                float alpha = (float) animator.getAnimatedValue(alphaPV.getPropertyName());
                float trans = (float) animator.getAnimatedValue(transPV.getPropertyName());

                if (root != null) {
                    root.setAlpha(alpha);
                    root.setTranslationY(trans);
                }
            });

            alphaAni.setDuration(300);

            if (listener != null) {
                alphaAni.addListener(listener);
            }

            // Added after the caller's listener, so onPostEnterAnim follows any end action the
            // caller supplied.
            alphaAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onPostEnterAnim();
                }
            });

            alphaAni.start();
        } else {
            // With no root, the post hook still runs, so subclasses waiting on it are not left
            // hanging.
            onPostEnterAnim();
        }

    }

    protected void enterAnim() {
        enterAnim(null);
    }

    /**
     * Reverses the entrance from root's current alpha and offset. An exit started mid-entrance
     * therefore continues from where the view is; for example, alpha 0.6 at 120 px goes to alpha 0
     * at 300 px in 300 ms. root must be set, because its values are read before any null check.
     */
    protected void exitAnim(AnimatorListenerAdapter listener) {
        PropertyValuesHolder alphaPV =
                PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0f);
        PropertyValuesHolder transPV =
                PropertyValuesHolder.ofFloat("trans_pvh", root.getTranslationY(), 300f);

        ValueAnimator alphaAni = ValueAnimator.ofPropertyValuesHolder(alphaPV, transPV);

        alphaAni.addUpdateListener(animator -> {
            if (root != null) {
                float alpha = (float) animator.getAnimatedValue(alphaPV.getPropertyName());
                float trans = (float) animator.getAnimatedValue(transPV.getPropertyName());

                root.setAlpha(alpha);
                root.setTranslationY(trans);
            }
        });

        alphaAni.setDuration(300);
        alphaAni.addListener(listener);

        alphaAni.start();
    }

    protected void removeTargetFragment(String tag) {
        // Looks up a child fragment by tag, and the cast assumes the fragment under that tag is a
        // CandyFragment. An unknown tag does nothing.
        CandyFragment candyFragment = (CandyFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (candyFragment != null) {
            candyFragment.remove();
        }
    }

    /**
     * The fragment used by the show, hide and remove transactions. Here it is this fragment.
     */
    public Fragment getCurrentFragment() {
        return this;
    }

    public void show() {
        // commitAllowingStateLoss lets the change go through even after the host has saved its
        // state, though the change may then be lost on restore. Failures such as having no
        // activity are caught and printed.
        try {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction()
                    .show(getCurrentFragment()).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                    .show(getCurrentFragment()).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        try {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction()
                    .hide(getCurrentFragment()).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getCurrentFragment()).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove() {
        if (root != null) {
            // With a view, the exit animation plays first and the fragment is removed when it
            // ends. Without a view, it is removed at once. Either path does nothing when there is
            // neither a parent fragment nor an activity.
            exitAnim(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        if (getParentFragment() != null) {
                            getParentFragment()
                                .getChildFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                        } else if (getActivity() != null) {
                            getActivity()
                                .getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                if (getParentFragment() != null) {
                    getParentFragment().getChildFragmentManager()
                        .beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                } else if (getActivity() != null) {
                    getActivity().getSupportFragmentManager()
                        .beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default back handling: false means the press was not consumed. Subclasses override this to
     * react to the press.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected abstract int getLayoutRes();

    protected abstract void findViews(View root);

    protected abstract void init();

    /**
     * isError picks the error or the info background. If a toast is already playing, the new one
     * is queued; otherwise it starts now. With no context the message is dropped.
     */
    protected void showToast(boolean isError, String msg) {
        if (layout_toast == null) {
            Logger.e("showToast error, need include toast layout");
            return;
        }

        Context context = getContext();
        if (context != null) {
            if (toastQueue == null)
                toastQueue = new ConcurrentLinkedQueue<>();

            if (!isToast) {
                // Subscribing is what starts this toast, because the Completable does nothing
                // until subscribed.
                getToastCompletable(isError, msg).subscribe();
            } else {
                toastQueue.offer(getToastCompletable(isError, msg));
            }
        }
    }

    protected void showToast(String msg) {
        showToast(false, msg);
    }

    /**
     * Builds a Completable that, when subscribed, marks a toast as showing, styles and fills the
     * toast views, and posts the animation to the toast view. The queue moves on from the
     * animation's end listener, not from completion of this Completable.
     */
    private Completable getToastCompletable(boolean isError, String msg) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull final CompletableEmitter e) throws Exception {
                isToast = true;

                // A GONE view becomes INVISIBLE, so it takes part in layout before the posted
                // animation makes it visible.
                if (layout_toast.getVisibility() == View.GONE) {
                    layout_toast.setVisibility(View.INVISIBLE);
                }

                View ll = layout_toast.findViewById(R.id.toast_background);
                if (ll != null) {
                    if (isError) {
                        ll.setBackgroundResource(R.drawable.toast_error);
                    } else {
                        ll.setBackgroundResource(R.drawable.toast_info);
                    }
                }

                TextView tv = layout_toast.findViewById(R.id.toast_tv);
                if (tv != null)
                    tv.setText(msg);

                // Posting delays the animation until the view's pending layout has been handled.
                layout_toast.post(() -> {
                    startToastAnimation();
                });
            }

            private void startToastAnimation() {
                if (layout_toast != null) {
                    layout_toast.setVisibility(View.VISIBLE);
                    final ConstraintSet constraintSet = new ConstraintSet();

                    // Fades in from the current alpha to 1 in 250 ms, holds for 1500 ms, then
                    // fades out in 250 ms. That is about 2 s per toast, so three queued toasts
                    // take about 6 s in total.
                    ValueAnimator enterAnim = ValueAnimator.ofFloat(layout_toast.getAlpha(), 1f);
                    enterAnim.setDuration(250);
                    enterAnim.addUpdateListener(animator -> updateEnterAlpha(constraintSet, animator));

                    ValueAnimator exitAnim = ValueAnimator.ofFloat(1f, 0f);
                    exitAnim.setDuration(250);
                    exitAnim.setStartDelay(1500);

                    exitAnim.addUpdateListener(animator -> updateExitAlpha(constraintSet, animator));

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Cleared before polling. The next toast's subscribe sets the flag
                            // again, and further showToast calls keep queuing.
                            isToast = false;

                            if (toastQueue != null && !toastQueue.isEmpty()) {

                                toastQueue.poll().subscribe();
                            }
                        }
                    });
                    animatorSet.playSequentially(enterAnim, exitAnim);
                    animatorSet.start();
                }
            }

            private void updateEnterAlpha(ConstraintSet constraintSet,
                                          ValueAnimator animator) {
                // The view may lose its parent between frames. With no parent, this frame changes
                // nothing.
                if (layout_toast == null || layout_toast.getParent() == null) {
                    return;
                }

                if (layout_toast.getParent() instanceof ConstraintLayout) {
                    float value = (float) animator.getAnimatedValue();
                    // The constraint set is cloned from the parent on every frame. The parent
                    // keeps its current constraints, and only this view's alpha changes.
                    constraintSet.clone((ConstraintLayout) layout_toast.getParent());
                    constraintSet.setAlpha(layout_toast.getId(), value);
                    constraintSet.applyTo((ConstraintLayout) layout_toast.getParent());
                }
            }

            private void updateExitAlpha(ConstraintSet constraintSet,
                                         ValueAnimator animator) {
                if (layout_toast == null || layout_toast.getParent() == null) {
                    return;
                }

                if (layout_toast.getParent() instanceof ConstraintLayout) {
                    float value = (float) animator.getAnimatedValue();
                    constraintSet.clone((ConstraintLayout) layout_toast.getParent());
                    constraintSet.setAlpha(layout_toast.getId(), value);
                    constraintSet.applyTo((ConstraintLayout) layout_toast.getParent());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onDestroy() {
        // Queued toasts are dropped, so none starts against a destroyed view.
        if (toastQueue != null && !toastQueue.isEmpty()) {
            toastQueue.clear();
            toastQueue = null;
        }

        super.onDestroy();
    }
}
