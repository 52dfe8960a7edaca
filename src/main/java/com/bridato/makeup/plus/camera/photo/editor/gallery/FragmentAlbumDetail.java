/*
 * Shows a swipeable full-screen pager of gallery media items, drawing images through Universal
 * Image Loader into zoomable PhotoViews and videos through a single MediaPlayer onto each page's
 * TextureView. The host hands in the item list and start page with setItemsAndPosition before the
 * views are built. It then receives each selection through ItemListener, loaded page bitmaps
 * through onPageBitmapReady and image taps through TapListener. The fragment and its inner adapter
 * share the item list, startPosition (kept equal to the pager's primary page) and the playback
 * volume. A video starts only after its surface is available, the player is prepared and its video
 * size is known; onPause pauses that player, onStop stops it and onDestroy releases it.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.elvaren.base.JPApplication;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditImage;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomInfoDialog;
import com.bridato.makeup.plus.camera.photo.editor.ui.ViewPagerWithLock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentAlbumDetail extends CandyFragment {
    private View rootView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ViewPagerWithLock viewPager;
    private MediaPagerAdapter pagerAdapter;
    private Animation slideDownAnimation;
    private Animation.AnimationListener slideDownListener;
    private ItemListener itemListener = null;
    private TapListener tapListener = null;
    /**
     * Page the fragment treats as current. setItemsAndPosition or setInitialPosition sets it, and
     * the adapter's setPrimaryItem overwrites it whenever the pager settles on another page;
     * removeCurrentItem and showInfoDialog read it.
     */
    private int startPosition;

    private ScaleImageView infoButton;

    private ArrayList<IFlexible> items;
    private CustomInfoDialog infoDialog;

    /**
     * Set by removeCurrentItem when the removed item is a video; the next surface-available
     * callback for currentVideo clears it and calls playVideo.
     */
    private boolean pendingVideoPlay;
    /**
     * Last volume passed to setVolume, applied to every new player in prepareVideo; reset to 0
     * whenever the fragment is shown again.
     */
    private float volume = 0.f;

    /**
     * Becomes true when hideRunnable fires; every scheduleHide call resets it to false.
     */
    private boolean hideTimerElapsed = false;

    /**
     * Nulled in onDestroy, which turns later scheduleHide calls into no-ops.
     */
    private UiHandler handler = new UiHandler();
    /**
     * Cancels itself through scheduleHide(false) and only then marks the timer elapsed; the flag
     * must be set after that call because scheduleHide clears it.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            scheduleHide(false);
            hideTimerElapsed = true;
        }
    };

    /**
     * Locks pager swiping from onStart3 until onFinish, so the page cannot change in between; each
     * call does nothing while the pager does not exist yet.
     */
    private FragmentEditImage.ActionListener swipeListener = new FragmentEditImage.ActionListener() {

        @Override
        public void onStart3() {
            if (viewPager != null)
                viewPager.setSwipeLock();
        }

        @Override
        public void onFinish() {
            unlockSwipe();
        }

        private void unlockSwipe() {
            if (viewPager != null)
                viewPager.setSwipeUnLock();
        }
    };

    /**
     * Receives the selected item's fields for the start page, each page change, notifyItemSelected
     * and setInitialPosition; id is -1, strings are empty and filePath is null when the position
     * holds no MediaItem.
     */
    public interface ItemListener {

        public void onItemSelected(boolean isImage, int id, String displayName, String filePath, String mimeType, int position);

        /**
         * Called when an image page finishes loading; mediaItem is null if the list no longer
         * holds a MediaItem at that position.
         */
        public void onPageBitmapReady(int position, Bitmap bittmap, MediaItem mediaItem);
    }

    /**
     * Only image pages report taps, always with isImage true.
     */
    public interface TapListener {
        public void onTap(boolean isImage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.e("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance();

        // Images are decoded at ARGB_8888 to the view's exact size, honouring EXIF orientation,
        // with no memory or disk caching, so each page build decodes the file again. Empty URIs
        // and failures show a transparent drawable, and loaded images fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    /**
     * Pads each side of the info button by half of AppSettings.horizontalOffset minus half the
     * icon height. For example, an offset of 120 and a 48 px icon give 60 - 24 = 36 px, so the
     * button spans 36 + 48 + 36 = 120 px. Failures, such as a missing activity, are only logged.
     */
    private void adjustInfoButtonPadding() {

        try {
            int hPadding = (int) (AppSettings.horizontalOffset / 2.f);
            int drawableHeight = ContextCompat.getDrawable(getActivity(), R.drawable.edit_btn_info).getIntrinsicHeight();
            int vPadding = hPadding - (drawableHeight / 2);

            infoButton.setPadding(vPadding, vPadding, vPadding, vPadding);
        } catch (Exception e) {
            Logger.e("casey e : " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.e("");

        // Needs rootView already assigned by setupViews.
        showRootView();
    }

    @Override
    protected void findViews(View v) {
        setupViews(v);
    }

    @Override
    protected void init() {
        adjustInfoButtonPadding();
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.e("");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.e("");

        // Restarts the current video only if pauseVideo paused it earlier.
        if (pagerAdapter != null)
            pagerAdapter.resumeVideo();
    }

    @Override
    public void onPause() {
        // Pauses only when the current video's surface, preparation and size are all known.
        if (pagerAdapter != null)
            pagerAdapter.pauseVideo();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (pagerAdapter != null) {
            // Marking the surface as needed makes the next surface-available callback for
            // currentVideo build a fresh player when the page's TextureView comes back.
            pagerAdapter.markSurfaceNeeded();
            pagerAdapter.stopVideo();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.e("");

        // Cancels the pending hide before dropping the handler, so the runnable cannot fire after
        // destruction.
        if (handler != null) {
            if (hideRunnable != null) {
                handler.removeCallbacks(hideRunnable);
                hideRunnable = null;
            }

            handler = null;
        }

        if (pagerAdapter != null) {
            // Releases the player, clears the per-page video state and recycles the remembered
            // page views.
            pagerAdapter.releaseAll();
        }

        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }

        // items is the list passed to setItemsAndPosition, not a copy, so the caller's list is
        // emptied here too.
        if (items != null) {
            items.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.e("");
        ViewUtil.release(rootView);
        MemoryUtil.release();
        super.onDestroyView();
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.e("" + hidden + " " + (AppSettings.lastBitmap != null) + " " + (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()));
        // Showing resets the volume to 0 for players created afterwards; hiding slides the page
        // out instead of hiding it at once.
        if (!hidden) {
            volume = 0.f;
            showRootView();
        } else {
            hideWithAnimation();
        }
    }

    /**
     * Reports the item at position to the ItemListener without changing the page; an out-of-range
     * position or a non-MediaItem entry sends id -1 with empty fields.
     */
    public void notifyItemSelected(int position) {
        IFlexible item;
        String filePath = null;
        int id = -1;
        String displayName = "";
        String mimeType = "";
        if (items != null && position < items.size()) {
            item = items.get(position);

            if (item instanceof MediaItem) {
                MediaItem mi = (MediaItem) item;
                id = mi.itemId;
                filePath = mi.filePath;
                displayName = mi.caption;
                mimeType = mi.mimeType;
            }
        }

        // isImage is always reported as true here, whatever the item's duration.
        if (itemListener != null) {
            itemListener.onItemSelected(true, id, displayName, filePath, mimeType, position);
        }
    }

    public void showRootView() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the pager, its adapter and the info button, then reports the start item. It returns
     * before building anything if no activity is attached, because the adapter takes its inflater
     * from the activity.
     */
    private void setupViews(View v) {
        if (getActivity() == null) {
            Logger.e("start get acitivity is null");
            return;
        }
        Logger.e("start");

        rootView = v;

        viewPager = rootView.findViewById(R.id.pager);
        // The photo lies where the editor over it shows its picture: under its top bar, above its
        // two menu rows (bottomMenuHeight each, at the window's bottom). This page itself ends
        // AppSettings.bottomMargin above the window's bottom.
        ((ViewGroup.MarginLayoutParams) viewPager.getLayoutParams()).bottomMargin = AppSettings.bottomMenuHeight * 2 - AppSettings.bottomMargin;
        // currentVideo is set before the adapter is attached. If the start page is a video, its
        // surface-available callback then finds needsSurface still true and the key equal to
        // currentVideo, and prepares the video without any page-change event.
        pagerAdapter = new MediaPagerAdapter();
        pagerAdapter.setCurrentVideo(startPosition);

        // Leaves a 10 px gap between neighbouring pages while swiping.
        viewPager.setPageMargin(10);
        viewPager.setSwipeUnLock();

        viewPager.setAdapter(pagerAdapter);

        // The page listener is attached after this call, so the start page produces no
        // onPageSelected; the block below reports it instead.
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Plays the newly selected video. For an image, it pauses the current video and sets
            // currentVideo to -1 so no later surface callback prepares a player. It then notifies
            // the listener and logs an analytics event.
            @Override
            public void onPageSelected(int position) {

                Logger.e("" + position);

                IFlexible item;
                boolean isImage = true;
                String filePath = null;
                int id = -1;
                String displayName = "";
                String mimeType = "";
                if (items != null && position < items.size()) {
                    item = items.get(position);

                    if (item instanceof MediaItem) {
                        MediaItem mi = (MediaItem) item;
                        // Only a duration of exactly -1 counts as an image here; setupViews and
                        // setInitialPosition treat any value not above -1 as an image.
                        isImage = (mi.durationMs == -1);
                        id = mi.itemId;
                        filePath = mi.filePath;
                        displayName = mi.caption;
                        mimeType = mi.mimeType;
                    }
                }

                if (!isImage && pagerAdapter != null) {
                    pagerAdapter.playVideo(position);
                } else if (pagerAdapter != null) {
                    pagerAdapter.pauseVideo();
                    pagerAdapter.setCurrentVideo(-1);
                }

                if (itemListener != null) {
                    itemListener.onItemSelected(isImage, id, displayName, filePath, mimeType, position);
                }

                // Analytics failures are logged and never interrupt the page change.
                try {
                    AnalyticsTracker.getInstance(getActivity()).logEvent("Album_Detail_Swipe",
                            "Swipe", position + "", isImage ? "image" : "video");
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The fragment itself is the click listener; onClickView handles this button's id by
        // opening the info dialog.
        infoButton = (ScaleImageView) rootView.findViewById(R.id.btn_content_info);
        infoButton.setOnClickListener(this);

        if (items != null) {
            boolean isImage;
            String filePath = null;
            int id = -1;
            String displayName = "";
            String mimeType = "";
            // An out-of-range startPosition is caught here and ends setup without notifying the
            // listener.
            try {
                IFlexible item = items.get(startPosition);

                isImage = true;

                if (item instanceof MediaItem) {
                    long duration = ((MediaItem) item).durationMs;
                    // Any duration above -1 marks a video, matching the test in instantiateItem.
                    isImage = !(duration > -1);
                    id = ((MediaItem) item).itemId;
                    displayName = ((MediaItem) item).caption;
                    filePath = ((MediaItem) item).getFilePath();
                    mimeType = ((MediaItem) item).mimeType;
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }

            if (itemListener != null) {
                itemListener.onItemSelected(isImage, id, displayName, filePath, mimeType, startPosition);
            }

        } else {
            Logger.e("Error : mDataList is null");
            return;
        }

        Logger.e("end");
    }

    /**
     * With start true, posts hideRunnable to fire after 4000 ms; with false, cancels it. Either
     * way the elapsed flag is cleared, and nothing is posted or removed once onDestroy has nulled
     * the handler or the runnable.
     */
    private void scheduleHide(boolean start) {
        if (handler != null) {
            if (hideRunnable != null) {
                if (start) {
                    handler.postDelayed(hideRunnable, 4000L);
                } else {
                    handler.removeCallbacks(hideRunnable);
                }
            }
        }
        hideTimerElapsed = false;
    }

    /**
     * The volume is remembered only when the adapter exists, so a call made before setupViews is
     * dropped; prepareVideo applies the remembered value to each new player.
     */
    public void setVolume(float volume) {

        if (pagerAdapter != null) {
            pagerAdapter.setPlayerVolume(volume);
            this.volume = volume;
        }
    }

    /**
     * Opens at most one info dialog at a time for the item at startPosition and tells it whether
     * the item is a video. Out-of-range positions and non-MediaItem entries show nothing.
     */
    public void showInfoDialog() {
        if (items == null || (startPosition >= items.size() || startPosition < 0)) {
            return;
        }

        if (infoDialog != null && infoDialog.isShowing()) {
            return;
        }
        com.elvaren.base.ui.flexibleadapter.items.IFlexible item = items.get(startPosition);

        if (item instanceof MediaItem) {
            MediaItem mi = (MediaItem) item;
            String filePath = mi.filePath;

            infoDialog = new CustomInfoDialog(getActivity(), filePath, mi.durationMs > -1);
            infoDialog.show();
        }
    }

    /**
     * Must run before the views are built, since setupViews reads both values. The list is kept by
     * reference, then edited in place by removeItemAt and cleared in onDestroy.
     */
    public void setItemsAndPosition(ArrayList<IFlexible> items, int startPosition) {
        this.items = items;
        this.startPosition = startPosition;
        Logger.e("" + this.startPosition);
    }

    /**
     * Loads the slide-down animation and its listener once and reuses them. The root is made
     * visible first so the animation starts from the shown state, and the end callback clears the
     * animation and leaves the root invisible.
     */
    private void hideWithAnimation() {
        if (slideDownAnimation == null) {
            slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        }

        if (slideDownListener == null) {
            slideDownListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    rootView.clearAnimation();
                    rootView.setVisibility(View.INVISIBLE);
                }
            };

            slideDownAnimation.setAnimationListener(slideDownListener);
        }
        rootView.setVisibility(View.VISIBLE);

        rootView.startAnimation(slideDownAnimation);
    }

    /**
     * Animates the info button to the absolute angle degree, not by that amount, over
     * durationMillis; does nothing until the base class sets mIsLayoutComplete.
     */
    public void rotateInfoButton(float degree, int durationMillis) {
        if (!mIsLayoutComplete) return;
        if (infoButton != null) {
            infoButton.animate().setDuration(durationMillis).rotation(degree);
        }
    }

    /**
     * Detaches this fragment and returns false in every case.
     */
    public boolean handleBackPressed() {

        detachFragment();

        return false;
    }

    /**
     * Removes the item at startPosition and returns it, or returns null when no list is set or the
     * list is empty. startPosition follows the pager's primary page, so this is normally the page
     * on screen.
     */
    public IFlexible removeCurrentItem() {

        if (items == null) {
            return null;
        }

        if (items.size() == 0) {
            return null;
        } else {
            pendingVideoPlay = false;
            com.elvaren.base.ui.flexibleadapter.items.IFlexible item = items.get(startPosition);

            // removing a video item lets the next available video surface start playing
            if (item != null && item instanceof MediaItem && ((MediaItem) item).durationMs > -1) {
                pendingVideoPlay = true;
            }

            removeItemAt(startPosition);

            return item;
        }
    }

    /**
     * Releases the page's remembered views and video state, removes the item from the list and
     * rebuilds the pages; positions outside the list are ignored. It is only called with
     * startPosition, which is also the index removed.
     */
    private void removeItemAt(int pos) {
        Logger.d("TAG", "!!! delete : " + pos);
        if (pos >= 0 && pos < items.size()) {

            if (items.size() < 1) {
                return;
            }

            if (pagerAdapter != null) {
                pagerAdapter.releaseItem(pos);
            }

            items.remove(startPosition);

            if (pagerAdapter != null) {
                // getItemPosition returns POSITION_NONE, so this re-instantiates every visible
                // page with the shifted indexes; for example, after deleting index 2 of 5, the old
                // index 3 becomes page 2.
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_content_info:
                showInfoDialog();
                break;
        }
    }

    /**
     * Rebuilds the pages after the list changed, for example through replaceItems.
     */
    public void refreshAdapter() {

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the pager pages and owns the one MediaPlayer shared by all video pages. Page views
     * and each page's VideoState are keyed by position. Surface callbacks find their page by
     * comparing each page's TextureView texture with the one reported.
     */
    private class MediaPagerAdapter extends PagerAdapter implements TextureView.SurfaceTextureListener {
        private MediaPlayer mediaPlayer;
        /**
         * True while the current video still needs a player built once its surface becomes
         * available. It is cleared when that happens and set again on a failure or on onStop.
         */
        private boolean needsSurface = true;
        /**
         * Position whose video should play, or -1 when an image is selected.
         */
        private int currentVideo = -1;
        /**
         * True after pauseVideo paused the player; tap toggling and resumeVideo read it, and
         * prepareVideo resets it.
         */
        private boolean videoPaused = false;
        /**
         * Weak references to each instantiated page layout, so pages the pager has dropped can
         * still be collected.
         */
        private SparseArray<WeakReference<View>> viewRefs = new SparseArray<WeakReference<View>>();
        /**
         * Readiness of each video page by position; an entry exists only after that page's surface
         * became available.
         */
        private SparseArray<VideoState> readyStates = new SparseArray<VideoState>();
        private SparseArray<Point> sizes = new SparseArray<Point>();
        /**
         * Taken from the activity at construction, so the adapter can only be created while an
         * activity is attached.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();


        public MediaPagerAdapter() {


        }

        /**
         * Frees everything the adapter holds; the player is released and nulled first, so
         * releaseVideoPlayer then only clears the ready states.
         */
        private void releaseAll() {

            if (imageLoader != null && imageLoader.isInited()) {
                imageLoader.clearMemoryCache();
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            releaseVideoPlayer();

            if (viewRefs != null) {
                ViewUtil.recycleViews(viewRefs);
                viewRefs.clear();
            }
        }

        /**
         * Releases the page's views and state before removing its view, and drops the view tag,
         * which on image pages holds the PhotoViewAttacher.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;

            releaseItem(position);

            view.setTag(null);

            ((ViewPager) container).removeView(view);
        }

        /**
         * Both lookups are skipped for positions never instantiated.
         */
        private void releaseItem(int position) {

            if (viewRefs != null) {
                if (viewRefs.indexOfKey(position) > -1) {
                    View v = viewRefs.get(position).get();
                    ViewUtil.release(v);
                }
            }

            if (readyStates != null) {
                if (readyStates.indexOfKey(position) > -1) {
                    readyStates.remove(position);
                }
            }
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A missing item or a non-MediaItem entry adds no view for that page.
            if (items == null || position >= items.size()) {
                return null;
            }

            IFlexible item = items.get(position);
            MediaItem mi = null;
            if (item instanceof MediaItem) {
                mi = (MediaItem) item;
            }

            if (mi == null) {
                return null;
            }

            // a non-negative duration marks a video item
            if (mi.durationMs > -1) {
                View layout = inflater.inflate(R.layout.item_pager_video, container, false);
                TextureView videoHolder = (TextureView) layout.findViewById(R.id.surface);
                final ImageView controlIcon = (ImageView) layout.findViewById(R.id.img_control_play_pause);

                // The video area is the full screen width, and the screen height minus the
                // difference fullHeight - visibleHeight.
                int maxW = AppSettings.screenSize.x;
                int maxH = AppSettings.screenSize.y - (AppSettings.fullHeight - AppSettings.visibleHeight);

                RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) videoHolder.getLayoutParams();

                // The item's thumbSize and index are used as the video's width and height.
                int width = mi.thumbSize;
                int height = mi.index;

                // A rotation of 90 or 270 swaps them, so the box follows the displayed
                // orientation.
                if (mi.sortOrder == 90 || mi.sortOrder == 270) {
                    width = mi.index;
                    height = mi.thumbSize;
                }

                // Wider videos fill maxW and scale the height; taller ones fill maxH and scale the
                // width. For example, 1920x1080 in a 1080-wide area gives 1080 * 0.5625 = 607.5,
                // which truncates to 607 and is then bumped to 608.
                if (width > height) {
                    vlp.width = maxW;
                    vlp.height = (int) (maxW * ((float) height / (float) width));

                    // An odd side is rounded up to the next even number.
                    if (vlp.height % 2 == 1) {
                        vlp.height += 1;
                    }
                } else if (width < height) {
                    vlp.height = maxH;
                    vlp.width = (int) (maxH * ((float) width / (float) height));

                    if (vlp.width % 2 == 1) {
                        vlp.width += 1;
                    }
                } else {
                    // Square videos take the smaller of the two limits for both sides.
                    vlp.width = Math.min(maxW, maxH);
                    vlp.height = vlp.width;
                }

                Logger.e("video size setting : " + position + " " + mi.sortOrder + " " + width + " " + height + " " + vlp.width + " " + vlp.height + " ");

                videoHolder.setLayoutParams(vlp);

                // The adapter listens to every video page's surface; onSurfaceTextureAvailable
                // works out which page the surface belongs to.
                videoHolder.setSurfaceTextureListener(this);

                videoHolder.setVisibility(View.VISIBLE);

                // Tapping toggles pause and resume of the shared player and flashes the matching
                // icon.
                videoHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (videoPaused) {
                            resumeVideo();
                            showControlIcon(R.drawable.album_btn_play, controlIcon);
                        } else {
                            pauseVideo();
                            showControlIcon(R.drawable.album_btn_pause, controlIcon);
                        }
                    }
                });

                // Remembered so that surface callbacks, getItemBitmap and releaseItem can find
                // this page later.
                viewRefs.put(position, new WeakReference<View>(layout));
                // Added at index 0, beneath any page views already in the container.
                container.addView(layout, 0);
                return layout;
            } else {
                View layout = inflater.inflate(R.layout.item_pager_image, container, false);
                final PhotoView imageView = (PhotoView) layout.findViewById(R.id.image);
                final ProgressBar loadingBar = (ProgressBar) layout.findViewById(R.id.loading);
                if (imageLoader != null && imageLoader.isInited()) {
                    imageLoader.displayImage("file://" + mi.filePath, imageView, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.VISIBLE);
                            }
                        }

                        // Shows a short toast naming the failure type and hides the spinner.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        }

                        // Hides the spinner and hands a usable bitmap to the listener along with
                        // the item now at this position. It then attaches zoom handling to the
                        // image.
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }

                            Logger.e("riley2 " + loadedImage.getWidth() + " " + loadedImage.getHeight() + " / " + loadedImage.isRecycled());

                            if (loadedImage != null && !loadedImage.isRecycled()) {
                                MediaItem miks = null;

                                if (items != null && position < items.size()) {
                                    IFlexible itemks = items.get(position);

                                    if (itemks instanceof MediaItem) {
                                        miks = (MediaItem) itemks;
                                    }
                                }

                                if (itemListener != null) {
                                    itemListener.onPageBitmapReady(position, loadedImage, miks);
                                }

                                Logger.e("riley current image resize put!! " + position + " " + loadedImage.getWidth() + " " + loadedImage.getHeight() + " " + imageView.getDrawable().getIntrinsicWidth() + " " + imageView.getDrawable().getIntrinsicHeight());
                            }

                            // Zoom and pan are attached only after loading, fitted to the centre
                            // of the new bitmap. The attacher is kept in the view's tag, and its
                            // photo taps go to the TapListener.
                            PhotoViewAttacher profile = new PhotoViewAttacher(imageView);
                            profile.setOnPhotoTapListener((view1, x, y) -> onPhotoTap(view1, x, y));
                            profile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            profile.update();
                            imageView.setTag(profile);
                        }

                        private void onPhotoTap(ImageView view, float x, float y) {
                            if (tapListener != null) {
                                tapListener.onTap(true);
                            }
                        }
                    });
                }
                viewRefs.put(position, new WeakReference<View>(layout));
                container.addView(layout, 0);
                return layout;
            }
        }

        /**
         * Flashes the icon: visible when the 300 ms fade starts, gone when it ends; clearing the
         * animation first restarts a fade already running.
         */
        private void showControlIcon(int drawableId, final ImageView controlIcon) {
            Animation fadeOut = new AlphaAnimation(1.f, 0.f);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (controlIcon != null)
                        controlIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (controlIcon != null)
                        controlIcon.setVisibility(View.GONE);
                }
            });

            if (controlIcon != null) {
                controlIcon.setImageDrawable(getResources().getDrawable(drawableId));
                controlIcon.clearAnimation();
                controlIcon.startAnimation(fadeOut);
            }
        }

        /**
         * Keeps startPosition equal to the page the pager currently treats as primary, ignoring
         * null page objects.
         */
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            Logger.i("setPrimaryItem : " + position);
            if (position == startPosition) {
                return;
            }
            if (object != null && container != null) {
                startPosition = position;
            }
        }

        // forces every page to be recreated on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No adapter state is saved, so nothing is restored when the pager restores its state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Ignored while the app is in the background. Otherwise it finds the page whose
         * TextureView owns this surface and records a fresh VideoState with only surfaceReady set,
         * dropping any earlier prepared and size flags. It prepares a player if that page is
         * currentVideo and one is needed, then runs a pending play for it.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (isAppInBackground()) {
                return;
            }
            if (viewRefs != null) {
                for (int i = 0; i < viewRefs.size(); i++) {
                    int key = viewRefs.keyAt(i);
                    ViewGroup v = ((ViewGroup) viewRefs.get(key).get());
                    if (v != null) {
                        // Only direct children of the page root are checked, so the TextureView
                        // must sit at that level.
                        for (int j = 0; j < v.getChildCount(); j++) {
                            View vv = ((ViewGroup) viewRefs.get(key).get()).getChildAt(j);
                            if (vv != null && vv instanceof TextureView) {
                                if (((TextureView) vv).getSurfaceTexture() == surface) {
                                    VideoState state = new VideoState();
                                    state.surfaceReady = true;
                                    readyStates.put(key, state);
                                    Logger.e("surface a " + key + " " + currentVideo + " " + needsSurface + " " + pendingVideoPlay);
                                    // needsSurface is cleared before preparing so the same surface
                                    // is not prepared twice, and it is restored if preparation
                                    // throws.
                                    if (needsSurface && key == currentVideo) {
                                        needsSurface = false;
                                        try {
                                            prepareVideo(new Surface(surface), key);
                                        } catch (Exception e) {
                                            Logger.e("prepareVideo error : " + e.toString());
                                            needsSurface = true;
                                        }
                                    }

                                    // playVideo releases whatever player exists and prepares a new
                                    // one for currentVideo, so on this path the player prepared
                                    // just above is built again.
                                    if (pendingVideoPlay && key == currentVideo) {
                                        pendingVideoPlay = false;
                                        playVideo(currentVideo);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.e("called " + width + " " + height + " " + startPosition);
        }


        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture.
            Logger.e("surfaceDestroyed called");
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        /**
         * Readiness flags for one video page. Playback starts only when prepared and sizeKnown are
         * both set; pause, resume and stop need all three.
         */
        class VideoState {
            public boolean surfaceReady, prepared, sizeKnown;

        }

        /**
         * Switches the shared player to the video at position. currentVideo is updated before
         * preparing, so if preparation throws, the restored needsSurface lets that page's next
         * surface-available callback try again.
         */
        public void playVideo(int position) {
            if (mediaPlayer != null) {
                // The previous player is paused and released before prepareVideo replaces the
                // field with a new instance.
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            try {
                currentVideo = position;
                Logger.e("playVideo a " + position);
                prepareVideo(getSurfaceForPosition(position), position);
            } catch (Exception e) {
                Logger.e("playVideo error : " + e.toString());
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                needsSurface = true;
            }
        }

        public void setCurrentVideo(int position) {
            currentVideo = position;
        }

        /**
         * Returns a new Surface wrapping the texture of the first TextureView child of the page at
         * position. Returns null if that page was never built or its view has been collected.
         */
        private Surface getSurfaceForPosition(int position) {
            if (viewRefs != null) {
                for (int i = 0; i < viewRefs.size(); i++) {
                    int key = viewRefs.keyAt(i);

                    if (position == key) {
                        ViewGroup v = ((ViewGroup) viewRefs.get(key).get());
                        if (v != null) {
                            for (int j = 0; j < v.getChildCount(); j++) {
                                View vv = ((ViewGroup) viewRefs.get(key).get()).getChildAt(j);
                                if (vv != null && vv instanceof TextureView) {
                                    Logger.e("" + key);
                                    Surface s = new Surface(((TextureView) vv).getSurfaceTexture());
                                    return s;
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }


        /**
         * Creates and prepares synchronously a looping music-stream player for the item at
         * position on surface s, applying the stored volume. The prepared and size-changed
         * callbacks start playback once both flags of that position's VideoState are set;
         * positions without a VideoState never start. An out-of-range position throws from
         * items.get, and both callers catch it.
         */
        private void prepareVideo(Surface s, int position) throws IOException {
            IFlexible item = items.get(position);
            String filePath = "";

            if (item instanceof MediaItem) {
                MediaItem mi = (MediaItem) item;
                filePath = mi.filePath;
            }

            videoPaused = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setSurface(s);
            mediaPlayer.prepare();
            setPlayerVolume(volume);
            // playback starts once both the prepared and the video size callbacks have arrived
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (readyStates != null) {
                        if (readyStates.indexOfKey(position) > -1) {
                            if (isAppInBackground()) {
                                return;
                            }

                            VideoState state = readyStates.get(position);
                            state.prepared = true;
                            readyStates.put(position, state);
                            if (state.prepared && state.sizeKnown && mediaPlayer != null) {
                                Logger.e("");
                                mediaPlayer.start();

                                if (viewRefs != null && viewRefs.indexOfKey(currentVideo) > -1) {
                                    ViewGroup v = (ViewGroup) viewRefs.get(currentVideo).get();
                                    if (v != null) {
                                        for (int i = 0; i < v.getChildCount(); i++) {
                                            View mv = v.getChildAt(i);
                                            if (mv != null && mv instanceof TextureView) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp,
                                               int width, int height) {
                    Logger.e("called " + width + " " + height + " " + currentVideo);
                    if (isAppInBackground()) {
                        return;
                    }

                    // Zero dimensions are ignored, leaving sizeKnown false so this callback cannot
                    // start playback.
                    if (width == 0 || height == 0) {
                        Logger.e("invalid video width(" + width + ") or height(" + height + ")");
                        return;
                    }

                    if (readyStates != null) {
                        if (readyStates.indexOfKey(position) > -1) {
                            VideoState state = readyStates.get(position);
                            state.sizeKnown = true;
                            readyStates.put(position, state);
                            if (state.prepared && state.sizeKnown && mediaPlayer != null) {

                                Logger.e("");
                                mediaPlayer.start();

                                if (viewRefs != null && viewRefs.indexOfKey(currentVideo) > -1) {
                                    ViewGroup v = (ViewGroup) viewRefs.get(currentVideo).get();
                                    if (v != null) {
                                        for (int i = 0; i < v.getChildCount(); i++) {
                                            View mv = v.getChildAt(i);
                                            if (mv != null && mv instanceof TextureView) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
        }

        /**
         * Drops all ready states, then stops and releases any player.
         */
        private void releaseVideoPlayer() {
            if (readyStates != null) {
                readyStates.clear();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }

        /**
         * Starts the player again only when the current video is fully ready and pauseVideo paused
         * it.
         */
        public void resumeVideo() {
            if (readyStates != null && readyStates.indexOfKey(currentVideo) > -1) {
                VideoState state = readyStates.get(currentVideo);

                if (state.surfaceReady && state.sizeKnown && state.prepared && mediaPlayer != null) {
                    if (videoPaused) {
                        mediaPlayer.start();
                        videoPaused = false;
                    }
                }
            }
        }

        /**
         * Pauses the player and marks it paused only when the current video is fully ready;
         * otherwise the call does nothing.
         */
        public void pauseVideo() {
            if (readyStates != null && readyStates.indexOfKey(currentVideo) > -1) {
                VideoState state = readyStates.get(currentVideo);

                if (state.surfaceReady && state.sizeKnown && state.prepared && mediaPlayer != null) {
                    mediaPlayer.pause();
                    videoPaused = true;
                }
            }
        }

        /**
         * Stops a fully ready current video without clearing its flags or the paused mark.
         */
        public void stopVideo() {

            if (readyStates != null && readyStates.indexOfKey(currentVideo) > -1) {
                VideoState state = readyStates.get(currentVideo);

                if (state.surfaceReady && state.sizeKnown && state.prepared && mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        }

        /**
         * Sets the same level on both channels; ignored when no player exists.
         */
        public void setPlayerVolume(float volume) {

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        }

        public void markSurfaceNeeded() {
            needsSurface = true;
        }

        /**
         * Returns the bitmap shown on an image page, found as a direct ImageView child with id
         * image that holds a BitmapDrawable. Returns null for video pages and for pages never
         * built or already collected.
         */
        public Bitmap getItemBitmap(int position) {
            if (viewRefs != null && viewRefs.indexOfKey(position) > -1) {
                ViewGroup vg = (ViewGroup) viewRefs.get(position).get();
                if (vg != null) {
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View c = vg.getChildAt(i);
                        if (c != null && c instanceof ImageView && c.getId() == R.id.image) {
                            ImageView img = (ImageView) c;
                            if (img.getDrawable() != null) {
                                if (img.getDrawable() instanceof BitmapDrawable) {
                                    Logger.e("current image resize get!! " + position + " ");
                                    return ((BitmapDrawable) img.getDrawable()).getBitmap();
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * True only when the host application is a JPApplication reporting BACKGROUND; false when no
     * activity is attached.
     */
    private boolean isAppInBackground() {
        if (getActivity() != null) {
            Application application = getActivity().getApplication();
            if (application != null && application instanceof JPApplication) {
                JPApplication.AppState state = ((JPApplication) application).getAppState();
                if (state != null) {
                    if (state == JPApplication.AppState.BACKGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves to pos and reports that item. pos must lie within the list when one is set, because
     * items.get is not range-checked here.
     */
    public void setInitialPosition(int pos) {
        startPosition = pos;
        // setCurrentPage re-sets the adapter, which rebuilds the pages before selecting pos.
        setCurrentPage(pos);
        if (items != null) {
            IFlexible item = items.get(startPosition);
            boolean isImage = true;
            String filePath = null;
            int id = -1;
            String displayName = "";
            String mimeType = "";

            if (item instanceof MediaItem) {
                MediaItem mi = (MediaItem) item;
                long duration = mi.durationMs;
                isImage = !(duration > -1);
                id = mi.itemId;
                displayName = mi.caption;
                filePath = mi.getFilePath();
                mimeType = mi.mimeType;
            }

            if (itemListener != null) {
                itemListener.onItemSelected(isImage, id, displayName, filePath, mimeType, startPosition);
            }

        } else {
            Logger.e("Error : mDataList is null");
            return;
        }

    }

    public ArrayList<IFlexible> getItems() {
        return items;
    }

    /**
     * Empties the old list before swapping in the new one, so anyone still holding the old list,
     * for example from getItems, sees it empty; a list must already be set. The adapter is not
     * notified here; call refreshAdapter afterwards.
     */
    public void replaceItems(ArrayList<IFlexible> replaceitems) {
        items.clear();
        items = null;
        items = replaceitems;
    }

    /**
     * Bitmap currently shown on an image page, or null before the adapter exists.
     */
    public Bitmap getPageBitmap(int position) {
        if (pagerAdapter != null) {
            return pagerAdapter.getItemBitmap(position);
        }

        return null;
    }

    /** The item of the page shown, or null. */
    public IFlexible getCurrentItem() {
        int position = getCurrentPosition();
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Falls back to startPosition until the pager is built.
     */
    public int getCurrentPosition() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }

        return startPosition;
    }

    /**
     * Setting the same adapter again makes the pager drop and re-instantiate its pages before
     * moving to pos.
     */
    public void setCurrentPage(int pos) {
        if (viewPager != null && pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Hands out the listener that locks and unlocks this pager's swiping.
     */
    public FragmentEditImage.ActionListener getSwipeListener() {
        return this.swipeListener;
    }

    public View getViewPager() {
        return viewPager;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_album_detail;
    }
}
