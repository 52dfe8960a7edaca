/*
 * Builds the gallery's list models from the Android MediaStore on an RxJava io thread and hands
 * control back on the main thread through LoadListener or BucketListener. loadMedia queries
 * images, videos or both, newest first, and fills dataList in batches of at most 100 counted
 * entries. It keeps the open cursor from an INIT call so that later CONTINUE calls resume from it,
 * and hasMoreItems reports whether that cursor still has rows. addItem turns each row into a
 * PhotoItem, MediaItem or LabelInfo according to itemClass, with section headers per time key and
 * ad entries placed by the ad counters. loadBuckets instead reads one row per folder into MenuItem
 * entries headed by an all-media total; both loads need dataList and itemClass set, and they share
 * one loading flag.
 */
package com.bridato.makeup.plus.camera.photo.editor.image;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.ad.ImageAdUtil.AdMode;
import com.bridato.makeup.plus.camera.photo.editor.item.PhotoItem;
import com.bridato.makeup.plus.camera.photo.editor.model.LabelInfo;
import com.bridato.makeup.plus.camera.photo.editor.model.MenuItem;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.AdItem;
import com.bridato.makeup.plus.camera.photo.editor.gallery.HeaderItem;
import com.bridato.makeup.plus.camera.photo.editor.gallery.MediaItem;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Load media items from gallery
 *
 * @description GalleryLoader
 */
public class GalleryLoader {

    //region Classes & Interfaces & Enums

    public enum LoadMode {
        /**
         * INIT runs a fresh MediaStore query and replaces the retained cursor. While clearOnLoad
         * is true, it first empties dataList, galleryItems and the section map.
         */
        INIT,
        /**
         * CONTINUE reads the next batch from the cursor kept by an earlier INIT call; if that
         * cursor has already been closed and nulled, the load ends in onError.
         */
        CONTINUE
    }

    /**
     * Chooses the MediaStore table and projection: IMAGES and VIDEOS read their own tables, while
     * IMAGE_AND_VIDEO reads the Files table and tells rows apart by MEDIA_TYPE.
     */
    public enum MediaType {
        IMAGES,
        VIDEOS,
        IMAGE_AND_VIDEO
    }

    public interface LoadListener {
        /**
         * Called on the main thread after a loadMedia batch is in dataList and the cursor has been
         * kept or closed; it is not called when the load fails.
         */
        void onLoadFinished();

        /**
         * Called at most once per INIT load, when the first row passes the filters. It runs on the
         * io thread inside the query loop, so implementations must not touch views directly.
         */
        void onFirstItem();
    }

    public interface BucketListener {
        /**
         * Called on the main thread once loadBuckets has filled dataList; it is not called on
         * failure.
         */
        void onBucketsLoaded();
    }
    //endregion

    public static String ALL_PHOTOS_LABEL = "All Photos";

    //region Member Variables

    private ArrayList<?> dataList;
    /**
     * Receives one HeaderItem per new section when itemClass is MediaItem. It must be set before
     * such a load, because addItem adds to it without a null check.
     */
    private ArrayList<HeaderItem> galleryItems;
    /**
     * Outlives a single loadMedia call so CONTINUE can resume. It is closed and nulled once its
     * rows are used up, and release closes it too.
     */
    private Cursor cursor = null;
    private Context context = null;
    private LoadListener loadListener = null;
    private BucketListener bucketListener = null;
    /**
     * Held by both loaders while they change dataList on the io thread.
     */
    private final Object lock = new Object();

    /**
     * Compared directly with each row's DATE_MODIFIED, which MediaStore gives in seconds; rows
     * newer than it get the new badge. The default Long.MAX_VALUE is never exceeded, and zero or a
     * negative value switches the check off.
     */
    private long maxDateModified = Long.MAX_VALUE;

    /**
     * When true, an INIT load or a bucket load empties the target list before adding rows, so
     * repeated loads replace the list instead of appending to it.
     */
    private boolean clearOnLoad = true;
    private boolean selectable = true;

    /**
     * Appended as a LIMIT clause only when positive; -1 leaves the query unlimited.
     */
    private int limit = -1;

    private HeaderItem.SelectAllListener itemListener;
    private AdItem.AdDismissListener adConfig;

    private MediaType mediaType = MediaType.IMAGES;
    private String todayLabel = "";
    /**
     * Compared by identity in addItem and loadBuckets to pick the model that is built. A class
     * that none of the branches match adds nothing to dataList.
     */
    private Object itemClass = null;
    /**
     * Number the next new section will get. It starts at 1, so sectionIndex - 1 is the newest
     * section's number.
     */
    private int sectionIndex = 1;
    /**
     * Maps each section key to its number, so only the first row of a key creates a header and
     * later rows look their number up. It is kept across CONTINUE batches, so a key split between
     * batches still gets one header.
     */
    private Map<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
    private int pageIndex = 0;

