package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.GroupFilter;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentAutoBeauty;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentBlur;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentDarkCircle;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentEye;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentFaceLift;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentNose;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FragmentSmile;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentAbs;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentBreast;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentPelvis;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentSkintone;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentSpring;
import com.bridato.makeup.plus.camera.photo.editor.edit.body.FragmentWaist;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.FragmentLogo;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentStickerEdit;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.gl.listener.OnGLFilterFinishListener;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

public class FragmentEditImage extends EditFragment implements OnGLFilterFinishListener, StartPointSeekBar.OnSeekBarChangeListener {

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private MoveGestureDetector mMoveGestureDetector;

    private int mDefaultSize = 120;

    private GroupFilter mFilterGroup, mSubFilterGroup;

    private FragmentLogo mLogoFragment = null;
    private boolean mLogoApplied = false;


    private FragmentStickerEdit mStickerFragment = null;
    private boolean m_sticker_to_back;


    private FragmentAdjust mAdjustFragment = null;


    private ConstraintLayout mAdEditLayout;

    private ConstraintLayout mBeautyLayout, mAdjustUserLayout;
    private ScaleConstraintLayout adBoxBeautyLayout;


    private ScaleTextView mBtnEditBeauty, mBtnEditFilter, mBtnEditBody, mBtnEditSticker, mBtnEditEdit;

    private StartPointSeekBar mAdjustSeekbarDisable;

    //하단 메뉴 위젯
    private CustomHorizontalScrollView mBeautyMenuScroll, mBeautyMenuScroll2, mBodyMenuScroll;

    //메뉴바 전용 버튼
    private ScaleTextView mAutoBeauty_label, mAutoBeauty_label2, mAutoBeauty_label3, mArmTab, mRotate_label, mMosaic_label;
    private ScaleTextView mMaleAbs_label, mFemaleAbs_label, mFaceLift_label, mNose_label, mEye_label, mDarkCircle_label, mWhitening_label, mSmile_label, mWaist_label;
    private ScaleTextView mPelvis_label, mSpring_label, mBack_label, mChest_label, mFeBreast_label, mBlur_label, mSkinTone_label, mBreast_label;
    private ScaleTextView mActionTxt, mAutoBeautyLeftLabel, mPretty_label, mHairStyle_label, mCosTume_label;
    private TextView mActionLabel;

    private View mShadowTop, mUnderLine;
    private ConstraintLayout mUserLayout;


    private ImageView adIconView, adIconBeautyView;



    private ImageSurface mPreviewSurfaceView;


    private ProgressBar progressBar;

    private boolean mNeedRefresh;
    private boolean mFilterLoaded;
    private boolean mSetDataSuccess;
    private float m_scaleFactor;
    private int[] m_crop_size;
    private boolean isAutoHide = true;


    public boolean isFilterLoaded() {
        return mFilterLoaded;
    }

    public static class NamedIntPair {
        private String name;
        private int first, second;

        public NamedIntPair(String name, int first, int second) {
            this.name = name;
            this.first = first;
            this.second = second;
        }

        public String getName() {
            return name;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public static class IntPair {
        private int first, second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }
    }

    public interface OnToggleListener {
        void onToggle(boolean enabled);
    }

    public interface OnActionListener {
        void onAction();

        void onCancel();
    }

    private boolean isFilterLoaded = false;
    private void loadEditImage(Uri uri) {

        try {

            SimpleTarget target = new SimpleTarget<Bitmap>(512, 512) {
                @Override
                public void onResourceReady(Bitmap resource, Transition transition) {
                    onBitmapReady(resource, transition);
                };
                public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if(bitmap != null){
                        AppSettings.lastBitmap = bitmap;
                        setEditUri(uri);
                    } else {
                        hideContentView();
                        if(progressBar!=null)
                            progressBar.setVisibility(View.INVISIBLE);
                    }

                }
            };

            GlideApp.with(getActivity()).asBitmap().load(uri).apply(new RequestOptions().skipMemoryCache(true))
                    .into(target);
        } catch (Exception e) {
            Logger.e("setEditImgFromUri error :" + e.getLocalizedMessage() + " ");
            e.printStackTrace();
        }



    }
    private void setEditUri(Uri uri) {
        this.m_editUri = uri;
        AppSettings.editImageReady = true;
        mNeedRefresh = false;
        applyBitmap(AppSettings.lastBitmap);
        if (m_crop_size == null && AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            m_crop_size = new int[2];
            m_crop_size[0] = AppSettings.lastBitmap.getWidth();
            m_crop_size[1] = AppSettings.lastBitmap.getHeight();
        }
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        m_canApplyBitmap = true;
        MemoryUtil.release();
    }

