/*
 * Result screen for a saved photo: it pops in with a scale and fade, displays a downscaled copy of
 * the bitmap, and offers share and back buttons plus an ad box. The host reports the save outcome
 * through showResult, showSaved or showSaveError, and each of them sets saveDone. Until then the
 * back button and tap-to-close do nothing, and isLoading returns true. Share and back clicks are
 * passed to an OnLandingActionListener together with the photo's path and name. An animating flag
 * makes remove do nothing while the enter or exit animation runs.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress.CandyCircleProgress;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

public class FragmentLanding extends CandyFragment {
    public static final String TAG = FragmentLanding.class.getSimpleName();

    public static FragmentLanding newInstance() {
        FragmentLanding fragment = new FragmentLanding();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_landing;
    }


    private ImageView resultView;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageView adIconView;
    private ConstraintLayout menuLayout;
    private ScaleConstraintLayout adPresentLayout;

    private ConstraintLayout adContainer;
    private FrameLayout adFrame;

    private CandyCircleProgress saveProgress;

    /**
     * Set only by showResult; a click forwarded before it runs passes nulls to the listener.
     */
    private String resultPath, resultName;
    /**
     * Becomes true once any of showResult, showSaved or showSaveError has run; it gates the back
     * button and tap-to-close and is never reset.
     */
    private boolean saveDone;
    /**
     * True while an enter or exit animation runs; remove ignores calls during that time.
     */
    private boolean animating;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public interface OnLandingActionListener {
        void onClickView(int viewId, String impPath, String resultName);
    }

    /**
     * Receives share and back clicks; while it is null those clicks do nothing.
     */
    private FragmentLanding.OnLandingActionListener actionListener;

    @Override
    protected void findViews(View view) {

        adContainer = view.findViewById(R.id.ad_container);

        resultView = view.findViewById(R.id.iv_result);
        // These clicks reach the fragment's onClickView.
        resultView.setOnClickListener(this);
        menuLayout = view.findViewById(R.id.layout_menu);
        shareButton = view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        saveProgress = view.findViewById(R.id.pb_save);

        adFrame = view.findViewById(R.id.frame_ad_view);
        adPresentLayout = view.findViewById(R.id.layout_iconAdPresent);
        // Ad box visibility follows AppSettings.isAutoFocus, and the icon choice follows
        // isKoreanLocale.
        adPresentLayout.setVisibility(AppSettings.isAutoFocus ? View.VISIBLE : View.GONE);
        adPresentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Analytics failures are logged, and the tap otherwise has no effect.
                    AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click", "AdBox", "Click", "Gallery");
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
            }
        });


        adIconView = view.findViewById(R.id.iv_iconAdPresent);
        if (AppSettings.isKoreanLocale) {
            adIconView.setBackgroundResource(R.drawable.ad1_animation_kr);
        } else {
            adIconView.setBackgroundResource(R.drawable.ad1_animation_eng);
        }

        adIconView.setVisibility(View.VISIBLE);
        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getActivity());
        // The menu height is half the content height when one is known, so 400 px gives 200 px; it
        // falls back to 65 dp when contentHeight is 0.
        CameraLayoutManager.setViewHeight(AppSettings.contentHeight != 0 ? AppSettings.contentHeight / 2 : layoutManager.dpToPx(65), menuLayout);
    }

    @Override
    protected void init() {
    }


    @Override
    protected void onPostEnterAnim() {
        super.onPostEnterAnim();
    }

    public void showResult(Bitmap result, long timestamp) {
        resultPath = FileNames.getPhotoPath(timestamp);
        resultName = FileNames.formatFileName(timestamp);
        float scale;
        Bitmap resizeBitmap = null;
        if (result != null && !result.isRecycled()) {
            // The longer side is fitted to the screen along the same axis: a 4000x3000 bitmap on a
            // 1080 px wide screen gives a scale of about 3.70 and a 1080x810 copy, and a bitmap
            // smaller than the screen is scaled up.
            if (result.getWidth() > result.getHeight()) {
                scale = (float) result.getWidth() / AppSettings.screenSize.x;
            } else {
                scale = (float) result.getHeight() / AppSettings.screenSize.y;
            }
            // filter false samples without smoothing.
            resizeBitmap = Bitmap.createScaledBitmap(result,
                    (int) (result.getWidth() / scale),
                    (int) (result.getHeight() / scale), false);
        }
        // A null or recycled bitmap skips the preview, but the progress is still hidden and
        // saveDone is still set.
        if (saveProgress != null) saveProgress.setVisibility(View.GONE);
        if (resultView != null && resizeBitmap != null) {
            // Glide keeps neither a memory nor a disk copy of this one-off bitmap and cross-fades
            // it into the view.
            GlideApp.with(this).load(resizeBitmap)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(resultView);
        }
        saveDone = true;
    }

    public void showSaveError() {
        showToast(true, getString(R.string.error_camera_save));
        if (shareButton != null) {
            // Dims and disables share after a failed save; showSaved restores full alpha and
            // enables it again.
            shareButton.setAlpha(0.4f);
            shareButton.setEnabled(false);
        }
        saveDone = true;
    }

    public void showSaved() {
        showToast(false, getString(R.string.saved));

        if (shareButton != null) {
        shareButton.setAlpha(1.0f);
        shareButton.setEnabled(true);
    }

    saveDone = true;
}

    public boolean isLoading() {
        return !saveDone;
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, View.ALPHA, 0f, 1f);
        // The scale overshoots to 1.1 before settling at 1.0, all within the same 300 ms as the
        // fade-in.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(root, View.SCALE_X, 0.6f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(root, View.SCALE_Y, 0.6f, 1.1f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.removeAllListeners();
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Tap-to-close is attached only after the pop-in finishes, and it removes the
                // fragment only once saveDone is set.
                onPostEnterAnim();
                animating = false;

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (saveDone) {
                            remove();
                        }
                    }
                });
            }
        });
        // Set before start, so a remove call that arrives during the animation is dropped rather
        // than deferred.
        animating = true;
        animatorSet.start();
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, View.ALPHA, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The exit is a 200 ms fade with no scale; the caller's listener, if any, receives the end
        // event together with the one that clears animating.
        animatorSet.setDuration(200);
        animatorSet.playTogether(alpha);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animating = true;
        animatorSet.start();
    }

    @Override
    public void remove() {
        // Returns without removing, so the fragment stays unless remove is called again after the
        // animation ends.
        if (animating) return;
        super.remove();
    }

    public void setActionListener(FragmentLanding.OnLandingActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {

            case R.id.btn_share: {
                // sharing is only possible once the save progress is shown and finished
                if (saveProgress != null && saveProgress.getVisibility() != View.VISIBLE) {
                    if (actionListener != null) {
                        actionListener.onClickView(v.getId(), resultPath, resultName);
                    }
                }
            }
            break;
            case R.id.btn_back: {
                // Back is forwarded only after the save outcome is known.
                if (saveDone) {
                    if (actionListener != null) {
                        actionListener.onClickView(v.getId(), resultPath, resultName);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the Glide request on the view before the fragment is torn down.
        if (resultView != null) GlideApp.with(this).clear(resultView);
        super.onDestroy();
    }
}
