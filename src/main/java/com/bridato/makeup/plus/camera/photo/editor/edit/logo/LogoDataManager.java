/*
 * Keeps, as one process-wide instance, the date stamp drawables the logo list shows, each made by
 * formatting a single date with one entry of a fixed, ordered list of formats. Callers give
 * readShotDate an image path so its EXIF capture time is kept, then updateDateStamps or
 * refreshAllDates rebuilds the list with one slot per format, filling one chosen slot or all of
 * them; slot i matches format i and adapter row i+1. The chosen timestamp index lives in
 * AppSettings.selectedFilterId and is loaded from and saved to shared preferences. loadSaveInfo
 * reads whether the output image's EXIF user comment marks it as tagged.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.logo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Build;
import android.text.format.DateFormat;

import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoDataManager {

    private ArrayList<TextDrawableFactory.TextDrawable> dateDrawables;
    private TextDrawableFactory drawableFactory;
    /**
     * Capture time text as read from EXIF; null makes updateDateStamps fall back to the current
     * time.
     */
    private String pendingDate = null;
    private String shotDateTime;
    private static LogoDataManager instance;
    private static final Object lock = new Object();

    private LogoSaveInfo saveInfo;
    private final String historyKey = "sign_data";

    private ArrayList<SimpleDateFormat> dateFormats;
    private ArrayList<LogoSignItem> history;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private LogoDataManager(Context context) {
        // Both the constructor's read and saveTimestampPrefs's write use this preference file,
        // keyed by isTimestampIndex.
        pref = context.getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE);
        editor = pref.edit();
        drawableFactory = new TextDrawableFactory(context);
        // A missing index reads as -1, meaning no stamp; any stored index of 0 or more also
        // switches AppSettings.isNightMode on.
        AppSettings.selectedFilterId = pref.getInt("isTimestampIndex", -1);
        if (AppSettings.selectedFilterId > -1) {
            AppSettings.isNightMode = true;
        }
        dateDrawables = new ArrayList<>();
        initDateFormats(context);
        saveInfo = new LogoSaveInfo();
    }

    /**
     * Creation is guarded by the lock so two threads can't build two instances; later calls ignore
     * their context and return the first instance, which keeps the application context instead of
     * the one passed in.
     */
    public static LogoDataManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LogoDataManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Refills the list with one null per format, so its size equals the format count and every
     * index lines up with dateFormats; slots not filled afterwards stay null and show as empty
     * rows.
     */
    private void resetDateDrawables() {
        if(dateFormats != null && dateDrawables != null) {
            dateDrawables.clear();
            for(int i = 0; i < dateFormats.size(); i++) {
                dateDrawables.add(null);
            }
        }
    }

    private class LogoSignItem {
        private String name;

        @Override
        public boolean equals(Object object) {
            // Two items are equal when their names are equal.
            return object instanceof LogoSignItem && ((LogoSignItem) object).name.equals(name);
        }
    }

    public static class LogoSaveInfo {
        private TextDrawableFactory.TextDrawable date;
        private boolean tagged;

        public void setDate(TextDrawableFactory.TextDrawable date) {
            this.date = date;
        }

        public void setTagged(boolean tagged) {
            this.tagged = tagged;
        }

        public TextDrawableFactory.TextDrawable getDate() {
            return date;
        }

        public boolean isTagged() {
            return tagged;
        }

        public void reset() {
            date = null;
            tagged = false;
        }

        @Override
        public String toString() {
            return "LogoSaveInfo date : " + date + ", isTag : " + tagged;
        }
    }

    public void saveHistory() {
        writeHistory();
    }

    /**
     * The order of adds below fixes each stamp's index, which is both the slot position and the
     * adapter row minus one, so inserting or moving a format shifts every later row. Symbols such
     * as month and weekday names always use Locale.US; the device locale only reorders and
     * punctuates the numeric patterns on API 18 and above.
     */
    private void initDateFormats(Context context) {
        if(dateFormats == null) {
            dateFormats = new ArrayList<>();
        }
        dateFormats.clear();

        Locale locale = Locale.US;

        java.util.Locale deviceLocale = null;
        if(context != null) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                deviceLocale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                deviceLocale = context.getResources().getConfiguration().locale;
            }
        }

        if (deviceLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateFormats.add(new SimpleDateFormat(getBestPattern(deviceLocale, "yyyy MM dd"), locale)); // 2012 mm dd
        } else {
            dateFormats.add(new SimpleDateFormat("yyyy MM dd", locale));
        }

        if (deviceLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateFormats.add(new SimpleDateFormat(getBestPattern(deviceLocale, "yy/MM/dd"), locale)); // 12/mm/dd
        } else {
            dateFormats.add(new SimpleDateFormat("yy/MM/dd", locale));
        }

        dateFormats.add(new SimpleDateFormat("MMM d \u2018yy", locale)); // mmm d ‘yy
        dateFormats.add(new SimpleDateFormat("EEE, MMM d", locale)); // www, mmm d
        dateFormats.add(new SimpleDateFormat("EEE, d\nMMM yyyy", locale)); // www, d mmm / yyyy

        if (deviceLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateFormats.add(new SimpleDateFormat(getBestPattern(deviceLocale, "hh:mm aaa"), locale)); // hh:mm xx
        } else {
            dateFormats.add(new SimpleDateFormat("hh:mm aaa", locale));
        }

        if (deviceLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Only the date part is localised here; the time on the second line is always appended
            // as hh:mm.
            dateFormats.add(new SimpleDateFormat(getBestPattern(deviceLocale, "yy-MM-dd") + "\nhh:mm", locale)); // 12-mm-dd / hh:mm
        } else {
            dateFormats.add(new SimpleDateFormat("yy-MM-dd\nhh:mm", locale));
        }


        dateFormats.add(new SimpleDateFormat("MMM d \u2018yy\nhh:mm aaa", locale)); // mmm d ‘yy / hh:mm xx

        if (deviceLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateFormats.add(new SimpleDateFormat(getBestPattern(deviceLocale, "yyyy.MM.dd") + "\nHH:mm z", locale)); // 2012.mm.dd / hh:mm z
        } else {
            dateFormats.add(new SimpleDateFormat("yyyy.MM.dd\nHH:mm z", locale));
        }

        // Within a quoted literal two single quotes give one apostrophe, so at three in the
        // afternoon the second line reads 3 o'clock PM.
        dateFormats.add(new SimpleDateFormat("EEE, MMM d\nh 'o''clock' a", locale)); // www, mmm d / h 'o'clock' aaa
        dateFormats.add(new SimpleDateFormat("h 'o''clock' a,\nzzzz", locale)); // h 'o'clock' aaa, zzzz
    }

    /**
     * Callers only reach this after checking for API 18, which getBestDateTimePattern needs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String getBestPattern(Locale loc, String skeleton) {
        return DateFormat.getBestDateTimePattern(loc, skeleton);
    }

    /**
     * A null path leaves the earlier shot date in place. An unreadable file clears it.
     */
    public void readShotDate(String filePath) {
        if (filePath == null) {
            return;
        }

        try {
            ExifInterface exif = new ExifInterface(filePath);
            // EXIF DateTime is normally written with colons in the date part, which the second
            // parser in updateDateStamps handles.
            shotDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (Exception e) {
            shotDateTime = null;
            e.printStackTrace();
        }
    }

    /**
     * Tries a dash-separated date first, then the colon-separated EXIF form, and finally the
     * current time, so a stamp is always built. An exception thrown while filling inside the first
     * try also sends control to the second parse.
     */
    public void updateDateStamps(int position, boolean refreshAllDates) {
        if(dateDrawables == null) return;

        resetDateDrawables();

        if(shotDateTime != null) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = parser.parse(shotDateTime);
                fillDateDrawables(date, position, refreshAllDates);
            } catch (Exception e) {
                Logger.e("Failed parse method1 " + e.getLocalizedMessage());
                try {
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    Date date = parser.parse(shotDateTime);
                    fillDateDrawables(date, position, refreshAllDates);
                } catch (Exception e2) {
                    Logger.e("Failed parse method2. Use default " + e2.getLocalizedMessage());
                    Date date = new Date();
                    fillDateDrawables(date, position, refreshAllDates);
                }
            }
        } else {
            Logger.e("ShotDate is null. Use default");
            Date date = new Date();
            fillDateDrawables(date, position, refreshAllDates);
        }
    }

    public void refreshAllDates() {
        // The 0 is ignored because a full refresh fills every slot.
        updateDateStamps(0, true);
    }

    /**
     * With refreshAll every slot is formatted and position is ignored; otherwise only the slot at
     * position is filled, and a negative position leaves all slots null. For example position 3
     * formats slot 3 with the weekday pattern, shown in adapter row 4.
     */
    private void fillDateDrawables(Date date, int position, boolean refreshAll) {
        if(refreshAll) {
            for(int i = 0; i < dateFormats.size(); i++) {
                dateDrawables.set(i, drawableFactory.createDrawable(dateFormats.get(i).format(date), TextDrawableFactory.Type.DATE, 0.3f));
            }
        } else {
            if(position > -1) {
                dateDrawables.set(position, drawableFactory.createDrawable(dateFormats.get(position).format(date), TextDrawableFactory.Type.DATE, 0.3f));
            }
        }
    }

    public ArrayList<TextDrawableFactory.TextDrawable> getDateDrawables() {
        return dateDrawables;
    }

    public void clearSaveInfo() {
        saveInfo.reset();
    }

    /**
     * Writes the on flag and the index together with isWaterMarkChange, which is set to true on
     * every call; the constructor later reads the index back.
     */
    public void saveTimestampPrefs() {
        if(editor != null) {
            if (AppSettings.selectedFilterId > -1) {
                editor.putBoolean("isTimestamp", true);
            } else {
                editor.putBoolean("isTimestamp", false);
            }
            editor.putInt("isTimestampIndex", AppSettings.selectedFilterId);
            editor.putBoolean("isWaterMarkChange", true);
            editor.apply();
        }
    }

    /**
     * Stores each item as a JSON object holding only its name, in one array under historyKey; with
     * no history nothing is written.
     */
    private void writeHistory() {
        if (history == null) {
            return;
        }

        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < history.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", history.get(i).name);
                array.put(object);
            }

            if (editor != null) {
                editor.putString(historyKey, array.toString());
                editor.apply();
            }
        } catch (Exception e) {
            Logger.d("HJ", "History Save Failed : " + e.toString());
            e.printStackTrace();
        }
    }

    public interface OnLogoSaveListener {
        void onSaveComplete();
    }

    /**
     * Reads the temporary file when there is one, otherwise the output URI's path. saveInfo is
     * cleared first, then tagged is set true only when the user comment contains an L anywhere.
     * The listener runs only when no exception occurs; on a failure it is never called.
     */
    public void loadSaveInfo(final OnLogoSaveListener saveListener) {
        try {
            ExifInterface exif;
            if (AppSettings.tempFilePath != null) {
                exif = new ExifInterface(AppSettings.tempFilePath);
            } else {
                exif = new ExifInterface(AppSettings.outputUri.getPath());
            }

            if (saveInfo != null) {
                clearSaveInfo();
                String comment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
                if (comment != null) {
                    if (comment.contains("L")) {
                        saveInfo.setTagged(true);
                    } else {
                        saveInfo.setTagged(false);
                    }
                } else {
                    saveInfo.setTagged(false);
                }
            }

            if (saveListener != null) {
                saveListener.onSaveComplete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTagged() {
        // Reports false when there is no save info.
        return saveInfo != null ? saveInfo.isTagged() : false;
    }

    public LogoSaveInfo getSaveInfo() {
        return saveInfo;
    }
}
