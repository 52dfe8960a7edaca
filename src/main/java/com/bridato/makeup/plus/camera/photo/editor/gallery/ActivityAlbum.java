/*
 * Runs a media gallery screen that loads the device's images or videos through GalleryLoader into
 * one shared items list, grouped under date headers, and shows it in a grid fragment. Above the
 * grid it stacks a detail pager, image and video editors, a folder bottom sheet, save and share
 * panels and a guide. Loads are asynchronous: loader callbacks and a UiHandler push the filled
 * list into the grid, and updateAlbumView may open the detail page by itself. Selection lives in
 * each MediaItem's checked flag, kept in step with each HeaderItem's all-selected flag, and the
 * grid, the detail page, the share code and DeleteTask all read the same list. Share and delete
 * take two taps, the first arming a mode and the second acting, and handleBackPressed closes the
 * topmost layer, ending in exitAlbum. In pick mode a tap returns the file to the caller instead.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.bottomsheet.BottomSheetLayout;
import com.elvaren.base.ui.bottomsheet.OnSheetDismissedListener;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.SafeAsyncTask;
import com.elvaren.base.util.SoundPlayer;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.gif.GifEncoder;
import com.elvaren.base.util.log.Logger;
import com.makeup.editor.AdsUtil;
import com.makeup.editor.other.MainClass;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditImage;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentEditVideo;
import com.bridato.makeup.plus.camera.photo.editor.edit.ResultListener;
import com.bridato.makeup.plus.camera.photo.editor.edit.SaveFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.ShareFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.image.GalleryLoader;
import com.bridato.makeup.plus.camera.photo.editor.ad.ImageAdUtil;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.model.MenuItem;
import com.bridato.makeup.plus.camera.photo.editor.model.Thumbnail;
import com.bridato.makeup.plus.camera.photo.editor.model.UriItem;
import com.bridato.makeup.plus.camera.photo.editor.ui.ProgressWheel;
import com.bridato.makeup.plus.camera.photo.editor.ui.SwitchButton;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click target of the grid adapter and of each MediaItem. onMediaClick routes into
 * onItemClick with itemClicked raised, so a tap reported by the item itself opens only the detail
 * page, while a grid tap also opens the matching editor.
 */
