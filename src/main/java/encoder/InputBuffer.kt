package encoder

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.atomic.AtomicBoolean

/** An encoder input buffer, to be filled and submitted once. */
interface InputBuffer {
    /** Set once the buffer is submitted or cancelled. */
    val terminated: AtomicBoolean

    var endOfStream: Boolean

    fun setPresentationTimeUs(presentationTimeUs: Long)

    fun submit()

    /** Completes once the buffer is submitted or cancelled. */
    val terminationFuture: ListenableFuture<Void?>
}