    /**
     * Master switch for ad insertion; when false, the counters below are never touched.
     */
    private boolean adEnabled = false;
    private AdMode adMode = AdMode.ADD_WITH_CELL;
    /**
     * Exact dataList sizes that trigger an ad in ADD_WITH_ARRAY_UNIT mode.
     */
    private int[] adUnits = {10, 15, 100, 200, 500};
    /**
     * Period used by ADD_WITH_UNIT against the dataList size and by ADD_WITH_LINE against
     * lineCounter.
     */
    private int adUnitSize = 30;
    /**
     * Counts items in the current section since its header or the last ad. An ad is placed only
     * when this count is a multiple of 3.
     */
    private int adCounter = 0;
    /**
     * Grows each time adCounter reaches a multiple of 3; ADD_WITH_LINE requests an ad when it is a
     * multiple of adUnitSize and then restarts it at 1.
     */
    private int lineCounter = 0;
    /**
     * Set when a mode's trigger fires and kept until adCounter reaches a multiple of 3, so the ad
     * lands after a complete group of three items.
     */
    private boolean adPending = false;

    private boolean enabled = true;

    /**
     * Restricts the IMAGES and VIDEOS queries to one bucket display name; null or empty means
     * every bucket. Single quotes are doubled before the name goes inside the quoted SQL literal,
     * so Kid's becomes Kid''s.
     */
    private String bucketFilter = null;
    /**
     * Folder id for the IMAGE_AND_VIDEO query; -1 means no folder restriction.
     */
    private int parentId = -1;

    private LoadMode loadMode = LoadMode.INIT;

    /**
     * Shared by loadMedia and loadBuckets. It is set on the calling thread and cleared on the main
     * thread in onNext or onError, so a call made while either load runs returns at once and is
     * not queued.
     */
    private boolean loading = false;
    /**
     * Number of MediaItem rows given the new badge. It is reset to 0 when a load is subscribed and
     * raised on the io thread by addItem.
     */
    private int selectedCount = 0;

    //endregion

    //region Member Methods (public)

    public GalleryLoader(Context context) {
        initContext(context);
    }

    /**
     * The today label is read once here and given to every header as its custom title, so the
     * context must provide resources at construction.
     */
    private void initContext(Context context) {
        this.context = context;
        this.todayLabel = context.getResources().getString(R.string.gallery_today);
        Logger.e("testtt2 " + AdMode.ADD_WITH_ARRAY_UNIT.ordinal() + " " + AdMode.ADD_WITH_LINE_FRONT_OF_HEADER.ordinal());
    }

    /**
     * Read as each MediaItem header is built, deciding whether it shows the select-all control, so
     * set it before loading.
     */
    public GalleryLoader setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    /**
     * Attached only to the ads that addItem places around headers; the ads from insertAdIfNeeded
     * are created without it.
     */
    public GalleryLoader setAdConfig(AdItem.AdDismissListener adDismissListener) {
        this.adConfig = adDismissListener;
        return this;
    }

    /**
     * The caller's list is filled in place, so its owner sees the new entries by the time
     * onLoadFinished or onBucketsLoaded fires. It holds mixed item types, hence the raw casts when
     * adding.
     */
    public GalleryLoader setDataList(ArrayList<?> dataList) {
        this.dataList = dataList;
        return this;
    }

    public GalleryLoader setGalleryItems(ArrayList<HeaderItem> galleryItems) {
        this.galleryItems = galleryItems;
        return this;
    }

    public GalleryLoader setItemListener(HeaderItem.SelectAllListener selectAllListener) {
        this.itemListener = selectAllListener;

        return this;
    }

    /**
     * Pass a DATE_MODIFIED value in seconds to badge newer MediaItem rows.
     */
    public GalleryLoader setMaxDateModified(long dateModified) {
        this.maxDateModified = dateModified;
        return this;
    }

    /**
     * Read by INIT loads and by loadBuckets; a CONTINUE load keeps the projection of the cursor it
     * resumes.
     */
    public GalleryLoader setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Use CONTINUE only while hasMoreItems is true, which means an earlier INIT load left the
     * cursor open.
     */
    public GalleryLoader setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    /**
     * Stored as an Object and compared with == against the PhotoItem, MediaItem, LabelInfo and
     * MenuItem class objects.
     */
    public GalleryLoader setItemClass(Class itemClass) {
        this.itemClass = itemClass;
        return this;
    }

    /**
     * enabled turns the ad counters and insertion on. adMode chooses between size-based,
     * list-of-sizes, line-based and header-position placement.
     */
    public GalleryLoader setAdMode(boolean enabled, AdMode adMode) {
        this.adEnabled = enabled;
        this.adMode = adMode;
        return this;
    }

