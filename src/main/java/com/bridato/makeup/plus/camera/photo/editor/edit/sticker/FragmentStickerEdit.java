/*
 * Runs the sticker panel of a photo editor on top of a base sticker fragment. It shows a
 * horizontal package strip, a grid that holds either one package's stickers or the recent or
 * external list, an opacity slider and a lock overlay that offers a missing sticker pack. Clicks
 * in the three adapters go to the limit checks, which decode a bitmap and pass it to the base
 * class to place on the image. A package that cannot be applied shows the lock overlay, which
 * opens a store listing; the result comes back through onActivityResult, which tries the package
 * again. The list, the slider and the lock act as stacked layers that the back handlers close one
 * at a time. onCreate builds the adapters before onCreateView attaches them to the lists.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.android.sticker.base.StickerFragment;
import com.elvaren.android.sticker.manager.StickerManager;
import com.elvaren.android.sticker.model.Sticker;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

public class FragmentStickerEdit extends StickerFragment {

    /**
     * Spacer for the soft-key area; resetLayoutSizes sets its height to zero.
     */
    private View dummySoftkeyView;
    private ConstraintLayout stickerLayout;
    private RecyclerView stickerRecycler, packageRecycler;
    private StickerListAdapter packageAdapter;
    private PackageStickerAdapter stickerAdapter;
    private ExpackStickerAdapter stickerListAdapter;
    private CameraLayoutManager uiHelper;
    /**
     * Built once per fragment instance and reused by every view this fragment inflates, which is
     * why onDestroyView detaches them.
     */
    private RecyclerView.LayoutManager packageLayoutManager, stickerLayoutManager;
    private NumberSeekbar alphaSeekbar;
    /**
     * Distance in pixels that removeSortView slides the panel down when the sticker grid is open,
     * and that refreshSortView slides it up from; derived in initSortView.
     */
    private int expandedOffset;
    /**
     * Slide distance used when only the package strip is showing.
     */
    private int collapsedOffset;
    private ConstraintLayout lockLayout;
    private TextView lockTextView;
    private ImageView lockIcon;
    /**
     * True while the lock overlay fades in or out; handlePackageClick ignores clicks until the
     * fade ends.
     */
    private boolean lockAnimating = false;
    private View shadowView;


    public FragmentStickerEdit() {
        // The anonymous subclasses add no behaviour; they only give each list its own manager,
        // horizontal for packages and a four-column grid for stickers.
        packageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
        };
        stickerLayoutManager = new GridLayoutManager(getActivity(), 4) {
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the adapters and uiHelper exist by the time setAnchorView
        // attaches them to the lists and sizes the slider text.
        initSortView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        setAnchorView(view);
        return view;
    }

    /**
     * Creates the three adapters and their click routes, and computes the panel slide offsets, all
     * before any view exists.
     */
    @Override
    protected void initSortView() {
        super.initSortView();

        // init sticker data
        StickerManager.load(getContext(), new StickerManager.StickerLoadListener() {
            @Override
            public void onLoaded() {
                packageAdapter.notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
                stickerListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                Logger.e("alex sticker error : " + error);
            }
        });

        // The same list of packages is shared with packageAdapter and indexed by onViewCreated.
        stickers = StickerManager.getStickers();

        packageAdapter = new StickerListAdapter(stickers, recentStickers);
        packageAdapter.setRecentSelected(true);
        // Each click route fills or hides the grid first and then marks the clicked strip item as
        // selected.
        packageAdapter.setOnStickerSelectListener(new StickerListAdapter.OnStickerSelectListener() {
            @Override
            public void onRecentClick(int position) {
                refreshStickerList();
                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPackageClick(Sticker item, int position) {
                showStickerSelection(item);
                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onItemClick(String path, int position) {
                handlePackageClick(path);
                if (packageAdapter != null) {
                    packageAdapter.setSelectedPosition(position);
                }
            }
        });

        stickerAdapter = new PackageStickerAdapter();
        // Both callbacks pass only names; the limit checks below turn them into bitmaps.
        stickerAdapter.setOnStickerClickListener(new PackageStickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String path) {
                checkStickerLimit(path);
            }

            @Override
            public void onStickerClickInPackage(String path, String data) { checkExpackLimit(path,data); }
        });
        stickerListAdapter = new ExpackStickerAdapter();
        stickerListAdapter.setOnExpackClickListener(new ExpackStickerAdapter.OnExpackClickListener() {
            @Override
            public void onExpackClick(String data) {
                checkStickerLimit(data);
            }

            @Override
            public void onExpackItemClick(String path, String data) {
                checkExpackLimit(path, data);
            }
        });

        uiHelper = CameraLayoutManager.getInstance2(getActivity());
        // For a 1080-pixel-wide screen with list height 150 and margin 20, expanded is 648 + 150 +
        // 20 = 818 and collapsed is 170. The 0.6 of the width matches the lock icon height set in
        // resetLayoutSizes.
        expandedOffset = (int) ((AppSettings.screenSize.x * 0.6f + AppSettings.packageListHeight + AppSettings.packageListMargin));
        collapsedOffset = AppSettings.packageListHeight + AppSettings.packageListMargin;
    }

    /**
     * Finds the panel views and wires them; it needs the adapters and uiHelper from initSortView.
     */
    @Override
    protected void setAnchorView(View view) {
        super.setAnchorView(view);

        dummySoftkeyView = view.findViewById(R.id.dummy_softkey);

        titleView = view.findViewById(R.id.tv_toast);
        // The toast title gets the same height as the base class's horizontal offset.
        titleView.getLayoutParams().height = (int) AppSettings.horizontalOffset;

        stickerLayout = view.findViewById(R.id.ly_sticker);
        shadowView = stickerLayout.findViewById(R.id.view_shadow);

        packageRecycler = stickerLayout.findViewById(R.id.rv_package_list);
        packageRecycler.setLayoutManager(packageLayoutManager);
        packageRecycler.setAdapter(packageAdapter);

        stickerRecycler = stickerLayout.findViewById(R.id.rv_sticker_list);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerRecycler.setAdapter(stickerAdapter);

        alphaSeekbar = stickerLayout.findViewById(R.id.sb_alpha);
        // Starts at 100, which maps to full opacity in onProgressChanged.
        alphaSeekbar.setValue(100);
        alphaSeekbar.setTypeface(DeviceUtil.getTypeface(getContext()));
        alphaSeekbar.setFontSize(40f);
        alphaSeekbar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.draw_sb_thumb));
        // This scaled size is set after the 40f above, so it is the size that stays in effect.
        alphaSeekbar.setFontSize(uiHelper.dpToScaledPx(11.0f));
        alphaSeekbar.setSuffix("%");
        alphaSeekbar.setMagnetic(false);
        alphaSeekbar.setRangeColor(Color.WHITE);
        alphaSeekbar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar view) {

            }

            @Override
            public void onProgressChanged(StartPointSeekBar view, double value) {
                if (sortView != null) {
                    sortView.setAlphaImage((int) (value * 255 * 0.01f));
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar view) {

            }
        });

        lockLayout = stickerLayout.findViewById(R.id.ly_lock);
        lockTextView = lockLayout.findViewById(R.id.tv_lock);
        lockIcon = lockLayout.findViewById(R.id.iv_lock);
    }

    /**
     * Sets sizes in code that depend on the screen width. Each view is null-checked because the
     * method can run before setAnchorView has found it.
     */
    private void resetLayoutSizes() {
        if (dummySoftkeyView != null) {
            dummySoftkeyView.getLayoutParams().height = 0;
        }
        if (packageRecycler != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) packageRecycler.getLayoutParams();
            // Clearing the ratio lets the fixed height below take effect.
            params.dimensionRatio = null;
            params.height = AppSettings.packageListHeight;
            params.bottomMargin = AppSettings.packageListMargin;
            params.goneBottomMargin = AppSettings.packageListMargin;
            packageRecycler.setLayoutParams(params);
            packageRecycler.setBackgroundColor(Color.WHITE);
        }
        if (stickerRecycler != null) {
            // ARGB colour with an alpha byte of 0x70, so the image behind shows through the grid.
            stickerRecycler.setBackgroundColor(0x70DFDFDF);
        }
        if (lockTextView != null) {
            // Height is 0.18 of the screen width, e.g. 194 px on a 1080-px screen.
            lockTextView.getLayoutParams().height = (int) (AppSettings.screenSize.x * 0.6f * 0.3f);
        }
        if (lockIcon != null) {
            // About 0.6 of the screen width, e.g. 642 px on 1080 px, close to the height of the
            // open grid.
            lockIcon.getLayoutParams().height = (int) (AppSettings.screenSize.x * 0.595f);
        }
    }

    /**
     * Chooses what the grid shows first: recent stickers if there are any, otherwise the package
     * that StickerManager reports as selected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resetLayoutSizes();

        if (recentStickers != null && recentStickers.size() > 0) {
            if (stickerListAdapter != null && stickerRecycler != null) {
                if (!isStickerListVisible()) {
                    animateStickerList(true);
                }
                if (stickerRecycler.getAdapter() != stickerListAdapter) {
                    stickerRecycler.setAdapter(stickerListAdapter);
                }
                stickerListAdapter.setKeys(recentStickers);
                stickerListAdapter.notifyDataSetChanged();
                if (packageAdapter != null) {
                    // Position 0 of the strip is the recent entry, so it is marked selected
                    // together with the recent list.
                    packageAdapter.setSelectedPosition(0);
                    packageAdapter.notifyDataSetChanged();
                }
            }
        } else if (stickerAdapter != null && stickerRecycler != null) {
                // With no packages there is nothing to index; this return also skips the slide-in
                // at the end.
                if (stickers == null || stickers.size() <= 0) {
                    return;
                }
                if (!isStickerListVisible()) {
                    animateStickerList(true);
                }
                if (stickerRecycler.getAdapter() != stickerAdapter) {
                    stickerRecycler.setAdapter(stickerAdapter);
                }
                int index = StickerManager.getSelectedPackageIndex();
                // A negative index means no package is selected yet, so the first package is used.
                if (StickerManager.getSelectedPackageIndex() < 0) {
                    index = 0;
                }
                stickerAdapter.setSticker(stickers.get(index));
                stickerAdapter.notifyDataSetChanged();
                if (packageAdapter != null) {
                    // The strip puts header items before the packages, so the package index is
                    // shifted by the header count.
                    packageAdapter.setSelectedPosition(index + packageAdapter.getHeaderCount());
                    packageAdapter.notifyDataSetChanged();
                }
        }

        if (anchorView != null) {
            // Starts the whole panel one screen height below its place and slides it up over 200
            // ms.
            anchorView.setTranslationY(AppSettings.screenSize.y);
            anchorView.animate().translationY(0).setDuration(200).start();
        }
    }

    /**
     * Runs after the store page opened by the lock overlay closes. Each request code matches one
     * package suffix from showDownloadPrompt and retries applySticker with a field of the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        boolean applied = false;
        if (requestCode == 8773) {
            applied = applySticker(getActivity(), stickerPackageName);
        } else if (requestCode == 8774) {
            applied = applySticker(getActivity(), stickerPackageId);
        } else if (requestCode == 8775) {
            applied = applySticker(getActivity(), stickerPackageKey);
        }
        // When the pack now applies, the strip selection is cleared and the lock prompt is closed.
        if (applied) {
            if (packageAdapter != null) {
                packageAdapter.setSelectedPosition(-1);
            }
            if (isLockVisible()) {
                setLockVisible(false);
            }
        }
    }

    /**
     * While the sticker arrangement view is open, the grid and lock are hidden and only the
     * opacity slider shows.
     */
    @Override
    protected void onSortOpened() {
        super.onSortOpened();
        if (alphaSeekbar != null) {
            if (isStickerListVisible()) {
                animateStickerList(false);
            }
            if (isLockVisible()) {
                setLockVisible(false);
            }
            setAlphaSeekbarVisible(true);
        }
    }

    @Override
    protected void onSortClosed() {
        super.onSortClosed();
        if (alphaSeekbar != null) {
            // Turns the current 0–255 alpha back into a percent for the slider, e.g. 127 gives
            // 49.8, cast down to 49.
            alphaSeekbar.setValue((int) ((float) sortView.getCurAlpha() / 255.0f * 100.0f));
        }
    }

    /**
     * Closes the top layer first, in the order lock, grid, slider, then the whole arrangement
     * view. Returns false only when nothing was open, so the caller can handle the action itself.
     */
    @Override
    public boolean toggleSort() {
        if (isLockVisible()) {
            setLockVisible(false);
            return true;
        } else if (isStickerListVisible()) {
            animateStickerList(false);
            return true;
        } else if (isAlphaSeekbarVisible()) {
            alphaSeekbar.setVisibility(View.GONE);
            return true;
        } else if (isVisible()) {
            removeSortView();
            return true;
        }
        return false;
    }

    /**
     * Shows the recent stickers in the grid, switching the grid's adapter only when needed so
     * scroll state is kept otherwise.
     */
    private void refreshStickerList() {
        if (stickerListAdapter == null) {
            return;
        }

        if (stickerRecycler != null) {
            if (stickerRecycler.getAdapter() != stickerListAdapter) {
                stickerRecycler.setAdapter(stickerListAdapter);
            }
        }

        stickerListAdapter.setKeys(recentStickers);
        stickerListAdapter.notifyDataSetChanged();

        if (!isStickerListVisible()) {
            animateStickerList(true);
        }

        if (isLockVisible()) {
            setLockVisible(false);
        }
    }

    /**
     * Shows one package's stickers in the grid after closing the slider and lock, which share the
     * same space.
     */
    private void showStickerSelection(Sticker item) {
        if (stickerAdapter == null) {
            return;
        }
        if (isAlphaSeekbarVisible()) {
            setAlphaSeekbarVisible(false);
        }
        if (isLockVisible()) {
            setLockVisible(false);
        }

        if (stickerRecycler != null) {
            if (stickerRecycler.getAdapter() != stickerAdapter) {
                stickerRecycler.setAdapter(stickerAdapter);
            }
        }

        stickerAdapter.setSticker(item);
        stickerAdapter.notifyDataSetChanged();

        if (!isStickerListVisible()) {
            animateStickerList(true);
        }
    }

    /**
     * Handles a strip item that names a whole package. An empty path is ignored.
     */
    private void handlePackageClick(final String path) {
        if (path == null || path.isEmpty()) {
            return;
        }

        // Ignoring clicks during the fade keeps the lock from flickering between its in and out
        // animations.
        if (lockAnimating) {
            return;
        }

        if (isStickerListVisible()) {
            animateStickerList(false);
        }

        // applySticker returning false means the package could not be applied, so the download
        // prompt replaces the grid.
        if (!applySticker(getActivity(), path)) {
            showDownloadPrompt(path);
            if (!isLockVisible()) {
                setLockVisible(true);
            }
        }
    }

    /**
     * Returns true when the sticker was placed. It is placed only when the base check returns
     * false, so this method's result is the opposite of the base check.
     */
    @Override
    protected boolean checkStickerLimit(String path) {
        if (!super.checkStickerLimit(path)) {
            // The path is resolved to a drawable of this app by getDrawableId from the base class.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getDrawableId(getActivity(), path));
            showSticker(bitmap, path);
            animateStickerList(false);
            return true;
        }
        return false;
    }

    /**
     * Loads a sticker drawable from another installed app, whose package name is path and whose
     * drawable name is data. It returns false on every path.
     */
    @Override
    protected boolean checkExpackLimit(String path, String data){
        if(!super.checkStickerLimit(data)){
            try {
                // Throws NameNotFoundException when that app is not installed; the sticker is then
                // only logged and not shown.
                Resources resources = getActivity().getPackageManager().getResourcesForApplication(path);
                int resId = resources.getIdentifier(data, "drawable", path);
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);

                showExpackSticker(bitmap,path,data);
                animateStickerList(false);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("alex sticker click ex itme e : "+e);
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Slides the panel up from the expanded offset to its place over 300 ms.
     */
    @Override
    protected void refreshSortView() {
        super.refreshSortView();
        if (stickerLayout != null) {
            stickerLayout.setTranslationY(expandedOffset);
            // A view's property animator keeps its listener between runs, so clearing it stops the
            // close callbacks that removeSortView sets from firing again here.
            stickerLayout.animate().translationY(0).setDuration(300).setListener(null).start();
        }
    }

    @Override
    protected void onStickerApplied() {
        super.onStickerApplied();
        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStickerSelected(int index) {
        super.onStickerSelected(index);
        if (packageAdapter != null) {
            // The index is shifted by the strip's header count, as in onViewCreated, so the right
            // strip item is redrawn.
            packageAdapter.notifyItemChanged(index + packageAdapter.getHeaderCount());
        }
    }

    @Override
    protected void onStickerRemoved(int index) {
        super.onStickerRemoved(index);
        if (packageRecycler != null) {
            packageRecycler.smoothScrollToPosition(index);
        }
    }

    /**
     * After the base class reloads the stickers, every overlay is closed and the strip is redrawn.
     */
    @Override
    protected void onStickersRefreshed() {
        super.onStickersRefreshed();
        if (isAlphaSeekbarVisible()) {
            setAlphaSeekbarVisible(false);
        }
        if (isStickerListVisible()) {
            animateStickerList(false);
        }
        if (isSortShowing() && sortView != null) {
            sortView.refreshStickers();
        }
        if (isLockVisible()) {
            setLockVisible(false);
        }
        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the grid and its shadow in or out over 200 ms; a hidden grid turns GONE only when its
     * fade ends.
     */
    private void animateStickerList(boolean show) {
        if (stickerRecycler == null || shadowView == null) {
            return;
        }
        stickerRecycler.clearAnimation();
        shadowView.clearAnimation();

        if (show) {
            // Visibility is set before the fade so the grid counts as visible at once for
            // isStickerListVisible.
            shadowView.setVisibility(View.VISIBLE);
            // The listener is cleared so a hide listener left from an earlier run cannot set the
            // view GONE at the end of this fade-in.
            shadowView.animate().alpha(1f).setDuration(200).setListener(null).start();
            stickerRecycler.setVisibility(View.VISIBLE);
            stickerRecycler.animate().alpha(1f).setDuration(200).setListener(null).start();
        } else {
            // Until this fade ends the grid is still VISIBLE, so isStickerListVisible stays true
            // during the fade-out.
            shadowView.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    shadowView.setVisibility(View.GONE);
                }
            }).start();
            stickerRecycler.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    stickerRecycler.setVisibility(View.GONE);
                }
            }).start();
            if (packageAdapter != null) {
                // Closing the grid also removes the highlight from the strip.
                packageAdapter.setSelectedPosition(-1);
            }
        }
    }

    /**
     * Prepares the lock overlay for the package named by path: the last character picks the
     * preview image. Other endings keep the previous image.
     */
    private void showDownloadPrompt(final String path) {
        String pack = "";
        if (path.endsWith("1")) {
            pack = "";
            if (lockIcon != null) {
                lockIcon.setImageResource(R.drawable.img_pack1_ex);
            }
        } else if (path.endsWith("2")) {
            pack = "";
            if (lockIcon != null) {
                lockIcon.setImageResource(R.drawable.img_pack2_ex);
            }
        } else if (path.endsWith("3")) {
            pack = "";
            if (lockIcon != null) {
                lockIcon.setImageResource(R.drawable.img_pack3_ex);
            }
        }
        if (lockTextView != null) {
            // Every '?' in the download text is replaced by pack.
            String download = getActivity().getResources().getString(R.string.sticker_download).replace("?", pack);
            lockTextView.setText(download);
            lockTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries again first, since the pack may have been installed after the prompt
                    // appeared.
                    if (!applySticker(getActivity(), path)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store listing for the package name; the request code chosen by
                        // suffix tells onActivityResult what to retry. A path not ending in 1, 2
                        // or 3 starts nothing.
                        intent.setData(Uri.parse("market://details?id=" + path));
                        if (path.endsWith("1")) {
                            startActivityForResult(intent, 8773);
                        } else if (path.endsWith("2")) {
                            startActivityForResult(intent, 8774);
                        } else if (path.endsWith("3")) {
                            startActivityForResult(intent, 8775);
                        }
                    } else {
                        if (isLockVisible()) {
                            setLockVisible(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * True only when the arrangement view exists and reports a selected sticker.
     */
    private boolean hasActiveSticker() {
        if (sortView != null) {
            return sortView.hasSelection();
        }
        return false;
    }

    private void deselectSticker() {
        if (sortView != null) {
            sortView.clearSelection();
        }
    }

    /**
     * Back handling for the panel with its own order: first the sticker selection, then slider,
     * lock and grid. When nothing is open it closes the arrangement view, so it always returns
     * true.
     */
    @Override
    public boolean togglePanel() {
        if (hasActiveSticker()) {
            deselectSticker();
            return true;
        } else if (isAlphaSeekbarVisible()) {
            setAlphaSeekbarVisible(false);
            return true;
        } else if (isLockVisible()) {
            setLockVisible(false);
            return true;
        } else if (isStickerListVisible()) {
            animateStickerList(false);
            return true;
        }
        removeSortView();
        return true;
    }

    /**
     * Shows or hides the slider at once, without a fade.
     */
    private void setAlphaSeekbarVisible(boolean show) {
        if (show) {
            alphaSeekbar.setVisibility(View.VISIBLE);
        } else {
            alphaSeekbar.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the lock overlay in or out over 300 ms and holds lockAnimating true for the whole
     * fade.
     */
    private void setLockVisible(boolean show) {
        if (show) {
            if (lockLayout != null) {
                lockAnimating = true;
                lockLayout.setVisibility(View.VISIBLE);
                lockLayout.setAlpha(0);
                lockLayout.clearAnimation();
                lockLayout.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lockAnimating = false;
                    }
                }).start();
            }
        } else {
            if (lockLayout != null) {
                lockAnimating = true;
                // Kept VISIBLE until the fade-out ends, so isLockVisible stays true during the
                // fade and the overlay turns GONE only in the end callback.
                lockLayout.setVisibility(View.VISIBLE);
                lockLayout.setAlpha(1);
                lockLayout.clearAnimation();
                lockLayout.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (lockLayout != null) {
                            lockLayout.setVisibility(View.GONE);
                        }
                        lockAnimating = false;
                    }
                }).start();
            }
            if (packageAdapter != null) {
                // Closing the lock also clears the strip highlight, as closing the grid does.
                packageAdapter.setSelectedPosition(-1);
            }
        }
    }

    public boolean isStickerListVisible() {
        return stickerRecycler != null && stickerRecycler.getVisibility() == View.VISIBLE;
    }

    public boolean isAlphaSeekbarVisible() {
        return alphaSeekbar != null && alphaSeekbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the view's visibility, so it stays true while the overlay fades out.
     */
    public boolean isLockVisible() {
        return lockLayout != null && lockLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        // The layout managers are kept for the next view, so they let go of this view's lists.
        packageRecycler.setLayoutManager(null);
        stickerRecycler.setLayoutManager(null);
        super.onDestroyView();
    }

    /**
     * Slides the panel down by the offset that matches its current height, so an open grid leaves
     * the screen fully, and tells the host when the slide starts and finishes.
     */
    @Override
    public void removeSortView() {
        if (stickerLayout != null) {
            // The listener stays on this view's animator until finishAnimation removes it, which
            // refreshSortView also does by clearing it.
            stickerLayout.animate().translationY(isStickerListVisible() ? expandedOffset : collapsedOffset).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (sortView != null) {
                        sortView.onPanelClosing();
                    }
                    if (host != null) {
                        host.onCloseStarted();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // End and cancel share finishAnimation, so the host hears that closing
                    // finished even when the slide is cut short.
                    finishAnimation(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishAnimation(animation);
                }

                private void finishAnimation(Animator animation) {
                    if (host != null) {
                        host.onCloseFinished();
                    }
                    animation.removeAllListeners();
                }
            }).start();
        }
        // The base class removal runs right away, while the slide-down plays.
        super.removeSortView();
    }

}
