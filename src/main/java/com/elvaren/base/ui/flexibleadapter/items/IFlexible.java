package com.elvaren.base.ui.flexibleadapter.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * An item of a FlexibleAdapter: its layout, its view holder and how it binds, and whether it is
 * enabled, hidden and selectable.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    int getLayoutRes();

    /** The holder of the item's view; an item overrides this form or the inflating one. */
    default VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        throw new UnsupportedOperationException("the item creates its holder from the inflater");
    }

    /** The holder of a newly inflated view of the item's layout. */
    default VH createViewHolder(FlexibleAdapter<IFlexible> adapter, LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);

    /** Drops what the item holds (listeners, pictures) when its list goes away. */
    default void release() {
    }
}
