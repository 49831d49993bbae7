package manifest

import android.net.Uri

/**
 * A DASH manifest. A dynamic (live) one is reloaded; [location] is where to reload it from, and
 * [utcTiming] how to learn the server's clock.
 */
class Manifest(
    @JvmField val periods: List<Period>,
    @JvmField val dynamic: Boolean,
    @JvmField val publishTimeMs: Long,
    @JvmField val location: Uri?,
    @JvmField val utcTiming: UtcTiming?,
) {
    /**
     * An index outside periods throws IndexOutOfBoundsException.
     */
    fun getPeriod(index: Int): Period = periods[index]

    class Period(@JvmField val startMs: Long)

    /**
     * scheme may be null; value is read according to it.
     */
    class UtcTiming(@JvmField val scheme: String?, @JvmField val value: String)
}
