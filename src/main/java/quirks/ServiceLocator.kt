package quirks

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import app.camera.support.CameraUtils

/** Finds the device quirks. */
object ServiceLocator {
    /** The quirk of [type] when this device has it, else null. */
    fun get(type: Class<*>): Any? =
        if (type == ExtraCroppingQuirk::class.java && CameraUtils.isExtraCroppingDevice()) ExtraCroppingQuirk() else null
}
