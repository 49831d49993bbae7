/*
 * Gathers a processing node's stages in mutable slots that all start null. Beside them it keeps
 * the camera characteristics as settings and a YUV flag that starts off.
 */
package capture

import android.hardware.camera2.CameraCharacteristics
import buffers.Buffers
import callbacks.ProcessingStage
import java.util.concurrent.Executor

/** The processing node: the stages an image goes through, run on [executor]. */
class ProcessingStages(executor: Executor, characteristics: CameraCharacteristics) {
    /**
     * This is the characteristics object itself, not a copy.
     */
    val settings = characteristics
    var yuvEnabled = false
    var captureCallbacks: CaptureCallbacks? = null
    var inputTimeout: TimeoutHandler? = null
    var bufferStage: Buffers? = null
    var convertStage: ProcessingStage? = null
    var encodeStage: ProcessingStage? = null
    var cropStage: ProcessingStage? = null
    var saveStage: ProcessingStage? = null
    var resultStage: ProcessingStage? = null
    var yuvStage: ProcessingStage? = null
}
