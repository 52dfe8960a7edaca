/*
 * Hosts the crop step of the photo editor: a CropImageView showing the source bitmap above a
 * horizontal strip of ratio buttons, each with a label. applyLayoutSizes binds the crop view
 * first, then dismissIfNotReadyOnView sizes and wires the strip and ends by selecting the free
 * ratio. Every button tap goes through onClickView, which sets the crop view's aspect ratio and
 * then calls updateRatioSelection to highlight one label. That call also switches the guideline
 * mode and, for the five ratios that can be flipped, the orientation, using the ratio*Flipped
 * flags shared between the two methods. cropBitmap later turns the current crop frame into a
 * Single, and updateUi releases the view tree and memory.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaren.base.ui.ScaleRelativeLayout;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.CropImageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;

import io.reactivex.Single;

/**
 * Extends JPBeautyFragment, which supplies the hooks overridden here and the inherited state they
 * touch (root, bottomLayout, uiHelper, progressBar and the input and back flags).
 */
public class FragmentCrop extends JPBeautyFragment {

    /**
     * The bitmap shown for cropping. It is held by reference and must be set before the view is
     * built, because applyLayoutSizes reads it.
     */
    private Bitmap sourceBitmap;

    /**
     * Creates the fragment and stores the bitmap before any layout callback runs, so the crop view
     * has an image when applyLayoutSizes fills it.
     */
    public static FragmentCrop newInstance(Bitmap sourceBitmap) {
        FragmentCrop f = new FragmentCrop();
        f.setSourceBitmap(sourceBitmap);
        return f;
    }

    private void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    @Override
    protected void init() {
    }

    /**
     * Binds the crop view, sets up the ratio list and shows the source bitmap.
     */
    @Override
    protected void applyLayoutSizes(View rootView) {
        // Must be bound before dismissIfNotReadyOnView runs, because that method ends with
        // onClickView(btnRatioFree), which calls setFixedAspectRatio on this view.
        cropImageView = root.findViewById(R.id.layout_crop);
        dismissIfNotReadyOnView();
        // The image is set after the ratio strip has made its initial selection. The guideline
        // mode and free ratio are then set again below, so the view starts in the free state
        // whatever the earlier click did.
        cropImageView.setImageBitmap(sourceBitmap, false, false);

        cropImageView.setGuidelines(2);
        cropImageView.setFixedAspectRatio(false);

        // Back handling is enabled only after the crop view and strip are fully set up.
        backEnabled = true;
        Logger.e("end");
    }

