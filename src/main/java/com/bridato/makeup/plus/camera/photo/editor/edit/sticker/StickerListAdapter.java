/*
 * Drives a strip of sticker package tabs. Adapter position 0 is always the recent tab, and
 * position p ≥ 1 shows stickers.get(p - 1). Each sticker's subclass picks the tab layout, which
 * also serves as the view type: LocalSticker gives the package tab, PackSticker the lock tab and
 * ExpackSticker the unlock tab. A tab shows its "_icon" drawable when its adapter position equals
 * selectedPosition, and "_icon_b" otherwise. setSelectedPosition rebinds the old and new positions
 * so the two icons swap. Clicks report adapter positions, header included, through
 * OnStickerSelectListener.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.android.sticker.model.ExpackSticker;
import com.elvaren.android.sticker.model.LocalSticker;
import com.elvaren.android.sticker.model.PackSticker;
import com.elvaren.android.sticker.model.Sticker;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress.CandyCircleProgress;

import java.util.ArrayList;

/**
 * Adapter for the sticker package tabs, led by a recent-stickers tab.
 */
public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When null only the recent tab is shown.
     */
    private ArrayList<Sticker> stickers;
    private ArrayList<String> packageKeys;
    /**
     * An adapter position that counts the header; -1 means no tab is selected.
     */
    private int selectedPosition = -1;
    private OnStickerSelectListener listener;

    /**
     * Picks which recent-tab image is drawn, separate from selectedPosition, which sets that tab's
     * opacity.
     */
    private boolean recentSelected = false;

    /**
     * initialize
     *
     * @param stickers
     */
    public StickerListAdapter(ArrayList<Sticker> stickers, ArrayList<String> packageKeys) {
        this.stickers = stickers;
        this.packageKeys = packageKeys;
    }

    /**
     * Only replaces the list; the caller must notify the adapter so the tabs are rebuilt.
     */
    public void setStickers(ArrayList<Sticker> se) {
        stickers = se;
    }

    /**
     * Takes effect the next time position 0 is bound.
     */
    public void setRecentSelected(boolean value) {
        recentSelected = value;
    }


    @Override
    public int getItemViewType(int position) {

        // Position 0 is the recent tab whatever the list holds.
        if (position == 0) {

            return R.layout.line_sticker_recent;

        } else {

            // Subtracts the header, so position 3 reads stickers.get(2). The bounds and null
            // checks send a short list or a null entry to the -1 fallback.
            if (stickers != null && stickers.size() > position - getHeaderCount() && stickers.get(position - getHeaderCount()) != null) {
                if (stickers.get(position - getHeaderCount()) instanceof LocalSticker) {
                    return R.layout.line_sticker_package;
                } else if (stickers.get(position - getHeaderCount()) instanceof PackSticker) {
                    return R.layout.line_sticker_lock;
                } else if (stickers.get(position - getHeaderCount()) instanceof ExpackSticker) {
                    return R.layout.line_sticker_unlock;
                }
            }

        }

        // Also the result for any other Sticker subclass. -1 matches no branch in
        // onCreateViewHolder, which then returns null.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types are layout ids, so the matching one is inflated directly.
        if (viewType == R.layout.line_sticker_recent) {

            return new RecentViewHolder(View.inflate(parent.getContext(), viewType, null));

        } else if (viewType == R.layout.line_sticker_package) {

            return new StickerPackageViewHolder(View.inflate(parent.getContext(), viewType, null));

        } else if (viewType == R.layout.line_sticker_lock) {

            return new LockViewHolder(View.inflate(parent.getContext(), viewType, null));

        } else if (viewType == R.layout.line_sticker_unlock) {

            return new UnlockViewHolder(View.inflate(parent.getContext(), viewType, null));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch re-checks the list, because it may have been replaced since the view type
        // was chosen.
        if (holder.getItemViewType() == R.layout.line_sticker_package) {

            if (stickers != null && stickers.size() > position - getHeaderCount() && stickers.get(position - getHeaderCount()) != null) {

                if (stickers.get(position - getHeaderCount()) instanceof LocalSticker) {
                    ((StickerPackageViewHolder) holder).bindPackage((LocalSticker) stickers.get(position - getHeaderCount()), position - getHeaderCount());
                }

            }

        } else if (holder.getItemViewType() == R.layout.line_sticker_lock) {

            // The cast relies on getItemViewType returning the lock layout only for PackSticker
            // entries; the unlock branch relies on the same for ExpackSticker.
            if (stickers != null && stickers.size() > position - getHeaderCount() && stickers.get(position - getHeaderCount()) != null) {

                ((LockViewHolder) holder).bindLocked((PackSticker) stickers.get(position - getHeaderCount()), position - getHeaderCount());

            }
        } else if (holder.getItemViewType() == R.layout.line_sticker_unlock) {

            if (stickers != null && stickers.size() > position - getHeaderCount() && stickers.get(position - getHeaderCount()) != null) {

                ((UnlockViewHolder) holder).bindUnlocked((ExpackSticker) stickers.get(position - getHeaderCount()), position - getHeaderCount());

            }
        } else if (holder.getItemViewType() == R.layout.line_sticker_recent) {

            ((RecentViewHolder) holder).bindRecent(position);
        }
    }

    /**
     * Both positions are rebound, so the old tab switches back to "_icon_b" and the new one to
     * "_icon". For example, moving from 2 to 4 refreshes items 2 and 4.
     */
    public void setSelectedPosition(int position) {
        int beforePosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(beforePosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {

        if (stickers != null) {
            // Adds one for the recent-tab header.
            return stickers.size() + getHeaderCount();
        }

        return getHeaderCount();
    }

    public void setOnStickerSelectListener(OnStickerSelectListener l) {
        listener = l;
    }

    public interface OnStickerSelectListener {
        void onItemClick(String key, int index);

        void onPackageClick(Sticker sticker, int index);

        void onRecentClick(int index);
    }

    /**
     * Returns null when the key is null or the lookup throws. For an unknown name, getIdentifier
     * gives 0 and getDrawable(0) throws, so a missing icon leaves the ImageView empty.
     */
    private Drawable resolveDrawable(Context context, String key) {
        Drawable drawable = null;
        try {

            String packageName = context.getApplicationContext().getPackageName();
            if (key != null) {
                int id = context.getResources().getIdentifier(key, "drawable", packageName);
                drawable = context.getResources().getDrawable(id);
            }
        } catch (Exception e) {

            Logger.e("robin sticker e : " + e.toString());
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * View holder for a package tab whose stickers ship with the app.
     */
    public class StickerPackageViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;
        private int iconSize = 0;
        private CandyCircleProgress progressView;

        public StickerPackageViewHolder(View itemView) {
            super(itemView);
            // Width is the display width / 6.7 (161 px on a 1080 px display), and height fills the
            // strip.
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 6.7f), ViewGroup.LayoutParams.MATCH_PARENT));
            this.itemView = itemView;

            iconView = this.itemView.findViewById(R.id.iv_main);

            progressView = this.itemView.findViewById(R.id.pb_progress);
            // Stays visible until bindPackage has set the icon.
            progressView.setVisibility(View.VISIBLE);

            iconSize = (int) (AppSettings.displaySize.x / 10.5f);
        }

        public void bindPackage(final Sticker se, final int index) {

            try {
                // Turns the list index back into an adapter position (index 0 becomes 1) to
                // compare it with selectedPosition and to report it on click.
                int cIndex = index + getHeaderCount();

                Drawable drawable;

                if (cIndex == selectedPosition) {

                    // For example key "cute" gives "cute_icon" when selected and "cute_icon_b"
                    // otherwise.
                    drawable = resolveDrawable(itemView.getContext(), se.getKey() + "_icon");

                } else {

                    drawable = resolveDrawable(itemView.getContext(), se.getKey() + "_icon_b");

                }


                iconView.setImageDrawable(drawable);

                progressView.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            // Reports the sticker with its adapter position.
                            listener.onPackageClick(se, cIndex);
                        }
                    }
                });
            } catch (Exception e) {

                Logger.e("robin sticker e: " + se.getKey() + " / " + e.toString());
            }

        }

    }


    /**
     * View holder for a locked package tab.
     */
    public class LockViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;
        private ImageView badgeView;

        public LockViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 6.7f), ViewGroup.LayoutParams.MATCH_PARENT));
            this.itemView = itemView;

            iconView = this.itemView.findViewById(R.id.iv_main);
            badgeView = this.itemView.findViewById(R.id.iv_badge);

        }

        /**
         * Chooses the icon the same way as bindPackage, but the click reports the package name
         * through onItemClick instead of the sticker.
         */
        public void bindLocked(final PackSticker sticker, final int index) {

            try {
                int cIndex = index + getHeaderCount();

                Drawable drawable;

                if (cIndex == selectedPosition) {

                    drawable = resolveDrawable(itemView.getContext(), sticker.getKey() + "_icon");

                } else {

                    drawable = resolveDrawable(itemView.getContext(), sticker.getKey() + "_icon_b");

                }


                iconView.setImageDrawable(drawable);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onItemClick(sticker.getPackageName(), cIndex);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.e("robin sticker e: " + sticker.getKey() + " / " + e.toString());
            }

        }


    }

    /**
     * View holder for an unlocked package tab whose stickers come from another installed app.
     */
    public class UnlockViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;

        public UnlockViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 6.7f), ViewGroup.LayoutParams.MATCH_PARENT));
            this.itemView = itemView;

            iconView = this.itemView.findViewById(R.id.iv_main);

        }

        /**
         * Loads the icons from the other app's resources by that app's package name. If the
         * package is missing, the exception skips both the icon and the click listener and is only
         * logged.
         */
        public void bindUnlocked(final ExpackSticker sticker, final int index) {


            try {
                int cIndex = index + getHeaderCount();
                Resources resources = itemView.getContext().getPackageManager().getResourcesForApplication(sticker.getPackageName());

                Drawable drawable;

                if (cIndex == selectedPosition) {
                    // getIdentifier gives 0 for an unknown name, and getDrawable then throws into
                    // the catch.
                    drawable = resources.getDrawable(resources.getIdentifier(sticker.getKey() + "_icon", "drawable", sticker.getPackageName()));
                } else {
                    drawable = resources.getDrawable(resources.getIdentifier(sticker.getKey() + "_icon_b", "drawable", sticker.getPackageName()));
                }


                iconView.setImageDrawable(drawable);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onPackageClick(sticker, cIndex);
                        }
                    }
                });

            } catch (Exception e) {
                Logger.e("robin sticker error : " + sticker.getKey() + " / " + e.toString());
            }
        }

    }

    /**
     * View holder for the recent stickers tab.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;

        public RecentViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 6.7f), ViewGroup.LayoutParams.MATCH_PARENT));
            this.itemView = itemView;

            iconView = this.itemView.findViewById(R.id.iv_main);
            // Initial icon only; bindRecent replaces it.
            iconView.setImageDrawable(resolveDrawable(this.itemView.getContext(), "sticker_btn_recent"));

        }

        /**
         * index is the adapter position of the recent tab, which is 0.
         */
        public void bindRecent(final int index) {

            Drawable drawable;

            // recentSelected picks the "_b" image. Separately, the opacity below shows whether
            // position 0 is the selected tab: 1.0 when selected and 0.4 otherwise.
            if (recentSelected) {
                drawable = resolveDrawable(itemView.getContext(), "sticker_btn_recent_b");

            } else {
                drawable = resolveDrawable(itemView.getContext(), "sticker_btn_recent");
            }

            iconView.setAlpha(index == selectedPosition ? 1.0f : 0.4f);
            iconView.setImageDrawable(drawable);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onRecentClick(index);
                    }
                }
            });

        }


    }

    // The recent tab takes the first position.
    public int getHeaderCount() {
        // Every list-index conversion adds or subtracts this count, but getItemViewType tests
        // position 0 directly, so only the first position can act as the header.
        return 1;
    }
}
