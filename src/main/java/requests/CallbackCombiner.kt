/*
 * Merges two capture callbacks into one that forwards each completion to both.
 */
package requests

import core.CaptureCallback

object CallbackCombiner {
    /** One callback that tells both. */
    fun combine(first: CaptureCallback, second: CaptureCallback): CaptureCallback = object : CaptureCallback() {
        override fun onCaptureCompleted(result: Any?) {
            // First is called before second; if first throws, second is skipped.
            first.onCaptureCompleted(result)
            second.onCaptureCompleted(result)
        }
    }
}
