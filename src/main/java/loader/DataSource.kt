package loader

import android.net.Uri

/** What a load's source saw: the last URI after redirects, the response headers, the bytes read. */
class DataSource(
    @JvmField val lastUri: Uri?,
    @JvmField val responseHeaders: Map<String, List<String>>,
    @JvmField val bytesRead: Long,
)
