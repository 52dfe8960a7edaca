/*
 * Maps a small set of color schemes to ARGB colors and turns marked-up resource text into styled
 * Spanned text colored by a scheme. Listeners, keyed by View, can be told of a new color, and
 * getStatus reports the current scheme's color.
 */
package com.elvaren.base.analytics;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.elvaren.base.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ViewStatusManager {
    private HashMap<View, Listener> listeners;
    private ColorScheme status;

    int count;

    /**
     * Falls back to the ERROR color while no scheme has been set.
     */
    public int getStatus() {
        if (status != null) {
            return status.getColor();
        }
        return ColorScheme.ERROR.getColor();
    }

    public void notifyListeners(int color) {
        // Does nothing while no listener map exists, and null listeners in the map are skipped.
        if (listeners != null) {
            for (Map.Entry<View, Listener> entry : listeners.entrySet()) {
                notifyListener(entry.getValue(), color);
            }
        }
    }

    private void notifyListener(Listener listener, int status) {
        if (listener != null) {
            listener.onStateChanged(status);
        }
    }

    private interface Listener {
        void onStateChanged(int status);
    }

    public enum ColorScheme {
        CAMERA {
            @Override
            public int getColor() {
                return 0xff454545;
            }
        }, BEAUTY {
            @Override
            public int getColor() {
                return 0xfff7a8a8;
            }
        }, VIDEO {
            @Override
            public int getColor() {
                return 0xffb892d0;
            }
        }, ERROR {
            @Override
            public int getColor() {
                return 0xffff0000;
            }
        };

        public abstract int getColor();

        public String getHexColor() {
            // Only the RGB part is kept, so ERROR gives "FF0000" and BEAUTY gives "F7A8A8".
            return toHex(getColor());
        }
    }

    // "-=" and "=-" wrap colored text, "_=" marks a line break
    public static Spanned htmlToSpanned(String text, ColorScheme color) {
        if (text == null)
            return null;

        if (color == null)
            color = ColorScheme.CAMERA;

        // With BEAUTY, "Hi -=you=-_=now" becomes "Hi <font color='#F7A8A8'>you</font><br />now"
        // before HTML parsing.
        text = text.replace("-=", "<font color='#" + color.getHexColor() + "'>");
        text = text.replace("=-", "</font>");
        text = text.replace("_=", "<br />");

        return Html.fromHtml(text);
    }

    public static Spanned getHtmlString(Context c, int resId, ColorScheme color) {
        if (c == null)
            return null;

        String text = null;
        // If the resource lookup throws, text stays null and the method returns null.
        try {
            text = c.getString(resId);
        } catch (Exception e) {
            Logger.d("Sam", "");
        }


        return htmlToSpanned(text, color);
    }

    public static String toHex(int dec) {
        try {
            // The mask drops the alpha byte and %06X pads to six uppercase digits, so 0xff000012
            // gives "000012".
            String hex = String.format("%06X", (0xFFFFFF & dec));
            return hex;
        } catch (Exception e) {
            Logger.d("Sam", "Exception : " + e.toString());
        }
        return null;
    }
}
