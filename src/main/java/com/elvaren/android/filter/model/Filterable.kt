package com.elvaren.android.filter.model

/**
 * An item of a filter list that stands for one loaded filter; its id is the filter's.
 */
interface Filterable {
    val id: Int

    fun getFilter(): BaseFilter
}
