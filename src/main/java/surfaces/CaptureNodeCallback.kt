package surfaces

import core.CaptureCallback
import pipeline.CaptureNodeState

/** The capture node's own capture callback; a completed capture ends its current request. */
class CaptureNodeCallback(private val node: CaptureNodeState, role: Int) : CaptureCallback() {
    /**
     * Any completion clears the request; the result is not examined.
     */
    override fun onCaptureCompleted(result: Any?) {
        node.currentRequest = null
    }
}
