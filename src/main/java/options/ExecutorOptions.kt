/*
 * Holds the config option, by its string id, for the I/O executor.
 */
package options

import cameraconfig.CameraConfig.Option

object ExecutorOptions {
    val IO_EXECUTOR = Option("camerax.core.io.ioExecutor")
}
