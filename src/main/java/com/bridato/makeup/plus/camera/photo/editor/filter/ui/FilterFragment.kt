/*
 * Shows two linked horizontal strips, one of filters and one of filter packs, both fed by a
 * FilterController passed in through the factory. Event bus subscriptions made at construction
 * keep the strips' selection, contents and dim state in step with camera session, filter list and
 * picture ratio events. The adapters call back into filterListener and packListener to build their
 * item lists, report clicks and ask for scrolls. A click selects a filter in the controller, a
 * long click toggles a favorite, and a pack click jumps the filter strip to that pack. Saved
 * filters are written on destroy, and on stop when the app is in the background.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvaren.base.JPApplication
import com.elvaren.base.analytics.AnalyticsTracker
import com.elvaren.base.util.EventBus
import com.bridato.makeup.plus.camera.photo.editor.R
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment
import com.bridato.makeup.plus.camera.photo.editor.camera.PictureRatio
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents.CameraSessionEvent
import com.bridato.makeup.plus.camera.photo.editor.camera.event.FiltersChangedEvent
import com.bridato.makeup.plus.camera.photo.editor.camera.event.RatioChangedEvent
import com.bridato.makeup.plus.camera.photo.editor.camera.event.RatioSelectedEvent
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings
import com.elvaren.base.display.DisplayHelper
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Only the factory sets the controller and callback, so an instance built through the no-argument
 * constructor reaches init() without them and closes itself there.
 */
class FilterFragment : CandyFragment() {

    private lateinit var filterManager: FilterController
    private lateinit var callback: FilterCallback

    private lateinit var vibrator: Vibrator

    private lateinit var layoutManager: FilterLinearLayoutManager
    private lateinit var filterAdapter: FilterAdapter

    private lateinit var packLayoutManager: FilterLinearLayoutManager
    private lateinit var packAdapter: FilterPackAdapter

    /**
     * Chooses the layout resource and the spacer height; only the three-argument newInstance sets
     * it to true, before the view is inflated.
     */
    var fullLayout = false
    var dimmed = false

    /**
     * A value of -1 means not computed yet; computeCenterOffset caches the result here, and the
     * pack strip's first layout reads this field directly.
     */
    var centerOffset = -1
        private set

    /**
     * Holds every bus subscription made in init so that onDestroy can end them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Subscriptions start in the constructor, before any view or adapter exists, so each handler
     * checks isInitialized and drops events that arrive too early.
     */
    init {
        disposables.add(EventBus.getInstance().subscribe(CameraSessionEvent::class.java,
            object : Consumer<CameraSessionEvent> {
                @Throws(Exception::class)
                override fun accept(t: CameraSessionEvent) {
                    if (::filterAdapter.isInitialized) {
                        // The adapter position is the event index plus the item's order, for
                        // example index 3 and order 2 select position 5.
                        filterAdapter.selectPosition(
                            t.index + t.item.order,
                            t.isActive
                        )
                        // The pack strip follows the filter selection only when both adapters have
                        // been built.
                        if (::packAdapter.isInitialized) {
                            if (t.item.isCopy) {
                                // 99 is the pack id of copied filters
                                packAdapter.selectPack(99)
                            } else {
                                packAdapter.selectPack(t.item.packId)
                            }
                        }
                    }
                }
            }))
        disposables.add(EventBus.getInstance().subscribe(FiltersChangedEvent::class.java,
            object : Consumer<FiltersChangedEvent> {
                @Throws(Exception::class)
                override fun accept(t: FiltersChangedEvent) {
                    if (::filterAdapter.isInitialized) {
                        // A change to the filter list rebuilds both strips, each one only if its
                        // adapter exists.
                        filterAdapter.refreshItems()
                    }
                    if (::packAdapter.isInitialized) {
                        packAdapter.loadPacks()
                    }
                }
            }))
        disposables.add(EventBus.getInstance().subscribe(RatioChangedEvent::class.java,
            object : Consumer<RatioChangedEvent> {
                @Throws(Exception::class)
                override fun accept(t: RatioChangedEvent) {
                    // The full picture ratio dims the strips and any other ratio clears the
                    // dimming; the selected event below applies the same rule.
                    updateDimmed(t.ratio() == PictureRatio.PIC_FULL)
                }
            }))
        disposables.add(EventBus.getInstance().subscribe(RatioSelectedEvent::class.java,
            object : Consumer<RatioSelectedEvent> {
                @Throws(Exception::class)
                override fun accept(t: RatioSelectedEvent) {
                    updateDimmed(t.ratio() == PictureRatio.PIC_FULL)
                }
            }))
    }

