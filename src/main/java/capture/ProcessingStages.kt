package capture

import android.hardware.camera2.CameraCharacteristics
import buffers.Buffers
import callbacks.Factory
import java.util.concurrent.Executor

/** The processing node: the stages an image goes through, run on [executor]. */
class ProcessingStages(executor: Executor, characteristics: CameraCharacteristics) {
    val settings = characteristics
    var yuvEnabled = false
    var captureCallbacks: CaptureCallbacks? = null
    var inputTimeout: TimeoutHandler? = null
    var bufferStage: Buffers? = null
    var convertStage: Factory? = null
    var encodeStage: Factory? = null
    var cropStage: Factory? = null
    var saveStage: Factory? = null
    var resultStage: Factory? = null
    var yuvStage: Factory? = null
}
