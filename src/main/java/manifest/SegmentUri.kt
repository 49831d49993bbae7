package manifest

import android.net.Uri

/** The byte range [start, start + length) of the media at [uri]. */
class SegmentUri(@JvmField val uri: Uri, @JvmField val start: Long, @JvmField val length: Long)
