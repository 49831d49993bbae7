package uri

import android.net.Uri
import java.net.URI

object UriUtil {
    /**
     * The URI with its "." and ".." path segments resolved. Only the path goes through
     * java.net.URI, which quotes what Android's Uri lets stand (a space, a "|"), so such a URI
     * is kept as it was apart from its path.
     */
    fun normalize(uri: Uri?): Uri? = uri?.let {
        // An opaque URI has no hierarchical path and is returned unchanged. A path like
        // "/a/./b/../c" becomes "/a/c".
        if (it.isOpaque) it else it.buildUpon().encodedPath(URI(null, null, it.encodedPath, null).normalize().path).build()
    }
}
