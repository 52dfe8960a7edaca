/*
 * Turns the display size into the camera screen's layout sizes, stored in the static fields of
 * AppSettings and BaseConfig, and sets text sizes, paddings and margins on given views. Callers
 * get one shared instance, built on the application context, from getInstance2. updateLayout must
 * run before anything reads the derived fields, which keep their defaults until then.
 * getAspectRatio and the dp width fall back to the helper's screen size when displaySize is unset.
 * The dp width is cached in AppSettings.displayWidthDp, so it is computed once unless that field
 * goes back to 0.
 */
package com.bridato.makeup.plus.camera.photo.editor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.config.BaseConfig;
import com.elvaren.base.display.DisplayHelper;
import com.bridato.makeup.plus.camera.photo.editor.R;

/**
 * Computes screen dependent layout values and scales views to the current screen.
 */
public class CameraLayoutManager extends DisplayHelper {
    /**
     * Lazily created singleton, built under the inherited lock.
     */
    private static CameraLayoutManager instance2;

    /**
     * Pixel size applied by applyViewPadding when it is asked for the default size (textSize -2).
     */
    private float defaultFontSize = 0;


    protected CameraLayoutManager(Context context) {
        super(context);
        this.defaultFontSize = super.dimenToScaledPx(R.dimen.bottom_menu_default_font_size);
    }

    /**
     * The null check and creation share one lock, so concurrent first callers get the same object;
     * the application context keeps no activity alive.
     */
    public static CameraLayoutManager getInstance2(Context context) {
        synchronized (lock) {
            if (instance2 == null) {
                instance2 = new CameraLayoutManager(context.getApplicationContext());
            }
            return instance2;
        }
    }

