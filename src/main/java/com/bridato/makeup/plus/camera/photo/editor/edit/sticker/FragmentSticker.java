/*
 * Runs the camera's sticker panel: a horizontal package row, a five-column sticker grid, an
 * opacity seek bar for the placed sticker, and a lock panel for packs that cannot be applied.
 * Adapters are built in onCreate through initSortView, and StickerManager.load fills them later,
 * so setAnchorView can attach them as soon as the view is inflated. Taps flow from the package row
 * to showLocalPackages, showPackageStickers or selectPackage, and from the grid to
 * checkStickerLimit or checkExpackLimit, which decode a bitmap and place it. The visibility of the
 * grid, lock layout and seek bar is the panel's state; toggleSort, togglePanel and onBackPressed
 * each close one open part per call, in their own order.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.android.sticker.manager.StickerManager;
import com.elvaren.android.sticker.model.Sticker;
import com.elvaren.android.sticker.base.StickerFragment;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.ArrayList;

public class FragmentSticker extends StickerFragment {

    /**
     * Receiver for taps on the switch-camera button; onClickView calls it when the tapped view has
     * that button's id and a listener is set.
     */
    public interface SwitchCamListener {
        void onSwitchCamClick();
    }

    public static final String TAG = FragmentSticker.class.getSimpleName();

    /**
     * Both flags are set before the fragment is added. stickerMode decides in refreshStickerList
     * whether the grid opens on the selected package or on the recent stickers.
     */
    public static FragmentSticker newInstance(boolean isWhiteTheme, boolean stickerMode) {
        FragmentSticker f = new FragmentSticker();
        f.setWhiteTheme(isWhiteTheme);
        f.setStickerMode(stickerMode);
        return f;
    }

    private ConstraintLayout stickerLayout;

    private View shadowView;
    private RecyclerView stickerListView, packageListView;
    /**
     * Stays null until StickerManager's load callback runs; refreshStickerList checks for null and
     * empty before indexing it.
     */
    private ArrayList<Sticker> stickerPackages;
    /**
     * Its rows are header rows followed by packages, so a package index plus getHeaderCount()
     * gives the adapter row. Row 0 is the recent row.
     */
    private StickerListAdapter packageAdapter;
    /**
     * Shows the stickers of one package; its clicks pass either a sticker key or a package name
     * with an item name.
     */
    private PackageStickerAdapter stickerAdapter;
    /**
     * Shows the recent-sticker keys. Item clicks that carry a package name go to checkExpackLimit,
     * the rest to checkStickerLimit.
     */
    private ExpackStickerAdapter localStickerAdapter;
    private NumberSeekbar alphaSeekBar;
    /**
     * True while the lock layout fades in or out. selectPackage ignores taps during that time, so
     * a package cannot start a second lock fade over the first.
     */
    private boolean lockAnimating = false;

    private ConstraintLayout lockLayout;
    private TextView lockText;
    private ImageView lockImage;

    private View dummySoftkeyView;

    private CameraLayoutManager dimenHelper;

    private int slideInOffset;
    private int slideOutOffset;

    // set once the switch camera button has been placed above the sticker list
    private boolean layoutListenerDone = false;
    /**
     * When true, adjustLockSizes gives the spacer under the panel a height of topPadding.
     */
    private boolean softkeyEnabled = true;

    private boolean whiteTheme = true; // true: white theme, false: black theme

    /**
     * False shows recent stickers first when any exist; true always opens the selected package.
     */
    private boolean stickerMode = false;

    private RecyclerView.LayoutManager packageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
    };

    private RecyclerView.LayoutManager stickerLayoutManager = new GridLayoutManager(getActivity(), 5) {
    };

    private SwitchCamListener switchCamListener;
    private ScaleImageView switchCamButton;

    /**
     * Taken from prefs in initSortView, after the base class has run its own initSortView.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initSortView runs here, before onCreateView, so the adapters exist when setAnchorView
        // attaches them to the lists.
        super.onCreate(savedInstanceState);
        initSortView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a restored state overrides the theme; on first creation whiteTheme keeps the value
        // passed to newInstance.
        if (savedInstanceState != null) {

            whiteTheme = savedInstanceState.getBoolean("isWhite", true);
            applyTheme(whiteTheme);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sticker, container, false);

        // Finds and configures every child view. It needs dimenHelper and the adapters, which
        // onCreate has already set.
        setAnchorView(v);
        return v;
    }

    @Override
    protected void initSortView() {
        super.initSortView();

        prefsEditor = prefs.edit();

        // stickerPackages is still null here; the load callback below hands the real list to the
        // adapter with setStickers.
        packageAdapter = new StickerListAdapter(stickerPackages, recentStickers);
        packageAdapter.setOnStickerSelectListener(new StickerListAdapter.OnStickerSelectListener() {
            @Override
            public void onRecentClick(int position) {

                // Position 0 is the recent row and also swaps the grid to recent stickers; other
                // header rows only move the selection.
                if(position == 0) {
                    showLocalPackages();
                }

                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPackageClick(Sticker sticker, int position) {
                showPackageStickers(sticker);

                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }

            }

            @Override
            public void onItemClick(String pk, int position) {
                // Rows that report only a package name go through selectPackage, which either
                // applies the pack or shows the lock panel.
                selectPackage(pk);

                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }

            }

        });
        stickerAdapter = new PackageStickerAdapter();
        stickerAdapter.setOnStickerClickListener(new PackageStickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String sk) {

                checkStickerLimit(sk);

            }

            @Override
            public void onStickerClickInPackage(String pk, String sk) {
                checkExpackLimit(pk, sk);

            }
        });

        localStickerAdapter = new ExpackStickerAdapter();
        localStickerAdapter.setOnExpackClickListener(new ExpackStickerAdapter.OnExpackClickListener() {
            @Override
            public void onExpackClick(String sk) {

                checkStickerLimit(sk);
            }

            @Override
            public void onExpackItemClick(String pk, String sk) {

                checkExpackLimit(pk, sk);
            }
        });

        // Example with a screen width of 1080 and topPadding 60: slideInOffset = (int)(648 +
        // 180.036) + 60 = 888, and slideOutOffset = 180 + 60 = 240 pixels below the resting
        // position.
        dimenHelper = CameraLayoutManager.getInstance2(getActivity());
        slideInOffset = (int) (AppSettings.screenSize.x * 0.6f + AppSettings.screenSize.x * 0.1667f) + AppSettings.topPadding;
        slideOutOffset = (int) (AppSettings.screenSize.x * 0.1667f) + AppSettings.topPadding;

        StickerManager.load(getContext(), new StickerManager.StickerLoadListener() {
            @Override
            public void onLoaded() {
                Logger.e("jayden onDefaultComplete");

                // If this runs before setAnchorView, stickerListView is still null and
                // refreshStickerList leaves the grid alone, but the package adapter still receives
                // the list.
                stickerPackages = StickerManager.getPackages();
                refreshStickerList();
                packageAdapter.setStickers(stickerPackages);
                packageAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String message) {
                // Only logs; the lists keep whatever they held before.
                Logger.e("jayden onDefaultError");
                Logger.e("jayden sticker error : " + message);
            }
        });
    }

    @Override
    protected void setAnchorView(View rootView) {
        super.setAnchorView(rootView);

        dummySoftkeyView = rootView.findViewById(R.id.dummy_softkey);

        titleView = rootView.findViewById(R.id.tv_toast);
        // titleView comes from the base class; its height follows AppSettings.horizontalOffset.
        titleView.getLayoutParams().height = (int) AppSettings.horizontalOffset;
        // A black background at 0x99 alpha, partly see-through.
        titleView.setBackgroundColor(Color.parseColor("#99000000"));

        stickerLayout = rootView.findViewById(R.id.ly_sticker);
        shadowView = stickerLayout.findViewById(R.id.view_shadow);

        packageListView = stickerLayout.findViewById(R.id.rv_package_list);
        // These layout managers are fields that outlive the view; onDestroyView detaches them
        // again.
        packageListView.setLayoutManager(packageLayoutManager);
        packageListView.setAdapter(packageAdapter);

        stickerListView = stickerLayout.findViewById(R.id.rv_sticker_list);
        stickerListView.setLayoutManager(stickerLayoutManager);
        stickerListView.setAdapter(stickerAdapter);

        alphaSeekBar = stickerLayout.findViewById(R.id.sb_alpha);
        // Starts at 100 percent, the fully opaque end that onProgressChanged maps to 255.
        alphaSeekBar.setValue(100);
        alphaSeekBar.setTypeface(DeviceUtil.getTypeface(getContext()));
        alphaSeekBar.setFontSize(40);
        alphaSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.draw_sb_thumb));
        // Replaces the font size of 40 set a few lines above.
        alphaSeekBar.setFontSize(dimenHelper.dpToScaledPx(11));
        alphaSeekBar.setSuffix("%");
        alphaSeekBar.setMagnetic(false);
        alphaSeekBar.setRangeColor(Color.WHITE);
        alphaSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double p) {
                if (sortView != null) {
                    // Maps the 0 to 100 percent value to a 0 to 255 alpha: p = 50 gives 50 * 255 *
                    // 0.01 = 127.5, cast to 127; p = 100 gives 255.
                    sortView.setAlphaImage((int) (p * 255.0 * 0.01f));
                }
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {

            }
        });

        lockLayout = stickerLayout.findViewById(R.id.ly_lock);
        lockText = lockLayout.findViewById(R.id.tv_lock);
        lockImage = lockLayout.findViewById(R.id.iv_lock);

        switchCamButton = stickerLayout.findViewById(R.id.btn_switch_cam);
        // Stays hidden until the sticker list is first shown. The fragment itself is the click
        // listener, and onClickView checks for this button's id.
        switchCamButton.setVisibility(View.GONE);
        switchCamButton.setOnClickListener(this);

        prefs.getInt("newBeautyLevel", 3);
    }

    /**
     * Example at a screen width of 1080: the lock text gets (int)(648 * 0.30) = 194 px and the
     * lock image (int)(642.6) = 642 px.
     */
    private void adjustLockSizes() {

        if (dummySoftkeyView != null) {
            if (softkeyEnabled) {
                dummySoftkeyView.getLayoutParams().height = AppSettings.topPadding;
            }
        }

        if (lockText != null) {
            lockText.getLayoutParams().height = (int) ((AppSettings.screenSize.x * 0.6f) * 0.30f);
        }
        if (lockImage != null) {
            lockImage.getLayoutParams().height = (int) (AppSettings.screenSize.x * 0.595f);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the views that setAnchorView found are set and the null
        // checks in adjustLockSizes pass.
        adjustLockSizes();
    }

    /**
     * Picks the grid's content after a load. In sticker mode it shows the selected package;
     * otherwise it shows recent stickers when there are any, or else falls back to the same
     * selected-package view. Each path leaves things unchanged while the views or data are
     * missing.
     */
    private void refreshStickerList() {

        Logger.d("jayden set first item : " + stickerMode);

        if (stickerMode) {

            if (stickerAdapter != null && stickerListView != null) {

                if (stickerPackages != null && stickerPackages.size() > 0) {
                    if (!isStickerListVisible()) {
                        setStickerListVisible(true);
                    }

                    if ( stickerListView.getAdapter() != stickerAdapter) {
                        stickerListView.setAdapter(stickerAdapter);
                    }

                    int position = StickerManager.getSelectedPackageIndex();

                    // A negative index means no package is selected yet, so the first package is
                    // shown. For example, -1 becomes 0.
                    if (StickerManager.getSelectedPackageIndex() < 0) {
                        position = 0;
                    }

                    stickerAdapter.setSticker(stickerPackages.get(position));
                    stickerAdapter.notifyDataSetChanged();

                    if (packageAdapter != null) {
                        // The package row carries header rows first. With one header row, package
                        // 2 is selected at adapter row 3.
                        packageAdapter.setSelectedPosition(position + packageAdapter.getHeaderCount());
                        packageAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // Recent stickers take priority here, and row 0, the recent row, is marked selected.
            if(recentStickers != null && recentStickers.size() > 0) {

                if (localStickerAdapter != null && stickerListView != null) {

                    if (!isStickerListVisible()) {
                        setStickerListVisible(true);
                    }

                    if ( stickerListView.getAdapter() != localStickerAdapter) {
                        stickerListView.setAdapter(localStickerAdapter);
                    }

                    localStickerAdapter.setKeys(recentStickers);
                    localStickerAdapter.notifyDataSetChanged();

                    if (packageAdapter != null) {
                        packageAdapter.setSelectedPosition(0);
                        packageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (stickerAdapter != null && stickerListView != null) {

                    if (stickerPackages != null && stickerPackages.size() > 0) {
                        if (!isStickerListVisible()) {
                            setStickerListVisible(true);
                        }

                        if ( stickerListView.getAdapter() != stickerAdapter) {
                            stickerListView.setAdapter(stickerAdapter);
                        }

                        int position = StickerManager.getSelectedPackageIndex();

                        if (StickerManager.getSelectedPackageIndex() < 0) {
                            position = 0;
                        }

                        stickerAdapter.setSticker(stickerPackages.get(position));
                        stickerAdapter.notifyDataSetChanged();

                        if (packageAdapter != null) {
                            packageAdapter.setSelectedPosition(position + packageAdapter.getHeaderCount());
                            packageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void refreshSortView() {
        super.refreshSortView();

        if (stickerLayout != null) {
            applyTheme(whiteTheme);
            stickerLayout.setTranslationY(slideInOffset);
            stickerLayout.animate().translationY(0).setDuration(300).setListener(null).start();
        }
    }

    @Override
    protected void onSortOpened() {
        super.onSortOpened();

        if (alphaSeekBar != null) {
            if (isStickerListVisible()) {
                setStickerListVisible(false);
            }

            if (isLockVisible()) {
                setLockVisible(false);
            }

            // Toggles rather than shows, so a second open of the sort view hides the seek bar
            // again.
            setSeekbarVisible(!isSeekbarVisible());
        }
    }

    @Override
    protected void onSortClosed() {
        super.onSortClosed();

        if (alphaSeekBar != null) {
            // Maps the 0 to 255 alpha back to a percentage. 255 gives 100, and 127 gives (int)49.8
            // = 49.
            alphaSeekBar.setValue((int) ((float) sortView.getCurAlpha() / 255.0f * 100.0f));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean success = false;

        // These codes are the ones showPackLock starts the store page with, for names ending in 1,
        // 2 and 3. Each retries the apply with the matching base-class field.
        if (requestCode == 8773) {
            success = applySticker(getActivity(), stickerPackageName);
        } else if (requestCode == 8774) {
            success = applySticker(getActivity(), stickerPackageId);
        } else if (requestCode == 8775) {
            success = applySticker(getActivity(), stickerPackageKey);
        }

        // On success the lock closes and the package selection is cleared; on failure the lock
        // panel stays as it was.
        if (success) {

            if (packageAdapter != null) {
                packageAdapter.setSelectedPosition(-1);
            }

            if (isLockVisible()) {
                setLockVisible(false);
            }
        }

    }

    /**
     * Closes one layer per call, in this order: lock, then list, then seek bar. Only when none is
     * open does the base class handle it. The seek bar is hidden directly, with no fade.
     */
    @Override
    public boolean toggleSort() {

        if (isLockVisible()) {
            setLockVisible(false);
            return true;
        } else if (isStickerListVisible()) {
            setStickerListVisible(false);
            return true;
        } else if (isSeekbarVisible()) {
            alphaSeekBar.setVisibility(View.GONE);
            return true;
        } else {
            return super.toggleSort();
        }
    }

    private void showLocalPackages() {

        if (localStickerAdapter == null) {
            return;
        }
        if (stickerListView != null) {
            // The grid shares one RecyclerView between both adapters, so it only changes adapters
            // when the other one is attached.
            if ( stickerListView.getAdapter() != localStickerAdapter) {
                stickerListView.setAdapter(localStickerAdapter);
            }

        }

        localStickerAdapter.setKeys(recentStickers);
        localStickerAdapter.notifyDataSetChanged();

        if (!isStickerListVisible()) {
            setStickerListVisible(true);
        }

        if (isLockVisible()) {
            setLockVisible(false);
        }

    }

    /**
     * Hides the seek bar and lock, puts the package adapter on the grid, then opens the list on
     * the new package.
     */
    private void showPackageStickers(Sticker sticker) {

        if (stickerAdapter == null) {
            return;
        }

        if (isSeekbarVisible()) {
            setSeekbarVisible(false);
        }

        if (isLockVisible()) {
            setLockVisible(false);
        }

        if (stickerListView != null) {

            if ( stickerListView.getAdapter() != stickerAdapter) {
                stickerListView.setAdapter(stickerAdapter);
            }

            // The grid is reused between packages, so it scrolls back to the first row instead of
            // keeping the last package's scroll.
            stickerListView.scrollToPosition(0);
        }

        stickerAdapter.setSticker(sticker);
        stickerAdapter.notifyDataSetChanged();

        if (!isStickerListVisible()) {
            setStickerListVisible(true);
        }
    }

    /**
     * Ignores null or empty names and taps during a lock fade. The list closes first, and the lock
     * panel opens only if applySticker refuses the package.
     */
    private void selectPackage(String packageName) {

        if (packageName == null || packageName.isEmpty() || lockAnimating) {
            return;
        }

        if (isStickerListVisible()) {
            setStickerListVisible(false);
        }

        if (!applySticker(getActivity(), packageName)) {
            // Fills in the lock image and text before the fade-in starts, so the panel never
            // appears with the previous pack's content.
            showPackLock(packageName);
            if (!isLockVisible()) {
                setLockVisible(true);
            }

        }

    }

    /**
     * Inverts the base check. When the base returns false, the key's drawable is decoded from this
     * app's resources, placed with showSticker, and the list closes; the method then returns true.
     * Otherwise it returns false and nothing is placed.
     */
    @Override
    protected boolean checkStickerLimit(String sk) {

        boolean result = super.checkStickerLimit(sk);

        if (!result) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), getDrawableId(getActivity(), sk));
            showSticker(b, sk);
            setStickerListVisible(false);
            return true;
        }

        return false;
    }

    @Override
    protected void loadRecentStickers() {
        super.loadRecentStickers();
    }

    @Override
    protected boolean checkExpackLimit(String packageName, String itemName) {
        // Uses the base sticker check on the item name. The result is false on each path whether
        // or not a sticker is placed.
        boolean result = super.checkStickerLimit(itemName);

        if (!result) {
            try {
                // Loads the resources of another installed app by its package name and looks up
                // the item there as a drawable. If that app is not installed,
                // NameNotFoundException is thrown and only logged, and nothing is placed.
                Resources res = getActivity().getPackageManager().getResourcesForApplication(packageName);
                Bitmap b = BitmapFactory.decodeResource(res, res.getIdentifier(itemName, "drawable", packageName));
                showExpackSticker(b, packageName, itemName);
                setStickerListVisible(false);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("jayden sticker click ex itme e : " + e);
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    protected void onStickerApplied() {
        super.onStickerApplied();

        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStickerSelected(int position) {
        super.onStickerSelected(position);
        if (packageAdapter != null) {
            // The base position counts packages only, so the header rows are added to reach the
            // right adapter row.
            packageAdapter.notifyItemChanged(position + packageAdapter.getHeaderCount());
        }
    }

    @Override
    protected void onStickerRemoved(int position) {
        super.onStickerRemoved(position);

        if (packageListView != null) {
            packageListView.smoothScrollToPosition(position);
        }

    }

    @Override
    protected void onStickersRefreshed() {
        // A full refresh closes the seek bar, list, sort view and lock, then redraws the package
        // row.
        super.onStickersRefreshed();
        if (isSeekbarVisible()) {
            setSeekbarVisible(false);
        }

        if (isStickerListVisible()) {
            setStickerListVisible(false);
        }

        if (isSortShowing() && sortView != null) {
            sortView.hide();
        }

        if (isLockVisible()) {
            setLockVisible(false);
        }

        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing fades the shadow, list and switch button in. Hiding fades them out and sets GONE
     * only when each fade ends, so isStickerListVisible stays true during the 300 ms fade-out.
     * Hiding also clears the package selection.
     */
    public void setStickerListVisible(boolean visible) {

        if (stickerListView != null && shadowView != null) {
            // Stops a fade still running from an earlier call, so its end callback cannot hide a
            // list that is being shown again.
            stickerListView.clearAnimation();
            shadowView.clearAnimation();

            if (visible) {
                shadowView.setVisibility(View.VISIBLE);
                shadowView.animate().alpha(1f).setDuration(400).setListener(null).start();

                stickerListView.setVisibility(View.VISIBLE);
                // Runs only until the first layout; the switch button's margins then stay fixed
                // for the rest of the fragment's life.
                if (!layoutListenerDone) {
                    stickerListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (switchCamButton != null) {
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) switchCamButton.getLayoutParams();
                                params.rightMargin = dimenHelper.dpIntToScaledPx(15);
                                // Places the button above the measured list. For example, a 400 px
                                // list and 12 dp scaled to 36 px give a bottom margin of 436 px.
                                params.bottomMargin = stickerListView.getHeight() + dimenHelper.dpIntToScaledPx(12);
                                switchCamButton.setLayoutParams(params);
                            }
                            layoutListenerDone = true;
                            // Jelly Bean renamed the removal method; older releases only have
                            // removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                stickerListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                stickerListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
                // A prior hide left the alpha at 0, so setting VISIBLE alone would show nothing
                // until this fade.
                stickerListView.animate().alpha(1f).setDuration(300).setListener(null).start();
                // Only a GONE button is faded in, so repeated show calls do not restart its
                // animation.
                if (switchCamButton != null && switchCamButton.getVisibility() == View.GONE) {
                    switchCamButton.setVisibility(View.VISIBLE);
                    switchCamButton.animate().alpha(1f).setDuration(300).setListener(null).start();
                }

            } else {
                shadowView.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        shadowView.setVisibility(View.GONE);
                    }
                }).start();

                stickerListView.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        stickerListView.setVisibility(View.GONE);
                    }
                }).start();

                if (switchCamButton != null && switchCamButton.getVisibility() == View.VISIBLE) {
                    switchCamButton.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            switchCamButton.setVisibility(View.GONE);
                        }
                    }).start();
                }

                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(-1);
                }
            }
        }

    }

    /**
     * Chooses a preview image by the name's last character, sets the download text, and makes a
     * tap retry the apply. If the retry fails, the tap opens the package's store listing with a
     * request code for 1, 2 or 3. A name ending in anything else keeps the old image and starts no
     * store request. The name must not be null.
     */
    private void showPackLock(String name) {


        if (name.endsWith("1")) {
            if (lockImage != null) {
                lockImage.setImageResource(R.drawable.img_pack1_ex);
            }
        } else if (name.endsWith("2")) {
            if (lockImage != null) {
                lockImage.setImageResource(R.drawable.img_pack2_ex);
            }
        } else if (name.endsWith("3")) {
            if (lockImage != null) {
                lockImage.setImageResource(R.drawable.img_pack3_ex);
            }
        }

        if (lockText != null) {
            String resMsg = getActivity().getResources().getString(R.string.sticker_download);
            // Removes every question mark from the resource text, not only the first one.
            resMsg = resMsg.replace("?", "");
            lockText.setText(resMsg);

            lockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries first, so a pack installed since the lock opened is applied without
                    // going to the store.
                    if (applySticker(getActivity(), name)) {
                        if (isLockVisible()) {
                            setLockVisible(false);
                        }
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + name));
                        if (name.endsWith("1")) {
                            startActivityForResult(marketIntent, 8773);
                        } else if (name.endsWith("2")) {
                            startActivityForResult(marketIntent, 8774);
                        } else if (name.endsWith("3")) {
                            startActivityForResult(marketIntent, 8775);

                        }
                    }

                }
            });
        }
    }

    /**
     * Both directions raise lockAnimating until the fade ends. Hiding keeps the layout VISIBLE
     * until then, so isLockVisible stays true for those 300 ms.
     */
    private void setLockVisible(boolean visible) {
        if (visible) {
            if (lockLayout != null) {
                lockAnimating = true;
                lockLayout.setVisibility(View.VISIBLE);
                lockLayout.setAlpha(0f);
                lockLayout.clearAnimation();
                lockLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lockAnimating = false;
                    }
                }).start();
            }
        } else {

            if (lockLayout != null) {
                lockAnimating = true;
                lockLayout.setVisibility(View.VISIBLE);
                // The fade-out starts from full opacity even if an earlier fade-in was cut short
                // part way.
                lockLayout.setAlpha(1f);
                lockLayout.clearAnimation();
                lockLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (lockLayout != null) {
                            lockLayout.setVisibility(View.GONE);
                        }
                        lockAnimating = false;
                    }
                }).start();
            }


            // Closing the lock also clears the package row's highlight.
            if (packageAdapter != null) {
                packageAdapter.setSelectedPosition(-1);
            }
        }
    }

    @Override
    public boolean togglePanel() {
        if (isSeekbarVisible()) {
            setSeekbarVisible(false);
            return true;
        } else if (isLockVisible()) {
            setLockVisible(false);
            return true;
        } else if (isStickerListVisible()) {
            setStickerListVisible(false);
            return true;
        } else {
            return super.togglePanel();
        }
    }

    private void setSeekbarVisible(boolean visible) {
        // Switches at once with no fade. alphaSeekBar must already be set by setAnchorView.
        if (visible) {
            alphaSeekBar.setVisibility(View.VISIBLE);
        } else {
            alphaSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * These visibility checks serve as the panel's state in place of separate flags.
     */
    public boolean isStickerListVisible() {
        return stickerListView != null && stickerListView.getVisibility() == View.VISIBLE;
    }

    public boolean isLockVisible() {
        return lockLayout != null && lockLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isSeekbarVisible() {
        return alphaSeekBar != null && alphaSeekBar.getVisibility() == View.VISIBLE;
    }

    /**
     * anchorView comes from the base class.
     */
    public boolean isInfoVisible() {
        return anchorView != null && anchorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        // The layout managers are kept for the next view, so they let go of this view's lists.
        packageListView.setLayoutManager(null);
        stickerListView.setLayoutManager(null);
        super.onDestroyView();
    }

    /**
     * Slides the panel down to slideOutOffset. When the slide starts, the sort view is reset and
     * the host is told; the hide-end call follows either on end or on cancel.
     */
    @Override
    public void removeSortView() {

        if (stickerLayout != null) {

            stickerLayout.animate().translationY(slideOutOffset).setDuration(300).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    if (sortView != null) {
                        sortView.reset();
                    }

                    if (host != null) {
                        host.onHideStart();
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onHideFinished(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    onHideFinished(animation);
                }

                // Both end and cancel lead here, so the host hears of the hide's end whether the
                // slide completes or is cut short. The animator's listeners are then removed.
                private void onHideFinished(Animator animation) {
                    if (host != null) {
                        host.onHideEnd();
                    }
                    animation.removeAllListeners();
                }
            }).start();
        }

        // Called right after starting the slide, not when it ends, so the base class acts while
        // the panel is still moving.
        super.removeSortView();
    }

    @Override
    public void expandSortView() {
        if (stickerLayout != null) {
            // Uses the same offset as removeSortView but with no listener, and the host is told at
            // once rather than at the end of the slide.
            stickerLayout.animate().translationY(slideOutOffset).setDuration(300).start();

            if (host != null) {
                host.onHide();
            }
        }


        super.expandSortView();
    }

    public void setWhiteTheme(boolean whiteTheme) {
        this.whiteTheme = whiteTheme;
    }

    private void setStickerMode(boolean stickerMode) {
        this.stickerMode = stickerMode;
    }

    /**
     * The white theme gets a dark seek bar and light list backgrounds with the recent row marked;
     * black gets the opposite. Row 0 is redrawn so the recent header picks up the change.
     */
    public void applyTheme(boolean isWhite) {
        if (isWhite) {
            updateSeekbarColors(false);
            if (packageAdapter != null) {
                packageAdapter.setRecentSelected(true);
                packageAdapter.notifyItemChanged(0);
            }
            if (dummySoftkeyView != null) {
                dummySoftkeyView.setBackgroundColor(0x80FFFFFF);
            }
            if (packageListView != null) {
                packageListView.setBackgroundColor(0x80FFFFFF);
            }
            if (stickerListView != null) {
                stickerListView.setBackgroundColor(0x70DFDFDF);
            }
        } else {
            updateSeekbarColors(true);
            if (packageAdapter != null) {
                packageAdapter.setRecentSelected(false);
                packageAdapter.notifyItemChanged(0);
            }
            if (dummySoftkeyView != null) {
                dummySoftkeyView.setBackgroundColor(0x80000000);
            }
            if (packageListView != null) {
                packageListView.setBackgroundColor(0x80000000);
            }
            if (stickerListView != null) {
                stickerListView.setBackgroundColor(0x70000000);
            }
        }
    }

    /**
     * A false isBlack tints the bar, thumb and peek drawable dark gray with SRC_ATOP. True clears
     * those filters so the drawables show their own colours over a light track. invalidate redraws
     * the bar with the new colours.
     */
    private void updateSeekbarColors(boolean isBlack) {
        if (alphaSeekBar == null) {
            return;
        }

        Drawable thumb = alphaSeekBar.getThumb();
        Drawable peek = alphaSeekBar.getPeekDrawable();

        if (!isBlack) {
            alphaSeekBar.setBackgroundColor(0x4D454545);
            alphaSeekBar.setRangeColor(0xFF454545);

            if (thumb != null) {
                thumb.setColorFilter(0xFF454545, PorterDuff.Mode.SRC_ATOP);
            }
            if (peek != null) {
                peek.setColorFilter(0xFF454545, PorterDuff.Mode.SRC_ATOP);
            }

        } else {
            alphaSeekBar.setBackgroundColor(0x77FFFFFF);
            alphaSeekBar.setRangeColor(Color.WHITE);


            if (thumb != null) {
                thumb.clearColorFilter();
            }
            if (peek != null) {
                peek.clearColorFilter();
            }


        }

        alphaSeekBar.invalidate();

    }

    @Override
    protected void onClickView(View v) {
        super.onClickView(v);

        if (v.getId() == R.id.btn_switch_cam) {
            if (switchCamListener != null) {
                switchCamListener.onSwitchCamClick();
            }
        }
    }

    // the camera's sticker layer: hidden on screen while a video records (the recording carries
    // the stickers itself), back closes the open sticker list, and the layer is shown with the list
    // open or closed, or hidden
    public void onRecordStart() {
        // hideSortView and showSortView belong to the base class.
        hideSortView();
    }

    public void onRecordStop() {
        showSortView();
    }

    /**
     * Returns true only when back closed the sticker list; otherwise the caller handles the back
     * press.
     */
    public boolean onBackPressed() {
        if (!isStickerListVisible())
            return false;
        setStickerListVisible(false);
        return true;
    }

    public void showCollapsed() {
        // The commit is queued and may be lost if state was already saved. setStickerListVisible
        // therefore runs before the fragment is actually shown.
        getParentFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        setStickerListVisible(false);
    }

    public void showExpanded() {
        getParentFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        setStickerListVisible(true);
    }

    public void hideFragment() {
        getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    /**
     * Detaches through whichever manager holds this fragment: the parent fragment's child manager,
     * or the activity's. Any exception is printed and ignored. Detaching ends the view, so
     * onDestroyView unhooks the kept layout managers.
     */
    public void detachSelf() {
        try {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction().detach(asFragment()).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().detach(asFragment()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaching again runs onCreateView, which reuses the adapters and layout managers built when
     * the fragment was created.
     */
    public void attachSelf() {
        try {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction().attach(asFragment()).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().attach(asFragment()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FragmentSticker asFragment() {
        return this;
    }

}
