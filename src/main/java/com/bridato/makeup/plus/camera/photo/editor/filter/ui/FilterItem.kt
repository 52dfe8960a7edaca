/*
 * Wraps the rows of the filter strip in one sealed type: a split marker, a store entry, and filter
 * rows that read their fields from a wrapped filter object. itemType is the identity the adapter
 * diffs on, and selected is a mutable flag the adapter sets.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.content.Context
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem as CandyFilter
import java.util.Locale

sealed class FilterItem {

    abstract val itemType: Int

    class ItemSplit : FilterItem() {
        override val itemType: Int
            get() = -1
    }

    class ItemStore : FilterItem() {
        override val itemType: Int
            get() = -3
    }

    class ItemFilter(
        private val filter: CandyFilter,
        val position: Int
    ) : FilterItem() {
        override val itemType: Int
            get() = filter.id

        val name: String
            get() = filter.name

        val index: Int
            get() = filter.packId

        val isLocked: Boolean
            get() = filter.isCopy

        val color: String
            get() = filter.color

        val isFavorite: Boolean
            get() = filter.favor >= 0

        fun getThumbResId(context: Context): Int {
            // 999 is the original (unfiltered) item
            val id = if (itemType == 999) {
                context.resources.getIdentifier("filter_thumb_origin", "drawable", context.packageName)
            } else {
                // For example, index 2 and name "Rose" give filter_thumb_2_rose; getIdentifier
                // returns 0 when no such drawable exists.
                context.resources.getIdentifier("filter_thumb_${index}_${name.lowercase(Locale.ROOT)}", "drawable", context.packageName)
            }

            return id
        }

    }

    var selected = false
}
