/*
 * Measures the default display once and derives a scale factor equal to the screen width in dp
 * divided by 360. That factor enlarges dp values, raw pixels and dimension resources, and sizes
 * text on wider screens. The single instance is built under a lock from the application context.
 * Its constructor measures the screen, which runs computeDisplaySize and calcScale, so scale and
 * highDensity are set before any caller sees the object. Static helpers rewrite the width, height
 * or margins in a view's layout params.
 */
package com.elvaren.base.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvaren.base.config.BaseConfig;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;

import java.lang.reflect.Method;

public class DisplayHelper {
    /**
     * The shared instance is guarded by lock in getInstance and peekInstance.
     */
    protected static DisplayHelper instance;
    protected final static Object lock = new Object();
    protected final Context context;
    protected Point screenSize;

    protected int navBarHeight;
    protected boolean debug = false;
    /**
     * True when the width differs from the 360dp reference, as set by calcScale.
     */
    protected boolean scaled;
    /**
     * Set once in the constructor when the screen is wider than 360dp (scale above 1); the text
     * helpers only resize text while it is true.
     */
    protected boolean highDensity = false;
    /**
     * Holds the raw ratio briefly inside calcScale, then the factor used by every scaled
     * conversion; a value of 1 means no scaling.
     */
    private float scale = 0f;

    protected DisplayHelper(Context context) {
        this.context = context;
        getScreenSize();
        if (getScale() > 1.0f) {
            highDensity = true;
        }
    }

    public static DisplayHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DisplayHelper(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * Returns the current instance or null, without creating one.
     */
    public static DisplayHelper peekInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    @TargetApi(17)
    public Point getScreenSize() {
        // The first measurement is cached, and measureScreen clears it to force a new one.
        if (screenSize == null) {
            screenSize = getDisplaySize();
        }

        return screenSize;
    }

    /** Measures the screen again (the navigation bar may have come or gone) into the shared size. */
    public void measureScreen() {
        screenSize = null;
        // The copy gives BaseConfig its own Point object rather than the cached one.
        BaseConfig.screenSize = new Point(getScreenSize());
    }

    public Point getDisplaySize() {
        return computeDisplaySize(false);
    }

    /**
     * With noNav false the returned height excludes the navigation bar; with noNav true it is the
     * full real height, and navBarHeight is updated in both cases.
     */
    public Point computeDisplaySize(boolean noNav) {
        Point point = new Point();
        Display display = getDisplay();

        int usable = 0;
        try {
            DisplayMetrics usableMetrix = new DisplayMetrics();
            display.getMetrics(usableMetrix);

            // The height from getMetrics excludes system decorations, unlike the real size read
            // below.
            usable = usableMetrix.heightPixels;
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= 14) {
            int w;
            int h;
            try {
                // getRawWidth and getRawHeight are looked up by reflection; if that fails, the
                // plain width and height are used instead.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                w = (Integer) mGetRawW.invoke(display);
                h = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                w = display.getWidth();
                h = display.getHeight();
                Logger.e("Couldn't use reflection to get the real display metrics.");
            }

            point.set(w, h);
        } else {
            point.set(display.getWidth(), display.getHeight());
        }
        // The difference between the real and the usable height is taken as the navigation bar
        if (point.y > usable) {
            // For example, a real height of 2340 and a usable height of 2214 give navBarHeight 126
            // and a returned height of 2214.
            navBarHeight = point.y - usable;
            if (!noNav)
                point.y = usable;
        }

        updateScale(point);

        return point;
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    protected void updateScale(Point point) {
        calcScale(point.x);
    }

    public void calcScale(int width) {
        float actualSize = dpToPx(50);
        // The ratio equals 50 / widthInDp, so 1080px at density 3 gives 150/1080, which matches
        // TARGET_RATIO and yields scale 1.
        float ratio = actualSize / (float) width;
        this.scale = ratio;
        float diff = Math.abs(ratio - TARGET_RATIO);
        if (diff > 0.000001f) {
            scaled = true;
            // TARGET_RATIO / ratio works out to widthInDp / 360, so 1440px at density 3.5 (about
            // 411dp) gives a scale of about 1.143.
            this.scale = TARGET_RATIO / ratio;
        } else {
            scaled = false;
            this.scale = 1;
        }
        Logger.e("DisplayHelper calJPGuideSize" + actualSize + " / " + width + " targetRatio : " + scale + " diff ratio :  + " + Math.abs(scale - TARGET_RATIO));
    }

    /**
     * Scales a raw pixel value without any dp conversion.
     */
    public float jpToPx(float fromPixel) {
        float returnV = fromPixel;
        if (scale != 1) {
            returnV = fromPixel * scale;
            if (debug)
                Logger.e("DisplayHelper convertJPPXtoPX(float fromPixel) : " + returnV + " = " + fromPixel + " * " + scale + " from " + fromPixel + "px");
        } else
            returnV = fromPixel;

        return returnV;
    }

    public float dpToScaledPx(float px) {
        float ppx = dpToPx(px);
        if (scale != 1f) {
            return ppx * scale;
        } else
            return ppx;
    }

    public int dpIntToScaledPx(int px) {
        // Rounds twice, before and after scaling: 10dp at density 2.625 is 26.25, rounded to 26;
        // times 1.143 that is 29.7, returned as 30.
        float ppx = Math.round(dpToPx(px));
        if (scale != 1f) {
            if (debug)
                Logger.e("DisplayHelper convertJPDPtoPX(int fromDp) : " + Math.round(ppx * scale) + " = " + (ppx) + " * " + scale + " from " + px + "dp");
            return Math.round(ppx * scale);
        } else
            return Math.round(ppx);
    }

    public int dpToScaledPxRounded(float px) {
        // Unlike dpIntToScaledPx, this rounds only once, after scaling.
        float ppx = dpToPx(px);
        if (scale != 1) {
            if (debug)
                Logger.e("DisplayHelper convertJPDPtoPX(float fromDp) : " + Math.round(ppx * scale) + " = " + (ppx) + " * " + scale + " : " + px + "dp");
            return Math.round(ppx * scale);
        } else
            return Math.round(ppx);
    }


    // Reference ratio of 50dp to the screen width (50 / 360)
    private static final float TARGET_RATIO = 0.13888888f;

    public float dimenToScaledPx(int dimenId) {
        // getDimensionPixelOffset truncates the resource value to whole pixels before scaling; the
        // scaled result is rounded but returned as a float.
        float ppx = context.getResources().getDimensionPixelOffset(dimenId);
        if (scale != 1) {
            float newPx = Math.round(ppx * scale);
            if (debug)
                Logger.e("DisplayHelper convertJPDPtoPXFromDimenId(int dimenId) :  " + Math.round(ppx * scale) + " = " + ppx + " * " + scale + " from dimenId : " + dimenId);
            return newPx;
        } else
            return ppx;
    }

    protected void applyTextStyle(TextView v, float overrideDimenTextSize) {

        if (v != null) {
            v.setCompoundDrawablePadding(0);
            v.setTypeface(DeviceUtil.getTypeface(this.context));
            // A value of -1 keeps the view's current text size; any other value is taken in
            // pixels.
            if (overrideDimenTextSize != -1)
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, overrideDimenTextSize);
        }
    }

    public void setScaledTextSize(TextView v, int dimenId) {
        // Leaves the text size alone on screens that are not wider than 360dp.
        if (v == null || !highDensity)
            return;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenToScaledPx(dimenId));
    }

