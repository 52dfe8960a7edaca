package com.elvaren.base.ui.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item that heads a section of the list.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
