package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.EngineFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback,
        StartPointSeekBar.OnSeekBarChangeListener {

    public interface CancelListener {
        void onCancel();
    }

    public interface OnToggleListener {
        void onResult(boolean b);
    }

    public interface ActionListener {
        void onFinish();
        void onStart3();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    private Bitmap previewBitmap;
    private EngineFilter engineFilter;
    private boolean isDimmed = false;
    private boolean hasLogo = false;

    private boolean isFromAlbum;
    private boolean isFromSmooth;
    private boolean canSetImage;
    private boolean busy;
    private boolean autoHideEnabled = true;
    private boolean adShowing;
    private String backgroundColorTag;
    private boolean gpuLoaded;
    private boolean gpuReady;
    private int guideVideoRes = -1;
    private int guideTextRes = -1;

    private boolean gpuVisible = false;

    private ActionListener exitListener;

    private ConstraintLayout containerLayout;
    private ConstraintLayout layoutSb;
    private ScaleImageView btnEditCancel;
    private ScaleImageView applyButton;
    private ScaleImageView afterImage;
    private ScaleTextView leftLabel;
    private ScaleTextView mosaicLabel;
    private ScaleTextView armTab;
    private ScaleTextView autoBeautyLabel;
    private ScaleTextView toolLabel;
    private ScaleTextView optionLabel;
    private ScaleTextView menuLabel;
    private ScaleTextView logoLabel;
    private ScaleTextView sideLabel;
    private ScaleTextView rotateLabel;
    private ScaleTextView btnEditFilter;
    private ScaleTextView btnEditSticker;
    private ScaleTextView btnEditBeauty;
    private ScaleTextView btnEditBody;

    private ImageView logoView;
    private ImageSurface engineView;
    private NumberSeekbar seekbarBeauty;
    private StartPointSeekBar startPointSeekBar;
    private TextView seekbarValueText;
    private TextView emptyTextOne;
    private VideoView guideVideo;
    private ConstraintLayout guideLayout;
    private ConstraintLayout bottomBarLayout2;
    private ConstraintLayout bottomBarLayout;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout beautyPanel;
    private ConstraintLayout adjustPanel;
    private TextView guideText;
    private View overlayView;
    private View rootView;
    private ScaleImageView btnTitleRandom;
    private ScaleImageView arrowLeftImage;
    private ScaleImageView arrowUpImage;
    // touch detector
    private MoveGestureDetector moveDetector;
    private boolean isNavigating = false;

    private LogoDataManager logoController;
    private boolean isBusy;
    private CameraLayoutManager layoutHelper;
    private boolean isSmallBitmap;
    private int defaultSize = 120;
    private ArrayList<String> bodyMenuNames = null;
    private ArrayList<String> beautyMenuNames = null;
    private boolean useWhiteBackground = false;

    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String label, int width, int height) {
            this.label = label;
            this.width = width;
            this.height = height;
        }

        public String getLabel() {
            return label;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    private void selectNavFromState() {
        if (adShowing) {
            return;
        }

        if ((AppSettings.lastBitmap != null && engineView != null && gpuVisible && canSetImage) || (!autoHideEnabled && gpuReady && gpuLoaded)) {
            adShowing = true;
        } else if (useWhiteBackground) {
            if (overlayView != null) {
                overlayView.setBackgroundColor(Color.WHITE);
            } else {
                return;
            }
        } else {
            return;
        }

        if (backgroundColorTag != null) {
            String[] arrTag = backgroundColorTag.split(" ");

            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            switch (arrTag[0]) {

                case "nav_default_edit":
                    beautyPanel.setVisibility(View.VISIBLE);
                    setDefaultEditMode(true);
                    break;

                case "nav_face_edit":
                    setBeautyMode(true, true);
                    onClickRipple(btnEditBeauty);
                    break;

                case "nav_body_edit":
                    setBeautyMode(true, false);
                    onClickRipple(btnEditBody);
                    break;

                case "nav_filter":
                    onClickRipple(btnEditFilter);
                    break;

                case "nav_decoration":
                    onClickRipple(btnEditSticker);
                    break;

                default:
                    break;
            }

            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            try {
                AnalyticsTracker.getInstance(getContext()).logEvent("Share_edit", "Share", "edit", arrTag[0]);
            } catch (Exception e) {
            }

        }
    }

    // Opens the tool for a navigation code; when the tool panel is not shown, opens the menu instead.
    private void dispatchEditAction(int pos) {
        if (isNavigating) {
            return;
        }
        switch (pos) {
            case 200:
                isNavigating = true;
                enterAcneRemoval();
                showBottomBar();
                break;

            case 100:
                isNavigating = true;
                onClickView(btnEditBeauty);
                showBottomBar();
                break;

            case 101:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterDistortion();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 102:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterWrinkleRemoval();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 103:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterBodyDrag();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 104:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterSlim();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 105:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterHeighten();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 106:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterShrink();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 107:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    Logger.e("NAVI_BEAUTY_SOFTENING enterSkinSmooth");
                    isNavigating = true;
                    enterSkinSmooth();
                } else {
                    Logger.e("NAVI_BEAUTY_SOFTENING onClickView");
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 108:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    isFromSmooth = true;
                    enterDistortion();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 109:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterChest();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 110:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterRoundCheek();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 111:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterTeethWhitening();
                } else {
                    onClickView(btnEditBeauty);
                }
                showBottomBar();
                break;

            case 112:
                isNavigating = true;
                onClickView(btnEditBody);
                showBottomBar();
                break;

            case 113:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterThinBody();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 114:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    enterProfile();
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 115:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openEditFragment("frag_skintone");
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            case 116:
                if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
                    isNavigating = true;
                    openEditFragment("frag_white_skintone");
                } else {
                    onClickView(btnEditBody);
                }
                showBottomBar();
                break;

            default:
                break;
        }
    }

    public void showBottomBar() {
        if (bottomBarLayout != null) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setSliderVisible(boolean show) {
        if (show) {
            if (layoutSb != null) {
                layoutSb.setVisibility(View.VISIBLE);
            }
            if (btnTitleRandom != null) {
                btnTitleRandom.setVisibility(View.VISIBLE);
            }
            if (afterImage != null) {
                afterImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (layoutSb != null) {
                layoutSb.setVisibility(View.GONE);
            }
            if (btnTitleRandom != null) {
                btnTitleRandom.setVisibility(View.GONE);
            }
            if (afterImage != null) {
                afterImage.setVisibility(View.GONE);
            }
            setValueVisible(false);
            seekbarBeauty.setValue(0.0, false);
        }
    }

    public void setValueVisible(boolean show) {
        if (!show) {
            seekbarValueText.setVisibility(View.GONE);
            seekbarBeauty.setVisibility(View.GONE);
        } else {
            seekbarValueText.setVisibility(View.VISIBLE);
            seekbarBeauty.setVisibility(View.VISIBLE);
        }
    }

    private void sendSaveAnalytics(String method) {
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Save", "Edit", "Save", method);
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }
    }

    private void sendBackAnalytics(String method) {
        try {
            AnalyticsTracker.getInstance(getActivity()).logEvent("Edit_Back", "Edit", "Back", method,
                    "Value1", isFromAlbum ? "2" : "Unknown");
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error " + e.getLocalizedMessage());
        }
    }

    public void setLocked(boolean busy) {
        this.busy = busy;
    }

    public void emitDecodedImage(ActionListener exitListener) {
        this.exitListener = exitListener;
    }

    private void setSmallImageMode(boolean isSmall) {
        if (isSmall) {
            if (!isSmallBitmap) {
                return;
            }

            if (leftLabel != null) {
                leftLabel.setVisibility(View.GONE);
            }

            if (mosaicLabel != null) {
                mosaicLabel.setVisibility(View.GONE);
            }

            if (layoutHelper != null) {
                CameraLayoutManager.resizeViews((int) layoutHelper.scaleSize(AppSettings.screenSize.x / 4.25f), new View[]{});
            }
        } else {
            if (leftLabel != null) {
                leftLabel.setVisibility(View.VISIBLE);
            }

            if (mosaicLabel != null) {
                mosaicLabel.setVisibility(View.VISIBLE);
            }

            if (layoutHelper != null) {
                CameraLayoutManager.resizeViews((int) layoutHelper.scaleSize(AppSettings.screenSize.x / 5.75f), new View[]{});
            }
        }

        if (hasLogo || isSmall || isDimmed) {
            setDimmed(true);
        } else {
            setDimmed(false);
        }
    }

    private void setDimmed(final boolean isDimmed) {
        if (logoView != null) {

            logoView.setImageBitmap(null);
            logoView.setVisibility(View.INVISIBLE);
        }

        if (logoLabel != null) {
            logoLabel.setAlpha(isDimmed ? 0.3f : 1.0f);
        }

        setPreviewVisibility(isDimmed ? View.INVISIBLE : View.VISIBLE);

        if (logoController != null && isDimmed) {
            logoController.getSaveInfo().setHidden(true);
        }

        this.isDimmed = isDimmed;
    }

    public void setPreviewVisibility(int visibility) {
        if (logoView != null) {
            logoView.setVisibility(visibility);
        }
    }

    private void checkBitmapSize() {
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            return;
        }

        if (AppSettings.lastBitmap.getWidth() < 200 || AppSettings.lastBitmap.getHeight() < 200) {
            isSmallBitmap = true;
        } else {
            isSmallBitmap = false;
        }

        setSmallImageMode(isSmallBitmap);
    }


    public void loadMenuConfig() {
        if (getContext() == null) {
            return;
        }

        try {
            String beautyMenuStr = "{ \"version\": 1, \"beautyMenuMap\": [ { \"name\": \"auto_beauty\" }, { \"name\": \"liquify\" }, { \"name\": \"remove_mean\" }, { \"name\": \"facelift\" }, { \"name\": \"bulge_eye\" }, { \"name\": \"darkcircle\" }, { \"name\": \"smile\" }, { \"name\": \"noselift\" }, { \"name\": \"smoothskin\" }, { \"name\": \"whitenning\" } ] }";
            String bodyMenuStr = "{ \"version\": 1, \"bodyMenuMap\": [ { \"name\": \"sexy\" }, { \"name\": \"waist\" }, { \"name\": \"pelvis\" }, { \"name\": \"spring\" }, { \"name\": \"female_abs\" }, { \"name\": \"male_abs\" }, { \"name\": \"pecs\" } ] }";
            parseBeautyMenu(new JSONObject(beautyMenuStr));
            parseBodyMenu(new JSONObject(bodyMenuStr));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBeautyMenu(JSONObject jsonObject) {
        if (beautyMenuNames == null) {
            beautyMenuNames = new ArrayList<>();
        }

        try {

            String name;
            beautyMenuNames.clear();

            JSONArray arr = jsonObject.getJSONArray("beautyMenuMap");

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);
                name = obj.getString("name");
                beautyMenuNames.add(name);
            }

        } catch (JSONException e) {
            Logger.e("cache parsed 2 " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void parseBodyMenu(JSONObject jsonObject) {
        if (bodyMenuNames == null) {
            bodyMenuNames = new ArrayList<>();
        }

        try {

            String name;
            bodyMenuNames.clear();

            JSONArray arr = jsonObject.getJSONArray("bodyMenuMap");

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);
                name = obj.getString("name");
                bodyMenuNames.add(name);
            }

        } catch (JSONException e) {
            Logger.e("cache parsed 2 " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void setHintAnimated(boolean show) {
        if (show) {
            if (emptyTextOne != null) {
                emptyTextOne.setVisibility(View.VISIBLE);
                emptyTextOne.bringToFront();
                emptyTextOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            }
        } else {
            if (emptyTextOne != null) {
                emptyTextOne.setVisibility(View.INVISIBLE);
                emptyTextOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
            }
        }
    }

    public boolean isMenuShown() {
        return isBusy;
    }

    protected void showGuideOnce(String key, int videoRes, int textRes) {
        this.guideVideoRes = videoRes;
        this.guideTextRes = textRes;
        if (getPref().getBoolean("isGuide" + key, true)) {
            playGuideVideo(videoRes, textRes);
            getPref().edit().putBoolean("isGuide" + key, false).apply();
        }
    }

    private void playGuideVideo(int videoRes, int textRes) {
        if (videoRes == -1 || textRes == -1) {
            return;
        }

        if (guideLayout == null || guideVideo == null || guideText == null) {
            return;
        }

        ConstraintLayout frameBg = containerLayout.findViewById(R.id.ly_guide_video);
        if (frameBg != null) {
            frameBg.setVisibility(View.VISIBLE);
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.bringToFront();
        Uri uriPath = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoRes);

        guideVideo.setVideoURI(uriPath);
        guideVideo.requestFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            guideVideo.setOnInfoListener((mp, what, extra) -> onVideoInfo(mp, what, extra));
        }

        guideVideo.setOnPreparedListener(mp -> setVideoLooping(mp));
        guideVideo.start();

        guideText.setText(textRes);
    }

    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

            View progress = containerLayout.findViewById(R.id.bg_video);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }

    private static void setVideoLooping(MediaPlayer mp) {
        mp.setLooping(true);
    }

    protected boolean isGuideVisible() {
        return guideLayout != null && guideLayout.getVisibility() == View.VISIBLE;
    }

    private boolean ensureBitmapValid() {
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            return true;
        }
        showToast(true, getString(R.string.error_edit_bitmap_recycle));
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            AppSettings.lastBitmap.recycle();
        }
        AppSettings.lastBitmap = null;

        if (bottomBarLayout2 != null) {
            bottomBarLayout2.setVisibility(View.INVISIBLE);
        }

        if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
            beautyPanel.setVisibility(View.GONE);
        } else if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.GONE);
        }
        return false;
    }

}
