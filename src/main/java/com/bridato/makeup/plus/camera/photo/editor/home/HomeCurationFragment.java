/*
 * Shows a looping video card on the home screen with a title and subtitle, chosen from curation
 * data saved in preferences. loadCuration picks one of three sources: a video bundled in raw
 * resources, a video already downloaded to the cache directory, or a built-in default card. When
 * the named file is not cached yet, it starts a Volley download and falls back to the curation
 * shown last. The downloaded bytes travel through the EventBus to saveResponse, which writes them
 * to the cache so a later load can play them. Lifecycle callbacks pause the video, cancel the
 * tagged request on stop and clear subscriptions on destroy, while a tap passes the curation's
 * navigation code to the Listener.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.animation.AnimatorListenerAdapter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.EditorManager;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.image.InputStreamVolleyRequest;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCurationFragment extends CandyFragment {
    /**
     * Tag set on each download request so onStop can cancel all pending ones with a single call.
     */
    private final String requestTag = "tag_request_curation";
    /**
     * URI of the video now playing; loadThumbnail reads it, so it must be assigned before that
     * call.
     */
    private Uri videoUri;
    private HomeCurationFragment.Listener listener;
    /**
     * Item on screen; it is replaced by the old curation on fallback or by the default item, and
     * handleClick reads its navigation code.
     */
    private HomeCurationFragment.CurationItem curation;
    private ConstraintLayout rootLayout;
    private ConstraintLayout contentLayout;
    private VideoView videoView;
    private ImageView thumbPlaceholder;
    private TextView titleView;
    private TextView subTitleView;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private boolean needsReload;
    private boolean loaded = false;
    private View clickView;
    private ScaleConstraintLayout downloadButton;
    private ImageView downloadIcon;
    private TextView downloadText;

    public HomeCurationFragment() {
    }

    /**
     * The public constructor leaves the listener null, and with a null listener taps do nothing,
     * so this factory is the way to get a working instance.
     */
    public static HomeCurationFragment newInstance(HomeCurationFragment.Listener listener) {
        HomeCurationFragment instance = new HomeCurationFragment();
        instance.setListener(listener);
        return instance;
    }

    protected void findViews(View root) {
        rootLayout = root.findViewById(R.id.ly_root);
        contentLayout = root.findViewById(R.id.ly_content);
        thumbPlaceholder = root.findViewById(R.id.iv_thumb_placehoder);
        videoView = root.findViewById(R.id.iv_thumb);
        titleView = root.findViewById(R.id.tv_title);
        subTitleView = root.findViewById(R.id.tv_sub_title);
        clickView = root.findViewById(R.id.view_click);
        downloadButton = root.findViewById(R.id.btn_download);
        downloadIcon = root.findViewById(R.id.iv_download);
        downloadText = root.findViewById(R.id.tv_download);
    }

    protected int getLayoutRes() {
        return R.layout.fragment_home_curation;
    }

    /**
     * findViews must have run first, because loadCuration writes to the video, title and button
     * views straight away.
     */
    protected void init() {
        clickView.setOnClickListener(v -> handleClick(v));

        loadCuration();
    }

    /**
     * Passes the navigation code of the shown item, or calls the no-argument variant if no
     * curation has been set yet.
     */
    private void handleClick(View v) {
        HomeCurationFragment.Listener listener = this.listener;
        if (listener != null) {
            HomeCurationFragment.CurationItem item = this.curation;
            if (item != null) {
                listener.onCurationClick(item.getNaviCode());
            } else {
                listener.onCurationClick();
            }
        }
    }

    /**
     * Download look, used by showDefaultCuration while the banner filter is not available: visible
     * icon, dark text and 14dp side padding.
     */
    private void applyDownloadStyle() {
        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getContext());
        downloadButton.setBackgroundResource(R.drawable.bg_home_curation_download);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setPadding(layoutManager.dpToPx(14), 0, layoutManager.dpToPx(14), 0);
        downloadIcon.setVisibility(View.VISIBLE);
        downloadText.setTextColor(0xFF454545);
        downloadText.setText(R.string.download_filter);
    }

    /**
     * Use look, chosen when isAvailableBannerFilter2 is true: hidden icon, white text and wider
     * 24dp side padding.
     */
    private void applyUseStyle() {
        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getContext());
        downloadButton.setBackgroundResource(R.drawable.bg_home_curation_use);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setPadding(layoutManager.dpToPx(24), 0, layoutManager.dpToPx(24), 0);
        downloadIcon.setVisibility(View.GONE);
        downloadText.setTextColor(0xFFFFFFFF);
        downloadText.setText(R.string.use_filter);
    }

    public void loadCuration() {
        // Each call adds another subscription, and onDestroy is the only place that clears them;
        // downloads started below reach saveResponse through this subscription.
        disposables.add(EventBus.getInstance().subscribe(
                HomeCurationFragment.DownloadedFile.class,
                response -> saveResponse(response)
        ));

        // Empty or malformed data makes parseCuration return null, which leads straight to the
        // default card.
        String prefStr = getPref().getString("pref_home_curation_data", "");
        curation = parseCuration(prefStr);

        boolean needsDefaultCuration = true;

        if (curation != null) {
            // Names accepted by isKnownCuration ship with the app, so they play without any cache
            // lookup.
            if (isKnownCuration()) {
                needsDefaultCuration = false;
                showCuration(curation);
            } else {
                // Downloaded videos are stored in the cache directory under their bare file name,
                // the same path saveResponse writes to.
                File videoFile = new File(cachePath(curation.getFileName()));
                if (!videoFile.exists()) {
                    // The download only fills the cache for a later load. This call still falls
                    // back to the previous curation: if the new b.mp4 is missing and the old a.mp4
                    // is cached, a.mp4 plays now.
                    fetchCuration(curation.getFileName());
                    prefStr = getPref().getString("pref_home_curation_data_old", "");
                    HomeCurationFragment.CurationItem oldCuration = parseCuration(prefStr);
                    if (oldCuration != null) {
                        videoFile = new File(cachePath(oldCuration.getFileName()));
                        curation = oldCuration;
                    }
                }

                if (videoFile.exists()) {
                    needsDefaultCuration = false;
                    // prefStr holds the data of whichever download is about to play, so the old
                    // key keeps it as the next fallback.
                    getPref().edit().putString("pref_home_curation_data_old", prefStr).apply();
                    showLocalFile(videoFile);
                    titleView.setText(curation.getTitle());
                    subTitleView.setText(curation.getSubTitle());
                }
            }
        }

        // Reached when the data does not parse, or when neither the new video nor the old one is
        // cached.
        if (needsDefaultCuration) {
            showDefaultCuration();
        }
    }

    /**
     * The filter-download names are redirected to the default card rather than mapped to a raw
     * resource.
     */
    private void showCuration(HomeCurationFragment.CurationItem curationItem) {
        if (curationItem.getFileName().contains("main_filter_download")) {
            showDefaultCuration();
            return;
        }

        // Stays -1 for a name that matches nothing, and then the views are left untouched.
        int rawResId = -1;

        if (curationItem.getFileName().equals("main_whitening.mp4")) {
            rawResId = R.raw.main_whitening;
        } else if (curationItem.getFileName().equals("main_breast.mp4")) {
            rawResId = R.raw.main_breast;
        } else if (curationItem.getFileName().equals("main_male_abs.mp4")) {
            rawResId = R.raw.main_male_abs;
        } else if (curationItem.getFileName().equals("main_tanning.mp4")) {
            rawResId = R.raw.main_tanning;
        } else if (curationItem.getFileName().equals("main_tanning_white.mp4")) {
            rawResId = R.raw.main_tanning_white;
        }

        if (rawResId > 0) {
            // An android.resource URI built from the package name and the raw id, so both
            // VideoView and Glide can open the bundled file.
            videoUri = Uri.parse("android.resource://com.bridato.makeup.plus.camera.photo.editor/" + rawResId);
            needsReload = false;
            playVideo(videoUri);
            loadThumbnail();
            titleView.setText(curationItem.getTitle());
            subTitleView.setText(curationItem.getSubTitle());
        }
    }

    private void showDefaultCuration() {
        // Without a context there is no way to read strings or preferences, so nothing is shown.
        if (getContext() == null || getPref() == null) {
            return;
        }

        int curationIndex = getPref().getInt("pref_home_curation_default", 0);

        String defaultTitle = getString(R.string.home_curation_title);

        String defaultTitleForUse = getString(R.string.home_item_feature_filter_download_title);
        String defaultSubTitleForUse = getString(R.string.home_item_feature_filter_download_sub_title);

        // The stored flag decides whether the button offers to use the filter or to download it.
        if (getPref().getBoolean("isAvailableBannerFilter2", false)
        ) {
            applyUseStyle();
        } else {
            applyDownloadStyle();
        }

        getPref().edit().putInt("pref_home_curation_default", curationIndex).apply();

        // Replaces any parsed curation, so a tap on the default card passes
        // ITEM_FEATURE_FILTER_DOWNLOAD to the listener.
        curation = new HomeCurationFragment.CurationItem(
                "main_filter_download_3.mp4",
                defaultTitleForUse, defaultSubTitleForUse,
                "ITEM_FEATURE_FILTER_DOWNLOAD"
        );
        videoUri = Uri.parse("android.resource://com.bridato.makeup.plus.camera.photo.editor/" + R.raw.main_filter_download_3);
        needsReload = false;

        playVideo(videoUri);
        loadThumbnail();

        if (titleView != null) {
            titleView.setText(defaultTitleForUse);
        }

        if (subTitleView != null) {
            subTitleView.setText(defaultSubTitleForUse);
        }
    }

    /**
     * Glide draws a frame of the same video into the placeholder, which covers the VideoView until
     * its first frame renders (see onVideoInfo).
     */
    private void loadThumbnail() {
        GlideApp.with(this)
                .load(videoUri)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(thumbPlaceholder);
    }

    /**
     * Skipped when detached, since queueing the request needs a context.
     */
    private void fetchCuration(String fileName) {
        if (getContext() == null) {
            return;
        }

        // Server base plus the bare name, so the file is fetched under the same name it will be
        // cached as.
        String url = AppSettings.curationServer + fileName;

        InputStreamVolleyRequest streamRequest = new InputStreamVolleyRequest(
                Request.Method.GET,
                url,
                response -> {
                    cacheDownload(fileName, response);
                },
                HomeCurationFragment::logVolleyError,
                new HashMap<>()
        );

        streamRequest.setRequestTag(requestTag);

        EditorManager.getInstance().addToRequestQueue(getContext(), streamRequest);
    }

    /**
     * The bytes are posted on the EventBus instead of being written here; the subscription made in
     * loadCuration writes them through saveResponse.
     */
    private void cacheDownload(String fileName, byte[] response) {
        EventBus.getInstance().post(new HomeCurationFragment.DownloadedFile(response, fileName));
    }

    private static void logVolleyError(VolleyError error) {
        Logger.e("InputStreamVolleyRequest Exception : " + error.getLocalizedMessage());
    }

    /**
     * Sets videoUri before loadThumbnail, which reads it.
     */
    private void showLocalFile(File videoFile) {
        if (videoFile.exists()) {
            videoUri = Uri.fromFile(videoFile);
            needsReload = false;
            playVideo(videoUri);
            loadThumbnail();
        }
    }

    /**
     * VideoView defers start until the media is prepared, so calling it right after setVideoURI is
     * enough.
     */
    private void playVideo(Uri uri) {
        Logger.e("");
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * Writes the download to the cache path for its file name, where loadCuration looks on its
     * next run; null data writes nothing.
     */
    private void saveResponse(HomeCurationFragment.DownloadedFile response) {
        if (getContext() == null || response == null) {
            return;
        }

        HashMap<String, String> pipMap = new HashMap<>();
        byte[] data = response.getData();

        if (null != data) {
            InputStream is = null;
            BufferedOutputStream bos = null;

            try {
                is = new ByteArrayInputStream(data);
                File resumeFile = new File(cachePath(response.getFileName()));
                pipMap.put("resume_path", resumeFile.toString());

                bos = new BufferedOutputStream(new FileOutputStream(resumeFile));
                // Copies in 1024-byte chunks until read returns -1 at the end of the array.
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                bos.flush();
                bos.close();
                is.close();
            } catch (IOException e) {
                Logger.e("InputStreamVolleyRequest Exception : " + e.getLocalizedMessage());
            } finally {
                // Closes the output on the error path, where the close inside try was skipped.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.e("robin finish");
            }
        }
    }

    /**
     * Without a context it returns an empty path; a File with that path does not exist, so callers
     * treat it as not cached.
     */
    private String cachePath(String fileName) {
        if (getContext() != null) {
            return getContext().getCacheDir().getPath() + "/" + fileName;
        } else {
            return "";
        }
    }

    /**
     * All four keys must be present and non-empty, or null is returned; parse errors, including
     * those from an empty string, are logged and also give null.
     */
    private HomeCurationFragment.CurationItem parseCuration(String jsonData) {
        String fileName;
        String title;
        String subTitle;
        String naviCode;

        HomeCurationFragment.CurationItem curation = null;

        try {
            JSONObject json = new JSONObject(jsonData);

            if (json.has("fileName")) {
                fileName = json.getString("fileName");
                if (fileName != null && !fileName.isEmpty() && json.has("title")) {
                    title = json.getString("title");
                    if (title != null && !title.isEmpty() && json.has("subTitle")) {
                        subTitle = json.getString("subTitle");
                        if (subTitle != null && !subTitle.isEmpty() && json.has("naviCode")) {
                            naviCode = json.getString("naviCode");
                            if (naviCode != null && !naviCode.isEmpty()) {
                                curation = new HomeCurationFragment.CurationItem(fileName, title, subTitle, naviCode);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e("robin exception : " + e.toString());
        }

        return curation;
    }

    /**
     * Hides the video until its first frame, registers the prepared listener again and restarts
     * the playback that onPause stopped.
     */
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            videoView.setAlpha(0.0f);
            videoView.setOnPreparedListener(mp -> setupPlayer(mp));

            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    /**
     * Looping keeps the card playing without end; the info listener swaps the placeholder.
     */
    private void setupPlayer(MediaPlayer mp) {
        mp.setLooping(true);
        mp.setOnInfoListener((mp1, what, extra) -> onVideoInfo(mp1, what, extra));
    }

    /**
     * Any other info event, such as buffering, brings the placeholder back over the video; only
     * the first-frame event returns true as handled.
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        // 3: first video frame rendered, so the placeholder can be hidden
        if (what == 3) {
            videoView.setAlpha(1.0f);
            thumbPlaceholder.setVisibility(View.GONE);
            return true;
        } else {
            thumbPlaceholder.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Pauses playback and shows the placeholder again, so a still frame covers the video while
     * away; errors here are swallowed.
     */
    public void onPause() {
        super.onPause();

        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Exception ex) {

        }

        try {
            if (thumbPlaceholder != null) {
                thumbPlaceholder.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels any pending download by tag; the file is requested again the next time loadCuration
     * finds it missing.
     */
    public void onStop() {
        EditorManager.getInstance().cancelRequests(requestTag);
        super.onStop();
    }

    /**
     * Drops the EventBus subscriptions so a late download no longer reaches this fragment, and
     * releases the Glide load on the placeholder.
     */
    public void onDestroy() {
        disposables.clear();

        if (thumbPlaceholder != null) {
            GlideApp.with(this).clear(thumbPlaceholder);
        }

        super.onDestroy();
    }

    /**
     * Runs the pre- and post-enter hooks back to back, with no animation in between.
     */
    protected void enterAnim(AnimatorListenerAdapter endListener) {
        onPreEnterAnim();
        onPostEnterAnim();
    }

    private HomeCurationFragment setListener(HomeCurationFragment.Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * True for the names bundled with the app; curation must be non-null when this is called.
     */
    private boolean isKnownCuration() {
        return curation.getFileName().equals("main_filter_download_1.mp4") ||
                curation.getFileName().equals("main_filter_download_2.mp4") ||
                curation.getFileName().equals("main_whitening.mp4") ||
                curation.getFileName().equals("main_breast.mp4") ||
                curation.getFileName().equals("main_male_abs.mp4") ||
                curation.getFileName().equals("main_tanning.mp4") ||
                curation.getFileName().equals("main_tanning_white.mp4") ||
                curation.getFileName().equals("main_filter_download_3.mp4");
    }

    /**
     * The no-argument call is made when no curation is set; otherwise the item's naviCode is
     * passed.
     */
    public interface Listener {
        void onCurationClick();

        void onCurationClick(String naviCode);
    }

    /**
     * Event posted on the EventBus that carries a finished download's bytes and the name to cache
     * them under.
     */
    private class DownloadedFile {
        private final byte[] data;
        private final String fileName;

        public DownloadedFile(byte[] data, String fileName) {
            this.data = data;
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * Immutable item built by parseCuration from the stored JSON keys fileName, title, subTitle
     * and naviCode, or by showDefaultCuration.
     */
    class CurationItem {
        private final String fileName;
        private final String title;
        private final String subTitle;
        private final String naviCode;

        public CurationItem(String fileName, String title, String subTitle, String naviCode) {
            this.fileName = fileName;
            this.title = title;
            this.subTitle = subTitle;
            this.naviCode = naviCode;
        }

        public String getFileName() {
            return fileName;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getNaviCode() {
            return naviCode;
        }
    }
}
