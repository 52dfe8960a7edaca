/*
 * Grid cell for one photo or video in the album picker. Its path, dates, duration and selection
 * state are public fields filled by the owning code. durationMs chooses the cell type: any value
 * above -1 selects the video layout and VideoViewHolder, otherwise the image layout and
 * ImageViewHolder. getLayoutRes and createViewHolder branch on the same test. bindViewHolder
 * reapplies adapter selection and rotation, loads a square Glide thumbnail, shows the check mark
 * only in FragmentGridAlbum.selectionMode and formats video durations. An itemId of -1 marks a
 * placeholder that shows a spinner and no image.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractFlexibleItem;
import com.elvaren.base.ui.flexibleadapter.items.ISectionable;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateImageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress.CandyCircleProgress;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import java.util.List;

public class MediaItem extends AbstractFlexibleItem<FlexibleViewHolder> implements SelectableItem, ISectionable<FlexibleViewHolder, HeaderItem> {
    /**
     * Identity used by equals; -1 marks a placeholder cell that shows the loading spinner and
     * loads no image.
     */
    public int itemId = 0;
    private String label;
    public int sortOrder, index;

    public String filePath;
    public String caption;
    public String mimeType;
    public String bucketName;
    /**
     * Parsed with Long.parseLong for the Glide cache signature on every bind of a non-placeholder
     * item, so it must hold a numeric string there.
     */
    public String dateModified;
    public int thumbSize;
    public boolean showNewBadge = false;
    /**
     * Drives the check mark, which only appears while FragmentGridAlbum.selectionMode is on.
     */
    public boolean checked = false;
    public boolean visible;
    /**
     * -1 means an image. Any value of 0 or more makes this a video cell and is shown as its
     * duration.
     */
    public long durationMs = -1;

    public HeaderItem header;
    private int selectionIndex;

    public MediaItem(int itemId) {
        this.itemId = itemId;
    }

    public MediaItem(int itemId, HeaderItem header) {
        this(itemId);
        this.header = header;
    }

    @Override
    public boolean equals(Object inObject) {
        // Equality rests on itemId alone, so all placeholder items with itemId -1 are equal to
        // each other.
        if (inObject instanceof MediaItem) {
            MediaItem inItem = (MediaItem) inObject;

            return this.itemId == inItem.itemId;
        }
        return false;
    }

    @Override
    public HeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }


    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getSelectionIndex() {
        return selectionIndex;
    }

    @Override
    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    @Override
    public int getLayoutRes() {
        // Must stay in step with createViewHolder, which applies the same durationMs test when
        // picking the holder class.
        if (durationMs > -1) {
            return R.layout.select_album_video;
        }
        return R.layout.select_album_image;
    }

    final static class ImageViewHolder extends FlexibleViewHolder {
        public RotateImageView thumbnail;
        public RotateImageView checkMark;
        public ImageView newIcon;
        public CandyCircleProgress loadingProgress;
        public int thumbSize = 0;

        public ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            bindViews(view);
        }

        private void bindViews(View view) {
            // Three square cells per screen row with two spacings between them. For example, a
            // 1080 px screen and 6 px spacing give (1080 - 12) / 3 = 356 px.
            thumbSize = (AppSettings.screenSize.x - view.getContext().getResources().getDimensionPixelSize(R.dimen.image_image_spacing) * 2) / 3;
            // Replaces the inflated layout params with a plain square of thumbSize on each side.
            view.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
            view.setPadding(0, 0, 0, CameraLayoutManager.getInstance2(view.getContext()).dpIntToScaledPx(1));

            thumbnail = view.findViewById(R.id.image_view);

            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.width = thumbSize;
            params.height = thumbSize;
            // Caps the image at the cell size so it cannot grow past the square.
            thumbnail.setMaxHeight(thumbSize);
            thumbnail.setMaxWidth(thumbSize);
            newIcon = view.findViewById(R.id.iv_new);
            checkMark = view.findViewById(R.id.btn_checked);
            loadingProgress = view.findViewById(R.id.pb_loading);
        }
    }

    final static class VideoViewHolder extends FlexibleViewHolder {
        public RotateImageView thumbnail;
        public RotateImageView checkMark;
        public TextView durationView;
        public ImageView playIcon;
        public ImageView newIcon;
        public CandyCircleProgress loadingProgress;
        public int thumbSize = 0;
        public Context context;

        public VideoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            bindViews(view);
        }

        private void bindViews(View view) {
            context = view.getContext();
            // Same three-column square size as ImageViewHolder, so image and video cells line up
            // in the grid.
            thumbSize = (AppSettings.screenSize.x - context.getResources().getDimensionPixelSize(R.dimen.image_image_spacing) * 2) / 3;
            view.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
            view.setPadding(0, 0, 0, CameraLayoutManager.getInstance2(view.getContext()).dpIntToScaledPx(1));

            thumbnail = view.findViewById(R.id.image_view);

            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.width = thumbSize;
            params.height = thumbSize;
            thumbnail.setMaxHeight(thumbSize);
            thumbnail.setMaxWidth(thumbSize);
            newIcon = view.findViewById(R.id.iv_new);
            checkMark = view.findViewById(R.id.btn_checked);
            playIcon = view.findViewById(R.id.iv_video_play);
            loadingProgress = view.findViewById(R.id.pb_loading);

            durationView = view.findViewById(R.id.tv_video_duration);
            durationView.setTypeface(DeviceUtil.getTypeface(view.getContext()));
            // Stays hidden until bindViewHolder sets the duration text.
            durationView.setVisibility(View.INVISIBLE);

            CameraLayoutManager.getInstance2(view.getContext()).setScaledTextSize(durationView, R.dimen.album_grid_content_font_size);
        }

    }


    @Override
    public FlexibleViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        if (durationMs > -1) {
            return new VideoViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
        }
        return new ImageViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // Mirrors the adapter's own selection state onto the recycled view for this position.
        if (adapter.isSelected(position)) {
            adapter.setViewSelected(holder.itemView, position, true);
        } else {
            adapter.setViewSelected(holder.itemView, position, false);
        }
        holder.itemView.setRotation(adapter.getItemRotation());

        RotateImageView thumbnail;
        RotateImageView checkMark;
        int thumbSize;
        boolean isVideo = holder instanceof VideoViewHolder;
        if (isVideo) {
            VideoViewHolder viewHolder = ((VideoViewHolder) holder);
            thumbSize = ((VideoViewHolder) holder).thumbSize;
            thumbnail = ((VideoViewHolder) holder).thumbnail;
            checkMark = ((VideoViewHolder) holder).checkMark;
            if (showNewBadge) {
                ((VideoViewHolder) holder).newIcon.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).newIcon.setVisibility(View.GONE);

            }

            // Placeholders show the spinner; real items hide it, which resets a recycled holder.
            if (itemId == -1)
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
            else viewHolder.loadingProgress.setVisibility(View.GONE);
        } else {
            ImageViewHolder viewHolder = ((ImageViewHolder) holder);
            thumbSize = ((ImageViewHolder) holder).thumbSize;
            thumbnail = ((ImageViewHolder) holder).thumbnail;
            checkMark = ((ImageViewHolder) holder).checkMark;

            if (showNewBadge) {
                ((ImageViewHolder) holder).newIcon.setVisibility(View.VISIBLE);
            } else {
                ((ImageViewHolder) holder).newIcon.setVisibility(View.GONE);
            }

            if (itemId == -1)
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
            else viewHolder.loadingProgress.setVisibility(View.GONE);
        }

        if (itemId != -1) {
            // Clearing first cancels any pending load on this recycled ImageView, so an older
            // request cannot finish into the wrong cell.
            GlideApp.with(holder.itemView.getContext())
                    .clear(thumbnail);
            // The request skips the memory cache and keeps the transformed thumbnail on disk. The
            // signature comes from dateModified, so a changed file gets a new cache entry. The
            // image is sized to thumbSize and center-cropped. A null or non-numeric dateModified
            // makes Long.parseLong throw NumberFormatException here.
            GlideApp.with(holder.itemView.getContext())
                    .load("file://" + getFilePath())
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .signature(new MediaStoreSignature(null, Long.parseLong(dateModified), 0))
                            .placeholder(R.drawable.transparent)
                            .override(thumbSize, thumbSize)
                            .centerCrop())
                    .transition(new DrawableTransitionOptions().transition(R.anim.fade_in))
                    .into(thumbnail);
        } else {
            GlideApp.with(holder.itemView.getContext())
                    .clear(thumbnail);
            // Removes any bitmap left from the holder's previous item.
            thumbnail.setImageBitmap(null);
        }

        if (checkMark != null) {
            // The check mark shows only when selection mode is on and this item is checked; every
            // other case hides it with INVISIBLE, keeping its space.
            if (FragmentGridAlbum.selectionMode) {
                if (checked) {
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.INVISIBLE);
                }
            } else {
                checkMark.setVisibility(View.INVISIBLE);
            }
        }

        if (durationMs > -1) {
            // The holder type is checked as well as durationMs, so the video-only views are only
            // touched on a VideoViewHolder.
            if (isVideo) {
                VideoViewHolder viewHolder = ((VideoViewHolder) holder);
                viewHolder.playIcon.setVisibility(View.VISIBLE);

                // Splits the value by 3600 for hours and by 60 for minutes, with the remainder as
                // seconds. For example, 3725 gives 1 h, 125 left, 2 min and 5 s, shown as
                // 01:02:05. A value of 125 has no hours and shows 02:05.
                long d = durationMs / (60 * 60);
                long leftSeconds = durationMs - d * (3600);
                long m = leftSeconds / 60;
                long s = durationMs - (d * (3600) + m * 60);

                if (d == 0) {
                    viewHolder.durationView.setText(String.format("%02d:%02d", m, s));
                } else {
                    viewHolder.durationView.setText(String.format("%02d:%02d:%02d", d, m, s));
                }
                viewHolder.durationView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isSelectable() {
        // Reports the item as not selectable, even though selection state is still applied to the
        // view in bindViewHolder.
        return false;
    }

    /**
     * Package-private so MediaClickHandler can read it; clicks are ignored while it is null.
     */
    MediaClickListener listener;

    public void setListener(MediaClickListener listener) {
        this.listener = listener;
    }

    public interface MediaClickListener {
        void onMediaClick(int position);
    }

}
