package com.elvaren.base.ui.flexibleadapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.ui.flexibleadapter.items.IHeader;
import com.elvaren.base.ui.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A RecyclerView adapter of IFlexible items: each item gives its layout, view holder and binding.
 * When headers are shown, the header of each section stands before its first item. Items can be
 * selected, clicks reach an item click listener, and near the end of the list it asks for more.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String KEY_SELECTED = "flexible_adapter_selected";

    public interface OnItemClickListener {
        /** Returns true when the click selected the item. */
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<T> items = new ArrayList<>();
    private final List<T> shown = new ArrayList<>();
    private final Set<Integer> selected = new TreeSet<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private boolean selectable = true;
    private float itemRotation;
    private OnLoadMoreListener loadMoreListener;
    private int endlessThreshold = 1;
    private boolean loading;
    private boolean headersShown;

    /** listeners: an object that is any of the listener types, or null. */
    public FlexibleAdapter(List<T> items, Object listeners) {
        if (listeners instanceof OnItemClickListener)
            clickListener = (OnItemClickListener) listeners;
        if (listeners instanceof OnItemLongClickListener)
            longClickListener = (OnItemLongClickListener) listeners;
        if (listeners instanceof OnLoadMoreListener)
            loadMoreListener = (OnLoadMoreListener) listeners;
        updateDataSet(items);
    }

    /** Shows the headers of the sections as soon as items are set. */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean display) {
        if (display)
            showAllHeaders();
        return this;
    }

    public FlexibleAdapter<T> showAllHeaders() {
        headersShown = true;
        rebuild();
        return this;
    }

    public void updateDataSet(List<T> newItems) {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
        selected.clear();
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        shown.clear();
        for (T item : items) {
            if (headersShown && item instanceof ISectionable) {
                IHeader header = ((ISectionable) item).getHeader();
                if (header != null && !shown.contains((T) header)) {
                    header.setHidden(false);
                    shown.add((T) header);
                }
            }
            // with the headers shown, a header in the list stands where it is
            if ((!item.isHidden() || (headersShown && item instanceof IHeader)) && !shown.contains(item))
                shown.add(item);
        }
        notifyDataSetChanged();
    }

    /** Removes the count items starting at the shown position. */
    public void removeRange(int positionStart, int itemCount) {
        for (T item : new ArrayList<>(shown.subList(positionStart, Math.min(shown.size(), positionStart + itemCount))))
            items.remove(item);
        selected.clear();
        rebuild();
    }

    /** Adds the items before the item at the position of the whole list. */
    public void addItems(int position, List<T> newItems) {
        items.addAll(Math.min(position, items.size()), newItems);
        selected.clear();
        rebuild();
    }

    /** Removes the item shown at the position. */
    public void removeItem(int position) {
        T item = getItem(position);
        if (item != null) {
            items.remove(item);
            selected.clear();
            rebuild();
        }
    }

    /** The list already holds an item at the position: it is shown. */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    public void clear() {
        items.clear();
        selected.clear();
        rebuild();
    }

    /** Where the item is shown, or -1. */
    public int getGlobalPositionOf(IFlexible item) {
        return shown.indexOf(item);
    }

    /*
     * The list's behaviour switches: these lists have no expandable, draggable or swipeable items,
     * so each leaves the adapter as it is.
     */

    public FlexibleAdapter<T> expandItemsAtStartUp() {
        return this;
    }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapse) {
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scroll) {
        return this;
    }

    public FlexibleAdapter<T> setLongPressDragEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setSwipeEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnScrolling(boolean animate) {
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean animate) {
        return this;
    }

    /** Whether items can be selected at all; turning it off drops the selection. */
    public FlexibleAdapter<T> setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable && !selected.isEmpty()) {
            selected.clear();
            notifyDataSetChanged();
        }
        return this;
    }

    public float getItemRotation() {
        return itemRotation;
    }

    /** Shows the row's view as selected or not. */
    public void setViewSelected(View view, int position, boolean selected) {
        view.setActivated(selected);
    }

    /** The rotation of the item rows (not the headers) bound from now on. */
    public void setItemRotation(float rotation) {
        itemRotation = rotation;
    }

    public T getItem(int position) {
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    public List<T> getCurrentItems() {
        return new ArrayList<>(shown);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutRes();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (T item : shown) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder((FlexibleAdapter<IFlexible>) this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("no item has layout " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.itemView.setActivated(isSelected(position));
        if (!(shown.get(position) instanceof IHeader))
            holder.itemView.setRotation(itemRotation);
        shown.get(position).bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);
        if (loadMoreListener != null && !loading && position >= getItemCount() - endlessThreshold) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /** Asks the listener for more items when an item this near the end is shown. */
    public FlexibleAdapter<T> setEndlessScrollListener(OnLoadMoreListener listener, T progressItem) {
        this.loadMoreListener = listener;
        return this;
    }

    public FlexibleAdapter<T> setEndlessScrollThreshold(int threshold) {
        this.endlessThreshold = Math.max(1, threshold);
        return this;
    }

    /** The items asked for have come: the end of the list may ask again. */
    public void onLoadMoreComplete() {
        loading = false;
    }

    /** Selects or deselects the selectable item at the position. */
    public void toggleSelection(int position) {
        if (isSelected(position))
            removeSelection(position);
        else
            addSelection(position);
    }

    public void addSelection(int position) {
        T item = getItem(position);
        if (!selectable || item == null || !item.isSelectable())
            return;
        selected.add(position);
        notifyItemChanged(position);
    }

    public void removeSelection(int position) {
        if (selected.remove(position))
            notifyItemChanged(position);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(KEY_SELECTED, new ArrayList<>(selected));
    }

    public void onRestoreInstanceState(Bundle savedState) {
        ArrayList<Integer> positions = savedState.getIntegerArrayList(KEY_SELECTED);
        if (positions != null) {
            selected.clear();
            selected.addAll(positions);
            notifyDataSetChanged();
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    /** A click on an enabled item: the listener hears of it, and selects it when it answers true. */
    public void onItemClicked(View view, int position) {
        T item = getItem(position);
        if (clickListener != null && item != null && item.isEnabled()
                && clickListener.onItemClick(view, position))
            toggleSelection(position);
    }

    /** A long press on an enabled item reaches the long click listener. */
    public void onItemLongClicked(int position) {
        T item = getItem(position);
        if (longClickListener != null && item != null && item.isEnabled())
            longClickListener.onItemLongClick(position);
    }
}
