/*
 * Builds and runs a slide-in settings panel for the camera screen. On init it prepares logo data
 * and watermark-list animations on a computation thread, then parses the R.xml.setting resource
 * into SettingItem objects that become rows of a FlexibleAdapter, grouping option rows by key and
 * collecting non-option rows that still lack runtime permissions. Taps on rows call back into
 * SettingItem, which writes SharedPreferences and static AppSettings fields and tells the adapter
 * which rows to redraw. The panel slides in once a load finishes and slides out on back or a touch
 * on the root, with the shared animating flag blocking overlapping animations; a second list of
 * logos can slide over the panel for logo rows. Permission and location results come back through
 * onActivityResult under request code 9.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import android.Manifest;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.android.engine.base.device.DeviceInfo;
import com.elvaren.base.JPActivity;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.IHeader;
import com.elvaren.base.ui.flexibleadapter.common.SmoothScrollGridLayoutManager;
import com.elvaren.base.ui.flexibleadapter.items.AbstractFlexibleItem;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.elvaren.base.display.DisplayHelper;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoAdapter;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterExActivity;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;
import com.bridato.makeup.plus.camera.photo.editor.util.LocationService;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class FragmentSetting extends CandyFragment {

    public static final String TAG = "FragmentSetting";

    /**
     * Folder shown by the save-path rows; set from preferences while the XML is parsed, then
     * replaced by setSavePath or by choosing the default option in applyValue. matchesCurrentState
     * compares it with AppSettings.photoFolderPath to decide which save-path option is selected.
     */
    private String savePath = null;

    /**
     * Only rows whose getOptionKey is non-null land here, so one key maps to the several choices
     * of a single setting; updateItemsByKey walks one list to redraw all of them together.
     */
    private HashMap<String, ArrayList<SettingItem>> categorySettings; // option items grouped by their setting key
    /**
     * Non-option rows that still lacked a permission when parsed; refreshPermissionItems drops the
     * ones whose permissions have since been granted.
     */
    private ArrayList<SettingItem> permissionItems;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Row waiting on an outside result, set by requestPermissions or by the geotag toggle when the
     * network location provider is off; onActivityResult hands an OK result under code 9 to it.
     */
    private SettingItem pendingItem;
    private RecyclerView navigationList;
    /**
     * Logo list laid over the panel; handleBack uses its visibility to decide whether back closes
     * this list or the whole panel.
     */
    private RecyclerView watermarkList;
    private GridLayoutManager watermarkLayoutManager;
    private FlexibleAdapter<IFlexible> adapter;
    private SettingCallback cameraCallback;
    private LocationManager locationManager;
    /**
     * Matched case-insensitively against each item's notsupport attribute, so it must be set
     * before reloadSettings for the filtering to apply.
     */
    private SettingMode mode = SettingMode.CAMERA;
    /**
     * Rows the adapter currently shows; replaced as a whole on each completed load.
     */
    private ArrayList<IFlexible> items = null;
    /**
     * Filled by the background parse and swapped into items on completion; non-null only while a
     * load is running.
     */
    private ArrayList<IFlexible> pendingItems;
    private View rootView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * True while any slide animation of this panel or of the logo list runs; handleBack,
     * animateLogo and hideLogoList ignore requests while it is set.
     */
    private boolean animating;
    private GridLayoutManager navigationLayoutManager;
    private View backgroundView;
    /**
     * Computed once in initViews and used as the width of both the settings list and the logo
     * list.
     */
    private int navigationWidth;
    private PermissionCallback permissionCallback;
    private SettingChangeListener settingListener;
    private View softKeyView;
    private LogoDataManager logoManager;
    private LogoAdapter logoAdapter;
    /**
     * Kept so the logo list's slide-in can reattach the selection listener after its slide-out
     * removed it.
     */
    private LogoAdapter.OnPositionSelectedListener logoType;
    private LocationService locationService;
    /**
     * While true, isLocked reports the isAutoSave row as locked.
     */
    private boolean autoSaveActive;

    /**
     * The camera callback is only set through here, so a fragment built any other way has no
     * cameraCallback and the startActivity and isAutoSave toggles skip their calls.
     */
    public static FragmentSetting newInstance(SettingCallback cameraCallback) {
        FragmentSetting fragment = new FragmentSetting();
        fragment.setCameraCallback(cameraCallback);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.trace();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        // rootView must be set before initViews, which looks up every child view through it and
        // attaches the close-on-touch listener to it.
        rootView = view;
        // Fetched here so the geotag toggle in applyToggle can ask whether the network provider is
        // enabled.
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        initViews();
    }

    @Override
    protected void init() {
        // The logo and animation setup runs on the computation scheduler and reports back on the
        // main thread; the observer only reacts to errors, which close the panel.
        Completable completable = Completable.create(this::setupLogoAndAnimations);
        Completable completable1 = completable.subscribeOn(Schedulers.computation());
        Completable completable2 = completable1.observeOn(AndroidSchedulers.mainThread());
        completable2.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Reached when setupLogoAndAnimations finds no context; the slide-out then ends in
                // the base detach.
                detachFragment();
            }
        });
        // the rows show what is stored, also before the camera has read it in this process
        com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity.loadSettings(getPref());
        // Starts a second, independent background load, so the list may appear before or after the
        // logo setup finishes.
        reloadSettings();
    }

    /**
     * Runs on a computation thread and reports a missing context as an error instead of throwing,
     * which makes init close the panel. It builds the logo adapter with the current filter
     * selected and prepares the two logo-list animations, 1000 ms in and 500 ms out. Only the
     * slide-in attaches the logo selection listener and only the slide-out removes it, so logo
     * taps register only while the list is shown.
     */
    private void setupLogoAndAnimations(CompletableEmitter emitter) throws Exception {
        Context context = getContext();
        if (context == null) {
            emitter.onError(new Throwable("context is null"));
            return;
        }

        logoManager = LogoDataManager.getInstance(context);
        logoManager.updateDateStamps(AppSettings.selectedFilterId, false);

        logoAdapter = new LogoAdapter(context, logoManager);
        logoAdapter.setWatermarkOff(true);

        float scale = 1.2f;
        logoAdapter.setScale(scale);
        logoAdapter.selectPosition(AppSettings.selectedFilterId);
        logoAdapter.setLogoSize(CameraLayoutManager.getInstance2(context).dpToScaledPx(7.5f));

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list becomes visible as the slide starts rather than when it ends, so it is
                // seen moving in from the left.
                if (watermarkList != null) {
                    watermarkList.setVisibility(View.VISIBLE);
                }
                if (logoAdapter != null) {
                    logoAdapter.setSelectionListener(logoType);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // The listener is removed at the start of the slide-out, so taps on logos leaving
                // the screen are ignored.
                if (logoAdapter != null) {
                    clearLogoListener();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (watermarkList != null) {
                    // INVISIBLE rather than GONE keeps the list's layout space; handleBack reads
                    // this visibility to decide what back closes.
                    watermarkList.setVisibility(View.INVISIBLE);
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        emitter.onComplete();
    }


    /**
     * The adapter passed in is ignored and both hooks run at once; the visible entrance is started
     * later by animateIn, once the list has loaded.
     */
    @Override
    protected void enterAnim(AnimatorListenerAdapter mEnterAdapter) {
        onPreEnterAnim();
        onPostEnterAnim();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.trace();
        super.onHiddenChanged(hidden);
        // Hiding runs the slide-out animation, whose end calls the base detach.
        if (hidden) {
            detachFragment();
        }
    }

    /**
     * An item whose notsupport attribute names one of these values, in any letter case, is dropped
     * while the panel is in that mode.
     */
    public enum SettingMode {
        CAMERA,
        VIDEO,
    }


    private void setCameraCallback(SettingCallback settingCallback) {
        this.cameraCallback = settingCallback;
    }

    public void setListener(SettingChangeListener listener) {
        this.settingListener = listener;
    }

    public void setMode(SettingMode mode) {
        this.mode = mode;
    }

    /**
     * Discards any load still running, then parses the XML off the main thread. onSubscribe runs
     * when subscribe is called, before the parse is scheduled, so pendingItems exists before
     * loadSettingsXml adds to it. On completion the new list replaces items, the adapter is
     * refilled and the panel slides in.
     */
    public void reloadSettings() {
        if (pendingItems != null) clearItems();
        Completable har = Completable.create(this::loadSettingsXml);
        Completable subscrib = har.subscribeOn(Schedulers.computation());
        Completable came = subscrib.observeOn(AndroidSchedulers.mainThread());
        came.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                pendingItems = new ArrayList<>();
            }

            @Override
            public void onComplete() {
                // The old list is emptied before the swap; refreshItems then copies the new list
                // into the adapter, which was built over the first list.
                if (items != null) {
                    items.clear();
                    items = null;
                }
                items = pendingItems;
                refreshItems();
                pendingItems = null;
                animateIn();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the partial rows are dropped and animateIn is never called, so the
                // panel stays hidden.
                e.printStackTrace();
                clearItems();
            }
        });

    }

    private void loadSettingsXml(CompletableEmitter emitter) throws Exception {
        XmlResourceParser parser = null;
        try {
            parser = getResources().getXml(R.xml.setting);
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    SettingItem item = new SettingItem(parser);
                    if (item.getFlexibleItem() != null) {
                        if (!shouldShowItem(item)) {
                            // The continue skips the advance at the bottom of the loop, so the
                            // parser has to step here or the same tag would be read again and
                            // again.
                            event = parser.next();
                            continue;
                        }
                        pendingItems.add(item.getFlexibleItem());
                        String categoryKey = item.getOptionKey();

                        if (categoryKey != null) {
                            // The first option seen for a key creates its list; later options with
                            // the same key are appended in document order.
                            if (!categorySettings.containsKey(categoryKey)) {
                                categorySettings.put(categoryKey, new ArrayList<>());
                            }
                            categorySettings.get(categoryKey).add(item);
                        } else if (item.getPermissions() != null) {
                            permissionItems.add(item);
                        }

                    }
                }
                event = parser.next();
            }
            // Added after all parsed rows, so the footer is the last row of the list.
            pendingItems.add(new CopyrightItem("copyright"));
        } catch (Exception e) {
            emitter.onError(e);
        } finally {
            // The parser is closed in finally, so it is released whether the walk ends normally or
            // by an exception.
            if (parser != null) {
                parser.close();
            }
        }
        emitter.onComplete();
    }

    private void clearItems() {
        if (pendingItems != null) pendingItems.clear();
        pendingItems = null;
    }

    /**
     * On low-end devices isPicQuality rows whose value is 0 or 1 are hidden, leaving only other
     * values. Example: a value-1 row on a low-end device returns false; a value-2 row returns
     * true, and parseHint gives it the unsupported-device text. On other devices every row is
     * shown.
     */
    private boolean shouldShowItem(SettingItem item) {

        if (DeviceInfo.isLowEndDevice()) {
            if (item.getKey() != null && item.getKey().equals("isPicQuality")) {
                Logger.e("alex key : " + item.getKey() + " / " + item.isLegacyValue());
                if (item.isLegacyValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the adapter's contents with items in one pass and redraws everything; does nothing
     * once onDestroyView has dropped the adapter.
     */
    public void refreshItems() {
        if (adapter != null) {
            adapter.removeRange(0, adapter.getItemCount());
            adapter.addItems(0, items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setAutoSaveActive(boolean active) {
        autoSaveActive = active;
    }

    private void initViews() {
        // The editor is created once and reused; each write in this class applies through it.
        preferences = getActivity().getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        categorySettings = new HashMap<>();
        permissionItems = new ArrayList<>();
        items = new ArrayList<>();

        // Example: a display 1080 px wide gives 1080 - 1080 / 8 = 945, using integer division,
        // minus the navigation shadow size in pixels; the result is kept for later calls.
        if (navigationWidth == 0) {
            navigationWidth = (int) (AppSettings.displaySize.x
                    - AppSettings.displaySize.x / 8
                    - CameraLayoutManager.getInstance2(getContext()).getDimenPx(R.dimen.main_page_navigation_shadow_size));
        }

        // Touches that no child consumes reach the root; finger-up starts the back handling, and
        // every event is consumed so none passes to views behind the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventid = event.getAction() & MotionEvent.ACTION_MASK;
                if (eventid == MotionEvent.ACTION_UP) {
                    handleBack();
                }
                return true;
            }
        });

        // The adapter starts on the current items list; later loads reach it through refreshItems.
        adapter = new FlexibleAdapter<>(items, getActivity());
        adapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(true)
                .setAutoScrollOnExpand(false)
                .setLongPressDragEnabled(false)
                .setSwipeEnabled(false);
        adapter.showAllHeaders();
        navigationLayoutManager = createNavigationLayoutManager();

        backgroundView = rootView.findViewById(R.id.v_setting_background);
        // Both the background and the list stay invisible until animateIn's animations start.
        backgroundView.setVisibility(View.INVISIBLE);

        navigationList = rootView.findViewById(R.id.lv_navigation);
        navigationList.setAdapter(adapter);
        navigationList.setLayoutManager(navigationLayoutManager);
        navigationList.setHasFixedSize(true);
        navigationList.setVisibility(View.INVISIBLE);
        // The list takes the computed navigationWidth instead of its layout width.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) navigationList.getLayoutParams();
        lp.width = navigationWidth;
        navigationList.setLayoutParams(lp);

        watermarkList = rootView.findViewById(R.id.lv_watermark);
        watermarkLayoutManager = new GridLayoutManager(getContext(), 1);
        // A zero change duration makes a changed logo row redraw at once instead of cross-fading.
        watermarkList.getItemAnimator().setChangeDuration(0L);
        watermarkList.setLayoutManager(watermarkLayoutManager);

        ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) watermarkList.getLayoutParams();
        lp1.width = navigationWidth;
        // With no top padding the logo list's bottom is tied to the parent's bottom, since 0 is
        // the ConstraintLayout parent id, and the bottom-to-top link is cleared with the unset
        // value -1.
        if (AppSettings.topPadding == 0) {
            lp1.bottomToBottom = 0;
            lp1.bottomToTop = -1;
        }
        watermarkList.setLayoutParams(lp1);

        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getContext());
        // Tablets get extra left and right padding on the settings list; top and bottom padding
        // are kept.
        if (layoutManager.isTablet()) {
            int padding = (int) layoutManager.getDimenPx(R.dimen.main_page_navigation_padding_lr);
            navigationList.setPadding(padding, navigationList.getPaddingTop(), padding, navigationList.getPaddingBottom());
        }

        softKeyView = rootView.findViewById(R.id.dummy_softkey);
        // The spacer view is given a height equal to AppSettings.topPadding.
        DisplayHelper.setViewHeight(AppSettings.topPadding, softKeyView);
    }

    /**
     * Stops logo taps from reaching logoType; the field is kept so the next slide-in can reattach
     * it.
     */
    public void clearLogoListener() {
        if (logoAdapter != null) {
            logoAdapter.setSelectionListener(null);
        }
    }

    /**
     * true slides the logo list in and false slides it out. The call is ignored while any panel
     * animation runs or the list is still animating, so a quick double tap starts only one
     * animation.
     */
    private void animateLogo(boolean type) {
        if (watermarkList != null && !animating && !watermarkList.isAnimating()) {
            Animation animation = type ? slideInAnimation : slideOutAnimation;
            watermarkList.startAnimation(animation);
        }
    }

    /**
     * Single-column grid where every row spans its one column; protected so a subclass can supply
     * another layout manager.
     */
    protected GridLayoutManager createNavigationLayoutManager() {
        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(getActivity(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        layoutManager.setAutoMeasureEnabled(false);
        return layoutManager;
    }

    /**
     * Plays the entrance once a load has finished. Without a context the fragment removes itself
     * instead. The list slides in from the left over 500 ms while the background fades in; both
     * are made visible only when their animations start, so nothing flashes at its final position
     * first.
     */
    private void animateIn() {
        if (getContext() == null) {
            remove();
            return;
        }

        Animation startAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
        startAnimation.setDuration(500);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                rootView.setVisibility(View.VISIBLE);
                if (navigationList != null) {
                    navigationList.setVisibility(View.VISIBLE);
                    navigationList.setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (navigationList != null) {
            navigationList.startAnimation(startAnimation);
        }

        if (backgroundView != null) {
            backgroundView.startAnimation(alphaAnimation);
        }
    }

    @Override
    public void detachFragment() {
        // Falls back to the root view's context so the exit can still run after the fragment has
        // lost its context.
        Context context = getContext() != null ? getContext() : rootView.getContext();
        Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);
        slideOutAnimation.setDuration(300);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The base detach waits until the slide-out has ended, so the panel stays on
                // screen for the whole animation.
                FragmentSetting.super.detachFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The fade-out has no listener; only the slide-out's end triggers the detach.
        Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        alphaAnimation.setDuration(300);

        if (navigationList != null) {
            navigationList.startAnimation(slideOutAnimation);
        }

        if (backgroundView != null) {
            backgroundView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Returns true when back was consumed: while any animation runs, or when the logo list is
     * shown, in which case only that list slides out. Otherwise it starts closing the panel and
     * returns false.
     */
    public boolean handleBack() {
        if (animating) return true;
        if (watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) {
            animateLogo(false);
            return true;
        }

        detachFragment();

        return false;
    }

    @Override
    public void onDestroyView() {
        // The location service started by the geotag toggle is shut down with the view.
        if (locationService != null) {
            locationService.destory();
            locationService = null;
        }

        if (pendingItems != null) {
            clearItems();
        }

        if (permissionItems != null) {
            permissionItems.clear();
            permissionItems = null;
        }

        if (categorySettings != null) {
            categorySettings.clear();
            categorySettings = null;
        }

        // Dropping the adapter makes refreshItems, refreshItemByKey and refreshItem do nothing
        // afterwards.
        if (adapter != null) {
            adapter = null;
        }

        if (rootView != null) {
            ViewUtil.release(rootView);
        }

        MemoryUtil.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        Logger.trace();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.trace();
        super.onPause();
    }

    /**
     * Code 9 is the request code that requestPermissions passes to the permission callback. On
     * RESULT_OK a pending row drops its permissions and redraws; with no pending row the first
     * isGeoTag row in the adapter gets the same treatment. Other codes and results only reach the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) {
                pendingItem.onPermissionResult();
            } else {
                for (int i = 0; i < adapter.getCurrentItems().size(); i++) {
                    if (adapter.getItem(i) instanceof SettingItemAdapter) {
                        SettingItemAdapter holder = (SettingItemAdapter) adapter.getItem(i);
                        SettingItem item = holder.getSettingItem();
                        if (item != null && "isGeoTag".equals(item.key)) {
                            item.onPermissionResult();
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Redraws only the first row with the key and stops, so for option keys that have several rows
     * updateItemsByKey redraws them all instead. A null key or a dropped adapter does nothing.
     */
    public void refreshItemByKey(String key) {
        if (key != null && adapter != null) {
            for (int i = 0; i < adapter.getCurrentItems().size(); i++) {
                if (adapter.getItem(i) instanceof SettingItemAdapter) {
                    SettingItem item = ((SettingItemAdapter) adapter.getItem(i)).getSettingItem();
                    if (item != null && key.equals(item.key)) {
                        item.refreshItem();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Redraws every save-path option row; the returned flag is not used.
     */
    public void resetSavePathItems() {
        updateItemsByKey("imageSavePathVisible", 0, false);
    }

    /**
     * null stands for the default photo folder. The path is stored under imageSavePathVisible
     * only, and the save-path rows are then redrawn so the custom option can show it through
     * getDisplayValue.
     */
    public void setSavePath(String path) {
        if (path == null) {
            savePath = AppSettings.photoFolderPath;
        } else {
            savePath = path;
        }
        if (preferencesEditor != null) {
            preferencesEditor.putString("imageSavePathVisible", savePath);
            preferencesEditor.apply();
        }
        updateItemsByKey("imageSavePathVisible", -1, false);
    }

    /** A message from the camera, shown as this screen's error toast. */
    public void showMessage(String message) {
        showToast(true, message);
    }

    /**
     * Redraws the first isFlipLeft row so its view is bound again against the current state.
     */
    public void refreshFlipItem(boolean flipLeft) {
        if (adapter != null && adapter.getCurrentItems() != null) {
            for (int i = 0; i < adapter.getCurrentItems().size(); i++) {
                if (adapter.getItem(i) instanceof SettingItemAdapter) {
                    SettingItem item = ((SettingItemAdapter) adapter.getItem(i)).getSettingItem();
                    if (item != null && "isFlipLeft".equals(item.key)) {
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    // "-=" opens a highlighted span, "==" closes it and "_=" breaks the line
    public Spanned formatHtml(String text) {
        if (text == null) {
            return null;
        }
        // Example: "Try -=HD==_=now" becomes "Try <font color='#FF77CDC9'>HD</font><br />now"
        // before the HTML is parsed.
        return Html.fromHtml(text.replace("-=", "<font color='#FF77CDC9'>").replace("==", "</font>")
                .replace("_=", "<br />"));
    }

    // Refreshes every option item sharing the key; returns true if one of them holds the given value
    public boolean updateItemsByKey(String key, int value, boolean needUpdate) {
        // Keys without option rows redraw nothing and return needUpdate unchanged.
        if (categorySettings.containsKey(key)) {
            ArrayList<SettingItem> list = categorySettings.get(key);
            // result starts as needUpdate and turns true only when needUpdate was false and some
            // row holds the given value. Example: rows with values 0, 1 and 2, value 1 and
            // needUpdate false give true; with value 5 they give false; needUpdate true always
            // gives true.
            boolean result = needUpdate;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).value == value && !needUpdate) {
                    result = true;
                }
                // Every row under the key is redrawn, matching or not, so the old and new choices
                // both update.
                adapter.notifyItemChanged(adapter.getGlobalPositionOf(list.get(i).getFlexibleItem()));
            }
            needUpdate = result;
        }
        return needUpdate;
    }

    /**
     * checkMissingPermissions re-checks each row and narrows its list; rows with nothing left
     * missing are removed, and then the whole list is redrawn so their permission hints go away.
     */
    public void refreshPermissionItems() {
        if (permissionItems != null) {
            Iterator<SettingItem> iterator = permissionItems.iterator();
            while (iterator.hasNext()) {
                SettingItem item = iterator.next();
                if (item != null && !item.checkMissingPermissions()) {
                    iterator.remove();
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * Called by SettingItem.requestPermissions with the row's missing permissions and request code
     * 9, the code that onActivityResult checks.
     */
    public interface PermissionCallback {


        void onCheckPermission(String[] permissions, int requestCode);
    }

    /**
     * Footer row added at the end of every load. It is disabled, not draggable and not swipeable,
     * and binds nothing per position because its holder sets up the view once. Equality goes by
     * key only.
     */
    private class CopyrightItem extends AbstractFlexibleItem<CopyrightItem.CopyrightViewHolder> implements IHeader<CopyrightItem.CopyrightViewHolder> {

        private String key = null;

        public CopyrightItem(String key) {
            super();
            setDraggable(false);
            setEnabled(false);
            setSwipeable(false);
            this.key = key;
        }

        @Override
        public CopyrightViewHolder createViewHolder(FlexibleAdapter adapter,
                                                    LayoutInflater inflater,
                                                    ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
            return new CopyrightViewHolder(view, adapter);
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof CopyrightItem) {
                CopyrightItem item = (CopyrightItem) o;
                if (item.key != null && item.key.equals(key)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter,
                                   CopyrightViewHolder holder,
                                   int position,
                                   List payloads) {

        }

        @Override
        public int getLayoutRes() {
            return R.layout.line_setting_copyright;
        }


        /**
         * Wires the two social buttons and sizes the header: its height is a dimension plus
         * AppSettings.topPadding, and tablets also get a right margin.
         */
        public class CopyrightViewHolder extends com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder {
            private TextView copyrightText;
            private ImageView instaButton;
            private ImageView facebookButton;

            public CopyrightViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, true);
                copyrightText = view.findViewById(R.id.tv_copyright);
                instaButton = view.findViewById(R.id.btn_insta);
                facebookButton = view.findViewById(R.id.btn_facebook);
                instaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInstagram();
                    }
                });

                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFacebook();
                    }
                });

                CameraLayoutManager manager = CameraLayoutManager.getInstance2(view.getContext());
                RelativeLayout header = view.findViewById(R.id.ly_navigation_header);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
                lp.topMargin = (int) manager.getDimenPx(R.dimen.main_page_navigation_header_margin_top);
                // topPadding is added so the footer grows by the same space the spacer views use.
                lp.height = (int) manager.getDimenPx(R.dimen.main_page_navigation_copyright_height) + AppSettings.topPadding;
                header.setLayoutParams(lp);

                manager.applyTypeface(DeviceUtil.getTypeface(FragmentSetting.this.getContext()),
                        R.dimen.main_page_navigation_copyright_font_size,
                        new TextView[]{copyrightText});

                if (manager.isTablet()) {
                    lp = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
                    lp.rightMargin = (int) manager.getDimenPx(R.dimen.main_page_navigation_copyright_margin_right);
                    header.setLayoutParams(lp);
                }

            }

            /**
             * With the Facebook app installed it opens the page in the app, using a facewebmodal
             * link at or above a fixed app version code and a page link below it. A missing app,
             * or any other failure in those attempts, falls back to the web page in a browser.
             */
            private void openFacebook() {
                try {
                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        if (packageInfo.versionCode >= 3002850) {
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890")));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
                    }
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
                }
            }

            /**
             * Targets the Instagram app package; when no activity handles that, the web profile
             * opens instead, and any other failure opens a second web address.
             */
            private void openInstagram() {
                try {
                    Uri uri = Uri.parse("https://instagram.com/_u/examplepage");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    likeIng.setPackage("com.instagram.android");
                    try {
                        startActivity(likeIng);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.instagram.com/examplepage/")));
                    }
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://instagram.com/examplepage")));
                }
            }

        }
    }

    /**
     * One row built from a start tag of the setting XML; every attribute is read in the
     * constructor, so the parser must still sit on that tag. value is the option index the row
     * stands for, or -1, and type encodes option 1, toggle 2, button 3, logo 4 and version 5.
     * flexibleItem is a header for category tags, a setting row for item tags, and null for
     * skipped tags or other names.
     */
    public class SettingItem {
        private Drawable icon;
        private String[] permissions = null;
        private String title = "", hint = "";
        private Spanned summary = null;
        private String key = "", stringValue, hintText;
        /**
         * Category rows keep value -1 and type 1, so getOptionKey returns null for them.
         */
        private int value = -1, type = 1;
        private Boolean booleanValue = null;
        private Integer intValue = null;
        private IFlexible flexibleItem;

        public SettingItem(XmlPullParser parser) {
            parseAttributes(parser);
        }

        /**
         * Title and key are read for every tag first because shouldSkip tests the key. For items,
         * value is read before parseHint, which checks it, and the key is set before
         * loadStoredValue and parsePermissions, which use it.
         */
        public void parseAttributes(XmlPullParser parser) {
            title = parseTitle(parser);
            key = parseKey(parser);

            if (shouldSkip(parser)) {
                flexibleItem = null;
                return;
            }

            String name = parser.getName();

            switch (name) {
                case "category":
                    flexibleItem = new HeaderAdapter(title);
                    break;
                case "item":
                    value = parseValue(parser);
                    hint = parseHint(parser);
                    loadStoredValue(parser);
                    permissions = parsePermissions(parser);
                    icon = parseIcon(parser);
                    type = parseType(parser);
                    summary = parseSummary(parser);
                    flexibleItem = new SettingItemAdapter(this);
                    break;
            }
        }

        /**
         * The save-path row is hidden on KitKat; any other row is hidden when its notsupport
         * attribute names the current mode.
         */
        private boolean shouldSkip(XmlPullParser parser) {
            if ("imageSavePathVisible".equals(key) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                return true;
            }

            String notSupport = parseNotSupport(parser);
            return notSupport != null && mode.toString().equalsIgnoreCase(notSupport);
        }

        /**
         * Reads the stored state by the savetype attribute; a missing savetype is an empty string
         * and loads nothing. Booleans fall back to the XML default. For ints only isPicQuality
         * loads: with no stored pick, a value under isPicQualityFromFirebase is used when set.
         * Example: stored -1 and that key at 2 give 2; a stored 1 gives 1. Other int keys leave
         * intValue null.
         */
        private void loadStoredValue(XmlPullParser parser) {
            if (key != null) {
                String saveType = parseSaveType(parser);
                switch (saveType) {
                    case "boolean": {
                        booleanValue = preferences.getBoolean(key, parseDefaultBoolean(parser));
                        break;
                    }
                    case "int": {
                        if ("isPicQuality".equals(key)) {
                            if (preferences.getInt(key, -1) == -1) {
                                int valueFromFirebase = preferences.getInt("isPicQualityFromFirebase", -1);
                                if (valueFromFirebase != -1) {
                                    intValue = valueFromFirebase;
                                    break;
                                }

                            }
                            intValue = preferences.getInt(key, parseDefaultInt(parser));
                        }
                        break;

                    }

                    case "string": {
                        if ("imageSavePathVisible".equals(key)) {
                            // one-time migration of the stored save location to a visible path
                            if (!preferences.getBoolean("fixSavePath", false)) {
                                // The flag is written before the conversion, so the migration is
                                // attempted only once.
                                preferencesEditor.putBoolean("fixSavePath", true).apply();
                                Uri uri = Uri.parse(preferences.getString("imageSavePath", AppSettings.photoFolderPath));
                                String path = StorageUtils.getPathFromUri(getActivity(), uri);
                                preferencesEditor.putString(key, path).apply();
                            }
                            stringValue = preferences.getString(key, AppSettings.photoFolderPath);
                            // The row's stored path also becomes the fragment's savePath, which
                            // matchesCurrentState and getDisplayValue read.
                            savePath = stringValue;
                        } else {
                            stringValue = preferences.getString(key, parseDefaultString(parser));
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Whether this option is the current choice for its key. Start page and quality compare
         * the enum ordinal with value. For the save path, value 1 is selected when savePath
         * differs from the default folder and value 0 when it equals it, so a null savePath
         * selects value 1. Any other key gives false.
         */
        public boolean matchesCurrentState() {


            if (key != null) {
                switch (key) {
                    case "isStartPage": {
                        return AppSettings.startPage.ordinal() == value;
                    }
                    case "isPicQuality": {
                        return AppSettings.qualityLevel.ordinal() == value;
                    }
                    case "imageSavePathVisible": {
                        boolean isDefaultPath = savePath != null && savePath.equals(AppSettings.photoFolderPath);
                        return value == 1 ? !isDefaultPath : isDefaultPath;
                    }
                }
            }
            return false;
        }

        /**
         * Non-null only for option rows that carry a value, which is how loadSettingsXml picks
         * rows for categorySettings.
         */
        public String getOptionKey() {
            if (value != -1 && type == 1) {
                return key;
            }
            return null;
        }

        public boolean isLegacyValue() {
            return value == 0 ||
                    value == 1;
        }

        /**
         * Current on/off state of a toggle row, read from AppSettings or, for startActivity, from
         * the isStartAtCamera preference. isSaveOrig is on only when both AppSettings.saveOrig and
         * AppSettings.isSaveOrig are set. Unknown keys are logged and read as off.
         */
        public boolean readToggleValue() {
            boolean toggleState = false;
            switch (key) {
                case "startActivity": {
                    toggleState = getPref().getBoolean("isStartAtCamera", false);
                    break;
                }
                case "isAutoSave": {
                    toggleState = AppSettings.isLandscape;
                    break;
                }
                case "isSaveOrig": {
                    toggleState = AppSettings.saveOrig && AppSettings.isSaveOrig;
                    break;
                }
                case "isFlipLeft": {
                    toggleState = AppSettings.isFlipLeft;
                    break;
                }
                case "isGeoTag": {
                    toggleState = AppSettings.isGeoTag;
                    break;
                }
                default: {
                    Logger.d("Dev", "***** Unknown Setting item : " + key);
                }
            }
            return toggleState;
        }

        /**
         * isSaveOrig is locked while AppSettings.saveOrig is false and isAutoSave while
         * autoSaveActive is set; every other key is unlocked.
         */
        public boolean isLocked() {
            boolean locked = key.equals("isSaveOrig") && !AppSettings.saveOrig;
            locked = key.equals("isAutoSave") && autoSaveActive ? true : locked;
            return locked;
        }

        /**
         * A missing or non-numeric attribute gives -1, which marks a row without an option value.
         */
        private int parseValue(XmlPullParser parser) {
            try {
                return Integer.parseInt(parser.getAttributeValue(null, "value"));
            } catch (Exception e) {
                return -1;
            }
        }

        /**
         * Only on API 23 and later. The permission attribute is a semicolon-separated list, and
         * only the entries not yet granted are kept; the overlay permission counts as granted when
         * the app may already draw overlays. With something missing, the hint comes from the
         * string named setting_ plus the lower-cased key plus _permission, so isGeoTag uses
         * setting_isgeotag_permission. Nothing missing, or an older platform, gives null.
         */
        private String[] parsePermissions(XmlPullParser parser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissionsRequired = new ArrayList<>();
                String[] permissions = null;
                try {
                    String data = parser.getAttributeValue(null, "permission");
                    if (data == null) {
                        return null;
                    } else if (data.equals(Manifest.permission.SYSTEM_ALERT_WINDOW) &&
                            Settings.canDrawOverlays(getContext())) {
                        return null;
                    }
                    permissions = data.split(";");

                    for (String permission : permissions) {
                        if (FragmentSetting.this.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            permissionsRequired.add(permission);
                        }
                    }

                } catch (Exception e) {
                    Logger.d("Dev", "Exception : " + e.toString());
                    e.printStackTrace();
                }
                // If the check throws partway, the permissions collected before the failure are
                // still returned.
                if (permissionsRequired.size() > 0) {
                    permissions = new String[permissionsRequired.size()];
                    permissions = permissionsRequired.toArray(permissions);
                } else {

                    permissions = null;
                }

                if (permissions != null) {
                    hintText = resolveString("setting_" + key.toLowerCase(Locale.ROOT) + "_permission");
                }
                return permissions;
            }
            return null;
        }

        /**
         * Re-checks the stored permission list and narrows it to what is still missing, or to null
         * when all are granted. Example: stored {A, B} with A now granted leaves {B} and returns
         * true. Rows with no stored permissions, and platforms below API 23, return false.
         */
        public boolean checkMissingPermissions() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissionsRequired = new ArrayList<>();
                String[] permissions = null;
                if (this.permissions != null && this.permissions.length > 0) {
                    for (String permission : this.permissions) {
                        if (FragmentSetting.this.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            permissionsRequired.add(permission);
                        }
                    }
                } else {
                    return false;
                }

                if (permissionsRequired.size() > 0) {
                    permissions = new String[permissionsRequired.size()];
                    permissions = permissionsRequired.toArray(permissions);
                } else {
                    permissions = null;
                }

                boolean needsPermissions = false;
                if (permissions != null) {
                    hintText = resolveString("setting_" + key.toLowerCase(Locale.ROOT) + "_permission");
                    needsPermissions = true;
                }
                this.permissions = permissions;
                return needsPermissions;
            }
            return false;
        }


        /**
         * Only an exact hascolor value of "true" gives a summary, the title formatted through
         * formatHtml; a missing attribute throws inside the try and gives null.
         */
        private Spanned parseSummary(XmlPullParser parser) {
            try {
                if (parser.getAttributeValue(null, "hascolor").equals("true")) {
                    return formatHtml(title);
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * The drawable attribute names a drawable resource in the app package. A name that does
         * not resolve gives id 0, getDrawable throws, and the row gets no icon.
         */
        private Drawable parseIcon(XmlPullParser parser) {
            Drawable d = null;
            try {
                String data = parser.getAttributeValue(null, "drawable");
                String packageName = getContext().getApplicationContext().getPackageName();

                if (data != null) {
                    int resId = getResources().getIdentifier(data, "drawable", packageName);
                    d = getResources().getDrawable(resId);
                }
            } catch (Exception e) {
                Logger.d("Dev", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return d;

        }

        public Drawable getIcon() {
            return icon;
        }


        /**
         * Never returns null, so the switch in loadStoredValue can use the result directly.
         */
        private String parseSaveType(XmlPullParser parser) {
            String data = "";
            try {
                data = parser.getAttributeValue(null, "savetype");
            } catch (Exception e) {
                Logger.d("Dev", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return data == null ? "" : data;
        }

        private String parseNotSupport(XmlPullParser parser) {
            try {
                return parser.getAttributeValue(null, "notsupport");
            } catch (Exception e) {
            }
            return null;
        }

        private String parseKey(XmlPullParser parser) {
            String data = null;
            try {
                data = parser.getAttributeValue(null, "key");
            } catch (Exception e) {
                Logger.d("Dev", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return data;
        }

        /**
         * isFlipLeft ignores the XML and defaults to AppSettings.isKoreanLocale. A missing
         * defaultvalue gives false.
         */
        private boolean parseDefaultBoolean(XmlPullParser parser) {
            boolean data = false;
            try {

                if (key.equals("isFlipLeft")) {
                    if (AppSettings.isKoreanLocale) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // Only the exact text "true" counts; any other value gives false.
                data = parser.getAttributeValue(null, "defaultvalue").equals("true");
            } catch (Exception e) {
            }
            return data;
        }

        /**
         * A missing or non-numeric default gives -1, the same value the isPicQuality lookup treats
         * as nothing stored.
         */
        private int parseDefaultInt(XmlPullParser parser) {
            int data = -1;
            try {

                data = Integer.parseInt(parser.getAttributeValue(null, "defaultvalue"));
            } catch (Exception e) {
                Logger.d("Dev", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return data;
        }

        private String parseDefaultString(XmlPullParser parser) {
            String data = null;
            try {
                data = parser.getAttributeValue(null, "defaultvalue");
            } catch (Exception e) {
                Logger.d("Dev", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return data;
        }

        /**
         * On low-end devices the isPicQuality row with value 2 shows the unsupported-device text;
         * every other row resolves its hint attribute as a string resource name, and a missing
         * hint gives null.
         */
        private String parseHint(XmlPullParser parser) {
            if (DeviceInfo.isLowEndDevice()) {
                if (key != null && key.equals("isPicQuality")) {
                    if (value == 2) {
                        return resolveString("setting_unsupported_device");
                    }
                }
            }


            final String hintString = parser.getAttributeValue(null, "hint");
            return resolveString(hintString);
        }

        private int parseType(XmlPullParser parser) {
            switch (parser.getAttributeValue(null, "type")) {
                case "option":
                    return 1;
                case "toggle":
                    return 2;
                case "button":
                    return 3;
                case "logo":
                    return 4;
                case "version":
                    return 5;
            }
            return -1;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getKey() {
            return key;
        }

        public Spanned getSummary() {
            return summary;
        }

        /**
         * The custom-folder save-path option shows the chosen folder while it is the selected
         * option; every other row shows its hint.
         */
        public String getDisplayValue() {
            if ("imageSavePathVisible".equals(key)) {
                if (value == 1 && matchesCurrentState()) {
                    return savePath;
                }
            }
            return hint;
        }

        public IFlexible getFlexibleItem() {
            return flexibleItem;
        }

        /**
         * The string attribute names a string resource. The normal-quality title gets " - " and
         * the mute-mode text appended, so "Normal" with a mute text of "Mute" becomes "Normal -
         * Mute"; without a mute text there is no suffix.
         */
        private String parseTitle(XmlPullParser parser) {
            final String key = parser.getAttributeValue(null, "string");
            if (key != null && key.equals("setting_pic_quality_normal")) {
                final String muteModeString = resolveString("setting_mute_mode");
                final String postfix = muteModeString != null ? " - " + muteModeString : "";
                return resolveString(key) + postfix;
            }
            return resolveString(key);
        }

        /**
         * Looks a string up by resource name in the app package; a null name gives null, and an
         * unknown name resolves to id 0, makes getString throw, and gives null after logging.
         */
        private String resolveString(String key) {
            if (key == null)
                return null;
            try {
                if (key.equalsIgnoreCase("setting_candy")) {
                }
                return getString(getResources()
                        .getIdentifier(key, "string",
                                getContext().getApplicationContext().getPackageName()));
            } catch (Exception e) {
                Logger.e("Sam : " + key + " error");
                Logger.d("Sam", "Exception : " + e.toString());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only button rows, type 3, act on a press; others ignore it.
         */
        public void performButtonAction() {
            switch (type) {
                case 3:

                    handleAction();
                    break;
            }
        }

        /**
         * Option and toggle rows return at once; only logo rows, type 4, open the logo list, and
         * other types do nothing.
         */
        public void onLogoAction(int buttonStyle) {
            switch (type) {
                case 1:
                case 2:
                    return;
                case 4:
                    showLogoList(buttonStyle);
                    break;
            }
        }

        /**
         * Acts only for buttonStyle 1 with the logo list and adapter ready. It attaches the
         * adapter, scrolls to and selects the current filter id, refreshes the logo dates and then
         * slides the list in.
         */
        public void showLogoList(int buttonStyle) {
            if (watermarkList != null && buttonStyle == 1 && logoAdapter != null) {

                watermarkList.setVisibility(View.VISIBLE);
                watermarkList.setAdapter(logoAdapter);
                watermarkList.scrollToPosition(AppSettings.selectedFilterId);
                logoAdapter.selectPosition(AppSettings.selectedFilterId);
                if (logoManager != null) {
                    logoManager.refreshAllDates();
                }
                animateLogo(true);
            }
        }

        /**
         * Applies this option's value to its key and returns the flag that decides whether rows
         * are redrawn. When the choice changed, the result comes from updateItemsByKey, which also
         * redraws every option row of the key; otherwise needUpdate comes back unchanged. Keys
         * other than the three handled only log.
         */
        public boolean applyValue(boolean needUpdate) {
            Logger.d("Dev", title + " : " + value + " / " + needUpdate);

            if (key != null && categorySettings != null) {
                boolean updateChildren = false;
                switch (key) {
                    case "imageSavePathVisible": {
                        if (getActivity() != null) {
                            if (getActivity() instanceof JPActivity) {
                                if (savePath != null && !savePath.equals(AppSettings.photoFolderPath)) {
                                    updateChildren = true;
                                }
                                // Value 0 resets to the default folder and writes it to both
                                // imageSavePath and imageSavePathVisible, and to the video
                                // directory; any other value opens the directory chooser, whose
                                // result arrives through setSavePath.
                                if (value == 0) {
                                    savePath = AppSettings.photoFolderPath;
                                    AppSettings.videoDirectory = savePath;
                                    preferencesEditor.putString("imageSavePath", AppSettings.photoFolderPath);
                                    preferencesEditor.putString("imageSavePathVisible", savePath);
                                    preferencesEditor.apply();
                                } else {
                                    updateChildren = !updateChildren;
                                    ((CandyActivity) getActivity()).openDirectoryChooser();
                                }
                            }
                        }
                        break;
                    }
                    case "isPicQuality": {

                        // The level is picked by matching value with enum ordinals; a value
                        // matching none stays HIGH, while the raw value is still stored.
                        AppSettings.Quality qualityLevel = AppSettings.Quality.HIGH;
                        if (AppSettings.Quality.HIGH.ordinal() == value) {
                            qualityLevel = AppSettings.Quality.HIGH;
                        } else if (AppSettings.Quality.MEDIUM.ordinal() == value) {
                            qualityLevel = AppSettings.Quality.MEDIUM;
                        } else if (AppSettings.Quality.NORMAL.ordinal() == value) {
                            qualityLevel = AppSettings.Quality.NORMAL;
                        }
                        // True only when the level actually changes, which both gates the listener
                        // and decides whether the option rows are redrawn.
                        updateChildren = AppSettings.qualityLevel != qualityLevel;
                        try {

                            AnalyticsTracker.getInstance(getActivity()).logEvent("Pic_Quality", "Option", "Click", "" + qualityLevel);
                        } catch (Exception e) {
                        }

                        AppSettings.qualityLevel = qualityLevel;
                        preferencesEditor.putInt(key, value);
                        preferencesEditor.apply();
                        // The reset is sent only when the quality changed to something other than
                        // NORMAL.
                        if (settingListener != null && updateChildren && qualityLevel != AppSettings.Quality.NORMAL) {
                            settingListener.onSettingsReset();
                        }
                        break;
                    }
                    case "isStartPage": {
                        AppSettings.CameraPage startPage = AppSettings.CameraPage.START_PAGE_MAIN;
                        if (AppSettings.CameraPage.START_PAGE_MAIN.ordinal() == value) {
                            startPage = AppSettings.CameraPage.START_PAGE_MAIN;
                        } else if (AppSettings.CameraPage.BEAUTY_CAMERA_FRONT.ordinal() == value) {
                            startPage = AppSettings.CameraPage.BEAUTY_CAMERA_FRONT;
                        } else if (AppSettings.CameraPage.FILTER_CAMERA_BACK.ordinal() == value) {
                            startPage = AppSettings.CameraPage.FILTER_CAMERA_BACK;

                        }
                        // The comparison uses the raw value, so an unmatched value both counts as
                        // a change and is stored as given, while AppSettings falls back to
                        // START_PAGE_MAIN.
                        updateChildren = AppSettings.startPage.ordinal() != value;
                        AppSettings.startPage = startPage;
                        preferencesEditor.putInt(key, value);
                        preferencesEditor.apply();
                    }
                }
                if (updateChildren)
                    needUpdate = updateItemsByKey(key, value, needUpdate);
            }
            return needUpdate;
        }

        /**
         * Applies a toggle and writes the resulting isChecked under the row's key, except for
         * unknown keys, which only log. Returns whether the caller should keep its default
         * handling, which is true for every key except geotag when it has to check location
         * settings first.
         */
        public boolean applyToggle(boolean isChecked) {
            boolean commit = true;
            boolean useDefaultHandling = false;
            switch (key) {
                case "startActivity": {
                    if (cameraCallback != null) {
                        cameraCallback.onStateChanged(isChecked);
                    }
                    useDefaultHandling = true;
                    break;
                }
                case "isAutoSave": {
                    if (cameraCallback != null) {
                        cameraCallback.onPrimaryAction();
                    }
                    useDefaultHandling = true;
                    break;
                }
                case "isSaveOrig": {
                    AppSettings.isSaveOrig = isChecked;
                    useDefaultHandling = true;

                    break;
                }
                case "isFlipLeft": {
                    AppSettings.isFlipLeft = isChecked;
                    com.elvaren.android.engine.settings.EngineSettings.skipMirror = isChecked;
                    useDefaultHandling = true;
                    break;
                }
                case "isGeoTag": {
                    // With permissions still missing, the request is started and the current
                    // AppSettings.isGeoTag is written back instead of the tapped state.
                    if (getPermissions() != null) {
                        requestPermissions();
                        isChecked = AppSettings.isGeoTag;
                        useDefaultHandling = true;
                        break;
                    }

                    if (isChecked) {
                        // Turning geotag on is accepted only while the network provider is on;
                        // otherwise the row becomes pending, false is stored, and a new location
                        // service checks the location settings, any earlier service being shut
                        // down first.
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            AppSettings.isGeoTag = isChecked;
                            useDefaultHandling = true;
                        } else {
                            pendingItem = this;
                            AppSettings.isGeoTag = false;
                            isChecked = false;
                            if (locationService != null) {
                                locationService.destory();
                            }
                            locationService = new LocationService(getActivity());
                            locationService.init();
                            locationService.checkLocationSettings();
                        }
                    } else {
                        AppSettings.isGeoTag = isChecked;
                        useDefaultHandling = true;
                    }
                    break;
                }
                default: {
                    Logger.d("Dev", "***** Unknown Setting item : " + key);
                    useDefaultHandling = true;
                    commit = false;
                }
            }
            if (commit) {
                preferencesEditor.putBoolean(key, isChecked);
                preferencesEditor.apply();
            }
            return useDefaultHandling;
        }

        /**
         * Dispatches a button row by key; keys not listed do nothing.
         */
        public void handleAction() {
            switch (key) {
                case "email_to": {
                    sendFeedbackEmail();
                    break;
                }
                case "give": {
                    openStoreListing();
                    break;
                }
                case "tell": {
                    shareApp();
                    break;
                }
                case "candy": {
                    openFacebookPage();
                    break;
                }
                case "experience": {
                    openFilterEditor();
                    break;
                }
                case "faq": {
                    // The FAQ dialog fills its list with FaqAdapter; the positive button opens the
                    // feedback email and both buttons close the dialog.
                    CandyDialog alert = new CandyDialog(getContext()) {

                        @Override
                        protected void onInitLayout() {
                            super.onInitLayout();
                            ly_dialog = (RelativeLayout) findViewById(R.id.ly_dialog);
                            RecyclerView faqList = findViewById(R.id.lv_faq);
                            faqList.setLayoutManager(new LinearLayoutManager(getContext()));
                            faqList.setAdapter(new FaqAdapter(getContext()));
                        }

                        @Override
                        protected void resizeCustomResizeLayout(View v) {
                            RelativeLayout layout = ly_dialog.findViewById(R.id.ly_dialog_buttons);
                            TextView btnPosi = (TextView) layout.findViewById(R.id.btn_posi);
                            TextView btnNega = (TextView) layout.findViewById(R.id.btn_nega);
                            // The fragment's softKeyView is pointed at the dialog's spacer, whose
                            // height is set to AppSettings.topPadding.
                            FragmentSetting.this.softKeyView = ly_dialog.findViewById(R.id.dummy_softkey);

                            if (FragmentSetting.this.softKeyView != null) {
                                FragmentSetting.this.softKeyView.getLayoutParams().height = AppSettings.topPadding;
                            }

                            TextView title = (TextView) ly_dialog.findViewById(R.id.tv_faq_title);
                            mDisHelper.applyTypeface(DeviceUtil.getTypeface(getContext()),
                                    R.dimen.faq_title_text_size,
                                    new TextView[]{title});
                            mDisHelper.applyTypeface(DeviceUtil.getTypeface(getContext()),
                                    R.dimen.custom_dialog_user_input_btn_text_size,
                                    new TextView[]{btnNega, btnPosi});
                        }
                    };
                    alert.setLayoutView(R.layout.custom_dialog_faq);
                    alert.setDialogType(BaseDialog.DialogType.CUSTOM);
                    alert.setAlertButtonPosi(getString(R.string.setting_faq_question))
                            .setAlertButtonNega(getString(R.string.setting_cancel));
                    alert.setOnDialogResult(new BaseDialog.ResultListener() {
                        @Override
                        public void onResultPositive(BaseDialog dialog) {
                            sendFeedbackEmail();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResultNegative(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                    break;
                }
                case "opensource": {
                    openOpenSource();
                    break;
                }
                case "agreement": {
                    openAgreement();
                    break;
                }
                case "privacy": {
                    openPrivacyPolicy();
                    break;
                }
            }
        }

        public void openPrivacyPolicy() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-site/")));
        }

        public void openAgreement() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-site/")));
        }

        public void openOpenSource() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-site/")));
        }

        /**
         * Sends the missing permissions with request code 9; pendingItem is set only when a
         * callback exists, so without one nothing is requested.
         */
        public void requestPermissions() {
            if (permissionCallback != null) {
                permissionCallback.onCheckPermission(permissions, 9);
                pendingItem = this;
            }
        }

        /**
         * Redraws the row at its global adapter position; does nothing after onDestroyView.
         */
        public void refreshItem() {
            if (adapter != null) {
                int position = adapter.getGlobalPositionOf(flexibleItem);
                adapter.notifyItemChanged(position);
            }
        }

        /**
         * Clearing permissions makes getPermissions return null, so the next geotag toggle goes
         * past the request step.
         */
        public void onPermissionResult() {
            permissions = null;
            refreshItem();
        }

        /**
         * The body starts with the device model, app version name, brand and SDK level; if the
         * version lookup fails the body is null. The message/rfc822 type limits the chooser to
         * apps that handle email.
         */
        private void sendFeedbackEmail() {
            String message = null;
            try {
                message = "[" + Build.MODEL + " / " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " / " + Build.BRAND + " / " + Build.VERSION.SDK_INT + " / " + "Android] \n";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            String subjectString = "";
            email.putExtra(Intent.EXTRA_TEXT, message);

            if (!subjectString.equals("")) {
                email.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            }
            email.setType("message/rfc822");

            startActivity(Intent.createChooser(email, getString(R.string.plese_select_mailback)));
        }

        private void openStoreListing() {
            Intent rate = new Intent(Intent.ACTION_VIEW);
            // When collabEnabled is set, the launch intent of a fixed store package is used with
            // its own action and extras; otherwise a market details link for this app's package is
            // opened.
            if (AppSettings.collabEnabled) {
                rate = getActivity().getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                rate.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                rate.setAction("COLLAB_ACTION");
                String rate_action_url = "PRODUCT_VIEW/0000000000/0";
                rate.putExtra("com.skt.skaf.COL.URI", rate_action_url.getBytes());
                rate.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            } else {
                rate.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
            }
            startActivity(rate);
        }

        /**
         * Shares a plain-text message built from the viral_message string and a store link for the
         * app.
         */
        private void shareApp() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "[" + getString(R.string.viral_message) + "]" + "\n" + " https://play.google.com/store/apps/details?id=" + "com.bridato.makeup.plus.camera.photo.editor");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        private void openFacebookPage() {
            Uri uri = Uri.parse("https://www.facebook.com/examplepage/");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(likeIng);
        }

        private void openFilterEditor() {
            if (getActivity() != null) {
                // Started through the activity with request code 1002, so the result goes to the
                // activity, not to this fragment's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), FilterExActivity.class), 1002);
            }
        }

        /**
         * Saved on the fragment so the logo list's next slide-in can reattach it, and applied now
         * when the adapter exists.
         */
        public void setLogoType(LogoAdapter.OnPositionSelectedListener logoType) {
            FragmentSetting.this.logoType = logoType;
            if (logoAdapter != null) {
                logoAdapter.setSelectionListener(logoType);
            }
        }

        /**
         * Slides the logo list out unless an animation is already running.
         */
        public void hideLogoList() {
            if (watermarkList != null && !animating) {
                animateLogo(false);
            }
        }

        public LogoDataManager getLogoManager() {
            return logoManager;
        }

        /**
         * Only forwards the flag to settingListener.onFlagChanged; no animation runs here.
         */
        public void animateLogoList(boolean anim) {
            if (settingListener != null) {
                settingListener.onFlagChanged(anim);
            }
        }
    }

    /**
     * onSettingsReset is sent when the picture quality changes to a level other than NORMAL;
     * onFlagChanged carries the flag passed to animateLogoList.
     */
    public interface SettingChangeListener {
        void onSettingsReset();

        void onFlagChanged(boolean visible);
    }

}
