/*
 * RecyclerView adapter that draws each album folder as a row with a Glide-loaded cover, a name and
 * an optional count. Each holder sends taps on its ripple background to OnFolderActionListener,
 * looking up the folder by the position stored in the view tag at bind time. A long press requests
 * removal and a plain click selects. The list object is shared with its owner, so an owner that
 * mutates it must notify the adapter. Each inflated row is kept through a weak reference, so
 * releaseImages can recycle the rows and clear Glide's memory cache.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.ui.RippleImageView;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.ViewUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.model.MenuItem;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private int activeColor;
    private int inactiveColor;
    private String selectedFolder;
    private boolean showCount;
    private ArrayList<MenuItem> folders;
    public OnFolderActionListener listener;
    private DisplayMetrics displayMetrics;
    private int itemWidth;
    private List<WeakReference<View>> cachedViews;
    private Context context;

    /**
     * The context must be an Activity; the cast below throws ClassCastException for any other
     * context.
     */
    public FolderAdapter(Context context, ArrayList<MenuItem> folders, String selectedFolder, boolean showCount) {
        this.context = context;
        this.showCount = showCount;
        this.folders = folders;
        this.selectedFolder = selectedFolder;
        activeColor = context.getResources().getColor(R.color.album_folder_color_active);
        inactiveColor = context.getResources().getColor(R.color.album_folder_color_inactive);
        displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width minus two spacings, split into four; for example, a width of 1080 with a
        // spacing of 12 gives (1080 - 24) / 4 = 264.
        itemWidth = (displayMetrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.image_folder_spacing) * 2) / 4;
        cachedViews = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, and it is the layout id itself, so createFolderHolder can
        // inflate viewType directly.
        return R.layout.folder_imageview;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        bindFolderHolder(holder, position);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public void bindFolderHolder(FolderViewHolder holder, int position) {
        // Rows are counter-rotated by rotationAngle, which defaults to 0.
        holder.rootView.setRotation(-rotationAngle);
        // The click listener reads this tag to find the folder, so it must be refreshed on every
        // bind of a recycled holder.
        holder.background.setTag(position);
        if (null != folders) {
            MenuItem folder = folders.get(position);
            // The folder's name is used as the image source, with a transparent placeholder while
            // loading.
            GlideApp.with(holder.itemView.getContext())
                    .load(folder.getName())
                    .apply(new RequestOptions().placeholder(R.drawable.transparent).centerCrop())
                    .transition(new DrawableTransitionOptions().transition(R.anim.fade_in))
                    .into(holder.image);
            holder.nameText.setText(folder.getDescription());
            // The type value is shown as the count, turned into text by string concatenation.
            holder.countText.setText(folder.getType() + "");
            holder.countText.setVisibility(showCount ? View.VISIBLE : View.GONE);

            // A row is highlighted when its description equals selectedFolder, so two folders with
            // the same description would both light up. Each branch sets both colors, because a
            // recycled holder keeps the colors of its previous row.
            if (null != selectedFolder) {
                if (folder.getDescription().equals(selectedFolder)) {
                    holder.nameText.setTextColor(activeColor);
                    holder.countText.setTextColor(activeColor);
                } else {
                    holder.nameText.setTextColor(inactiveColor);
                    holder.countText.setTextColor(inactiveColor);
                }
            } else {
                holder.nameText.setTextColor(inactiveColor);
                holder.countText.setTextColor(inactiveColor);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows.
        if (null == folders || folders.size() == 0) {
            return 0;
        }

        return folders.size();
    }

    /**
     * Replaces the list reference and redraws every row, since any row's highlight may have
     * changed.
     */
    public void updateFolders(ArrayList<MenuItem> folders, String selectedFolder) {
        this.folders = folders;
        this.selectedFolder = selectedFolder;
        notifyDataSetChanged();
    }

    public void releaseImages() {
        ViewUtil.recycleViews(cachedViews);
        GlideApp.get(context).clearMemory();
    }

    public void setListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView nameText;
        public TextView countText;
        public RippleImageView background;
        public View rootView;
        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Rows fill the width and have a fixed height of 80 dp, scaled by CameraLayoutManager.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CameraLayoutManager.getInstance2(context).dpIntToScaledPx(80)));
            background = (RippleImageView) itemView.findViewById(R.id.btn_background);
            background.setRippleColor(0xff77cdc9);
            background.setOnClickRippleListener(new OnClickRippleListener() {
                @Override
                public void onClickRipple(View parent) {
                    // The folder comes from the bound tag, while the listener also receives
                    // getAdapterPosition separately.
                    int idx = (int) parent.getTag();
                    if(parent instanceof RippleImageView) {
                        if(((RippleImageView)parent).isLongPressed()) {
                            if(listener != null) listener.onFolderRemoveRequested(getAdapterPosition(), folders.get(idx));
                        } else {
                            if(listener != null) listener.onFolderSelected(getAdapterPosition(), folders.get(idx));
                        }
                    }
                }
            });

            image = (ImageView) itemView.findViewById(R.id.image_view);
            nameText = itemView.findViewById(R.id.tv_folder);
            nameText.setTypeface(DeviceUtil.getTypeface(itemView.getContext()));
            countText = itemView.findViewById(R.id.tv_folder_count);
            countText.setTypeface(DeviceUtil.getTypeface(itemView.getContext()));

            // Weak references let discarded rows be collected; the list itself grows by one entry
            // for each holder created.
            cachedViews.add(new WeakReference<>(itemView));
        }



    }

    private int rotationAngle;

    public interface OnFolderActionListener {
        void onFolderSelected(int position, MenuItem item);

        void onFolderRemoveRequested(int position, MenuItem item);
    }

}
