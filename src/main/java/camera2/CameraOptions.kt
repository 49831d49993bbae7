package camera2

import cameraconfig.CameraConfig

/** The options of a capture request, as built. */
class CameraOptions(@JvmField val config: CameraConfig)
