package options

import android.hardware.camera2.CaptureRequest
import cameraconfig.CameraConfig

object OptionKeys {
    /** The config option that holds the value of a capture request key. */
    @JvmStatic
    fun fromCaptureKey(key: CaptureRequest.Key<*>) = CameraConfig.Option("camera2.captureRequest.option." + key.name)
}
