/*
 * Feeds a RecyclerView with ratio buttons, a divider and collage icons. In full-screen mode three
 * ratio buttons (full, 4x3, 1x1) come before the divider; otherwise there are two (4x3, 1x1).
 * Collage rows come from the shared AppSettings.filterItems list and are left out, together with
 * the divider, when that list is null or the mode excludes collages. One selected position, shared
 * by ratio buttons and collages, is kept as an adapter position. A click updates it through
 * select, which redraws the old and new rows, and then notifies the listener.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;

public class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Collage icon size in dp, turned into collageSizePx by the constructor.
     */
    private final int collageSize = 52;

    /**
     * Spacing in dp placed before the first collage and after the last one, turned into spacingPx.
     */
    private final int collageSpacing = 13;

    private boolean fullScreen = true;

    private int collageSizePx;

    private int spacingPx;

    /**
     * Both hold adapter positions rather than collage indices; -1 means nothing has been selected
     * yet.
     */
    private int previousSelected = -1;

    private int selected = -1;

    private RatioSelectListener listener;

    /**
     * Defaults to showing collages; setCollageMode changes it and reloads the whole list, because
     * the item count depends on it.
     */
    private CollageMode collageMode = CollageMode.includeCollage;

    public enum CollageMode {
        excludeCollage, includeCollage,
    }

    public RatioAdapter(Context context, boolean fullScreen) {

        collageSizePx = CameraLayoutManager.getInstance2(context).dpToPx(collageSize);
        spacingPx = CameraLayoutManager.getInstance2(context).dpToPx(collageSpacing);

        this.fullScreen = fullScreen;
    }

    /**
     * The layout resource id serves as the view type, and onCreateViewHolder picks the holder by
     * comparing it with the layouts. Example: in full screen, position 3 is the divider and 4 the
     * first collage; otherwise position 2 is the divider and 3 the first collage.
     */
    @Override
    public int getItemViewType(int position) {
        if (fullScreen) {

            if (position == 0) {
                return R.layout.line_ratio;
            } else if (position == 1) {
                return R.layout.line_ratio;
            } else if (position == 2) {
                return R.layout.line_ratio;
            } else if (position == 3) {
                return R.layout.line_divider;
            } else {
                return R.layout.line_collage;
            }

        } else {
            if (position == 0) {
                return R.layout.line_ratio;
            } else if (position == 1) {
                return R.layout.line_ratio;
            } else if (position == 2) {
                return R.layout.line_divider;
            } else {
                return R.layout.line_collage;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == R.layout.line_ratio) {
            return new RatioViewHolder(View.inflate(parent.getContext(), viewType, null));
        } else if (viewType == R.layout.line_divider) {
            return new DividerViewHolder(View.inflate(parent.getContext(), viewType, null));
        } else if (viewType == R.layout.line_collage) {
            return new CollageViewHolder(View.inflate(parent.getContext(), viewType, null));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == R.layout.line_ratio) {

            if (position == 0) {

                if (fullScreen) {
                    ((RatioViewHolder) holder).ratioIcon.setImageResource(R.drawable.camera_btn_ratio_full);
                } else {
                    ((RatioViewHolder) holder).ratioIcon.setImageResource(R.drawable.camera_btn_ratio_3x4);
                }

                ((RatioViewHolder) holder).ratioIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        select(0);

                        // Position 0 stands for the full ratio in full-screen mode and for 4x3
                        // otherwise, matching the icon set above; position 1 shifts the same way.
                        if (listener != null) {
                            if (fullScreen) {
                                listener.onRatioSelected(PictureRatio.PIC_FULL);
                            } else {
                                listener.onRatioSelected(PictureRatio.PIC_4X3);
                            }
                        }

                    }
                });

            } else if (position == 1) {

                if (fullScreen) {
                    ((RatioViewHolder) holder).ratioIcon.setImageResource(R.drawable.camera_btn_ratio_3x4);
                } else {
                    ((RatioViewHolder) holder).ratioIcon.setImageResource(R.drawable.camera_btn_ratio_1x1);
                }

                ((RatioViewHolder) holder).ratioIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        select(1);

                        if (listener != null) {
                            if (fullScreen) {
                                listener.onRatioSelected(PictureRatio.PIC_4X3);
                            } else {
                                listener.onRatioSelected(PictureRatio.PIC_1X1);
                            }
                        }

                    }
                });
            } else if (position == 2) {

                // Only the full-screen layout has a third ratio button.
                if (fullScreen == false) {
                    return;
                }

                ((RatioViewHolder) holder).ratioIcon.setImageResource(R.drawable.camera_btn_ratio_1x1_w);
                ((RatioViewHolder) holder).ratioIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        select(2);

                        if (listener != null) {
                            listener.onRatioSelected(PictureRatio.PIC_1X1);
                        }

                    }
                });
            }

            // The selected ratio button is drawn opaque, the others at 40% alpha.
            if (selected == position) {
                ((RatioViewHolder) holder).ratioIcon.setAlpha(1.0f);
            } else {
                ((RatioViewHolder) holder).ratioIcon.setAlpha(0.4f);
            }

        } else if (holder.getItemViewType() == R.layout.line_collage) {

            // collage items follow the ratio buttons and the divider
            int index = fullScreen ? position - 4 : position - 3;
            // Example: full screen with five collages gives positions 4 to 8, mapped to indices 0
            // to 4; an index outside the list leaves the row as it was.
            if (AppSettings.filterItems == null || index < 0 || index >= AppSettings.filterItems.size()) {
                return;
            }

            // With a single collage the first-collage branch applies, so it gets leading spacing
            // only.
            RegionInfo item = AppSettings.filterItems.get(index);

            // The first collage gets leading spacing, the last item gets trailing spacing, and all
            // others get none.
            if (index == 0) {
                ((CollageViewHolder) holder).iconView.setCollague(item, collageSizePx, spacingPx, 0);
            } else if (position == getItemCount() - 1) {
                ((CollageViewHolder) holder).iconView.setCollague(item, collageSizePx, 0, spacingPx);
            } else {
                ((CollageViewHolder) holder).iconView.setCollague(item, collageSizePx, 0, 0);
            }

            // A collage is highlighted only when it sits at the selected position and its columns
            // value is above -1.
            if (position == selected && item.columns > -1) {
                ((CollageViewHolder) holder).iconView.setSelect(true);
            } else {
                ((CollageViewHolder) holder).iconView.setSelect(false);
            }
        }

    }

    @Override
    public int getItemCount() {

        // Example: full screen with five collages gives 5 + 4 = 9 rows; with collages excluded it
        // gives 4 - 1 = 3, the ratio buttons alone.
        int COUNT = fullScreen ? 4 : 3;

        // without collages the divider is left out as well
        if (AppSettings.filterItems == null || collageMode == CollageMode.excludeCollage) {
            return COUNT - 1;
        }
        return AppSettings.filterItems.size() + COUNT;
    }

    /**
     * Same as the leading rows counted in getItemCount, ratio buttons plus the divider, which is
     * also the position of the first collage.
     */
    public int getRatioCount() {
        return fullScreen ? 4 : 3;
    }

    public void setListener(RatioSelectListener listener) {
        this.listener = listener;
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView ratioIcon;

        public RatioViewHolder(View v) {
            super(v);

            // Example: a 1080-pixel-wide screen gives ratio buttons 154 pixels wide; the divider
            // below takes a ninth, 120 pixels.
            int width = AppSettings.screenSize.x / 7;
            v.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

            ratioIcon = v.findViewById(R.id.iv_ratio);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View v) {
            super(v);

            int width = AppSettings.screenSize.x / 9;
            v.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        }
    }

    public class CollageViewHolder extends RecyclerView.ViewHolder {

        private CollagueIconView iconView;

        public CollageViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.img_collage);
            iconView.enableShadow(false);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    select(CollageViewHolder.this.getAdapterPosition());

                    if (listener != null) {
                        // The listener gets the adapter position, not the index into filterItems,
                        // and always PIC_4X3 as the ratio.
                        listener.onCollageSelected(PictureRatio.PIC_4X3, CollageViewHolder.this.getAdapterPosition());
                    }

                }
            });
        }
    }

    /**
     * Rebinding the old and the new row redraws their alpha or highlight from the updated selected
     * value.
     */
    public void select(int position) {
        previousSelected = selected;
        selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(position);
    }

    public void setCollageMode(CollageMode mode) {
        collageMode = mode;
        notifyDataSetChanged();

    }

    public interface RatioSelectListener {
        boolean onRatioSelected(PictureRatio ratio);

        void onCollageSelected(PictureRatio ratio, int collageModeId);

    }

}
