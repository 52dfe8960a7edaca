/*
 * Picks the camera to switch to from a list that setCameras must fill first. When both a back and
 * a front camera without the wide flag exist, findCamera matches by facing and wide flags.
 * Otherwise it only steps to the next numeric id on a flip.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera

import com.elvaren.android.engine.camera.CameraInfo

class CameraSelector {
    private var hasPrimaryCamera = false
    private var hasSecondaryCamera = false
    private val cameras = ArrayList<CameraInfo>()

    fun setCameras(cameraIdList : ArrayList<CameraInfo>) {
        if(cameraIdList.isEmpty()) return

        // Appends, so repeated calls add up, and both flags below are worked out over every stored
        // camera.
        cameras.addAll(cameraIdList)

        hasPrimaryCamera = cameras.any {c ->
            !c.isFront && !c.isWide
        }

        hasSecondaryCamera = cameras.any { c ->
            !!c.isFront && !c.isWide
        }
    }

    fun hasCameras() = cameras.isNotEmpty()

    fun hasBothCameras() = hasSecondaryCamera && hasPrimaryCamera

    fun findCamera(id : Int, isFlip : Boolean, isCycle : Boolean) : CameraInfo {
        if(!hasCameras()) return CameraInfo.getEmpty()

        val curr = cameras.first {c -> c.cameraId == id.toString() }

        return if(hasBothCameras()) {
            // Each flag is inverted when its switch is set. For example, from a back, non-wide
            // camera with isFlip true and isCycle false, this asks for a front, non-wide camera.
            findByFlags(!curr.isFront xor isFlip, !curr.isWide xor isCycle)
        } else {
            if(isFlip)  {
                // Wraps around: with two cameras and current id 1, t is 0.
                val t = (curr.cameraId.toInt() + 1) % cameras.size
                cameras.filter {c -> c.cameraId == t.toString() }.last()
            } else {
                CameraInfo.getEmpty()
            }
        }
    }

    private fun findByFlags(primary: Boolean, available : Boolean) : CameraInfo {
        return cameras.filter {c -> !c.isFront == primary }.firstOrNull {c ->
            !c.isWide == available
        }?.let {
            if(it == CameraInfo.getEmpty()) {
                CameraInfo.getEmpty()
            } else {
                it
            }
        } ?: CameraInfo.getEmpty()
    }
}
