/*
 * Holds the filter picker state as a ViewModel: it parses the JSON strings into FilterSet objects
 * through FilterSetRegistry and works on filterSets[0], which is whichever entry the HashMap
 * yields first. It builds displayList from favorites, the built-in Original entry and each pack's
 * visible filters, and it updates the set's headers at the same time. A FilterCursor over
 * displayList tracks the selection, and every change is reported through FilterListener. Favorites
 * and the last selected id are written to SharedPreferences on the RxJava io scheduler. A
 * CameraSessionEvent saves the last id and re-arms commitSelection.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.elvaren.android.filter.FilterCursor
import com.elvaren.android.filter.FilterRegistry
import com.elvaren.android.filter.model.BaseFilter
import com.elvaren.base.util.EventBus
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraSessionEvent
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings
import io.reactivex.functions.Consumer
import io.reactivex.Single
import org.json.JSONArray

class FilterController(
    context: Context,
    filterSetJson: HashMap<String, String>,
    private val initialFilterId: Int,
    private val listener: FilterListener
) : ViewModel() {

    private val prefs: SharedPreferences = context.getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE)
    private val filterSets = ArrayList<FilterSet>()
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    val displayList = ArrayList<FilterItem>()
    private lateinit var currentSet: FilterSet
    private lateinit var cursor: FilterCursor
    private var originalFilter: FilterItem? = null
    private var pending = false

    init {
        // Each camera session event stores the selected id and clears pending, which lets
        // commitSelection confirm again.
        disposables.add(EventBus.getInstance().subscribe(CameraSessionEvent::class.java, Consumer<CameraSessionEvent> {
            saveLastFilterId()
            pending = false
        }))

        for ((key, value) in filterSetJson) {
            filterSets.add(FilterSetRegistry.parseFilterSet(prefs, key, value))
        }

        currentSet = filterSets[0]
        currentSet.visibleFilters.addAll(currentSet.allFilters.filter { it.isUsable && it.isVisible })
        rebuildDisplayList()

        // An initialFilterId of -1 means the last saved id for the set, or the fixed id 10003 when
        // nothing was saved; findFilterIndex turns an unknown id into index 0.
        val startIndex = when (initialFilterId) {
            -1 -> {
                val lastId = FilterSetRegistry.getLastFilterId(currentSet.name, prefs)
                if (lastId == -1) {
                    findFilterIndex(10003)
                } else {
                    findFilterIndex(lastId)
                }
            }
            else -> findFilterIndex(initialFilterId)
        }
        // The cursor wraps displayList itself, so displayList must be rebuilt in place;
        // rebuildVisibleList makes a new cursor after every rebuild.
        cursor = FilterCursor(displayList, startIndex)
    }

    interface FilterListener {
        fun onFilterConfirmed(filter: FilterItem, index: Int)
        fun onFilterSelected(filter: FilterItem, index: Int)
        fun onFilterToggled(id: Int, enabled: Boolean)
    }

    val headers: ArrayList<FilterHeader>
        get() = currentSet.headers

    val itemCount: Int
        get() = currentSet.itemCount

    /**
     * Returns -1 when the cursor is past the end of the list, for example after release cleared
     * it.
     */
    val currentPackId: Int
        get() =
        if (cursor.index < displayList.size) displayList[cursor.index].packId else -1

    /**
     * The order field holds the number of headers before an entry. For example, with no favorites
     * the Original entry at index 0 has order 1, giving 1, and the first pack filter at index 1
     * has order 2, giving 3.
     */
    val currentPosition: Int
        get() =
        cursor.index + displayList[cursor.index].order

    val enabledFilters: ArrayList<FilterItem>
        get() =
        ArrayList(currentSet.allFilters.filter { it.isUsable })

    private val sortedSavedFilterList: ArrayList<FilterItem>
        get() {
            // Only entries with favor of 0 or more count as favorites, and favor also gives their
            // sort order.
            var saved = ArrayList(currentSet.visibleFilters.filter { it.favor >= 0 }.map { it.copy() })
            if (saved.isNotEmpty()) {
                saved = ArrayList(saved.sortedWith(OrderComparator()))
            }
            return saved
        }

    fun notifyCurrentFilter() {
        if (cursor.index < displayList.size) {
            listener.onFilterSelected(displayList[cursor.index], cursor.index)
        }
    }

    fun applyFilter(filter: FilterItem) {
        listener.onFilterSelected(filter, -1)
    }

    /**
     * Positions past the end are ignored without notifying the listener.
     */
    fun selectPosition(position: Int) {
        if (position < displayList.size) {
            cursor.index = position
            listener.onFilterSelected(displayList[position], cursor.index)
        }
    }

    /** Selects a filter of the list at random (the editor's dice button). */
    fun applyRandomFilter() {
        if (displayList.isNotEmpty()) {
            selectPosition(kotlin.random.Random.nextInt(displayList.size))
        }
    }

    /**
     * Returns null when the id is not among the visible filters, true when it became a favorite
     * and false when it stopped being one.
     */
    fun toggleFavorite(filterId: Int): Boolean? {
        val filter = currentSet.visibleFilters.firstOrNull { it.id == filterId } ?: return null
        val currentFilterId = if (cursor.index < displayList.size) displayList[cursor.index].id else -1
        val added: Boolean

        if (filter.favor < 0) {
            // A new favorite takes the next orderCounter value, so it sorts after every existing
            // favorite until saveSavedFilters renumbers them.
            currentSet.orderCounter += 1
            currentSet.itemCount += 1
            filter.favor = currentSet.orderCounter
            cursor.onItemAdded()
            currentSet.shiftHeaderPositionsUp()
            added = true
        } else {
            filter.favor = -1
            // itemCount is never allowed to go below zero.
            if (currentSet.itemCount > 0) {
                currentSet.itemCount -= 1
            }
            cursor.onItemRemoved()
            currentSet.shiftHeaderPositionsDown()
            added = false
        }

        rebuildDisplayList()

        // Adding or removing a favorite shifts the list, so if another entry now sits under the
        // cursor the listener is told about that entry; otherwise it only hears of the favorite
        // change.
        if (cursor.index < displayList.size && displayList[cursor.index].id != currentFilterId) {
            listener.onFilterSelected(displayList[cursor.index], cursor.index)
        } else {
            listener.onFilterToggled(filter.id, filter.favor >= 0)
        }

        updateSavedFilter(filter)
        return added
    }

    /**
     * Hiding a filter does not rebuild the lists; visibleFilters changes only on the next
     * rebuildVisibleList or saveFilterSet.
     */
    fun setFilterEnabled(filter: FilterItem, enabled: Boolean) {
        filter.isVisible = enabled
        updateSavedFilter(filter)
        // kept for the next time the filters are loaded
        saveSavedFilters()
    }

    /**
     * Stores the current filter's state with the set's saved filters, then rebuilds the visible and
     * display lists.
     */
    fun saveFilterSet() {
        refreshCurrentFilter()
        saveSavedFilters()
        rebuildVisibleList()
    }

    /** Whether the id is the plain "Original" entry, the one with no look to set a strength for. */
    fun isApplied(id: Int): Boolean = getOriginalFilter().id == id

    fun isPremiumId(id: Int): Boolean {
        return when (id) {
            // Id 999 is also the id given to the Original entry by getOriginalFilter.
            11088, 11089, 11090, 11091, 11092, 11093, 11094, 11095, 11096, 999 -> true
            else -> false
        }
    }

    /**
     * The strength is written only to the displayed entry; it reaches storage when
     * refreshCurrentFilter or saveFilterSet adds that entry to the saved filters.
     */
    fun setCurrentIntensity(intensity: Int) {
        if (cursor.index < displayList.size) {
            displayList[cursor.index].strength = intensity
        }
    }

    fun refreshCurrentFilter() {
        if (displayList.size > cursor.index) {
            updateSavedFilter(displayList[cursor.index])
        }
    }

    fun moveToNext() {
        listener.onFilterSelected(displayList[cursor.next()], cursor.index)
    }

    fun moveToPrevious() {
        listener.onFilterSelected(displayList[cursor.previous()], cursor.index)
    }

    /**
     * The pending flag lets only one confirmation through until a CameraSessionEvent clears it.
     */
    fun commitSelection() {
        if (pending) return
        pending = true
        // Advance past copied entries and the filter with id 999
        while (true) {
            // The loop ends when cursor.random() returns -1 or the entry under the cursor is
            // neither a copy nor id 999; the confirmed entry is whatever the cursor then points
            // to.
            val nextIndex = cursor.random()
            if (nextIndex == -1) break
            if (displayList[cursor.index].isCopy || displayList[cursor.index].id == 999) {
                continue
            }
            break
        }
        listener.onFilterConfirmed(displayList[cursor.index], cursor.index)
    }

    fun saveSavedFilters() {
        if (currentSet.savedFilters.isNotEmpty()) {
            val editor = prefs.edit()
            if (currentSet.savedFilters.size > 1) {
                // Sorting by favor puts the non-favorites (-1) first and the favorites in their
                // current order.
                currentSet.savedFilters.sortWith(SavedOrderComparator())
            }
            var index = 0
            val array = JSONArray()
            for (filter in currentSet.savedFilters) {
                // Favorites are renumbered from 0 with no gaps; for example, favor values -1, 4
                // and 7 become -1, 0 and 1.
                if (filter.favor != -1) {
                    filter.favor = index
                    index += 1
                }
                array.put(filter.toJson())
            }
            editor.putString("pref_saved_filter_${currentSet.name}", array.toString())
            // The commit runs on an io thread when the Single is subscribed, so the main thread
            // does not wait for the write.
            Single.create(FilterListCommit(editor)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()
        }
    }

    private fun saveLastFilterId() {
        if (cursor.index < displayList.size) {
            val editor = prefs.edit()
            editor.putInt("pref_saved_last_filter_${currentSet.name}", displayList[cursor.index].id)
            Single.create(LastFilterCommit(editor)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()
        }
    }

    /**
     * Built once and then reused, so every rebuildDisplayList rewrites the order field of the same
     * object.
     */
    private fun getOriginalFilter(): FilterItem {
        if (originalFilter == null) {
            val baseFilter = BaseFilter.Builder()
                .setId(999)
                .setName("Original")
                .build()
            val builder = FilterItem.Builder(baseFilter)
            builder.setStrength(100)
            builder.setUsable(true)
            originalFilter = builder.build()
        }
        return originalFilter!!
    }

    fun release() {
        disposables.clear()
        for (set in filterSets) {
            set.clearAll()
        }
        filterSets.clear()
        displayList.clear()
    }

    // Favorites header first, then saved favorites, the original filter and each pack's visible filters
    private fun rebuildDisplayList() {
        displayList.clear()
        currentSet.headers.clear()
        // The favorites header is always added, even when there are no favorites; its position is
        // 2, because both lists are empty at this point.
        currentSet.headers.add(FilterHeader(99, "favorite", displayList.size + currentSet.headers.size + 2))

        // Starting from 0 means filters with packId 0 that come before any other pack get no
        // header of their own.
        var lastPackId = 0
        var hasFavorites = false

        for (filter in sortedSavedFilterList) {
            filter.order = currentSet.headers.size
            displayList.add(filter)
            hasFavorites = true
        }

        val originalFilter = getOriginalFilter()
        originalFilter.order = currentSet.headers.size
        // The extra 1 accounts for the favorites block when favorites exist, and the pack filters
        // below add it as well.
        if (hasFavorites) originalFilter.order += 1
        displayList.add(originalFilter)

        for (filter in currentSet.visibleFilters) {
            if (filter.packId != lastPackId) {
                lastPackId = filter.packId
                currentSet.headers.add(
                    FilterHeader(
                        lastPackId,
                        FilterRegistry.getFilterName(lastPackId),
                        displayList.size + currentSet.headers.size + 3
                    )
                )
            }
            filter.order = currentSet.headers.size
            if (hasFavorites) filter.order += 1
            displayList.add(filter)
        }
    }

    fun rebuildVisibleList() {
        // The visible set uses the same rule as init: usable and not hidden.
        currentSet.visibleFilters.clear()
        currentSet.visibleFilters.addAll(currentSet.allFilters.filter { it.isUsable && it.isVisible })
        val currentId = if (cursor.index < displayList.size) displayList[cursor.index].id else -1
        rebuildDisplayList()
        // The current filter keeps its place in the rebuilt list, or the list starts over when it
        // was hidden. A new cursor is created because displayList was rebuilt.
        cursor = FilterCursor(displayList, findFilterIndex(currentId))
    }

    /**
     * Only the first entry with the same id is removed, and the filter given is appended at the
     * end, so its place in the list changes.
     */
    private fun updateSavedFilter(filter: FilterItem) {
        for (f in currentSet.savedFilters) {
            if (f.id == filter.id) {
                currentSet.savedFilters.remove(f)
                break
            }
        }
        currentSet.savedFilters.add(filter)
    }

    private fun findFilterIndex(filterId: Int): Int {
        // An id that is not in the list, including -1, falls back to index 0.
        return displayList.indexOfFirst { it.id == filterId }.takeIf { it != -1 } ?: 0
    }

    fun findHeaderIndex(id: Int): Int {
        return currentSet.headers.indexOfFirst { it.id == id }.takeIf { it != -1 } ?: 0
    }

    /**
     * Both comparators sort by favor in ascending order, so entries with -1 come before any
     * favorite.
     */
    private class OrderComparator : Comparator<FilterItem> {
        override fun compare(left: FilterItem, right: FilterItem): Int =
            compareValues(left.favor, right.favor)
    }

    private class SavedOrderComparator : Comparator<FilterItem> {
        override fun compare(left: FilterItem, right: FilterItem): Int =
            compareValues(left.favor, right.favor)
    }

    private class LastFilterCommit(private val editor: SharedPreferences.Editor) : io.reactivex.SingleOnSubscribe<Void> {
        override fun subscribe(emitter: io.reactivex.SingleEmitter<Void>) {
            editor.commit()
        }
    }

    private class FilterListCommit(private val editor: SharedPreferences.Editor) : io.reactivex.SingleOnSubscribe<Void> {
        override fun subscribe(emitter: io.reactivex.SingleEmitter<Void>) {
            editor.commit()
        }
    }
}
