/*
 * Manages a panel of placed stickers (a PhotoSortView) inside a container view supplied by the
 * caller, along with a list of recently used stickers saved in SharedPreferences. The caller sets
 * the container, size and host first; initSortView then creates or reuses the panel, wires its
 * listener, takes the sticker list from StickerManager and loads the saved recent list. The show
 * methods add a bitmap to the panel and move the sticker's name to the front of the recent list,
 * which is written back as a JSON array under "recentSticker". onResume reloads StickerManager
 * when a pack in use has no companion app installed. The empty hooks at the end receive panel and
 * pack-loading events.
 */
package com.elvaren.android.sticker.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elvaren.android.sticker.R;
import com.elvaren.android.sticker.manager.StickerManager;
import com.elvaren.android.sticker.model.PackSticker;
import com.elvaren.android.sticker.model.Sticker;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.elvaren.base.fragment.BaseFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.elvaren.base.util.PackageUtil;
import com.elvaren.base.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base sticker fragment that manages the sticker sort view (the panel where
 * stickers are placed).
 */
public class StickerFragment extends BaseFragment {

    /**
     * May stay null. onViewCreated tells it onShow only when it is set.
     */
    protected StickerHost host;
    // sort sticker
    protected PhotoSortView sortView;
    /**
     * initSortView inserts the sort view at index 0 of this group, so the group's other children
     * draw on top of it.
     */
    protected ViewGroup container;

    /**
     * showMessage returns at once while this is null.
     */
    protected TextView titleView;

    /**
     * Taken from StickerManager.getStickers. applySticker searches this list for pack stickers by
     * package name.
     */
    protected ArrayList<Sticker> stickers;
    /**
     * Newest first. Expack entries are stored as "EXPACK/<pack>/<name>", and all other entries are
     * stored as the plain sticker name.
     */
    protected ArrayList<String> recentStickers;

    /**
     * Opened in initSortView. loadRecentStickers reads it without a null check, so it needs
     * initSortView to run first, while the add methods skip saving when it is null.
     */
    protected SharedPreferences prefs;

    /**
     * Only loading applies this cap. The add methods never trim, so the in-memory and saved lists
     * can grow past 15 until the next load cuts them back.
     */
    protected final int maxRecent = 15;
    /**
     * Both limit checks refuse a new sticker once the panel holds this many.
     */
    protected final int maxStickers = 20;

    protected final int codeSticker = 8773;
    protected final int codeExpack = 8774;
    protected final int codeDownload = 8775;

    // the companion apps of the three locked packs, asked for with codeSticker, codeExpack and
    // codeDownload
    protected final String stickerPackageName = "com.filters.motion.live.face.sticker.stickers1";
    protected final String stickerPackageId = "com.filters.motion.live.face.sticker.stickers2";
    protected final String stickerPackageKey = "com.filters.motion.live.face.sticker.stickers3";

    /**
     * These are read when initSortView creates the panel, for its own size and its layout params.
     * setSize has to come before that call, and later calls do not resize an existing panel.
     */
    protected int viewWidth;
    protected int viewHeight;

    protected View anchorView;

