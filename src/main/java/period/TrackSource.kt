package period

import shared.MediaPeriod
import shared.TrackArray

/** A child period of a [TrackBuilder]. */
interface TrackSource : MediaPeriod {
    /** Makes sure the period is prepared; once it is, a further call does nothing. */
    fun prepare()

    /**
     * Read after prepare; TrackBuilder gathers these in source order.
     */
    val trackGroup: TrackArray
}
