package com.elvaren.base.ui.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A section header: hidden until the adapter shows headers, not selectable, and not an item of
 * the content (not enabled), so lists of the content's items leave it out.
 */
public abstract class AbstractHeaderItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> implements IHeader<VH> {

    public AbstractHeaderItem() {
        setHidden(true);
        setSelectable(false);
        setEnabled(false);
    }
}
