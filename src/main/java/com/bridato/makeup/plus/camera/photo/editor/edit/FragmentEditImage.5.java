package com.bridato.makeup.plus.camera.photo.editor.edit;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.gallery.AdItem;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentAlbumDetail;
import com.bridato.makeup.plus.camera.photo.editor.gallery.FragmentGridAlbum;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback, StartPointSeekBar.OnSeekBarChangeListener {

    private void saveOrConfirm() {
        // From the album, or with auto-hide off, the user confirms through a dialog. Otherwise the
        // save starts at once.
        if (isFromAlbum || !autoHideEnabled) {
            showSaveDialog(false);
        } else {
            runSaveImage();
        }
    }

    private void saveBitmapToStorage() {
        // editUri is refreshed from the temp path before the early return below, so it is updated
        // in every mode.
        if (AppSettings.tempFilePath != null) {
            editUri = getUriFromPath(AppSettings.tempFilePath);
        }

        // In auto-hide mode outside the album, no album save happens here. The progress bar is
        // cleared and ripple listeners are re-enabled.
        if (!isFromAlbum && autoHideEnabled) {
            if (progressBar!=null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            setRippleListeners(true);
            return;
        }
        Logger.e("start " + (AppSettings.lastBitmap!=null && AppSettings.lastBitmap.isRecycled()));
        if (AppSettings.lastBitmap != null && !(AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled())) {
            long dateTaken = System.currentTimeMillis();
            Logger.e("datataken : " + dateTaken);
            if (!autoHideEnabled) {
                // The path comes from lastPhotoUri. The stickerName becomes the timestamp, for
                // example "1700000000000".
                File file = new File(AppSettings.lastPhotoUri.getPath());
                AppSettings.tempFilePath = file.getPath();
                AppSettings.filterName = file.getName();
                AppSettings.stickerName = String.valueOf(dateTaken);

                Uri image_uri = Uri.parse(file.getPath());
                String img_path = image_uri.getPath();
                ContentResolver content_resolver = getContext().getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Images.Media.DATA + " = ?";
                String[] selectionArgs = new String[]{String.valueOf(img_path)};

                // The media id is looked up by matching the DATA column to the path. With no
                // matching row, lastMediaId keeps its previous value.
                Cursor cursor = content_resolver.query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        AppSettings.lastMediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    }
                    cursor.close();
                }
            }
            editorBitmapHolder.saveAlbumImageAsync(
                    getActivity(),
                    dateTaken,
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    AppSettings.enableSound ?
                            AppSettings.lastLocation
                            : null,
                    AppSettings.tempFilePath,
                    AppSettings.filterName,
                    logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    AppSettings.stickerName,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        } else {
            Logger.d("TAG", "!#!# C.imgBitmap is null");
        }
    }

    private void saveImageFile() {
        Logger.e("saveImage start " + (AppSettings.lastBitmap!=null && AppSettings.lastBitmap.isRecycled()));
        // Even with nothing to save, onSaved still runs with a null uri. This hides the progress
        // bar and panels. Posting it defers that work until the current call returns.
        if (engineView == null) {
            Logger.d("TAG", "!#!# saveImage() mGPUImageView is null");
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaved(null, AppSettings.lastBitmap);
                }
            });
            return;
        }
        if (AppSettings.lastBitmap == null || AppSettings.lastBitmap == null || AppSettings.lastBitmap.isRecycled()) {
            Logger.d("TAG", "!#!# saveImage() C.imgBitmap is null");
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaved(null, AppSettings.lastBitmap);
                }
            });
            return;
        }
        // This is hidden again in onSaved or onSaveResult.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        long dateTaken = System.currentTimeMillis();
        String filename = ImageSaver.getImageFileName(dateTaken);
        Logger.e("datataken : " + dateTaken);

        // Forces a ".jpg" suffix unless the name already ends in ".png" or ".jpg", so "IMG_1"
        // becomes "IMG_1.jpg". A null or empty name is passed on unchanged.
        if (filename != null && !filename.isEmpty()) {
            if (!filename.endsWith(".png") && !filename.endsWith(".jpg")) {
                filename += ".jpg";
            }
        }
        // Location is attached only when enableSound is true. Otherwise null is passed.
        if (AppSettings.enableSound) {
            editorBitmapHolder.saveImageAsync(
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    filename,
                    dateTaken,
                    AppSettings.lastLocation,
                    AppSettings.videoDirectory,
                    filename,
                    this, logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        } else {
            editorBitmapHolder.saveImageAsync(
                    AppSettings.lastBitmap,
                    getActivity().getContentResolver(),
                    filename,
                    dateTaken,
                    null,
                    AppSettings.videoDirectory,
                    filename,
                    this, logoController != null ? logoController.getSaveInfo() : null, logoScale,
                    logoView != null && logoView.getVisibility() == View.VISIBLE);
        }

        MemoryUtil.release();
    }

    private void runSaveImage() {

        saveImageFile();
    }

    @Override
    public void onSaved(Uri uri, Bitmap bitmap) {
        // Only a non-null uri replaces the saved one.
        if (uri != null) {
            setSavedUri(uri);
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
            showEditPanel(false);
        }
        if (adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE) {
            showBeautyPanel(false,false);
        }


        // Precedence makes this (autoHideEnabled && backgroundColorTag == null) || pendingRefresh,
        // so a pending share always takes this branch, whatever the other two flags are. If layout
        // is not finished yet, the result is stored in the three fields below for later delivery
        // instead of being shown now.
        if (autoHideEnabled && backgroundColorTag == null || pendingRefresh) {
            if (!mIsLayoutComplete) {
                hasPendingSaveResult = true;
                // Success means the bitmap is still non-null and not recycled. The uri alone does
                // not decide it.
                pendingSaveSuccess = (bitmap != null && !bitmap.isRecycled());
                outputUri = uri;
            }
            else {
                setEditMode(EditMode.SAVED);
                onSaveResult(uri, (bitmap != null && !bitmap.isRecycled()));
            }
            return;
        }

        if (getActivity() != null) {
            boolean isNeedtoShow;
            // With the preview ready and no resize, the activity returns RESULT_OK and finishes
            // immediately, with no toast.
            if (AppSettings.isPreviewReady) {
                if (isResized) {
                    isNeedtoShow = true;
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    isNeedtoShow = false;
                }
            } else {
                isNeedtoShow = true;
            }

            if (isNeedtoShow) {
                String savePath = prefs.getString("imageSavePathVisible", AppSettings.photoFolderPath);
                setButtonEnabled(false);

                // Buttons are disabled and mIsFinishing is set before the delayed finish, so no
                // new action starts meanwhile.
                mIsFinishing = true;
                // String.replace swaps every "%" in the message for the save path.
                showToast(getString(R.string.edit_save_noti).replace("%", savePath));
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // The fragment may have detached during the 3000 ms wait.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }

        }
    }

    private ActionListener exitListener;
    private ResultListener callback2;

    private void onSaveResult(Uri uri, boolean isSuccess) {
        Logger.e("result bitmap : " + isSuccess);

        if (exitListener != null) {
            exitListener.onFinish();
        }

        // exitListener has already run at this point, so it fires on failure as well as success.
        // On failure pendingRefresh stays set and nothing is shared.
        if (!isSuccess) {
            if (getActivity() != null) {
                showToast(true, getString(R.string.not_saved_error));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }

        showToast(getString(R.string.saved));

        AppSettings.isFlashOn = true;

        if (uri != null) {
            editUri = uri;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }


        if (isFromAlbum) {
            if (callback2 != null) {
                callback2.onSaved(uri);
            }

            if (isResized) {
                ((ActivityAlbum) getActivity()).loadAlbums(new ActivityAlbum.AlbumLoadCallback() {
                    @Override
                    public void onLoaded() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().getSupportFragmentManager() == null) {
                            return;
                        }

                        FragmentGridAlbum fragGrid = (FragmentGridAlbum) getActivity().getSupportFragmentManager().findFragmentByTag("frag_grid_album");
                        if (fragGrid != null) {
                            fragGrid.notifyItemsChanged();
                            List list = fragGrid.getItems();

                            // This works on a copy, so removing entries does not change the grid's
                            // own list.
                            List<com.elvaren.base.ui.flexibleadapter.items.IFlexible> listItems = new ArrayList<>(list);

                            // Walking backwards keeps the indices still to be visited valid while
                            // entries are removed.
                            for (int i = listItems.size() - 1; i >= 0; i--) {
                                if (!listItems.get(i).isEnabled()) {
                                    listItems.remove(i);
                                } else if (listItems.get(i) instanceof AdItem && ((AdItem) listItems.get(i)).supportsSelection()) {
                                    listItems.remove(i);
                                }
                            }
                            FragmentAlbumDetail fragDetail = (FragmentAlbumDetail) getActivity().getSupportFragmentManager().findFragmentByTag("frag_album_detail");
                            if (fragDetail != null) {
                                fragDetail.replaceItems(listItems);
                                fragDetail.refreshAdapter();
                                // The detail view restarts at the first remaining item.
                                fragDetail.setInitialPosition(0);
                            }

                        }

                    }
                });
            }

            hasUnsavedChanges = false;

            // After this the bitmap is gone. saveImageFile and saveBitmapToStorage will then
            // report it as unavailable.
            if (AppSettings.lastBitmap != null) {
                if (!AppSettings.lastBitmap.isRecycled()) {
                    AppSettings.lastBitmap.recycle();
                }
                AppSettings.lastBitmap = null;
            }

            hideGpuView();
        }

        // The share runs for both album and camera saves, and only after a successful save.
        if (pendingRefresh) {
            shareImage();
            pendingRefresh = false;
        }
    }

    @Override
    public void onSavedPath(Uri uri, boolean isFile) {
        Logger.e("robin");
        // uri is dereferenced here, before any other check, so it must not be null.
        Logger.e("onCallSaved uri : " + new File(uri.getPath()).length() + " hasPath : " + isFile);

        if (getActivity() == null) {
            return;
        }
        // The bitmap is recycled but the reference is kept. Later isRecycled checks treat it as
        // unusable.
        if (AppSettings.lastBitmap != null && !AppSettings.lastBitmap.isRecycled()) {
            AppSettings.lastBitmap.recycle();
        }
        MemoryUtil.release();

        getActivity().finish();
    }

    private boolean isResized = false;

    private Uri outputUri;

    private ConstraintLayout adjustPanel;
    private ConstraintLayout beautyPanel;

    private boolean hasUnsavedChanges;
    private SharedPreferences prefs;
    private ProgressBar progressBar;
    private ImageSaver editorBitmapHolder;

    private boolean pendingRefresh;

    private Uri editUri;
    private boolean isFromAlbum;
    private boolean autoHideEnabled = true;
    private boolean hasPendingSaveResult;
    private boolean pendingSaveSuccess;
    private String backgroundColorTag;

    public interface ActionListener {
        void onStart3();
        void onFinish();
    }

    public interface ToggleListener {
        void onToggle(boolean enabled);
    }

    public interface OnActionListener {
        void onAction();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int w, int h) {
            first = w;
            second = h;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String label, int width, int height) {
            this.label = label;
            this.width = width;
            this.height = height;
        }

        public String getLabel() {
            return label;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    private int defaultSize = 120;
    private CustomHorizontalScrollView beautyScroll2;
    private ConstraintLayout containerLayout;
    private View rootView;
    private ScaleTextView autoBeautyLabel;
    private ScaleTextView autoBeautyLabel2;
    private ScaleTextView beautyLabelO;
    private ScaleTextView beautyLabelR;
    private ScaleTextView beautyLabelV;
    private ScaleTextView beautyLabelW;
    private ScaleTextView actionText;
    private ScaleTextView beautyLabelY;
    private ScaleTextView backTab;
    private ImageView logoView;
    private View overlayView;

    private ImageSurface engineView;

    private LogoDataManager logoController;
    private float logoScale = 1;

    private GestureDetector gestureDetector;

    /**
     * Copies the file behind the given uri into the cache directory so it can be shared
     * through the FileProvider.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean copyToCache(Context context, Uri originUri, String extension) {
        String filePath = originUri.getPath();
        String cachePath = context.getCacheDir() + "/sharedPicture" + extension;

        File file = new File(context.getCacheDir(), "sharedPicture" + extension);

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        boolean copied = false;

        // Any earlier copy is removed first, so a failed copy never leaves a stale file behind.
        if(file.exists()) {
            Logger.e("robin delete old shared file");
            file.delete();
        }

        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));
            outputStream = new BufferedOutputStream(new FileOutputStream(cachePath, false));

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written, so
            // the last partial 1024-byte chunk is copied exactly.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            copied = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                // A failed close returns false even if all bytes were written.
                if (outputStream != null) outputStream.close();
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private Uri toShareUri(Uri uri) {
        if (Build.VERSION.SDK_INT >= 24) {
            String startPath = StorageUtils.getStoragePath(getActivity());

            boolean isFromSd = uri.toString().contains(startPath);
            Logger.e("robin Nougat file share, is from Sd ? " + isFromSd);

            if(isFromSd) {
                String extension = ".jpg";
                // Only a uri ending in ".png" keeps that extension. Everything else is shared as
                // ".jpg".
                if(uri.toString().endsWith(".png")) {
                    extension = ".png";
                }

                // The authority must match the provider declared as package name + ".provider". If
                // the copy fails, the original uri is returned.
                if(copyToCache(getActivity(), uri, extension)) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(getActivity().getCacheDir(), "/sharedPicture" + extension));
                } else {
                    Logger.e("robin fail to create file");
                }
            } else {
                String[] split = uri.toString().split(Environment.getExternalStorageDirectory().toString());
                if (split != null && split.length > 0) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), split[split.length - 1]));
                } else {
                    Logger.e("robin fail to make content uri");
                }
            }
            Logger.e("robin converted uri : " + uri);
        }
        return uri;
    }

}
