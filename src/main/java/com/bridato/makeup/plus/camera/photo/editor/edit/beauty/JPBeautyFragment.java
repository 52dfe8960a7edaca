/*
 * A base fragment for beauty-editing screens that holds the bitmap being edited and sets up the
 * shared controls in findViews: seek bars, the reset, original and move buttons, the undo-redo
 * group and the bottom bar. It sizes those controls for the screen and slides the bottom bar in
 * and out with a pair of translation animators. Subclasses supply updateUi and setMoveEnabled, and
 * set the flags that gate clicks, back handling and button hiding. The bitmap must be handed in
 * through setBitmap or its wrappers before findViews runs, since findViews sizes the preview from
 * it. A check posted from findViews removes the fragment and reports onFailed if this bitmap or
 * AppSettings.lastBitmap is missing or recycled.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elvaren.base.JPActivity;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.FailureListener;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditImage;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;

/**
 * <h1>뷰티 기능 프래그먼트 기본 클래스</h1>
 */

public abstract class JPBeautyFragment extends CandyFragment implements BeautyCallback {

    /**
     * Looked up in findViews by the tag "TAG_FRAG_EDIT"; stays null when there is no activity or
     * no such fragment, and then notifyEditImageChanged does nothing.
     */
    protected FragmentEditImage editImageFragment;

    /**
     * backEnabled gates onBackPressed; hideEnabled allows hideButtons and the re-show in
     * toggleMoveMode; undoRedoEnabled adds the undo-redo group to the show and hide animations;
     * inputLocked and exiting make onClickView drop clicks; animating is true while showAnim or
     * hideAnim runs; exiting is set and cleared by the exit animator's listener.
     */
    protected boolean backEnabled, hideEnabled, undoRedoEnabled, inputLocked, animating, exiting;

    /**
     * Cleared to null when the reset dialog closes with either answer and again in onDestroyView.
     */
    private CandyDialog resetDialog;

    /**
     * Reset 동작 설정
     */
    private Runnable resetAction;

    /**
     * moveMode is flipped by toggleMoveMode; hasLabel turns true once a non-null label reaches
     * setBitmapWithTag, and then findViews shows progressBar instead of calling applyLayoutSizes.
     */
    protected boolean moveMode, hasLabel;

    protected SeekBar valueSeekBar;
    protected StartPointSeekBar balanceSeekBar;
    protected ProgressBar progressBar;
    protected TextView amountText;

    /**
     * The animators, built in findViews, slide bottomLayout between AppSettings.bottomOffset and 0
     * over 300 ms; the view animations slide the top buttons in and out.
     */
    private Animator enterAnimator, exitAnimator;
    protected Animation showAnim, hideAnim;

    protected CameraLayoutManager uiHelper;

    protected Button originalButton, resetButton, moveButton;

    protected ConstraintLayout undoLayout, redoLayout, undoRedoLayout;
    protected ImageView undoIcon, redoIcon;
    protected ScaleTextView toggleButton;

    protected ViewGroup bottomLayout;
    /**
     * Preview width at index 0 and height at index 1, recomputed in findViews from the bitmap and
     * the screen.
     */
    protected int[] imageSize;
    private FragmentEditImage.OnToggleListener toggleListener;
    protected boolean isPreview;

    protected Bitmap bitmap;
    protected FailureListener callback;
    /**
     * Drawable ids assigned in findViews; the thumb and progress ones are applied to valueSeekBar
     * right after.
     */
    protected int thumbDrawableRes, progressDrawableRes, undoIconRes, redoIconRes, okIconRes, spareIconRes;

