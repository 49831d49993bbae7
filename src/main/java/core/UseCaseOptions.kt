package core

import cameraconfig.CameraConfig.Option

object UseCaseOptions {
    val CAPTURE_UNPACKER = Option("camerax.core.useCase.captureConfigUnpacker")
}
