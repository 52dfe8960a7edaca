/*
 * Lays out the list as LinearLayoutManager does, but discards any exception from a layout pass,
 * and adds a smooth scroll that centers the target item. One CenterSmoothScroller is built per
 * manager when a context is given. It is reused for each call to smoothScrollToPosition, which
 * sets it to SNAP_TO_ANY so that calculateDtToFit takes its centering branch.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class FilterLinearLayoutManager : LinearLayoutManager {

    private var smoothScroller: CenterSmoothScroller? = null

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {
        if (context != null) {
            smoothScroller = CenterSmoothScroller(context)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        if (context != null) {
            smoothScroller = CenterSmoothScroller(context)
        }
    }

    /**
     * Any exception thrown by the base layout is caught and dropped, so the pass ends without
     * rethrowing.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
        }
    }

    fun smoothScrollToPosition(position: Int) {
        // With a null context no scroller exists, and the call does nothing.
        smoothScroller?.apply {
            setSnapPreference(LinearSmoothScroller.SNAP_TO_ANY)
            targetPosition = position
            startSmoothScroll(this)
        }
    }

    private inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        private var snapPreference = SNAP_TO_START
        fun setSnapPreference(snapPreference: Int) {
            this.snapPreference = snapPreference
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@FilterLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * For example, box 0..1000 and view 100..300 give 500 - 200 = 300, moving the view forward
         * by 300 so that its center lands at 500.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return when (this.snapPreference) {
                SNAP_TO_START -> super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_START)
                SNAP_TO_END -> super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_END)
                // Otherwise center the target view inside the box
                else -> boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
            }
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            return displayMetrics?.run {
                // For example, at densityDpi 480 this is 150 / 480 = 0.3125 ms per pixel; with
                // null metrics the base speed is used.
                150f / densityDpi
            } ?: super.calculateSpeedPerPixel(displayMetrics)
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // Every scroll step is given 100 ms, whatever the distance dx.
            return 100
        }
    }

}