public class ActivityAlbum extends CandyActivity implements MediaItem.MediaClickListener,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Covers the screen while a delete or a GIF encode runs. While it is visible, item clicks,
     * long clicks, view clicks and confirmDelete do nothing, and its own no-op click listener
     * keeps taps from reaching the views beneath it.
     */
    private FrameLayout progressLayout;
    private ProgressWheel progressWheel;
    /**
     * Shown when a load starts, unless the screen came from the camera, and hidden again by
     * message 11, by updateAlbumView or when buckets arrive. While it is visible, back presses and
     * button clicks are swallowed.
     */
    private ProgressBar loadingBar;
    /**
     * Name of the folder on screen. Equality with the static GalleryLoader.ALL_PHOTOS_LABEL
     * selects the unfiltered load, and an empty result in that folder hides the grid instead of
     * showing an empty one.
     */
    public String currentFolderName;
    protected BottomSheetLayout bottomSheet;
    private ConstraintLayout menuLayout;
    private ScaleConstraintLayout adLayout;
    private ImageView adIcon;
    /**
     * Highlighted icons used while share or delete mode is armed; a share id of 0, or a delete id
     * that is not positive, falls back to the plain icon.
     */
    private int shareIconResId;
    private int deleteIconResId;
    private ScaleImageView shareButton;
    private ScaleImageView deleteButton;
    /**
     * Target of the next share. The literal "..." stands for the system chooser; any other value
     * is set as the intent's package. shareItem and shareSelected compare it with equals, so it
     * has to be set before either runs.
     */
    private String shareTarget;
    private TextView emptyText;
    /**
     * Chooses videos over images, together with showImages; toggleMediaMode always sets it
     * opposite to fromCamera.
     */
    private boolean fromVideo;
    private ConstraintLayout videoDetailLayout;
    private ImageView folderBackground;
    private boolean fromCamera;
    /**
     * One-shot request from the intent: the first updateAlbumView that still has a grid list
     * clears it and opens the detail page.
     */
    private boolean showFirstOne;
    private SwitchButton modeSwitch;
    /**
     * Set from the isImageGetIntent extra. A tap then returns the item's file Uri to the caller
     * and finishes, and the mode switch, share, delete and long press are turned off.
     */
    private boolean pickMode;
    /**
     * Value of the navigation extra, -1 when absent. Any other value turns on navigationActive,
     * which dims share and delete and loads gallery items as not selectable;
     * setNavigationMode(false) puts it back to -1, so fragments created later get -1 in their
     * arguments.
     */
    private int navigation;
    private boolean navigationActive;
    private ScaleConstraintLayout titleHeader;
    private TextView titleText;
    private ScaleImageView finishButton;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    private View bottomShadow;
    private FragmentGridAlbum gridFragment;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared list of grid rows (media, ad and header items) that GalleryLoader fills in place. The
     * grid, the detail page, the share code and DeleteTask read it, and exitAlbum releases every
     * row and sets it to null.
     */
    public ArrayList<IFlexible> items;
    protected FragmentEditImage editImageFragment = null;
    /**
     * Open flags set by showFragment. The is...Visible checks OR them with Fragment.isVisible
     * because a committed transaction is applied later, so a fragment counts as open from the
     * moment it is committed.
     */
    private boolean editImageOpen = false;
    protected FragmentEditVideo editVideoFragment = null;
    private boolean editVideoOpen = false;

    protected AlbumFolderFragment folderFragment = null;
    /**
     * Cleared by the bottom sheet's dismiss listener and by a back press, so isFolderShownNow
     * turns false once the sheet is gone.
     */
    private boolean folderOpen = false;
    private int selectedFolderId = -1;
    protected FragmentAlbumDetail detailFragment = null;
    private boolean detailOpen = false;
    /**
     * Holds a grid position when set by a tap or by updateAlbumView. showFragment converts it into
     * an index of the detail page's filtered list, and onItemSelected may replace it with an index
     * into items.
     */
    private int selectedPosition;
    /**
     * Item id to open straight away; -1 means none. Any other value hides the menu and makes the
     * grid list transparent at start, makes updateAlbumView open that item's detail page, and
     * makes leaving the image editor exit the album.
     */
    private int targetAlbumId = -1;

    private boolean deleteMode = false;
    private boolean shareMode = false;
    public ArrayList<MenuItem> folders;
    private GalleryLoader albumLoader;
    private UiHandler handler;
    /**
     * Next section number handed out when DeleteTask rebuilds the date headers; numbering starts
     * again at 1 on each rebuild.
     */
    private int sectionCounter = 1;
    /**
     * State of the header's media switch; false loads videos even when fromVideo is false.
     */
    private boolean showImages = true;
    /**
     * Date headers in section order. A media row with selection index n belongs to
     * dateSections.get(n - 1), so section 1 is element 0.
     */
    private ArrayList<HeaderItem> dateSections;
    /**
     * Maps a date label to its section number while DeleteTask rebuilds headers, so rows sharing a
     * label get the same number.
     */
    private Map<String, Integer> sectionIds = new HashMap<>();
    /**
     * Set through markReturnToDetail; the next back press in the image editor only shows the menu
     * and moves the detail page back to selectedPosition, then clears the flag.
     */
    private boolean returnToDetail = false;
    /**
     * Set through markDetailCloseRequested; a back press that leaves the image editor then also
     * closes the detail page. onItemSelected clears this flag and returnToDetail when the detail
     * page reports closeDetail.
     */
    private boolean detailCloseRequested = false;
    private boolean isFirstUse = false;
    /**
     * True only while onMediaClick is inside onItemClick; showFragment reads it to skip opening an
     * editor.
     */
    private boolean itemClicked;
    private boolean guideShowing = false;
    /**
     * Collects the positions reported by the ad dismiss callback of the All-folder load.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    private FragmentGuide guideFragment;


    /**
     * Empty ImageSaver.Pending whose instance is passed to removePending when the album exits.
     */
    private ImageSaver.Pending mediaListener = new ImageSaver.Pending() {
    };
    /**
     * Select-all handler of a date header. It walks the rows after the header up to the next
     * header or the end of the list, checking or unchecking each media row according to the
     * header's current flag, then flips the flag and redraws the header. Example: a header at 4
     * with unchecked rows 5 and 6 and the next header at 7 checks 5 and 6, stops at 7 and marks
     * the header all-selected.
     */
    private HeaderItem.SelectAllListener sectionCallback = new HeaderItem.SelectAllListener() {

        @Override
        public void onSelectAllClick(int position) {

            // Without a grid there are no rows to walk.
            if (gridFragment == null)
                return;
            for (int i = position + 1; i < gridFragment.getItemCount(); i++) {

                // The header is read again on each pass; a null there ends the walk without
                // flipping its flag.
                HeaderItem headerItem = (HeaderItem) gridFragment.getItem(position);

                if (headerItem == null)
                    return;

                // An all-selected header means this tap clears its section; otherwise it fills it.
                if (headerItem.isAllSelected()) {
                    if (gridFragment.getItem(i) instanceof MediaItem) {

                        gridFragment.deselectItem(i);
                        ((MediaItem) gridFragment.getItem(i)).checked = false;
                        gridFragment.notifyItemChanged(i);

                        // Reaching the last row ends the section just as the next header does.
                        // After a clear, selection mode stays on only if some other media row is
                        // still checked.
                        if (i == gridFragment.getItemCount() - 1) {
                            gridFragment.setSelectionMode(hasCheckedItems());
                            headerItem.setAllSelected(false);
                            gridFragment.notifyItemChanged(headerItem.getPosition());
                        }
                    } else if (gridFragment.getItem(i) instanceof HeaderItem) {
                        // Next header reached while clearing: selection mode follows
                        // hasCheckedItems, the flag turns off and the walk returns.
                        gridFragment.setSelectionMode(hasCheckedItems());
                        headerItem.setAllSelected(false);
                        gridFragment.notifyItemChanged(headerItem.getPosition());
                        return;
                    }

                } else {
                    if (gridFragment.getItem(i) instanceof MediaItem) {

                        gridFragment.selectItem(i);

                        ((MediaItem) gridFragment.getItem(i)).checked = true;
                        gridFragment.notifyItemChanged(i);

                        if (i == gridFragment.getItemCount() - 1) {
                            // Filling a section always leaves the grid in selection mode.
                            gridFragment.setSelectionMode(true);
                            headerItem.setAllSelected(true);
                            gridFragment.notifyItemChanged(headerItem.getPosition());
                        }
                    } else if (gridFragment.getItem(i) instanceof HeaderItem) {
                        gridFragment.setSelectionMode(true);
                        headerItem.setAllSelected(true);
                        gridFragment.notifyItemChanged(headerItem.getPosition());
                        return;
                    }
                }
            }
        }
    };

    /**
     * Actions from a header's navigation button and media switch; both do nothing unless
     * isFolderShown reports true.
     */
    private HeaderItem.HeaderActionListener headerListener = new HeaderItem.HeaderActionListener() {
        @Override
        public void onNavClick() {
            if (!isFolderShown())
                return;
            // The navigation button opens the same folder sheet as the title header.
            clickFolder(null);
        }

        @Override
        public void onSwitchChanged(boolean showImages) {
            if (!isFolderShown())
                return;
            // The switch state decides the media type of the reload; the All folder reloads
            // unfiltered, any other folder by bucket name.
            ActivityAlbum.this.showImages = showImages;
            reloadAlbums(currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL));
        }
    };

    public void clickMes(View view) {
        AdsUtil.loadAndRunads(this, "run_app");
    }

    /**
     * Reads the launch extras, binds the views, then calls initGrid, initMenuAndAd and
     * setNavigationMode in that order. setNavigationMode and the pick-mode block at the end use
     * the share and delete buttons that initMenuAndAd looks up, so they have to come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);
        MainClass.showBannerWithNameView("banner_demo", this, "frame_ad");
        // Main-thread handler. Message 11 pushes items into the grid, refreshes the title and
        // hides the loading bar; 12 and 13 leave delete and share mode and arrive 3000 ms after
        // that mode was armed on the detail page.
        handler = new UiHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11:
                        if (gridFragment != null) {
                            gridFragment.setItems(items);
                            updateTitle();
                        }

                        if (loadingBar != null) {
                            if (loadingBar.getVisibility() == View.VISIBLE)
                                loadingBar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 12:
                        if (deleteMode)
                            setDeleteMode(false);
                        break;
                    case 13:
                        if (shareMode)
                            setShareMode(false);
                        break;
                }
            }
        };

        // Missing extras fall back to false, and navigation to -1.
        Intent intent = getIntent();
        if (intent != null) {

            fromVideo = intent.getBooleanExtra("fromVideo", false);
            fromCamera = intent.getBooleanExtra("isFromCamera", false);
            pickMode = intent.getBooleanExtra("isImageGetIntent", false);

            showFirstOne = intent.getBooleanExtra("showFirstOne", false);

            navigation = intent.getIntExtra("navigation", -1);
            // Any navigation value other than -1 turns navigation mode on for this screen.
            if (navigation != -1) {
                navigationActive = true;
            }
        }

        textColor = getResources().getColor(R.color.text_color_with_icon_mint);
        shareIconResId = R.drawable.album_btn_share_sel;
        deleteIconResId = R.drawable.album_btn_delete_sel;
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bottomSheet.setInterceptContentTouch(true);
        // Peek of the bottom sheet starts at a third of the screen height; clickFolder sets it to
        // a fifth when fewer than three folders load.
        bottomSheet.setPeekSheetTranslation(AppSettings.screenSize.y / 3);
        // ALL_PHOTOS_LABEL is a static field of GalleryLoader, so this sets the All label for
        // every user of that class. It is set before currentFolderName copies it, so the first
        // load counts as the All folder.
        if (fromVideo)
            GalleryLoader.ALL_PHOTOS_LABEL = getString(R.string.video_album_all);
        else
            GalleryLoader.ALL_PHOTOS_LABEL = getString(R.string.album_all);


        currentFolderName = GalleryLoader.ALL_PHOTOS_LABEL;
        progressLayout = (FrameLayout) findViewById(R.id.ly_progress);
        // The overlay takes clicks with a no-op so touches do not fall through to the grid while
        // it shows.
        progressLayout.setOnClickListener(v -> noopClick(v));
        progressWheel = (ProgressWheel) findViewById(R.id.pb_progress);

        menuLayout = (ConstraintLayout) findViewById(R.id.layout_menu);

        videoDetailLayout = (ConstraintLayout) findViewById(R.id.ly_video_album_detail);

        modeSwitch = (SwitchButton) findViewById(R.id.btn_mode_switch);
        // The checked state is set before the listener is attached, so the starting state triggers
        // no reload.
        if (fromCamera)
            modeSwitch.setChecked(true);
        else
            modeSwitch.setChecked(false);

        if (!pickMode) {
            // Checked means the image side and unchecked the video side; every change resets to
            // the All folder and reloads.
            modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        toggleMediaMode(true);

                    } else {
                        toggleMediaMode(false);
                    }

                }
            });

        } else {
            // Pick mode hides the switch, so the media type stays as the intent set it.
            modeSwitch.setVisibility(View.GONE);
        }

        folderBackground = (ImageView) findViewById(R.id.iv_folder_background);

        emptyText = (TextView) findViewById(R.id.tv_empty_content);
        CameraLayoutManager.getInstance2(this).applyTypeface(getAppTypeface(), R.dimen.di_12, new TextView[]{emptyText});
        emptyText.setVisibility(View.INVISIBLE);

        // Video mode gets its own empty-state text; image mode keeps the layout's text.
        if(fromVideo) {
            emptyText.setText(R.string.album_empty_video);
        }

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The title header opens the folder sheet through onViewClick.
        titleHeader = (ScaleConstraintLayout) findViewById(R.id.btn_title_header);
        titleHeader.setOnClickListener(this);
        titleText = (TextView) titleHeader.findViewById(R.id.tv_title_header);
        CameraLayoutManager m = CameraLayoutManager.getInstance2(this);
        m.setScaledTextSize(titleText, R.dimen.album_grid_header_font_size);
        // The title's height, text size, padding and typeface all follow the same scaled album
        // header dimensions.
        CameraLayoutManager.setViewHeights((int) m.getDimenPx(R.dimen.album_grid_header_height), titleText);
        int drawablePadding = (int) m.getDimenPx(R.dimen.album_grid_header_drawable_padding);
        titleText.setCompoundDrawablePadding(drawablePadding);
        m.applyTypeface(getAppTypeface(), R.dimen.album_grid_header_font_size, new TextView[]{titleText});


        // The finish button goes through onViewClick and acts like back.
        finishButton = (ScaleImageView) findViewById(R.id.btn_album_finish);
        finishButton.setOnClickListener(this);

        bottomShadow = findViewById(R.id.v_bottom_menu_shadow);

        // The first load starts inside initGrid; its results reach the grid through
        // updateAlbumView.
        initGrid();

        initMenuAndAd();

        // Applies the navigation extra to the mode switch and to the share and delete buttons
        // found by initMenuAndAd.
        setNavigationMode(navigationActive);


        // Pick mode dims share and delete to 0.2 alpha and disables them, matching the early
        // returns in clickDel and onShareClick.
        if(pickMode) {

            modeSwitch.setVisibility(View.GONE);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.2f);
            shareButton.setEnabled(false);
            shareButton.setAlpha(0.2f);
        }

    }

    /**
     * Switches between image and video mode. fromCamera and fromVideo are set as opposites, the
     * static All label is swapped to match, and the album reloads from the All folder.
     */
    private void toggleMediaMode(boolean toCamera) {
        if (toCamera) {
            fromCamera = true;
            fromVideo = false;
            GalleryLoader.ALL_PHOTOS_LABEL = getString(R.string.album_all);
        } else {
            fromCamera = false;
            fromVideo = true;
            GalleryLoader.ALL_PHOTOS_LABEL = getString(R.string.video_album_all);
        }

        currentFolderName = GalleryLoader.ALL_PHOTOS_LABEL;
        reloadAlbums(true);
    }

    /**
     * Looks up the share and delete buttons and the ad box, starts the ad icon animation, and
     * sizes the bottom menu and the detail container from the shared header and footer heights.
     */
    private void initMenuAndAd() {

        menuLayout = (ConstraintLayout) findViewById(R.id.layout_menu);
        // With a target item the menu stays hidden, since the detail page opens over the grid.
        if (targetAlbumId != -1)
            menuLayout.setVisibility(View.INVISIBLE);

        shareButton = (ScaleImageView) findViewById(R.id.btn_go_share);
        shareButton.setOnClickListener(this);
        deleteButton = (ScaleImageView) findViewById(R.id.btn_go_del);
        deleteButton.setOnClickListener(this);

        adLayout = (ScaleConstraintLayout) findViewById(R.id.layout_iconAdPresent);

        // The ad box is shown only when AppSettings.isAutoFocus is set. Its click only logs an
        // analytics event, and a failure to log is caught and written to the log.
        adLayout.setVisibility(AppSettings.isAutoFocus ? View.VISIBLE : View.GONE);

        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("AdBox_Click", "AdBox", "Click", "Gallery");

                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }

            }
        });

        adIcon = (ImageView) findViewById(R.id.iv_iconAdPresent);

        // The locale decides which animated background the ad icon gets.
        if(AppSettings.isKoreanLocale) {
            adIcon.setBackgroundResource(R.drawable.ad1_animation_kr);

        } else {
            adIcon.setBackgroundResource(R.drawable.ad1_animation_eng);

        }

        adIcon.setVisibility(View.VISIBLE);

        try {
            if (adIcon != null) {
                // The cast fails when the background is not an AnimationDrawable; the catch keeps
                // that from stopping setup.
                AnimationDrawable eventDrawable = (AnimationDrawable) adIcon.getBackground();
                if (eventDrawable != null && !eventDrawable.isRunning())
                    eventDrawable.start();
            }
        } catch (Exception e) {
            Logger.e("casey landing error : " + e.toString());
            e.printStackTrace();
        }

        CameraLayoutManager m = CameraLayoutManager.getInstance2(this);
        // Menu height is half of AppSettings.headerHeight, or 65 dp while that height is still 0;
        // animateMenuHeight later works from the same half height.
        CameraLayoutManager.setViewHeights(AppSettings.headerHeight != 0 ? AppSettings.headerHeight / 2 : m.dpToPx(65), menuLayout);

        // Shared bottom margin is two thirds of header plus footer height: 240 plus 120 gives 360
        // / 1.5 = 240 pixels. It is stored in AppSettings and applied to the detail container
        // below.
        AppSettings.bottomMargin = (int) ((AppSettings.headerHeight + AppSettings.footerHeight) / 1.5f);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoDetailLayout.getLayoutParams();
        lp.bottomMargin = AppSettings.bottomMargin;
        videoDetailLayout.setLayoutParams(lp);

        if (m.isScaled()) {

            m.getDimenPx(R.dimen.bottom_btn_margin_tb);
            m.getDimenPx(R.dimen.bottom_btn_ad_size);
        }
    }

    /**
     * Navigation on hides the mode switch and dims share and delete to 0.2 alpha with clicks
     * disabled. Navigation off shows the switch, restores full alpha and resets navigation to -1.
     */
    private void setNavigationMode(boolean navigation) {

        this.navigationActive = navigation;

        if (navigation) {
            modeSwitch.setVisibility(View.GONE);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.2f);
            shareButton.setEnabled(false);
            shareButton.setAlpha(0.2f);
        } else {
            this.navigation = -1;
            modeSwitch.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1f);
            shareButton.setEnabled(true);
            shareButton.setAlpha(1f);

        }
    }

    /**
     * Sets up the image loader and the list containers, starts the first load, then adds the grid
     * fragment and its scroll listener.
     */
    private void initGrid() {
        try {
            // Configures the global Universal Image Loader with a weak-reference memory cache and
            // a thread priority two below normal; any exception is ignored. onDestroy clears and
            // destroys the same instance.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new WeakMemoryCache())
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
        }

        // Lists are created only when missing, so a repeated call keeps the rows already loaded.
        if (items == null)
            items = new ArrayList<>();
        if (dateSections == null)
            dateSections = new ArrayList<>();

        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // The load starts before gridFragment is assigned; updateAlbumView checks the fragment for
        // null before using it.
        reloadAlbums(true);


        gridFragment = FragmentGridAlbum.newInstance(navigation);
        // With a target item the list starts fully transparent, since the detail page opens over
        // it.
        if (targetAlbumId != -1)
            gridFragment.setListAlpha(0.0f);

        gridFragment.setHeaderViewType(R.layout.layout_ad);
        // commitAllowingStateLoss lets the add go through even when the activity's state was
        // already saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ly_grid_album, gridFragment, "frag_grid_album")
                .commitAllowingStateLoss();

        gridFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Each time scrolling stops, Glide's memory cache is cleared and trimmed and
                // MemoryUtil.release runs, so decoded thumbnails do not pile up while browsing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.get(ActivityAlbum.this).clearMemory();
                    GlideApp.get(ActivityAlbum.this).trimMemory(10);
                    MemoryUtil.release();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

        });
    }

    /**
     * Arms or disarms delete mode. The icon swaps to the highlighted one and scales to 1.1 over
     * 150 ms. Arming while the detail page shows queues message 12 to disarm after 3000 ms, and
     * disarming cancels it.
     */
    private void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;

        if (deleteButton != null) {

            if (deleteMode && deleteIconResId > 0)
                deleteButton.setImageDrawable(ContextCompat.getDrawable(this, deleteIconResId));
            else
                deleteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.album_btn_delete));

            deleteButton.animate()
                    .scaleX(deleteMode ? 1.1f : 1.0f)
                    .scaleY(deleteMode ? 1.1f : 1.0f)
                    .setDuration(150)
                    .start();
        }

        if (handler != null) {

            if (deleteMode) {
                if (isDetailVisible())
                    handler.sendEmptyMessageDelayed(12, 3000);
            } else {
                handler.removeMessages(12);
            }
        }

        // Disarming also ends grid selection mode and unchecks every media row, so a selection
        // never outlives the mode that started it.
        if (deleteMode == false && gridFragment != null && gridFragment.isSelectionMode()) {
            clearSelectedFlags();
            gridFragment.setSelectionMode(false);
            gridFragment.notifyItemsChanged();
        }

    }

    /**
     * Same pattern as setDeleteMode, with message 13 and the share icon; leaving share mode also
     * ends grid selection.
     */
    private void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;

        if (shareButton != null) {

            int shareResId = R.drawable.album_btn_share;
            if (shareMode && shareIconResId != 0)
                shareResId = shareIconResId;

            shareButton.setImageDrawable(ContextCompat.getDrawable(this, shareResId));

            shareButton.animate()
                    .scaleX(shareMode ? 1.1f : 1.0f)
                    .scaleY(shareMode ? 1.1f : 1.0f)
                    .setDuration(150)
                    .start();
        }

        if (handler != null) {

            if (shareMode) {
                if (isDetailVisible())
                    handler.sendEmptyMessageDelayed(13, 3000);
            } else {
                handler.removeMessages(13);
            }
        }

        if (shareMode == false && gridFragment != null && gridFragment.isSelectionMode()) {
            clearSelectedFlags();
            gridFragment.setSelectionMode(false);
            gridFragment.notifyItemsChanged();
        }
    }

    /**
     * Each resume sets the base class's minClickInterval to 1200 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();

        minClickInterval = 1200L;
        EventBus.getInstance();

    }


    /**
     * Disposes every subscription held in disposables before the base class pauses.
     */
    @Override
    protected void onPause() {

        disposables.clear();

        super.onPause();

    }

    /**
     * Replaced in onCreate by the text_color_with_icon_mint resource; the literal holds only until
     * then.
     */
    private int textColor = 0xFF77CDC9;

    /**
     * Reloads the current folder, treating the All folder as the unfiltered load. onDone runs
     * after the load finishes only for the All folder; for any other folder it is dropped.
     */
    public void loadAlbums(AlbumLoadCallback onDone) {
        loadAlbums(currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL), onDone);
    }

    /**
     * Callback that loadAlbums calls once an All-folder load has finished and the grid has the new
     * list.
     */
    public interface AlbumLoadCallback {
        void onAlbumLoaded();
    }

    /**
     * Stores the date of the first real media row of the All folder under lastImageDate2 or
     * lastVideoDate2, which loadAlbums reads back as the upper date bound of the next load. Any
     * other folder, or an empty list, stores nothing.
     */
    private void saveLastDate() {

        boolean imageLoaded = (currentFolderName == null || currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL));
        if (!imageLoaded)
            return;

        if (items == null || items.size() <= 0)
            return;

        for (int i = 0; i < items.size(); i++) {
            IFlexible item = items.get(i);
            if (item == null)
                continue;

            if (item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                // Rows with item id -1 are skipped. The first other row with a durationMs of -1
                // (an image) or above (a video) decides the key, and the loop ends there;
                // dateModified has to parse as a long.
                if (mediaItem.getItemId() != -1) {
                    if (mediaItem.durationMs == -1) {
                        if (prefsEditor != null)
                            prefsEditor.putLong("lastImageDate2", Long.parseLong(mediaItem.dateModified)).apply();
                        break;
                    } else if (mediaItem.durationMs > -1) {
                        if (prefsEditor != null)
                            prefsEditor.putLong("lastVideoDate2", Long.parseLong(mediaItem.dateModified)).apply();
                        break;
                    }
                }
            }
        }

    }


    /**
     * Clears items in place and starts an asynchronous GalleryLoader run that refills it,
     * releasing the previous loader first. Callbacks come back through the load listener:
     * updateAlbumView when the load ends, and onDone for the All folder.
     */
    public void loadAlbums(boolean loadImages, AlbumLoadCallback onDone) {

        // Clearing keeps the same list object, so the grid and the loader keep writing into one
        // list.
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();

        if (dateSections == null)
            dateSections = new ArrayList<>();

        // setBusy(false) here pairs with the setBusy(true) that updateAlbumView posts 500 ms after
        // the load ends.
        setBusy(false);
        // Screens opened from the camera load without the loading bar.
        if (!fromCamera) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        if (albumLoader != null) {
            albumLoader.release();
        }

        // Upper date bound of the query: the saved last image or video date, else defDate2, else
        // Long.MAX_VALUE, which leaves the range open. Without prefs the bound stays
        // Long.MAX_VALUE.
        long maxDate = Long.MAX_VALUE;

        if (prefs != null) {
            maxDate = (fromVideo) ?
                    prefs.getLong("lastVideoDate2", -1) :
                    prefs.getLong("lastImageDate2", -1);
            if (maxDate == -1) {
                maxDate = prefs.getLong("defDate2", Long.MAX_VALUE);
            }
        }

        // All folder: no bucket filter, ad mode off, ad dismissals recorded in selectedPositions,
        // and onDone called when finished. Other folders: filtered by currentFolderName, with ad
        // mode following AppSettings.isAutoFocus, and no onDone.
        if (loadImages) {
            albumLoader = new GalleryLoader(this);

            // Videos load when fromVideo is set or the header switch turned images off; otherwise
            // images. Rows are selectable only outside navigation mode.
            albumLoader.setItemClass(MediaItem.class)
                    .setAdMode(false, ImageAdUtil.AdMode.fromOrdinal(AppSettings.defaultHeaderMode))
                    .setDataList(items)
                    .setSelectable(!navigationActive)
                    .setAdConfig(new AdItem.AdDismissListener() {
                        @Override
                        public void onAdDismissed(int position) {
                            if (selectedPositions != null) {
                                selectedPositions.add(position);
                            }
                        }
                    })
                    .setGalleryItems(dateSections)
                    .setMaxDateModified(maxDate)
                    .setMediaType((fromVideo || !showImages) ? GalleryLoader.MediaType.VIDEOS : GalleryLoader.MediaType.IMAGES)
                    .setItemListener(sectionCallback)
                    .setLoadListener(new GalleryLoader.LoadListener() {
                        @Override
                        public void onFirstItem() {
                            if (handler != null)
                                handler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onLoadFinished() {
                            // updateAlbumView has put the new list in the grid before the caller's
                            // callback runs.
                            updateAlbumView();
                            if (onDone != null)
                                onDone.onAlbumLoaded();
                        }
                    })
                    .loadMedia();

        } else {
            albumLoader = new GalleryLoader(this);
            albumLoader.setItemClass(MediaItem.class)
                    .setAdMode(AppSettings.isAutoFocus ? true : false, ImageAdUtil.AdMode.fromOrdinal(AppSettings.defaultHeaderMode))
                    .setDataList(items)
                    .setSelectable(!navigationActive)
                    .setMaxDateModified(maxDate)
                    .setBucketFilter(currentFolderName)
                    .setGalleryItems(dateSections)
                    .setMediaType((fromVideo || !showImages) ? GalleryLoader.MediaType.VIDEOS : GalleryLoader.MediaType.IMAGES)
                    .setItemListener(sectionCallback)
                    .setLoadListener(new GalleryLoader.LoadListener() {
                        @Override
                        public void onFirstItem() {
                            if (handler != null)
                                handler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onLoadFinished() {
                            updateAlbumView();
                        }
                    })
                    .loadMedia();
        }
    }

    /**
     * Reloads without a completion callback; true selects the unfiltered All query.
     */
    public void reloadAlbums(boolean loadImages) {
        loadAlbums(loadImages, (AlbumLoadCallback) null);
    }

    /**
     * Appends the next page to items through the existing loader in CONTINUE mode. Nothing happens
     * without a loader, when the loader reports no more items, or while items holds fewer than 90
     * rows: 89 rows load nothing, 90 or more request the next page.
     */
    public void loadMoreItems() {

        if (albumLoader == null)
            return;

        if (!albumLoader.hasMoreItems())
            return;

        if (items == null || items.size() < 90)
            return;

        // Item class and media type are set again because clickFolder may have switched the shared
        // loader to MenuItem rows for the folder list.
        albumLoader.setItemClass(MediaItem.class)
                .setDataList(items)
                .setLoadMode(GalleryLoader.LoadMode.CONTINUE)
                .setMediaType((fromVideo || !showImages) ? GalleryLoader.MediaType.VIDEOS : GalleryLoader.MediaType.IMAGES)
                .setLoadListener(new GalleryLoader.LoadListener() {
                    @Override
                    public void onFirstItem() {

                    }

                    @Override
                    public void onLoadFinished() {

                        // Only the grid and title are refreshed here; the empty state and
                        // listeners stay as the first load left them.
                        if (gridFragment != null) {
                            gridFragment.setItems(items);
                            updateTitle();
                        }
                    }
                })
                .loadMedia();
    }

    private void showSelectImagePrompt() {

        // Short toast asking the user to pick images; share, delete and the empty share list all
        // use it.
        showToast(false, getString(R.string.select_image));
    }

    // True when the image has a side of exactly 512 pixels; such images are not opened for editing.
    protected boolean canWriteToDirectory(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth == 512 || options.outHeight == 512;
    }

    /**
     * Handles a grid tap and always returns false. Taps are ignored under the progress overlay,
     * while isFolderShown is false, without a grid, or on a media row with id -1. Outside
     * selection mode the tap returns the file in pick mode or opens the detail page; in selection
     * mode it toggles the row's check and refreshes its header.
     */
    @Override
    public boolean onItemClick(View view, int position) {

        if (progressLayout != null && progressLayout.isShown())
            return false;

        if (!isFolderShown())
            return false;

        if (gridFragment == null)
            return false;

        IFlexible item = gridFragment.getItem(position);
        if (item != null && item instanceof MediaItem) {
            if (((MediaItem) item).getItemId() == -1)
                return false;
        }

        if (!gridFragment.isSelectionMode()) {
            if(pickMode) {
                try {
                    // The local is null, so the stop call inside is never reached.
                    SoundPlayer ringtone = null;
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(item != null && item instanceof MediaItem) {
                    // The image editor's GPU image is released before the activity finishes with
                    // the result.
                    if(editImageFragment!=null)
                        editImageFragment.releaseGpuImage();

                    Intent resultIntent = new Intent();

                    resultIntent.setData(Uri.fromFile(new File(((MediaItem)item).filePath)));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

            } else {
                // A tap is ignored while the image editor shows its menu.
                if (editImageFragment != null && editImageFragment.isMenuShown())
                    return false;

                if (item != null && item instanceof MediaItem) {

                    try {
                        AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Album_Item_Click", "Click", "Position", "" + position);
                    } catch (Exception e) {
                        Logger.e("sendFirebaseAnalytics error");
                    }


                    // When the check is true the tap shows an error toast and stops, so such
                    // images never reach the detail page.
                    if (canWriteToDirectory(((MediaItem) item).filePath)) {
                        showToast(true, "편집할 수 없는 이미지입니다");
                        return false;
                    }

                    // Glide memory is cleared and trimmed before the detail page decodes full-size
                    // images.
                    selectedPosition = position;
                    GlideApp.get(this).clearMemory();
                    GlideApp.get(this).trimMemory(60);
                    showFragment("frag_album_detail", false);


                }
            }


        } else {
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.checked) {
                    gridFragment.deselectItem(position);
                    mediaItem.checked = false;
                } else {
                    gridFragment.selectItem(position);
                    mediaItem.checked = true;
                }
                gridFragment.notifyItemChanged(position);
                // Sections are numbered from 1, so selection index 2 reads dateSections.get(1).
                // The header's all-selected flag is recomputed from its rows and redrawn only when
                // the header is not hidden.
                int i = mediaItem.getSelectionIndex() - 1;
                if (dateSections != null && dateSections.size() > i) {
                    HeaderItem headerItem = dateSections.get(i);
                    if (headerItem != null) {
                        headerItem.setAllSelected(hasItemsAfter(headerItem.getPosition()));

                        if (!headerItem.isHidden())
                            gridFragment.notifyItemChanged(headerItem.getPosition());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Animates the menu's height over 200 ms between half of headerHeight and headerHeight plus
     * footerHeight, setting the layout params on each frame. With a header of 200 and a footer of
     * 100 it runs from 100 to 300 when expanding and back when collapsing.
     */
    private void animateMenuHeight(boolean expanded) {

        ValueAnimator anim;
        if (expanded) {
            anim = ValueAnimator.ofFloat((AppSettings.headerHeight / 2), (AppSettings.headerHeight + AppSettings.footerHeight));
        } else {
            anim = ValueAnimator.ofFloat((AppSettings.headerHeight + AppSettings.footerHeight), (AppSettings.headerHeight / 2));
        }

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float h = (Float) valueAnimator.getAnimatedValue();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) menuLayout.getLayoutParams();
                lp.height = (int) h;
                menuLayout.setLayoutParams(lp);
            }
        });

        anim.setDuration(200);
        anim.start();
    }

    // True when every media item of the section after the given header is checked.
    private boolean hasItemsAfter(int startingAt) {

        // In navigation mode this always reports false. From the row after the header, an
        // unchecked media row gives false; the next header, or a checked last row, gives true; a
        // header with no rows after it gives false.
        if (gridFragment == null || navigationActive)
            return false;

        for (int i = startingAt + 1; i < gridFragment.getItemCount(); i++) {
            if (gridFragment.getItem(i) instanceof MediaItem) {
                if (!((MediaItem) gridFragment.getItem(i)).checked)
                    return false;
                if (i == gridFragment.getItemCount() - 1) {
                    return true;
                }
            } else if (gridFragment.getItem(i) instanceof HeaderItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Long press starts selection mode with the pressed media row checked. It is ignored in pick
     * or navigation mode, under the progress overlay, while already selecting, while isFolderShown
     * is false, and on rows with id -1.
     */
    @Override
    public void onItemLongClick(int position) {
        if (pickMode) {
            return;
        }

        if (navigationActive)
            return;

        if (progressLayout.isShown())
            return;

        if (gridFragment == null)
            return;

        if (gridFragment.isSelectionMode())
            return;

        if (!isFolderShown())
            return;

        IFlexible item = gridFragment.getItem(position);
        if (item != null && item instanceof MediaItem) {
            if (((MediaItem) item).getItemId() == -1)
                return;

            MediaItem mediaItem = (MediaItem) item;
            mediaItem.checked = true;
            gridFragment.selectItem(position);
            gridFragment.setSelectionMode(true);
            gridFragment.notifyItemChanged(position);

            // Same header refresh as a tap in selection mode: the section's flag is recomputed and
            // redrawn when visible.
            int i = mediaItem.getSelectionIndex() - 1;
            if (dateSections != null && dateSections.size() > i) {
                HeaderItem headerItem = dateSections.get(i);
                if (headerItem != null) {
                    headerItem.setAllSelected(hasItemsAfter(headerItem.getPosition()));

                    if (!headerItem.isHidden())
                        gridFragment.notifyItemChanged(headerItem.getPosition());
                }
            }
        }

    }

    /**
     * Runs when a load ends: makes this activity the click listener of each media row, shows or
     * hides the grid and the empty text, hides the loading bar, may open the detail page by
     * itself, and posts setBusy(true) 500 ms later.
     */
    public void updateAlbumView() {

        if (items == null)
            return;

        if (items.size() > 0) {

            IFlexible item = null;
            for (int i = 0; i < items.size(); i++) {

                item = items.get(i);
                if (item == null)
                    continue;

                // Media rows call onMediaClick on this activity once the listener is set.
                if (item instanceof MediaItem)
                    ((MediaItem) item).setListener(this);
            }


            if (gridFragment != null) {
                // an empty All folder hid the grid; items of the other media type show it again
                if (gridFragment.isHidden())
                    gridFragment.show();
                gridFragment.setItems(items);
                updateTitle();
            }

            if (emptyText != null)
                emptyText.setVisibility(View.INVISIBLE);

        } else {
            // An empty All folder hides the grid; an empty named folder keeps the grid with an
            // empty list. The empty text shows in both cases.
            if (currentFolderName == null || currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL)) {
                if (gridFragment != null) {
                    gridFragment.hide();
                }
            } else {

                if (gridFragment != null) {
                    gridFragment.setItems(items);
                    updateTitle();
                }

            }
            if (emptyText != null)
                emptyText.setVisibility(View.VISIBLE);
        }

        if (loadingBar != null) {
            if (loadingBar.getVisibility() == View.VISIBLE)
                loadingBar.setVisibility(View.INVISIBLE);
        }

        if (gridFragment != null && gridFragment.getItems() != null) {
            // A target id opens the detail page at the grid position of the matching media row;
            // when no row matches nothing opens.
            if (targetAlbumId != -1) {
                IFlexible albumItem = null;
                for (int i = 0; i < items.size(); i++) {

                    albumItem = items.get(i);
                    if (albumItem == null)
                        continue;
                    if (!(albumItem instanceof MediaItem))
                        continue;

                    if (((MediaItem) albumItem).itemId == targetAlbumId) {
                        selectedPosition = gridFragment.getItems().indexOf(albumItem);
                        showFragment("frag_album_detail", false);
                        break;
                    }
                }

            } else if (showFirstOne) {
                // Cleared first, so later loads do not open the detail page again.
                showFirstOne = false;

                try {
                    SoundPlayer ringtone = null;
                    if (ringtone != null) {
                        if (ringtone.isPlaying())
                            ringtone.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Picks grid position 3 when AppSettings.isSaveOrig is set and 2 otherwise, capped
                // at the last index: with two rows, min(2, 1) = 1.
                selectedPosition = Math.min(AppSettings.isSaveOrig ? 3 : 2, gridFragment.getItems().size() - 1);
                GlideApp.get(this).clearMemory();
                GlideApp.get(this).trimMemory(60);
                showFragment("frag_album_detail", false);
            }
        }

        if (handler != null) {
            // Posted on every load end, including empty ones, so the setBusy(false) from
            // loadAlbums is always followed by setBusy(true).
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBusy(true);
                }
            }, 500);
        }
    }

    /**
     * Closes one layer per press, checked in this order: loading bar, guide, first use, save
     * panel, share panel, delete mode, share mode, image editor, video editor, detail page, folder
     * sheet, then grid selection and finally exitAlbum. Every path returns true, so the press is
     * never passed on.
     */
    @Override
    public boolean handleBackPressed() {
        // While a load is running the press is swallowed.
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE)
            return true;

        if (isGuideVisible() ) {
            guideFragment.dismiss();
            guideShowing = false;

            return true;
        }

        if (isFirstUse) {
            // First use finishes the activity straight away, skipping the teardown in exitAlbum.
            finish();

        } else if (getSaveFragment() != null) {
            // The save panel consumes the press whether it handled it or not.
            if (getSaveFragment().onBackPressed()) {

                return true;
            }
            return true;

        } else if (getShareFragment() != null) {

            // The share panel gets the press and nothing below it reacts.
            getShareFragment().onBackPressed();
            return true;

        } else if (deleteMode) {
            setDeleteMode(false);

        } else if (shareMode) {
            setShareMode(false);

        } else if (isEditImageShown()) {

            Logger.e("");

            // returnToDetail short-circuits: only the menu reappears and the detail page moves
            // back to selectedPosition, while the editor stays open.
            if (returnToDetail) {
                if (menuLayout != null)
                    menuLayout.setVisibility(View.VISIBLE);

                returnToDetail = false;
                if (detailFragment != null)
                    detailFragment.setInitialPosition(selectedPosition);

                return true;
            }

            // The editor gets the press first; only when it declines does the album close it.
            if (editImageFragment.onBackPressed())
                return true;

            // Clears the save state that onItemSelected wrote into AppSettings when the editor
            // opened.
            AppSettings.isSaving = false;
            AppSettings.outputUri = null;
            AppSettings.tempFilePath = null;

            try {
                if (adIcon != null) {
                    AnimationDrawable eventDrawable = (AnimationDrawable) adIcon.getBackground();
                    if (eventDrawable != null && !eventDrawable.isRunning())
                        eventDrawable.start();
                }
            } catch (Exception e) {
                Logger.e("casey landing error : " + e.toString());
                e.printStackTrace();
            }

            // An edited image triggers a reload so the saved file shows in the grid.
            if (editImageFragment != null && editImageFragment.isEdited()) {
                reloadAlbums(currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL));
            }

            editImageOpen = false;
            // A close request from the detail page takes it down with the editor, unless it
            // reports busy, and makes the grid fully opaque again.
            if (detailCloseRequested) {

                if (isDetailVisible() && !detailFragment.isBusy()) {
                    // the detail page leaves with its own back step
                    detailFragment.handleBackPressed();
                    detailOpen = false;
                    detailFragment = null;
                }

                if (gridFragment != null)
                    gridFragment.setListAlpha(1.0f);

                if (menuLayout != null)
                    menuLayout.setVisibility(View.VISIBLE);

            } else if (targetAlbumId != -1) {
                // With a target item set, leaving the editor exits the whole album.
                exitAlbum();
            } else if (isDetailVisible() && !detailFragment.isBusy()) {

                if (menuLayout != null)
                    if (menuLayout.getVisibility() != View.VISIBLE)
                        menuLayout.setVisibility(View.VISIBLE);

                clearDetailSelection();
                // the detail page leaves with its own back step
                detailFragment.handleBackPressed();
                detailOpen = false;
                detailFragment = null;



            }
        } else if (isEditVideoVisible()) {
            // The video editor gets the press first. If it declines, the detail page is detached
            // and both references dropped; the press is consumed either way.
            if (!editVideoFragment.onBackPressed()) {

                if (isDetailVisible()) {
                    detailFragment.detachFragment();


                    if (menuLayout != null)
                        if (menuLayout.getVisibility() != View.VISIBLE)
                            menuLayout.setVisibility(View.VISIBLE);

                    clearDetailSelection();
                    detailOpen = false;
                    detailFragment = null;

                }
                editVideoOpen = false;
                editVideoFragment = null;
            }
            return true;
        } else if (isDetailVisible()) {
            // A busy detail page ignores the press and stays open.
            if (!detailFragment.isBusy()) {

                clearDetailSelection();


                // In video mode the menu collapses back to half the header height as the detail
                // page closes.
                if (fromVideo) {
                    animateMenuHeight(false);
                }

                // the detail page leaves with its own back step
                detailFragment.handleBackPressed();
                detailOpen = false;
                detailFragment = null;
            }

        } else if (isFolderVisible()) {
            // The folder sheet is dismissed and its flag cleared at once, without waiting for the
            // dismiss listener.
            folderFragment.dismiss();
            folderOpen = false;
        } else {
            // Under the progress overlay the press is swallowed.
            if (progressLayout.isShown())
                return true;

            if (gridFragment == null)
                return true;

            // In selection mode back clears every check and every header's all-selected flag
            // instead of leaving the screen.
            if (gridFragment.isSelectionMode()) {

                gridFragment.setSelectionMode(false);

                unselectAll();
                if (dateSections != null) {
                    for (int i = 0; i < dateSections.size(); i++) {
                        dateSections.get(i).setAllSelected(false);
                        gridFragment.notifyItemChanged(dateSections.get(i).getPosition());
                    }
                }
            } else {
                exitAlbum();
            }
        }
        return true;
    }

    /**
     * Clears showNewBadge on the leading run of media rows: rows that are not media are skipped,
     * and the first media row without the badge ends the scan. The whole grid is then redrawn.
     */
    private void clearDetailSelection() {

        if (items == null)
            return;

        IFlexible item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item == null)
                continue;
            if (!(item instanceof MediaItem))
                continue;

            try {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.showNewBadge) {

                    mediaItem.showNewBadge = false;
                } else
                    break;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (gridFragment != null) {
            gridFragment.notifyItemsChanged();
        }
    }

    /**
     * Tears down in an order that matters. saveLastDate runs while items is still filled, every
     * row is released before the list is dropped, the image editor's GPU image is released before
     * the fragment detaches, the loader is released, cached edits are deleted, and in pick mode
     * RESULT_CANCELED is set before finish.
     */
    private void exitAlbum() {
        Logger.e("finish");

        if (ImageSaver.getInstance() != null)
            ImageSaver.getInstance().removePending(mediaListener);

        saveLastDate();

        if (items!=null) {
            for (int i=0;i<items.size();i++) {
                // Every row is released before the list is cleared and set to null.
                items.get(i).release();
            }

            items.clear();

            items = null;
        }

        try {
            if (adIcon != null) {
                AnimationDrawable eventDrawable = (AnimationDrawable) adIcon.getBackground();
                if (eventDrawable != null && eventDrawable.isRunning())
                    eventDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bottomShadow != null)
            bottomShadow.setVisibility(View.INVISIBLE);

        if (editImageFragment != null) {
            editImageFragment.releaseGpuImage();
            editImageFragment.detachFragment();
            editImageFragment = null;
        }


        if (gridFragment != null) {

            gridFragment.clearItems();
            gridFragment.detachFragment();
        }

        GlideApp.get(this).clearMemory();
        GlideApp.get(this).trimMemory(60);


        if (ImageSaver.getInstance() != null)
            ImageSaver.getInstance().removePending(mediaListener);


        if (folders!=null)
            folders.clear();
        if (dateSections!=null) {
            dateSections.clear();
            dateSections = null;
        }

        if (albumLoader != null)
            albumLoader.release();

        deleteCachedEdits();

        try {
            AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Album_Back", "Album", "Back", "");
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error");
        }
        if(pickMode) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }


    /**
     * Resets checked and visible on every media row without redrawing; each caller follows it with
     * notifyItemsChanged.
     */
    private void clearSelectedFlags() {
        if (items == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            IFlexible item = items.get(i);
            if ((item instanceof MediaItem)) {
                MediaItem mediaItem = (MediaItem) item;
                mediaItem.checked = false;
                mediaItem.visible = false;
            }
        }
    }

    /**
     * True as soon as one media row is checked; items has to be non-null here.
     */
    private boolean hasCheckedItems() {

        for (int i = 0; i < items.size(); i++) {
            IFlexible item = items.get(i);
            if ((item instanceof MediaItem)) {
                if (((MediaItem) item).checked)
                    return true;
            }
        }

        return false;
    }

    /**
     * Unchecks every checked media row and redraws it at its position in the grid's own list,
     * which can differ from its index in items. Header rows are redrawn too; without a grid list
     * the whole grid is redrawn for each changed row.
     */
    private void unselectAll() {
        if (gridFragment == null)
            return;
        if (items == null)
            return;

        IFlexible item;
        int position;
        List<IFlexible> filteredItems = (ArrayList<IFlexible>) gridFragment.getItems();
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if ((item instanceof MediaItem)) {

                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.checked) {
                    mediaItem.checked = false;
                    mediaItem.visible = false;

                    if (filteredItems != null) {
                        position = filteredItems.indexOf(item);
                        gridFragment.notifyItemChanged(position);
                    } else
                        gridFragment.notifyItemsChanged();
                    continue;
                }

            }
            if ((item instanceof HeaderItem)) {
                position = filteredItems.indexOf(item);
                gridFragment.notifyItemChanged(position);
            }
        }
    }

    /**
     * Button clicks are dropped while the loading bar or the progress overlay shows. A showing
     * guide is dismissed first and the click still goes through.
     */
    @Override
    protected void onViewClick(View view) {

        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE)
            return;

        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)
            return;

        if(isGuideVisible()) {
            guideFragment.dismiss();
            guideShowing = false;
        }

        switch (view.getId()) {

            case R.id.btn_album_finish:
                if (!isFolderShown())
                    return;
                // The finish button acts like back, so it follows the same close order.
                onBackPressed();
                break;
            case R.id.btn_go_share:
                onShareClick();
                break;
            case R.id.btn_go_del:
                clickDel(view);
                break;
            case R.id.btn_title_header:
                if (!isFolderShown())
                    return;
                // The title header toggles the folder sheet, only while isFolderShown is true.
                clickFolder(null);
                break;
        }
    }

    /**
     * Two-step delete. Share mode is left first; then, on the detail page or with checked rows,
     * the first tap arms delete mode and the second deletes. With neither, the tap prompts, enters
     * grid selection mode and arms delete mode.
     */
    public void clickDel(View view) {

        if(pickMode) {
            return;
        }

        if (shareButton != null) {
            shareButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.album_btn_share));
            shareButton.setScaleX(1.0f);
            shareButton.setScaleY(1.0f);
        }
        shareMode = false;

        if (isDetailVisible() || hasSelectedItems()) {

            if (deleteMode) {

                confirmDelete();

            } else {
                setDeleteMode(true);
            }
        } else {
            showSelectImagePrompt();
            if (gridFragment != null)
                gridFragment.setSelectionMode(true);

            setDeleteMode(true);
        }
    }

    /**
     * Starts DeleteTask on the checked rows, unless the progress overlay shows or items is null.
     */
    public void confirmDelete() {

        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)
            return;


        if (items == null)
            return;

        // On the detail page the item it shows is checked, so DeleteTask, which deletes checked
        // rows, includes it.
        if (isDetailVisible()) {
            IFlexible item = detailFragment.getCurrentItem();
            if (item != null && item instanceof MediaItem)
                ((MediaItem) item).checked = true;
        }
        new DeleteTask().execute(new Void[0]);
    }

    public void markReturnToDetail() {
        this.returnToDetail = true;
    }

    public void markDetailCloseRequested() {
        this.detailCloseRequested = true;
    }

    private boolean hasSelectedItems() {

        if (items == null)
            return false;

        if (gridFragment == null)
            return false;

        for (int i = 0; i < items.size(); i++) {
            IFlexible item = items.get(i);
            if (item instanceof MediaItem && ((MediaItem) item).checked)
                return true;
        }

        return false;
    }

    @Override
    public void onMediaClick(int position) {
        itemClicked = true;
        onItemClick(null, position);
        itemClicked = false;
    }

    /**
     * Deletes every checked media row from MediaStore on a background thread, edits its own copy
     * of the list, and on completion copies it back into items and calls finishDelete.
     */
    private class DeleteTask extends SafeAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return deleteSelected((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteFinished((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] args) {
            updateProgress((Integer[]) args);
        }

        // Working copy of the album list; the background pass edits this copy and
        // onDeleteFinished copies it back on the main thread.
        private final ArrayList<IFlexible> items = new ArrayList<>(ActivityAlbum.this.items);

        /**
         * Resets the progress wheel to 0 before any progress arrives.
         */
        public DeleteTask() {
            if (progressLayout != null)
                progressWheel.setProgress(0);
        }

        /**
         * Keeps the shared list object and replaces its contents with the working copy.
         */
        private void applyItems() {
            ActivityAlbum.this.items.clear();
            ActivityAlbum.this.items.addAll(items);
        }

        /**
         * Collects the checked media rows first, then deletes them one by one by item id through
         * the external Files content Uri. It returns false at the first delete that removes
         * nothing or throws, leaving the earlier deletes in place, and true otherwise. With no
         * checked rows the step is 360 / 0, which is infinity in float arithmetic, and the loop
         * does not run.
         */
        protected Boolean deleteSelected(Void... params) {

            boolean hasSections = false;
            MediaItem mediaItem;
            ArrayList<MediaItem> allItems = new ArrayList<>();
            IFlexible item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item instanceof MediaItem) {
                    mediaItem = (MediaItem) item;
                    if (mediaItem.checked) {
                        allItems.add(mediaItem);
                    }
                }
            }

            // Progress is in degrees of the wheel: with 4 rows each step is 90, and the row at j =
            // 2 publishes 180 once its delete succeeds.
            float progress = 360f / allItems.size();
            for (int j = 0; j < allItems.size(); j++) {
                mediaItem = allItems.get(j);
                // Rows with item id -99 or -999 are skipped without touching the provider.
                if (mediaItem.itemId == -99 || mediaItem.itemId == -999)
                    continue;

                try {

                    Uri path = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaItem.itemId);

                    int removeCount = getContentResolver().delete(path, null, null);
                    // notifyChange tells observers of that Uri that the row is gone.
                    getContentResolver().notifyChange(path, null);

                    // Progress and list changes happen only after the resolver reports at least
                    // one removed row. An exception anywhere in this block ends the run with
                    // false, the same as a delete that removes no rows.
                    if (removeCount != 0) {
                        try {
                            publishProgress(new Integer[]{(int) (j * progress)});

                        } catch (Exception e) {
                            Logger.e("content remove progress update error : " + e.getLocalizedMessage());
                        }
                        if (mediaItem.header != null)
                            hasSections = true;

                        int index = items.indexOf(mediaItem);

                        int mItemSelIndex = mediaItem.getSelectionIndex();
                        // Move or drop the neighbours of the deleted item that belong to its section.
                        while (++index < items.size()) {

                            IFlexible comparableItem = items.get(index);
                            // The scan stops at the first row that is not a SelectableItem. Rows
                            // of another section, other than index 0, and rows that are not
                            // selectable are stepped over. A row whose follower shares the deleted
                            // row's section is swapped forward; otherwise a row with another
                            // index, which at this point is 0, or a row within the first two
                            // positions is removed and the scan ends; any other row lets the scan
                            // move on.
                            if (!(comparableItem instanceof SelectableItem))
                                break;

                            SelectableItem sc = (SelectableItem) comparableItem;
                            if (sc.getSelectionIndex() != mItemSelIndex && sc.getSelectionIndex() != 0 || !sc.isSelectable())
                                continue;

                            int next = index + 1;
                            if (items.size() > next && ((SelectableItem) items.get(next)).getSelectionIndex() == mItemSelIndex) {
                                Collections.swap(items, index, next);
                                index = next;
                                continue;
                            }

                            int before = index - 2;
                            if (before < 0 || ((SelectableItem) items.get(index)).getSelectionIndex() != mItemSelIndex) {
                                items.remove(sc);
                                break;
                            }
                        }
                        // The deleted row leaves the working list only after its neighbours are
                        // handled, so the indexes above refer to the list that still holds it.
                        items.remove(mediaItem);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

            }



            // When the working list ends up empty, entries named like the current folder are taken
            // out of folders.
            if (items.size() == 0) {
                if (folders != null) {
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).getName().equals(currentFolderName)) {
                            folders.remove(i);
                        }
                    }

                }
            }

            // If any deleted row carried a header, all header rows are dropped and numbering is
            // rebuilt from the labels of the remaining rows: labels A, A, B give section indexes
            // 1, 1, 2, and only the first row of each label gets the new HeaderItem. Ad rows stay
            // as they are.
            if (hasSections) {

                int size = items.size();
                // Walking backwards keeps the indexes of the rows not yet visited valid while rows
                // are removed.
                for (int i = size - 1; i >= 0; i--) {
                    item = items.get(i);
                    if (item instanceof MediaItem) {
                        mediaItem = (MediaItem) item;
                        if (mediaItem.header != null) {
                            mediaItem.header = null;
                        }
                    } else if (item instanceof AdItem) {
                    } else {
                        items.remove(i);
                    }
                }

                if (dateSections != null && sectionIds != null) {
                    sectionIds.clear();
                    dateSections.clear();

                    sectionCounter = 1;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof SelectableItem) {
                            SelectableItem selectableItem = (SelectableItem) items.get(i);
                            String dateString = selectableItem.getLabel();
                            if (!sectionIds.containsKey(dateString)) {
                                HeaderItem h = new HeaderItem(sectionCounter, ActivityAlbum.this);
                                // Each rebuilt header gets the today string as its custom title,
                                // the row's label as its title, and sectionCallback for
                                // select-all.
                                h.setCustomTitle(getResources().getString(R.string.gallery_today));
                                h.setTitle(dateString);
                                h.setSelectAllListener(sectionCallback);
                                dateSections.add(h);

                                selectableItem.setSelectionIndex(sectionCounter);
                                selectableItem.setHeader(h);
                                sectionIds.put(dateString, sectionCounter);
                                sectionCounter++;
                            } else {
                                selectableItem.setSelectionIndex(sectionIds.get(dateString));
                            }
                        }
                    }
                }
            }


            return true;
        }

        /**
         * Moves the wheel to the degrees published by deleteSelected.
         */
        protected void updateProgress(Integer... args) {
            progressWheel.setProgress(args[0]);
        }

        /**
         * A null result counts as success. The copy-back and finishDelete touch views, so they are
         * posted to the main thread when this runs on any other thread.
         */
        protected void onDeleteFinished(Boolean result) {

            if (result == null)
                result = true;

            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                final boolean finished = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyItems();
                        finishDelete(finished);
                    }
                });
            } else {
                applyItems();
                finishDelete(result);
            }
        }

    }

    /**
     * Leaves delete mode and hides the progress overlay, then updates the grid by where the delete
     * started. From the detail page, success refreshes the grid while the detail page still has
     * items and otherwise shows the empty state; failure steps back once, unchecks every row and
     * shows a toast. From the grid, success refreshes or shows the empty state, and failure only
     * shows the toast.
     */
    private void finishDelete(boolean success) {

        // setDeleteMode(false) also clears the checks and leaves selection mode if the grid was
        // selecting.
        setDeleteMode(false);

        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }

        if (isDetailVisible()) {

            if (success) {

                ArrayList<IFlexible> remoteItems = detailFragment.getItems();
                if (remoteItems != null && remoteItems.size() != 0) {
                    if (gridFragment != null) {
                        gridFragment.setSelectionMode(false);
                        gridFragment.setItems(items);
                        updateTitle();
                    }
                } else {
                    if (emptyText != null) {
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    // An empty All folder hides the grid; a named folder keeps an empty grid.
                    if (currentFolderName == null || currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL)) {

                        if (gridFragment != null) {
                            gridFragment.hide();
                        }

                    } else {

                        if (gridFragment != null) {
                            gridFragment.setSelectionMode(false);
                            gridFragment.setItems(items);
                            updateTitle();
                        }
                    }
                }
                GlideApp.get(this).clearMemory();

            } else {


                // With delete mode already off, this back press closes the next open layer, such
                // as an editor or the detail page.
                handleBackPressed();

                for (int i = 0; i < items.size(); i++) {
                    IFlexible item = items.get(i);
                    if ((item instanceof MediaItem)) {

                        if (((MediaItem) item).checked) {
                            ((MediaItem) item).checked = false;
                        }
                    }
                }

                if (gridFragment != null) {
                    gridFragment.setSelectionMode(false);
                    gridFragment.setItems(items);
                }

                showToast(true, getString(R.string.gallery_item_delete_fail));
            }

        } else {

            if (success) {

                boolean isEmpty = false;
                if (items.size() < 1)
                    isEmpty = true;
                if (isEmpty) {
                    if (emptyText != null) {
                        emptyText.setVisibility(View.VISIBLE);
                    }


                    if (currentFolderName == null || currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL)) {

                        if (gridFragment != null) {
                            gridFragment.hide();
                        }

                    } else {


                        if (gridFragment != null) {
                            gridFragment.setSelectionMode(false);
                            gridFragment.setItems(items);
                            updateTitle();
                        }
                    }
                } else {

                    if (gridFragment != null) {
                        gridFragment.setSelectionMode(false);
                        gridFragment.setItems(items);
                        updateTitle();
                    }
                }

                GlideApp.get(this).clearMemory();
            } else {

                showToast(true, getString(R.string.gallery_item_delete_fail));
            }
        }
    }

    private void updateTitle() {
        if (titleText != null)
            titleText.setText(currentFolderName);
    }

    /**
     * Toggles the folder sheet. Any grid selection is dropped and folders is emptied; if the sheet
     * is open it is dismissed, otherwise bucket loading starts and the sheet opens at once with
     * the empty list, which onBucketsLoaded fills in.
     */
    public void clickFolder(View view) {

        if(isGuideVisible()) {
            guideFragment.dismiss();
            guideShowing=false;
        }

        if (gridFragment == null)
            return;

        if (gridFragment.isSelectionMode()) {
            clearSelectedFlags();
            gridFragment.setSelectionMode(false);
            gridFragment.notifyItemsChanged();
        }

        if (folders == null)
            folders = new ArrayList<MenuItem>();
        else
            folders.clear();

        // A second tap while the sheet is open closes it and loads nothing.
        if (isFolderShownNow() && bottomSheet != null) {
            bottomSheet.dismissSheet();
            return;
        }

        // folders was just emptied, so every call that reaches this point reloads the buckets.
        if (folders.size() == 0) {

            // The album loader is reused; switching it to MenuItem rows here is why loadMoreItems
            // sets the item class back.
            if (albumLoader == null)
                albumLoader = new GalleryLoader(this);

            albumLoader.setItemClass(MenuItem.class)
                    .setDataList(folders)
                    .setMediaType((fromVideo || !showImages) ? GalleryLoader.MediaType.VIDEOS : GalleryLoader.MediaType.IMAGES)
                    .setBucketListener(new GalleryLoader.BucketListener() {
                        @Override
                        public void onBucketsLoaded() {

                            if (loadingBar != null)
                                loadingBar.setVisibility(View.INVISIBLE);

                            // Buckets that arrive after the sheet closed only update the peek
                            // height.
                            if (isFolderShownNow()) {

                                folderFragment.updateFolders(folders, currentFolderName, fromVideo);
                            }

                            // Fewer than three folders peek the sheet at a fifth of the screen
                            // height, more at a third: on a 1920-pixel screen that is 384 against
                            // 640.
                            if (folders != null && folders.size() < 3)
                                bottomSheet.setPeekSheetTranslation(AppSettings.screenSize.y / 5);
                            else
                                bottomSheet.setPeekSheetTranslation(AppSettings.screenSize.y / 3);
                        }
                    })
                    .loadBuckets();
        }

        showFragment("frag_folder", false);
    }

    /**
     * Records the chosen folder and reloads; choosing the All label runs the unfiltered load.
     */
    public void setSelectedFolder(int position, String itemName) {

        Logger.e("name : " + itemName);
        selectedFolderId = position;
        currentFolderName = itemName;
        reloadAlbums(currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL));
    }

    /**
     * Mirror of clickDel for sharing. Delete mode is left first. With checked rows, in video mode
     * on the detail page, or with share mode already armed, the share panel opens with the chooser
     * as default target; otherwise the first tap arms share mode. With neither the detail page nor
     * checked rows, the tap prompts, enters selection mode and arms share mode.
     */
    public void onShareClick() {

        if(pickMode) {
            return;
        }

        if (deleteButton != null) {
            deleteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.album_btn_delete));
            deleteButton.setScaleX(1.0f);
            deleteButton.setScaleY(1.0f);
        }
        deleteMode = false;

        if (isDetailVisible() || hasSelectedItems()) {

            if (hasSelectedItems()) {

                shareTarget = "...";
                try {
                    AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Share_Clcik", "Share", "Click", "Gallery");
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
                shareNow(true);
            } else {

                if (fromVideo && isDetailVisible()) {
                    shareTarget = "...";
                    try {
                        AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Share_Clcik", "Share", "Click", "Gallery");
                    } catch (Exception e) {
                        Logger.e("sendFirebaseAnalytics error");
                    }
                    shareNow(true);

                } else if (shareMode) {
                    shareTarget = "...";
                    try {
                        AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Share_Clcik", "Share", "Click", "Gallery");
                    } catch (Exception e) {
                        Logger.e("sendFirebaseAnalytics error");
                    }
                    shareNow(true);
                } else {
                    setShareMode(true);

                }
            }
        } else {
            showSelectImagePrompt();
            if (gridFragment != null)
                gridFragment.setSelectionMode(true);

            setShareMode(true);
        }
    }

    /**
     * Opens the share panel; the app picked there sets shareTarget and calls shareSelected.
     */
    private void shareNow(boolean showtitle) {

        showShareFragment();
    }

    /**
     * Sends one item with ACTION_SEND: index 1 means image, anything else video. A hashtag text
     * goes along, with one fixed package getting its own tag and global builds a prefix. A
     * specific target is set as the package and, when starting it throws, the market details page
     * for that package opens; the chooser target opens the system chooser.
     */
    private void shareItem(UriItem item) {
        Intent i = new Intent();

        if (item.index == 1) {
            i.setType("image/*");
        } else {
            i.setType("video/*");
        }

        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, item.uri);

        String keyword = "#makeup #makeupcam";
        if (shareTarget.equals("com.naver.android.pholar")) {
            keyword = "#캔디카메라";
        } else if (AppSettings.isGlobalBuild) {
            keyword = "#BeautyCamApp " + keyword;
        }

        i.putExtra(Intent.EXTRA_TEXT, keyword);

        if (!shareTarget.equals("...")) {
            i.setPackage(shareTarget);
            try {
                startActivity(i);
            } catch (Exception e) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + shareTarget));
                startActivity(marketIntent);
            }
        } else
            startActivity(Intent.createChooser(i, "Choose"));
    }

    /**
     * Acts only while the detail page is visible and the item it currently shows is a
     * video; images are skipped. Encoding runs on a background scheduler and results arrive on the
     * main thread.
     */
    public void saveSelectedGif() {
        // Nothing happens while items is null or selectedPosition lies outside it.
        if (items == null) {
            return;
        }
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return;
        }


        if (isDetailVisible()) {
            IFlexible i = detailFragment.getCurrentItem();
            if (i instanceof MediaItem) {
                UriItem item = new UriItem();
                Uri path = MediaStore.Files.getContentUri("external");
                item.uri = ContentUris.withAppendedId(path, ((MediaItem) i).itemId);
                // durationMs above -1 marks a video (index 3) and -1 an image (index 1); only
                // index 3 goes on to encoding.
                item.index = ((MediaItem) i).durationMs > -1 ? 3 : 1;
                if(item.index == 3) {
                    // encodeGif runs on the io scheduler once subscribed; its emitter carries the
                    // GIF file name to onNext or an error to onError, both handled on the main
                    // thread.
                    Observable.create((ObservableOnSubscribe<Object>) emitter -> encodeGif(i, item, emitter))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // The overlay shows at subscription with the wheel at 0,
                                    // before encoding starts.
                                    if (progressLayout != null) {
                                        progressLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (progressWheel != null)
                                        progressWheel.setProgress(0);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onGifSaved((String) o);
                                }

                                public void onGifSaved(String path) {

                                    if (progressLayout != null) {
                                        progressLayout.setVisibility(View.GONE);
                                    }

                                    if (loadingBar != null)
                                        loadingBar.setVisibility(View.GONE);

                                    // Title and display name are the GIF file name, all three
                                    // dates are the current time in milliseconds, and the data
                                    // path is photoDirectory plus the name.
                                    insertGifToMediaStore(ActivityAlbum.this.getContentResolver(), path,  path, System.currentTimeMillis(), AppSettings.photoDirectory + path);
                                    showToast(false, AppSettings.photoDirectory + path + " - " +getString(R.string.gif_saved));

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed encode hides the overlay and the loading bar and
                                    // shows a toast.
                                    showToast(true, getString(R.string.gif_not_saved));
                                    if (progressLayout != null) {
                                        progressLayout.setVisibility(View.GONE);
                                    }

                                    if (loadingBar != null)
                                        loadingBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() { }

                            });



                }
            }
        }
    }

    /**
     * Names the GIF after the video's file: /x/clip.mp4 gives clip.gif, written into
     * AppSettings.photoDirectory, which is created when missing.
     */
    private void encodeGif(IFlexible i, UriItem item, ObservableEmitter emitter) throws Exception{

        MediaItem mediaItem = (MediaItem) i;
        String gifFileName = mediaItem.filePath.substring(mediaItem.filePath.lastIndexOf("/")+1, mediaItem.filePath.lastIndexOf(".")) + ".gif";
        GifEncoder gifEncodeUtil = new GifEncoder(2);
        gifEncodeUtil.setProgressListener((arg1, arg2) -> onGifProgress(emitter, gifFileName, arg1, arg2));

        File file = new File(AppSettings.photoDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // durationMs holds whole seconds, so the end argument is the clip's length in
        // milliseconds: a 3 s clip passes 3000. A false return fails the stream; success arrives
        // later through the progress listener.
        if (!gifEncodeUtil.encode(this, item.uri, 0L, (mediaItem.durationMs * 1000L),
                400L, (AppSettings.photoDirectory + gifFileName), (AppSettings.photoDirectory))) {

            emitter.onError(new Exception("fail"));
        }
        Logger.e("testgif save start " + (mediaItem.durationMs * 1000L) + " " + gifFileName);
    }

    // A progress value of 9999 signals that the GIF is finished.
    private void onGifProgress(ObservableEmitter emitter, String gifFileName, int arg1,int arg2) {
        // Other values with arg1 at most arg2 move the wheel to arg1 / arg2 of 360 degrees and
        // show it as a percent: 50 of 200 gives 90 degrees and 25%. An arg1 above arg2 swaps the
        // overlay for the loading bar.
        Logger.e("testgif save end : " + arg1 + " " + arg2);
        if(arg1==9999) {
            emitter.onNext(gifFileName);

        } else {

            if(arg1<=arg2) {
                if (progressWheel != null) {

                    int p = (int) (((float) arg1 / arg2) * 360f);
                    progressWheel.setProgress(p);
                    progressWheel.setText((int)(p / 3.6f) + "%");
                }
            } else {
                progressLayout.setVisibility(View.GONE);

                if (loadingBar != null)
                    loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers the written GIF as a row in the external Images collection with MIME type
     * image/gif and the given path, and returns the new row's Uri.
     */
    private Uri insertGifToMediaStore(ContentResolver contentResolver, String title, String displayName, long datetaken, String filePath){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, datetaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, datetaken);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, datetaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.Media.DATA, filePath);
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * On the detail page only the item it currently shows is shared; otherwise every
     * checked media item is.
     */
    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<UriItem> items = new ArrayList<UriItem>();
        UriItem item;

        boolean hasVideo = false;
        if (isDetailVisible()) {
            // The shown item is taken only while selectedPosition is still an index inside items.
            if (ActivityAlbum.this.items.size() > selectedPosition) {
                    IFlexible i = detailFragment.getCurrentItem();
                    if (i instanceof MediaItem) {
                        item = new UriItem();
                        Uri path = MediaStore.Files.getContentUri("external");
                        item.uri = ContentUris.withAppendedId(path, ((MediaItem) i).itemId);
                        item.index = ((MediaItem) i).durationMs > -1 ? 3 : 1;
                        items.add(item);
                        uris.add(item.uri);

                        hasVideo = item.index == 3;
                    }

            }
        } else {


            for (int i = 0; i < this.items.size(); i++) {
                IFlexible detailItem = this.items.get(i);
                if (detailItem instanceof MediaItem) {
                    MediaItem mediaItem = (MediaItem) detailItem;

                    if (!mediaItem.checked)
                        continue;

                    item = new UriItem();
                    Uri path = MediaStore.Files.getContentUri("external");
                    item.uri = ContentUris.withAppendedId(path, mediaItem.itemId);
                    // durationMs above -1 marks a video (index 3), else an image (index 1); one
                    // video widens the type of a multi-item share.
                    item.index = mediaItem.durationMs > -1 ? 3 : 1;

                    items.add(item);
                    uris.add(item.uri);

                    if (item.index == 3)
                        hasVideo = true;
                }
            }
        }

        if (items.size() > 1 && shareTarget.equals("...")) {
            Intent i = new Intent();

            i.setType(hasVideo ? "*/*" : "image/*");
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(i, "Choose"));

        } else if (items.size() > 1) {
            // Several items with a specific target set that package and fall back to its market
            // details page if starting the intent throws.
            Intent i = new Intent();
            if (hasVideo)
                i.setType("*/*");
            else
                i.setType("image/*");
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            if (!shareTarget.equals("..."))
                i.setPackage(shareTarget);


            try {
                startActivity(i);
            } catch (Exception e) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + shareTarget));
                startActivity(marketIntent);
            }


        } else if (items.size() > 0)
            shareItem(items.get(0));
        else {
            // Nothing to share: prompt and enter selection mode so rows can be picked.
            showSelectImagePrompt();
            if (gridFragment != null)
                gridFragment.setSelectionMode(true);
        }
    }

    /**
     * Only animated changes are applied: the visible ad icon and the share and delete buttons turn
     * to the new angle over 250 ms, and the open editors, the detail page and the grid rotate
     * their own views.
     */
    @Override
    protected void onRotationChanged(int newBgId, int newTextColor, int IconColor, float rotation, boolean animate) {

        if (animate) {

            if (adIcon != null && adIcon.getVisibility()==View.VISIBLE) {
                adIcon.animate().setDuration(250).rotation(rotation);
            }

            if (shareButton != null)
                shareButton.animate().setDuration(250).rotation(rotation);

            if (deleteButton != null)
                deleteButton.animate().setDuration(250).rotation(rotation);

            if (isEditImageShown())
                editImageFragment.rotateViews(rotation);

            if (isEditVideoVisible())
                editVideoFragment.rotateButtons(rotation, 250);

            if (isDetailVisible())
                detailFragment.rotateInfoButton(rotation, 250);

            if (gridFragment != null)
                gridFragment.rotateItems(rotation);

        }

    }

    private boolean isDetailVisible() {
        return (detailFragment != null) && (detailFragment.isVisible() || detailOpen);
    }

    private boolean isFolderVisible() {
        return (folderFragment != null) && (folderFragment.isVisible() || folderOpen);
    }

    /**
     * Adds or reveals the fragment named by tag, each case with its own transaction, and sets the
     * open flag the is...Visible checks use.
     */
    protected void showFragment(String tag, boolean animate) {


        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        switch (tag) {

            // Image editor: created once with save and share callbacks and album arguments, and
            // shown again when hidden. It then gets the current rotation and, when a detail page
            // exists, that page's swipe listener; navigation mode is switched off, which
            // re-enables share and delete.
            case "TAG_FRAG_EDIT":
                if (editImageFragment == null) {
                    editImageFragment = new FragmentEditImage();
                    editImageFragment.setResultListener(new ResultListener() {
                        @Override
                        public void onSaved(Uri fileUri) {
                            showSaveFragment(fileUri);
                        }

                        @Override
                        public void onShared(Uri fileUri) {
                            showShareFragment();
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromAlbum", true);
                    bundle.putBoolean("isFromAlbumCamera", false);
                    bundle.putBoolean("isFirstUse", isFirstUse);
                    bundle.putInt("navigation", navigation);
                    editImageFragment.setArguments(bundle);
                    t.add(R.id.ly_edit, editImageFragment, tag);
                    t.commit();
                } else {
                    if (editImageFragment.isHidden()) {

                        t.show(editImageFragment);
                        t.commit();
                    }
                }
                editImageFragment.setOverlayScale((float) currentRotation);
                if (detailFragment != null)
                    editImageFragment.emitDecodedImage(detailFragment.getSwipeListener());
                editImageOpen = true;
                setNavigationMode(false);
                break;
            // Video editor: same pattern; its volume callback forwards to setDetailProgress.
            case "frag_edit_video":
                if (editVideoFragment == null) {
                    editVideoFragment = new FragmentEditVideo();

                    editVideoFragment.setVolumeListener(ActivityAlbum.this::setDetailProgress);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromAlbum", true);
                    bundle.putBoolean("isFromAlbumCamera", false);
                    bundle.putBoolean("isFirstUse", isFirstUse);
                    bundle.putInt("navigation", navigation);
                    editVideoFragment.setArguments(bundle);
                    t.add(R.id.ly_edit_video, editVideoFragment, tag);
                    t.commit();
                } else {
                    if (editVideoFragment.isHidden()) {
                        t.show(editVideoFragment);
                        t.commit();
                    }
                }
                editVideoFragment.setRotationAngle(currentRotation);
                editVideoOpen = true;
                setNavigationMode(false);
                break;
            // Detail page: the grid list is copied without disabled rows and selectable ad rows,
            // and selectedPosition moves from the grid index to the copy's index. Example: grid
            // rows ad, A, B with selectedPosition 2 give the copy A, B and selectedPosition 1.
            // Nothing opens when the grid list is empty.
            case "frag_album_detail": {
                List<IFlexible> remoteItems = gridFragment.getItems();
                if (remoteItems == null || remoteItems.isEmpty())
                    return;

                List<IFlexible> filteredItems = new ArrayList<>(remoteItems);
                Logger.e("remove before "+remoteItems.size()+" "+filteredItems.size());
                // Removing from the back keeps the indexes not yet checked valid.
                for (int i=filteredItems.size()-1;i>=0;i--) {

                    if (!filteredItems.get(i).isEnabled()) {
                        filteredItems.remove(i);
                        continue;
                    }

                    if (filteredItems.get(i) instanceof AdItem && ((AdItem)filteredItems.get(i)).supportsSelection()) {
                        filteredItems.remove(i);
                    } else if (filteredItems.get(i) instanceof MediaItem) {

                    }
                }

                Logger.e("remove after "+remoteItems.size()+" "+filteredItems.size());

                IFlexible item = remoteItems.get(selectedPosition);
                selectedPosition = filteredItems.indexOf(item);

                if (detailFragment == null) {
                    detailFragment = new FragmentAlbumDetail();

                    detailFragment.setTapListener(new FragmentAlbumDetail.TapListener() {
                        @Override
                        public void onTap(boolean move) {

                            // A tap that did not move the page acts as back.
                            if (!move) {


                                handleBackPressed();
                            }
                        }
                    });
                    detailFragment.setItemListener(new FragmentAlbumDetail.ItemListener() {
                        @Override
                        public void onItemSelected(boolean closeDetail, int position, String showingFilterName, String showingFilterPath, String showingEffectName, int realIndex) {

                            // Ignored without a real index or a file path.
                            if (realIndex == -1 || showingFilterPath == null)
                                return;

                            int selPos = -1;
                            // Finds the row in items with the shown file path, searching from
                            // realIndex onward, and stores its index in selectedPosition.
                            for (int ii = realIndex; ii < ActivityAlbum.this.items.size(); ii++) {
                                if (ActivityAlbum.this.items.get(ii) instanceof MediaItem) {
                                    if (showingFilterPath.equals(((MediaItem) ActivityAlbum.this.items.get(ii)).getFilePath())) {
                                        selPos = ii;
                                        break;
                                    }
                                }
                            }

                            if (selPos > -1)
                                selectedPosition = selPos;

                            // closeDetail fires the editor's page callback, stops the ad
                            // animation, resets both close flags and copies the shown file,
                            // filter, effect and position into AppSettings; with the image editor
                            // open, isSaving is also set, the logo is cleared once its save info
                            // loads, and the page bitmap goes to the editor.
                            if (closeDetail) {


                                editImageFragment.getPageCallback().pageChanged();

                                try {
                                    if (adIcon != null) {
                                        AnimationDrawable eventDrawable = (AnimationDrawable) adIcon.getBackground();
                                        if (eventDrawable != null && eventDrawable.isRunning())
                                            eventDrawable.stop();
                                    }
                                } catch (Exception e) {
                                    Logger.e("casey landing error : " + e.toString());
                                    e.printStackTrace();
                                }

                                returnToDetail = false;
                                detailCloseRequested = false;

                                if (isEditImageShown()) {
                                    AppSettings.isSaving = true;
                                    AppSettings.outputUri = (Uri.parse("file://" + showingFilterPath));

                                    AppSettings.selectedIndex = position;
                                    AppSettings.tempFilePath = showingFilterPath;
                                    AppSettings.filterName = showingFilterName;
                                    AppSettings.effectName = showingEffectName;
                                    AppSettings.stickerName = AppSettings.effectName;

                                    editImageFragment.onGpuViewGone();

                                    LogoDataManager.getInstance(ActivityAlbum.this).loadSaveInfo(new LogoDataManager.OnLogoSaveListener() {
                                        @Override
                                        public void onSaveComplete() {

                                            editImageFragment.clearLogo();
                                        }
                                    });

                                    if (detailFragment != null) {

                                        Bitmap overlayBmp = detailFragment.getPageBitmap(realIndex);

                                        if (overlayBmp != null && !overlayBmp.isRecycled()) {
                                            Logger.e("morgan current image resize set : " + overlayBmp.getWidth() + " " + overlayBmp.getHeight());

                                            editImageFragment.setBitmap(overlayBmp);
                                        }
                                    }

                                } else {
                                    AppSettings.outputUri = (Uri.parse("file://" + showingFilterPath));

                                    AppSettings.selectedIndex = position;
                                    AppSettings.tempFilePath = showingFilterPath;
                                    AppSettings.filterName = showingFilterName;
                                    AppSettings.effectName = showingEffectName;
                                    AppSettings.stickerName = AppSettings.effectName;

                                }

                            } else if (isEditImageShown()) {

                                editImageFragment.onBackPressed();
                            }
                        }

                        @Override
                        public void onPageBitmapReady(int position, Bitmap bitmap, MediaItem mediaItem) {

                            if (isDetailVisible() && detailFragment.getCurrentPosition() == position) {

                                if (isEditImageShown()) {

                                    if (bitmap != null && !bitmap.isRecycled()) {

                                        if (mediaItem != null) {
                                            AppSettings.outputUri = (Uri.parse("file://" + mediaItem.filePath));

                                            AppSettings.selectedIndex = mediaItem.itemId;
                                            AppSettings.tempFilePath = mediaItem.filePath;
                                            AppSettings.filterName = mediaItem.caption;
                                            AppSettings.effectName = mediaItem.dateModified;
                                            AppSettings.stickerName = AppSettings.effectName;

                                        }

                                        Logger.e("morgan current image resize set : " + bitmap.getWidth() + " " + bitmap.getHeight());
                                        editImageFragment.setBitmap(bitmap);
                                    }

                                }
                            }
                        }
                    });

                    // The detail page gets its own copy of the filtered list.
                    detailFragment.setItemsAndPosition(new ArrayList<>(filteredItems), selectedPosition);

                    t.add(R.id.ly_video_album_detail, detailFragment, tag);
                    t.commit();

                } else {
                    // An existing detail page is only shown again and keeps the list it was given
                    // when created.
                    if (detailFragment.isHidden()) {
                        t.show(detailFragment);
                        t.commit();
                    }
                }

                detailOpen = true;




                // A plain grid tap also opens the matching editor, image for durationMs -1 and
                // video otherwise, and hides the menu; a tap reported through onMediaClick opens
                // only the detail page.
                if (item != null && item instanceof MediaItem && !itemClicked) {
                    if(((MediaItem)item).durationMs == -1)
                        showFragment("TAG_FRAG_EDIT", false);
                    else
                        showFragment("frag_edit_video", false);
                    if(menuLayout!=null)
                        menuLayout.setVisibility(View.INVISIBLE);
                }
            }
            break;
            // Folder sheet: a new fragment on each call, attached into the bottom sheet with the
            // current folder list. The background fades in now; the dismiss listener fades it out,
            // clears folderOpen and releases the folder images.
            case "frag_folder":
                folderFragment = new AlbumFolderFragment();
                folderFragment.attach(t, R.id.bottomsheet);
                folderFragment.updateFolders(folders, currentFolderName, fromVideo);
                folderOpen = true;

                bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheet) {

                        Logger.e("");
                        if (folderBackground != null) {
                            folderBackground.clearAnimation();
                            if (folderBackground.getVisibility() == View.VISIBLE) {
                                folderBackground.setVisibility(View.INVISIBLE);
                                folderBackground.startAnimation(AnimationUtils.loadAnimation(ActivityAlbum.this, R.anim.fade_out));
                            }
                        }

                        folderOpen = false;

                        if (folderFragment != null)
                            folderFragment.releaseImages();
                    }
                });

                folderBackground.setVisibility(View.VISIBLE);
                folderBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                break;

            // Guide: created once, over an overlay that consumes every touch. The first touch that
            // dismisses the guide removes the overlay's touch handler, and the finish animation
            // hides the overlay.
            case "frag_guide":
                if(guideFragment == null) {

                    ConstraintLayout loading_bar = (ConstraintLayout) findViewById(R.id.ly_fragment_guide);

                    guideFragment = new FragmentGuide();
                    guideFragment.setFinishListener(new FragmentGuide.GuideFinishListener() {
                        @Override
                        public void onGuideFinishAnimation(boolean a) {

                            if (loading_bar != null)
                                loading_bar.setVisibility(View.GONE);
                        }
                    });

                    guideFragment.setGuideState(FragmentGuide.GuideState.ALBUM_CHOOSE_DIRECTORY);
                    loading_bar.setVisibility(View.VISIBLE);
                    loading_bar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if(guideFragment != null && guideFragment.dismiss()) {
                                guideShowing = false;
                                loading_bar.setOnTouchListener(null);
                            }
                            return true;
                        }
                    });
                    getSupportFragmentManager().beginTransaction().add(R.id.ly_fragment_guide, guideFragment, tag).commitAllowingStateLoss();
                    guideShowing=true;

                }
                break;

        }

    }

    /**
     * Maps the video editor's 0 to 100 volume onto the detail page's 0 to 1 scale: 50 becomes 0.5.
     */
    private void setDetailProgress(int i) {
        if (detailFragment != null)
            detailFragment.setVolume(i / 100f);
    }

    protected boolean isEditImageShown() {
        return (editImageFragment != null) && (editImageFragment.isVisible()||editImageOpen);
    }

    private boolean isEditVideoVisible() {
        return (editVideoFragment != null) && (editVideoFragment.isVisible()||editVideoOpen);
    }

    protected boolean isFolderShownNow() {
        return (folderFragment != null) && (folderFragment.isVisible()||folderOpen);
    }

    /**
     * Deletes the files in the app's albumEdit directory on a new thread, holding the activity's
     * monitor during the loop. The listing is taken before the thread starts; only direct entries
     * are deleted, and File.delete does not remove a directory that still has entries.
     */
    private void deleteCachedEdits() {

        File fileDir = new File(getFilesDir()+"/albumEdit");
        if(fileDir.exists() && fileDir.isDirectory()) {

            File [] files = fileDir.listFiles();
            if(files != null && files.length>0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        synchronized(ActivityAlbum.this) {
                            for(File f : files) {

                                if(f!=null && f.exists()) {

                                    Logger.e("delete : " + f.getName());
                                    f.delete();
                                }
                            }
                        }

                    }
                }).start();
            }
        }
    }

    private boolean isGuideVisible() {
        return (guideFragment != null)&& (guideFragment.isVisible()||guideShowing);
    }

    private static void noopClick(View view) {
    }

    private void releaseResources() {

    }

    /**
     * Adds the save panel for the saved file. Share swaps it for the share panel, edit-more only
     * removes it, home exits the album, and close also tears down the image editor and the detail
     * page.
     */
    private void showSaveFragment(Uri fileUri) {

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_save,
                        SaveFragment.newInstance(fileUri,
                                new SaveFragment.SaveListener() {
                                    @Override
                                    public void onShare() {
                                        if (getSaveFragment() != null) {
                                            getSaveFragment().remove();
                                        }
                                        showShareFragment();
                                    }

                                    @Override
                                    public void onClose() {

                                        if (getSaveFragment() != null) {
                                            getSaveFragment().remove();
                                        }

                                        if (editImageFragment != null) {
                                            editImageFragment.detachFragment();

                                            AppSettings.isSaving = false;
                                            AppSettings.outputUri = null;
                                            AppSettings.tempFilePath = null;

                                            try {
                                                if (adIcon != null) {
                                                    AnimationDrawable eventDrawable = (AnimationDrawable) adIcon.getBackground();
                                                    if (eventDrawable != null && !eventDrawable.isRunning())
                                                        eventDrawable.start();
                                                }
                                            } catch (Exception e) {
                                                Logger.e("casey landing error : " + e.toString());
                                                e.printStackTrace();
                                            }

                                            // isEdited is read before the editor reference is
                                            // cleared, so an edited image still triggers the
                                            // reload.
                                            if (editImageFragment != null && editImageFragment.isEdited()) {
                                                reloadAlbums(currentFolderName.equals(GalleryLoader.ALL_PHOTOS_LABEL));
                                            }

                                            editImageFragment = null;
                                            editImageOpen = false;
                                            if (detailFragment != null) {
                                                detailFragment.detachFragment();

                                                clearDetailSelection();

                                                if (fromVideo) {
                                                    animateMenuHeight(false);
                                                }

                                                detailOpen = false;
                                                detailFragment = null;
                                            }
                                            if (menuLayout != null)
                                                menuLayout.setVisibility(View.VISIBLE);

                                        }
                                    }

                                    @Override
                                    public void onEditMore() {

                                        if (getSaveFragment() != null) {
                                            getSaveFragment().remove();
                                        }
                                    }

                                    @Override
                                    public void onHome() {
                                        exitAlbum();
                                    }
                                }), SaveFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * The chosen app's title becomes shareTarget and is used as the package name when
     * shareSelected builds the intent.
     */
    private void showShareFragment() {

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_share,
                        ShareFragment.newInstance(new ShareFragment.ShareListener() {
                            @Override
                            public void onAppSelected(Thumbnail app) {
                                try {
                                    AnalyticsTracker.getInstance(ActivityAlbum.this).logEvent("Share_Clcik", "Share", "Click", "Gallery");
                                } catch (Exception e) {
                                    Logger.e("sendFirebaseAnalytics error");
                                }
                                shareTarget = app.getTitle();
                                shareSelected();
                            }
                        }), ShareFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Finds the panel by tag, so a null result means no save panel is attached.
     */
    private SaveFragment getSaveFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SaveFragment.TAG);
        if (fragment != null && fragment instanceof SaveFragment) {
            return (SaveFragment) fragment;
        }

        return null;
    }

    private ShareFragment getShareFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        if (fragment != null && fragment instanceof ShareFragment) {
            return (ShareFragment) fragment;
        }

        return null;
    }

    /**
     * The Universal Image Loader set up in initGrid has its memory cache cleared and is destroyed,
     * when it was initialised, before the base class finishes destruction.
     */
    @Override
    protected void onDestroy() {

        onNetworkChanged();


        if (ImageLoader.getInstance() != null) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().destroy();
            }
        }


        super.onDestroy();

    }

    /**
     * Results for request 1003 are passed on to the image editor when one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("casey acresult : " + requestCode + " / " + resultCode);
        if (requestCode == 1003) {
            if (editImageFragment != null)
                editImageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