    public GalleryLoader setLoadListener(LoadListener listener) {
        this.loadListener = listener;
        return this;
    }

    public GalleryLoader setBucketListener(BucketListener listener) {
        this.bucketListener = listener;
        return this;
    }

    /**
     * Takes effect on the next INIT load of IMAGES or VIDEOS; the IMAGE_AND_VIDEO and bucket
     * queries ignore it.
     */
    public GalleryLoader setBucketFilter(String name) {
        this.bucketFilter = name;
        return this;
    }

    /**
     * Runs one batch: the query or resume happens on the io thread, and listeners and cursor
     * bookkeeping run on the main thread.
     */
    public void loadMedia() {
        if (this.loading) {
            return;
        }

        Logger.e(loadMode + " " + mediaType);

        this.loading = true;

        // Does all querying and list building on an io thread and emits one placeholder object.
        // Any exception thrown here, including the checks below, goes to onError instead.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if (dataList == null) {
                    throw new NullPointerException("mDataList is null");
                }

                if (itemClass == null) {
                    throw new NullPointerException("mArrayClass is null");
                }


                // A resumed load needs the cursor that an INIT load left open.
                if (loadMode == LoadMode.CONTINUE && cursor == null) {
                    throw new NullPointerException("CONTINUE Mode,but mCursor is null");
                }

                if (loadMode == LoadMode.INIT) {
                    String[] mediaColumns;
                    Uri uri;
                    String sortOrder;
                    String selection = null;

                    // Only IMAGES asks for TITLE and SIZE, and only IMAGE_AND_VIDEO asks for
                    // MEDIA_TYPE. Columns missing from a projection show up as -1 indexes below.
                    if (mediaType == MediaType.IMAGES) {
                        mediaColumns = new String[]{
                                MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.TITLE,
                                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                MediaStore.Images.ImageColumns.SIZE,
                        };

                        if (bucketFilter != null && !bucketFilter.isEmpty()) {
                            selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = '" + bucketFilter.replace("'", "''") + "'";
                        }

                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // Newest first: date taken, then date modified, then date added break
                        // ties.
                        sortOrder = "datetaken DESC, date_modified DESC, date_added DESC";
                    } else if (mediaType == MediaType.VIDEOS) {
                        mediaColumns = new String[]{
                                MediaStore.Video.VideoColumns._ID,
                                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        };

                        if (bucketFilter != null && !bucketFilter.isEmpty()) {
                            selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = '" + bucketFilter.replace("'", "''") + "'";
                        }

                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        sortOrder = "datetaken DESC, date_modified DESC, date_added DESC";
                    } else {
                        mediaColumns = new String[]{
                                MediaStore.Files.FileColumns._ID,
                                MediaStore.Files.FileColumns.MEDIA_TYPE,
                                MediaStore.Files.FileColumns.DATA,
                                MediaStore.Files.FileColumns.DATE_MODIFIED,
                        };

                        if (parentId > -1) {
                            selection = " AND " + MediaStore.Files.FileColumns.PARENT + " = " + parentId;
                        } else {
                            // Keeps only the image and video rows of the Files table, which also
                            // lists other kinds of file.
                            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                        }

                        uri = MediaStore.Files.getContentUri("external");
                        // The Files sort leaves out datetaken and orders by modification and
                        // addition dates only.
                        sortOrder = "date_modified DESC, date_added DESC";
                    }

                    if (limit > 0) {
                        // Appending to the sort order puts LIMIT after ORDER BY in the final SQL,
                        // so the cap keeps the newest rows.
                        sortOrder += " LIMIT " + limit;
                    }

                    // Replaces the reference only; onSubscribe already closed the previous cursor
                    // before this io work began.
                    cursor = context.getContentResolver().query(uri, mediaColumns, selection, null, sortOrder);

                    // The lists are cleared only after the query returns, so a query that throws
                    // leaves the previous list in place.
                    if (clearOnLoad) {
                        dataList.clear();

                        if (galleryItems != null) {
                            galleryItems.clear();
                        }

                        sectionIndexMap.clear();
                        sectionIndex = 1;
                    }

                    Logger.e("cursor load " + cursor.getCount());
                }

                // The Images constants name columns the Video and Files tables share (_id, _data,
                // date_modified, bucket_display_name), so these lookups work for whichever
                // projection was used. In CONTINUE mode they are read again from the retained
                // cursor.
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imagePathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int lastModifiedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                int itemIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int captionIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
                int mediaTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                int mediaSizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                // These values live outside the loop, so a column missing from the projection
                // leaves the previous row's value or the initial one. For example, caption stays
                // "" for videos because only IMAGES requests TITLE.
                String headerNameTemp;
                String headerName = "";

