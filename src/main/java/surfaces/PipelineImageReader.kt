package surfaces

import core.CaptureCallback
import holders.PairHolder
import imagereaders.ReaderFactory

/** An image reader that also keeps the capture results, to match them with its images. */
class PipelineImageReader(width: Int, height: Int, format: Int, maxImages: Int) :
    PairHolder(ReaderFactory.newInstance(width, height, format, maxImages)) {
    val results = ArrayDeque<Any?>()

    val captureCallback = object : CaptureCallback() {
        override fun onCaptureCompleted(result: Any?) {
            // Results queue in completion order, oldest first, to be matched with images.
            results.addLast(result)
        }
    }
}
