/*
 * Tracks a current position in a list and steps forward, backward or randomly with wraparound. The
 * list is read only for its size at construction. Callers must report insertions and removals
 * through onItemAdded and onItemRemoved so that the size stays in step.
 */
package com.elvaren.android.filter

import kotlin.random.Random

class FilterCursor(list: List<*>, defaultIndex: Int) {
    private var size = 0
    var index: Int

    init {
        size = list.size
        // A negative default becomes 0, while a value past the end is kept unchanged.
        index = if (defaultIndex > -1) {
            defaultIndex
        } else {
            0
        }
    }

    fun onItemAdded() {
        size += 1
        if (index < size) {
            index += 1
        }
    }

    fun onItemRemoved() {
        size -= 1
        if (index > 0) {
            index -= 1
        }
    }

    fun next(): Int {
        var curr = ++index
        // Stepping past the last item wraps to 0. For example, with size 3, index 2 moves to 0.
        if (curr < 0 || size <= curr) {
            curr = 0
            index = curr


        }
        return curr
    }

    fun previous(): Int {
        var curr = --index
        if (curr < 0 || size <= curr) {
            // Stepping below 0 wraps to the last item. With size 0 this yields -1.
            curr = size-1
            index = curr

        }
        return curr
    }

    /**
     * Moves ahead 1 to 10 steps and wraps around the end.
     */
    fun random(): Int {
        // For example, with size 5, index 3 and a draw of 3, curr is 7, which wraps to 7 % 5 = 2.
        var curr = index + 1 + Random.nextInt(10)
        if (curr >= size) {
            curr %= size
            index = curr
        } else {
            index = curr
        }
        return index
    }
}
