/*
 * Displays filter, split and store rows from a list the callback supplies, and tracks one selected
 * position. refreshItems pushes callback.items into a LiveData observed with the given lifecycle
 * owner, and the observer hands each list to submitList. Attaching to a RecyclerView triggers the
 * first refresh. The view type is the layout resource id itself, so onCreateViewHolder inflates
 * viewType directly and picks the holder from it. Clicks and selection changes go back through
 * FilterAdapterCallback, while selectPosition and setSelectedPositionSilently keep
 * selectedPosition and each item's selected flag in step.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.elvaren.base.ui.ScaleConstraintLayout
import com.bridato.makeup.plus.camera.photo.editor.R

class FilterAdapter(
    lifecycleOwner: LifecycleOwner,
    var selectedPosition: Int,
    val callback: FilterAdapterCallback,
) : ListAdapter<FilterItem, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<FilterItem>() {
        /**
         * Items match by itemType alone, so two filters with the same id count as the same row;
         * the split and store rows use fixed negative types.
         */
        override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean = oldItem.itemType == newItem.itemType

        /**
         * Contents never compare equal, so after each submitList every matched row is rebound
         * rather than kept.
         */
        override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean = false
    }
) {

    // Holds the list last taken from callback.items; each setValue reaches the observer set up in
    // init, which passes it to submitList.
    private val itemsLiveData = MutableLiveData<ArrayList<FilterItem>>()

    fun refreshItems() {
        // setValue must be called on the main thread.
        itemsLiveData.setValue(callback.items)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The first refresh happens here, so the list is not loaded before a RecyclerView exists.
        refreshItems()
    }

    init {
        // The observer is bound to lifecycleOwner, so lists only arrive while that owner is at
        // least started, and the observation ends when the owner is destroyed.
        itemsLiveData.observe(lifecycleOwner, object : Observer<ArrayList<FilterItem>> {
            override fun onChanged(items: ArrayList<FilterItem>) {
                items?.let {
                    submitList(it)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id from getItemViewType, so each branch inflates it as is; any type
        // other than split or store gets a FilterViewHolder.
        return when (viewType) {
            R.layout.item_filter_split -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(viewType, parent, false)
                SplitViewHolder(view)
            }
            R.layout.item_filter_store -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(viewType, parent, false)
                StoreViewHolder(view)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(viewType, parent, false)
                FilterViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is FilterItem.ItemStore -> R.layout.item_filter_store
            is FilterItem.ItemSplit -> R.layout.item_filter_split
            else -> R.layout.item_filter_filter
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterViewHolder) {
            // The cast holds because the sealed type's only other subclass, ItemFilter, is the
            // only one that maps to item_filter_filter, the layout that yields FilterViewHolder.
            val filter = getItem(position) as FilterItem.ItemFilter
            // selectedPosition is passed in, and bind shows the selection marker when it equals
            // the holder's layoutPosition.
            holder.bind(getItem(position), selectedPosition)
            holder.filterButton.setOnClickListener {
                // The second argument is true when the tapped row is already the selected one;
                // position is the value captured at bind time.
                callback.onFilterClicked(filter, selectedPosition == position)
            }
            holder.filterButton.setOnLongClickListener {
                // The callback's Boolean tells the view whether the long click was consumed.
                callback.onFilterLongClicked(filter.itemType)
            }
        } else if (holder is StoreViewHolder) {
            holder.storeButton.setOnClickListener {
                callback.onStoreClicked()
            }
        }
    }

    // Gives the pack index of a filter row, 99 for a locked filter, and -1 for split or store
    // rows.
    fun getFilterIndex(position: Int): Int {
        val item = getItem(position)
        if (item is FilterItem.ItemFilter) {
            return if (item.isLocked) 99 else item.index
        }

        return -1
    }

    // Scans the rows in order and returns the first unlocked filter whose pack index equals
    // filterIndex, or -1; locked rows never match.
    fun findPositionOfIndex(filterIndex: Int): Int {
        repeat(itemCount) { position ->
            val item = getItem(position)
            if (item is FilterItem.ItemFilter && !item.isLocked && item.index == filterIndex) return position
        }

        return -1
    }

    // Moves the selection and updates the selected flags without notifying the RecyclerView, so no
    // row is redrawn; an out-of-range position does nothing.
    fun setSelectedPositionSilently(position: Int) {
        val lastIndex = itemCount - 1
        if (position in 0..lastIndex) {
            val last = selectedPosition
            selectedPosition = position
            updateSelection(last, position, notify = false)
        }
    }

    fun selectPosition(position: Int, applyFilter: Boolean) {
        val lastIndex = itemCount - 1
        if (position in 0..lastIndex) {
            val last = selectedPosition
            selectedPosition = position
            updateSelection(last, position, notify = true)
            // The value passed as filterIndex is the adapter position, not the pack index from
            // getFilterIndex.
            callback.onFilterSelected(
                filterIndex = position,
                applyFilter = applyFilter
            )
        }
    }

    // An out-of-range before is skipped; now must be in range, or getItem throws.
    private fun updateSelection(before: Int, now: Int, notify: Boolean) {
        // For example, when the selection goes from -1 to 3, only row 3 is marked and, when notify
        // is set, only row 3 is redrawn.
        val beforeValid = before in 0 until itemCount
        if (beforeValid) getItem(before).selected = false
        getItem(now).selected = true

        if (notify) {
            if (beforeValid) notifyItemChanged(before)
            notifyItemChanged(now)
        }
    }

    private class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val btnFilter = itemView.findViewById<ScaleConstraintLayout>(R.id.btn_filter)
        private val tvFilter = itemView.findViewById<TextView>(R.id.tv_filter)
        private val ivFavor = itemView.findViewById<ImageView>(R.id.iv_favor)
        private val ivSel = itemView.findViewById<ImageView>(R.id.iv_sel)
        private val ivFilter = itemView.findViewById<ImageView>(R.id.iv_filter)

        val filterButton: ScaleConstraintLayout
            get() = btnFilter

        fun bind(filterItem: FilterItem, position: Int) {
            if (filterItem is FilterItem.ItemFilter) {
                // The thumbnail skips the memory cache and keeps only the transformed result on
                // disk; clearOnDetach cancels the load when the view leaves the window, and
                // waitForLayout defers sizing until layout.
                Glide.with(itemView.context)
                    .load(filterItem.getThumbResId(itemView.context))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter())
                    .into(ivFilter).clearOnDetach().waitForLayout()
                tvFilter.text = filterItem.name
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                ivSel.setBackgroundColor(Color.parseColor(filterItem.color))
                tvFilter.setBackgroundColor(Color.parseColor(filterItem.color))
                if (filterItem.isFavorite) {
                    ivFavor.visibility = View.VISIBLE
                } else {
                    ivFavor.visibility = View.GONE
                }
                // Here position is the selected position passed in, not this row's own position.
                if (layoutPosition == position) {
                    ivSel.visibility = View.VISIBLE
                } else {
                    ivSel.visibility = View.GONE
                }
            }
        }
    }

    private class SplitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val btnStore = itemView.findViewById<ScaleConstraintLayout>(R.id.btn_store)

        val storeButton: ScaleConstraintLayout
            get() = btnStore
    }

    // Supplies the list for refreshItems and receives row clicks and selection changes.
    interface FilterAdapterCallback {
        val items: ArrayList<FilterItem>
        fun onFilterClicked(item: FilterItem.ItemFilter, selected: Boolean)
        fun onFilterLongClicked(itemType: Int): Boolean
        fun onStoreClicked()
        fun onFilterSelected(filterIndex: Int, applyFilter: Boolean)
    }
}
