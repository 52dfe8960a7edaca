/*
 * Shows a download panel with an image loaded from a drawable resource or a path, a progress bar
 * and a dimmed background. enterAnim slides the panel up by its own height and fades the
 * background in, marking the fragment as downloading. When the slide ends, the progress bar fills
 * over two seconds, and DownloadCompleteListener then calls the external listener and
 * finishDownload. Taps on the background or close button call hideDownload, which acts only after
 * the download has finished. It slides the panel back, fades the background out, notifies
 * removeFragmentListener and removes the fragment from whichever manager holds it. Every animation
 * rewrites the root through a ConstraintSet, so root must be a ConstraintLayout that contains
 * these views.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elvaren.base.ui.ScaleImageView;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import io.reactivex.disposables.CompositeDisposable;

public class DownloadWithAdFragment extends CandyFragment {

    // How long the download progress takes to fill.
    private static final long DOWNLOAD_DURATION = 2000L;

    ConstraintLayout ly_download;

    /**
     * Package-private so DownloadCompleteListener can read it; it is called when the progress
     * animation ends, before finishDownload.
     */
    AnimatorListenerAdapter downloadCompleteListener;
    /**
     * Called at the end of the hide animation, before the fragment removes itself.
     */
    AnimatorListenerAdapter removeFragmentListener;
    ProgressBar pb_download;
    View ly_background;
    ScaleImageView btn_ad_close;
    private ImageView iv_download;
    /**
     * Loaded only when imageRes is -1.
     */
    private String path;

    /**
     * -1 selects the path branch in init; any other value is loaded as a drawable resource.
     */
    private int imageRes;
    private TextView tv_download;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected boolean isShowEmoji = false;

    /**
     * Resource variant; init shows the image with a circle crop.
     */
    public static DownloadWithAdFragment newFragment(int imageRes) {
        DownloadWithAdFragment fragment = new DownloadWithAdFragment();
        fragment.setImageRes(imageRes);
        fragment.setPath("");
        return fragment;
    }

    /**
     * Path variant; imageRes -1 makes init load the path with a center crop.
     */
    public static DownloadWithAdFragment newFragment(String imagePath) {
        DownloadWithAdFragment fragment = new DownloadWithAdFragment();
        fragment.setImageRes(-1);
        fragment.setPath(imagePath);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_download_with_ad;
    }

    public void setDownloadCompleteListener(AnimatorListenerAdapter downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
    }

    public void setRemoveFragmentListener(AnimatorListenerAdapter removeFragmentListener) {
        this.removeFragmentListener = removeFragmentListener;
    }

    private void setImageRes(int image) {
        imageRes = image;
    }

    @Override
    protected void findViews(View view) {

        iv_download = view.findViewById(R.id.iv_download);
        pb_download = view.findViewById(R.id.pb_download);
        tv_download = view.findViewById(R.id.tv_download);
        btn_ad_close = view.findViewById(R.id.btn_ad_close);
        ly_download = view.findViewById(R.id.ly_download);
        ly_background = view.findViewById(R.id.ly_background);
    }

    @Override
    protected void init() {
        // Both click targets lead to hideDownload, which ignores the tap while isDownloading is
        // true, so the panel cannot be dismissed mid-download.
        ly_background.setOnClickListener(view -> hideDownload());

        btn_ad_close.setOnClickListener(v -> hideDownload());

        // The click listeners are set before this guard, so they stay attached even when the panel
        // views or context are missing.
        if (ly_download == null || pb_download == null || getContext() == null) {
            return;
        }

        if (tv_download != null) {
            // This fallback text is kept if getString or the emoji lookup throws.
            String text = "Downloading ..";
            try {
                text = getString(R.string.abs_downloading) + ". ";
                if (isShowEmoji) {
                    // The argument ranges from 1 to 5; for example, Math.random() of 0.93 gives
                    // 4.65, which truncates to 4 and becomes 5.
                    text += AppUtil.getRandomEmoji((int) (Math.random() * 5) + 1);
                }
            } catch (Exception ignored) {
            }
            tv_download.setText(text);
        }

        // Both loads skip the memory and disk caches, so every display decodes the source again
        // rather than reusing a cached copy.
        if (imageRes == -1) {
            GlideApp.with(getContext()).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).apply(new RequestOptions().centerCrop()).into(iv_download);
        } else {
            GlideApp.with(getContext()).load(imageRes).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).apply(new RequestOptions().circleCrop()).into(iv_download);
        }
        // The bar starts empty; enterAnim later animates it from 0 to its max.
        pb_download.setProgress(0);

    }

    /**
     * Runs when the progress animation ends. Clearing isDownloading is what lets hideDownload act
     * on later taps; the text switches to the finished message and the close button appears.
     */
    final void finishDownload() {
        isDownloading = false;
        if (tv_download != null) {
            try {
                String text = "Downloaded .";
                try {
                    text = getString(R.string.abs_finish_download) + ". ";
                    if (isShowEmoji) {
                        text += AppUtil.getRandomEmoji((int) (Math.random() * 5) + 1);
                    }
                } catch (Exception ignored) {
                }
                tv_download.setText(text);
            } catch (Exception ignore) {

            }
        }

        if (btn_ad_close != null) {
            btn_ad_close.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Acts only when the download is over and the panel is visible. The work is posted to the
     * panel so it runs on the view queue. The panel slides from its current offset (negative after
     * enterAnim) back to translationY 0 over 300 ms.
     */
    private void hideDownload() {

        if (!isDownloading && ly_download != null && ly_download.getVisibility() == View.VISIBLE) {
            ly_download.post(() -> {
                ValueAnimator animator = ValueAnimator.ofFloat(ly_download.getTranslationY(), 0);
                ConstraintSet constraintSet = new ConstraintSet();
                animator.addUpdateListener(valueAnimator -> {
                    float alpha = (float) valueAnimator.getAnimatedValue();

                    // Cloning each frame picks up the root's current constraints, so only the
                    // translation changes; the single ConstraintSet is reused for every frame.
                    constraintSet.clone((ConstraintLayout) root);
                    constraintSet.setTranslationY(ly_download.getId(), alpha);
                    constraintSet.applyTo((ConstraintLayout) root);

                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // The background fade-out starts together with the slide.
                        showAdBackground(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ly_download != null) {
                            // Once the panel is INVISIBLE, the visibility check at the top of
                            // hideDownload blocks a second hide.
                            ly_download.setVisibility(View.INVISIBLE);
                        }
                        if (btn_ad_close != null) {
                            btn_ad_close.setVisibility(View.INVISIBLE);
                        }

                        // The listener is notified before the removal transaction is committed.
                        if (removeFragmentListener != null) {
                            removeFragmentListener.onAnimationEnd(animation);
                        }

                        try {
                            // A nested fragment is removed through the parent's child manager,
                            // otherwise through the activity's support manager.
                            // commitAllowingStateLoss avoids an exception if state was already
                            // saved, and any other failure is only printed.
                            if (getParentFragment() != null) {
                                getParentFragment().getChildFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                            } else if (getActivity() != null) {
                                getActivity().getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());

                animator.start();

            });
        }


    }

    @Override
    protected void enterAnim() {
        // Posted so getHeight is measured. The panel moves up by its own height; for example, a
        // height of 600 animates translationY from 0 to -600.
        ly_download.post(() -> {
            ValueAnimator animator = ValueAnimator.ofFloat(ly_download.getTranslationY(), -ly_download.getHeight());
            ConstraintSet constraintSet = new ConstraintSet();
            animator.addUpdateListener(valueAnimator -> {
                float alpha = (float) valueAnimator.getAnimatedValue();

                constraintSet.clone((ConstraintLayout) root);
                constraintSet.setTranslationY(ly_download.getId(), alpha);
                constraintSet.applyTo((ConstraintLayout) root);

            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                    showAdBackground(true);

                    // Set at the start of the slide, so background and close taps are ignored from
                    // this point until finishDownload runs.
                    isDownloading = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the panel is up, the progress runs to its end, and its end finishes the download.
                    ObjectAnimator progress = ObjectAnimator.ofInt(pb_download, "progress", 0, pb_download.getMax());
                    // ObjectAnimator drives setProgress with integers; with a max of 100 the bar
                    // passes through 0..100 in 2000 ms.
                    progress.setDuration(DOWNLOAD_DURATION);
                    // When the fill ends, this listener calls the external
                    // downloadCompleteListener and then finishDownload.
                    progress.addListener(new DownloadCompleteListener(DownloadWithAdFragment.this));
                    progress.start();
                }
            });

            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());

            animator.start();

        });


    }

    /**
     * true fades the background alpha from 0 to 0.8; false fades it from its current alpha to 0.
     * Both take 300 ms and are applied through the root's ConstraintSet like the panel slide.
     */
    final void showAdBackground(boolean isEnterAnim) {
        if (isEnterAnim) {
            ly_background.post(() ->
            {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.8f);
                ConstraintSet constraintSet = new ConstraintSet();
                animator.addUpdateListener(valueAnimator -> {
                    float alpha = (float) valueAnimator.getAnimatedValue();

                    constraintSet.clone((ConstraintLayout) root);

                    constraintSet.setAlpha(ly_background.getId(), alpha);
                    constraintSet.applyTo((ConstraintLayout) root);


                });
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());

                animator.start();

            });
        } else {
            ly_background.post(() ->
            {
                // Starting from the current alpha avoids a jump when hiding interrupts a fade-in
                // that has not reached 0.8.
                ValueAnimator animator = ValueAnimator.ofFloat(ly_background.getAlpha(), 0f);
                ConstraintSet constraintSet = new ConstraintSet();
                animator.addUpdateListener(valueAnimator -> {
                    float alpha = (float) valueAnimator.getAnimatedValue();

                    constraintSet.clone((ConstraintLayout) root);

                    constraintSet.setAlpha(ly_background.getId(), alpha);
                    constraintSet.applyTo((ConstraintLayout) root);
                });
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());

                animator.start();

            });
        }


    }

    /**
     * Delegates to hideDownload, so nothing happens while downloading. The supplied listener is
     * not invoked here; removal is reported through removeFragmentListener.
     */
    @Override
    protected void exitAnim(AnimatorListenerAdapter animatorListenerAdapter) {
        hideDownload();
    }

    /**
     * True from the start of the enter slide until the progress animation ends.
     */
    boolean isDownloading = false;

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
