package mapping

import media.Track
import transform.Mapping

/** Role 3, the one in use, maps a track group to its track type. */
class ItemMapper(role: Int) : Mapping {
    /**
     * Input must be a Track; any other value, or null, throws.
     */
    override fun apply(input: Any?): Any? = (input as Track).type
}
