package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridato.makeup.plus.camera.photo.editor.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The overlay list of the abs/chest tool: position 0 is "no overlay", position p the item p - 1.
 * The second half of the list is locked until the preference "<type>lock<p>" says false (written
 * when the download-with-ad panel finishes); a locked item asks to be downloaded instead of being
 * chosen. Tapping the chosen item again opens its edit panel.
 */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.ThumbHolder> {

    public interface Callback {
        /** Whether the item at the position may be chosen now. */
        boolean onThumbSelected(int position);

        void dismissIfNotReadyOnView();

        void downloadItem(int position);
    }

    private final List<AbsItem> items;
    private final String typeName;
    private final Callback callback;
    private final SharedPreferences prefs;
    private int selected;

    public BeautyAdapter(Context context, List<AbsItem> items, String typeName, Callback callback) {
        this.items = items;
        this.typeName = typeName;
        this.callback = callback;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLocked(int position) {
        return position > 0 && prefs.getBoolean(typeName + "lock" + position, position > items.size() / 2);
    }

    /** The item unlocked by its download; the preference has been written by the tool. */
    public void setUnlocked(int position) {
        if (isLocked(position))
            prefs.edit().putBoolean(typeName + "lock" + position, false).apply();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        if (position == 0) {
            // the first cell takes the overlay off, and says so
            holder.thumb.setImageResource(R.drawable.setting_watermark_off);
        } else {
            holder.thumb.setImageResource(items.get(position - 1).getThumbResource());
        }
        holder.lock.setVisibility(isLocked(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> onClick(holder.getAdapterPosition()));
    }

    private void onClick(int position) {
        if (isLocked(position)) {
            callback.downloadItem(position);
        } else if (position == selected && position > 0) {
            callback.dismissIfNotReadyOnView();
        } else if (callback.onThumbSelected(position)) {
            int before = selected;
            selected = position;
            notifyItemChanged(before);
            notifyItemChanged(position);
        }
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final View lock;

        ThumbHolder(Context context) {
            super(new FrameLayout(context));
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            FrameLayout frame = (FrameLayout) itemView;
            frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            thumb = new ImageView(context);
            frame.addView(thumb, new FrameLayout.LayoutParams(size, size));
            // a locked item is dimmed
            lock = new View(context);
            lock.setBackgroundColor(Color.argb(150, 0, 0, 0));
            frame.addView(lock, new FrameLayout.LayoutParams(size, size));
        }
    }
}
