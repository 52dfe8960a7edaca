/*
 * Shows the saved image as a rounded thumbnail inside a custom snackbar over a dimmed background.
 * The snackbar has home, close, share and edit-more buttons, and each one forwards its click to
 * the SaveListener given at creation. newInstance stores the image Uri and the listener in fields.
 * init binds the clicks and loads the image with Glide, so it depends on the views that findViews
 * looks up and must run after it. When layout completes, the background fades in, the bottom panel
 * slides up and the snackbar appears.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.base.CustomSnackbar;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

public class SaveFragment extends CandyFragment {

    public static final String TAG = SaveFragment.class.getSimpleName();
    private LinearLayout bottomLayout;
    private ScaleImageView closeButton;
    private ScaleImageView homeButton;
    private View backgroundView;
    private CustomSnackbar snackbar;
    private ImageView resultImage;
    private ScaleImageView shareButton;
    private ScaleTextView editMoreButton;
    /**
     * Set only through newInstance, and init loads it into resultImage, so it must be set before
     * init runs.
     */
    private Uri imageUri;
    /**
     * May be null, and every handler that forwards a click checks for null first, so with no
     * listener the clicks do nothing.
     */
    private SaveListener listener;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * One callback per button in the save snackbar.
     */
    public interface SaveListener {
        void onHome();

        void onClose();

        void onShare();

        void onEditMore();
    }

    public static SaveFragment newInstance(Uri uri, SaveListener listener) {
        SaveFragment fragment = new SaveFragment();
        fragment.setImageUri(uri);
        fragment.setListener(listener);
        return fragment;
    }

    private void setImageUri(Uri uri) {
        imageUri = uri;
    }

    private void setListener(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_save;
    }

    @Override
    protected void findViews(View contentView) {
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.layout_bottom);
        backgroundView = (View) contentView.findViewById(R.id.view_background);
        View snackbarBody = View.inflate(getContext(), R.layout.custom_snackbar_save, null);
        closeButton = (ScaleImageView) snackbarBody.findViewById(R.id.btn_close);
        homeButton = (ScaleImageView) snackbarBody.findViewById(R.id.btn_home);
        resultImage = (ImageView) snackbarBody.findViewById(R.id.iv_result);
        shareButton = (ScaleImageView) snackbarBody.findViewById(R.id.btn_share);
        editMoreButton = (ScaleTextView) snackbarBody.findViewById(R.id.btn_edit_more);
        snackbar = CustomSnackbar.createFromView(snackbarBody, bottomLayout, -2);
    }

    @Override
    protected void init() {
        homeButton.setOnClickListener(this::onHomeClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
        // The 8 dp corner radius is converted to pixels. CenterCrop is listed before
        // RoundedCorners, so the corners are cut from the image that has already been cropped.
        int cornerPixel = (int) DisplayHelper.getInstance(getActivity()).dpToPx(8);
        GlideApp.with(this)
                .load(imageUri)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(cornerPixel)))
                .into(resultImage);
        shareButton.setOnClickListener(this::onShareClicked);
        editMoreButton.setOnClickListener(this::onEditMoreClicked);
    }

    private void onHomeClicked(View view) {
        if (listener != null) {
            listener.onHome();
        }
    }

    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
    }


    private void onShareClicked(View view) {
        notifyShare();
    }

    private void onEditMoreClicked(View view) {
        notifyEditMore();
    }

    @Override
    protected void onLayoutComplete() {
        super.onLayoutComplete();
        enterAnim();
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        remove();
        return false;
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        bottomLayout.setAlpha(0);
        bottomLayout.setTranslationY(300);

        // The holder names are only keys for getAnimatedValue and not view properties, so
        // applyEnterFrame must read back the same names.
        final PropertyValuesHolder alpha_pvh = PropertyValuesHolder.ofFloat("alpha_pvh", 0, 1);
        final PropertyValuesHolder trans_pvh = PropertyValuesHolder.ofFloat("trans_pvh", 300, 0);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alpha_pvh, trans_pvh);
        valueAnimator.addUpdateListener(animation -> applyEnterFrame(alpha_pvh, trans_pvh, animation));
        valueAnimator.setDuration(300);

        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onPostEnterAnim();
            }
        });

        valueAnimator.start();
    }

    /**
     * The background only fades, while the bottom panel fades and slides, and both use the same
     * alpha value on each frame.
     */
    private void applyEnterFrame(PropertyValuesHolder alpha_pvh, PropertyValuesHolder trans_pvh, ValueAnimator animator) {
        float alphaValue = (float) animator.getAnimatedValue(alpha_pvh.getPropertyName());
        float transValue = (float) animator.getAnimatedValue(trans_pvh.getPropertyName());

        backgroundView.setAlpha(alphaValue);
        bottomLayout.setAlpha(alphaValue);
        bottomLayout.setTranslationY(transValue);
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        final PropertyValuesHolder alpha_pvh = PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0);
        final PropertyValuesHolder trans_pvh = PropertyValuesHolder.ofFloat("trans_pvh", root.getTranslationY(), 300);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alpha_pvh, trans_pvh);
        valueAnimator.addUpdateListener(animation -> applyExitFrame(alpha_pvh, trans_pvh, animation));
        valueAnimator.setDuration(300);
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }

    private void applyExitFrame(PropertyValuesHolder alpha_pvh, PropertyValuesHolder trans_pvh, ValueAnimator animator) {
        float alphaValue = (float) animator.getAnimatedValue(alpha_pvh.getPropertyName());
        float transValue = (float) animator.getAnimatedValue(trans_pvh.getPropertyName());

        backgroundView.setAlpha(alphaValue);
        bottomLayout.setAlpha(alphaValue);
        bottomLayout.setTranslationY(transValue);
    }

    /**
     * Nothing happens when no listener was set.
     */
    private void notifyShare() {
        if (listener != null) {
            listener.onShare();
        }
    }

    private void notifyEditMore() {
        if (listener != null) {
            listener.onEditMore();
        }
    }
}
