/*
 * Models the two kinds of rows in the filter settings list, pack headers and filters; both expose
 * the id the adapter uses to match rows when diffing. A filter row copies its filter's visibility
 * into a mutable selected flag when it is created. isChanged then reports whether the user has
 * toggled that flag since.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.content.Context
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem

abstract class FilterSettingItem {
    abstract val id: Int

    class FilterSettingHeader(override val id: Int, private val name: String) : FilterSettingItem() {
        /**
         * Uses the same filter_pack_<name>_title pattern as FilterPackItem, built from this
         * header's own name.
         */
        val titleKey: String
            get() = "filter_pack_${name.lowercase()}_title"
    }

    class FilterSettingFilter(val filter: FilterItem, private val index: Int) :
        FilterSettingItem() {
        /**
         * Copied once at construction, so later changes to filter.isVisible are not reflected
         * here.
         */
        var selected = filter.isVisible

        override val id: Int
            get() = filter.id

        fun getName(): String {
            return filter.name
        }

        fun getIndex(): Int {
            return filter.packId
        }

        /**
         * The drawable name joins getIndex (the filter's packId) with the lowercased filter name.
         * For example, packId 3 and name "Warm" give filter_thumb_3_warm.
         */
        fun getThumbResId(context: Context): Int {
            // 999 is the original (no filter) entry
            return if (id == 999) {
                context.resources.getIdentifier("filter_thumb_origin", "drawable", context.packageName)
            } else {
                context.resources.getIdentifier("filter_thumb_${getIndex()}_${getName().lowercase()}", "drawable", context.packageName)
            }

        }

        /**
         * True only while the check state differs from the filter's stored visibility; toggling
         * twice makes it false again.
         */
        val isChanged: Boolean
            get() = this.filter.isVisible != selected
    }
}
