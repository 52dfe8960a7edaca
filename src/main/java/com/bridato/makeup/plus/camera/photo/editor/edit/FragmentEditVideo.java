/*
 * Shows the bottom action bar for a video item: it inflates its layout once and keeps it, binds
 * the buttons, sizes them to AppSettings.bottomHeight and then plays a grow-and-fade-in animation
 * on the bar. Clicks on delete, share, save-GIF, volume and the ad box are matched by view id in
 * onClickView. Moving the volume seek bar sends whole-number values to an OnVolumeChangeListener
 * set through setVolumeListener, and the volume button switches between 0 and 15. The ad icon's
 * frame animation starts in onViewCreated and stops in onDetach. isAnimating keeps two entrance
 * animations from running at once.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;

public class FragmentEditVideo extends EditFragment {

    /**
     * adjustLayoutSizes first sets this bar's height to AppSettings.bottomHeight, and
     * showBottomLayout then overwrites it on every animation frame.
     */
    private ConstraintLayout bottomLayout;

    /**
     * Inflated only while null, so a later onCreateView reuses the same view tree while bindViews
     * and the sizing still run again.
     */
    private View contentView;

    private ConstraintLayout bottomTopLayout;
    private StartPointSeekBar volumeSeekBar;
    private ScaleImageView volumeButton;
    private ScaleImageView saveGifButton;
    private ScaleConstraintLayout adPresentLayout;
    private ImageView adIconImage;

    /**
     * May be null, in which case seek bar changes go nowhere.
     */
    private OnVolumeChangeListener volumeListener;
    private float rotationAngle;
    /**
     * Set when showBottomLayout starts and cleared only in resetAnimationState when the animator
     * set ends, so calls made while it is set return at once.
     */
    private boolean isAnimating;
    private boolean isAnimationDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    public void setVolumeListener(OnVolumeChangeListener listener) {
        volumeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, even if it is still attached to a previous parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_edit_video, container, false);
        }

        bindViews(contentView);

        // Needs the fields that bindViews has just assigned. The entrance animation starts after
        // it, so the bar starts out at the height set here.
        adjustLayoutSizes();

        showBottomLayout();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adIconImage != null) {
            // Which frame animation the icon shows depends on AppSettings.isKoreanLocale. It has
            // to be set before the AnimationDrawable is started below.
            if (AppSettings.isKoreanLocale)
                adIconImage.setBackgroundResource(R.drawable.ad1_animation_kr);
            else
                adIconImage.setBackgroundResource(R.drawable.ad1_animation_eng);
        }

        // Fades the whole content in from fully transparent over 300 ms. clearAnimation stops any
        // view animation left over from an earlier showing.
        if (contentView != null) {
            contentView.clearAnimation();
            contentView.setAlpha(0);
            contentView.animate().alpha(1).setDuration(300).start();
        }

        // The cast fails with ClassCastException if the background is not a frame animation, and
        // the catch keeps that from crashing the fragment. The isRunning check keeps a running
        // loop from being restarted.
        try {
            if (adIconImage != null) {
                final AnimationDrawable frameAnimation = (AnimationDrawable) adIconImage.getBackground();
                if (null != frameAnimation && !frameAnimation.isRunning())
                    frameAnimation.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        // Past this check, every lookup is used without a null check, so the layout must contain
        // all of these ids.
        if (view == null) {
            return;
        }

        bottomLayout = view.findViewById(R.id.layout_bottom);
        bottomTopLayout = view.findViewById(R.id.layout_bottom_top);
        bottomTopLayout.setOnClickListener(FragmentEditVideo::onBottomTopClick);
        volumeSeekBar = view.findViewById(R.id.sb_volume);
        volumeButton = view.findViewById(R.id.btn_volume);
        adPresentLayout = view.findViewById(R.id.layout_iconAdPresent);
        adIconImage = view.findViewById(R.id.iv_iconAdPresent);

        // deleteButton and shareButton are inherited from EditFragment and are assigned here from
        // this layout.
        deleteButton = view.findViewById(R.id.btn_delete);
        shareButton = view.findViewById(R.id.btn_share);
        saveGifButton = view.findViewById(R.id.btn_save_gif);

        // The fragment itself is the click listener for all five controls, and their ids are the
        // cases in onClickView.
        volumeButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveGifButton.setOnClickListener(this);
        adPresentLayout.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double value) {
                if (volumeListener != null) {
                    // The double is cut toward zero, so 7.9 reaches the listener as 7.
                    volumeListener.onVolumeChange((int) value);
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {

            }
        });
    }

    private void adjustLayoutSizes() {
        final CameraLayoutManager manager = CameraLayoutManager.getInstance2(getActivity());

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Applied only in the scaled branch at the end of this method.
        final int margin_b = (int) manager.dimenToScaledPx(R.dimen.fragment_edit_ad_margin_bottom);

        if (bottomLayout != null) {
            bottomLayout.getLayoutParams().height = AppSettings.bottomHeight;
        }

        try {
            // Centres the delete icon's intrinsic height in a square of side horizontalOffset. For
            // example, 120 / 2 - 48 / 2 gives 36 on every side. The same padding goes on all five
            // controls. A null drawable or view throws inside the try, and the height changes
            // below still run.
            int padding = (int) (AppSettings.horizontalOffset / 2.0F) - ContextCompat.getDrawable(getActivity(), R.drawable.edit_btn_delete).getIntrinsicHeight() / 2;
            deleteButton.setPadding(padding, padding, padding, padding);
            shareButton.setPadding(padding, padding, padding, padding);
            saveGifButton.setPadding(padding, padding, padding, padding);
            volumeButton.setPadding(padding, padding, padding, padding);
            adPresentLayout.setPadding(padding, padding, padding, padding);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shareButton != null) {
            // The cast assumes each control's parent is a ConstraintLayout. Setting the params
            // back makes the new height take effect.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (shareButton.getLayoutParams());
            params.height = AppSettings.bottomHeight;
            shareButton.setLayoutParams(params);
        }
        if (deleteButton != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (deleteButton.getLayoutParams());
            params.height = AppSettings.bottomHeight;
            deleteButton.setLayoutParams(params);
        }
        if (saveGifButton != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (saveGifButton.getLayoutParams());
            params.height = AppSettings.bottomHeight;
            saveGifButton.setLayoutParams(params);
        }
        if (volumeButton != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (volumeButton.getLayoutParams());
            params.height = AppSettings.bottomHeight;
            volumeButton.setLayoutParams(params);
        }
        if (adPresentLayout != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (adPresentLayout.getLayoutParams());
            params.height = AppSettings.bottomHeight;
            adPresentLayout.setLayoutParams(params);
        }


        // Only on a scaled layout is the ad icon made a square of the scaled ad size and given the
        // scaled bottom margin.
        if (manager.isScaled()) {
            final int adSize = (int) manager.dimenToScaledPx(R.dimen.fragment_edit_ad_size);

            CameraLayoutManager.setViewSize(adSize, adSize, adIconImage);

            if (adIconImage != null) {
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) (adIconImage.getLayoutParams());
                params.bottomMargin = margin_b;
            }
        }
    }

    private void initData() {
    }

    @Override
    public boolean onBackPressed() {
        // The base class gets the first chance. Otherwise the fragment detaches itself and returns
        // false, so the caller goes on with its own back handling.
        if (super.onBackPressed()) {
            return true;
        }
        detachFragment();

        return false;
    }

    @Override
    protected void onClickView(View v) {
        super.onClickView(v);

        switch (v.getId()) {
            case R.id.layout_iconAdPresent: {
                if (getActivity() == null) {
                    return;
                }

                try {
                    // The ad-box event is always logged with a null token and the action "Click".
                    // Any failure is only logged, so a click never throws from here.
                    String tokenId = null;
                    String action;
                    action = "Click";

                    AnalyticsTracker.getInstance(getActivity()).logEvent("AdBox_Click",
                            "AdBox", action,
                            "Gallery_detail", "Video", tokenId);
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }

                break;
            }
            case R.id.btn_delete: {
                deleteItems(false);
                break;
            }
            case R.id.btn_save_gif: {
                // Saving happens only when the host is ActivityAlbum. In any other host the tap
                // does nothing.
                if (getActivity() != null && getActivity() instanceof ActivityAlbum)
                    ((ActivityAlbum) getActivity()).saveSelectedGif();
                break;
            }
            case R.id.btn_share: {
                share();
                break;
            }
            case R.id.btn_volume: {
                // Any nonzero position mutes to 0, and 0 restores 15. The icon is swapped to match
                // the new state.
                if (volumeSeekBar.getProgress() != 0) {
                    volumeSeekBar.setValue(0, true);
                    volumeButton.setImageResource(R.drawable.sound_off_b);
                } else {
                    volumeSeekBar.setValue(15, true);
                    volumeButton.setImageResource(R.drawable.sound_on_b);
                }
                break;
            }
        }
    }

    /**
     * Each non-null button animates to the absolute angle over duration milliseconds. The
     * animations start on their own without an explicit start(). The ad layout is not rotated.
     */
    public void rotateButtons(float rotation, int duration) {
        if (shareButton != null) {
            shareButton.animate().setDuration(duration).rotation(rotation);
        }
        if (deleteButton != null) {
            deleteButton.animate().setDuration(duration).rotation(rotation);
        }
        if (saveGifButton != null) {
            saveGifButton.animate().setDuration(duration).rotation(rotation);
        }
        if (deleteButton != null) {
            deleteButton.animate().setDuration(duration).rotation(rotation);
        }
        if (volumeButton != null) {
            volumeButton.animate().setDuration(duration).rotation(rotation);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    public void onDetach() {
        // The frame animation is stopped before the fragment leaves its activity. The try covers a
        // background that is not an AnimationDrawable.
        try {
            if (adIconImage != null) {
                final AnimationDrawable frameAnimation = (AnimationDrawable) adIconImage.getBackground();
                if (null != frameAnimation && frameAnimation.isRunning())
                    frameAnimation.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    private void showBottomLayout() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        if (bottomLayout != null) {
            bottomLayout.clearAnimation();

            ObjectAnimator revealAnimator = ObjectAnimator.ofFloat(bottomLayout, View.ALPHA, 0.5f, 1.0f);

            // Animates the height from half of bottomHeight up to bottomFullHeight. For example,
            // 200 and 260 give 100 to 260 over 250 ms, while alpha goes from 0.5 to 1.
            ValueAnimator translateAnimator = ValueAnimator.ofFloat(AppSettings.bottomHeight / 2, AppSettings.bottomFullHeight);
            translateAnimator.addUpdateListener(animation -> updateBottomHeight(animation));

            final AnimatorSet set = new AnimatorSet();
            // The set's duration overrides that of both child animators.
            set.setDuration(250);
            set.playTogether(revealAnimator, translateAnimator);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Drops the listeners so this callback does not fire again, then clears the
                    // flags so a later showBottomLayout can run.
                    animation.removeAllListeners();
                    resetAnimationState();
                }
            });
            set.start();
        }
    }

    private void updateBottomHeight(ValueAnimator animation) {
        // ofFloat yields Float values, and the height is cut to an int pixel count.
        float value = (float) animation.getAnimatedValue();

        if (bottomLayout != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.height = ((int) value);
            bottomLayout.setLayoutParams(params);
        }
    }

    private void resetAnimationState() {
        if (bottomLayout != null) {
            bottomLayout.clearAnimation();
        }

        isAnimating = false;
        isAnimationDone = false;
    }

    public void setRotationAngle(float r) {
        rotationAngle = r;
    }

    /**
     * Receives the seek bar value after it has been cut to an int.
     */
    public interface OnVolumeChangeListener {
        void onVolumeChange(int volume);
    }

    /**
     * Does nothing, but because it is registered, taps on bottomTopLayout are taken by that view
     * and not passed to views behind it.
     */
    private static void onBottomTopClick(View v) {
    }
}
