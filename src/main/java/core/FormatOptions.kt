package core

import cameraconfig.CameraConfig.Option

object FormatOptions {
    val CAPTURE_MODE = Option("camerax.core.imageCapture.captureMode")
    val OUTPUT_FORMAT = Option("camerax.core.imageCapture.outputFormat")
}
