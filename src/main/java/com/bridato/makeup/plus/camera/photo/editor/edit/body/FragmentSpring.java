/*
 * Runs a body-stretch editing screen that ties a SpringImageView, two draggable range handles and
 * a strength seek bar together. After the first layout pass, updateSpringLayout measures screen
 * offsets and places the handles, and then the bitmap and handle positions are handed to the
 * spring view. Dragging a handle updates topPosition or bottomPosition and reports the band
 * centers through springView.setMoving. Moving the slider applies initSpring to that band, and
 * releasing it commits with afterMove. One shared touch listener serves both handles and the
 * original, undo and redo buttons, and the reset action rebuilds the spring view from the bitmap.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.SpringImageView;

import io.reactivex.Single;

/**
 * Body-stretch screen with a top and a bottom range handle over a SpringImageView. The slider
 * applies springView.initSpring to the band between the handles. Handle positions are y values
 * in the handles' parent (screen y less the parent's top on the screen) that are written straight
 * into each handle's topMargin.
 */
public class FragmentSpring extends JPBeautyFragment {
    /**
     * Set to topOffset minus the image's left offset in onImagePositionChanged and used only to
     * place the top handle there.
     */
    private int offset;
    /**
     * Half of the vertical gap between the spring view and the shown image, from
     * onImageSizeChanged; it stays 0 until then.
     */
    private int topOffset;
    private int topSelectedRes;
    private int bottomSelectedRes;
    /**
     * Touch y minus the pressed handle's topMargin plus half a handle height, captured on
     * ACTION_DOWN so that ACTION_MOVE can shift the handle by the finger's travel.
     */
    private int dragOffset;
    /**
     * Spring view top measured from the top of the handles' parent.
     */
    private int barTopCoord;
    /**
     * Screen y of the spring view's parent, subtracted from raw touch y so touches share the
     * topMargin coordinate space.
     */
    private int rangeParentTop;
    private int topPosition;
    private int bottomPosition;
    private int toastHeight;
    /**
     * Bottom panel location, with its y converted into parent coordinates; y caps how low the
     * bottom handle may go.
     */
    private int[] bottomLocation;
    private ConstraintLayout bottomLayout4;
    /**
     * Params of whichever handle last received ACTION_DOWN, so each ACTION_MOVE writes into the
     * params of that handle.
     */
    private RelativeLayout.LayoutParams rangeLayoutParams;
    private ImageView topIcon;
    private ImageView topBar;
    private ImageView bottomIcon;
    private ImageView bottomBar;
    private SpringImageView springView;
    private RelativeLayout topRangeView;
    private RelativeLayout bottomRangeView;
    /**
     * Ensures the spring-failed toast appears at most once per fragment instance.
     */
    private boolean toastShown;

    public static FragmentSpring newInstance() {
        FragmentSpring f = new FragmentSpring();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // root is the inherited field that the rest of the class reads views from.
        root = inflater.inflate(getLayoutRes(), container, false);
        findViews(root);
        return root;
    }

    @Override
    protected void applyLayoutSizes(View uiRoot) {
        super.applyLayoutSizes(uiRoot);
        // Sizes and screen locations are valid only after layout, so this listener does its setup
        // once and then removes itself.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Must run before setData and setPosition, because it computes barTopCoord,
                // topPosition and bottomPosition.
                updateSpringLayout();
                toastHeight = layout_toast != null ? layout_toast.getHeight() : 0;
                if (bitmap != null) {
                    // The half-height of the top handle is passed so the spring view can work with
                    // the handle's center rather than its top edge.
                    springView.setData(bitmap, topRangeView.getHeight() / 2,
                        imageSize, barTopCoord, toastHeight, progressBar, FragmentSpring.this);
                }
                if (springView != null) {
                    springView.setPosition(topPosition, bottomPosition, topRangeView.getHeight() / 2);
                }
                enterAnim();
                // API 16 and later use removeOnGlobalLayoutListener; older versions only have the
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // These lookups run synchronously, well before the layout listener above fires, so
        // springView is set when the listener reads it.
        layout_toast = root.findViewById(R.id.layout_toast);
        springView = root.findViewById(R.id.layout_spring);
        springView.setOnClickListener(v -> onSpringClick(v));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) springView.getLayoutParams();
        // The spring view is made exactly as wide as the image.
        layoutParams.width = imageSize[0];
        springView.setLayoutParams(layoutParams);