    private val filterListener: FilterAdapter.FilterAdapterCallback =
        object : FilterAdapter.FilterAdapterCallback {
            // A plain click selects the filter in the controller, while a click flagged as long
            // hands control to the container's edit action.
            override fun onFilterClicked(item: FilterItem.ItemFilter, byLongClick: Boolean) {
                if (!byLongClick) {
                    filterManager.selectPosition(item.position)
                } else {
                    callback.onEditClick()
                }
            }

            override fun onFilterLongClicked(position: Int): Boolean {
                // A null result from toggleFavorite returns false, so the long click is not
                // consumed and no vibration occurs; otherwise the result is logged as is_add.
                val res = filterManager.toggleFavorite(position) ?: return false
                val r = res

                // Analytics errors are swallowed so that a failed log never blocks the favorite
                // change.
                context?.let { context ->
                    try {
                        AnalyticsTracker.getInstance(context).logTypedEvent(
                            "filter_favorite2",
                            AnalyticsTracker.EventType.ACTION,
                            "filter_id", position.toString(),
                            "is_add", r.toString()
                        )
                    } catch (e: Exception) {
                        // ignore
                    }
                }

                // Both strips are rebuilt first, then the controller's current position is marked
                // again so the selection survives the rebuild.
                filterAdapter.refreshItems()

                packAdapter.loadPacks()
                filterAdapter.setSelectedPositionSilently(filterManager.currentPosition)

                vibrate()
                return true
            }

            override fun onStoreClicked() {
            }

            // Smooth scrolling is used when centering is requested; otherwise the list jumps so
            // the item starts at the center offset from the left edge.
            override fun onFilterSelected(position: Int, scrollToCenter: Boolean) {
                if (!::layoutManager.isInitialized) {
                    return
                }
                if (scrollToCenter) {
                    layoutManager.smoothScrollToPosition(position)
                } else {
                    layoutManager.scrollToPositionWithOffset(
                        position, computeCenterOffset()
                    )
                }
            }

            // Walks displayList and inserts a split before each new run of pack ids and one split
            // before the first copied item, with 99 marking the copied run. For example, packs
            // [1,1,2] give [split, A(0), B(1), split, C(2)], so adapter positions exceed
            // controller indices by the number of splits. A first pack whose id is 0 gets no
            // split, because lastIndex starts at 0.
            override val items: ArrayList<FilterItem>
                get() {
                val list = ArrayList<FilterItem>()

                var lastIndex = 0
                var addedSplitForCopied = false
                for (i in 0 until filterManager.displayList.size) {
                    val item = filterManager.displayList[i]
                    if (item.isCopy) {
                        if (!addedSplitForCopied) {
                            addedSplitForCopied = true
                            lastIndex = 99
                            list.add(FilterItem.ItemSplit())
                        }
                    } else if (item.packId != lastIndex) {
                        lastIndex = item.packId
                        list.add(FilterItem.ItemSplit())
                    }
                    list.add(FilterItem.ItemFilter(item, i))
                }

                return list
            }
        }

    private val packListener: FilterPackAdapter.FilterPackListener =
        object : FilterPackAdapter.FilterPackListener {
            override fun onPackClick(item: FilterPackItem) {
                if (::layoutManager.isInitialized) {
                    // Tapping the copied pack when the controller's itemCount is zero or less
                    // opens the add flow instead of scrolling.
                    if (item.id == 99 && filterManager.itemCount <= 0) {
                        callback.onAddClick()
                        return
                    }
                    // the copied pack starts right after its split item
                    val index = if (item.id == 99) {
                        // Position 1 falls right after the copied split only when the display list
                        // starts with copied items, since that split then sits at position 0.
                        1
                    } else {
                        filterAdapter.findPositionOfIndex(item.id)
                    }

                    // A negative index skips the scroll, but the pack is still selected below;
                    // offset 0 puts the pack's first item at the left edge.
                    if (index >= 0) {
                        layoutManager.scrollToPositionWithOffset(
                            index, 0
                        )
                    }
                }
                packAdapter.selectPack(item.id)
            }

