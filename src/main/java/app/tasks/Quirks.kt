package app.tasks

import android.hardware.camera2.CameraCharacteristics

/** The camera quirks, read from each camera's metadata. */
class Quirks(val metadataSource: MetadataSource) {
    /**
     * A fun interface, so a lambda from camera id to characteristics fits.
     */
    fun interface MetadataSource {
        fun modeFor(camera: String): CameraCharacteristics
    }
}
