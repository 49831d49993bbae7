/*
 * Holds the config option, by its string id, for a target's name.
 */
package options

import cameraconfig.CameraConfig.Option

object TargetOptions {
    val TARGET_NAME = Option("camerax.core.target.name")
}
