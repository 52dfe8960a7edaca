/*
 * Holds a named, coloured group of filters.
 */
package com.elvaren.android.filter.model

class FilterPack (
    private val id: Int,
    val name: String,
    val color: String
) {
    val filters = ArrayList<BaseFilter>()
    /**
     * Starts at 0, and only addFilter increments it, not direct adds to filters.
     */
    private var filterCount = filters.size

    fun addFilter(filter : BaseFilter) {
        this.filters.add(filter)
        filterCount++
    }
}