            // Builds one pack item for each controller header, in header order.
            override fun getPacks(): ArrayList<FilterPackItem> {
                val list = ArrayList<FilterPackItem>()
                for (header in filterManager.headers) {
                    list.add(FilterPackItem(header))
                }
                return list
            }

            override fun onPackSelected(pos: Int) {
                if (!::packLayoutManager.isInitialized) {
                    return
                }
                packLayoutManager.smoothScrollToPosition(pos)
            }
        }

    /**
     * Centers a 56dp slot: half the screen width minus half the slot. For example, a 1080 px
     * screen at density 3 gives 540 - 84 = 456. A null screen size or an exception leaves 0, which
     * is cached and never retried because it is not -1.
     */
    fun computeCenterOffset(): Int {
        if (centerOffset == -1) {
            var calculated = 0
            try {
                if (AppSettings.screenSize != null) {
                    val centerSlot = DisplayHelper.peekInstance().dpToPx(56f) / 2
                    calculated = (AppSettings.screenSize.x / 2 - centerSlot).toInt()
                }
            } catch (e: Exception) {
                // keep the default offset of 0
            }
            centerOffset = calculated
        }
        return centerOffset
    }

    /**
     * Can run before the view exists: the view lookup then yields null and the adapter guard
     * returns, and init() applies the stored flag later.
     */
    fun updateDimmed(dimmed: Boolean) {
        this.dimmed = dimmed
        applyDimmedState()
    }

    private fun applyDimmedState() {
        val bgFilter = view?.findViewById<View>(R.id.bg_filter)
        bgFilter?.let {
            // When dimmed, the background gets the parsed color instead of white, and the pack
            // adapter's highlight follows the same flag.
            if (dimmed) {
                bgFilter.setBackgroundColor(Color.parseColor("#99000000"))
            } else {
                bgFilter.setBackgroundColor(Color.WHITE)
            }
        }
        if (!::packAdapter.isInitialized) {
            return
        }
        packAdapter.setHighlighted(dimmed)
    }

    /**
     * Read when the view is inflated, so fullLayout must already be set, which newInstance does.
     */
    override fun getLayoutRes(): Int {
        return if (fullLayout) {
            R.layout.fragment_filter
        } else {
            R.layout.fragment_filter_edit2
        }
    }

    override fun findViews(root: View) {
    }

