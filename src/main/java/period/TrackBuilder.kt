package period

import shared.MediaPeriod
import shared.TrackArray

/**
 * A period merged from [trackSources]: once all are prepared, [trackArray] holds their tracks in
 * source order.
 */
class TrackBuilder(@JvmField val listener: Listener, @JvmField val trackSources: List<TrackSource>) : MediaPeriod {
    /** The sources not yet prepared. */
    @JvmField
    var pendingCount = trackSources.size

    /**
     * Null until every source is prepared, when pendingCount reaches zero.
     */
    @JvmField
    var trackArray: TrackArray? = null

    interface Listener {
        /**
         * Called once the tracks are built, so trackArray is set by then.
         */
        fun onTracksBuilt(builder: TrackBuilder)

        fun onContinueLoading(builder: TrackBuilder)
    }
}