                int galleryCnt = 0;
                long modifiedTime = 0;
                int itemId = -1;
                String caption = "";
                long durationMs = -1;
                int thumbSize = 0, index = 0, sortOrder = 0;

                boolean isVideo = false;

                // Ad counters restart at the beginning of every batch.
                synchronized (lock) {
                    resetAdState();

                    // In a CONTINUE batch, the first moveToNext reads the row that the previous
                    // batch handed back with moveToPrevious.
                    while (cursor.moveToNext()) {

                        String imagePath = "";

                        if (imagePathIndex != -1) {
                            imagePath = cursor.getString(imagePathIndex);
                        }

                        // Without a bucket column, as in the IMAGE_AND_VIDEO projection, the
                        // bucket is the parent directory: /storage/emulated/0/DCIM/Camera/a.jpg
                        // gives Camera.
                        if (bucketNameIndex != -1) {
                            headerNameTemp = cursor.getString(bucketNameIndex);
                        } else if (imagePath != null) {
                            String[] paths = imagePath.split("/");
                            headerNameTemp = paths[paths.length - 2];
                        } else {
                            headerNameTemp = null;
                        }
                        // a file in the storage root has no bucket name
                        if (headerNameTemp == null)
                            headerNameTemp = "";

                        // Bucket names containing any of these three percent-encoded sequences are
                        // skipped before counting, so they neither use a batch slot nor reach the
                        // list.
                        if (headerNameTemp.contains("%3A") || headerNameTemp.contains("%2F") || headerNameTemp.contains("%3F")) {
                            Logger.e("!!!! pass bucket=" + headerNameTemp);
                            continue;
                        }

                        if (mediaTypeIndex != -1) {
                            // MediaStore marks video rows with MEDIA_TYPE 3, its MEDIA_TYPE_VIDEO
                            // value. Without that column the requested media type decides, so
                            // isVideo stays false for IMAGES.
                            isVideo = (cursor.getInt(mediaTypeIndex) == 3);
                        } else if (mediaType == MediaType.VIDEOS) {
                            isVideo = true;
                        }

                        // The check is case-sensitive and matches any path ending in lowercase
                        // gif.
                        if (imagePath != null && imagePath.endsWith("gif")) {
                            Logger.e("!!!! pass gif");
                            continue;
                        }

                        // Pass Image Size 0
                        if (mediaSizeIndex != -1) {
                            // Only the IMAGES projection has SIZE, so zero-byte rows are dropped
                            // only there.
                            if (cursor.getInt(mediaSizeIndex) == 0) {
                                Logger.e("!!!! pass size 0");
                                continue;
                            }
                        }

                        // The count grows before the video checks, so a video dropped for its
                        // duration still uses one of the batch's slots.
                        galleryCnt++;

                        if (galleryCnt == 1 && loadMode == LoadMode.INIT) {
                            if (loadListener != null) {
                                loadListener.onFirstItem();
                            }
                        }

                        // This counter also grows by one for each ad inserted by insertAdIfNeeded,
                        // so ads count toward the 100 that ends a batch. The row past them is
                        // given back to the cursor, so the next batch starts with it.
                        if (galleryCnt > 100) {
                            cursor.moveToPrevious();
                            break;
                        }

                        headerName = headerNameTemp;

                        String indexKey = "";

                        if (lastModifiedIndex != -1) {
                            modifiedTime = cursor.getLong(lastModifiedIndex);
                            // Rows without a modification time all get the empty key and so share
                            // one section.
                            indexKey = AppUtil.paserTimeToYM(modifiedTime);
                        }

                        if (itemIndex != -1) {
                            itemId = cursor.getInt(itemIndex);
                        }

                        if (captionIndex != -1) {
                            caption = cursor.getString(captionIndex);
                        }

                        if (isVideo) {
                            // Videos without a readable positive duration are skipped
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(imagePath);
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                String thumb = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String sort = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                String order = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                                if (Long.parseLong(time) > 0) {
                                    // durationMs ends up in whole seconds: a duration of 1500
                                    // gives 1.5f, which Math.round makes 2, and 1499 gives 1.
                                    float timeConvered = (float) Long.parseLong(time) / (float) 1000;
                                    durationMs = Math.round(timeConvered);
                                    // Width, height and rotation go into thumbSize, index and
                                    // sortOrder, which addItem copies onto the MediaItem
                                    // unchanged; a missing value becomes 0.
                                    thumbSize = (thumb != null) ? Integer.parseInt(thumb) : 0;
                                    index = (sort != null) ? Integer.parseInt(sort) : 0;
                                    sortOrder = (order != null) ? Integer.parseInt(order) : 0;

                                    Logger.e("query video : " + thumbSize + " " + index + " " + order + " " + durationMs);
                                } else {
                                    Logger.e("query video abnormal pass!");
                                    continue;
                                }

                            } catch (RuntimeException e) {
                                // A null or non-numeric duration, or a failing setDataSource,
                                // skips the row. The finally block still releases the retriever on
                                // every continue.
                                continue;
                            } finally {
                                retriever.release();
                            }
                        } else {
                            // -1 tells addItem the row is not a video, so the MediaItem's video
                            // fields are left unset.
                            durationMs = -1;
                            index = sortOrder = 0;
                        }

                        // Example: the first row of a new key finds no entry, so the key maps to
                        // sectionIndex 1 and sectionIndex becomes 2. addItem then gets position 1
                        // and builds a header, and later rows of that key find the entry and reuse
                        // number 1.
                        final boolean hasHeader = sectionIndexMap.containsKey(indexKey);

                        // True means the row opens a new section, which restarts adCounter at 1.
                        updateAdCounter(!hasHeader);

                        if (!hasHeader) {
                            sectionIndexMap.put(indexKey, sectionIndex);
                            sectionIndex++;
                        }

                        // position is passed for every row, but addItem uses it only when
                        // hasHeader is false.
                        addItem(imagePath, modifiedTime, indexKey, itemId, caption, headerName, hasHeader, sectionIndex - 1, durationMs, thumbSize, index, sortOrder);

                        galleryCnt = insertAdIfNeeded(galleryCnt, indexKey);
                    }
                }

                // The placeholder only signals that dataList is ready; onNext does the cursor
                // bookkeeping.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the calling thread as soon as the chain is
                        // subscribed, before the io work starts, so an INIT load closes the
                        // previous cursor here before the query replaces it.
                        if (loadMode == LoadMode.INIT) {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // The badge count restarts here, before addItem raises it on the io
                        // thread.
                        selectedCount = 0;
                    }

                    @Override
                    public void onNext(Object item) {
                        Logger.e("Result : " + (AppSettings.recentPhotoPaths != null ? AppSettings.recentPhotoPaths.size() : "LoadComplete!!"));

                        if (loadMode == LoadMode.INIT) {
                            // Fewer than 100 rows means the whole result fit in this batch, so the
                            // cursor is dropped. With 100 or more rows it stays open for CONTINUE.
                            if (cursor != null && !cursor.isClosed() && cursor.getCount() < 100) {
                                cursor.close();
                                cursor = null;
                            }
                        } else {
                            if (cursor != null && !cursor.isClosed()) {
                                // A cursor on its last row or past the end has nothing left for
                                // another batch, so it is closed and nulled.
                                if (cursor.isLast()) {
                                    cursor.close();
                                    cursor = null;
                                }

                                if (cursor != null && cursor.isAfterLast()) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                        }

                        if (loadListener != null) {
                            loadListener.onLoadFinished();
                        }

                        // Cleared only after the listener returns, so a loadMedia call made from
                        // inside onLoadFinished is ignored.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("Error : " + e.getLocalizedMessage());
                        // Clearing the flag lets the caller retry. No listener is told of the
                        // failure, and in CONTINUE mode the cursor stays where it was.
                        loading = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills dataList with one MenuItem per folder on an io thread and then calls onBucketsLoaded
     * on the main thread. It shares the loading flag with loadMedia but keeps no cursor.
     */
    public void loadBuckets() {
        if (this.loading) {
            return;
        }

        this.loading = true;

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if (dataList == null) {
                    throw new NullPointerException("mDataList is null");
                }

                if (itemClass == null) {
                    throw new NullPointerException("mArrayClass is null");
                }

                Uri uri;
                String sortOrder;
                String[] bucketColumns;
                String selection;

                if (mediaType == MediaType.IMAGES) {
                    bucketColumns = new String[]{
                            "DISTINCT " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATA,
                            "count(" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + ")",
                    };

                    // The provider places the selection inside parentheses in WHERE, so this text
                    // yields WHERE (name IS NOT NULL) GROUP BY (name). That gives one row per
                    // bucket, whose count column holds how many rows share the name.
                    selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " IS NOT NULL) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    sortOrder = "datetaken DESC, date_modified DESC, date_added DESC";
                } else if (mediaType == MediaType.VIDEOS) {
                    bucketColumns = new String[]{
                            "DISTINCT " + MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.VideoColumns.DATA,
                            "count(" + MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + ")",
                    };

                    selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " IS NOT NULL) GROUP BY (" + MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME;
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    sortOrder = "datetaken DESC, date_modified DESC, date_added DESC";
                } else {
                    // For IMAGE_AND_VIDEO, folders are grouped by PARENT id, and each name is
                    // taken from the sample path.
                    bucketColumns = new String[]{
                            "DISTINCT " + MediaStore.Files.FileColumns.PARENT,
                            MediaStore.Files.FileColumns.DATA,
                            "count(" + MediaStore.Files.FileColumns.PARENT + ")",
                    };

                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            + " AND " + MediaStore.Files.FileColumns.PARENT + " IS NOT NULL) GROUP BY (" + MediaStore.Files.FileColumns.PARENT;

                    uri = MediaStore.Files.getContentUri("external");
                    sortOrder = "date_modified DESC, date_added DESC";
                }

                // Local to this call and closed in the finally below, whether the loop ends
                // normally or throws.
                Cursor bucketCursor = context.getContentResolver().query(uri, bucketColumns, selection, null, sortOrder);

                // the section headers belong to the media list, which the folder list leaves alone
                if (clearOnLoad) {
                    dataList.clear();
                }

                Logger.e("cursor load " + bucketCursor.getCount());

                // The IMAGE_AND_VIDEO projection has no bucket column, so this index is -1 there.
                // parentIndex is found only in that projection, and elsewhere each MenuItem's
                // index stays -1.
                int bucketNameIndex = bucketCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imagePathIndex = bucketCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int parentIndex = bucketCursor.getColumnIndex(MediaStore.Files.FileColumns.PARENT);
                MenuItem menuItem;

                int galleryCnt = 0;
                int mediaCount = 0;
                String headerName = "";

                try {
                    synchronized (lock) {
                        while (bucketCursor.moveToNext()) {
                            String imagePath = bucketCursor.getString(imagePathIndex);

                            // Takes the parent directory of the group's sample path, so
                            // /storage/emulated/0/DCIM/Camera/a.jpg gives Camera.
                            if (bucketNameIndex == -1) {
                                String[] paths = imagePath.split("/");
                                headerName = paths[paths.length - 2];
                            } else {
                                headerName = bucketCursor.getString(bucketNameIndex);
                            }

                            if (headerName.contains("%3A") || headerName.contains("%2F") || headerName.contains("%3F")) {
                                Logger.e("!!!! pass bucket=" + headerName);
                                continue;
                            }

                            int itemIndex = -1;

                            if (parentIndex != -1) {
                                itemIndex = bucketCursor.getInt(parentIndex);
                            }

                            // Column 2 is the count(...) column of the projection, the number of
                            // rows in this group; NULL counts as 0.
                            int photoCount = bucketCursor.isNull(2) ? 0 : bucketCursor.getInt(2);

                            // Added before the gif check, so the total also includes groups that
                            // are left out below.
                            mediaCount += photoCount;

                            // Only MenuItem lists are built here; for any other item class, each
                            // row is just logged and dataList stays empty after clearing.
                            if (itemClass == MenuItem.class) {
                                // The first kept group also creates the All Photos entry ahead of
                                // itself, with index -1 and that group's path as its cover;
                                // galleryCnt counts both entries.
                                if (galleryCnt == 0) {
                                    menuItem = new MenuItem();
                                    menuItem.index = -1;
                                    menuItem.setDescription(ALL_PHOTOS_LABEL);
                                    menuItem.setName(imagePath);
                                    ((ArrayList) dataList).add(menuItem);

                                    galleryCnt++;
                                }

                                galleryCnt++;

                                // A group holding a single row whose path ends in gif gets no
                                // entry of its own.
                                if (photoCount == 1 && imagePath != null && imagePath.endsWith("gif")) {
                                    Logger.e("!!!! pass gif");
                                    continue;
                                }

                                menuItem = new MenuItem();
                                menuItem.index = itemIndex;
                                menuItem.setDescription(headerName);
                                menuItem.setName(imagePath);
                                // The entry's type holds its group's row count.
                                menuItem.setType(photoCount);
                                ((ArrayList) dataList).add(menuItem);
                            }

                            Logger.e(dataList.size() + " / " + imagePath + " " + headerName);
                        }

                        if (itemClass == MenuItem.class) {
                            // Once more than the All Photos entry is present, that entry takes the
                            // summed count. Groups of 40 and 10 give a list of three entries and a
                            // total of 50.
                            if (dataList.size() > 1) {
                                menuItem = (MenuItem) dataList.get(0);
                                menuItem.setType(mediaCount);
                            }
                        }
                    }
                } finally {
                    if (bucketCursor != null) {
                        bucketCursor.close();
                    }
                }

                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(Object item) {

                        if (bucketListener != null) {
                            bucketListener.onBucketsLoaded();
                        }

                        // Cleared after the listener returns, so a load started from inside
                        // onBucketsLoaded is ignored.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("Error : " + e.getLocalizedMessage());
                        loading = false;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * True only while the retained cursor exists and is positioned before its last row. After a
     * short INIT load, a finished CONTINUE load or release, the cursor is null and the answer is
     * false.
     */
    public boolean hasMoreItems() {
        if (cursor != null) {
            if (cursor.isLast()) {
                return false;
            } else if (cursor.isAfterLast()) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the rows of any MediaStore uri whose DATE_MODIFIED, in seconds, is after lastTime,
     * using one count(*) row. Null arguments, an empty result or any exception give 0.
     */
    public static int countItemsSince(Context context, Uri uri, long lastTime) {
        if (context == null || uri == null) {
            return 0;
        }

        try {
            String[] whatToSelect;

            whatToSelect = new String[]{
                    "count(*)",
            };

            String where = MediaStore.Images.ImageColumns.DATE_MODIFIED + " > " + lastTime;

            Cursor cursor = context.getContentResolver().query(uri, whatToSelect, where, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is the count(*) result.
                int size = cursor.getInt(0);

                cursor.close();

                Logger.e("uri " + uri.toString() + " count : " + size);

                return size;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Drops the load listener and the context and closes the retained cursor. A later load then
     * ends in onError, since the query needs the context and CONTINUE needs the cursor.
     */
    public void release() {
        this.loadListener = null;
        this.context = null;

        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    //endregion

    //region Member Methods (private)

    @SuppressWarnings("unchecked")
    private void addItem(final String path, final long modifiedTime, String modifiedDate, final int itemId, final String caption, final String bucket, final boolean hasHeader, final int position, long durationMs, int thumbSize, int index, int sort) {
        // Appends one row as the model chosen by itemClass, plus any header or ad, to dataList. id
        // starts at the row id and is pre-incremented for each header-position ad, so such an ad
        // takes the row id plus one.
        int id = itemId;

        if (this.itemClass == PhotoItem.class) {
            PhotoItem item = new PhotoItem<>(itemId, null);
            item.path = path;
            item.dateModified = String.valueOf(modifiedTime);
            // setBucket receives the section key, while bucketName keeps the folder name.
            item.setBucket(modifiedDate);
            item.itemId = itemId;
            item.bucketName = bucket;

            // For PhotoItem the header is attached to the item itself and is not added to
            // galleryItems.
            if (!hasHeader) {
                HeaderItem headerItem = new HeaderItem(position, this.context);
                headerItem.setCustomTitle(todayLabel);
                headerItem.setTitle(modifiedDate);

                item.setPosition(position);
                item.setHeader(headerItem);
            } else {
                item.setPosition(sectionIndexMap.get(modifiedDate));
            }

            ((ArrayList) dataList).add(item);
        } else if (this.itemClass == MediaItem.class) {
            MediaItem item = new MediaItem(itemId, null);
            item.filePath = path;
            item.dateModified = String.valueOf(modifiedTime);
            item.setLabel(modifiedDate);
            item.itemId = itemId;
            item.caption = caption;
            item.bucketName = bucket;

            try {
                // Both values are DATE_MODIFIED seconds, so a row modified after the threshold
                // gets the badge and raises selectedCount.
                if (maxDateModified > 0) {
                    if (Long.parseLong(item.dateModified) > maxDateModified) {
                        ArrayList<String> recentPaths = AppSettings.recentPhotoPaths;

                        item.showNewBadge = true;
                        selectedCount++;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Only video rows carry a duration, so only they receive the metadata fields.
            if (durationMs > -1) {
                item.durationMs = durationMs;
                item.thumbSize = thumbSize;
                item.index = index;
                item.sortOrder = sort;
            }

            if (!hasHeader) {

                // These ads are added before the new header's item, so they sit just ahead of the
                // section. With m as AppSettings.maxRetries, FRONT_OF_HEADER fires for sections 1,
                // 1+m, 1+2m and so on. END_OF_SECTION fires for sections above 1 where position+1
                // is a multiple of m, closing off the previous section.
                if (adEnabled) {
                    if (adMode == AdMode.ADD_WITH_LINE_FRONT_OF_HEADER) {
                        if ((position - 1) % AppSettings.maxRetries == 0) {
                            AdItem adItem = new AdItem(++id, R.layout.layout_ad);
                            adItem.setAdListener(this.adConfig);
                            adItem.setColumns(position);
                            adItem.setTitle(modifiedDate);
                            ((ArrayList) dataList).add(adItem);
                        }
                    } else if (adMode == AdMode.ADD_WITH_LINE_END_OF_SECTION) {
                        if (position > 1 && (position + 1) % AppSettings.maxRetries == 0) {
                            AdItem adItem = new AdItem(++id, R.layout.layout_ad);
                            adItem.setAdListener(this.adConfig);
                            adItem.setColumns(position);
                            adItem.setTitle(modifiedDate);
                            ((ArrayList) dataList).add(adItem);
                        }
                    }
                }

                // Headers for MediaItem lists go into galleryItems; in dataList they are reached
                // only through the item or ad that carries them.
                HeaderItem headerItem = new HeaderItem(position, this.context);
                headerItem.setShowSelectAll(this.selectable);
                headerItem.setCustomTitle(todayLabel);
                headerItem.setTitle(modifiedDate);
                headerItem.setSelectAllListener(this.itemListener);
                this.galleryItems.add(headerItem);

                // In BEHIND_OF_HEADER mode, sections 1, 1+m and so on put their header on an ad
                // placed before the item. Every other new section puts the header on the item, so
                // one entry per new section carries it.
                if (adEnabled && adMode == AdMode.ADD_WITH_LINE_BEHIND_OF_HEADER
                        && (position - 1) % AppSettings.maxRetries == 0) {
                    AdItem adItem = new AdItem(++id, R.layout.layout_ad);
                    adItem.setAdListener(this.adConfig);
                    adItem.setColumns(position);
                    adItem.setTitle(modifiedDate);
                    adItem.setHeader(headerItem);
                    ((ArrayList) dataList).add(adItem);
                } else {
                    item.setHeader(headerItem);
                }

                item.setSelectionIndex(position);
            } else {
                // Rows of a known key take their section number from the map, not from position.
                item.setSelectionIndex(sectionIndexMap.get(modifiedDate));
            }

            ((ArrayList) dataList).add(item);
        } else if (this.itemClass == LabelInfo.class) {
            // LabelInfo reuses the row values: the id becomes level, the path becomes title and
            // the modification time becomes subtitle; no sections are made.
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.level = itemId;
            labelInfo.title = path;
            labelInfo.subtitle = String.valueOf(modifiedTime);
            ((ArrayList) dataList).add(labelInfo);
        }
    }

    /**
     * Runs at the start of each loadMedia batch; lineCounter restarts at 1, not 0.
     */
    private void resetAdState() {
        if (this.adEnabled) {
            this.lineCounter = 1;
            this.adCounter = 0;
            this.adPending = false;
        }
    }

    /**
     * Receives true when the row opens a new section, which restarts adCounter at 1. Otherwise
     * every third item bumps lineCounter: a section's first item sets 1, the next two give 2 and
     * 3, and reaching 3 adds one line.
     */
    private void updateAdCounter(boolean hasHeader) {
        if (this.adEnabled) {
            if (hasHeader) {
                this.adCounter = 1;
            } else {
                this.adCounter++;

                if (adCounter % 3 == 0) {
                    this.lineCounter++;
                }
            }
        }
    }

    /**
     * Runs after each added row: it first decides, per adMode, whether an ad is due, then places
     * it only at a group boundary. In ADD_WITH_UNIT, reaching 30 entries sets adPending; if
     * adCounter is 2, the ad waits until the next row makes it 3. The ad is then appended,
     * adCounter goes to 0 and the returned counter grows by 1.
     */
    @SuppressWarnings("unchecked")
    private int insertAdIfNeeded(int counter, String indexKey) {
        if (this.adEnabled) {
            if (!this.adPending) {
                if (adMode == AdMode.ADD_WITH_UNIT) {
                    // Checked after the row was added, so the size includes headers' ads and
                    // earlier ads already in the list.
                    if (dataList.size() % this.adUnitSize == 0) {
                        this.adPending = true;
                    }
                } else if (adMode == AdMode.ADD_WITH_ARRAY_UNIT) {
                    // An exact match is needed, so a size skipped over by a row that added two
                    // entries, an item plus an ad, does not trigger.
                    for (int unit : this.adUnits) {
                        if (unit == dataList.size()) {
                            this.adPending = true;
                            break;
                        }
                    }
                } else if (adMode == AdMode.ADD_WITH_LINE) {
                    if (lineCounter % this.adUnitSize == 0) {
                        this.adPending = true;
                        this.lineCounter = 1;
                    }
                }
            }

            if (this.adPending) {
                // A multiple of 3 marks the end of a group of three items, or a fresh reset right
                // after an ad.
                if (this.adCounter % 3 == 0) {
                    AdItem adItem = new AdItem(++counter, R.layout.layout_ad);
                    // sectionIndex - 1 is the newest section's number, and indexKey ties the ad to
                    // that row's section key.
                    adItem.setColumns(this.sectionIndex - 1);
                    adItem.setTitle(indexKey);
                    ((ArrayList) dataList).add(adItem);

                    this.adCounter = 0;
                    this.adPending = false;
                }
            }
        }

        return counter;
    }
    //endregion
}
