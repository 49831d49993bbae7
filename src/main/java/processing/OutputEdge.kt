package processing

import android.util.Size
import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture

/** An edge between processing nodes: its stream, transform and the provider of its surface. */
class OutputEdge(val streamSpec: StreamSpec, val hasCameraTransform: Boolean, val provider: Provider) {
    /**
     * Both start false; users of the edge set them.
     */
    var isLinked = false
    var isClosed = false

    /**
     * Throws IllegalStateException once the edge is closed.
     */
    fun checkNotClosed() = check(!isClosed) { "Edge is already closed." }

    class StreamSpec(val resolution: Size)

    fun interface Provider {
        fun surfaceFuture(): ListenableFuture<Surface>
    }
}
