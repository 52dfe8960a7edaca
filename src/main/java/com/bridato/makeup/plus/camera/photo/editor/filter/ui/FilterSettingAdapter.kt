/*
 * Lists filters grouped under pack headers. The user can tap one filter to make it the current row
 * and tick each filter's check mark. On attach the adapter pulls its items from the listener into
 * a LiveData, whose observer, registered at construction, submits them to the ListAdapter. Each
 * row's layout resource id doubles as its view type, so onCreateViewHolder inflates it directly
 * and picks the holder class from it. Tapping a filter row moves the highlight and reports the
 * FilterItem to the listener. Toggling the check mark only flips the item's selected flag, which
 * FilterSettingFilter.isChanged later compares with the filter's visibility.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bridato.makeup.plus.camera.photo.editor.R
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingItem.FilterSettingFilter
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingItem.FilterSettingHeader

class FilterSettingAdapter(lifecycleOwner: LifecycleOwner, val callback: FilterSettingListener) :
    ListAdapter<FilterSettingItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<FilterSettingItem>() {
        override fun areItemsTheSame(oldItem: FilterSettingItem, newItem: FilterSettingItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Returning false forces every id-matched row to rebind, so the selection mark and check
         * state are redrawn on each submitted list.
         */
        override fun areContentsTheSame(oldItem: FilterSettingItem, newItem: FilterSettingItem): Boolean {
            return false
        }

    }) {

    private val filtersLiveData = MutableLiveData<ArrayList<FilterSettingItem>>()
    // -1 means no row is highlighted until the first tap or setSelectedPosition call.
    private var selectedPosition = -1

    init {
        filtersLiveData.observe(lifecycleOwner, Observer { filters ->
            filters?.let {
                submitList(it)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_filter_setting_header -> HeaderViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(viewType, parent, false)
            )
            else -> FilterViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(viewType, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FilterViewHolder -> {
                val item = getItem(position)
                if (item is FilterSettingFilter) {
                    holder.bind(item, selectedPosition)

                    // The highlight moves before the callback runs, so the listener is called with
                    // the tapped row already marked.
                    holder.layout.setOnClickListener {
                        setSelectedPosition(position)
                        callback.onFilterClick(item.filter)
                    }
                }
            }
            is HeaderViewHolder -> {
                // getItemViewType maps only FilterSettingHeader to the header layout, so the item
                // bound to a HeaderViewHolder is always a header and the cast holds.
                holder.bind(getItem(position) as FilterSettingHeader)
            }
        }
    }


    // Only the old and new rows are redrawn; moving from row 3 to row 5 notifies rows 3 and 5.
    // Repeating the current position does nothing.
    fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            val previousSelectedPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(previousSelectedPosition)
            notifyItemChanged(selectedPosition)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is FilterSettingHeader -> R.layout.item_filter_setting_header
            else -> R.layout.item_filter_setting_filter
        }
    }


    // Items are fetched again each time the adapter is attached, replacing the LiveData value.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        filtersLiveData.value = callback.getFilters()
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The adapter attaches the row-tap listener to this view, which is why it is public.
         */
        val layout: ConstraintLayout = itemView.findViewById(R.id.layout_item)


        private val thumbView: ImageView = itemView.findViewById(R.id.iv_thumb)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val checkView: ImageView = itemView.findViewById(R.id.rb_filter)
        private val selectedMarkView: View = itemView.findViewById(R.id.view_sel)

        fun bind(item: FilterSettingFilter, selectedPosition: Int) {
            // Glide skips its memory cache but keeps the decoded resource on disk. clearOnDetach
            // clears the request when the view is detached, and waitForLayout makes Glide size the
            // image from the view's laid-out dimensions.
            Glide.with(itemView.context)
                .load(item.getThumbResId(itemView.context))
                .apply(
                    RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .fitCenter()
                )
                .into(thumbView)
                .clearOnDetach()
                .waitForLayout()



            nameView.text = item.getName()
            checkView.setImageResource(if (item.selected) R.drawable.setting_ic_check_on else R.drawable.setting_ic_check_off)

            // The selected row shows its mark view and an accent name color; all other rows hide
            // the mark and use a fixed gray.
            if (selectedPosition == adapterPosition) {
                selectedMarkView.visibility = View.VISIBLE
                nameView.setTextColor(Color.parseColor("#1ed8c5"))
            } else {
                selectedMarkView.visibility = View.GONE
                nameView.setTextColor(Color.parseColor("#454545"))
            }

            // The toggle updates only the item object and its icon, with no adapter notification
            // or callback. It survives rebinds because bind reads item.selected.
            checkView.setOnClickListener {
                item.selected = !item.selected
                checkView.setImageResource(if (item.selected) R.drawable.setting_ic_check_on else R.drawable.setting_ic_check_off)
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_pack_name)

        /**
         * The header text is resolved at bind time from a string resource whose name is titleKey.
         */
        fun bind(item: FilterSettingHeader) {
            val titleId = itemView.context.resources.getIdentifier(
                item.titleKey,
                "string",
                itemView.context.packageName
            )

            val title = itemView.context.getString(titleId)
            titleView.text = title
        }
    }


    // The host supplies the mixed header and filter list and receives taps on filter rows.
    interface FilterSettingListener {
        fun onFilterClick(filter: FilterItem)
        fun getFilters(): ArrayList<FilterSettingItem>
    }
}
