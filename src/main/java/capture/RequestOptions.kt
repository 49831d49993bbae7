package capture

import cameraconfig.CameraConfig

/** The options set on capture requests. */
class RequestOptions(@JvmField val config: CameraConfig)
