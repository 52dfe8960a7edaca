package com.elvaren.base.ui.flexibleadapter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

/**
 * The view holder of a FlexibleAdapter item: a click or a long press on its view reaches the
 * adapter's item click or long click listener with the item's position.
 */
public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    protected final FlexibleAdapter adapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /** stickyHeader: the holder of a header (headers here scroll with the list). */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(v -> adapter.onItemClicked(v, getAdapterPosition()));
        view.setOnLongClickListener(v -> {
            adapter.onItemLongClicked(getAdapterPosition());
            return true;
        });
    }

    public View getContentView() {
        return itemView;
    }

    public View getFrontView() {
        return itemView;
    }
}
