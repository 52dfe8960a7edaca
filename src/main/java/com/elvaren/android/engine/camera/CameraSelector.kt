/*
 * Finds camera ids for a requested facing direction and picks the one with the widest view.
 * listCameraIds uses the camera2 service on API 21 and up, keeping only backward-compatible
 * cameras, and falls back to the legacy Camera API below that. pickWidestAngleCamera takes such a
 * list and ranks each id by the angle computeFieldOfView derives from sensor size and focal
 * length. The class holds no state, so the methods can be called in any order.
 */
package com.elvaren.android.engine.camera

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import com.elvaren.base.util.log.Logger
import kotlin.math.atan

class CameraSelector {

    /**
     * Passing true for type asks for front-facing cameras and false asks for back-facing ones. The
     * result is a new list and may be empty.
     */
    fun listCameraIds(context: Context, type: Boolean): ArrayList<String> {
        val cameraIdList: MutableList<String> = ArrayList()
        if (Build.VERSION.SDK_INT >= 21) {

            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraList = ArrayList<String>()
            val listCamera = manager.cameraIdList
            for (id in listCamera) {
                val characteristics = manager.getCameraCharacteristics(id)

                /* Keep only backward-compatible cameras */
                val capabilities = characteristics[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]!!
                val isBackwardCompatible = capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
                if (!isBackwardCompatible) {
                    continue
                }

                cameraList.add(id)
            }

            // This second pass filters the compatible ids by facing and keeps the order of the
            // manager's id list.
            val lensfacing = if (type) CameraMetadata.LENS_FACING_FRONT else CameraMetadata.LENS_FACING_BACK
            val cameraIdList1 = ArrayList<String>()
            for (id in cameraList) {
                val orientation = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
                if (orientation == lensfacing) {
                    cameraIdList1.add(id)
                }
            }
            cameraIdList.addAll(cameraIdList1)

        } else {
            val cameraInfo = Camera.CameraInfo()
            val numberOfCameras = Camera.getNumberOfCameras()

            if (numberOfCameras >= 0) {
                val lensFacing = if (type) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
                for (i in 0 until numberOfCameras) {

                    Camera.getCameraInfo(i, cameraInfo)

                    if (cameraInfo.facing == lensFacing) {
                        // Legacy cameras have no string id, so the camera index becomes the id.
                        cameraIdList.add(i.toString())
                    }

                }
            }// end if check cameras number
        }
        return ArrayList(cameraIdList)
    }

    /**
     * Returns the id with the largest field of view along the sensor's long side. It returns an
     * empty string when the list is empty, when the device reports fewer than two cameras, or when
     * the API level is below 21.
     */
    fun pickWidestAngleCamera(context: Context, cameraIds: ArrayList<String>): String {

        var widestAngleCameraId = ""

        if (cameraIds.isEmpty()) {
            return widestAngleCameraId
        }

        if (Build.VERSION.SDK_INT >= 21) {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // This counts every camera on the device, not just the ids passed in.
            if (manager.cameraIdList.size < 2) {
                return widestAngleCameraId
            }

            // Because the comparison is strict, the earlier id wins a tie, and an id is chosen
            // only if its angle is above zero.
            var maxAngle = 0.0f
            for (id in cameraIds) {
                val characteristics = manager.getCameraCharacteristics(id)
                val angle = computeFieldOfView(characteristics, true)
                if (angle > maxAngle) {
                    Logger.e("jayden max angle : $angle / $id")
                    maxAngle = angle
                    widestAngleCameraId = id
                }
            }
        }

        return widestAngleCameraId
    }

    /**
     * Applies the pinhole formula 2·atan(size / 2f) and converts to degrees. For example, a 6.4 mm
     * sensor side with a 4.0 mm focal length gives 2·atan(0.8), about 77.3 degrees.
     */
    private fun computeFieldOfView(characteristics: CameraCharacteristics, longSide: Boolean): Float {

        if (Build.VERSION.SDK_INT >= 21) {

            val physicalSizeKey = CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE
            val focalLengthsKey = CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS
            val physicalSize = characteristics[physicalSizeKey]
            val availableFocalLengths = characteristics[focalLengthsKey]
            if (physicalSize != null && availableFocalLengths != null && availableFocalLengths.isNotEmpty()) {
                // Only the first listed focal length is used, so a lens reporting several is
                // measured at that one.
                val f = availableFocalLengths[0]
                val fullSize = if (longSide) physicalSize.width else physicalSize.height
                val angle = 2.0 * atan((fullSize / (2 * f)).toDouble())
                return Math.toDegrees(angle).toFloat()
            }
        }
        // This fixed angle is returned when the size or focal data is missing, or when the API
        // level is below 21.
        return 65.0f
    }

}