        bottomLayout4 = root.findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams llp = bottomLayout4.getLayoutParams();
        llp.height = AppSettings.bottomLayoutHeight;
        bottomLayout4.setLayoutParams(llp);
        bottomLayout4.setBackgroundColor(Color.WHITE);

        if (amountText != null) amountText.setVisibility(View.VISIBLE);
        if (undoRedoLayout != null) undoRedoLayout.setVisibility(View.GONE);
        if (resetButton != null) resetButton.setVisibility(View.GONE);

        topRangeView = root.findViewById(R.id.btn_spring_range_top);
        // Both handles and the three buttons share one listener, which dispatches on view id.
        topRangeView.setOnTouchListener(touchListener);
        topIcon = root.findViewById(R.id.iv_spring_range_top);
        topBar = root.findViewById(R.id.iv_spring_range_top_bar);
        bottomRangeView = root.findViewById(R.id.btn_spring_range_bottom);
        bottomRangeView.setOnTouchListener(touchListener);
        bottomIcon = root.findViewById(R.id.iv_spring_range_bottom);
        bottomBar = root.findViewById(R.id.iv_spring_range_bottom_bar);
        originalButton.setOnTouchListener(touchListener);
        undoLayout.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);
        springView.setTopBar(topRangeView);

        // Moves the bottom panel to the end of its parent's child list so it draws over its
        // siblings.
        bottomLayout4.bringToFront();

        // Drawables shown while a handle is pressed; ACTION_UP restores the normal ones.
        topSelectedRes = R.drawable.edit_btn_top_sel;
        bottomSelectedRes = R.drawable.edit_btn_bottom_sel;

        if (moveButton != null) moveButton.setVisibility(View.GONE);

        uiHelper.applyTypeface(DeviceUtil.getDefaultTypeface(getContext()),
            R.dimen.toast_text_size, new TextView[0]);

        // Only on scaled layouts are the margins, bar sizes and seek bar padding recomputed from
        // dimens, with each value truncated to int.
        if (uiHelper.isScaled()) {
            int marginLr = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_spring_range_margin_lr);
            int barHeight = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_spring_range_bar_height);
            int barMarginRight = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_spring_range_bar_margin_right);
            int springMarginLr = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_spring_margin_lr);
            int seekPaddingLr = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_seekbar_padding_lr);
            int thumbOffset = (int) uiHelper.dimenToScaledPx(R.dimen.fragment_edit_beauty_seekbar_thumb_offset);
            ViewGroup.MarginLayoutParams topMargin = (ViewGroup.MarginLayoutParams) topRangeView.getLayoutParams();
            topMargin.leftMargin = marginLr;
            topMargin.rightMargin = marginLr;
            topRangeView.setLayoutParams(topMargin);
            ViewGroup.MarginLayoutParams bottomMargin = (ViewGroup.MarginLayoutParams) bottomRangeView.getLayoutParams();
            bottomMargin.leftMargin = marginLr;
            bottomMargin.rightMargin = marginLr;
            bottomRangeView.setLayoutParams(bottomMargin);
            ViewGroup.MarginLayoutParams topBarParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
            topBarParams.height = barHeight;
            topBarParams.rightMargin = barMarginRight;
            topBar.setLayoutParams(topBarParams);
            topBar.invalidate();
            ViewGroup.MarginLayoutParams bottomBarParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            bottomBarParams.height = barHeight;
            bottomBarParams.rightMargin = barMarginRight;
            bottomBar.setLayoutParams(bottomBarParams);
            bottomBar.invalidate();
            valueSeekBar.setThumbOffset(thumbOffset);
            valueSeekBar.setPadding(seekPaddingLr, valueSeekBar.getPaddingTop(), seekPaddingLr,
                valueSeekBar.getPaddingBottom());
            ViewGroup.MarginLayoutParams seekBarMargin = (ViewGroup.MarginLayoutParams) valueSeekBar.getLayoutParams();
            seekBarMargin.leftMargin = springMarginLr;
            seekBarMargin.rightMargin = springMarginLr;
            valueSeekBar.setLayoutParams(seekBarMargin);
        }

        undoRedoEnabled = true;
        // Reset rebuilds the spring view through reloadSpring.
        setResetAction(() -> FragmentSpring.this.reloadSpring());
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        // Overwrites any left and right margins set in the scaled branch with 25 dp each. It
        // changes the params in place without calling setLayoutParams.
        clp.setMargins(uiHelper.dpIntToScaledPx(25), 0, uiHelper.dpIntToScaledPx(25), 0);
        postChangeEvent(R.raw.guide_longer, R.string.guide_spring);
        Logger.e("end");
    }

    @Override
    public void onImageSizeChanged(int width, int height) {
        // The slider listener is installed only here, so the slider has no effect until the image
        // size is known.
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // Progress 0 is skipped, so the setProgress(0) calls elsewhere never trigger
                // initSpring.
                if (progress != 0) {
                    try {
                        springView.initSpring(progress);
                    } catch (IllegalStateException te) {
                        Logger.e("SpringFailed : " + te.getMessage());
                    } catch (Exception te) {
                        Logger.e("SpringFailed : " + te.getMessage());
                        // Any other failure returns the slider to 0, which re-enters this method
                        // but is skipped by the zero check, and shows the toast once.
                        valueSeekBar.setProgress(0);
                        if (!toastShown) {
                            toastShown = true;
                            FragmentSpring.this.showToast(true, getString(R.string.spring_failed_image_modified));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                if (originalButton.getVisibility() == View.INVISIBLE) {
                    showButtons(true);
                }
                // Setting hideEnabled makes the next handle touch call springView.reset; the
                // handles stay hidden while the slider is dragged.
                hideEnabled = true;
                topRangeView.setVisibility(View.INVISIBLE);
                bottomRangeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (exiting) {
                    return;
                }
                if (inputLocked) {
                    return;
                }
                // Commits the stretch at the end of the slider drag and then shows the handles
                // again.
                springView.afterMove();
                topRangeView.setVisibility(View.VISIBLE);
                bottomRangeView.setVisibility(View.VISIBLE);
                MemoryUtil.release();
            }
        });
        // Example: a spring view 1200 tall showing a 900-tall image gives (1200 - 900) / 2 = 150.
        topOffset = (springView.getHeight() - height) / 2;
        offset = topOffset;
        // Until this runs, onBackPressed consumes the back press.
        backEnabled = true;
    }

    private static void onSpringClick(View v) {
    }

    @Override
    public boolean onBackPressed() {
        // Returning true swallows the back press while the image is not ready.
        if (!backEnabled) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onImagePositionChanged(int viewPosition, int top, int leftOffset, int topOffset) {
        // The parameter topOffset shadows the field, and only the field is used here. Only the top
        // handle is moved, and bottomPosition is left unchanged.
        offset = this.topOffset - leftOffset;
        // Example: viewPosition 100, barTopCoord 50, getInitBitmapCoords 0, field topOffset 150
        // and leftOffset 20 give offset 130; with a 60-tall handle, 100 + 50 + 0 + 130 - 30 = 250.
        topPosition = viewPosition + barTopCoord + springView.getInitBitmapCoords() + offset - topRangeView.getHeight() / 2;
        RelativeLayout.LayoutParams setPosition = (RelativeLayout.LayoutParams) topRangeView.getLayoutParams();
        setPosition.topMargin = topPosition;
        if (springView != null) {
            springView.setLastTopPosition(setPosition.topMargin);
        }
        topRangeView.setLayoutParams(setPosition);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            // Returning false while exiting leaves the event unconsumed; every other path returns
            // true, so the touched view receives the rest of the gesture.
            if (exiting) {
                return false;
            }

            final int y = (int) event.getRawY() - rangeParentTop;

            switch (v.getId()) {
                case R.id.btn_spring_range_top:
                    // The first handle touch after a slider drag or an undo/redo refresh resets
                    // the spring view, which reports its top position through the callback.
                    if (hideEnabled) {
                        springView.reset(position -> setTopPosition(position));
                        hideEnabled = false;
                    }
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            topIcon.setImageResource(topSelectedRes);
                            rangeLayoutParams = (RelativeLayout.LayoutParams) topRangeView.getLayoutParams();
                            // On ACTION_MOVE, topMargin becomes y - dragOffset + h/2, which equals
                            // the old margin plus the finger travel. Example: with h 60, margin
                            // 400 and a press at 420, dragOffset is 50; a move to 450 gives 430.
                            dragOffset = y - rangeLayoutParams.topMargin + topRangeView.getHeight() / 2;

                            // Each press sets the slider back to 0, which the zero check ignores,
                            // and passes the current band centers to the spring view before it
                            // fades in the band.
                            springView.processSpring(false, true);
                            springView.setMoving(true, rangeLayoutParams.topMargin + topRangeView.getHeight() / 2, bottomPosition + topRangeView.getHeight() / 2, hideEnabled);
                            valueSeekBar.setProgress(0);
                            springView.startFadeInAnimation();
                            break;
                        case MotionEvent.ACTION_UP:
                            topIcon.setImageResource(R.drawable.edit_btn_top);
                            springView.startFadeOutAnimation();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Keep the top handle inside the image and above the bottom handle
                            if (y - dragOffset > barTopCoord + topOffset + springView.getInitBitmapCoords() - topRangeView.getHeight()
                                && y - dragOffset < bottomPosition - bottomRangeView.getHeight()) {
                                // y - dragOffset equals the new margin minus half a handle height,
                                // so the bounds above apply to that value.
                                rangeLayoutParams.topMargin = y - dragOffset + topRangeView.getHeight() / 2;
                                rangeLayoutParams.bottomMargin = (int) CameraLayoutManager.getInstance2(getContext()).pxToPx(-250.0F);
                                topPosition = rangeLayoutParams.topMargin;
                                topRangeView.setLayoutParams(rangeLayoutParams);
                                // The last argument is false during moves, while on press it
                                // passes the current hideEnabled.
                                springView.setMoving(true, topPosition + topRangeView.getHeight() / 2, bottomPosition + topRangeView.getHeight() / 2, false);
                            }

                            break;
                    }
                    break;

                case R.id.btn_spring_range_bottom:
                    if (hideEnabled) {
                        // The bottom handle's reset callback only stores the reported top
                        // position.
                        springView.reset(new SpringImageView.OnTopPositionChangeListener() {
                            @Override
                            public void onPositionChanged(int top) {
                                topPosition = top;
                            }
                        });
                        hideEnabled = false;
                    }
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            bottomIcon.setImageResource(bottomSelectedRes);
                            rangeLayoutParams = (RelativeLayout.LayoutParams) bottomRangeView.getLayoutParams();
                            dragOffset = y - rangeLayoutParams.topMargin + topRangeView.getHeight() / 2;

                            springView.processSpring(false, true);
                            // Mirrors the top handle's press: the band runs from the center of the
                            // top handle to the center of this handle.
                            springView.setMoving(true, topPosition + topRangeView.getHeight() / 2, rangeLayoutParams.topMargin + topRangeView.getHeight() / 2, hideEnabled);
                            valueSeekBar.setProgress(0);
                            springView.startFadeInAnimation();
                            break;
                        case MotionEvent.ACTION_UP:
                            bottomIcon.setImageResource(R.drawable.edit_btn_bottom);
                            springView.startFadeOutAnimation();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Keep the bottom handle below the top handle and above the bottom panel
                            if (y - dragOffset > topPosition && y - dragOffset < bottomLocation[1] - bottomRangeView.getHeight() / 2 * 3) {
                                // Example: a 60-tall handle and a bottom panel at y 1500 cap y -
                                // dragOffset below 1500 - 30 * 3 = 1410.
                                rangeLayoutParams.topMargin = y - dragOffset + bottomRangeView.getHeight() / 2;
                                rangeLayoutParams.bottomMargin = (int) CameraLayoutManager.getInstance2(getContext()).pxToPx(-250.0F);
                                bottomPosition = rangeLayoutParams.topMargin;
                                bottomRangeView.setLayoutParams(rangeLayoutParams);
                                springView.setMoving(true, topPosition + topRangeView.getHeight() / 2, bottomPosition + topRangeView.getHeight() / 2, false);
                            }
                            break;
                    }
                    break;

                case R.id.btn_original:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // While the original is shown, inputLocked makes the slider callbacks
                            // return early. CANCEL restores the edit as UP does.
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            springView.showOriginalBitmap(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            springView.showOriginalBitmap(false);
                            break;
                    }
                    // Runs for every event on this button, including moves, and reports the
                    // current lock state.
                    notifyEditImageChanged(inputLocked);
                    break;
                case R.id.btn_undo:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // ACTION_DOWN only shows the pressed undo icon when undo is available;
                            // the undo itself runs on ACTION_UP, and the icons are refreshed
                            // afterwards.
                            if (springView.isUndo()) {
                                undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            springView.undo();
                            updateUndoRedoButtons();
                            break;
                    }
                    break;
                case R.id.btn_redo:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Same pattern as undo: the pressed icon shows on ACTION_DOWN, and
                            // redo plus the icon refresh run on ACTION_UP.
                            if (springView.isRedo()) {
                                redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            springView.redo();
                            updateUndoRedoButtons();
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Used as the top-position callback for springView.reset.
     */
    private void setTopPosition(int position) {
        this.topPosition = position;
    }

    /**
     * The slider is zeroed first, which skips initSpring. The spring view is then destroyed and
     * set up again through the same sequence the layout listener uses, so the handles return to
     * their default band.
     */
    private void reloadSpring() {
        if (springView != null) {
            if (valueSeekBar != null) {
                valueSeekBar.setProgress(0);
            }
            springView.processSpring(false, false);
            springView.destory();
            updateSpringLayout();
            springView.setData(bitmap, topRangeView.getHeight() / 2, imageSize, barTopCoord, toastHeight, progressBar, this);
            springView.setPosition(topPosition, bottomPosition, topRangeView.getHeight() / 2);
            updateUndoRedoButtons();
            springView.invalidate();
            hideButtons(false);
        }
        // Runs even when springView is null.
        MemoryUtil.release();
    }

    @Override protected void setMoveEnabled(boolean enabled) {
        if (springView != null) {
            // The move toggle is forwarded to the spring view as its hide status.
            springView.setHideStatus(enabled);
        }
    }

    /**
     * Destroys and releases the spring view and drops the touch listener field; the seek bar's
     * touch listener is also cleared.
     */
    @Override protected void updateUi() {
        if (springView != null) {
            springView.destory();
            ViewUtil.release(springView);
        }
        touchListener = null;
        if (valueSeekBar != null) {
            valueSeekBar.setOnTouchListener(null);
        }
    }

    @Override protected int getLayoutRes() {
        return R.layout.layout_spring;
    }

    @Override public void onExit() {

    }

    @Override protected void init() {

    }

    // Places the range handles at 60% and 80% of the image view height
    private void updateSpringLayout() {
        // Locations are read on screen and converted to parent coordinates. Example: parent at 200
        // and spring view at 260 give barTopCoord 60; a height of 1005 gives 1005 / 10 * 6 = 600,
        // because integer division truncates first.
        int[] locations = new int[2];
        ((View) springView.getParent()).getLocationOnScreen(locations);
        rangeParentTop = locations[1];
        springView.getLocationOnScreen(locations);
        barTopCoord = locations[1] - rangeParentTop;
        bottomLocation = new int[2];
        bottomLayout4.getLocationOnScreen(bottomLocation);
        bottomLocation[1] -= rangeParentTop;
        topPosition = barTopCoord + springView.getHeight() / 10 * 6 + topOffset;
        bottomPosition = barTopCoord + springView.getHeight() / 10 * 8 + topOffset;

        // Positions are computed in all cases, but the margins are written only when the views
        // exist.
        if (root != null && springView != null) {
            if (topRangeView != null) {
                RelativeLayout.LayoutParams setPos = (RelativeLayout.LayoutParams) topRangeView.getLayoutParams();
                setPos.topMargin = topPosition;
                topRangeView.setLayoutParams(setPos);
                setPos = (RelativeLayout.LayoutParams) bottomRangeView.getLayoutParams();
                setPos.topMargin = bottomPosition;
                bottomRangeView.setLayoutParams(setPos);
            }
        }
    }

    /**
     * The progress bar's visibility works as a busy flag. If it is already visible, null is
     * returned; otherwise it is shown, and it is hidden again if saveBitmap gives null. When the
     * progress bar is null, the guard is skipped.
     */
    public Single<Bitmap> dismissIfNotReady() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                return null;
            }
        }
        Single<Bitmap> bitmap = springView.saveBitmap();
        if (bitmap != null) {
            return bitmap;
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        return null;
    }

    @Override
    public void updateUndoRedoButtons() {
        // Setting hideEnabled makes the next handle touch reset the spring view. The undo and redo
        // icons then switch between their on and off drawables based on isUndo and isRedo.
        hideEnabled = true;
        showButtons(true);
        if (undoIcon != null && redoIcon != null) {
            if (springView.isUndo())
                undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
            else undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
            if (springView.isRedo())
                redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
            else redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        }
    }
}