    /** Whether the screen is a tablet's: large or extra large. */
    public boolean isTablet() {
        // Large and extra-large size classes rank at or above SCREENLAYOUT_SIZE_LARGE, so both
        // count as tablets.
        return com.elvaren.base.util.DeviceUtil.getScreenType(context) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Sets the views' text to a dimension resource scaled by scale. */
    public void resizeText(float scale, int dimenId, TextView... views) {
        // One size serves all views; null entries are skipped.
        float size = getDimenPx(dimenId) * scale;
        for (TextView view : views) {
            if (view != null)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void refreshLayout() {
        updateLayout(false);
    }

    /**
     * Recomputes the display size and the preview, menu and shutter dimensions.
     */
    public void updateLayout(final boolean isLandscape) {
        // Recomputed on each call, so the values below follow the orientation passed in.
        AppSettings.displaySize = super.computeDisplaySize(isLandscape);
        final float displayWidth = AppSettings.displaySize.x;
        final float displayHeight = AppSettings.displaySize.y;
        //将4:3下的高度作为尺寸
        final int previewHeightDeviceSize = (int) (displayWidth * (double) (4.0 / 3.0D));

        // Example with a 1080 px wide screen: the 4:3 preview is 1440 px tall, 16:9 would be 1920,
        // so the extra size is 480.
        final int previewExtraSize = (int) (displayWidth * (double) (16.0 / 9.0)) - previewHeightDeviceSize;

        // Example: 2340/1080 ≈ 2.17 is tall, 1920/1080 ≈ 1.78 is neither, 1280/1024 = 1.25 is
        // short.
        final float realRatio = displayHeight / displayWidth;

        // Both flags are cleared first so that a previous call's result does not remain.
        AppSettings.isTallScreen = false;
        AppSettings.isShortScreen = false;

        if (realRatio >= 1.8f) {
            //宽屏
            AppSettings.isTallScreen = true;
        } else if (realRatio <= 1.4f) {
            //窄屏
            AppSettings.isShortScreen = true;
        }

        {
            // For a 1080 px width: (1440 - 1080) / 2 = 180.
            AppSettings.squareOffset = (previewHeightDeviceSize - displayWidth) / 2.0f;

            {
                // 40 dp in total.
                BaseConfig.topMenuHeight = (int) (dpToPx(15F) + dpToPx(25F));
            }
            AppSettings.topPadding = 0;

            Drawable shutterBG = ResourcesCompat.getDrawable(context.getResources(), R.drawable.camera_btn_shutter, null);
            AppSettings.shutterHeight = shutterBG.getIntrinsicHeight();
            // Shutter drawable height plus 5 dp above and below.
            BaseConfig.bottomMenuHeight = Math.round(AppSettings.shutterHeight + dpToPx(5F) * 2);
            if (AppSettings.isShortScreen) {
                BaseConfig.bottomMenuHeight += BaseConfig.topMenuHeight;
            } else {
                // Here the shutter-based value is replaced: for 1080x2340, min(2340 - 1440, 480) =
                // 480.
                BaseConfig.bottomMenuHeight = Math.min((int) (displayHeight - previewHeightDeviceSize), previewExtraSize);
            }

            // Half the bottom menu plus the top menu; for a 480 menu and a 40 dp top menu at
            // density 3, 240 + 120 = 360.
            AppSettings.bottomOffset = BaseConfig.bottomMenuHeight / 2 + BaseConfig.topMenuHeight;

            // Only ever set to true here, so once a call sets it the flag stays on.
            if (AppSettings.shutterHeight > BaseConfig.bottomMenuHeight / 2 + dpIntToScaledPx(15)) {
                AppSettings.isButtonLarge = true;
            }
        }

        final int menu = BaseConfig.bottomMenuHeight;
        // All these panels share the bottom menu's height.
        AppSettings.bottomHeight = AppSettings.bottomBarHeight = AppSettings.listHeight = AppSettings.subMenuHeight = menu;
        AppSettings.menuMinHeight = AppSettings.expandedHeight = menu;
        AppSettings.bottomFullHeight = menu + BaseConfig.topMenuHeight;
        AppSettings.collapsedHeight = AppSettings.headerHeight = AppSettings.footerHeight = BaseConfig.topMenuHeight;
        AppSettings.navBarHeight = getNavBarHeight();
        AppSettings.fullHeight = (int) displayHeight;
        // Screen height left above the bottom menu.
        AppSettings.visibleHeight = (int) displayHeight - menu;
        // the area under a 4:3 preview, and the top menu's height around it
        AppSettings.contentHeight = (int) displayHeight - previewHeightDeviceSize;
        // The update dialog adds this to contentHeight.
        AppSettings.contentPadding = BaseConfig.topMenuHeight;
        // a page of the camera's mode pager (Photo, Video), centred with its neighbours showing
        AppSettings.pageLimit = (int) dpToPx(120F);

        // Cached: later calls keep the first dp width even if displaySize changes.
        this.computeDisplayWidthDp();
    }

    /**
     * This function will be used to set layout of button to be valid for
     * current device resolution
     */
    /**
     * Sets the text size of the views from a dimen, scaled for this display; the screen's size
     * class is carried by the dimen's resource qualifiers.
     */
    public void setTextSize(int screen, int dimenId, TextView... views) {
        // One scaled size serves every view.
        float size = super.dimenToScaledPx(dimenId);
        for (TextView view : views)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Sets the view's top margin. */
    public static void setViewTop(int top, View view) {
        // The parent must use MarginLayoutParams or the cast throws; setting the params back makes
        // the view lay out again.
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public void layoutButton(Button button) {
        // Without scaling the button keeps the sizes from its layout file.
        if (!super.isScaled())
            return;

        MarginLayoutParams layoutParams = (MarginLayoutParams) button.getLayoutParams();
        layoutParams.width = (int) super.dimenToScaledPx(R.dimen.original_button_width);
        // Height also reads original_button_width, so the button comes out square.
        layoutParams.height = (int) super.dimenToScaledPx(R.dimen.original_button_width);
        layoutParams.topMargin = (int) super.dimenToScaledPx(R.dimen.fragment_edit_beauty_functional_button_margin_tb);
        layoutParams.rightMargin = (int) super.dimenToScaledPx(R.dimen.fragment_edit_beauty_functional_button_margin_lr);
        button.setLayoutParams(layoutParams);
    }

    @SuppressWarnings("deprecation")
    public float getAspectRatio(final Context context) {
        // Falls back when updateLayout has not filled displaySize yet.
        if (AppSettings.displaySize == null
                || AppSettings.displaySize.x == 0 || AppSettings.displaySize.y == 0) {
            AppSettings.displaySize = super.getScreenSize();
        }

        int w = AppSettings.displaySize.x;
        // displaySize leaves out the navigation bar, so its height is added back and the ratio
        // covers the whole screen.
        int h = AppSettings.displaySize.y + DisplayHelper.getInstance(context).getNavBarHeight();

        // Example: 1080 wide, 2160 + 180 tall gives about 2.17.
        return (float) h / w;
    }

    protected int computeDisplayWidthDp() {
        if (AppSettings.displayWidthDp == 0) {
            if (AppSettings.displaySize == null
                    || AppSettings.displaySize.x == 0 || AppSettings.displaySize.y == 0) {
                AppSettings.displaySize = super.getScreenSize();
            }
            // Truncated: 1080 px at density 3.0 gives 360 dp.
            AppSettings.displayWidthDp = (int) ((float) AppSettings.displaySize.x / context.getResources().getDisplayMetrics().density);
        }
        return AppSettings.displayWidthDp;
    }

    public int getDisplayWidthDp() {
        // Computes on first use and returns the cached value afterwards.
        if (AppSettings.displayWidthDp == 0) {
            this.computeDisplayWidthDp();
        }
        return AppSettings.displayWidthDp;
    }

    /**
     * Applies the text size and the given padding or margin to the text views.
     *
     * @param textSize      If textSize == -2f, default font size is applied,
     *                      if textSize == -1f, font size is not applied
     */
    public void applyViewPadding(final int marginSize, final ViewAdjustMode adjustMode, float textSize, TextView... textViews) {
        // Nothing to change for a null or empty array.
        if (textViews == null || textViews.length <= 0)
            return;

        float targetFontSize = -1;

        // With highDensity set, no size is applied whatever textSize is; otherwise -2 picks the
        // default and any value but -1 is taken as dp.
        if (!highDensity && textSize != -1) {
            if (textSize == -2) {
                //use default font size
                targetFontSize = this.defaultFontSize;
            } else {
                targetFontSize = super.dpToScaledPx(textSize);
            }
        }

        // Every case styles the text first; the padding cases replace one side and keep the other
        // three.
        switch (adjustMode) {

            case NONE:

                for (TextView view : textViews) {
                    applyTextStyle(view, targetFontSize);
                }
                break;

            case PADDING_LEFT:

                for (TextView view : textViews) {
                    applyTextStyle(view, targetFontSize);
                    view.setPadding(marginSize, view.getPaddingTop(), view.getPaddingRight(),
                            view.getPaddingBottom());
                }
                break;

            case PADDING_RIGHT:

                for (TextView view : textViews) {
                    applyTextStyle(view, targetFontSize);
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), marginSize,
                            view.getPaddingBottom());
                }
                break;

            case MARGIN_TOP_AND_BOTTOM:

                for (TextView view : textViews) {
                    applyTextStyle(view, targetFontSize);
                    MarginLayoutParams params = ((MarginLayoutParams) view.getLayoutParams());
                    // The same margin above and below; the side margins stay unchanged.
                    params.topMargin = params.bottomMargin = marginSize;
                    view.setLayoutParams(params);
                }
                break;
        }
    }

    /**
     * Which spacing applyViewPadding changes along with the text size.
     */
    public enum ViewAdjustMode {
        NONE,
        PADDING_LEFT, PADDING_RIGHT, MARGIN_TOP_AND_BOTTOM
    }
}
