package com.elvaren.base.ui.flexibleadapter.items;

import android.view.View;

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

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);
}
