/*
 * Lists filter packs in a RecyclerView, keeping one selected row and a highlight flag that sets
 * every title's color. When the adapter is attached to a RecyclerView it asks the listener for
 * packs and puts them in a LiveData. The observer registered at construction then submits that
 * list to the ListAdapter, so rows only appear once the lifecycle owner is active. selectPack
 * moves the selection by pack id and reports the new position through the listener. Row clicks
 * only forward the tapped item and leave selection to the caller. Each title is found by a string
 * resource name built from the pack.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bridato.makeup.plus.camera.photo.editor.R
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings

/**
 * selectedPos is the row drawn as selected before any selectPack call.
 */
class FilterPackAdapter(
    lifecycleOwner: LifecycleOwner,
    selectedPos: Int,
    val listener: FilterPackListener
) : ListAdapter<FilterPackItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<FilterPackItem>() {
    override fun areItemsTheSame(oldItem: FilterPackItem, newItem: FilterPackItem): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Because contents are always reported as changed, every row whose id matches is rebound on
     * each submitted list. Title color and alpha therefore refresh even when nothing else differs.
     */
    override fun areContentsTheSame(oldItem: FilterPackItem, newItem: FilterPackItem): Boolean {
        return false
    }

}) {

    // Holds the latest pack list and is written only by loadPacks; its observer forwards each
    // non-null value to submitList.
    private val packsLiveData = MutableLiveData<ArrayList<FilterPackItem>>()
    private var selectedPosition = selectedPos
    // Read by every bind, which is why setHighlighted rebinds the whole list.
    private var highlighted: Boolean = false

    init {
        packsLiveData.observe(lifecycleOwner, Observer { packs ->
            packs?.let {
                submitList(it)
            }
        })
    }

    fun loadPacks() {
        packsLiveData.value = listener.getPacks()
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
        notifyDataSetChanged()
    }

    // Nothing happens when selectedPosition is at or beyond the row count, or when that row
    // already holds packId. Example: three rows, row 0 selected with id 101, row 2 has id 105;
    // selectPack(105) redraws rows 0 and 2, sets selectedPosition to 2 and calls
    // onPackSelected(2).
    fun selectPack(packId: Int) {
        val itemCount = itemCount
        if (itemCount > selectedPosition && getItem(selectedPosition).id != packId) {
            for (i in 0 until itemCount) {
                val item = getItem(i)
                if (item.id == packId) {
                    val previousSelectedPosition = selectedPosition
                    selectedPosition = i
                    notifyItemChanged(previousSelectedPosition)
                    notifyItemChanged(selectedPosition)
                    listener.onPackSelected(i)
                }
            }
        }
    }

    // viewType is the layout resource id returned by getItemViewType, so it is inflated directly.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterPackAdapter.FilterPackViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterPackViewHolder) {
            val item: FilterPackItem = getItem(position)
            holder.bind(item, selectedPosition, highlighted)

            // A click does not change selectedPosition; the highlight only moves if the caller
            // then calls selectPack.
            holder.itemView.setOnClickListener {
                listener.onPackClick(getItem(position))
            }
        }
    }

    // Packs are fetched each time the adapter is attached, not at construction.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        loadPacks()
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_pack
    }


    private class FilterPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val newBadge: ImageView = itemView.findViewById(R.id.ic_new)

        /**
         * The title comes from a string resource found by name at bind time. The row's own
         * adapterPosition decides whether it is drawn opaque as the selected row or half
         * transparent.
         */
        fun bind(pack: FilterPackItem, selectedPosition: Int, highlighted: Boolean) {
            nameView.setTextColor(if (highlighted) Color.WHITE else Color.parseColor("#454545"))

            val titleId = itemView.context.resources.getIdentifier(
                pack.getTitleKey(),
                "string",
                itemView.context.packageName
            )

            val title = itemView.context.getString(titleId)
            nameView.setText(title)

            if (adapterPosition == selectedPosition) {
                nameView.alpha = 1f
            } else {
                nameView.alpha = 0.5f;
            }

            // The "new" badge for pack 106 is shown only the first time
            if (pack.id == 106) {
                // The flag is read and then cleared in the same bind, so only the first bind of
                // this pack shows the badge. Any later rebind, such as one triggered by
                // setHighlighted or selectPack, hides it again.
                val sharedPreferences = itemView.context.getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE)
                val showNew = sharedPreferences.getBoolean("pref_new_pack_106", true)
                if (showNew) {
                    sharedPreferences.edit().putBoolean("pref_new_pack_106", false).apply()
                }

                newBadge.visibility = if (showNew) View.VISIBLE else View.GONE
            } else {
                newBadge.visibility = View.GONE
            }
        }
    }

    // The adapter's host supplies the pack list and receives selection and click events.
    interface FilterPackListener {
        fun getPacks(): ArrayList<FilterPackItem>
        fun onPackSelected(selectedPosition: Int)
        fun onPackClick(item: FilterPackItem)
    }
}
