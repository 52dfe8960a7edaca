package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.elvaren.base.ui.ArcProgress;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FragmentLandingOld extends CandyFragment implements ImageSaver.SaveCallback {
    public static final String TAG = "FragmentLandingOld";

    private ImageView imageView;
    private ScaleTextView shareButton;
    private ScaleTextView deleteButton;
    private ArcProgress progressView;
    /**
     * Bitmap kept by setPreviewBitmap when it arrives before the root view exists; bitmapPending
     * tells applyLayoutSizes to show it.
     */
    private Bitmap pendingBitmap;
    private ImageView adImage;
    private ScaleConstraintLayout adLayout;
    private Uri pendingUri;
    private SaveCallback saveCallback;
    private Uri savedUri;//for sharing
    /**
     * Package the share intent is limited to unless it equals "..."; the store fallback in
     * shareImage links to the same package.
     */
    private String targetPackage = "";
    /**
     * Set when a share should run after the save finishes; cleared on resume and again after
     * shareImage runs.
     */
    private boolean pendingShare = false;
    private boolean bitmapPending = false;
    private LandingListener listener;
    /**
     * Photo paths for this capture, handed unchanged to the listener with every click.
     */
    private String sourceKey, sourceValue;

    /**
     * Both paths come from FileNames with the same timestamp, so the listener gets the main and
     * secondary file of one capture.
     */
    public static FragmentLandingOld newInstance(long timestamp) {
        FragmentLandingOld fragment = new FragmentLandingOld();
        fragment.setSource(FileNames.getPhotoPath(timestamp), FileNames.getSecondaryPhotoPath(timestamp));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_landing_old;
    }

    private void setSource(String sourceKey, String sourceValue) {
        this.sourceKey = sourceKey;
        this.sourceValue = sourceValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any share request left from before the pause, so a save that finishes after
        // resuming does not open a share.
        pendingShare = false;
    }

    @Override
    protected void findViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.tev_image);
        imageView.setOnClickListener(this);
        shareButton = (ScaleTextView) v.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        deleteButton = (ScaleTextView) v.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        progressView = (ArcProgress) v.findViewById(R.id.pb_save);
        progressView.setProgress(0);
        adLayout = (ScaleConstraintLayout) v.findViewById(R.id.btn_ad);
        adLayout.setOnClickListener(this);
        adImage = (ImageView) v.findViewById(R.id.iv_ad);
        applyLayoutSizes();
    }

    /**
     * Clears any URI from an earlier use of this instance. The ad background is chosen by
     * AppSettings.isKoreanLocale. The cast to AnimationDrawable can fail for another drawable type, so a
     * failure is only logged and the ad stays static.
     */
    @Override
    protected void init() {
        pendingUri = null;
        savedUri = null;

        if(adImage != null) {
            if(AppSettings.isKoreanLocale) {
                adImage.setBackgroundResource(R.drawable.ad1_animation_kr);
            }
            else {
                adImage.setBackgroundResource(R.drawable.ad1_animation_eng);
            }

            try {
                if(adImage != null && adImage.getBackground() != null)
                    ((AnimationDrawable) adImage.getBackground()).start();
            }
            catch(Exception e) {
                Logger.e("jayden landing error : " + e.toString());
            }
        }
    }

    /**
     * Scales the button text and, on scaled layouts, the button padding and ad box size. Returns
     * early without an activity, since CameraLayoutManager is obtained from it.
     */
    private void applyLayoutSizes() {
        if(this.getActivity() == null) {
            return;
        }

        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(this.getActivity());
        layoutManager.setTextSize(DeviceUtil.getScreenType(getContext()), R.dimen.di_9, new TextView[]{deleteButton, shareButton});

        // A bitmap set before the views existed is shown now; setPreviewBitmap clears the flag
        // again.
        if(bitmapPending) {
            setPreviewBitmap(pendingBitmap);
        }

        if(layoutManager.isScaled()) {
            if(shareButton != null) {
                // Top and side insets use 10dp and the bottom 20dp, all scaled; the icon gap is
                // half the top value, so if 10dp scales to 30 px the gap is 15 px.
                int margin = layoutManager.dpIntToScaledPx(10);
                int padding = layoutManager.dpIntToScaledPx(10);
                int padding2 = layoutManager.dpIntToScaledPx(20);

                shareButton.setPadding(padding, margin, padding, padding2);
                shareButton.setCompoundDrawablePadding(margin / 2);
            }

            if(deleteButton != null) {
                int margin = layoutManager.dpIntToScaledPx(10);
                int padding = layoutManager.dpIntToScaledPx(10);
                int padding2 = layoutManager.dpIntToScaledPx(20);

                deleteButton.setPadding(padding, margin, padding, padding2);
                deleteButton.setCompoundDrawablePadding(margin / 2);
            }

            if(adLayout != null) {
                // The ad box becomes a square whose side is the scaled ad-size dimension.
                int imageSize = (int) layoutManager.getDimenPx(R.dimen.fragment_landing_ad_size);

                ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) adLayout.getLayoutParams();

                layoutParam.width = imageSize;
                layoutParam.height = imageSize;

                adLayout.setLayoutParams(layoutParam);
            }
        }
    }

    /**
     * Shows the bitmap, or stores it for applyLayoutSizes when the root view is not built yet. The
     * pending flag is cleared first, so a null or recycled bitmap is ignored and also cancels a
     * bitmap stored earlier.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        this.bitmapPending = false;

        if(bitmap == null || bitmap.isRecycled())
            return;

        if(root == null) {
            bitmapPending = true;
            pendingBitmap = bitmap;
            return;
        }

        if(imageView != null)
            imageView.setImageBitmap(bitmap);
    }

    /**
     * True while an enter or exit animation runs; remove returns without effect during that time.
     */
    private boolean animating;

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(root, View.ALPHA, 0f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(root, View.SCALE_X, 0.6f, 1.1f, 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(root, View.SCALE_Y, 0.6f, 1.1f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1, animator2, animator3);
        animatorSet.removeAllListeners();

        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentLandingOld.this.remove();
                    }
                });
            }
        });
        animating = true;
        animatorSet.start();
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(root, View.ALPHA, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(animator);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeListener(this);
                super.onAnimationEnd(animator);

                if(FragmentLandingOld.this.imageView != null)
                    ViewUtil.release(FragmentLandingOld.this.imageView);

                if(FragmentLandingOld.this.adImage != null)
                    FragmentLandingOld.this.adImage.setBackgroundResource(0);

                animating = false;
            }
        });
        animating = true;
        animatorSet.start();
    }

    @Override
    public void remove() {
        if(animating) {
            return;
        }
        super.remove();
    }

    public void setListener(LandingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaved(Uri uri, Bitmap bitmap) {
        savedUri = uri;

        Logger.e("jayden landing onPictureSaved : " + (uri == null ? "uri is null" : uri.toString()) + " / " + (bitmap == null));
        Logger.e("jayden toast");
        handleSaveResult(uri, bitmap != null && !bitmap.isRecycled());
    }

    @Override
    public void onSavedPath(Uri uri, boolean uriSaved) {
    }

    /**
     * Notifies the SaveCallback first whatever the outcome, then on success sets
     * AppSettings.pictureSaved and keeps a non-null URI, and last runs a share if one was
     * requested.
     */
    private void handleSaveResult(Uri savedURI, boolean success) {
        if(saveCallback != null) {
            saveCallback.onSaved();
        }
        if(!success) {
            getActivity();
        }
        else {
            AppSettings.pictureSaved = true;
            if(savedURI != null) {
                savedUri = savedURI;

            }
        }

        if(pendingShare) {
            shareImage();
            pendingShare = false;
        }
    }

    @Override
    protected void onClickView(View v) {
        super.onClickView(v);
        switch(v.getId()) {
            case R.id.btn_delete:
                if(listener != null)
                    listener.onClickView(v.getId(), sourceKey, sourceValue);
                break;
            case R.id.btn_share:
                if(listener != null)
                    listener.onClickView(v.getId(), sourceKey, sourceValue);
                break;
            case R.id.btn_ad:
                if(listener != null)
                    listener.onClickView(v.getId(), sourceKey, sourceValue);
                break;
            case R.id.tev_image:
                if(listener != null)
                    listener.onClickView(v.getId(), sourceKey, sourceValue);
                break;
        }
    }

    /**
     * Sends the saved image through ACTION_SEND, limited to targetPackage unless that equals
     * "...". Nothing is sent without an activity or a saved URI. If starting the intent throws, it
     * opens the store page for targetPackage instead.
     */
    private void shareImage() {
        if(getActivity() == null) {
            return;
        }
        if(savedUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            if(!targetPackage.equals("...")) {
                intent.setPackage(targetPackage);
            }

            Uri uri = savedUri;
            if(!uri.toString().contains("content://")) {
                uri = toShareableUri(savedUri);//make content uri
            }
            intent.putExtra(Intent.EXTRA_TEXT, android.R.attr.tag);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivity(intent);
            } catch(Exception e) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + targetPackage));
                startActivity(i);
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android 7 and later a file URI becomes a FileProvider URI under the package's ".provider"
     * authority. SD-card files are copied to sharedPicture in the cache with a .png ending if the
     * URI has one and .jpg otherwise. Below Android 7, or when the copy or conversion fails, the
     * input URI is returned unchanged.
     */
    private Uri toShareableUri(Uri fileUri) {
        Uri contentUri = fileUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String storagePath = StorageUtils.getSdCardPath(getActivity());
            boolean pathContained = fileUri.toString().contains(storagePath);
            Logger.e("jayden Nougat file share, is from Sd ? " + pathContained);

            if(pathContained) {//SD
                String type = ".jpg";

                if(fileUri.toString().endsWith(".png")) {
                    type = ".png";
                }
                boolean copied = copyToCache(getActivity(), fileUri, type);
                if(copied) {
                    contentUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getPackageName() + ".provider",
                            new File(getActivity().getCacheDir(), "/sharedPicture" + type));
                } else {
                    Logger.e("jayden fail to create file");
                }
            } else {
                String[] split = fileUri.toString().split(Environment.getExternalStorageDirectory().toString());

                if(split != null && split.length > 0) {
                    contentUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getPackageName() + ".provider",
                            new File(Environment.getExternalStorageDirectory(), split[split.length - 1]));
                } else {
                    Logger.e("jayden fail to make content uri");
                }
            }
            Logger.e("jayden converted uri : " + contentUri);
        }
        return contentUri;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean copyToCache(Context context, Uri fileUri, String type) {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        boolean success = false;
        String filePathStr = fileUri.getPath();

        String copiedPath = context.getCacheDir() + "/sharedPicture" + type;
        File copiedFile =
                new File(context.getCacheDir(), "sharedPicture" + type);
        if(copiedFile.exists()) {
            Logger.e("jayden delete old shared file");
            copiedFile.delete();
        }
        try {
            is = new BufferedInputStream(new FileInputStream(filePathStr));
            os = new BufferedOutputStream(new FileOutputStream(copiedPath, false));
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int read;
            while((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            success = true;
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Throwable t) {
            // any other failure also counts as a failed copy
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
            } catch(IOException e2) {
                e2.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    public interface SaveCallback {
        void onSaved();
    }

    public interface LandingListener {
        void onClickView(int viewId, String source, String sourceDetail);
    }
}
