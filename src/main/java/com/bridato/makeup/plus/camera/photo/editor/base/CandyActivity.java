/*
 * Base screen for the camera app, with a set of empty hook methods that subclasses override. It
 * reads shared preferences first. On every resume it registers a receiver for removed storage
 * media and checks that the saved image folder still has room, offering dialogs to change the
 * folder. Remote config values are parsed in applyRemoteConfig and written to preferences in one
 * commit. That step may raise an update prompt before subclasses hear onRemoteDataReady. A folder
 * chosen through the system document picker (request 2488) or DirectoryChooserFragment ends in
 * onSavePathSet. In-app toasts wait in a queue behind the one on screen.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.elvaren.base.JPActivity;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.ui.DialogListener;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.HdrUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.home.HomeActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.NetworkSetup;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;
import com.bridato.makeup.plus.camera.photo.editor.ui.directory.DirectoryChooserConfig;
import com.bridato.makeup.plus.camera.photo.editor.ui.directory.DirectoryChooserFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.directory.SAFFileWriter;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CandyActivity extends JPActivity implements View.OnClickListener, DirectoryChooserFragment.OnFragmentInteractionListener, DialogListener {
    protected int layoutResId;
    protected ConstraintLayout toastLayout;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    private BaseDialog updateDialog;
    private CandyDialog storageDialog;
    private DirectoryChooserFragment directoryChooser;
    /**
     * Created on the first showToast call. It holds toasts that arrive while one is animating, and
     * each finished animation takes exactly one toast from it.
     */
    private ConcurrentLinkedQueue<Completable> toastQueue;
    /**
     * Set when a toast's subscribe runs and cleared when its animation set ends. While it is true,
     * showToast queues new toasts instead of starting them.
     */
    private boolean toastShowing;
    /**
     * When true, both fragment-showing checks report false, so the back key goes to the activity
     * even if a dialog or snackbar fragment is visible.
     */
    private boolean fragmentBlocked;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Blocks checkStoragePath from running again while a storage dialog is pending. It is cleared
     * when a check finds no problem or when the storage dialog is dismissed.
     */
    private boolean storageChecking = false;
    protected boolean remoteDataLoaded = false;
    protected boolean remoteConfigReady = false;
    /**
     * Compared with the installed versionCode to decide whether to prompt for an update. It is
     * overwritten by the remote "minimumVersion" value when that value can be read, and kept
     * otherwise.
     */
    private int minVersion = 50320;
    private CandyDialog googleUpdateDialog;
    /**
     * Stays -1 until the remote config supplies "firstCameraId". Subclasses read it to pick the
     * starting camera.
     */
    protected int firstCameraId = -1;
    protected boolean cacheAdmobEnabled = true;
    /**
     * Mirrors the "don't show again" checkbox in the update dialog. It is reset to false each time
     * that dialog lays out, and only read when the user presses the negative button.
     */
    private boolean dontShowUpdate = false;
    private BroadcastReceiver mediaReceiver = null;
    /**
     * Guards against registering mediaReceiver twice: set in registerMediaReceiver and cleared in
     * unregisterMediaReceiver.
     */
    private boolean receiverRegistered = false;

    public void onAfterCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened before initBase and the hooks run, because onPreferencesLoaded,
        // the cache flag below and later storage checks all read prefs or prefsEditor.
        prefs = getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The two literals are different strings, so this comparison is false. isNonLduBuild is
        // therefore set to true, and HDR support depends only on HdrUtil.
        AppSettings.isNonLduBuild = !"playStore".equals("ldu");
        AppSettings.isHdrEnabled = !"playStore".equals("ldu") && HdrUtil.isHdrSupported(this);
        // The base is initialised before onPreferencesLoaded, so subclass code in that hook sees
        // both prefs and the base setup in place.
        initBase(false);
        onPreferencesLoaded();

        refreshLayout();

        setPermissionDialogLayouts(R.layout.candy_dialog_permission, R.layout.candy_dialog_permission_item);
        try {
            // The flag is stored before the cache is cleared. If clearing throws, it is still not
            // retried on later launches; the cache is wiped at most once per install of this flag.
            if (prefs.getBoolean("clearCache2", false) == false) {
                prefs.edit().putBoolean("clearCache2", true).apply();
                clearCache(getApplicationContext());
            }

        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Deletes the app's whole cache directory, including the directory itself, through
     * deleteRecursive. Failures are only printed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: the children of a directory go first, because a directory must be empty
     * before delete succeeds. Returns true only if every entry, and the entry itself, was removed.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            // Stops at the first child that fails. Siblings already deleted stay deleted. For
            // example, with dir holding a.txt and sub/b.txt, if b.txt cannot be removed, a.txt may
            // already be gone while sub and dir remain, and the call returns false.
            for (int i = 0; i < children.length; i++) {
                boolean result = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (result == false) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        // A null argument, or a path that is neither a file nor a directory (for example one that
        // does not exist), gives false.
        return false;
    }

    public void onPermissionGranted() {

    }

    public void onMediaRemoved() {

    }

    public void onStorageReady() {
    }

    public void onSavePathSet(String decodedSavePath) {

    }

    public void onRemoteDataReady() {

    }

    public void onNetworkChanged() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout id is kept for subclasses. The toast layout is looked up after inflation, so
        // showToast can only work on screens whose layout includes R.id.layout_toast.
        this.layoutResId = layoutResID;
        super.setContentView(layoutResID);
        toastLayout = (ConstraintLayout) findViewById(R.id.layout_toast);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the subscriptions without disposing the container, so new ones can still be added
        // after the screen restarts.
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The storage checks run before onSettingsRefresh, so a subclass refresh sees any save
        // path already reset by the media receiver or dialogs.
        onResumeCheck();
        onSettingsRefresh();
    }

    // how long a screen change waits before the camera's controls come back, in ms
    protected long transitionDelay;
    private OrientationEventListener orientationListener;
    /**
     * Starts at -1, which matches no quarter turn, so the first valid sensor reading always
     * triggers onOrientationChanged.
     */
    private int deviceRotation = -1;

    /** Back on this screen from another one it started. */
    protected void onBackToCamera() {
    }

    /** The preferences are read (prefs is set). */
    protected void onPreferencesLoaded() {
    }

    /** Settings may have changed while this screen was away (permissions granted in the system's settings). */
    protected void onSettingsRefresh() {
    }

    /** Starts following the device's rotation: onOrientationChanged hears each quarter turn. */
    protected void startSensors() {
        // The listener is built once and reused, so repeated start/stop calls only enable and
        // disable the same instance.
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == ORIENTATION_UNKNOWN)
                        return;
                    // Rounds to the nearest quarter turn. For example, 44 gives (89)/90 = 0, so 0;
                    // 46 gives 91/90 = 1, so 90; 350 gives 395/90 = 4, then 4 % 4 = 0, so 0.
                    // Readings within 45 degrees of upright therefore count as 0.
                    int orientation = (degrees + 45) / 90 % 4 * 90;
                    if (orientation != deviceRotation) {
                        deviceRotation = orientation;
                        // The second argument is the opposite turn. For example, orientation 90
                        // gives (360 - 90) % 360 = 270, and 0 gives 0 rather than 360, thanks to
                        // the modulo.
                        CandyActivity.this.onOrientationChanged(orientation, (360 - orientation) % 360);
                    }
                }
            };
        }
        // On devices without a usable sensor the listener is never enabled, so
        // onOrientationChanged is never called.
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    protected void stopSensors() {
        if (orientationListener != null)
            orientationListener.disable();
    }

    /** The device turned: orientation in degrees (0, 90, 180, 270), rotation the turn that keeps icons upright. */
    protected void onOrientationChanged(int orientation, int rotation) {
    }

    /** Opens the home screen. */
    protected void startHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onPause() {
        // The receiver registered in onResume is removed here, so it only hears media events while
        // the screen is in the foreground.
        unregisterMediaReceiver();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish(), so the slide-out animation replaces
        // the default exit. Each start method below does the same with the slide-in pair.
        overridePendingTransition(R.anim.act_slide_out, R.anim.act_slide_out_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    protected void onDestroy() {
        // The chooser is only dismissed while it is still attached, and the reference is dropped
        // so the destroyed activity no longer holds it.
        if (directoryChooser != null && !directoryChooser.isDetached()) {
            directoryChooser.dismiss();
            directoryChooser = null;
        }
        // Releases images Glide holds in memory when the screen goes away.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

    protected void loadRemoteConfig() {
        // The fetch reports back through the two callbacks below, and both of them go on to apply
        // whatever config object NetworkSetup holds.
        NetworkSetup.getInstance().fetchRemoteConfig(
                result -> onRemoteConfigSuccess(result),
                error -> onRemoteConfigFailure(error));
    }

    private void onRemoteConfigSuccess(Void result) {
        // Only a successful fetch is marked as fetched and sets remoteConfigReady. The failure
        // path still applies values but leaves both unset.
        NetworkSetup.getInstance().markFetched();
        remoteConfigReady = true;
        if (NetworkSetup.getInstance().getRemoteConfig() != null)
            applyRemoteConfig(NetworkSetup.getInstance().getRemoteConfig());
    }

    private void onRemoteConfigFailure(Exception e) {
        // On failure, any config object NetworkSetup already holds is applied anyway, so stored
        // values and onRemoteDataReady still arrive.
        if (NetworkSetup.getInstance().getRemoteConfig() != null)
            applyRemoteConfig(NetworkSetup.getInstance().getRemoteConfig());
    }

    /**
     * Reads each remote key in its own try block, so a missing or unreadable value keeps the
     * default given on its variable instead of stopping the rest. Values go to AppSettings
     * statics, to fields, or to locals that are written to preferences in one commit near the end.
     * It then sets remoteDataLoaded and calls onRemoteDataReady.
     */
    private void applyRemoteConfig(FirebaseRemoteConfig config) {
        // getting result
        try {
            // The cast keeps only the low 32 bits of the long. On failure minVersion keeps its
            // previous value.
            minVersion = (int) config.getLong("minimumVersion");
        } catch (Exception ignored) {
        }
        boolean isSimil = false;
        try {
            isSimil = config.getBoolean("simil");
        } catch (Exception ignored) {
        }
        boolean similStop = false;
        try {
            similStop = config.getBoolean("similstop");
        } catch (Exception ignored) {
        }
        try {
            AppSettings.isNoah = config.getBoolean("isNoah");
        } catch (Exception ignored) {
        }
        try {
            cacheAdmobEnabled = config.getBoolean("enabledCacheAdmob");
        } catch (Exception ignored) {
        }
        int forceMinimumVersion = -1;
        try {
            forceMinimumVersion = (int) config.getLong("forceMinimumVersion");
        } catch (Exception ignored) {
        }
        try {
            AppSettings.isRateAlert = config.getBoolean("isRateAlert");
        } catch (Exception e) {
        }
        boolean preloadAdx = true;
        try {
            preloadAdx = config.getBoolean("preloadAdx");
        } catch (Exception e) {
        }

        String proposeNewFilter = null;
        try {
            proposeNewFilter = config.getString("proposeNewFilter");
        } catch (Exception ignored) {
        }

        //Server에서 FilterProposeTiming중 서버 Random에 대한 데이터를 받아와 저장함.
        String filterProposeRandom = null;
        try {
            filterProposeRandom = config.getString("filterProposeTimingWithRandom");
        } catch (Exception ignored) {
        }
        //Server에서 FilterProposeTiming중 서버 Swipe에 대한 데이터를 받아와 저장함.
        String filterProposeSwipe = null;
        try {
            filterProposeSwipe = config.getString("filterProposeTimingWithSwipe");
        } catch (Exception ignored) {
        }
        int storePreLoadCount = -1;
        try {
            storePreLoadCount = (int) config.getLong("storePremiumContentPreLoadCount");
        } catch (Exception ignored) {
        }
        int storeMoreLoadCount = -1;
        try {
            storeMoreLoadCount = (int) config.getLong("storePremiumContentMoreLoadCount");
        } catch (Exception ignored) {
        }

        int filterForceShowCount = 0;
        try {
            filterForceShowCount = (int) config.getLong("filterForceShowCount");
        } catch (Exception e) {
        }

        int premiumServerLoadCount = -1;
        try {
            premiumServerLoadCount = (int) config.getLong("premiumServerLoadCount");
        } catch (Exception e) {
        }

        int premiumServerLoadLowerLimit = -1;
        try {
            premiumServerLoadLowerLimit = (int) config.getLong("premiumServerLoadLowerLimit");
        } catch (Exception e) {
        }

        int premiumServerLoadMore = -1;
        try {
            premiumServerLoadMore = (int) config.getLong("premiumServerLoadMore");
        } catch (Exception e) {
        }

        try {
            AppSettings.picQuality = (int) config.getLong("picQuality");
        } catch (Exception e) {
        }

        try {
            AppSettings.isConShot = config.getBoolean("isConShot");
        } catch (Exception e) {
        }

        String firstFilter = null;
        try {
            firstFilter = config.getString("firstFilter");
        } catch (Exception ignored) {
        }

        try {
            AppSettings.albumGridAdType = (int) config.getLong("albumGridADType");
            // A value of 0 is replaced by 4, so the stored ad type is never 0 after a successful
            // read.
            if (AppSettings.albumGridAdType == 0) {
                AppSettings.albumGridAdType = 4;
            }
        } catch (Exception e) {
        }

        try {
            // Unlike most keys, a failed read does not keep the old value: it sets the section
            // count to 5.
            AppSettings.albumGridAdBySection = (int) config.getLong("albumGridADBySection");
        } catch (Exception e) {
            AppSettings.albumGridAdBySection = 5;
        }

        int filterAnimationGuideLimit = 0;
        try {
            filterAnimationGuideLimit = (int) config.getLong("filterAnimationGuideLimit");
        } catch (Exception ignored) {
        }

        boolean isFilterAdEvent = false;
        try {
            isFilterAdEvent = config.getBoolean("isFilterAdEvent");
        } catch (Exception ignored) {
        }

        String payment_event_url = "";

        String payment_event_banner = "";

        int candy_film_mini_event = 0;
        try {
            candy_film_mini_event = (int) config.getLong("candy_film_mini_event");
        } catch (Exception ignored) {
        }

        boolean isJuneBugEvent = false;
        try {
            isJuneBugEvent = config.getBoolean("juneBugEvent");
        } catch (Exception ignored) {
        }
        boolean snapkikEventDialog = false;
        try {
            snapkikEventDialog = config.getBoolean("snapkikEventDialog");
        } catch (Exception ignored) {
        }

        // version check for update
        int appver_local = 0;
        // Checks for an update: the prompt is only considered when the installed versionCode is
        // below minVersion and AppSettings.skipUpdateCheck is off.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appver_local = pInfo.versionCode;

            boolean ver_check = true;
            if (appver_local < minVersion && !AppSettings.skipUpdateCheck && !"playStore".equals("ldu") && prefs != null) {
                // A stored false means the user ticked "don't show again" earlier.
                ver_check = prefs.getBoolean("isShowRecommandUpdate", true);

                if (!ver_check) {
                    // An earlier opt-out only holds for the version the user saw. For example, if
                    // the user opted out when minVersion was 100, then 100 is stored; a new
                    // minVersion of 120 is greater, so the dialog shows again, while 100 stays
                    // silent.
                    int alastMinimumVersion = prefs.getInt("isLastMinimumVersion", 0);
                    if (alastMinimumVersion < minVersion) ver_check = true;

                }

                if (ver_check) {
                    showUpdateDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int adBoxType = 1;

        try {
            adBoxType = (int) config.getLong("adBoxType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int adGifVersion = 1;
        try {
            adGifVersion = (int) config.getLong("ad_gif_version");
            if (prefs != null) {
                // The stored gif version is read here, and the remote value is written back later
                // in the commit block.
                prefs.getInt("adGifVersion", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isShareAD = true;
        try {
            isShareAD = config.getBoolean("isShareAD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isShareAdOn = false;
        try {
            isShareAdOn = config.getBoolean("isShareAdOn");
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean onlyFrontBeauty = true;
        try {
            onlyFrontBeauty = config.getBoolean("onlyFrontBeauty");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int adTypeShowRatio = 50;
        try {
            adTypeShowRatio = (int) config.getLong("adTypeShowRatio");
        } catch (Exception e) {
        }

        int filterRandomPRatio = 50;
        try {
            filterRandomPRatio = (int) config.getLong("filterRandomPRatio");
        } catch (Exception e) {
        }

        int blueHawaiiEvent = -1;
        try {
            blueHawaiiEvent = (int) config.getLong("blueHawaiiEvent");
        } catch (Exception e) {
        }

        try {
            firstCameraId = (int) config.getLong("firstCameraId");
        } catch (Exception ignored) {
        }

        boolean isPreviewPicture = false;
        try {
            isPreviewPicture = config.getBoolean("isPreviewPicture");
        } catch (Exception e) {
        }

        try {
            AppSettings.previewPictureFadeTime = (int) config.getLong("previewPictureFadeTime");
        } catch (Exception e) {
        }

        boolean isYummyEvent = false;
        try {
            isYummyEvent = config.getBoolean("isYummyEvent");
        } catch (Exception e) {
        }

        boolean candycallNoti = false;
        try {
            candycallNoti = config.getBoolean("candycallNoti");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int candycallNotiVer = 0;
        try {
            candycallNotiVer = (int) config.getLong("candycallNotiVer");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int candycallImg = 0;
        try {
            candycallImg = (int) config.getLong("candycallImg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String stickerServer = null;
        try {
            stickerServer = config.getString("stickerServer");
        } catch (Exception ignored) {
        }

        try {
            payment_event_url = config.getString("payment_event_url");
        } catch (Exception ignored) {
        }

        try {
            payment_event_banner = config.getString("payment_event_banner");
        } catch (Exception ignored) {
        }

        int babygram_ad_percent = 0;
        try {
            babygram_ad_percent = (int) config.getLong("babygram_ad_percent");
        } catch (Exception ignored) {
        }

        int beauty_level = 2;
        try {
            beauty_level = (int) config.getLong("beauty_level");
        } catch (Exception ignored) {
        }

        int flash_bright = 50;
        try {
            flash_bright = (int) config.getLong("flash_bright");
        } catch (Exception ignored) {
        }

        boolean flash_save = true;
        try {
            flash_save = config.getBoolean("flash_save");
        } catch (Exception ignored) {
        }

        String ad_data = "";
        try {
            ad_data = config.getString("ad_data");
        } catch (Exception ignored) {
        }

        int main_feed_ad_index = 0;
        try {
            main_feed_ad_index = (int) config.getLong("main_feed_ad_index");
        } catch (Exception ignored) {
        }

        String home_feature = "";
        try {
            home_feature = config.getString("home_feature");
        } catch (Exception ignored) {
        }

        String home_curation_data = "";
        try {
            home_curation_data = config.getString("home_curation_data");
        } catch (Exception ignored) {
        }

        boolean is_enable_abs_guide = true;
        try {
            is_enable_abs_guide = config.getBoolean("is_enable_abs_guide");
        } catch (Exception ignored) {
        }

        String share_data = "";
        try {
            share_data = config.getString("share_data");
        } catch (Exception ignored) {
        }

        boolean is_fast_flash = false;
        try {
            is_fast_flash = config.getBoolean("is_fast_flash");
        } catch (Exception ignored) {
        }

        try {
            AppSettings.nativeBannerPreloadSize = (int) config.getLong("nativeBannerPreloadSize");
        } catch (Exception ignored) {
        }

        // apply result

        if (prefsEditor != null) {
            //forceMinimumVersion
            prefsEditor.putInt("forceMinimumVersion", forceMinimumVersion);
            //simil on/off
            prefsEditor.putBoolean("simil", isSimil);
            //similstop
            prefsEditor.putBoolean("similstop", similStop);

            // Every value read above is written through the shared editor. Nothing is saved until
            // the commit at the end of this block.
            prefsEditor.putBoolean("isPreloadAdx", preloadAdx);

            prefsEditor.putBoolean("enabledCacheAdmob", cacheAdmobEnabled);
            prefsEditor.putInt("blueHawaiiEvent", blueHawaiiEvent);
            prefsEditor.putInt("isPicQualityFromFirebase", AppSettings.picQuality);
            //filterForceShowCount
            prefsEditor.putInt("filterForceShowCount", filterForceShowCount);
            //NOTI
            prefsEditor.putBoolean("candycallNoti", candycallNoti);
            prefsEditor.putInt("candycallNotiVer", candycallNotiVer);
            prefsEditor.putInt("candycallImg", candycallImg);
            //Baby Gram AD
            prefsEditor.putInt("babygram_ad_percent", babygram_ad_percent);
            //NativeBanner size
            prefsEditor.putInt("nativeBannerPreloadSize", AppSettings.nativeBannerPreloadSize);
            // An empty or missing value stores null, and a null string in putString removes the
            // key, so a stale suggestion is cleared.
            if (proposeNewFilter != null && !proposeNewFilter.isEmpty())
                prefsEditor.putString("proposeNewFilter", proposeNewFilter);
            else {
                prefsEditor.putString("proposeNewFilter", null);
            }
            // The -1 defaults act as "not received": these counts are written only when the config
            // gave a value of 0 or more, so earlier stored counts survive a failed read.
            if (storePreLoadCount >= 0)
                prefsEditor.putInt("storePremiumContentPreLoadCount", storePreLoadCount);
            if (storeMoreLoadCount >= 0)
                prefsEditor.putInt("storePremiumContentMoreLoadCount", storeMoreLoadCount);

            // Empty timing strings leave the previously stored timings in place.
            if (filterProposeRandom != null && !filterProposeRandom.isEmpty())
                prefsEditor.putString("proposeTimingRandom", filterProposeRandom);
            if (filterProposeSwipe != null && !filterProposeSwipe.isEmpty())
                prefsEditor.putString("proposeTimingSwipe", filterProposeSwipe);
            //Remain minVersion
            prefsEditor.putInt("minVersion", minVersion);

            // An empty or unreadable firstFilter leaves the stored filter as it was.
            if (firstFilter != null && !firstFilter.equals(""))
                prefsEditor.putString("firstFilter", firstFilter);

            prefsEditor.putInt("adBoxType", adBoxType);

            if (premiumServerLoadCount >= 0)
                prefsEditor.putInt("premiumServerLoadCount", premiumServerLoadCount);
            if (premiumServerLoadLowerLimit >= 0)
                prefsEditor.putInt("premiumServerLoadLowerLimit", premiumServerLoadLowerLimit);
            if (premiumServerLoadMore >= 0)
                prefsEditor.putInt("premiumServerLoadMore", premiumServerLoadMore);

            prefsEditor.putInt("filterAnimationGuideLimit", filterAnimationGuideLimit);

            prefsEditor.putInt("adGifVersion", adGifVersion);
            prefsEditor.putBoolean("isShareAD", isShareAD);
            prefsEditor.putBoolean("isShareAdOn", isShareAdOn);
            prefsEditor.putBoolean("onlyFrontBeauty", onlyFrontBeauty);
            prefsEditor.putInt("adTypeShowRatio", adTypeShowRatio);

            prefsEditor.putBoolean("isFilterAdEvent", isFilterAdEvent);
            prefsEditor.putInt("filterRandomPRatio", filterRandomPRatio);

            // Written only when the key is absent, so once a value is stored, later configs no
            // longer change it.
            if (prefs != null && !prefs.contains("isPreviewPicture")) {
                prefsEditor.putBoolean("isPreviewPicture", isPreviewPicture);
            }
            prefsEditor.putInt("candy_film_mini_event", candy_film_mini_event);

            prefsEditor.putBoolean("isJuneBugEvent", isJuneBugEvent);

            prefsEditor.putBoolean("snapkikEventDialog", snapkikEventDialog);

            prefsEditor.putBoolean("isYummyEvent", isYummyEvent);

            prefsEditor.putString("stickerServer", stickerServer);

            prefsEditor.putString("paymentBannerUrl", payment_event_banner);

            prefsEditor.putString("paymentEventUrl", payment_event_url);

            prefsEditor.putInt("beauty_level", beauty_level);

            prefsEditor.putInt("flash_bright", flash_bright);

            prefsEditor.putBoolean("flash_save", flash_save);

            prefsEditor.putString("ad_data", ad_data);

            prefsEditor.putInt("pref_main_feed_ad_index", main_feed_ad_index);

            prefsEditor.putString("pref_home_feature", home_feature);

            prefsEditor.putString("pref_home_curation_data", home_curation_data);

            prefsEditor.putBoolean("is_enable_abs_guide", is_enable_abs_guide);

            prefsEditor.putString("pref_share_data", share_data);

            prefsEditor.putBoolean("pref_is_fast_flash", is_fast_flash);

            // commit writes synchronously, so every value is stored before remoteDataLoaded is set
            // and onRemoteDataReady runs.
            prefsEditor.commit();
        }

        Logger.e("getRemoteData serverdata end " + minVersion + " - " + appver_local + " " + similStop + " ad_data - " + ad_data);

        remoteDataLoaded = true;
        onRemoteDataReady();
    }

    private void showUpdateDialog() {
        // The positive button counts the prompt in the rate preferences and opens the app's store
        // page. The negative button may remember an opt-out.
        BaseDialog.ResultListener rl = new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog dialog) {
                int count = 0;
                // The counter is read and then incremented by one. For example, 2 stored becomes
                // 3, and a missing value becomes 1.
                if (prefs != null)
                    count = prefs.getInt("mRateInitCount", 0);

                if (prefsEditor != null) {
                    prefsEditor.putBoolean("mIsRate", true);
                    prefsEditor.putInt("mRateInitCount", count + 1);
                    prefsEditor.apply();
                }

                if (updateDialog != null)
                    updateDialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // One store build opens a specific store app through its launch intent and
                // collaboration extras. Every other build opens a market details link for this
                // package.
                if (AppSettings.isTStore) {
                    intent = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction("COLLAB_ACTION");
                    intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/PRODUCT_ID/0".getBytes());
                    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                } else
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                startActivity(intent);
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                // The opt-out and the minVersion it applies to are saved only when the checkbox is
                // ticked. A plain cancel shows the prompt again on the next config load.
                if (prefsEditor != null && dontShowUpdate == true) {
                    prefsEditor.putBoolean("isShowRecommandUpdate", false);
                    prefsEditor.putInt("isLastMinimumVersion", minVersion);
                    prefsEditor.apply();
                }
                dialog.dismiss();
            }
        };

        // A CandyDialog subclass that adds the "don't show again" checkbox and adjusts fonts and
        // spacing for the custom update layout.
        updateDialog = new CandyDialog(this, getString(R.string.plz_update), rl) {
            @Override
            protected void onInitLayout() {
                super.onInitLayout();

                final View btnDontShowAgain = ly_dialog.findViewById(R.id.btn_dont_show_again);
                final ImageView ivDontShowAgain = (ImageView) ly_dialog.findViewById(R.id.iv_dont_show_again);
                final Drawable drawableDontShowAgainUnselected = CandyActivity.this.getResources().getDrawable(R.drawable.pic_ic_cb);
                final Drawable drawableDontShowAgainSelected = CandyActivity.this.getResources().getDrawable(R.drawable.pic_ic_cb_sel);

                ivDontShowAgain.setImageDrawable(drawableDontShowAgainUnselected);
                // Each layout starts unticked, so an opt-out from an earlier dialog instance does
                // not carry over to this one.
                dontShowUpdate = false;

                btnDontShowAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ivDontShowAgain != null) {
                            // The check state is held by which of the two drawable objects is
                            // shown, compared by reference. This toggles between them and keeps
                            // dontShowUpdate in step.
                            if (ivDontShowAgain.getDrawable() == drawableDontShowAgainUnselected) {
                                ivDontShowAgain.setImageDrawable(drawableDontShowAgainSelected);
                                dontShowUpdate = true;
                            } else if (ivDontShowAgain.getDrawable() == drawableDontShowAgainSelected) {
                                ivDontShowAgain.setImageDrawable(drawableDontShowAgainUnselected);
                                dontShowUpdate = false;
                            }
                        }
                    }
                });

                if (ly_dialog != null) {
                    // The dialog height is fixed to the app's content height plus its button
                    // height.
                    ly_dialog.getLayoutParams().height = AppSettings.dialogContentHeight + AppSettings.dialogButtonHeight;
                }
            }

            @Override
            protected void resizeCustomResizeLayout(View v) {
                TextView tv_dont_show_again = (TextView) v.findViewById(R.id.tv_dont_show_again);
                TextView tv_title = (TextView) ly_dialog.findViewById(R.id.tv_title);
                TextView tv_positive = (TextView) ly_dialog.findViewById(R.id.btn_posi);
                TextView tv_negative = (TextView) ly_dialog.findViewById(R.id.btn_nega);

                mDisHelper.applyTypeface(CandyActivity.this.getAppTypeface(), R.dimen.custom_dialog_rate_btn_again_text_size, tv_dont_show_again);
                mDisHelper.applyTypeface(CandyActivity.this.getAppTypeface(), R.dimen.custom_dialog_rate_btn_posi_text_size, tv_positive, tv_negative);
                if (AppSettings.useAppTypeface)
                    mDisHelper.applyTypeface(CandyActivity.this.getAppTypeface(), R.dimen.custom_dialog_rate_btn_title_text_size, tv_title);
                else
                    mDisHelper.applyTypeface(DeviceUtil.getDefaultTypeface(CandyActivity.this), R.dimen.custom_dialog_rate_btn_title_text_size, tv_title);

                int space_left = (int) mDisHelper.dimenToScaledPx(R.dimen.custom_dialog_rate_btn_again_space_left);

                // The same left spacing is used as padding on the checkbox row and as the margin
                // of its label.
                ConstraintLayout btnDontShowAgain = (ConstraintLayout) ly_dialog.findViewById(R.id.btn_dont_show_again);
                btnDontShowAgain.setPadding(space_left, btnDontShowAgain.getPaddingTop(), btnDontShowAgain.getPaddingRight(), btnDontShowAgain.getPaddingBottom());

                ViewGroup.MarginLayoutParams para;
                para = (ViewGroup.MarginLayoutParams) tv_dont_show_again.getLayoutParams();
                para.leftMargin = space_left;
                tv_dont_show_again.setLayoutParams(para);

                ViewGroup buttonWrapper = (ViewGroup) v.findViewById(R.id.ly_button_wrapper);
                ViewGroup.LayoutParams layoutParams = buttonWrapper.getLayoutParams();
                // The button row is set to 80 dp, scaled by the dialog's display helper.
                layoutParams.height = mDisHelper.dpIntToScaledPx(80);

                para = (ConstraintLayout.LayoutParams) tv_title.getLayoutParams();
                para.bottomMargin = mDisHelper.dpIntToScaledPx(4);

                // Margins are removed so the dialog body fills the height set in onInitLayout.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ly_dialog.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                ly_dialog.setLayoutParams(lp);
            }
        };
        // The layout, type and button labels are set before show, so onInitLayout and the resize
        // step see the custom layout.
        updateDialog.setLayoutView(R.layout.custom_dialog_update);
        updateDialog.setDialogType(BaseDialog.DialogType.CUSTOM);
        updateDialog.setAlertButtonPosi(R.string.update);
        updateDialog.setAlertButtonNega(R.string.cancel);
        updateDialog.show();
    }

    @Override
    public void refreshLayout() {
        // Has the shared CameraLayoutManager recompute layout sizes for this screen.
        CameraLayoutManager.getInstance2(this).refreshLayout();
    }

    private void onResumeCheck() {
        // Registers only if the receiver is not already registered, since onPause removes it
        // before each resume.
        if (!receiverRegistered)
            registerMediaReceiver();

        checkStoragePath();
    }

    public void openDirectoryChooser() {
        // Android 5.0 and newer use the document picker, whose result returns to onActivityResult
        // as request 2488. Android 4.4 does nothing. Older versions use DirectoryChooserFragment,
        // whose callbacks are onSelectDirectory and the cancel methods below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SAFFileWriter.getInstance(this).show(2488);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // do nothing
        } else {
            directoryChooser = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder().newDirectoryName("CandyCam").allowReadOnlyDirectory(false).allowNewDirectoryNameModification(true).build(), this);
            directoryChooser.show(getSupportFragmentManager(), null);
        }
    }

    @SuppressLint("NewApi")
    private void checkStoragePath() {
        // Prevents a second check from stacking dialogs while the first one's dialog is still up.
        if (storageChecking)
            return;

        String savePath = "";
        if (prefs != null)
            savePath = prefs.getString("imageSavePath", "");

        // An earlier storage dialog is closed first, so at most one is tracked in storageDialog.
        if (storageDialog != null && storageDialog.isShowing()) {
            storageDialog.dismiss();
            storageDialog = null;
        }

        // With no custom save path nothing is checked, and storageChecking keeps whatever value it
        // had.
        if (!savePath.isEmpty()) {
            Uri pathUri = Uri.parse(savePath);
            storageChecking = true;
            Logger.e("nilo check storage " + pathUri);
            boolean isNSAvailable = StorageUtils.isInternalStorageAvailable();
            boolean isNSExternalAvailable = StorageUtils.isExternalStorageAvailable(this);

            Logger.e("nilo check storage2 " + isNSAvailable + " " + isNSExternalAvailable + " " + StorageUtils.isDocumentUri(pathUri));

            // For a document URI the volume name comes before the ':' in its document id.
            // "primary" is judged by internal storage; any other volume is judged by external
            // storage.
            if (StorageUtils.isDocumentUri(pathUri)) {
                String[] split = DocumentsContract.getDocumentId(pathUri).split(":");
                Logger.e("nilo check storage3 " + split[0]);

                if ("primary".equalsIgnoreCase(split[0])) {
                    // Internal storage is short of space: if external storage has room, offer to
                    // change folders, otherwise ask the user to free space.
                    if (!isNSAvailable) {
                        if (isNSExternalAvailable) {
                            Logger.e("nilo check storage4 ");
                            showNoSpaceDialog();
                        } else {
                            Logger.e("nilo check storage4-1 ");
                            showClearStorageDialog();
                        }
                    } else {
                        storageChecking = false;
                    }
                } else {
                    // For another volume with no external room: offer a move when internal storage
                    // has room, otherwise ask the user to free space.
                    if (!isNSExternalAvailable) {
                        if (isNSAvailable) {
                            Logger.e("nilo check storage5 ");
                            showMoveToExternalDialog();
                        } else {
                            Logger.e("nilo check storage6 ");
                            showClearStorageDialog();
                        }
                    } else {
                        storageChecking = false;
                    }
                }
            } else {
                // A plain file path counts as external when it contains the external storage root;
                // any other path is judged as internal.
                String extPath = StorageUtils.getExternalStoragePath(this);
                if (extPath != null && !extPath.isEmpty() && savePath.contains(extPath)) {
                    if (!isNSExternalAvailable) {
                        if (isNSAvailable) {
                            Logger.e("nilo check storage7 ");
                            showMoveToExternalDialog();
                        } else {
                            Logger.e("nilo check storage8 ");
                            showClearStorageDialog();
                        }
                    } else {
                        storageChecking = false;
                    }
                } else {
                    // When no rule is broken, storageChecking is cleared here, since no dialog
                    // will clear it.
                    if (!isNSAvailable) {
                        if (isNSExternalAvailable) {
                            Logger.e("nilo check storage9 ");
                            showNoSpaceDialog();
                        } else {
                            Logger.e("nilo check storage10 ");
                            showClearStorageDialog();
                        }
                    } else {
                        storageChecking = false;
                    }
                }
            }
        }
    }

    private void showNoSpaceDialog() {
        // The positive button opens the same folder chooser as openDirectoryChooser. The negative
        // button only closes the dialog.
        storageDialog = new CandyDialog(this, "", "저장공간이 부족합니다.\n외장메모리로 경로를 변경해주세요.", new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SAFFileWriter.getInstance(CandyActivity.this).show(2488);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // do nothing
                } else {
                    DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                            .newDirectoryName("CandyCam")
                            .allowReadOnlyDirectory(false)
                            .allowNewDirectoryNameModification(true)
                            .build();

                    directoryChooser = DirectoryChooserFragment.newInstance(config, CandyActivity.this);
                    directoryChooser.show(getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                storageDialog.dismiss();
            }
        });
        // Every storage dialog clears storageChecking when dismissed, so the next resume checks
        // the folder again.
        storageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                storageChecking = false;
            }
        });
        storageDialog.show();
    }

    private void showMoveToExternalDialog() {
        // Moves saving back to the last non-external folder the user picked (recentSavePath), or
        // to the default photo folder, and tells the subclass through onSavePathSet.
        storageDialog = new CandyDialog(this, "", getString(R.string.move_to_external_alert), new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog dialog) {
                if (prefs != null) {
                    AppSettings.videoDirectory = prefs.getString("recentSavePath", AppSettings.photoFolderPath);
                    if (prefsEditor != null) {
                        prefsEditor.putString("imageSavePath", AppSettings.videoDirectory);
                        // commit rather than apply, so the new path is stored before onSavePathSet
                        // runs.
                        prefsEditor.commit();
                    }
                    onSavePathSet(AppSettings.videoDirectory);
                }
                storageDialog.dismiss();
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                storageDialog.dismiss();
            }
        });
        storageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                storageChecking = false;
            }
        });
        storageDialog.show();
    }

    private void showClearStorageDialog() {
        // Only informs: both buttons just dismiss, which lets the next resume check again.
        storageDialog = new CandyDialog(this, "", getString(R.string.clear_storage_alert), new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog dialog) {
                storageDialog.dismiss();
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                storageDialog.dismiss();
            }
        });
        storageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                storageChecking = false;
            }
        });
        storageDialog.show();
    }

    /**
     * Tests write access by creating a ".check" entry in the folder and deleting it. Any exception
     * on the way gives false.
     */
    private boolean canWriteToDirectory(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (path.contains("content://")) {
                try {
                    DocumentFile documentDirectory = SAFFileWriter.getInstance(this).getAppDirectory(path);
                    DocumentFile testDelete= SAFFileWriter.getInstance(this).createFile(documentDirectory,".check","text/plain");
                    testDelete.delete();
                }catch (Exception e){
                    Logger.e("SAFileWriter e: " + e.getLocalizedMessage());
                    return false;
                }
                return true;
            } else {
                FileOutputStream os = null;
                try {
                    File checkFile = new File(path,".check");
                    os = new FileOutputStream(checkFile);
                    checkFile.delete();
                } catch (Exception ex) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                return true;
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On Android 4.4 no folder is ever accepted, which matches openDirectoryChooser
            // offering no picker there.
            return false;
        } else {
            FileOutputStream os = null;
            try {
                File checkFile = new File(path,".check");
                os = new FileOutputStream(checkFile);
                checkFile.delete();
            } catch (Exception ex) {
                return false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return true;
        }
    }

    private void registerMediaReceiver() {
        // When storage media is removed, bad-removed or ejected, a custom save path falls back to
        // the default photo folder and the subclass is told through onMediaRemoved.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                    if (prefs != null) {
                        String currentPath = prefs.getString("imageSavePath", "");
                        // Nothing is reset when the path is empty or already the default, so
                        // onMediaRemoved only fires when the folder actually changes.
                        if (!(currentPath.isEmpty() || currentPath.equalsIgnoreCase(AppSettings.photoFolderPath))) {
                            AppSettings.videoDirectory = AppSettings.photoFolderPath;
                            if (prefsEditor != null) {
                                prefsEditor.putString("imageSavePath", AppSettings.photoFolderPath);
                                prefsEditor.apply();
                            }
                            onMediaRemoved();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file data URI, so the filter must name the "file" scheme or
        // these actions are not delivered.
        filter.addDataScheme("file");

        registerReceiver(mediaReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterMediaReceiver() {
        if (receiverRegistered) {
            // Unregistering only when registered avoids the IllegalArgumentException that
            // unregisterReceiver throws for an unknown receiver.
            unregisterReceiver(mediaReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onBackToCamera runs for every returning result, before the request code is checked.
        onBackToCamera();
        // 2488 is the request code used by SAFFileWriter.show in this class.
        if (requestCode == 2488) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.e("nilo 1");
                    try {
                        Uri treeUri = data.getData();
                        // The persistable grant keeps access to the chosen tree after restart.
                        // Only the read and write bits the picker granted are taken.
                        this.grantUriPermission(this.getPackageName(), treeUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    } catch (Exception e) {
                        Logger.e("casey e : " + e.getLocalizedMessage());
                    }
                    Uri uri = SAFFileWriter.getInstance(this).handleResult(requestCode, resultCode, data);
                    if (uri != null) {
                        if (StorageUtils.isDocumentUri(uri)) {
                            String[] split = DocumentsContract.getDocumentId(uri).split(":");
                            String originPath = StorageUtils.getPathFromUri(this, uri);
                            String savePath;
                            String uriPath = uri.toString();
                            // On the primary volume the resolved file path is stored; on any other
                            // volume the content URI string is stored, which canWriteToDirectory
                            // then tests through the document API.
                            if ("primary".equalsIgnoreCase(split[0])) {
                                savePath = originPath;
                            } else {
                                savePath = uriPath;
                            }
                            if (canWriteToDirectory(savePath)) {
                                Logger.e("nilo 8 " + originPath + " / " + savePath);
                                AppSettings.videoDirectory = savePath;
                                if (prefsEditor != null) {
                                    prefsEditor.putString("imageSavePath", savePath);
                                    prefsEditor.commit();
                                }
                                // Folders not on external storage are also kept as recentSavePath,
                                // which showMoveToExternalDialog restores later.
                                if (!StorageUtils.isPathOnExternal(this, savePath)) {
                                    if (prefsEditor != null) {
                                        prefsEditor.putString("recentSavePath", savePath);
                                        prefsEditor.commit();
                                    }
                                }
                                // The subclass receives the resolved file path, which may differ
                                // from the stored value when the folder is on a non-primary
                                // volume.
                                onSavePathSet(originPath);
                            } else {
                                showToast(true, "해당 경로는 이용할 수 없습니다.");
                            }
                            // Re-checks space right away, so a newly chosen folder that is short
                            // of room raises its dialog at once.
                            checkStoragePath();
                        }
                    }
                }
            } else {
                // On cancel, the default folder is used only when no custom path is stored. A
                // custom path stays, though videoDirectory is not reloaded from preferences here.
                boolean setDefault = true;
                if (prefs != null) {
                    String currentPath = prefs.getString("imageSavePath", "");
                    if (!currentPath.isEmpty() && !currentPath.equalsIgnoreCase(AppSettings.photoFolderPath)) {
                        setDefault = false;
                    }
                }
                if (setDefault)
                    AppSettings.videoDirectory = AppSettings.photoFolderPath;
                onSavePathSet(AppSettings.videoDirectory);
            }
        }
    }

    @Override
    public void onSelectDirectory(String path) {
        String decodedPath = path;
        if (decodedPath == null)
            return;

        // A null path is ignored above, and the chooser is left open in that case.
        AppSettings.videoDirectory = decodedPath;
        directoryChooser.dismiss();
        if (prefsEditor != null) {
            prefsEditor.putString("imageSavePath", decodedPath);
            prefsEditor.apply();
        }

        onSavePathSet(AppSettings.videoDirectory);
    }

    @Override
    public void onCancelChooser() {
        // Both cancel callbacks close the chooser and report null, so subclasses must accept
        // onSavePathSet(null).
        directoryChooser.dismiss();
        onSavePathSet(null);
    }

    @Override
    public void CancelListener() {
        directoryChooser.dismiss();
        onSavePathSet(null);
    }

    @Override
    public void LoadingListener() {
    }

    protected void showToast(boolean isError, String message) {
        // Screens whose layout lacks the toast view log an error and show nothing.
        if (toastLayout == null) {
            Logger.e("showToast error, need include toast layout");
            return;
        }

        if (toastQueue == null)
            toastQueue = new ConcurrentLinkedQueue<>();

        // The first toast starts at once; later ones wait in toastQueue until the animation end
        // listener starts them.
        if (!toastShowing)
            createToastObservable(isError, message).subscribe();
        else
            toastQueue.offer(createToastObservable(isError, message));
    }

    private Completable createToastObservable(boolean isError, String message) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                // Marks a toast as showing before posting the animation, so calls made in between
                // are queued.
                toastShowing = true;
                // default visibility is invisible
                if (toastLayout.getVisibility() == View.GONE)
                    toastLayout.setVisibility(View.INVISIBLE);

                // change toast background res for error
                View v = toastLayout.findViewById(R.id.toast_background);
                if (v != null)
                    v.setBackgroundResource(isError ? R.drawable.toast_error : R.drawable.toast_info);
                // set toast message
                TextView tv = (TextView) toastLayout.findViewById(R.id.toast_tv);
                if (tv != null)
                    tv.setText(message);

                // start animation on post
                toastLayout.post(() -> startAnimation());
            }

            private void startAnimation() {
                if (toastLayout != null) {
                    toastLayout.setVisibility(View.VISIBLE);

                    ConstraintSet set = new ConstraintSet();
                    // The fade-in starts from the current alpha and lasts 250 ms. The fade-out
                    // waits 1500 ms, then lasts 250 ms, so one toast takes about 2 seconds in all.
                    ValueAnimator animator1 = ValueAnimator.ofFloat(toastLayout.getAlpha(), 1.0f);
                    animator1.setDuration(250);
                    animator1.addUpdateListener(animation -> applyFadeIn(set, animation));

                    ValueAnimator animator2 = ValueAnimator.ofFloat(1.0F, 0.0F);
                    animator2.setDuration(250);
                    animator2.setStartDelay(1500);
                    animator2.addUpdateListener(animation -> applyFadeOut(set, animation));

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // When the pair ends the flag is cleared and the next queued toast, if
                            // any, is started. That keeps toasts showing one after another.
                            toastShowing = false;
                            if (toastQueue != null && !toastQueue.isEmpty())
                                toastQueue.poll().subscribe();
                        }
                    });
                    animatorSet.playSequentially(animator1, animator2);
                    animatorSet.start();
                }
            }

            private void applyFadeIn(ConstraintSet set, ValueAnimator value) {
                // Alpha is set through a ConstraintSet on the parent, so it only changes when the
                // toast sits directly in a ConstraintLayout.
                if (toastLayout != null
                        && toastLayout.getParent() != null
                        && toastLayout.getParent() instanceof ConstraintLayout) {
                    float alpha = (float) value.getAnimatedValue();
                    set.clone((ConstraintLayout) toastLayout.getParent());
                    set.setAlpha(toastLayout.getId(), alpha);
                    set.applyTo((ConstraintLayout) toastLayout.getParent());
                }
            }

            private void applyFadeOut(ConstraintSet set, ValueAnimator value) {
                if (toastLayout != null
                        && toastLayout.getParent() != null
                        && toastLayout.getParent() instanceof ConstraintLayout) {
                    float alpha = (float) value.getAnimatedValue();
                    set.clone((ConstraintLayout) toastLayout.getParent());
                    set.setAlpha(toastLayout.getId(), alpha);
                    set.applyTo((ConstraintLayout) toastLayout.getParent());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** A prompt or dialog that shows takes the back key, as its own buttons close it. */
    @Override
    public void onBackPressed() {
        // The snackbar fragment takes the back key before the dialog fragment. Only when neither
        // is showing, or fragmentBlocked is set, does the activity handle it.
        if (isSnackbarFragmentShowing())
            getSnackbarFragment().onBackPressed();
        else if (isDialogFragmentShowing())
            getDialogFragment().onBackPressed();
        else
            super.onBackPressed();
    }

    public void setFragmentBlocked(boolean blocked) {
        this.fragmentBlocked = blocked;
    }

    /**
     * Whether a background job may start now (the auto beauty gate before face detection); no
     * condition of this app holds it back.
     */
    public boolean checkAvailable(boolean showDialog, boolean forFaceDetection) {
        return true;
    }

    public boolean isDialogFragmentShowing() {
        // The fragment counts as showing only if it exists, is not hidden, and fragments are not
        // blocked.
        return getDialogFragment() != null && !getDialogFragment().isHidden() && !fragmentBlocked;
    }

    public boolean isSnackbarFragmentShowing() {
        return getSnackbarFragment() != null && !getSnackbarFragment().isHidden() && !fragmentBlocked;
    }

    public CandyDialogFragment getDialogFragment() {
        return (CandyDialogFragment) getSupportFragmentManager().findFragmentByTag(CandyDialogFragment.TAG);
    }

    public CandySnackbarFragment getSnackbarFragment() {
        return (CandySnackbarFragment) getSupportFragmentManager().findFragmentByTag(CandySnackbarFragment.TAG);
    }

    @Override
    protected void showGoogleUpdateDialog(boolean show) {
        // `show` selects between two message strings; the buttons are the same either way.
        int msg = show ? R.string.plese_update_google_func : R.string.plese_update_google;

        googleUpdateDialog = new CandyDialog(this, getString(msg), new BaseDialog.ResultListener() {

            @Override
            public void onResultPositive(BaseDialog dialog) {
                // Positive runs its callback before dismissing. Negative dismisses first and then
                // calls back.
                onGoogleUpdatePositive();
                if (googleUpdateDialog != null) {
                    googleUpdateDialog.dismiss();
                }
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                if (googleUpdateDialog != null) {
                    googleUpdateDialog.dismiss();
                }
                onGoogleUpdateNegative();
            }
        });
        googleUpdateDialog.setDialogType(BaseDialog.DialogType.CUSTOM);
        googleUpdateDialog.setCustomType(CandyDialog.CustomType.CANDY_INDUCE.toString());
        // Dismissing without a button (back key or outside touch) goes to onGoogleUpdateCancel,
        // not to the negative callback.
        googleUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (googleUpdateDialog != null) {
                    googleUpdateDialog.dismiss();
                }
                onGoogleUpdateCancel();
            }
        });
        googleUpdateDialog.setAlertButtonPosi(R.string.update);
        googleUpdateDialog.setAlertButtonNega(R.string.later);
        googleUpdateDialog.setCautionIcon(R.drawable.alert_ic_caution);
        googleUpdateDialog.show();
    }

    @Override
    protected void onBaseInitialized() {
        super.onBaseInitialized();
        // onAfterCreate runs only after the base class reports it is initialised, not during
        // onCreate.
        onAfterCreate();
    }
}
