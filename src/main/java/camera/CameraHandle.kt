/*
 * A camera handle exposes its details through cameraInfo().
 */
package camera

import config.CameraDetails

interface CameraHandle {
    fun cameraInfo(): CameraDetails
}
