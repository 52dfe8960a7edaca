/*
 * Holds a camera id plus front-facing and wide-angle flags as a value type. Equality and hash both
 * use all three fields, so two instances with the same fields match as keys in sets and maps.
 */
package com.elvaren.android.engine.camera

class CameraInfo(
    val cameraId: String,
    val isFront: Boolean,
    val isWide: Boolean
) {
    companion object {
        /**
         * A single shared instance with an empty id and both flags false, which getEmpty returns
         * instead of building a new object on each call.
         */
        private val EMPTY = CameraInfo("", false, false)
        fun getEmpty() = EMPTY
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraInfo) return false

        if (cameraId != other.cameraId) return false
        if (isFront != other.isFront) return false
        if (isWide != other.isWide) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cameraId.hashCode()
        result = 31 * result + (if (isFront) 1 else 0)
        result = 31 * result + (if (isWide) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CameraIdInfo(id=$cameraId, isFront=$isFront, isWide=$isWide)"
    }


}
