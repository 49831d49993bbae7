package pipeline

import android.media.Image
import capture.CaptureCallbacks
import core.ImageSource
import surfaces.ReaderWrapper

/** The capture node: its input edge and readers, output edge, and the images that arrived. */
class CaptureNodeState {
    /**
     * CaptureNodeCallback clears this when a capture completes.
     */
    var currentRequest: Any? = null
    var wrappedReader: ImageSource? = null
    var inputEdge: Any? = null
    var inputReader: Any? = null
    var secondaryInputReader: ReaderWrapper? = null
    var outputEdge: CaptureCallbacks? = null
    /**
     * Kotlin's ArrayDeque is not synchronized, so concurrent use needs outside locking.
     */
    val images = ArrayDeque<Image>()
}