    /**
     * Must be set before initSortView. Otherwise the panel is created but never attached to any
     * view.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setHost(StickerHost host) {
        this.host = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On first creation sortView is still null, so this only collapses a panel that already
        // exists and is expanded.
        super.onViewCreated(view, savedInstanceState);

        refreshSortView();
        if (host != null)
            host.onShow();
    }

    /**
     * The first call creates the panel and attaches it. Later calls collapse the existing panel,
     * so its placed stickers are kept. Every call re-sets the listener, re-reads the sticker list
     * and reloads the recent list.
     */
    protected void initSortView() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE);
        }

        if (sortView == null) {
            sortView = new PhotoSortView(getActivity());
            sortView.setViewSize(viewWidth, viewHeight);
            if ((container != null) && (sortView != null)) {
                android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(viewWidth, viewHeight);

                container.addView(sortView, 0, layoutParams);
            }
        } else {
            sortView.collapse();
        }

        // The toggle event goes to togglePanel, which may remove the panel. Open and close go to
        // the overridable hooks.
        sortView.setOnPhotoSortListener(new OnPhotoSortListener() {
            @Override
            public void onToggle() {
                StickerFragment.this.togglePanel();
            }

            @Override
            public void onOpen() {
                StickerFragment.this.onSortOpened();

            }

            @Override
            public void onClose() {
                StickerFragment.this.onSortClosed();
            }
        });

        stickers = StickerManager.getStickers();

        // A fresh list is set here, so loadRecentStickers fills it rather than clearing an old
        // one.
        recentStickers = new ArrayList<String>();

        loadRecentStickers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {

            // Any one of the three packs missing its companion app triggers a single reload.
            boolean shouldRefresh = false;

            boolean isSticker = StickerManager.usesStickerPack();

            if (isSticker && !PackageUtil.isInstalled(stickerPackageName, getActivity())) {
                shouldRefresh = true;
            }

            boolean isExpack = StickerManager.usesExpack();

            if (isExpack && !PackageUtil.isInstalled(stickerPackageId, getActivity())) {
                shouldRefresh = true;
            }

            boolean isDownload = StickerManager.usesDownloadPack();

            if (isDownload && !PackageUtil.isInstalled(stickerPackageKey, getActivity())) {
                shouldRefresh = true;
            }

            // The list is cleared and the loaded count reset before load runs. The field is then
            // re-read so it points at what StickerManager now returns. Load errors are ignored,
            // and only success calls onStickersRefreshed.
            if (shouldRefresh) {
                if (StickerManager.getStickers() != null) {
                    StickerManager.getStickers().clear();
                }

                StickerManager.setLoadedCount(-1);

                stickers = StickerManager.getStickers();

                StickerManager.load(getActivity(), new StickerManager.StickerLoadListener() {
                    @Override
                    public void onLoaded() {
                        onStickersRefreshed();
                    }

                    @Override
                    public void onError(String resourceName) {
                    }
                });
            }
        }
    }


    protected void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public boolean toggleSort() {
        return togglePanel();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, an expanded panel is collapsed.
        if (!isHidden()) {
            refreshSortView();
        }
    }

    protected void refreshSortView() {
        if ((sortView != null) && sortView.isExpanded()) {
            sortView.collapse();
        }
    }

    /**
     * Does nothing while there is no panel, and the recent list is then not updated either.
     * Callers can run checkStickerLimit first, which also returns true when there is no panel.
     */
    protected void showSticker(Bitmap stickerLogo, String stickerName) {
        if (sortView != null) {
            sortView.addSticker(stickerLogo);

            addRecentSticker(stickerName);
        }
    }

    /**
     * The recent entry is built as addRecentExpackSticker(stickerName, stickerDrawable). For
     * example, stickerName "p.q" and stickerDrawable "heart" give "EXPACK/p.q/heart", and
     * loadRecentStickers later keeps that entry only while "p.q" is an installed package.
     */
    protected void showExpackSticker(Bitmap getIcon, String stickerName, String stickerDrawable) {
        if (sortView != null) {
            sortView.addSticker(getIcon);

            addRecentExpackSticker(stickerName, stickerDrawable);
        }
    }

    /**
     * Loads the stickers of the given pack when that pack is installed.
     */
    protected boolean applySticker(Context context, String stickerName) {
        // stickerName is a package name here. It is matched against each PackSticker's
        // getPackageName.
        boolean purchase = PackageUtil.isInstalled(stickerName, context);

        boolean result = false;
        // If the package is not installed or there is no list, nothing is loaded and false is
        // returned.
        if (purchase && (stickers != null)) {
            try {
                // The loop does not stop at the first match: every PackSticker with this package
                // name leads to a loadPack call. indexOf gives the position of the first element
                // equal to that sticker.
                for (Sticker sticker : stickers) {
                    if (sticker instanceof PackSticker) {
                        String name = ((PackSticker) sticker).getPackageName();
                        if (name.equals(stickerName)) {
                            result = true;
                            int index = stickers.indexOf(sticker);

                            if (index >= 0) {
                                // The loaded count is lowered by one before StickerManager loads
                                // the pack at that index. The listener forwards completion,
                                // selection and removal to the hooks below.
                                StickerManager.setLoadedCount(StickerManager.getLoadedCount() - 1);

                                StickerManager.loadPack(context, index, stickerName, new StickerManager.PackLoadListener() {

                                    @Override
                                    public void onComplete() {
                                        onStickerApplied();
                                    }

                                    @Override
                                    public void onSelect(int index) {
                                        StickerFragment.this.onStickerSelected(index);
                                    }

                                    @Override
                                    public void onRemove(int index) {
                                        StickerFragment.this.onStickerRemoved(index);
                                    }
                                });
                            }
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from loadPack, is logged, and result keeps its
                // value. For example, it stays true if a match was found before the failure.
                Logger.e("robin e : " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Whether the sort view exists and holds stickers.
     */
    public boolean isSortShowing() {
        // True only when a panel exists and holds at least one sticker.
        if (sortView != null) {
            return sortView.hasStickers();
        }
        return false;
    }

    /**
     * Expands the sort view, or removes it when it holds no stickers.
     *
     * @return false if the fragment is not visible
     */
    public boolean togglePanel() {
        // Does nothing while the fragment is not visible. If the panel holds stickers it is
        // expanded; otherwise it is removed and sortView becomes null, so the next initSortView
        // builds a new one.
        if (!isVisible()) return false;

        if (isSortShowing()) {
            expandSortView();
        } else {
            removeSortView();
        }

        return true;
    }

    protected boolean checkStickerLimit(String packageName) {
        // Returns true when a new sticker should be refused, and shows the limit message for 2000
        // ms. For example, with 20 stickers placed, 20 >= maxStickers gives true. With no panel
        // the result is also true and the same message is shown.
        boolean shouldShowMessage = false;
        if (sortView != null) {
            int stickerCount = sortView.getStickerCount();
            if(stickerCount >= maxStickers) {
                shouldShowMessage = true;
            }
        } else {
            shouldShowMessage = true;
        }

        if(shouldShowMessage) {
            String message = getString(R.string.sticker_max);
            showMessage(message, 2000);
        }

        return shouldShowMessage;
    }

    protected boolean checkExpackLimit(String folderName, String stickerName) {
        // Applies the same rule and message as checkStickerLimit.
        boolean shouldShowMessage = false;
        if (sortView != null) {
            int stickerCount = sortView.getStickerCount();
            if(stickerCount >= maxStickers) {
                shouldShowMessage = true;
            }
        } else {
            shouldShowMessage = true;
        }

        if(shouldShowMessage) {
            String message = getString(R.string.sticker_max);
            showMessage(message, 2000);
        }

        return shouldShowMessage;
    }

    public void hideSortView() {
        // Only visibility changes, so the placed stickers and sortView stay as they are.
        if (sortView != null) {
            sortView.setVisibility(View.GONE);
        }
    }

    public void showSortView() {
        if (sortView != null) {
            sortView.setVisibility(View.VISIBLE);
        }
    }

    public void removeSortView() {
        // The panel is detached and the reference dropped, so its placed stickers are gone. Until
        // initSortView runs again, the show, expand and draw methods do nothing.
        if (sortView != null) {
            ViewParent parent = sortView.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(sortView);
                }
            }

            sortView = null;
        }
    }

    public void expandSortView() {
        if (sortView != null) {
            sortView.expand();
        }
    }

    protected void loadRecentStickers() {
        try {
            // The saved JSON is parsed before the list is cleared, so malformed data throws here
            // and leaves the current list as it was. A missing key parses as an empty array.
            JSONArray jsonArray = new JSONArray(prefs.getString("recentSticker", new JSONArray().toString()));
            if (recentStickers == null) {
                recentStickers = new ArrayList<String>();
            } else {
                recentStickers.clear();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                String name = (String) jsonArray.get(i);
                if (name != null && !name.isEmpty()) {
                    // Entries without the EXPACK prefix are kept without any installed-package
                    // check.
                    if (name.startsWith("EXPACK")) {
                        // entries look like EXPACK/<pack>/<name>; only kept while the pack is installed
                        String[] data = name.split("/");
                        // An entry needs at least two slashes and a non-empty pack part. For
                        // example, "EXPACK/p.q" splits into 2 parts and is dropped.
                        if (data.length > 2 && !data[1].isEmpty()) {
                            if (PackageUtil.isInstalled(data[1], getActivity())) {
                                recentStickers.add(name);
                            }
                        }
                    } else {
                        recentStickers.add(name);
                    }
                }

                // The cap is checked after every saved entry, including dropped ones, so reading
                // stops as soon as 15 entries are kept.
                if (recentStickers.size() >= maxRecent) {
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.e("robin e : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Moves the name to the front, removing one earlier copy if present, then rewrites the whole
     * list to prefs with apply, which saves asynchronously. Nothing happens while recentStickers
     * is null.
     */
    protected void addRecentSticker(String name) {
        if (recentStickers != null) {
            if (recentStickers.contains(name)) {
                recentStickers.remove(name);
            }

            recentStickers.add(0, name);

            try {
                JSONArray jsonArray = new JSONArray();
                for (String n : recentStickers) {
                    jsonArray.put(n);
                }

                if (prefs != null) {
                    prefs.edit().putString("recentSticker", jsonArray.toString()).apply();
                }
            } catch (Exception e) {
                Logger.e("robin e : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Works the same as addRecentSticker, but for the combined "EXPACK/path/name" entry, which
     * loadRecentStickers splits back apart.
     */
    protected void addRecentExpackSticker(String path, String name) {
        String seal = "EXPACK/" + path + "/" + name;
        if (recentStickers != null) {
            if (recentStickers.contains(seal)) {
                recentStickers.remove(seal);
            }

            recentStickers.add(0, seal);

            try {
                JSONArray jsonArray = new JSONArray();
                for (String n : recentStickers) {
                    jsonArray.put(n);
                }

                if (prefs != null) {
                    prefs.edit().putString("recentSticker", jsonArray.toString()).apply();
                }
            } catch (Exception e) {
                Logger.e("robin e : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Draw sort view on canvas
     *
     * @param canvas canvas
     * @return is drawn?
     */
    public boolean drawSortView(Canvas canvas) {

        // A collapsed panel is expanded just long enough to draw its stickers onto the canvas,
        // then collapsed again, so its state is unchanged. With no panel or no stickers, nothing
        // is drawn and false is returned.
        if (isSortShowing()) {
            boolean minimized = false;
            if (!sortView.isExpanded()) {
                minimized = true;
                sortView.expand();
            }

            sortView.drawStickers(canvas);

            if (minimized) {
                sortView.collapse();
            }
            return true;
        }
        return false;
    }

    /**
     * Show a message to user
     * @param msg message to show
     * @param delay delay in ms before fading out (negative keeps it shown)
     */
    public void showMessage(String msg, final int delay) {
        if (titleView == null) {
            return;
        }

        try {
            // The text always updates. The fade-in, and with it a new fade-out, only starts when
            // the view is not already visible; otherwise any earlier fade-out still decides when
            // it hides.
            titleView.setText(msg);

            if (titleView.getVisibility() != View.VISIBLE) {

                YoYo.with(Techniques.FadeIn)
                        .duration(400L)
                        .withListener(new android.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(android.animation.Animator animation) {
                                // Made visible at the start so the fade-in plays on a shown view.
                                titleView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(android.animation.Animator animation) {
                                // With delay 2000, the view waits 2 s, then fades over 500 ms and
                                // is set to GONE, so the next message fades in again.
                                if (delay >= 0) {
                                    YoYo.with(Techniques.FadeOut)
                                            .duration(500L)
                                            .delay(delay)
                                            .withListener(new android.animation.Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(android.animation.Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(android.animation.Animator animation) {
                                                    if (titleView != null) {
                                                        titleView.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(android.animation.Animator a) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(android.animation.Animator a) {
                                                }
                                            }).playOn(titleView);
                                }
                            }

                            @Override
                            public void onAnimationCancel(android.animation.Animator a) {
                            }

                            @Override
                            public void onAnimationRepeat(android.animation.Animator a) {
                            }
                        })
                        .playOn(titleView);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Get drawable resource ID by name
     * @param context context
     * @param resourceName resource name
     * @return resource ID, 0 if not found, -1 for a null name or on error
     */
    protected int getDrawableId(Context context, String resourceName) {
        int id = -1;
        try {
            // The application's package name is used, so the lookup searches the app's own
            // drawables. getIdentifier returns 0 when no drawable has that name.
            String packageName = context.getApplicationContext().getPackageName();
            if (resourceName != null) {
                id = context.getResources().getIdentifier(
                        resourceName,
                        "drawable",
                        packageName);
            }
        } catch (Exception e) {
            Logger.e("robin sticker e : " + e.toString());
            e.printStackTrace();
        }
        return id;
    }

    // Overridable callbacks
    protected void onStickerSelected(int index) {}
    protected void onStickerRemoved(int index) {}
    /**
     * Called from the panel listener when the panel opens or closes.
     */
    protected void onSortOpened() {}
    protected void onSortClosed() {}
    /**
     * Called when StickerManager.loadPack completes for a pack started in applySticker.
     */
    protected void onStickerApplied() {}
    /**
     * Called after onResume's reload finishes without error.
     */
    protected void onStickersRefreshed() {}

}
