package com.elvaren.base.ui.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A section header: hidden until the adapter shows headers, and not selectable.
 */
public abstract class AbstractHeaderItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> implements IHeader<VH> {

    public AbstractHeaderItem() {
        setHidden(true);
        setSelectable(false);
    }
}
