package callbacks

import android.media.ImageReader
import pipeline.CaptureNodeState

/** Hands each new image of a reader to the node. */
class SurfaceListenerAdapter(private val node: CaptureNodeState, role: Int) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        reader.acquireNextImage()?.let { node.images.addLast(it) }
    }
}