    public void applyTypeface(Typeface typeface, int dimenTextSizeId, TextView... args) {
        if (!highDensity) {
            for (TextView arg : args) {
                if (arg != null)
                    arg.setTypeface(typeface);
            }
        } else {
            // The size is computed once and shared by all views. Typefaces are set on every
            // screen, but sizes only where highDensity is true.
            float size = dimenToScaledPx(dimenTextSizeId);
            for (TextView arg : args) {

                if (arg != null) {
                    arg.setTypeface(typeface);
                    arg.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }
    }

    public float dpToPx(float dp) {
        float returnPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

        return returnPx;
    }

    /** Whole pixels for a whole number of dp. */
    public int dpToPx(int dp) {
        return Math.round(dpToPx((float) dp));
    }

    public float pxToPx(float fromPx) {
        // With the PX unit, applyDimension returns the value unchanged.
        float returnPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fromPx, context.getResources().getDisplayMetrics());

        return returnPx;
    }

    final protected Display getDisplay() {
        WindowManager mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        return display;
    }

    public boolean isScaled() {
        return scaled;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Changes only the factor; scaled and highDensity keep the values that calcScale and the
     * constructor gave them.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDimenPx(int id) {
        // The highDensity path goes through dimenToScaledPx, so its result is in whole pixels; the
        // other path keeps the fractional resource value.
        if (highDensity) {
            float scaled = dimenToScaledPx(id);
            return scaled;
        } else
            return context.getResources().getDimension(id);
    }

    public static void setViewWidth(int width, View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    public static void setViewWidths(int width, View... views) {
        for (View view : views)
            setViewWidth(width, view);
    }

    public static void setViewHeight(int height, View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setViewHeights(int height, View... views) {
        for (View view : views)
            setViewHeight(height, view);
    }

    public static void setViewSize(int width, int height, View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setViewMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin, View view) {
        // Views whose layout params carry no margins are left unchanged.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            view.setLayoutParams(params);
        }
    }

}
