/*
 * Holds one named group of filters: all filters, the usable visible ones, saved entries and
 * section headers. It also keeps counters for favorites. FilterController fills and rebuilds these
 * lists. itemCount counts favorites, and orderCounter gives each new favorite its favor value.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

class FilterSet(
    @JvmField val name: String
) {

    @JvmField
    val headers = ArrayList<FilterHeader>()

    @JvmField
    val allFilters = ArrayList<FilterItem>()

    @JvmField
    val visibleFilters = ArrayList<FilterItem>()

    @JvmField
    val savedFilters = ArrayList<FilterItem>()

    @JvmField
    var itemCount = 0

    /**
     * Starts at -1, so the first favorite added gets favor 0.
     */
    @JvmField
    var orderCounter = -1

    fun clearAll() {
        headers.clear()
        allFilters.clear()
        visibleFilters.clear()
        savedFilters.clear()
    }

    // The favorites header (id 99) keeps its position
    fun shiftHeaderPositionsUp() {
        for (header in headers) {
            if (header.id != 99) {
                header.position++
            }
        }
    }

    fun shiftHeaderPositionsDown() {
        for (header in headers) {
            if (header.id != 99) {
                header.position--
            }
        }
    }
}