    private boolean m_canApplyBitmap = false;
    private Uri m_editUri;
    private void applyBitmap(Bitmap newBitmap) {
        if (newBitmap == null || newBitmap.isRecycled()) {
            detachFragment();
        } else {
            if (mSetDataSuccess && !isFilterLoaded) {
                Logger.e("gpuimage set data imme");
                if(mPreviewSurfaceView!=null) {
                    isFilterLoaded = true;
                    if(AppSettings.isSaving)
                        mPreviewSurfaceView.setData(newBitmap, mMessageHandler, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);
                    else
                        mPreviewSurfaceView.setData(newBitmap, null, new ShaderFilter(new FilterBase()), RenderMode.NORMAL, false, false);

                    if(!mIsFromAlbum) {
                        ((View) mPreviewSurfaceView).setAlpha(1f);
                        ((View) mPreviewSurfaceView).startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_in));
                    }
                }


                if(progressBar!=null)
                    progressBar.setVisibility(View.GONE);

            }
            changeGrainEffect((int)m_scaleFactor,false);

            if(!isAutoHide) {
                if(progressBar!=null)
                    progressBar.setVisibility(View.INVISIBLE);
            }

            selectNavFromState();
        }
    }


    private boolean mIsFromAlbum;










    private FilterFragment findFilterFragment() {
        FilterFragment filterFragment = null;
        try {
            filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("frag_filter");
        } catch (Exception e) {

        }
        return filterFragment;
    }


    protected boolean isAdjustVisible() {
        if(!isFragmentReady())
            return false;
        return mAdjustFragment != null && (mAdjustFragment.isVisible() || m_adjust_to_back);
    }

    protected boolean isLogoVisible() {
        if(!isFragmentReady())
            return false;
        return mLogoFragment != null && (mLogoFragment.isVisible() || mLogoApplied);
    }

    protected boolean isStickerVisible() {
        if(!isFragmentReady())
            return false;
        return mStickerFragment != null && (mStickerFragment.isVisible() || m_sticker_to_back);
    }


    public FragmentAbs findMaleAbsFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_male_abs");
    }

    public FragmentAbs findFemaleAbsFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_female_abs");
    }

    public FragmentAbs findChestFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_chest");
    }

    public FragmentAbs findFemaleBreastFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAbs) getChildFragmentManager().findFragmentByTag("frag_female_breast");
    }

    public FragmentBreast findBreastFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentBreast) getChildFragmentManager().findFragmentByTag("frag_breast");
    }

    public FragmentFaceLift findFaceLiftFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentFaceLift) getChildFragmentManager().findFragmentByTag("frag_facelift");
    }

    public FragmentNose findNoseFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentNose) getChildFragmentManager().findFragmentByTag("frag_nose");
    }

    public FragmentEye findEyeFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentEye) getChildFragmentManager().findFragmentByTag("frag_eye");
    }

    public FragmentDarkCircle findDarkCircleFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentDarkCircle) getChildFragmentManager().findFragmentByTag("frag_darkcircle");
    }

    public FragmentSkintone findSkintoneFragment() {
        if(!isFragmentReady())
            return null;
        FragmentSkintone skintone = (FragmentSkintone) getChildFragmentManager().findFragmentByTag("frag_skintone");
        if (skintone == null) skintone = (FragmentSkintone) getChildFragmentManager().findFragmentByTag("frag_white_skintone");
        return skintone;
    }
    public FragmentSmile findSmileFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentSmile) getChildFragmentManager().findFragmentByTag("frag_smile");
    }

    public FragmentBlur findBlurFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentBlur) getChildFragmentManager().findFragmentByTag("frag_blur");
    }

    public FragmentAutoBeauty findAutoBeautyFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentAutoBeauty) getChildFragmentManager().findFragmentByTag("frag_autobeauty");
    }

    public FragmentWaist findWaistFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentWaist) getChildFragmentManager().findFragmentByTag("frag_waist");
    }

    public FragmentPelvis findPelvisFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentPelvis) getChildFragmentManager().findFragmentByTag("frag_pelvis");
    }

    public FragmentSpring findSpringFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentSpring) getChildFragmentManager().findFragmentByTag("frag_spring");
    }

    public FragmentRotate findRotateFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentRotate) getChildFragmentManager().findFragmentByTag("frag_rotate");
    }

    public FragmentCrop findCropFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentCrop) getChildFragmentManager().findFragmentByTag("frag_crop");
    }

    public FragmentMosaic findMosaicFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentMosaic) getChildFragmentManager().findFragmentByTag("frag_mosaic");
    }

    public FragmentTilt findTiltFragment() {
        if(!isFragmentReady())
            return null;
        return (FragmentTilt) getChildFragmentManager().findFragmentByTag("frag_tilt");
    }

    private boolean isFragmentReady() {
        return getContext() != null && isAdded();
    }

    private CameraLayoutManager mCameraLayoutManager;
    private void layoutBottomBars() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        int btnBottomWidth = (int) mCameraLayoutManager.scaledWidth(width / 6.45f);
        int mTextPad = (int)mCameraLayoutManager.getDimenPx(R.dimen.bottom_btn_margin_tb);
        int leftPadding = (int)mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_ad_margin_left);
        int rightPadding = (int)mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_ad_margin_right);
        int wrapperPadding = (int)mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_bottom_scroll_wrapper);
        int bottomPadding = (int)mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_ad_margin_bottom);
        adBoxBeautyLayout.setPadding(leftPadding, adBoxBeautyLayout.getPaddingTop(), rightPadding, adBoxBeautyLayout.getPaddingBottom());
        CameraLayoutManager.setViewWidth(btnBottomWidth + leftPadding + rightPadding, adBoxBeautyLayout);

        if (mCameraLayoutManager.isScaled()) {
            final int iconSize = (int) mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_ad_size);

            CameraLayoutManager.setViewSize(iconSize, iconSize, adIconView);
            if (adIconView != null) {
                ((ConstraintLayout.LayoutParams) adIconView.getLayoutParams()).bottomMargin = bottomPadding;
            }

            CameraLayoutManager.setViewSize(iconSize, iconSize, adIconBeautyView);
            View wrapperBeauty = mBeautyMenuScroll2.findViewById(R.id.layout_beauty_bottom_scroll_wrapper);
            wrapperBeauty.setPadding(wrapperPadding, wrapperBeauty.getPaddingTop(), wrapperPadding, wrapperBeauty.getPaddingBottom());
            View wrapperBody = mBodyMenuScroll.findViewById(R.id.layout_body_bottom_scroll_wrapper);
            wrapperBody.setPadding(wrapperPadding, wrapperBody.getPaddingTop(), wrapperPadding, wrapperBody.getPaddingBottom());

            if (adIconBeautyView != null) {
                ((ConstraintLayout.LayoutParams) adIconBeautyView.getLayoutParams()).bottomMargin = bottomPadding;
            }

            View tmLeftShadowLayouyLeft = mAdjustUserLayout.findViewById(R.id.v_shadow_beauty_left);
            CameraLayoutManager.setViewWidths((int) mCameraLayoutManager.getDimenPx(R.dimen.fragment_edit_beauty_bottom_menu_shadow_width),
                    new View[]{});
        }

        mCameraLayoutManager.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, mBtnEditBeauty, mBtnEditFilter, mBtnEditBody, mBtnEditSticker, mBtnEditEdit);

        btnBottomWidth = (int) mCameraLayoutManager.scaledWidth(width / 5.75f);
        CameraLayoutManager.setViewWidths(btnBottomWidth, new View[]{});
        mCameraLayoutManager.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, mAutoBeauty_label, mRotate_label, mMosaic_label, mAutoBeautyLeftLabel, mHairStyle_label, mCosTume_label, mPretty_label);

        for (int i = 0; i < ((ViewGroup) mBeautyMenuScroll.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) mBeautyMenuScroll.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
        mAutoBeauty_label.setPadding(mAutoBeauty_label.getPaddingLeft(), mTextPad, mAutoBeauty_label.getPaddingRight(), mTextPad);
        mRotate_label.setPadding(mRotate_label.getPaddingLeft(), mTextPad, mRotate_label.getPaddingRight(), mTextPad);
        mMosaic_label.setPadding(mMosaic_label.getPaddingLeft(), mTextPad, mMosaic_label.getPaddingRight(), mTextPad);
        mPretty_label.setPadding(mPretty_label.getPaddingLeft(), mTextPad, mPretty_label.getPaddingRight(), mTextPad);
        mHairStyle_label.setPadding(mHairStyle_label.getPaddingLeft(), mTextPad, mHairStyle_label.getPaddingRight(), mTextPad);
        mCosTume_label.setPadding(mCosTume_label.getPaddingLeft(), mTextPad, mCosTume_label.getPaddingRight(), mTextPad);
        mAutoBeautyLeftLabel.setPadding(mAutoBeautyLeftLabel.getPaddingLeft(), mTextPad, mAutoBeautyLeftLabel.getPaddingRight(), mTextPad);
		btnBottomWidth = (int) mCameraLayoutManager.scaledWidth((width - wrapperPadding * 2)/ 6.25f);
        CameraLayoutManager.setViewWidths(btnBottomWidth, new View[]{});
        mCameraLayoutManager.applyViewPadding(mTextPad, CameraLayoutManager.ViewAdjustMode.MARGIN_TOP_AND_BOTTOM, -2.0f, mArmTab, mAutoBeauty_label2, mMaleAbs_label, mAutoBeauty_label3, mFemaleAbs_label, mChest_label, mBack_label, mFeBreast_label, mBreast_label,
                mSkinTone_label, mDarkCircle_label, mEye_label, mNose_label, mFaceLift_label, mWhitening_label,mSmile_label, mBlur_label, mWaist_label, mPelvis_label, mSpring_label);

        for (int i = 0; i < ((ViewGroup) mBeautyMenuScroll2.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) mBeautyMenuScroll2.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
        for (int i = 0; i < ((ViewGroup) mBodyMenuScroll.getChildAt(0)).getChildCount(); i++) {
            View cnBtn = ((ViewGroup) mBodyMenuScroll.getChildAt(0)).getChildAt(i);
            if (cnBtn == null || !(cnBtn instanceof ScaleTextView)) continue;
            cnBtn.setPadding(cnBtn.getPaddingLeft(), mTextPad, cnBtn.getPaddingRight(), mTextPad);
        }
    }


    private boolean m_adjust_to_back = false;

}
