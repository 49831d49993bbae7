package callbacks

import android.media.ImageReader
import pipeline.CaptureNodeState

/**
 * Hands each new image of a reader to the node, which keeps at most the reader's maxImages: the
 * oldest is closed first, as the reader lends no more than that.
 */
class SurfaceListenerAdapter(private val node: CaptureNodeState, role: Int) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        // The oldest image is closed first, because acquireNextImage throws once maxImages images
        // are held.
        if (node.images.size >= reader.maxImages) node.images.removeFirst().close()
        // A null result means no image was ready, and nothing is added.
        reader.acquireNextImage()?.let { node.images.addLast(it) }
    }
}
