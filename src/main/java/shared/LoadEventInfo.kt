package shared

import android.net.Uri
import loader.DataSpec

/** One load as reported to listeners. */
class LoadEventInfo(
    val dataSpec: DataSpec,
    val uri: Uri?,
    val responseHeaders: Map<String, List<String>>,
    val elapsedRealtimeMs: Long,
    val loadDurationMs: Long,
    val bytesLoaded: Long,
) {
    /** A load that is only starting: nothing read yet. */
    constructor(dataSpec: DataSpec, elapsedRealtimeMs: Long) :
        this(dataSpec, dataSpec.uri, emptyMap(), elapsedRealtimeMs, 0, 0)
}
