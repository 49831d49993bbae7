package app.tasks

import android.hardware.camera2.CameraCharacteristics
import core.CameraModeValue

/** Camera metadata answered from the camera's CameraCharacteristics. */
class CameraCharacteristicsStore(private val characteristics: CameraCharacteristics) : CameraModeValue {
    /**
     * Null when the camera does not report the key, so callers must handle it.
     */
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}
