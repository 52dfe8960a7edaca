package com.dranelin.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.dranelin.storage.PrefStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCenter {

    private static AdsListener adsListener;
    public static IronSourceBannerLayout ironSourceBanner;
    protected static BannerGListener bannerGListener;
    public static long lastAdTime;
    public static LinearLayout bannerContainer, rootLayout;
    public static RewardListener rewardListener;
    public static UnifiedNativeAd nativeAd;
    private static RequestListener requestListener;
    public static boolean continueOnError;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings = new String[181];

    private static boolean adsBlocked = false;
    private static boolean ready = false;
    private static Object cachedValue = "";
    private static boolean lifecycleRegistered = false;
    public static ArrayList<AdEntry> rewardAds = new ArrayList<>();
    private static ArrayList<AdEntry> interstitialAds = new ArrayList<>();
    protected static ArrayList<AdSlot> defaultBanners = new ArrayList<>();
    protected static ArrayList<AdSlot> defaultNatives = new ArrayList<>();
    public static boolean resumed = true;

    public static int getIdRes(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, decryptString(24023, 1676), context.getPackageName());
    }

    public static int getLayoutRes(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, decryptString(23844, 23216), context.getPackageName());
    }

    static RequestListener getRequestListener() {
        return requestListener;
    }

    static Object setCachedValue(Object cachedValue) {
        AdCenter.cachedValue = cachedValue;
        return cachedValue;
    }

    static boolean setReady(boolean value) {
        ready = value;
        return value;
    }

    static boolean isReady() {
        return ready;
    }

    protected static com.google.android.gms.ads.AdSize getAdaptiveBannerSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationBannerAdSizeWithWidth(context, adWidth);
    }

    public static void shareGame(Activity context, String title, String subject) {
        try {
            Intent sharingIntent = new Intent(decryptString(24046, -13727));
            sharingIntent.setType(decryptString(23946, 23825));
            sharingIntent.putExtra(decryptString(23855, 3560), decryptString(24040, 951));
            String shareBody = "" + subject + decryptString(23965, -23102) + decryptString(23970, -23603) + context.getPackageName() + decryptString(23832, -13800);
            sharingIntent.putExtra(decryptString(23988, -24060), shareBody);
            context.startActivity(Intent.createChooser(sharingIntent, title));
        } catch (Exception e1) {
        }
    }

    public static void addTestDeviceFb(String deviceId) {
        AdSettings.addTestDevice(deviceId);
    }

    public static String getAdConfig(Context context) {
        return AppUtils.getPrefsStore(context).getString(decryptString(23809, -26404), decryptString(24038, -31658));
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                AdCenter.resumed = true;
            }
        };
        int t = 30000;
        handler.postDelayed(r, t);
    }

    public static void changeBanner(int position) {
        new Handler(Looper.getMainLooper()).post(new ChangeBannerTask(position));
    }

    public static String getUpdate(Activity context) {
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0);
        String update_config = preferenceStore.getString(decryptString(23823, 13034), "");
        update_config = Utils.decode(update_config);
        return update_config;
    }

    public static void setEnableAds(boolean enableAds) {
        if (!enableAds) {
            closeBanner();
        }
    }

    public static String getMoreApp(Activity context) {
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0);
        String more_app_config = preferenceStore.getString(decryptString(23989, -1080), "");
        more_app_config = Utils.decode(more_app_config);
        return more_app_config;
    }

    public static String getNotiInfor(Activity activity) {
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0);
        String more_app_config = preferenceStore.getString(decryptString(23810, 6382), "");
        more_app_config = Utils.decode(more_app_config);
        return more_app_config;
    }

    public static void closeBanner() {
        try {
            IronSource.destroyBanner(ironSourceBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getID(String type, String package_name, Activity activity) {
        String ads_config;
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0);
        if (type.equals(decryptString(24026, 13939))) {
            ads_config = preferenceStore.getString(decryptString(24007, 1800), "");
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23972, 10546) + ads_config, false);

            try {
                JSONObject object = new JSONObject(ads_config);
                JSONObject banner_ids = object.getJSONObject(decryptString(24011, -14455));
                if (banner_ids.has(package_name)) {
                    Utils.logMessage(decryptString(23955, -31975) + package_name, false);
                    JSONObject banner_obj = (JSONObject) banner_ids.get(package_name);
                    Utils.logMessage(banner_obj.toString(), false);
                    return banner_obj.toString();
                }
                return "";
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else if (type.equals(decryptString(23818, -10589))) {
            ads_config = preferenceStore.getString(decryptString(23811, -38), "");
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23980, 5250) + ads_config, false);
            return ads_config;
        } else if (type.equals(decryptString(23846, -14330))) {
            ads_config = preferenceStore.getString(decryptString(23975, 19548), "");
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23972, 10546) + ads_config, false);

            try {
                JSONObject object = new JSONObject(ads_config);
                JSONObject inter_ids = object.getJSONObject(decryptString(23945, 16517));
                if (inter_ids.has(package_name)) {
                    Utils.logMessage(decryptString(23955, -31975) + package_name, false);
                    JSONObject inter_obj = (JSONObject) inter_ids.get(package_name);
                    Utils.logMessage(inter_obj.toString(), false);
                    return inter_obj.toString();
                }
                return "";
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else if (type.equals(decryptString(23993, 3769))) {
            ads_config = preferenceStore.getString(decryptString(23836, -28495), "");
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(24062, 24440) + ads_config, false);

            try {
                JSONObject object = new JSONObject(ads_config);
                JSONObject banner_ids = object.getJSONObject(decryptString(24057, -5707));
                if (banner_ids.has(package_name)) {
                    Utils.logMessage(decryptString(23955, -31975) + package_name, false);
                    JSONObject banner_obj = (JSONObject) banner_ids.get(package_name);
                    Utils.logMessage(banner_obj.toString(), false);
                    return banner_obj.toString();
                }
                return "";
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else if (type.equals(decryptString(23829, 1801))) {
            ads_config = preferenceStore.getString(decryptString(24015, -32210), "");
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23960, 26255) + ads_config, false);

            try {
                JSONObject object = new JSONObject(ads_config);
                JSONObject inter_ids = object.getJSONObject(decryptString(23827, 15505));
                if (inter_ids.has(package_name)) {
                    Utils.logMessage(decryptString(23955, -31975) + package_name, false);
                    JSONObject inter_obj = (JSONObject) inter_ids.get(package_name);
                    Utils.logMessage(inter_obj.toString(), false);
                    return inter_obj.toString();
                }
                return "";
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static void initFlurryConfig(Context context) {
        try {
            FlurryConfig config = FlurryConfig.getInstance();
            config.registerListener(new ConfigFetchListener(config, context));
            config.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBannerLayout(final ArrayList<AdSlot> mAdSlots, final int slotIndex, final Activity mActivity, final String placement, final int bannerAlign, final BannerGListener eventsListener) {
        AdCenter.bannerGListener = eventsListener;
        if (slotIndex > mAdSlots.size() - 1) return;
        Utils.logMessage(decryptString(24022, 6986) + mAdSlots.get(slotIndex).getType() + decryptString(24006, 15152) + mAdSlots.get(slotIndex).getId(), false);

        rootLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        bannerContainer = new LinearLayout(mActivity);
        bannerContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (bannerAlign == 0) layoutParams.gravity = Gravity.BOTTOM;
        else layoutParams.gravity = Gravity.TOP;

        bannerContainer.setLayoutParams(layoutParams);

        if (mAdSlots.get(slotIndex).getType().equalsIgnoreCase(decryptString(24029, -13750))) {
            Utils.logMessage(decryptString(23941, 12184) + slotIndex + decryptString(24009, 22965) + mAdSlots.get(slotIndex).getId(), false);
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
                Utils.logMessage(decryptString(23953, 1228), false);
            }

            Utils.logMessage(decryptString(23947, -23622), false);
            IronSource.init(mActivity, mAdSlots.get(slotIndex).getId(), IronSource.AD_UNIT.BANNER);
            ironSourceBanner = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new IronBannerTask(layoutParams, mActivity, rootLayoutParams, eventsListener, placement, slotIndex, mAdSlots, bannerAlign);
            handler.post(r);

            IronSource.loadBanner(ironSourceBanner);
            AdSequence.logEvent(mActivity, decryptString(24044, -21165), decryptString(24045, -11072), decryptString(24048, -25259), placement);
            Utils.logMessage(decryptString(24024, 13872), false);
        } else if (mAdSlots.get(slotIndex).getType().equalsIgnoreCase(decryptString(24058, 24920))) {
            Utils.logMessage(decryptString(24037, 16219) + slotIndex + decryptString(23825, 30095) + mAdSlots.get(slotIndex).getId(), false);
            final com.facebook.ads.AdView bannerView = new com.facebook.ads.AdView(mActivity, mAdSlots.get(slotIndex).getId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new FbBannerTask(bannerView, layoutParams, mActivity, rootLayoutParams, placement, slotIndex, mAdSlots, bannerAlign, eventsListener);
            handler.post(r);
            bannerView.loadAd();

            try {
                AdSequence.logEvent(mActivity, decryptString(23846, -14330), decryptString(23824, 20389), decryptString(23968, 13789), placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mAdSlots.get(slotIndex).getType().equalsIgnoreCase(decryptString(23967, 7930))) {
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(mActivity);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(mAdSlots.get(slotIndex).getId());

            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new AdMobBannerTask(mActivity, rootLayoutParams, adView, layoutParams, placement, slotIndex, mAdSlots, bannerAlign, eventsListener);
            handler.post(r);
        }
    }

    private static boolean canShowAd(String placement, int max_load, int min_lasttime, Context context) {
        Utils.logMessage(decryptString(24050, -11890) + min_lasttime + decryptString(23954, 14430) + placement, false);
        if (min_lasttime < 1000) {
            if (max_load == 0) return false;
            if (min_lasttime == 0) return false;
            int ad_load = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0).getInt(AppConstants.get(AppConstants.count_load) + placement, 0);
            if (ad_load < max_load) return false;
            else if (ad_load == max_load) return true;
            int remainder = (ad_load - max_load) % min_lasttime;
            return remainder == 0;
        } else {
            Utils.logMessage(decryptString(24033, 21864), false);
            long curr_time = System.currentTimeMillis();
            long last_time = lastAdTime;
            long interval = curr_time - last_time;
            if (last_time == 0) {
                Utils.logMessage(decryptString(24039, 28779), false);
                return true;
            } else {
                Utils.logMessage(decryptString(24063, 29612) + interval, false);
                if (interval > min_lasttime) {
                    Utils.logMessage(decryptString(23996, 28425), false);
                    return true;
                } else {
                    Utils.logMessage(decryptString(23938, 8491) + (min_lasttime - interval), false);
                    return false;
                }
            }
        }
    }

    public static void loadAndShow(Activity context, String placement) {
        if (adsBlocked) {
            if (adsListener != null) {
                adsListener.onError(placement, decryptString(23976, 1399));
            }
            return;
        }
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0);
        String ads_config = preferenceStore.getString(decryptString(23836, -28495), decryptString(24038, -31658));
        if (!ads_config.equalsIgnoreCase(decryptString(24038, -31658))) {
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23961, 7373) + ads_config, true);
        }

        try {
            JSONObject obj = new JSONObject(ads_config);
            JSONObject adx_ids = obj.getJSONObject(decryptString(24057, -5707));
            Utils.logMessage(decryptString(23814, -6461) + adx_ids, false);
            if (adx_ids.has(placement)) {
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(decryptString(24056, 7374) + adx_obj, false);
                int max_load = JsonConfig.getInt(adx_obj, AppConstants.get(AppConstants.max_load), 1);
                int min_lasttime = JsonConfig.getInt(adx_obj, AppConstants.get(AppConstants.min_lasttime), 1);
                int count_load = preferenceStore.getInt(AppConstants.get(AppConstants.count_load) + placement, 0);
                count_load = count_load + 1;
                preferenceStore.edit().putInt(AppConstants.get(AppConstants.count_load) + placement, count_load).apply();
                Utils.logMessage(decryptString(24055, -979), false);
                int min_skip_2_show = JsonConfig.getInt(adx_obj, decryptString(23845, 7462), 0);
                int max_skip_2_show = JsonConfig.getInt(adx_obj, decryptString(23856, 15530), 0);
                if (canShowAd(placement, max_load, min_lasttime, context)) {
                    ArrayList<AdSlot> mAdSlots = new ArrayList<>();
                    JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                    for (int i = 0; i < adSource_ids.length(); i++) {
                        try {
                            JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                            Utils.logMessage(decryptString(23834, -24204) + id_obj.toString(), false);
                            String id = id_obj.getString(decryptString(24004, 22015));
                            String type = id_obj.getString(decryptString(24027, 3586));
                            AdSlot mAdSlot = new AdSlot(type, id, min_skip_2_show, max_skip_2_show);
                            mAdSlots.add(mAdSlot);
                        } catch (JSONException e1) {
                            Utils.logMessage(decryptString(24034, -10018) + e1.getMessage(), false);
                            e1.printStackTrace();
                        }
                    }
                    AdSequence adSequence = new AdSequence(mAdSlots, context, adsListener);
                    adSequence.showAds(0, context, placement);
                } else {
                    Utils.logMessage(decryptString(23984, 56) + placement, false);
                }

            } else {
                Utils.logMessage(decryptString(23982, -17795) + placement, false);
                String default_config = PrefStore.getString(context, Utils.hash(context.getPackageName() + placement), decryptString(24038, -31658));
                if (!default_config.equalsIgnoreCase(decryptString(24038, -31658))) {
                    String[] def_configs = default_config.split(decryptString(23974, 17777));

                    Utils.logMessage(decryptString(23847, 19276) + def_configs.length, false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[0]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[1]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[2]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[3]), false);
                    Utils.logMessage(decryptString(23985, 5142) + def_configs[4], false);
                    Utils.logMessage(decryptString(23985, 5142) + def_configs[5], false);

                    ArrayList<AdSlot> mAdSlots = new ArrayList<>();
                    int max_load = Integer.parseInt(def_configs[4]);
                    int min_lasttime = Integer.parseInt(def_configs[5]);
                    int count_load = preferenceStore.getInt(AppConstants.get(AppConstants.count_load) + placement, 0);
                    count_load = count_load + 1;
                    preferenceStore.edit().putInt(AppConstants.get(AppConstants.count_load) + placement, count_load).apply();
                    if (canShowAd(placement, max_load, min_lasttime, context)) {
                        Utils.logMessage(decryptString(23949, -29420), false);

                        AdSlot slot_admob = new AdSlot(Utils.decode(def_configs[1]), Utils.decode(def_configs[0]));
                        mAdSlots.add(slot_admob);

                        AdSlot slot_fb = new AdSlot(Utils.decode(def_configs[3]), Utils.decode(def_configs[2]));
                        mAdSlots.add(slot_fb);

                        AdSequence adSequence = new AdSequence(mAdSlots, context, adsListener);
                        adSequence.showAds(0, context, placement);
                    } else {
                        Utils.logMessage(decryptString(23984, 56) + placement, false);
                        if (adsListener != null) {
                            adsListener.onError(placement, decryptString(23984, 56) + placement);
                        }
                    }
                } else {
                    if (adsListener != null) {
                        adsListener.onError(placement, decryptString(23982, -17795) + placement);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadAds(Activity context, String placement) {
        boolean continueFlag = continueOnError;
        if (adsBlocked) {
            if (adsListener != null) {
                adsListener.onError(placement, decryptString(23971, 32728));
            }
            return;
        }
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0);
        String ads_config = preferenceStore.getString(decryptString(24054, 27387), decryptString(23830, -11865));
        if (!ads_config.equalsIgnoreCase(decryptString(24038, -31658))) {
            ads_config = Utils.decode(ads_config);
            Utils.logMessage(decryptString(23854, 4654) + ads_config, true);
        }

        try {
            JSONObject obj = new JSONObject(ads_config);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23937, 11249));
            Utils.logMessage(decryptString(23940, 24504) + adx_ids, true);
            if (adx_ids.has(placement)) {
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(decryptString(23833, -4773) + adx_obj, true);
                int max_load = JsonConfig.getInt(adx_obj, AppConstants.get(AppConstants.max_load), 1);
                int min_lasttime = JsonConfig.getInt(adx_obj, AppConstants.get(AppConstants.min_lasttime), 1);
                int count_load = preferenceStore.getInt(AppConstants.get(AppConstants.count_load) + placement, 0);
                count_load = count_load + 1;
                preferenceStore.edit().putInt(AppConstants.get(AppConstants.count_load) + placement, count_load).apply();
                int min_skip_2_show = JsonConfig.getInt(adx_obj, decryptString(23943, 4708), 0);
                int max_skip_2_show = JsonConfig.getInt(adx_obj, decryptString(24041, -27595), 0);
                if (canShowAd(placement, max_load, min_lasttime, context)) {
                    Utils.logMessage(decryptString(24010, -8192), false);
                    ArrayList<AdSlot> mAdSlots = new ArrayList<>();
                    JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                    for (int i = 0; i < adSource_ids.length(); i++) {
                        try {
                            JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                            String id = id_obj.getString(decryptString(24004, 22015));
                            String type = id_obj.getString(decryptString(24027, 3586));
                            AdSlot mAdSlot = new AdSlot(type, id, min_skip_2_show, max_skip_2_show);
                            mAdSlots.add(mAdSlot);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (continueFlag) break;
                        }
                        if (continueFlag) return;
                    }
                    AdSequence adSequence = new AdSequence(mAdSlots, context, adsListener);
                    adSequence.load(context, 0, placement);
                    interstitialAds.add(new AdEntry(adSequence, placement));
                    if (!continueFlag) return;
                }
                Utils.logMessage(decryptString(23999, 29202) + placement, false);
                if (adsListener != null) {
                    adsListener.onError(placement, decryptString(23984, 56) + placement);
                }
            } else {
                String default_config = PrefStore.getString(context, Utils.hash(context.getPackageName() + placement), decryptString(24038, -31658));
                if (!default_config.equalsIgnoreCase(decryptString(24038, -31658))) {
                    String[] def_configs = default_config.split(decryptString(23861, -26190));
                    Utils.logMessage(decryptString(24018, -1911) + def_configs.length, false);
                    Utils.logMessage(decryptString(24030, -20822) + Utils.decode(def_configs[0]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[1]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[2]), false);
                    Utils.logMessage(decryptString(23985, 5142) + Utils.decode(def_configs[3]), false);
                    Utils.logMessage(decryptString(23985, 5142) + def_configs[4], false);
                    Utils.logMessage(decryptString(23985, 5142) + def_configs[5], false);

                    ArrayList<AdSlot> mAdSlots = new ArrayList<>();
                    int max_load = Integer.parseInt(def_configs[4]);
                    int min_lasttime = Integer.parseInt(def_configs[5]);
                    int count_load = preferenceStore.getInt(AppConstants.get(AppConstants.count_load) + placement, 0);
                    count_load = count_load + 1;
                    preferenceStore.edit().putInt(AppConstants.get(AppConstants.count_load) + placement, count_load).apply();
                    if (canShowAd(placement, max_load, min_lasttime, context)) {
                        Utils.logMessage(decryptString(23990, -842), false);

                        AdSlot slot_admob = new AdSlot(Utils.decode(def_configs[1]), Utils.decode(def_configs[0]));
                        mAdSlots.add(slot_admob);

                        AdSlot slot_fb = new AdSlot(Utils.decode(def_configs[3]), Utils.decode(def_configs[2]));
                        mAdSlots.add(slot_fb);

                        AdSequence adSequence = new AdSequence(mAdSlots, context, adsListener);
                        adSequence.load(context, 0, placement);
                        interstitialAds.add(new AdEntry(adSequence, placement));
                        if (!continueFlag) return;
                    }
                    Utils.logMessage(decryptString(23984, 56) + placement, false);
                    if (adsListener != null) {
                        adsListener.onError(placement, decryptString(23984, 56) + placement);
                    }
                } else {
                    if (adsListener != null) {
                        adsListener.onError(placement, decryptString(23963, 15649) + placement);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (adsListener != null) adsListener.onError(placement, decryptString(24016, -26516) + placement);
        }
    }

    public static void loadRewardVideo(Activity context, String placement) {
        String rewardVideo = AppUtils.getPreferenceStore(context, decryptString(24012, 30310), 0).getString(decryptString(23958, -32282), decryptString(24038, -31658));
        if (!rewardVideo.equalsIgnoreCase(decryptString(24038, -31658))) {
            rewardVideo = Utils.decode(rewardVideo);
            Utils.logMessage(decryptString(24028, 27436) + rewardVideo, true);
        } else {
            if (rewardListener != null) {
                rewardListener.onError(placement, decryptString(24035, -27586));
            }
        }

        try {
            JSONObject obj = new JSONObject(rewardVideo);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23826, -926));
            Utils.logMessage(decryptString(24002, 16347) + adx_ids, false);
            if (adx_ids.has(placement)) {
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(decryptString(24056, 7374) + adx_obj, false);
                ArrayList<AdSlot> mAdSlots = new ArrayList<>();
                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    try {
                        JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                        Utils.logMessage(decryptString(23850, -4240) + id_obj.toString(), false);
                        String id = id_obj.getString(decryptString(24004, 22015));
                        String type = id_obj.getString(decryptString(24027, 3586));
                        AdSlot mAdSlot = new AdSlot(type, id);
                        mAdSlots.add(mAdSlot);
                    } catch (JSONException e1) {
                        Utils.logMessage(decryptString(23983, -21848) + e1.getMessage(), false);
                        e1.printStackTrace();
                    }
                }
                AdSequence adSequence = new AdSequence(mAdSlots, context);
                adSequence.loadReward(0, context, placement);
                rewardAds.add(new AdEntry(adSequence, placement));
            } else {
                if (rewardListener != null) {
                    rewardListener.onError(placement, decryptString(24053, -8224));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showRewardVideo(Activity context, String placement) {
        boolean found = false;
        for (int i = 0; i < rewardAds.size(); i++) {
            AdEntry entry = rewardAds.get(i);
            if (entry.getPlacement().equals(placement)) {
                AdSequence adSequence = entry.getSequence();
                adSequence.showReward(context, placement);
                found = true;
            }
        }
        if (!found) {
            if (rewardListener != null) {
                rewardListener.onError(placement, decryptString(23862, 27068));
            }
        }
    }

    public static void showAds(Activity context, String placement) {
        boolean found = false;
        for (int i = 0; i < interstitialAds.size(); i++) {
            AdEntry entry = interstitialAds.get(i);
            if (entry.getPlacement().equals(placement)) {
                AdSequence adSequence = entry.getSequence();
                adSequence.show(context);
                found = true;
            }
        }
        if (!found) {
            if (adsListener != null) {
                adsListener.onError(placement, decryptString(23851, 6978));
            }
        }
    }

    public static void loadBanner(final ArrayList<AdSlot> mAdSlots, final int i, final Activity mActivity, ViewGroup mParentLayout, final String placement, final NTBNListener listener) {
        if (i > mAdSlots.size() - 1) {
            Utils.logMessage(decryptString(23997, 1303), false);
            return;
        }
        if (mAdSlots.get(i).getType().equalsIgnoreCase(decryptString(24048, -25259))) {
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
                Utils.logMessage(decryptString(24003, 7969), false);
            }
            Utils.logMessage(decryptString(23939, 32143), false);
            IronSource.init(mActivity, mAdSlots.get(i).getId(), IronSource.AD_UNIT.BANNER);
            ironSourceBanner = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mParentLayout.addView(ironSourceBanner, 0, layoutParams);
            ironSourceBanner.setBannerListener(new IronBannerListener(mActivity, placement, listener, mParentLayout, i, mAdSlots));
            IronSource.loadBanner(ironSourceBanner);
            AdSequence.logEvent(mActivity, decryptString(23846, -14330), decryptString(23952, 30192), decryptString(24048, -25259), placement);
            Utils.logMessage(decryptString(23969, -2777), false);
        } else if (mAdSlots.get(i).getType().equalsIgnoreCase(decryptString(23860, -850))) {
            Utils.logMessage(decryptString(24049, 11366) + i + decryptString(23825, 30095) + mAdSlots.get(i).getId(), true);
            AdView mAdView = new AdView(mActivity, mAdSlots.get(i).getId(), AdSize.BANNER_HEIGHT_50);
            try {
                mParentLayout.removeAllViews();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            mParentLayout.addView(mAdView);
            mAdView.setAdListener(new FbBannerListener(mActivity, placement, i, mAdSlots, listener, mParentLayout));
            AdSequence.logEvent(mActivity, decryptString(23846, -14330), decryptString(23966, -11171), decryptString(23831, 17760), placement);
            mAdView.loadAd();
        } else if (mAdSlots.get(i).getType().equalsIgnoreCase(decryptString(23817, -13356))) {
            final String inline_config = (String) getObjectFl(mActivity, decryptString(23848, -22830), 1) + "";
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(mActivity);
            if (inline_config.length() > 1) {
                String[] inlineConfigs = inline_config.split("");
                Utils.logMessage(decryptString(24014, 16761) + inlineConfigs[0] + decryptString(24043, -21628) + inlineConfigs[1] + decryptString(23986, -13643) + inlineConfigs[2], false);
                Random random = new Random();
                int randomNumber = random.nextInt(100);
                Utils.logMessage(decryptString(23944, 22300) + randomNumber, true);
                if (randomNumber < Integer.parseInt(inlineConfigs[0])) {
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                } else if (randomNumber < Integer.parseInt(inlineConfigs[1])) {
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                } else if (randomNumber < Integer.parseInt(inlineConfigs[2])) {
                    adView.setAdSize(getAdaptiveBannerSize(mActivity));
                } else {
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                }
            } else {
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            }
            adView.setAdUnitId(mAdSlots.get(i).getId());
            try {
                mParentLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mParentLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdMobBannerListener(mActivity, placement, listener, i, mAdSlots, mParentLayout));
            AdSequence.logEvent(mActivity, decryptString(23846, -14330), decryptString(23966, -11171), decryptString(23817, -13356), placement);
            adView.loadAd(adRequest);
        }
    }

    public static void pauseIronSource(Activity activity) {
        IronSource.onPause(activity);
    }

    public static void resumeIronSource(Activity activity) {
        IronSource.onResume(activity);
    }

    protected static void renderNativeBanner(NativeBannerAd nativeBannerAd, Activity activity, String mParentLayoutId) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = (NativeAdLayout) activity.findViewById(getIdRes(activity, mParentLayoutId));
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(getLayoutRes(activity, decryptString(23849, -14124)), nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(getIdRes(activity, decryptString(24013, 2616)));
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(getIdRes(activity, decryptString(24017, -3457)));
        TextView nativeAdSocialContext = adView.findViewById(getIdRes(activity, decryptString(23994, -25439)));
        TextView sponsoredLabel = adView.findViewById(getIdRes(activity, decryptString(24047, 9516)));
        AdIconView nativeAdIconView = adView.findViewById(getIdRes(activity, decryptString(24020, -24463)));
        Button nativeAdCallToAction = adView.findViewById(getIdRes(activity, decryptString(23828, 21016)));

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    public static void showNativeBanner(Activity activity, String placement, NTBNListener listener) {
        PreferenceStore preferenceStore = AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0);
        String admob_unit_id = Utils.decode(preferenceStore.getString(decryptString(24000, 14081), ""));
        if (adsBlocked) {
            if (adsListener != null) {
                adsListener.onError(admob_unit_id, decryptString(23976, 1399));
            }
            return;
        }

        if (AppUtils.isDebuggingEnabled(activity)) admob_unit_id = decryptString(23843, 20588);
        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, admob_unit_id);

        nativeBannerAd.setAdListener(new NativeBannerListener(listener, activity, nativeBannerAd, placement));

        // Request an ad
        nativeBannerAd.loadAd();
        AdSequence.logEvent(activity, decryptString(23936, 29073), decryptString(23966, -11171), decryptString(23831, 17760), decryptString(23841, 4283));
    }

    public static void loadNative(final ArrayList<AdSlot> mAdSlots, final int i, final Activity mActivity, final ViewGroup mParentLayout, final String placement, final NTBNListener listener) {
        if (i > mAdSlots.size() - 1) return;
        if (mAdSlots.get(i).getType().equalsIgnoreCase(decryptString(23860, -850))) {
            NativeAd nativeAd = new NativeAd(mActivity, mAdSlots.get(i).getId());
            NativeAd finalNativeAd = nativeAd;
            nativeAd.setAdListener(new FbNativeListener(mActivity, placement, i, mAdSlots, listener, mParentLayout, finalNativeAd));
            AdSequence.logEvent(mActivity, decryptString(23821, -1172), decryptString(23966, -11171), decryptString(23831, 17760), placement);

            nativeAd.loadAd();
        } else if (mAdSlots.get(i).getType().equalsIgnoreCase(decryptString(23817, -13356))) {
            loadAdmobNative(mActivity, mAdSlots.get(i).getId(), mParentLayout, i, mAdSlots, placement, listener);
        }
    }

    public static void loadAdmobNative(final Activity mActivity, String admobUntId, final ViewGroup mParentLayout, final int index, final ArrayList<AdSlot> adSlots, final String placement, final NTBNListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(mActivity, admobUntId);
        builder.forUnifiedNativeAd(new UnifiedNativeListener(mActivity, mParentLayout, placement));

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdLoaderListener(mActivity, placement, index, adSlots, listener, mParentLayout)).build();

        AdSequence.logEvent(mActivity, decryptString(24026, 13939), decryptString(23966, -11171), decryptString(23817, -13356), placement);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void populateNativeAdView(Activity activity, UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(getIdRes(activity, decryptString(24008, -25894)));

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(getIdRes(activity, decryptString(23863, 12972))));
        adView.setBodyView(adView.findViewById(getIdRes(activity, decryptString(24051, -17311))));
        adView.setCallToActionView(adView.findViewById(getIdRes(activity, decryptString(23808, 20921))));
        adView.setIconView(adView.findViewById(getIdRes(activity, decryptString(23816, 8784))));
        adView.setPriceView(adView.findViewById(getIdRes(activity, decryptString(24042, 775))));
        adView.setStarRatingView(adView.findViewById(getIdRes(activity, decryptString(23978, 2107))));
        adView.setStoreView(adView.findViewById(getIdRes(activity, decryptString(24021, 8586))));
        adView.setAdvertiserView(adView.findViewById(getIdRes(activity, decryptString(24060, -5324))));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);

        // Get the video controller for the ad.
        VideoController vc = unifiedNativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoCallback());
        }
    }

    public static void showBanner(String placement, Activity activity, String mParentLayoutId, NTBNListener listener) {
        if (adsBlocked) {
            if (adsListener != null) {
                adsListener.onError(placement, decryptString(23976, 1399));
            }
            return;
        }
        String default_admob_banner = Utils.decode(AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0).getString(decryptString(23975, 19548), ""));
        Utils.logMessage(decryptString(23853, 26487) + default_admob_banner, false);
        ArrayList<AdSlot> mAdSlots = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(default_admob_banner);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23945, 16517));
            Utils.logMessage(decryptString(23973, -24741) + adx_ids.toString(), false);
            if (adx_ids.has(placement)) {

                Utils.logMessage(decryptString(23955, -31975) + placement, true);
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(adx_obj.toString(), true);

                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                    String type = id_obj.getString(decryptString(24027, 3586));
                    String id = id_obj.getString(decryptString(24004, 22015));
                    Utils.logMessage(decryptString(24059, -11633) + type + decryptString(23992, -19505) + id, false);
                    AdSlot mAdSlot = new AdSlot(type, id);
                    mAdSlots.add(mAdSlot);
                }
            } else {
                Utils.logMessage(decryptString(23957, -22525) + placement, false);
            }
        } catch (JSONException e) {
            Utils.logMessage(decryptString(23822, 11419) + e.getMessage(), false);
            e.printStackTrace();
        }
        final ViewGroup mParentLayout = activity.findViewById(getIdRes(activity, mParentLayoutId));

        if (mAdSlots.size() != 0) {
            Utils.logMessage(decryptString(23820, -8187), false);
            loadBanner(mAdSlots, 0, activity, mParentLayout, placement, listener);
        }
    }

    public static void showBanner(String placement, Activity activity, ViewGroup mParentLayout, NTBNListener listener) {
        if (adsBlocked) {
            if (adsListener != null) {
                adsListener.onError(placement, decryptString(23976, 1399));
            }
            return;
        }
        String default_admob_banner = Utils.decode(AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0).getString(decryptString(23975, 19548), ""));
        Utils.logMessage(decryptString(23942, -3197) + default_admob_banner, true);
        ArrayList<AdSlot> mAdSlots = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(default_admob_banner);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23945, 16517));
            Utils.logMessage(decryptString(23995, -22854) + adx_ids.toString(), true);
            if (adx_ids.has(placement)) {

                Utils.logMessage(decryptString(23955, -31975) + placement, true);
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(adx_obj.toString(), true);

                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                    String type = id_obj.getString(decryptString(24027, 3586));
                    String id = id_obj.getString(decryptString(24004, 22015));
                    Utils.logMessage(decryptString(24059, -11633) + type + decryptString(23992, -19505) + id, false);
                    AdSlot mAdSlot = new AdSlot(type, id);
                    mAdSlots.add(mAdSlot);
                }
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultBanners);
            } else {
                Utils.logMessage(decryptString(23964, -26794) + placement, false);
                if (listener != null) listener.onFinish(false, decryptString(23838, -2907));
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultBanners);
            }
        } catch (JSONException e) {
            Utils.logMessage(decryptString(23837, -13581) + e.getMessage(), false);
            e.printStackTrace();
        }

        if (mAdSlots.size() != 0) {
            Utils.logMessage(decryptString(23962, 12036), false);
            loadBanner(mAdSlots, 0, activity, mParentLayout, placement, listener);
        }
    }

    public static void showBannerG(String placement, Activity activity, int banner_position, final BannerGListener listener) {
        String default_admob_banner = Utils.decode(AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0).getString(decryptString(23951, 16461), ""));
        Utils.logMessage(decryptString(24061, -14305) + default_admob_banner, false);
        ArrayList<AdSlot> mAdSlots = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(default_admob_banner);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23819, -10236));
            if (adx_ids.has(placement)) {
                Utils.logMessage(decryptString(23812, 32649) + placement, false);
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(adx_obj.toString(), false);
                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                    String type = id_obj.getString(decryptString(24027, 3586));
                    String id = id_obj.getString(decryptString(24004, 22015));
                    Utils.logMessage(decryptString(24019, -15970) + type + decryptString(23981, -8751) + id, false);
                    AdSlot mAdSlot = new AdSlot(type, id);
                    mAdSlots.add(mAdSlot);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadBannerLayout(mAdSlots, 0, activity, placement, banner_position, listener);
    }

    public static void showNative(String placement, Activity activity, ViewGroup mParentLayout, NTBNListener listener) {
        Utils.logMessage(decryptString(23979, -1163) + placement, false);
        String default_admob_native = Utils.decode(AppUtils.getPreferenceStore(activity, decryptString(24012, 30310), 0).getString(decryptString(24007, 1800), ""));
        Utils.logMessage(decryptString(23972, 10546) + default_admob_native, false);
        ArrayList<AdSlot> mAdSlots = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(default_admob_native);
            JSONObject adx_ids = obj.getJSONObject(decryptString(24011, -14455));
            if (adx_ids.has(placement)) {
                Utils.logMessage(decryptString(23842, 30681) + placement, false);
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(adx_obj.toString(), false);
                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23959, 12655));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                    String type = id_obj.getString(decryptString(24027, 3586));
                    String id = id_obj.getString(decryptString(24004, 22015));
                    Utils.logMessage(decryptString(23950, -26065) + type + decryptString(23852, 9439) + id, false);
                    AdSlot mAdSlot = new AdSlot(type, id);
                    mAdSlots.add(mAdSlot);
                }
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultNatives);
            } else {
                if (listener != null) listener.onFinish(false, decryptString(24031, -7472));
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultNatives);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAdSlots.size() != 0) {
            loadNative(mAdSlots, 0, activity, mParentLayout, placement, listener);
        }
    }

    public static void showNative(String placement, Activity activity, String mParentLayoutId, NTBNListener listener) {
        Utils.logMessage(decryptString(23998, -2221) + placement, false);
        String default_admob_native = Utils.decode(AppUtils.getPreferenceStore(activity, decryptString(23987, -23362), 0).getString(decryptString(24036, 21973), ""));
        Utils.logMessage(decryptString(24052, 15140) + default_admob_native, false);
        ArrayList<AdSlot> mAdSlots = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(default_admob_native);
            JSONObject adx_ids = obj.getJSONObject(decryptString(23815, 1324));
            if (adx_ids.has(placement)) {
                Utils.logMessage(decryptString(23956, -3866) + placement, false);
                JSONObject adx_obj = (JSONObject) adx_ids.get(placement);
                Utils.logMessage(adx_obj.toString(), false);
                JSONArray adSource_ids = adx_obj.getJSONArray(decryptString(23977, -8336));
                for (int i = 0; i < adSource_ids.length(); i++) {
                    JSONObject id_obj = (JSONObject) adSource_ids.get(i);
                    String type = id_obj.getString(decryptString(24027, 3586));
                    String id = id_obj.getString(decryptString(23948, 12935));
                    Utils.logMessage(decryptString(24001, -9312) + type + decryptString(23991, 19678) + id, false);
                    AdSlot mAdSlot = new AdSlot(type, id);
                    mAdSlots.add(mAdSlot);
                }
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultNatives);
            } else {
                if (listener != null) listener.onFinish(false, decryptString(24025, 28975));
                if (mAdSlots.size() == 0) mAdSlots.addAll(defaultNatives);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ViewGroup mParentLayout = activity.findViewById(getIdRes(activity, mParentLayoutId));

        if (mAdSlots.size() != 0) {
            loadNative(mAdSlots, 0, activity, mParentLayout, placement, listener);
        }
    }

    public static Object getObjectFl(Context context, String key, int i) {
        String API_KEY = AppUtils.getPrefsStore(context).getString(decryptString(23809, -26404), decryptString(24038, -31658));
        Utils.logMessage(decryptString(23835, -29748) + API_KEY, false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(context, API_KEY);

        FlurryConfig config = FlurryConfig.getInstance();
        config.registerListener(new FlurryConfigCallback(config, i, key));
        config.fetchConfig();
        return cachedValue;
    }

    public static void init(final Activity activity, String flurryApiKey, final int delayTime, RequestListener requestListener) {
        registerLifecycle(activity.getApplication());
        AdCenter.requestListener = requestListener;

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(activity, flurryApiKey);

        AppUtils.getPrefsStore(activity).edit().putString(decryptString(24032, -20915), flurryApiKey).apply();
        FlurryAgent.logEvent(decryptString(23839, -32754));
        initFlurryConfig(activity);

        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;

            String mode = bundle.getString(decryptString(23813, 27849));
            if (mode != null) {
                if (mode.equalsIgnoreCase(decryptString(24005, 350))) {
                    Utils.log = true;
                } else if (mode.equalsIgnoreCase(decryptString(23840, 32541))) {
                    Utils.debug = true;
                    Utils.log = true;
                }
            }

        } catch (Exception e) {
            Utils.log = false;
            e.printStackTrace();
        }

        final Handler handler = new Handler();
        final Runnable r = new DelayedInitTask();
        handler.postDelayed(r, delayTime * 1000);
    }

    public static void registerLifecycle(Application application) {
        final PreferenceStore store = AppUtils.getPreferenceStore(application.getApplicationContext(), decryptString(24012, 30310), 0);
        try {
            if (lifecycleRegistered) return;
            lifecycleRegistered = true;
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(store));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setAdListener(AdsListener listener) {
        AdCenter.adsListener = listener;
        AdSequence.setListener(listener);
    }

    public static void setBannerDefault(String defaultAdId, String type) {
        AdSlot mAdSlot = new AdSlot(Utils.decode(type), Utils.decode(defaultAdId));
        defaultBanners.add(mAdSlot);
    }

    public static void setNativeDefault(String defaultAdId, String type) {
        AdSlot mAdSlot = new AdSlot(Utils.decode(type), Utils.decode(defaultAdId));
        defaultNatives.add(mAdSlot);
    }

    public static void setRewardAdsListener(RewardListener rewardListener1) {
        rewardListener = rewardListener1;
    }

    public static void setDefaultAdsFlurry(Context context, String s1, String s2, String s3, String s4, String s5, int v1, int v2) {
        PrefStore.putString(context, Utils.hash(context.getPackageName() + s1), s2 + decryptString(23974, 17777) + s3 + decryptString(23974, 17777) + s4 + decryptString(23974, 17777) + s5 + decryptString(23974, 17777) + v1 + decryptString(23974, 17777) + v2);
    }

    // Decodes an entry of the obfuscated string table on first use and caches it.
    private static String decryptString(int first, int second) {
        int index = (first ^ 0x5D84) & 0xFFFF;
        String encoded = encodedStrings[index];
        String decoded = decodedStrings[index];
        if (decoded == null) {
            char[] chars = encoded.toCharArray();
            int seed, evenKey, oddKey;
            switch (chars[0] & 255) {
                case 0:
                    seed = 199;
                    break;
                case 1:
                    seed = 92;
                    break;
                case 2:
                    seed = 10;
                    break;
                case 3:
                    seed = 65;
                    break;
                case 4:
                    seed = 79;
                    break;
                case 5:
                    seed = 18;
                    break;
                case 6:
                    seed = 33;
                    break;
                case 7:
                    seed = 117;
                    break;
                case 8:
                    seed = 68;
                    break;
                case 9:
                    seed = 62;
                    break;
                case 10:
                    seed = 225;
                    break;
                case 11:
                    seed = 53;
                    break;
                case 12:
                    seed = 29;
                    break;
                case 13:
                    seed = 203;
                    break;
                case 14:
                    seed = 162;
                    break;
                case 15:
                    seed = 196;
                    break;
                case 16:
                    seed = 209;
                    break;
                case 17:
                    seed = 67;
                    break;
                case 18:
                    seed = 66;
                    break;
                case 19:
                    seed = 6;
                    break;
                case 20:
                    seed = 124;
                    break;
                case 21:
                    seed = 91;
                    break;
                case 22:
                    seed = 108;
                    break;
                case 23:
                    seed = 187;
                    break;
                case 24:
                    seed = 95;
                    break;
                case 25:
                    seed = 214;
                    break;
                case 26:
                    seed = 137;
                    break;
                case 27:
                    seed = 234;
                    break;
                case 28:
                    seed = 224;
                    break;
                case 29:
                    seed = 56;
                    break;
                case 30:
                    seed = 17;
                    break;
                case 31:
                    seed = 125;
                    break;
                case 32:
                    seed = 227;
                    break;
                case 33:
                    seed = 48;
                    break;
                case 34:
                    seed = 139;
                    break;
                case 35:
                    seed = 94;
                    break;
                case 36:
                    seed = 169;
                    break;
                case 37:
                    seed = 105;
                    break;
                case 38:
                    seed = 237;
                    break;
                case 39:
                    seed = 4;
                    break;
                case 40:
                    seed = 160;
                    break;
                case 41:
                    seed = 211;
                    break;
                case 42:
                    seed = 5;
                    break;
                case 43:
                    seed = 13;
                    break;
                case 44:
                    seed = 230;
                    break;
                case 45:
                    seed = 121;
                    break;
                case 46:
                    seed = 93;
                    break;
                case 47:
                    seed = 73;
                    break;
                case 48:
                    seed = 9;
                    break;
                case 49:
                    seed = 128;
                    break;
                case 50:
                    seed = 197;
                    break;
                case 51:
                    seed = 101;
                    break;
                case 52:
                    seed = 174;
                    break;
                case 53:
                    seed = 27;
                    break;
                case 54:
                    seed = 83;
                    break;
                case 55:
                    seed = 72;
                    break;
                case 56:
                    seed = 123;
                    break;
                case 57:
                    seed = 112;
                    break;
                case 58:
                    seed = 102;
                    break;
                case 59:
                    seed = 251;
                    break;
                case 60:
                    seed = 218;
                    break;
                case 61:
                    seed = 150;
                    break;
                case 62:
                    seed = 147;
                    break;
                case 63:
                    seed = 21;
                    break;
                case 64:
                    seed = 172;
                    break;
                case 65:
                    seed = 246;
                    break;
                case 66:
                    seed = 194;
                    break;
                case 67:
                    seed = 189;
                    break;
                case 68:
                    seed = 213;
                    break;
                case 69:
                    seed = 118;
                    break;
                case 70:
                    seed = 82;
                    break;
                case 71:
                    seed = 85;
                    break;
                case 72:
                    seed = 242;
                    break;
                case 73:
                    seed = 97;
                    break;
                case 74:
                    seed = 149;
                    break;
                case 75:
                    seed = 239;
                    break;
                case 76:
                    seed = 136;
                    break;
                case 77:
                    seed = 212;
                    break;
                case 78:
                    seed = 54;
                    break;
                case 79:
                    seed = 202;
                    break;
                case 80:
                    seed = 69;
                    break;
                case 81:
                    seed = 47;
                    break;
                case 82:
                    seed = 176;
                    break;
                case 83:
                    seed = 183;
                    break;
                case 84:
                    seed = 201;
                    break;
                case 85:
                    seed = 133;
                    break;
                case 86:
                    seed = 25;
                    break;
                case 87:
                    seed = 145;
                    break;
                case 88:
                    seed = 233;
                    break;
                case 89:
                    seed = 161;
                    break;
                case 90:
                    seed = 38;
                    break;
                case 91:
                    seed = 220;
                    break;
                case 92:
                    seed = 144;
                    break;
                case 93:
                    seed = 232;
                    break;
                case 94:
                    seed = 143;
                    break;
                case 95:
                    seed = 208;
                    break;
                case 96:
                    seed = 86;
                    break;
                case 97:
                    seed = 167;
                    break;
                case 98:
                    seed = 154;
                    break;
                case 99:
                    seed = 50;
                    break;
                case 100:
                    seed = 32;
                    break;
                case 101:
                    seed = 151;
                    break;
                case 102:
                    seed = 16;
                    break;
                case 103:
                    seed = 100;
                    break;
                case 104:
                    seed = 51;
                    break;
                case 105:
                    seed = 236;
                    break;
                case 106:
                    seed = 110;
                    break;
                case 107:
                    seed = 238;
                    break;
                case 108:
                    seed = 42;
                    break;
                case 109:
                    seed = 248;
                    break;
                case 110:
                    seed = 179;
                    break;
                case 111:
                    seed = 130;
                    break;
                case 112:
                    seed = 127;
                    break;
                case 113:
                    seed = 250;
                    break;
                case 114:
                    seed = 15;
                    break;
                case 115:
                    seed = 163;
                    break;
                case 116:
                    seed = 24;
                    break;
                case 117:
                    seed = 198;
                    break;
                case 118:
                    seed = 148;
                    break;
                case 119:
                    seed = 70;
                    break;
                case 120:
                    seed = 132;
                    break;
                case 121:
                    seed = 58;
                    break;
                case 122:
                    seed = 107;
                    break;
                case 123:
                    seed = 182;
                    break;
                case 124:
                    seed = 77;
                    break;
                case 125:
                    seed = 178;
                    break;
                case 126:
                    seed = 215;
                    break;
                case 127:
                    seed = 165;
                    break;
                case 128:
                    seed = 166;
                    break;
                case 129:
                    seed = 114;
                    break;
                case 130:
                    seed = 1;
                    break;
                case 131:
                    seed = 190;
                    break;
                case 132:
                    seed = 219;
                    break;
                case 133:
                    seed = 193;
                    break;
                case 134:
                    seed = 231;
                    break;
                case 135:
                    seed = 75;
                    break;
                case 136:
                    seed = 104;
                    break;
                case 137:
                    seed = 207;
                    break;
                case 138:
                    seed = 195;
                    break;
                case 139:
                    seed = 98;
                    break;
                case 140:
                    seed = 55;
                    break;
                case 141:
                    seed = 252;
                    break;
                case 142:
                    seed = 185;
                    break;
                case 143:
                    seed = 140;
                    break;
                case 144:
                    seed = 142;
                    break;
                case 145:
                    seed = 249;
                    break;
                case 146:
                    seed = 90;
                    break;
                case 147:
                    seed = 81;
                    break;
                case 148:
                    seed = 0;
                    break;
                case 149:
                    seed = 109;
                    break;
                case 150:
                    seed = 31;
                    break;
                case 151:
                    seed = 74;
                    break;
                case 152:
                    seed = 14;
                    break;
                case 153:
                    seed = 22;
                    break;
                case 154:
                    seed = 156;
                    break;
                case 155:
                    seed = 122;
                    break;
                case 156:
                    seed = 8;
                    break;
                case 157:
                    seed = 221;
                    break;
                case 158:
                    seed = 30;
                    break;
                case 159:
                    seed = 186;
                    break;
                case 160:
                    seed = 235;
                    break;
                case 161:
                    seed = 223;
                    break;
                case 162:
                    seed = 76;
                    break;
                case 163:
                    seed = 20;
                    break;
                case 164:
                    seed = 46;
                    break;
                case 165:
                    seed = 116;
                    break;
                case 166:
                    seed = 59;
                    break;
                case 167:
                    seed = 153;
                    break;
                case 168:
                    seed = 99;
                    break;
                case 169:
                    seed = 155;
                    break;
                case 170:
                    seed = 216;
                    break;
                case 171:
                    seed = 222;
                    break;
                case 172:
                    seed = 181;
                    break;
                case 173:
                    seed = 244;
                    break;
                case 174:
                    seed = 245;
                    break;
                case 175:
                    seed = 113;
                    break;
                case 176:
                    seed = 60;
                    break;
                case 177:
                    seed = 2;
                    break;
                case 178:
                    seed = 52;
                    break;
                case 179:
                    seed = 180;
                    break;
                case 180:
                    seed = 240;
                    break;
                case 181:
                    seed = 200;
                    break;
                case 182:
                    seed = 41;
                    break;
                case 183:
                    seed = 84;
                    break;
                case 184:
                    seed = 243;
                    break;
                case 185:
                    seed = 3;
                    break;
                case 186:
                    seed = 157;
                    break;
                case 187:
                    seed = 11;
                    break;
                case 188:
                    seed = 111;
                    break;
                case 189:
                    seed = 23;
                    break;
                case 190:
                    seed = 131;
                    break;
                case 191:
                    seed = 126;
                    break;
                case 192:
                    seed = 64;
                    break;
                case 193:
                    seed = 40;
                    break;
                case 194:
                    seed = 45;
                    break;
                case 195:
                    seed = 177;
                    break;
                case 196:
                    seed = 170;
                    break;
                case 197:
                    seed = 168;
                    break;
                case 198:
                    seed = 96;
                    break;
                case 199:
                    seed = 19;
                    break;
                case 200:
                    seed = 103;
                    break;
                case 201:
                    seed = 44;
                    break;
                case 202:
                    seed = 210;
                    break;
                case 203:
                    seed = 135;
                    break;
                case 204:
                    seed = 34;
                    break;
                case 205:
                    seed = 228;
                    break;
                case 206:
                    seed = 106;
                    break;
                case 207:
                    seed = 175;
                    break;
                case 208:
                    seed = 254;
                    break;
                case 209:
                    seed = 115;
                    break;
                case 210:
                    seed = 141;
                    break;
                case 211:
                    seed = 39;
                    break;
                case 212:
                    seed = 89;
                    break;
                case 213:
                    seed = 61;
                    break;
                case 214:
                    seed = 80;
                    break;
                case 215:
                    seed = 63;
                    break;
                case 216:
                    seed = 253;
                    break;
                case 217:
                    seed = 184;
                    break;
                case 218:
                    seed = 217;
                    break;
                case 219:
                    seed = 119;
                    break;
                case 220:
                    seed = 158;
                    break;
                case 221:
                    seed = 206;
                    break;
                case 222:
                    seed = 36;
                    break;
                case 223:
                    seed = 129;
                    break;
                case 224:
                    seed = 43;
                    break;
                case 225:
                    seed = 49;
                    break;
                case 226:
                    seed = 255;
                    break;
                case 227:
                    seed = 37;
                    break;
                case 228:
                    seed = 146;
                    break;
                case 229:
                    seed = 164;
                    break;
                case 230:
                    seed = 152;
                    break;
                case 231:
                    seed = 88;
                    break;
                case 232:
                    seed = 247;
                    break;
                case 233:
                    seed = 205;
                    break;
                case 234:
                    seed = 171;
                    break;
                case 235:
                    seed = 12;
                    break;
                case 236:
                    seed = 188;
                    break;
                case 237:
                    seed = 87;
                    break;
                case 238:
                    seed = 28;
                    break;
                case 239:
                    seed = 71;
                    break;
                case 240:
                    seed = 134;
                    break;
                case 241:
                    seed = 241;
                    break;
                case 242:
                    seed = 204;
                    break;
                case 243:
                    seed = 229;
                    break;
                case 244:
                    seed = 138;
                    break;
                case 245:
                    seed = 192;
                    break;
                case 246:
                    seed = 78;
                    break;
                case 247:
                    seed = 7;
                    break;
                case 248:
                    seed = 57;
                    break;
                case 249:
                    seed = 191;
                    break;
                case 250:
                    seed = 173;
                    break;
                case 251:
                    seed = 26;
                    break;
                case 252:
                    seed = 120;
                    break;
                case 253:
                    seed = 159;
                    break;
                case 254:
                    seed = 226;
                    break;
                default:
                    seed = 35;
            }
            evenKey = (second & 255) - seed;
            if (evenKey < 0) evenKey += 256;
            oddKey = ((second & 65535) >>> 8) - seed;
            if (oddKey < 0) oddKey += 256;
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] ^= evenKey;
                    evenKey = ((((evenKey >>> 3) | (evenKey << 5)) ^ chars[i]) & 255);
                } else {
                    chars[i] ^= oddKey;
                    oddKey = ((((oddKey << 5) | (oddKey >>> 3)) ^ chars[i]) & 255);
                }
            }
            decoded = new String(chars).intern();
            decodedStrings[index] = decoded;
        }
        return decoded;
    }

    // Builds the encoded string table from two length-prefixed, XOR-masked blocks.
    static {
        String[] strings = new String[181];
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u000f';
        int count = 0;
        int position = -1;
        boolean firstBlock = true;
        while (true) {
            int start = position + 1;
            char[] chars = data.substring(start, start + segmentLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 43;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ mask);
                charIndex++;
            } while (charIndex < chars.length);
            strings[count++] = new String(chars).intern();
            position = start + segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (!firstBlock) {
                break;
            }
            firstBlock = false;
            data = "";
            dataLength = "".length();
            segmentLength = '\u000b';
            position = -1;
        }
        encodedStrings = strings;
    }
}
