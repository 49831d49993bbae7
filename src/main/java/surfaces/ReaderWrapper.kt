package surfaces

import core.ImageSource

/** Closes its source only once, however often it is closed. */
class ReaderWrapper(val source: ImageSource) {
    private var closed = false

    fun close() {
        // Later calls skip source.close, so the source closes at most once.
        if (!closed) source.close()
        closed = true
    }
}
