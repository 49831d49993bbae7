package core

import cameraconfig.CameraConfig.Option

/** The still-capture configuration: its options by key, and the format the camera delivers. */
class ImageCaptureSettings(private val options: Map<Option, Any?>, val inputFormat: Int = 256) {
    fun retrieveOption(key: Option, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

    companion object {
        val BUFFER_FORMAT = Option("camerax.core.imageCapture.bufferFormat")
        val READER_PROVIDER = Option("camerax.core.imageCapture.imageReaderProxyProvider")
    }
}
