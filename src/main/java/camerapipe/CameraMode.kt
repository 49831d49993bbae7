/*
 * Checks a camera's characteristics for the legacy hardware level; a missing level compares
 * unequal, which gives false.
 */
package camerapipe

import android.hardware.camera2.CameraCharacteristics

object CameraMode {
    /** Legacy-level cameras need the session workaround. */
    fun requiresWorkaround(metadata: CameraCharacteristics): Boolean =
        metadata.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
}