    /**
     * Opened in findViews from AppSettings.prefName with mode 0, which is Context.MODE_PRIVATE.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;

    /**
     * Called only from findViews when hasLabel is false. It posts the bitmap check so that the
     * check runs after the current layout pass, then sets both seek bars to 70% of the screen
     * width with padding taken from dimens, and fixes the bottom bar height.
     */
    protected void applyLayoutSizes(View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                dismissIfNotReady();
            }
        });
        int lrButtonMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_comment_margin_bottom);
        uiHelper.getDimenPx(R.dimen.seekbar_thumb_offset);
        int lrSeekbarPadding = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
        int seekbarWidth = 0;
        if (AppSettings.screenSize != null) {
            // For example, a screen width of 1080 px gives 756; the width stays 0 when
            // AppSettings.screenSize is unknown.
            seekbarWidth = (int) (AppSettings.screenSize.x * 0.7f);
        }
        if (valueSeekBar != null) {
            ViewGroup.LayoutParams layoutParams = valueSeekBar.getLayoutParams();
            layoutParams.width = seekbarWidth;
            valueSeekBar.setLayoutParams(layoutParams);
            valueSeekBar.setPadding(lrSeekbarPadding, lrButtonMargin, lrSeekbarPadding, lrButtonMargin);
        }

        if (balanceSeekBar != null) {
            ViewGroup.LayoutParams layoutParams = balanceSeekBar.getLayoutParams();
            layoutParams.width = seekbarWidth;
            balanceSeekBar.setLayoutParams(layoutParams);
            // The balance bar gets double top padding and no view side padding; its side inset is
            // set through setLRPadding instead.
            balanceSeekBar.setPadding(0, 2 * lrButtonMargin, 0, lrButtonMargin);
            balanceSeekBar.setLRPadding(lrSeekbarPadding);
        }
        if (bottomLayout != null) {
            ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
            layoutParams.height = AppSettings.bottomBarHeight;
            bottomLayout.setLayoutParams(layoutParams);
            // Raised so the bottom bar draws and takes touches above sibling views.
            bottomLayout.bringToFront();
        }
    }

    /**
     * Runs from the post in applyLayoutSizes; when hasValidBitmap fails it removes this fragment
     * through detachFragment and then tells the failure listener, if one is set.
     */
    private void dismissIfNotReady() {
        // finish fragment
        if (!hasValidBitmap()) {
            detachFragment();
            if (callback != null) callback.onFailed();
        }
    }

    /**
     * Animates each present control to the absolute angle over the given duration; nothing happens
     * without a view, and any exception is only printed.
     */
    protected void rotateButtons(float angle, int duration, float scale) {
        try {
            if (getView() != null) {
                if (toggleButton != null) {
                    toggleButton.animate().setDuration(duration).rotation(angle);
                }
                if (moveButton != null) {
                    moveButton.animate().setDuration(duration).rotation(angle);
                }
                if (originalButton != null) {
                    originalButton.animate().setDuration(duration).rotation(angle);
                }
                if (resetButton != null) {
                    resetButton.animate().setDuration(duration).rotation(angle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Logger.e("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e("");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e("");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.e("");
    }

    @Override
    public void onDestroy() {
        Logger.e("");
        super.onDestroy();
    }

    /**
     * updateUi runs first, while the views still exist; the animations, dialog and reset action
     * are then dropped and the root and memory released before super tears the view down.
     */
    @Override
    public void onDestroyView() {
        Logger.e("");
        updateUi();
        enterAnimator = null;
        exitAnimator = null;

        showAnim = null;
        hideAnim = null;

        resetDialog = null;
        resetAction = null;
        ViewUtil.release(root);
        MemoryUtil.release();
        super.onDestroyView();
    }

    /**
     * Subclass hook, called from onDestroyView before the view tree is released.
     */
    protected abstract void updateUi();

    @Override
    public void onDetach() {
        Logger.e("");
        super.onDetach();
    }

    /**
     * Empty defaults for the BeautyCallback events; subclasses override the ones they need.
     */
    @Override
    public void onBeautyChanged(int level1, int level2) {
    }

    @Override
    public void onBeautyChanged(int level1, int level2, int level3, int level4) {
    }

    /**
     * Only stores the values; enterAnim applies them when the enter animation starts.
     */
    public void setEnterRotation(float degree, int duration) {
        this.enterRotation = degree;
        this.rotationDuration = duration;
    }

    public void applyRotation(float degree, int duration) {
        // The scale becomes 0.8 for sideways angles and 1 otherwise; for example, -90 gives abs
        // 90, so 1 - 0.2 = 0.8, while 180 gives 1.
        rotationScale = 1 - (Math.abs(degree) == 90 || Math.abs(degree) == 270 ? 0.2f : 0f);
        rotateButtons(degree, duration, rotationScale);
    }

    /**
     * Default to 0 until setEnterRotation is called, so enterAnim then rotates to 0 over 0 ms.
     */
    private float enterRotation, rotationScale;
    private int rotationDuration;

    /**
     * Binds and styles the shared controls, computes imageSize, builds the show and hide
     * animations and the bottom bar animators, finds the edit fragment and opens preferences. The
     * bitmap must already be set, because both the size math and the posted validity check read
     * it.
     */
    @Override
    protected void findViews(View root) {
        if (getActivity() == null) {
            Logger.e("start get acitivity is null");
        }
        if (imageSize != null) Logger.e("width : " + imageSize[0] + " height : " + imageSize[1]);
        // Posted so that the check runs after the view is attached and laid out, not during
        // inflation.
        root.post(new Runnable() {
            @Override
            public void run() {
                dismissIfNotReadyOnView();
            }
        });

        uiHelper = CameraLayoutManager.getInstance2(getContext());
        thumbDrawableRes = R.drawable.draw_thumb_effect;
        progressDrawableRes = R.drawable.progress_effect_horizon;
        undoIconRes = R.drawable.edit_btn_undo_sel;
        redoIconRes = R.drawable.edit_btn_redo_sel;
        okIconRes = R.drawable.btn_ic_ok;

        try {
            // The generic findViewById casts on assignment, so a layout_bottom that is not a
            // ViewGroup throws ClassCastException here and leaves bottomLayout null.
            bottomLayout = root.findViewById(R.id.layout_bottom);
            // 하단 레이아웃 뒤로 클릭이 전달되지 않도록 소비
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        originalButton = root.findViewById(R.id.btn_original);
        undoLayout = root.findViewById(R.id.btn_undo);
        redoLayout = root.findViewById(R.id.btn_redo);
        undoRedoLayout = root.findViewById(R.id.layout_undo_redo);
        toggleButton = root.findViewById(R.id.btn_toggle);
        undoIcon = root.findViewById(R.id.iv_undo);
        redoIcon = root.findViewById(R.id.iv_redo);
        moveButton = root.findViewById(R.id.btn_move);

        progressBar = root.findViewById(R.id.pb_beauty);

        amountText = root.findViewById(R.id.tv_amount);
        if (amountText != null) {
            uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()), R.dimen.fragment_edit_beauty_tv_comment_text_size, new TextView[]{});
        }

        try {
            valueSeekBar = root.findViewById(R.id.sb_value);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        resetButton = root.findViewById(R.id.btn_reset);

        if (bottomLayout != null) {
            // The height is written straight into the existing layout params, so it takes effect
            // at the next layout pass.
            bottomLayout.getLayoutParams().height = AppSettings.bottomBarHeight;
            bottomLayout.setAlpha(1f);
        } else {
            root.findViewById(R.id.layout_bottom).setAlpha(1f);
        }

        if (resetButton != null) {
            resetButton.setOnClickListener(this);
            resetButton.setBackgroundResource(R.drawable.draw_icon_reset);
            uiHelper.layoutButton(resetButton);
        }

        if (valueSeekBar != null) {
            valueSeekBar.setThumb(ContextCompat.getDrawable(getContext(), thumbDrawableRes));
            valueSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawableRes));
        }

        balanceSeekBar = root.findViewById(R.id.sb_balance);
        if (balanceSeekBar != null) {
            // The balance bar always starts at the neutral value 0.
            balanceSeekBar.setValue(0d);
        }

        // Fits the bitmap to the height above the bottom bar, then to the screen width, then to
        // the height left after the navigation bar. For example, a 1080x1920 screen with
        // bottomBarHeight 320 and navBarHeight 120 turns a 2000x3000 bitmap into 1066x1600 by
        // ratio 1.875, leaves the width as is, then scales by 1480/1600 = 0.925 to 986x1480.
        imageSize = new int[2];
        int previewHeight = AppSettings.screenSize.y - AppSettings.bottomBarHeight;
        int screenWidth = AppSettings.screenSize.x;
        if (bitmap != null && !bitmap.isRecycled()) {
            if (bitmap.getHeight() != previewHeight) {
                float ratio = (float) bitmap.getHeight() / (float) previewHeight;
                imageSize[0] = (int) ((float) bitmap.getWidth() / ratio);
                imageSize[1] = (int) ((float) bitmap.getHeight() / ratio);
            } else {
                imageSize[0] = bitmap.getWidth();
                imageSize[1] = bitmap.getHeight();
            }
        } else {
            // With no usable bitmap the whole screen size is the starting point.
            imageSize[0] = AppSettings.screenSize.x;
            imageSize[1] = AppSettings.screenSize.y;
        }
        if (imageSize[0] > screenWidth) {
            float ratio = (float) imageSize[0] / (float) screenWidth;
            // The compound division takes the float ratio and truncates the result back to int.
            imageSize[0] /= ratio;
            imageSize[1] /= ratio;
        }

        int maxHeight = AppSettings.screenSize.y - AppSettings.bottomBarHeight - AppSettings.navBarHeight;
        if (imageSize != null && imageSize[1] > maxHeight) {
            float ratio = (float) maxHeight / (float) imageSize[1];
            imageSize[0] *= ratio;
            imageSize[1] *= ratio;
        }

        // The buttons stay invisible while sliding in and become visible at the end; animating
        // covers the whole run, so showButtons(true) and hideButtons(true) wait for it.
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_top_beauty);
        showAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (resetButton != null)
                    resetButton.setVisibility(View.INVISIBLE);
                if (originalButton != null)
                    originalButton.setVisibility(View.INVISIBLE);
                if (undoRedoEnabled)
                    if (undoRedoLayout != null)
                        undoRedoLayout.setVisibility(View.INVISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (resetButton != null)
                    resetButton.setVisibility(View.VISIBLE);
                if (originalButton != null)
                    originalButton.setVisibility(View.VISIBLE);
                if (undoRedoEnabled)
                    if (undoRedoLayout != null)
                        undoRedoLayout.setVisibility(View.VISIBLE);
                animating = false;
            }
        });

        // A view animation does not change visibility, so the buttons are set invisible at the end
        // to keep them from popping back after sliding out.
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_top_beauty);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (resetButton != null)
                    resetButton.setVisibility(View.INVISIBLE);
                if (originalButton != null)
                    originalButton.setVisibility(View.INVISIBLE);

                if (undoRedoEnabled)
                    if (undoRedoLayout != null)
                        undoRedoLayout.setVisibility(View.INVISIBLE);

                animating = false;
            }
        });

        // Held so that move mode can lock the main edit view through notifyEditImageChanged.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            editImageFragment = (FragmentEditImage) getActivity().getSupportFragmentManager().findFragmentByTag("TAG_FRAG_EDIT");
        }

        int buttonWidth = 0;
        // Button sizes and margins are overridden only on tablets; phones keep the layout values
        // and only get layoutButton.
        if (uiHelper.isTablet()) {
            buttonWidth = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_btn_move_size);
            int tbButtonMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_functional_button_margin_tb);
            int lrButtonMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_functional_button_margin_lr);

            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (moveButton != null) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) moveButton.getLayoutParams();
                marginLayoutParams.width = buttonWidth;
                marginLayoutParams.height = buttonWidth;
                marginLayoutParams.topMargin = tbButtonMargin;
                marginLayoutParams.rightMargin = lrButtonMargin;
                moveButton.setLayoutParams(marginLayoutParams);
            }
            if (originalButton != null) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) originalButton.getLayoutParams();
                marginLayoutParams.width = buttonWidth;
                marginLayoutParams.height = buttonWidth;
                marginLayoutParams.topMargin = tbButtonMargin;
                marginLayoutParams.rightMargin = lrButtonMargin;
                originalButton.setLayoutParams(marginLayoutParams);
            }

            if (resetButton != null) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) resetButton.getLayoutParams();
                marginLayoutParams.width = buttonWidth;
                marginLayoutParams.height = buttonWidth;
                marginLayoutParams.topMargin = tbButtonMargin;
                marginLayoutParams.rightMargin = lrButtonMargin;
                resetButton.setLayoutParams(marginLayoutParams);
            }

            if (undoRedoLayout != null) {
                // buttonWidth is reused here for the wider undo-redo wrapper, with its height
                // taken from the original button's width dimen.
                buttonWidth = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_recent_undo_redo_wrapper_layout_width);
                int buttonHeight = (int) uiHelper.getDimenPx(R.dimen.original_button_width);
                int margin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_recent_undo_redo_wrapper_layout_margin_right);
                marginLayoutParams = (ViewGroup.MarginLayoutParams) undoRedoLayout.getLayoutParams();
                marginLayoutParams.width = buttonWidth;
                marginLayoutParams.height = buttonHeight;
                marginLayoutParams.topMargin = margin;
                undoRedoLayout.setLayoutParams(marginLayoutParams);
            }
        }
        if (originalButton != null) uiHelper.layoutButton(originalButton);
        if (moveButton != null) uiHelper.layoutButton(moveButton);

        // Labeled screens skip the seek bar sizing and the posted check and show the progress bar
        // instead.
        if (!hasLabel) applyLayoutSizes(root);
        else if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        // Enter slides the bar from bottomOffset up to 0, and exit slides it back down, each over
        // 300 ms.
        enterAnimator = ObjectAnimator.ofFloat(bottomLayout, View.TRANSLATION_Y, AppSettings.bottomOffset, 0);
        enterAnimator.setDuration(300);
        exitAnimator = ObjectAnimator.ofFloat(bottomLayout, View.TRANSLATION_Y, 0, AppSettings.bottomOffset);
        exitAnimator.setDuration(300);

        prefs = getContext().getSharedPreferences(AppSettings.prefName, 0);
        prefsEditor = prefs.edit();
    }

    /**
     * Same check as dismissIfNotReady, posted from findViews so that it runs whether or not
     * applyLayoutSizes is called.
     */
    private void dismissIfNotReadyOnView() {
        // finish fragment
        if (!hasValidBitmap()) {
            detachFragment();
            if (callback != null) callback.onFailed();
        }
    }

    /**
     * Every '.' in the message becomes an opening font tag and every ',' a closing tag, so text
     * between them shows in grey; for example, "a.b,c" becomes "a<font color='#454545'>b</font>c".
     * Confirming runs the action, which may be null, before dismissing; cancelling only dismisses.
     */
    private void showResetDialog(final Runnable action) {
        String title = getString(R.string.beauty_reset_title);
        String text = getString(R.string.coll_reset).replace(".", "<font color='#454545'>").replace(",", "</font>");

        BaseDialog.ResultListener listener = new BaseDialog.ResultListener() {

            @Override
            public void onResultPositive(BaseDialog dialog) {
                if (action != null) action.run();
                dialog.dismiss();
                resetDialog = null;
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                dialog.dismiss();
                resetDialog = null;
            }
        };

        // The dialog zeroes its soft-key spacer and spans the bottom bar plus the navigation bar,
        // so that it covers the editing controls.
        CandyDialog resetDialog = new CandyDialog(getActivity(), title, Html.fromHtml(text), listener) {

            @Override
            protected void onInitLayout() {
                super.onInitLayout();
                View dummy = findViewById(R.id.dummy_softkey);
                if (dummy != null) dummy.getLayoutParams().height = 0;
                if (ly_dialog != null) {
                    ly_dialog.getLayoutParams().height = AppSettings.bottomBarHeight + AppSettings.navBarHeight;
                }
            }

            @Override
            protected int getChideLayoutRes() {
                return R.layout.custom_dialog_candy_edit;
            }
        };

        resetDialog.setDialogType(BaseDialog.DialogType.CUSTOM);
        resetDialog.setCustomType(CandyDialog.CustomType.CANDY_INDUCE.toString());
        resetDialog.show();
    }

    public void setResetAction(Runnable resetAction) {
        this.resetAction = resetAction;
    }

    /**
     * Clicks are dropped while input is locked or an exit animation is running; otherwise super
     * handles the click first, then guide taps act as back and reset taps open the confirm dialog.
     */
    @Override
    protected void onClickView(View v) {
        if (inputLocked) return;
        if (exiting) return;
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.ly_guide:
                onBackPressed();
                break;
            case R.id.btn_reset:
                showResetDialog(resetAction);
                break;
        }
    }

    /**
     * 비트맵이 유효하지 않을 때 호출될 리스너를 설정합니다.
     *
     * @param callback
     */
    public void setFailureListener(FailureListener callback) {
        this.callback = callback;
    }

    /**
     * Stores the preview flag, then passes the bitmap on through the labeled setter.
     */
    public void setBitmapWithFlags(Bitmap bitmap, boolean overlap, boolean isPreview, String label) {
        this.isPreview = isPreview;
        setBitmapWithTag(bitmap, overlap, label);
    }

    public void setBitmapWithTag(Bitmap bitmap, boolean overlap, String label) {
        // Once a non-null label is seen, hasLabel stays true for the life of the fragment.
        if (label != null) hasLabel = true;
        setBitmap(bitmap, overlap);
    }

    public void setBitmap(Bitmap bitmap, boolean overlap) {
        // A null bitmap sends the app back, or removes this fragment, but null is still stored, so
        // hasValidBitmap reports failure afterwards.
        if (bitmap == null) {
            if (getActivity() != null && getActivity() instanceof JPActivity) ((JPActivity) getActivity()).goBack();
            else detachFragment();
        }
        this.bitmap = bitmap;
    }

    protected abstract void setMoveEnabled(boolean moveEnabled);

    /**
     * Passing false clears animating so that the hide starts even while another slide runs;
     * passing true skips the hide while one is in progress. Nothing happens unless hideEnabled is
     * set and hideAnim exists.
     */
    protected void hideButtons(boolean force) {
        if (!force) animating = false;
        if (!animating && hideEnabled && hideAnim != null) {
            if (resetButton != null) {
                resetButton.clearAnimation();
                resetButton.startAnimation(hideAnim);
            }
            if (originalButton != null) {
                originalButton.clearAnimation();
                originalButton.startAnimation(hideAnim);
            }
            if (undoRedoLayout != null && undoRedoEnabled) {
                undoRedoLayout.clearAnimation();
                undoRedoLayout.startAnimation(hideAnim);
            }
        }
    }

    /**
     * With onlyIfHidden, returns early when any of the present buttons is already visible or an
     * animation is running, so visible buttons are not slid in again.
     */
    protected void showButtons(boolean onlyIfHidden) {
        if (onlyIfHidden) {
            if (originalButton != null && originalButton.getVisibility() == View.VISIBLE) return;
            if (undoRedoLayout != null && undoRedoEnabled && undoRedoLayout.getVisibility() == View.VISIBLE) return;
            if (resetButton != null && resetButton.getVisibility() == View.VISIBLE) return;
            if (animating) return;
        }
        if (originalButton != null) {
            originalButton.clearAnimation();
            originalButton.startAnimation(showAnim);
        }

        if (undoRedoLayout != null && undoRedoEnabled) {
            undoRedoLayout.clearAnimation();
            undoRedoLayout.startAnimation(showAnim);
        }

        if (resetButton != null) {
            resetButton.clearAnimation();
            resetButton.startAnimation(showAnim);
        }
    }

    /**
     * Passes move mode to the edit fragment's setLocked; does nothing when that fragment was not
     * found.
     */
    protected void notifyEditImageChanged(boolean moveMode) {
        if (editImageFragment != null) {
            editImageFragment.setLocked(moveMode);
        }
    }

    protected void setUndoRedoEnabled(boolean undoRedoEnabled) {
        this.undoRedoEnabled = undoRedoEnabled;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * When backEnabled is set and no exit is running it starts remove(); in every case the method
     * returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (isBackEnabled()) {
            if (!isBackEnabled()) {
                return true;
            }
            if (!exiting) {
                remove();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onBeautyStart() {
    }

    @Override
    public void onBeautyEnd() {
    }

    @Override
    public void onBeautyReset() {
    }

    /**
     * Entering move mode swaps the move icon and hides the buttons even mid-animation; leaving it
     * restores the icon and re-shows the buttons only when hideEnabled is set. The listener always
     * gets the new state.
     */
    protected void toggleMoveMode() {
        if (moveMode) {
            moveMode = false;
            if (moveButton != null) {
                moveButton.setBackgroundResource(R.drawable.edit_btn_move);
            }
            if (hideEnabled) {
                showButtons(false);
            }
        } else {
            moveMode = true;
            if (moveButton != null) {
                moveButton.setBackgroundResource(R.drawable.edit_btn_move_sel);
            }
            hideButtons(false);
        }
        if (toggleListener != null) toggleListener.onResult(moveMode);
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setToggleListener(FragmentEditImage.OnToggleListener listener) {
        this.toggleListener = listener;
    }

    protected String tag;

    /**
     * 편집 변경 이벤트를 전송합니다.
     */
    protected void postChangeEvent(int t, int f) {
        // The tag is filled lazily with the concrete subclass's simple name, so a subclass may set
        // tag first to post under another name.
        if (tag == null) tag = getClass().getSimpleName();
        EventBus.getInstance().post(new FragmentEditImage.EditParams(tag, t, f));
    }

    /**
     * Used by setBitmap and by both bitmap checks; delegates to remove, which is defined outside
     * this class.
     */
    @Override
    public void detachFragment() {
        remove();
    }

    @Override
    protected void enterAnim() {
        // Rotates the controls to the stored angle, then slides the bottom bar into place.
        applyRotation(enterRotation, rotationDuration);
        if (enterAnimator != null) enterAnimator.start();
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        // At start, exiting blocks clicks and back handling and setMoveEnabled(true) is called. At
        // end, both are undone and the fragment removes itself from its parent's child manager or
        // from the activity's manager. The commit allows state loss, so it does not throw after
        // the state has been saved.
        if (exitAnimator != null) {
            exitAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    exiting = false;
                    setMoveEnabled(false);

                    try {
                        if (getParentFragment() != null) {
                            getParentFragment().getChildFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                        } else if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    exiting = true;
                    setMoveEnabled(true);
                }
            });

            exitAnimator.start();
        }
    }

    protected boolean hasValidBitmap() {
        // Both the fragment's own bitmap and AppSettings.lastBitmap must be present and not
        // recycled.
        return (bitmap != null && !bitmap.isRecycled() && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled());
    }
}
