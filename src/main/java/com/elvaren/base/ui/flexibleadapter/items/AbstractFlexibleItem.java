package com.elvaren.base.ui.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item that is enabled, shown and selectable until told otherwise; items are equal by content.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    private boolean enabled = true;
    private boolean hidden = false;
    private boolean selectable = true;

    @Override
    public abstract boolean equals(Object o);

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The item is not dragged or swiped in these lists; the flags are kept for its callers. */
    public void setDraggable(boolean draggable) {
    }

    public void setSwipeable(boolean swipeable) {
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
