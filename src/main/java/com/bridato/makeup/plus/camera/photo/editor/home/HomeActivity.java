/*
 * Runs the home screen. At creation it copies stored preferences into static AppSettings fields,
 * requests basic network permissions, and then either opens the camera at once or inflates the
 * home layout. initUi then shows the privacy consent fragment or runs the startup sequence, adds
 * the home UI fragment and starts an in-app update check through the Play Core update API.
 * HomeNavigator actions first check storage or camera permissions. When a request is needed they
 * save their arguments in the pending fields under a request code, and onPermissionResult replays
 * them. Back presses, results from launched screens and settings changes go to whichever fragment
 * is found by its tag.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.google.ads.consent.ConsentStatus;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.elvaren.base.JPActivity;
import com.elvaren.base.PermissionDialog;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.eugdpr.ConsentHelper;
import com.elvaren.base.eugdpr.GdprConsent;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.elvaren.android.sticker.manager.StickerManager;
import com.makeup.editor.AdsUtil;
import com.makeup.editor.other.MainClass;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents;
import com.bridato.makeup.plus.camera.photo.editor.camera.CandyEUGDPRFragment;
import com.bridato.makeup.plus.camera.photo.editor.camera.setting.FragmentSetting;
import com.bridato.makeup.plus.camera.photo.editor.camera.setting.SettingCallback;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.image.EditorManager;
import com.bridato.makeup.plus.camera.photo.editor.util.PrepareStackNextEvent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class HomeActivity extends CandyActivity
        implements SettingCallback, HomeNavigator {

    // ---- Member Variables ----
    private String pendingItemName = "";
    /**
     * Together with pendingItemName, pendingCameraFlag and pendingShowFlag, this holds the
     * arguments of the action a permission request interrupted, so onPermissionResult can call
     * that action again with them. Here -1 means no filter was chosen, as passed by setLoading.
     */
    private int pendingFilterIndex = -1;
    private boolean pendingCameraFlag = false;

    /**
     * Read from the isStartAtCamera preference in showClearStorageDialog and only consulted in
     * onCreate. onStateChanged updates it, but a new value matters only for the next creation,
     * which reads the stored preference again.
     */
    private boolean startAtCamera = false;
    /**
     * Set when a permission request goes out. Every permission-gated action returns at once while
     * it is set, so repeated taps cannot stack requests. Both permission result callbacks clear
     * it.
     */
    private boolean permissionRequested = false;
    private boolean pendingShowFlag = false;

    /**
     * Built in onCreate and supplies the Single sources used to save the preview and
     * start-at-camera flags and to build the contact intent.
     */
    private HomeRepository homePresenter;
    /**
     * True when onCreate skipped setContentView to open the camera first. The 1000 result in
     * onActivityResult then inflates activity_home, and initUi resets it when it adds the home
     * fragment.
     */
    private boolean contentViewPending = false;

    /**
     * Created in onCreate and handed to the PrepareStackNextEvent that unregisterMediaReceiver
     * posts at the end of startup.
     */
    private Stack<Runnable> pendingRunnables;
    /**
     * Collects the subscriptions of the three Single calls. Clearing it in onDestroy disposes
     * them, so later results do not reach a destroyed activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private PermissionDialog permissionDialog;
    private AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;
    /**
     * Kept as a single instance so the exact object registered in initUi can be unregistered in
     * onDestroy.
     */
    private final InstallStateUpdatedListener installStateListener = state -> onInstallState(state);
    /**
     * The manager the listener was registered on. It is kept apart from appUpdateManager because
     * showUpdateDialog replaces that field on every call, for example after a failed update flow,
     * and onDestroy must unregister from the same instance.
     */
    private AppUpdateManager listenerUpdateManager;


    // ---- Activity Lifecycle ----

    @Override
    protected void onCreate(Bundle bundle) {

        AdsUtil.start(this);
        super.onCreate(bundle);

        String[] requiredPermissions = {
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.WAKE_LOCK"
        };

        // When every permission is already granted, remote config loads now. Otherwise
        // loadRemoteConfig runs later, when request code 10 reaches onPermissionResult.
        JPActivity.PermissionResult permissionResult = checkOrRequestPermissions(requiredPermissions, 10);

        if (permissionResult == JPActivity.PermissionResult.ALL_GRANTED) {
            loadRemoteConfig();
        }

        CookieSyncManager.createInstance(this);
        CameraLayoutManager.getInstance2(this).refreshLayout();
        pendingRunnables = new Stack<>();
        homePresenter = new HomeRepository(this);
        // Must run before the branch below, because it sets startAtCamera from the stored
        // preference.
        showClearStorageDialog();


        // On a camera-first start the home layout is deferred. setLoading(true) opens
        // CameraActivity under request 1000, or asks for permissions first, and onActivityResult
        // inflates activity_home when the camera returns.
        if (startAtCamera || "playStore".equals("ldu")) {
            contentViewPending = true;
            setLoading(true);
        } else {
            setContentView(R.layout.activity_home);
        }

        // Analytics failures are swallowed so they can never stop startup. start_mode is recorded
        // as "camera" or "main" from the same flag used above.
        try {
            AnalyticsTracker.getInstance(this).logTypedEvent(
                    "app_start",
                    AnalyticsTracker.EventType.ACTION,
                    "start_mode",
                    startAtCamera ? "camera" : "main"
            );
        } catch (Exception exception) {
        }


        MainClass.showBannerWithNameView("banner_demo", this, "frame_ad");
    }

    /**
     * Shows no dialog. It copies stored preferences into static AppSettings fields, each with a
     * default used when the key is absent. For example, a missing nativeBannerPreloadSize gives
     * pageLimit 5. When isPrivacyAgree_r is stored true, personalized consent is applied right
     * away.
     */
    private void showClearStorageDialog() {
        AppSettings.timerSeconds = prefs.getInt("adBoxType", 1);
        AppSettings.jpegQuality = prefs.getInt("adTypeShowRatio", 100);
        AppSettings.videoDirectory = prefs.getString("imageSavePath", AppSettings.photoFolderPath);
        AppSettings.isShutterEnabled = prefs.getBoolean("isPreloadAdx", true);
        AppSettings.isDebugMode = prefs.getBoolean("isPrivacyAgree_r", false);
        if (AppSettings.isDebugMode) {
            ConsentHelper.setConsent(HomeActivity.this, ConsentStatus.PERSONALIZED);
        }

        boolean cameraFirst = prefs.getBoolean("isCameraFirst", false);
        boolean previewPicture3 = prefs.getBoolean("isPreviewPicture3", true);
        // True unless isCameraFirst is true and isPreviewPicture3 is stored false. For example,
        // cameraFirst false gives true, and isPreviewPicture3 is then written as true. cameraFirst
        // true with isPreviewPicture3 false gives false, and nothing is written.
        boolean resetPreviewPicture = !cameraFirst || previewPicture3;

        AppSettings.isLandscape = prefs.getBoolean("isPreviewPicture2", true);
        if (resetPreviewPicture) {
            prefs.edit().putBoolean("isPreviewPicture3", true).apply();
        }

        startAtCamera = prefs.getBoolean("isStartAtCamera", false);

        // Any exception while reading these strings is dropped, and the three ratio fields keep
        // whatever values they had before.
        try {
            AppSettings.ratioStandard = getString(R.string.banner_ratio_home);
            AppSettings.ratioWide = getString(R.string.banner_ratio_camera);
            AppSettings.ratioDefault = getString(R.string.banner_ratio_gallary);
        } catch (Exception e) {

        }

        AppSettings.pageLimit = prefs.getInt("nativeBannerPreloadSize", 5);
    }

    /**
     * registerMediaReceiver runs first, so the consent step or the startup sequence comes before
     * any home UI. The home fragment is added only when none exists under its tag.
     * commitAllowingStateLoss avoids an exception if the state is already saved.
     */
    @Override
    protected void initUi() {

        registerMediaReceiver();
        FeatureCodeProvider homeUiFragment = this.findHomeUiFragment();
        if (homeUiFragment == null) {
            this.contentViewPending = false;
            super.initUi();
            this.getSupportFragmentManager().beginTransaction().add(R.id.frame_main_ui, HomeUIFragment.newInstance(this), HomeUIFragment.TAG).commitAllowingStateLoss();
            try {
                // If no update manager could be created, registerListener throws, the catch drops
                // it, and listenerUpdateManager stays null, so onDestroy skips unregistering.
                showUpdateDialog();
                appUpdateManager.registerListener(installStateListener);
                listenerUpdateManager = appUpdateManager;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the DOWNLOADED status leads to the restart snackbar. Every other install status is
     * ignored.
     */
    private void onInstallState(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar(appUpdateManager);
        }
    }

    /**
     * Creates a fresh update manager on each call and queries update info asynchronously. Only a
     * success listener is attached, so a failed query produces nothing.
     */
    public void showUpdateDialog() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener((appUpdateInfo -> {startImmediateUpdate(appUpdateInfo);}));
        } catch (Exception e) {
        }
    }

    /**
     * The immediate flow starts only when an update is available and the immediate type is
     * allowed. Its outcome comes back to onActivityResult under request code 1006.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 1006);
            } catch (IntentSender.SendIntentException ignored) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs only once showUpdateDialog has created a manager. On each return to the
            // foreground it looks for an immediate update that was interrupted.
            if (appUpdateManager != null)
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeInProgressUpdate(appUpdateInfo));
        } catch (Exception e) {
        }
    }

    private void resumeInProgressUpdate(AppUpdateInfo appUpdateInfo) {
        // Restarts the immediate flow when an update already started by the app is still in
        // progress, so the user cannot keep using the app halfway through it.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 1006);
            } catch (IntentSender.SendIntentException ignored) {

            }
        }
    }

    /**
     * The snackbar is indefinite and anchored to frame_main_ui, so it stays until the user acts.
     * Any failure building it is swallowed.
     */
    protected void showUpdateDownloadedSnackbar(AppUpdateManager appUpdateManager) {
        try {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.frame_main_ui), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RESTART", view -> completeUpdateAction(appUpdateManager, view));
            snackbar.show();
        } catch (Exception e) {
        }
    }

    /**
     * completeUpdate asks the update API to install the downloaded update and restart the app. The
     * clicked view is not used.
     */
    private static void completeUpdateAction(AppUpdateManager appUpdateManager, View view) {
        appUpdateManager.completeUpdate();
    }


    /**
     * Registers no receiver. This is the consent gate called from initUi. While the privacy
     * fragment is showing, startup waits for the btn_agree click handled in onViewClick.
     */
    private void registerMediaReceiver() {
        // The privacy screen appears only where consent is required and no agreement is stored.
        // Otherwise startup continues directly.
        boolean showPrivacy = (GdprConsent.isRequired()) && (!prefs.getBoolean("isPrivacyAgree_r", false));
        if (showPrivacy) {
            // 隐私协议未同意，显示弹窗
            setPrivacyFragmentVisible(true);
        } else {
            // 已同意或无需弹窗，跳过直接进入主UI
            unregisterMediaReceiver();
        }
    }

    /**
     * Registers nothing either. It runs the post-consent startup sequence in a fixed order and
     * ends by posting pendingRunnables on the event bus. It is reached either straight from
     * registerMediaReceiver or after the agree click.
     */
    private void unregisterMediaReceiver() {
        onAfterCreate();
        ConsentHelper.setConsent(HomeActivity.this, ConsentStatus.PERSONALIZED);
        AnalyticsTracker.getInstance(getApplicationContext()).setUserProperties();
        onStartupHook();
        EventBus.getInstance().post(new PrepareStackNextEvent(pendingRunnables));
    }

    /**
     * Showing adds a new privacy fragment into frame_event. Hiding looks the fragment up by tag
     * and asks it to detach itself, and does nothing when none is present.
     */
    private void setPrivacyFragmentVisible(boolean visible) {
        if (visible) {
            CandyEUGDPRFragment fragment = CandyEUGDPRFragment.newInstance(this);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_event, fragment, CandyEUGDPRFragment.TAG).commit();
        } else {
            if (findEugdprFragment() != null) {
                findEugdprFragment().detachFragment();
            }
        }
    }

    /**
     * Back presses are handled in priority order. The privacy screen gets the default back
     * behaviour. An open settings fragment handles back itself. The home fragment may consume the
     * press by returning true. Otherwise the exit fragment takes over. The first unhandled press
     * adds the exit fragment, and later presses are forwarded to it.
     */
    @Override
    public void onBackPressed() {
        if (findEugdprFragment() != null) {
            super.onBackPressed();
        } else {
            FragmentSetting fragmentSetting = findSettingFragment();
            if (fragmentSetting != null) {
                fragmentSetting.handleBack();
            } else {
                FeatureCodeProvider homeUiFragment = findHomeUiFragment();
                if (homeUiFragment == null || !homeUiFragment.onBackPressed()) {
                    ExitFragment exitFragment = findExitFragment();
                    if (exitFragment != null) {
                        exitFragment.onBackPressed();
                    } else {
                        // All three listener callbacks are empty, so dismissing or answering the
                        // exit fragment triggers nothing in this activity.
                        exitFragment = ExitFragment.newInstance(new CandySnackbarFragment.ActionListener() {
                            @Override
                            public void onDismissed() {
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onPositive() {
                            }
                        });
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_exit, exitFragment, ExitFragment.TAG).commit();
                    }
                }
            }
        }
    }

    private ExitFragment findExitFragment() {
        return (ExitFragment) getSupportFragmentManager().findFragmentByTag(ExitFragment.TAG);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        // Agreeing hides the privacy screen and stores the agreement. On the next launch
        // registerMediaReceiver then skips the screen, and showClearStorageDialog applies consent
        // during creation.
        if (view.getId() == R.id.btn_agree) {
            if (findEugdprFragment() != null) {
                setPrivacyFragmentVisible(false);
            }
            // AppSettings.isDebugMode holds the same value as isPrivacyAgree_r, since
            // showClearStorageDialog loads it from that key, so memory and storage are kept in
            // step here.
            AppSettings.isDebugMode = true;
            prefs.edit().putBoolean("isPrivacyAgree_r", true).apply();
            ConsentHelper.setConsent(HomeActivity.this, ConsentStatus.PERSONALIZED);
            AnalyticsTracker.getInstance(getApplicationContext()).setUserProperties();
            unregisterMediaReceiver();
        }
    }

    // ---- Permission Checks ----

    @Override
    public void onResumeCheck() {
        // Opens the gallery. Without storage permissions it requests them under code 12, and
        // onPermissionResult calls this method again once the request returns.
        if (permissionRequested) {
            return;
        }

        String[] permissions= new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!hasPermissions(permissions)) {
            this.permissionRequested = true;
            checkOrRequestPermissions(permissions, 12);
        } else {
            try {
                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "gallery_click",
                        AnalyticsTracker.EventType.ACTION,
                        "click_source",
                        "home"
                );
            } catch (Exception exception) {
            }

            try {
                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "main_item_click",
                        AnalyticsTracker.EventType.ACTION,
                        "item_no",
                        "1",
                        "item_name",
                        "gallery"
                );
            } catch (Exception exception) {
            }

            // The album starts under request 1001, and onActivityResult takes no action for that
            // code.
            Intent intent = new Intent(this, ActivityAlbum.class);
            intent.putExtra("isFromCamera", true);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Records the ad item click only. It navigates nowhere.
     */
    @Override
    public void checkStoragePath() {
        try {
            AnalyticsTracker.getInstance(this).logTypedEvent(
                    "main_item_click",
                    AnalyticsTracker.EventType.ACTION,
                    "item_no",
                    "3",
                    "item_name",
                    "ad"
            );
        } catch (Exception exception) {
        }
    }

    @Override
    public void canWriteToDirectory(String itemName) {
        // Opens the album for a body-edit style item. When storage permissions are missing, the
        // item name is saved and request code 16 replays this call with it.
        if (permissionRequested) {
            return;
        }
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!hasPermissions(permissions)) {
            this.permissionRequested = true;
            this.pendingItemName = itemName;
            checkOrRequestPermissions(permissions, 16);
            return;
        }
        this.pendingItemName = "";
        // A null item maps to 112. Whether 112 comes from null or from FeatureCodeMapper, the
        // body_edit event is logged. For example, null gives navigation 112 and item_no 4.
        int navigationCode;
        if (itemName != null) {
            navigationCode = FeatureCodeMapper.toFeatureCode(itemName);
        } else {
            navigationCode = 112;
        }

        if (navigationCode == 112) {
            try {
                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "main_item_click",
                        AnalyticsTracker.EventType.ACTION,
                        "item_no",
                        "4",
                        "item_name",
                        "body_edit"
                );
            } catch (Exception exception) {
            }
        } else {
            int featureIndex;

            // itemName cannot be null here, because null always yields 112. The feature index
            // comes from the home fragment, or is -1 without it. The name is lowercased and spaces
            // become underscores, so "Lip Color" is logged as "lip_color".
            try {
                if (findHomeUiFragment() != null) {
                    featureIndex = findHomeUiFragment().getFeatureCode(itemName);
                } else {
                    featureIndex = -1;
                }

                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "main_feature_click",
                        AnalyticsTracker.EventType.ACTION,
                        "item_no",
                        String.valueOf(featureIndex),
                        "item_name",
                        itemName.toLowerCase(Locale.ROOT).replace(" ", "_")
                );
            } catch (Exception exception) {
            }
        }

        Intent intent = new Intent(this, ActivityAlbum.class);
        intent.putExtra("isFromCamera", true);
        intent.putExtra("navigation", navigationCode);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void setSectionTitle(String itemName) {
        // Opens the album for filter editing, with request code 15 replaying it after a permission
        // request. The filter_edit event is logged before the navigation code is worked out, and a
        // null item maps to 200.
        if (this.permissionRequested) {
            return;
        }

        String[] permissions= new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

        if (!hasPermissions(permissions)) {
            this.permissionRequested = true;
            this.pendingItemName = itemName;
            checkOrRequestPermissions(permissions, 15);
        } else {
            this.pendingItemName = "";

            try {
                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "main_item_click",
                        AnalyticsTracker.EventType.ACTION,
                        "item_no",
                        "2",
                        "item_name",
                        "filter_edit"
                );
            } catch (Exception exception) {
            }

            int navigationCode;
            if (itemName != null) {
                navigationCode = FeatureCodeMapper.toFeatureCode(itemName);
            } else {
                navigationCode = 200;
            }

            Intent intent = new Intent(this, ActivityAlbum.class);
            intent.putExtra("isFromCamera", true);
            intent.putExtra("navigation", navigationCode);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void openFeature(String itemName, boolean showFlag) {
        // Opens the album for a beauty feature. Request code 17 saves both the item name and
        // showFlag for the replay. A null item maps to navigation code 100.
        if (this.permissionRequested) {
            return;
        }

        String[] permissions= new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

        if (!hasPermissions(permissions)) {
            this.permissionRequested = true;
            this.pendingItemName = itemName;
            this.pendingShowFlag = showFlag;
            checkOrRequestPermissions(permissions, 17);
        } else {
            this.pendingItemName = "";
            this.pendingShowFlag = false;
            int navigationCode;
            if (itemName != null) {
                navigationCode = FeatureCodeMapper.toFeatureCode(itemName);
            } else {
                navigationCode = 100;
            }

            int featureIndex;
            String eventItemName;
            // Events are chosen in this order. With showFlag set, item_no 0 is logged with the
            // item name, or "unknown" when it is null. Otherwise code 100 logs beauty_edit. Any
            // other code logs a feature click, and itemName is non-null there because null always
            // maps to 100.
            if (showFlag) {
                try {
                    AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
                    AnalyticsTracker.EventType eventType = AnalyticsTracker.EventType.ACTION;
                    if (itemName != null) {
                        eventItemName = itemName.toLowerCase(Locale.ROOT).replace(" ", "_");
                    } else {
                        eventItemName = "unknown";
                    }

                    tracker.logTypedEvent(
                            "main_item_click",
                            eventType,
                            "item_no",
                            "0",
                            "item_name",
                            eventItemName);
                } catch (Exception exception) {
                }
            } else if (navigationCode == 100) {
                try {
                    AnalyticsTracker.getInstance(this).logTypedEvent(
                            "main_item_click",
                            AnalyticsTracker.EventType.ACTION,
                            "item_no",
                            "5",
                            "item_name",
                            "beauty_edit"
                    );
                } catch (Exception exception) {
                }
            } else {
                try {
                    if (findHomeUiFragment() != null) {
                        featureIndex = findHomeUiFragment().getFeatureCode(itemName);
                    } else {
                        featureIndex = -1;
                    }

                    Logger.e("Alex : " + String.valueOf(featureIndex) + " / " + itemName.toLowerCase().replace(" ", "_"));
                    AnalyticsTracker.getInstance(this).logTypedEvent(
                            "main_feature_click",
                            AnalyticsTracker.EventType.ACTION,
                            "item_no",
                            String.valueOf(featureIndex),
                            "item_name",
                            itemName.toLowerCase(Locale.ROOT).replace(" ", "_")
                    );
                } catch (Exception exception) {
                }
            }

            Intent intent = new Intent(this, ActivityAlbum.class);
            intent.putExtra("isFromCamera", true);
            intent.putExtra("navigation", navigationCode);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Does not toggle any loading state. It forwards to openAdItem with the given flag, no filter
     * (-1) and the current pendingItemName. onCreate calls it with true on a camera-first start.
     */
    @Override
    public void setLoading(boolean cameraFlag) {
        this.openAdItem(cameraFlag, -1 , this.pendingItemName);
    }

    @Override
    public void openAdItem(boolean cameraFlag, int filterIndex, String itemName) {
        // Opens CameraActivity. This needs camera and storage permissions, and request code 3
        // saves all three arguments for the replay.
        if (permissionRequested) {
            return;
        }

        String[] permissions= new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!hasPermissions(permissions)) {
            this.permissionRequested = true;
            this.pendingCameraFlag = cameraFlag;
            this.pendingFilterIndex = filterIndex;
            this.pendingItemName = itemName;
            checkOrRequestPermissions(permissions, 3);
            return;
        }
        this.pendingItemName = "";

        // The camera menu event is logged only when cameraFlag is false, so the camera-first start
        // from onCreate, which passes true, is not counted as a click.
        if(!cameraFlag) {
            try {
                AnalyticsTracker.getInstance(this).logTypedEvent(
                        "main_item_click",
                        AnalyticsTracker.EventType.ACTION,
                        "item_no",
                        "6",
                        "item_name",
                        "camera"
                );
            } catch (Exception exception) {
            }
        }

        int navigationCode = FeatureCodeMapper.toFeatureCode(itemName);

        // The chosen filter and navigation code travel as extras. The camera's result comes back
        // under request code 1000.
        Intent intent = new Intent(this, CameraActivity.class)
                .putExtra("manualFilter", filterIndex)
                .putExtra("navigation", navigationCode);
        startActivityForResult(intent, 1000);

    }


    // ---- Fragment Management ----

    @Override
    public void showNoSpaceDialog() {
        // Opens the settings fragment in camera mode. Its permission requests go through
        // handleOverlayPermission, and its reset callback tells the camera components to reset
        // through a ResetEvent.
        FragmentSetting setting = FragmentSetting.newInstance(this);
        setting.setMode(FragmentSetting.SettingMode.CAMERA);
        setting.setPermissionCallback((permissions, requestCode) -> handleOverlayPermission(permissions, requestCode));
        setting.setListener(new FragmentSetting.SettingChangeListener() {
            @Override
            public void onFlagChanged(boolean flag) {
            }

            @Override
            public void onSettingsReset() {
                EventBus.getInstance().post(new CameraEvents.ResetEvent());
            }
        });
        this.getSupportFragmentManager().beginTransaction().add(R.id.frame_setting, setting, FragmentSetting.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The overlay permission cannot be granted through the normal runtime request, so when it
     * comes first a PermissionDialog is shown for it alone. All other permissions use the standard
     * request with the fragment's own code.
     */
    private void handleOverlayPermission(String[] permissions, int requestCode) {
        if (permissions != null && permissions.length > 0 && permissions[0].equals("android.permission.SYSTEM_ALERT_WINDOW")) {
            permissions = new String[]{"android.permission.SYSTEM_ALERT_WINDOW"};
            permissionDialog = new PermissionDialog(this, permissions, (view) -> onPermissionDialogAccept(view), (view) -> onPermissionDialogDismiss(view));
            permissionDialog.show();
        } else {
            this.checkOrRequestPermissions(permissions, requestCode);
        }
    }

    /**
     * Both dialog callbacks only dismiss the dialog. Neither one requests anything.
     */
    private void onPermissionDialogAccept(View view) {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    private void onPermissionDialogDismiss(View view) {
        if (this.permissionDialog != null) {
            this.permissionDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code. 1000 is the camera: result 2001 with data shows its
        // "msg" as a toast, then any deferred home layout is inflated. 1001, the album, needs
        // nothing. Codes this switch does not handle go to an open settings fragment.
        switch (requestCode) {
            case 1000:
                if (resultCode == 2001 && data != null) {
                    showToast(true, data.getStringExtra("msg"));
                }
                if (contentViewPending) {
                    setContentView(R.layout.activity_home);
                }
                break;
            case 1001:
                break;
            case 1003:
                // Result 2002 carries a filterId. Any id other than -1 reopens the camera with
                // that filter and no item name.
                if (resultCode == 2002) {
                    int filterId = data.getIntExtra("filterId", -1);
                    if (filterId != -1) {
                        openAdItem(false, filterId, null);
                    }
                }
                break;
            case 1006:
                // Any non-OK result from the update flow restarts the update check, which creates
                // a new manager and may start the immediate flow again.
                if (resultCode != Activity.RESULT_OK) {
                    Logger.e("Update flow failed! Result code: " + resultCode);
                    showUpdateDialog();
                }
                break;

            default:
                FragmentSetting settingFragment = findSettingFragment();
                if (settingFragment != null) {
                    settingFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }

    }

    // Resumes the action that was waiting for the permission request
    @Override
    protected void onPermissionResult(int requestCode) {
        super.onPermissionResult(requestCode);
        // The flag must be cleared before the replay, because every replayed method returns
        // immediately while it is set. Each replayed method checks permissions again itself, so it
        // asks again when they are still missing.
        this.permissionRequested = false;

        switch (requestCode) {
            case 3:
                openAdItem(this.pendingCameraFlag, this.pendingFilterIndex, this.pendingItemName);
                break;
            case 17:
                this.openFeature(this.pendingItemName, this.pendingShowFlag);
                break;
            case 16:
                this.canWriteToDirectory(this.pendingItemName);
                break;
            case 15:
                this.setSectionTitle(this.pendingItemName);
                break;
            case 10:
                this.loadRemoteConfig();
                break;
            case 12:
                this.onResumeCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode, ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions, boolean flag) {
        // Also clears the flag, so later actions are unblocked whichever of the two result
        // callbacks the base class delivers.
        super.onPermissionsResult(requestCode, grantedPermissions, deniedPermissions, flag);
        this.permissionRequested = false;
    }

    /**
     * Looks the fragment up by tag and casts it. A missing tag yields null, and any exception
     * during the lookup or cast also yields null, so callers need only a null check. The two
     * finders below follow the same pattern.
     */
    private FeatureCodeProvider findHomeUiFragment() {
        FeatureCodeProvider fragment;
        try {
            fragment = (FeatureCodeProvider) this.getSupportFragmentManager().findFragmentByTag(HomeUIFragment.TAG);
        } catch (Exception exception) {
            fragment = null;
        }

        return fragment;
    }

    private FragmentSetting findSettingFragment() {
        FragmentSetting fragment;
        try {
            fragment = (FragmentSetting) this.getSupportFragmentManager().findFragmentByTag(FragmentSetting.TAG);
        } catch (Exception exception) {
            fragment = null;
        }

        return fragment;
    }

    private CandyEUGDPRFragment findEugdprFragment() {
        CandyEUGDPRFragment fragment;
        try {
            fragment = (CandyEUGDPRFragment) this.getSupportFragmentManager().findFragmentByTag(CandyEUGDPRFragment.TAG);
        } catch (Exception exception) {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public void onPrimaryAction() {
        // Saves the current isLandscape value through the presenter. The Boolean the Single emits
        // replaces AppSettings.isLandscape, and an error is only logged, leaving the field
        // unchanged.
        homePresenter.savePreviewPictureFlag(AppSettings.isLandscape, prefs)
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.d("changeShowResult onSubscribe");
                        // Adding the subscription here lets onDestroy's clear dispose it, even if
                        // the save has not finished.
                        disposables.add(disposable);
                    }

                    public void onResultReceived(Boolean isLandscape) {
                        Logger.d("changeShowResult onSuccess : " + isLandscape);
                        AppSettings.isLandscape = isLandscape;
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.e("changeShowResult onError : " + error.toString());
                    }

                    @Override
                    public void onSuccess(Boolean o) {
                        onResultReceived(o);
                    }
                });
    }

    @Override
    public void onStateChanged(boolean newState) {
        // Saves the start-at-camera choice. On success the emitted value replaces startAtCamera,
        // and an error is only logged.
        homePresenter.saveStartAtCamera(newState, prefs)
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.d("changeStartActivity onSubscribe");
                        disposables.add(disposable);
                    }

                    public void onResultReceived(Boolean newStartAtCamera) {
                        Logger.d("changeStartActivity onSuccess : " + newStartAtCamera);
                        startAtCamera = newStartAtCamera;
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.e("changeStartActivity onError : " + error.toString());
                    }

                    @Override
                    public void onSuccess(Boolean o) {
                        onResultReceived(o);
                    }
                });
    }

    @Override
    public void showMoveToExternalDialog() {
        // Logs the advertise click, then asks the presenter for a contact intent.
        try {
            AnalyticsTracker.getInstance(this).logTypedEvent(
                    "main_item_click",
                    AnalyticsTracker.EventType.ACTION,
                    "item_no",
                    "0",
                    "item_name",
                    "advertise"
            );
        } catch (Exception e) {
        }

        homePresenter.createContactIntent()
                .subscribe(new SingleObserver<Intent>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.d("sendAdvertisementMail onSubscribe");
                        disposables.add(disposable);
                    }

                    public void onIntentReady(Intent contactIntent) {
                        Logger.d("sendAdvertisementMail onSuccess");
                        // The intent is started only when some activity can handle it, so a device
                        // without a matching app just does nothing.
                        if (contactIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(contactIntent);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.e("sendAdvertisementMail onError : " + error.toString());
                    }

                    @Override
                    public void onSuccess(Intent o) {
                        onIntentReady(o);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy. Pending subscriptions are disposed, the install
        // listener is removed from the manager it was registered on, and the sticker and editor
        // singletons are released.
        this.onNetworkChanged();
        disposables.clear();
        if (listenerUpdateManager != null) {
            listenerUpdateManager.unregisterListener(installStateListener);
        }
        StickerManager.release();
        EditorManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onMediaRemoved() {
        // When media is removed, an open settings fragment resets its save path choices.
        super.onMediaRemoved();
        FragmentSetting settingFragment = this.findSettingFragment();
        if (settingFragment != null) {
            settingFragment.resetSavePathItems();
        }
    }

    @Override
    public void onSavePathSet(String path) {
        // Passes the chosen save path to the settings fragment, if one is open. Otherwise the path
        // is dropped.
        FragmentSetting settingFragment = this.findSettingFragment();
        if (settingFragment != null) {
            settingFragment.setSavePath(path);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Empty hook, called from unregisterMediaReceiver after analytics user properties are set.
     */
    private void onStartupHook() {
    }
    private void onSetupHook() {
    }


    /**
     * Takes a View so it can serve as a click handler. It asks AdsUtil to load and run the
     * placement named run_app.
     */
    public void clickMes(View view){
        AdsUtil.loadAndRunads(this, "run_app");
    }

}
