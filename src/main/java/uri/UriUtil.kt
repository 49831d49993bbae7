package uri

import android.net.Uri
import java.net.URI

object UriUtil {
    /** The URI with its "." and ".." path segments resolved. */
    fun normalize(uri: Uri?): Uri? = uri?.let { Uri.parse(URI.create(it.toString()).normalize().toString()) }
}