    /**
     * Clones the root's current constraints, changes only the spacer height and applies them back.
     * Full layout uses half the full offset and compact layout uses the whole compact offset. It
     * needs the view, since requireView throws without one.
     */
    private fun updateLayoutConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.ly_root))

        val gap = if (fullLayout) {
            AppSettings.fullLayoutOffset / 2
        } else {
            AppSettings.compactLayoutOffset
        }
        constraintSet.constrainHeight(requireView().findViewById<Space>(R.id.space).id, gap)

        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.ly_root))
    }

    /**
     * Runs once the view exists. The filter adapter and layout manager must be built before the
     * layout listeners that use them, and applyDimmedState comes last so the pack adapter can take
     * the highlight.
     */
    override fun init() {
        // Without a controller, the container is asked to close when a callback is set; otherwise
        // the fragment removes itself.
        if (!::filterManager.isInitialized) {
            if (::callback.isInitialized) {
                callback.onClose()
            } else {
                remove()
            }
            return
        }
        // The vibrator is set only when a context is present; vibrate() checks for that.
        context?.let {
            vibrator = it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        updateLayoutConstraints()

        filterAdapter =
            FilterAdapter(
                this,
                filterManager.currentPosition,
                filterListener
            )
        layoutManager = FilterLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_filter).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.rv_filter).adapter = filterAdapter
        // Maps the first visible filter to its pack while the user drags or a fling settles.
        // userScrolling becomes true only on DRAGGING, so scrolls started in code never change the
        // pack selection.
        requireView().findViewById<RecyclerView>(R.id.rv_filter).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {

                private var scrollState: Int = 0
                private var userScrolling = false

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!userScrolling) {
                        return
                    }

                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                        || scrollState == RecyclerView.SCROLL_STATE_SETTLING
                    ) {
                        val centerItem = layoutManager.findFirstVisibleItemPosition()
                        val packIndex = filterAdapter.getFilterIndex(centerItem)

                        // A result of -1 from getFilterIndex leaves the pack selection as it is.
                        if (packIndex != -1) {
                            packAdapter.selectPack(packIndex)
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userScrolling = true
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        userScrolling = false
                    }
                    scrollState = newState
                }
            }
        )

        // The header index of the current pack is both the pack adapter's initial selection and
        // its first scroll target.
        val selectedItem = filterManager.findHeaderIndex(filterManager.currentPackId)

        packAdapter =
            FilterPackAdapter(
                this,
                selectedItem,
                packListener
            )
        packLayoutManager = FilterLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_pack).setLayoutManager(packLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.rv_pack).adapter = packAdapter

        // A one-shot listener: after the first layout it scrolls the current filter to the center
        // offset, then removes itself so later layouts keep the user's scroll.
        requireView().findViewById<RecyclerView>(R.id.rv_filter).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutManager.scrollToPositionWithOffset(
                    filterManager.currentPosition,
                    computeCenterOffset()
                )
                requireView().findViewById<RecyclerView>(R.id.rv_filter).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Uses the cached centerOffset field rather than computeCenterOffset; it too removes
        // itself after the first layout.
        requireView().findViewById<RecyclerView>(R.id.rv_pack).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                packLayoutManager.scrollToPositionWithOffset(
                    selectedItem,
                    centerOffset
                )
                requireView().findViewById<RecyclerView>(R.id.rv_pack).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        applyDimmedState()
    }

    /**
     * Gives a 40 ms pulse; API 26 and above use VibrationEffect, and older versions use the
     * duration overload.
     */
    private fun vibrate() {
        if (!::vibrator.isInitialized) {
            return
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(40)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clearing the subscriptions stops bus events from reaching this fragment, and the
     * controller's saved filters are then written if a controller was set.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()

        if (::filterManager.isInitialized) {
            filterManager.saveSavedFilters()
        }
    }

    /**
     * Saves only when the application reports the BACKGROUND state, so an ordinary stop while the
     * app stays in the foreground writes nothing.
     */
    override fun onStop() {
        super.onStop()
        val app = activity?.application
        if (app is JPApplication) {
            if (app.getAppState() === JPApplication.AppState.BACKGROUND) {
                if (::filterManager.isInitialized) {
                    filterManager.saveSavedFilters()
                }
            }
        }
    }

    /**
     * Callback interface for filter fragment container
     */
    interface FilterCallback {
        /**
         * Called when the copied pack is tapped while the controller's itemCount is zero or less.
         */
        fun onAddClick()

        /**
         * Called when a filter click arrives flagged as a long click.
         */
        fun onEditClick()

        /**
         * Called from init() when no controller was set and a callback exists.
         */
        fun onClose()
    }

    /**
     * Factory for filter fragment
     */
    companion object Factory {

        /**
         * Builds the compact variant, which leaves fullLayout and dimmed false.
         */
        fun newInstance(
            filterManager: FilterController,
            callback: FilterCallback
        ): FilterFragment {
            val fragment = FilterFragment()

            fragment.filterManager = filterManager
            fragment.callback = callback

            return fragment
        }

        /**
         * Builds the full-layout variant; the dimmed flag is applied to the views when init()
         * calls applyDimmedState.
         */
        fun newInstance(
            filterManager: FilterController,
            callback: FilterCallback,
            dimmed: Boolean
        ): FilterFragment {
            val fragment = FilterFragment()

            fragment.filterManager = filterManager
            fragment.callback = callback
            fragment.fullLayout = true
            fragment.dimmed = dimmed

            return fragment
        }
    }

}