    private void dismissIfNotReadyOnView() {
        // Sizes the bottom bar and the scroll strip inside it to the shared list height, so both
        // share one height across edit screens.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Set the height of the bottom layout
        params.height = AppSettings.listHeight;
        bottomLayout.setLayoutParams(params);

        final CustomHorizontalScrollView scrollContainer = (CustomHorizontalScrollView) bottomLayout.findViewById(R.id.layout_crop_scroll);
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollContainer.getLayoutParams();
        // Set the height of the list icon background
        scrollParams.height = AppSettings.listHeight;
        scrollContainer.setLayoutParams(scrollParams);

        // Each ratio button routes taps to this fragment's click handler, which ends in
        // onClickView. Each button's label is looked up separately below, because
        // updateRatioSelection changes the labels, not the buttons.
        btnRatioFree = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_free);
        btnRatioFree.setOnClickListener(this);
        btnRatioCircle = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_circle);
        btnRatioCircle.setOnClickListener(this);
        btnRatioKakao6x7 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_kakao_6x7);
        btnRatioKakao6x7.setOnClickListener(this);
        btnRatioInsta1x1 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_insta_1x1);
        btnRatioInsta1x1.setOnClickListener(this);
        btnRatioInsta4x5 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_insta_4x5);
        btnRatioInsta4x5.setOnClickListener(this);
        btnRatioInsta191x1 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_insta_1_91x1);
        btnRatioInsta191x1.setOnClickListener(this);
        btnRatioFacebook3x1 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_facebook_3x1_11);
        btnRatioFacebook3x1.setOnClickListener(this);
        btnRatio16x9 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_16x9);
        btnRatio16x9.setOnClickListener(this);
        btnRatio3x2 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_3x2);
        btnRatio3x2.setOnClickListener(this);
        btnRatio4x3 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_4x3);
        btnRatio4x3.setOnClickListener(this);
        btnRatio4x5 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_4x5);
        btnRatio4x5.setOnClickListener(this);
        btnRatio6x7 = (ScaleRelativeLayout) scrollContainer.findViewById(R.id.btn_ratio_6x7);
        btnRatio6x7.setOnClickListener(this);

        labelRatioFree = scrollContainer.findViewById(R.id.ro_ratio_free);
        labelRatioCircle = scrollContainer.findViewById(R.id.ro_ratio_circle);
        labelRatioKakao6x7 = scrollContainer.findViewById(R.id.ro_ratio_kakao_6x7);
        labelRatioInsta1x1 = scrollContainer.findViewById(R.id.ro_ratio_insta_1x1);
        labelRatioInsta4x5 = scrollContainer.findViewById(R.id.ro_ratio_insta_4x5);
        labelRatioInsta191x1 = scrollContainer.findViewById(R.id.ro_ratio_insta_1_91x1);
        labelRatioFacebook3x1 = scrollContainer.findViewById(R.id.ro_ratio_facebook_3x1_11);
        labelRatio16x9 = scrollContainer.findViewById(R.id.ro_ratio_16x9);
        labelRatio3x2 = scrollContainer.findViewById(R.id.ro_ratio_3x2);
        labelRatio4x3 = scrollContainer.findViewById(R.id.ro_ratio_4x3);
        labelRatio4x5 = scrollContainer.findViewById(R.id.ro_ratio_4x5);
        labelRatio6x7 = scrollContainer.findViewById(R.id.ro_ratio_6x7);

        uiHelper.applyViewPadding(0, CameraLayoutManager.ViewAdjustMode.NONE,
                -2f);

        // Item sizes derived from the screen width
        float h1W = AppSettings.screenSize.x / 5.5f;
        // Worked example for a 1080 px wide screen: h1W = 1080 / 5.5 = 196.36, h2W = 1080 / 9.3 =
        // 116.13, and lead = (int) (196.36 / 4) = 49.
        float h2W = AppSettings.screenSize.x / 9.3f;
        // lead is reused at the end as the right padding of layout_crop_wrapper, so the strip's
        // spacing and that padding come from one screen-relative value.
        int lead = (int) (h1W / 4f);

        CameraLayoutManager.setViewWidths((int) (h1W + (h1W - lead) / 5f));
        // The narrower width goes to the eight plain ratio buttons. With h2W = 116.13: (int)
        // (116.13 / 4) = 29, (116.13 - 29) / 5 = 17.43, and (int) 133.56 = 133 px each.
        CameraLayoutManager.setViewWidths((int) (h2W + (h2W - (int) (h2W / 4f)) / 5f),
                btnRatioInsta1x1, btnRatioInsta191x1, btnRatioInsta4x5,
                btnRatio16x9, btnRatio3x2, btnRatio4x3, btnRatio4x5, btnRatio6x7);
        CameraLayoutManager.setViewWidths((int) uiHelper.getDimenPx(R.dimen.hlist_shadow_size));

        // Only the four buttons that carry a hint line below their label get this styling. The
        // margin and font size come from dimension resources, so they scale with the device.
        styleLabels((int) uiHelper.getDimenPx(R.dimen.fragment_edit_crop_hint_font_margin_bottom),
                uiHelper.dimenToScaledPx(R.dimen.fragment_edit_crop_hint_font_size),
                btnRatioCircle.findViewById(R.id.tv_ratio_circle_hint),
                btnRatioKakao6x7.findViewById(R.id.tv_ratio_kakao_hint),
                btnRatioInsta4x5.findViewById(R.id.tv_ratio_insta_hint),
                btnRatioFacebook3x1.findViewById(R.id.tv_ratio_facebook_hint));

        // Hide the built-in scroll arrow
        ((CustomHorizontalScrollView) root.findViewById(R.id.layout_crop_scroll)).setShowArrow(false);
        // The strip's built-in arrow is turned off just above, and this separate arrow in the
        // bottom layout is faded by the scroll listener instead.
        rightArrow = (ImageView) bottomLayout.findViewById(R.id.iv_right_arrow);

        // Right margin of the arrow
        ((RelativeLayout.LayoutParams) rightArrow.getLayoutParams()).rightMargin
                = (int) CameraLayoutManager.getInstance2(getActivity()).getDimenPx(R.dimen.di_9);

        // Fades the arrow from its current alpha rather than from a fixed value, so a fade that
        // starts while another is still running does not jump.
        scrollContainer.setOnCustomScrollListener(new CustomHorizontalScrollView.OnCustomScrollListener() {
            @Override
            public void onCustomScroll(int scrollStartX, int scrollEndX, int scrollingX, int scrolledWidth) {
                // When scrollStartX is 0 the arrow fades up to 0.7 alpha. When scrollingX lies
                // strictly between 0 and scrollStartX it fades to 0. Any other combination leaves
                // the arrow as it is.
                if (scrollStartX == 0) {
                    //To show arrow
                    if (rightArrow != null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(rightArrow, View.ALPHA, rightArrow.getAlpha(), 0.7f);
                        animator.setDuration(250);
                        animator.start();
                    }
                } else if (scrollingX > 0 && scrollingX < scrollStartX) {
                    //To hide arrow
                    if (rightArrow != null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(rightArrow, View.ALPHA, rightArrow.getAlpha(), 0f);
                        animator.setDuration(250);
                        animator.start();
                    }
                }
            }
        });

        root.findViewById(R.id.layout_crop_wrapper)
                .setPadding(0, 0, lead, 0);

        // Selects the free ratio as the starting state. It goes through the same guards as a real
        // tap, so it makes no selection while input is locked or the fragment is exiting.
        onClickView(btnRatioFree);
    }

    /**
     * Applies the hint typeface, text size and bottom margin to the given labels.
     */
    private void styleLabels(int marginBottom, float textSize, TextView... labels) {
        // The size is set in pixels (COMPLEX_UNIT_PX) because the value passed in is already in
        // pixels, and any other unit would scale it a second time.
        for (TextView label : labels) {
            label.setTypeface(DeviceUtil.getTypeface(getContext()));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The label's parent must be a RelativeLayout, or this cast throws.
            RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
            hintParams.bottomMargin = marginBottom;
            label.setLayoutParams(hintParams);
        }
    }

    /**
     * Shows the progress view and starts cropping; returns null if a crop is
     * already running or could not be started.
     */
    public Single<Bitmap> cropBitmap(Bitmap sourceBitmap) {
        // A visible progress bar marks a crop in progress, so a second call returns null instead
        // of starting another. When progressBar is null this check is skipped and nothing is
        // shown.
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        // On success the progress bar is left visible, so hiding it falls to whoever consumes the
        // returned Single.
        Single<Bitmap> retObservable = cropImageView.getCroppedImage(sourceBitmap);
        // When the crop view cannot produce a Single, the progress bar is hidden again so the next
        // call is not refused as busy.
        if (retObservable == null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return null;
        }

        return retObservable;
    }

    // Free button
    private ScaleRelativeLayout btnRatioFree;
    // Circle button
    private ScaleRelativeLayout btnRatioCircle;
    // Kakaotalk button
    private ScaleRelativeLayout btnRatioKakao6x7;
    // Instagram button
    private ScaleRelativeLayout btnRatioInsta1x1;
    // Instagram button
    private ScaleRelativeLayout btnRatioInsta4x5;
    // Instagram button
    private ScaleRelativeLayout btnRatioInsta191x1;
    // Facebook button
    private ScaleRelativeLayout btnRatioFacebook3x1;
    /**
     * The five buttons declared on these two lines are the ratios that can be flipped. Tapping one
     * again swaps width and height (see updateRatioSelection).
     */
    private ScaleRelativeLayout btnRatio16x9, btnRatio3x2, btnRatio4x3;
    private ScaleRelativeLayout btnRatio4x5, btnRatio6x7;


    @Override
    protected void onClickView(View v) {
        // Taps are ignored while input is locked or the fragment is exiting. Both checks come
        // before super.onClickView, so the superclass also sees nothing.
        if (inputLocked) {
            return;
        }
        if (exiting) {
            return;
        }

        super.onClickView(v);
        // Set on every accepted tap, whichever button it was.
        hideEnabled = true;
        switch (v.getId()) {
            case R.id.btn_ratio_free: {
                // Free mode turns off the fixed ratio but keeps the crop view's current ratio
                // values. updateRatioSelection then puts it back to guideline mode 2.
                cropImageView.setFixedAspectRatio(false);
                updateRatioSelection(labelRatioFree);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnRatio6x7.getLayoutParams();
            }
            break;
            case R.id.btn_ratio_circle:
                // The circle button uses a fixed 1:1 frame, the same ratio as btnRatioInsta1x1.
                // They differ only in the guideline mode that updateRatioSelection sets.
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(10, 10);
                updateRatioSelection(labelRatioCircle);
                break;
            case R.id.btn_ratio_kakao_6x7:
                cropImageView.setFixedAspectRatio(true);
                // Ratios are passed in tenths or hundredths, such as 60:70 for 6:7 or 191:100 for
                // 1.91:1, so fractional ratios can be expressed with integers.
                cropImageView.setAspectRatio(60, 70);
                updateRatioSelection(labelRatioKakao6x7);
                break;
            case R.id.btn_ratio_insta_1x1:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(10, 10);
                updateRatioSelection(labelRatioInsta1x1);
                break;
            case R.id.btn_ratio_insta_4x5:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(40, 50);
                updateRatioSelection(labelRatioInsta4x5);
                break;
            case R.id.btn_ratio_insta_1_91x1:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(191, 100);
                updateRatioSelection(labelRatioInsta191x1);
                break;
            case R.id.btn_ratio_facebook_3x1_11:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(300, 111);
                updateRatioSelection(labelRatioFacebook3x1);
                break;
            case R.id.btn_ratio_16x9:
                cropImageView.setFixedAspectRatio(true);
                // For the five flippable ratios this value is provisional, because
                // updateRatioSelection, called next, sets the final orientation. For example, a
                // second tap on 16:9 ends at 90:160.
                cropImageView.setAspectRatio(160, 90);
                updateRatioSelection(labelRatio16x9);
                break;
            case R.id.btn_ratio_3x2:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(30, 20);
                updateRatioSelection(labelRatio3x2);
                break;
            case R.id.btn_ratio_4x3:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(40, 30);
                updateRatioSelection(labelRatio4x3);
                break;
            case R.id.btn_ratio_4x5:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(40, 50);
                updateRatioSelection(labelRatio4x5);
                break;
            case R.id.btn_ratio_6x7:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(60, 70);
                updateRatioSelection(labelRatio6x7);
                break;
        }
    }

    /**
     * Exactly one label ends at full alpha (1f) and every other label is dimmed to 0.4f. Labels
     * are compared by reference, so the argument must be one of the label fields.
     */
    private void updateRatioSelection(View ratio) {
        // When you do not have a limit
        if (ratio == labelRatioFree) {
            labelRatioFree.setAlpha(1f);
        } else {
            labelRatioFree.setAlpha(0.4f);
        }

        // Circle ratio also switches the guidelines
        if (ratio == labelRatioCircle) {
            labelRatioCircle.setAlpha(1f);
            // Guideline mode 3 is used only while the circle label is selected. Every other
            // choice, including free, resets it to 2.
            cropImageView.setGuidelines(3);
        } else {
            labelRatioCircle.setAlpha(0.4f);
            cropImageView.setGuidelines(2);
        }

        // If you select a kakao talk ratio
        if (ratio == labelRatioKakao6x7) {
            labelRatioKakao6x7.setAlpha(1f);
        } else {
            labelRatioKakao6x7.setAlpha(0.4f);
        }

        // If you select the ratio of Instagram
        if (ratio == labelRatioInsta1x1) {
            labelRatioInsta1x1.setAlpha(1f);
        } else {
            labelRatioInsta1x1.setAlpha(0.4f);
        }

        // If you select the ratio of Instagram
        if (ratio == labelRatioInsta4x5) {
            labelRatioInsta4x5.setAlpha(1f);
        } else {
            labelRatioInsta4x5.setAlpha(0.4f);
        }

        // If you select the ratio of Instagram
        if (ratio == labelRatioInsta191x1) {
            labelRatioInsta191x1.setAlpha(1f);
        } else {
            labelRatioInsta191x1.setAlpha(0.4f);
        }

        // When selecting facebook aspect ratio
        if (ratio == labelRatioFacebook3x1) {
            labelRatioFacebook3x1.setAlpha(1f);
        } else {
            labelRatioFacebook3x1.setAlpha(0.4f);
        }

        // If you chose 16:9 ratio
        if (ratio == labelRatio16x9) {
            // Orientation toggle. The first tap, with the flag false, clears all flags, sets this
            // one and shows 16 : 9. A second tap, with the flag true, clears it and shows 9 : 16.
            // A third tap shows 16 : 9 again.
            if (ratio16x9Flipped) {
                ratio16x9Flipped = false;
                labelRatio16x9.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_9x16_sel, 0, 0);
                labelRatio16x9.setAlpha(1f);
                cropImageView.setAspectRatio(90, 160);
                labelRatio16x9.setText("9 : 16");
            } else {
                // Clears every flip flag, so at most one flippable ratio is marked as showing its
                // first orientation.
                dismissIfNotReady();
                ratio16x9Flipped = true;
                labelRatio16x9.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_16x9_sel, 0, 0);
                labelRatio16x9.setAlpha(1f);
                cropImageView.setAspectRatio(160, 90);
                labelRatio16x9.setText("16 : 9");
            }
        } else {
            // When another ratio is chosen, this label goes back to its unselected icon and 16 : 9
            // text. Its flag is left unchanged here and is cleared only by dismissIfNotReady.
            labelRatio16x9.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_16x9, 0, 0);
            labelRatio16x9.setAlpha(0.4f);

            labelRatio16x9.setText("16 : 9");
        }

        // If you have selected an aspect ratio of 3: 2
        if (ratio == labelRatio3x2) {
            if (ratio3x2Flipped) {
                ratio3x2Flipped = false;
                labelRatio3x2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_2x3_sel, 0, 0);
                labelRatio3x2.setAlpha(1f);
                // The flipped state swaps the operands so the frame is portrait, 20:30. The label
                // text and icon are switched along with it so they match the frame.
                cropImageView.setAspectRatio(20, 30);
                labelRatio3x2.setText("2 : 3");
            } else {
                dismissIfNotReady();
                ratio3x2Flipped = true;
                labelRatio3x2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_3x2_sel, 0, 0);
                labelRatio3x2.setAlpha(1f);
                cropImageView.setAspectRatio(30, 20);
                labelRatio3x2.setText("3 : 2");
            }
        } else {
            labelRatio3x2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_3x2, 0, 0);
            labelRatio3x2.setAlpha(0.4f);

            labelRatio3x2.setText("3 : 2");
        }

        // When 4: 3 aspect ratio is selected
        if (ratio == labelRatio4x3) {
            if (ratio4x3Flipped) {
                ratio4x3Flipped = false;
                labelRatio4x3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_3x4_sel, 0, 0);
                labelRatio4x3.setAlpha(1f);
                // Flipped 4:3 becomes 30:40, a portrait 3 : 4 frame.
                cropImageView.setAspectRatio(30, 40);
                labelRatio4x3.setText("3 : 4");
            } else {
                dismissIfNotReady();
                ratio4x3Flipped = true;
                labelRatio4x3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_4x3_sel, 0, 0);
                labelRatio4x3.setAlpha(1f);
                cropImageView.setAspectRatio(40, 30);
                labelRatio4x3.setText("4 : 3");
            }
        } else {
            labelRatio4x3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_4x3, 0, 0);
            labelRatio4x3.setAlpha(0.4f);

            labelRatio4x3.setText("4 : 3");
        }

        // When 4: 5 ratio is selected
        if (ratio == labelRatio4x5) {
            if (ratio4x5Flipped) {
                ratio4x5Flipped = false;
                labelRatio4x5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_5x4_sel, 0, 0);
                labelRatio4x5.setAlpha(1f);
                // For 4:5 the flip goes the other way: the first tap gives portrait 40:50 and the
                // second gives landscape 50:40.
                cropImageView.setAspectRatio(50, 40);
                labelRatio4x5.setText("5 : 4");
            } else {
                dismissIfNotReady();
                ratio4x5Flipped = true;
                labelRatio4x5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_4x5_sel, 0, 0);
                labelRatio4x5.setAlpha(1f);
                cropImageView.setAspectRatio(40, 50);
                labelRatio4x5.setText("4 : 5");
            }
        } else {
            labelRatio4x5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_4x5, 0, 0);
            labelRatio4x5.setAlpha(0.4f);

            labelRatio4x5.setText("4 : 5");
        }

        // When 6: 7 aspect ratio is selected
        if (ratio == labelRatio6x7) {
            if (ratio6x7Flipped) {
                ratio6x7Flipped = false;
                labelRatio6x7.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_7x6_sel, 0, 0);
                labelRatio6x7.setAlpha(1f);
                // Flipped 6:7 becomes 70:60, so a second tap turns the portrait frame into a
                // landscape one.
                cropImageView.setAspectRatio(70, 60);
                labelRatio6x7.setText("7 : 6");
            } else {
                dismissIfNotReady();
                ratio6x7Flipped = true;
                labelRatio6x7.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_6x7_sel, 0, 0);
                labelRatio6x7.setAlpha(1f);
                cropImageView.setAspectRatio(60, 70);
                labelRatio6x7.setText("6 : 7");
            }
        } else {
            // The unselected state always shows the first orientation's icon and text, even if the
            // flag still says flipped.
            labelRatio6x7.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_btn_ratio_6x7, 0, 0);
            labelRatio6x7.setAlpha(0.4f);

            labelRatio6x7.setText("6 : 7");
        }
    }

    /**
     * Resets every orientation flag to false. It runs only from the first-orientation branches in
     * updateRatioSelection, just before that ratio sets its own flag back to true.
     */
    private void dismissIfNotReady() {
        ratio6x7Flipped = false;
        ratio4x5Flipped = false;
        ratio4x3Flipped = false;
        ratio3x2Flipped = false;
        ratio16x9Flipped = false;
    }

    /**
     * Labels for each ratio button. updateRatioSelection changes their alpha, and for the
     * flippable ones also their icon and text, to show the current choice.
     */
    private TextView labelRatioFree;
    private TextView labelRatioCircle;
    private TextView labelRatioKakao6x7;
    private TextView labelRatioInsta1x1;
    private TextView labelRatioInsta4x5;
    private TextView labelRatioInsta191x1;
    private TextView labelRatioFacebook3x1;
    private TextView labelRatio16x9, labelRatio3x2, labelRatio4x3;
    private TextView labelRatio4x5, labelRatio6x7;

    /**
     * The bottom bar's scroll hint arrow. The strip's scroll listener fades it between alpha 0 and
     * 0.7.
     */
    private ImageView rightArrow;

    /**
     * Each flag is true while its ratio last showed its first orientation (for example 16 : 9).
     * The next tap on that ratio flips it while the flag is true. All start false, so the first
     * tap always shows the first orientation.
     */
    private boolean ratio16x9Flipped, ratio3x2Flipped, ratio4x3Flipped, ratio4x5Flipped, ratio6x7Flipped;

    @Override
    protected void setMoveEnabled(boolean enabled) {
    }

    /**
     * The crop view is set in applyLayoutSizes. onClickView, updateRatioSelection and cropBitmap
     * all use it, so none of them may run before the layout is built.
     */
    private CropImageView cropImageView;

    @Override
    protected int getLayoutRes() {
        // The layout must contain layout_crop, layout_crop_scroll, layout_crop_wrapper,
        // iv_right_arrow and every ratio button and label id looked up above, or the lookups
        // return null.
        return R.layout.layout_crop;
    }

    @Override
    protected void updateUi() {
        // The view tree is released only when it exists. MemoryUtil.release runs either way.
        if (root != null) {
            ViewUtil.release(root);
        }

        MemoryUtil.release();
    }
}
