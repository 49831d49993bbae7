package ranges

import compat.DynamicRangesCompat

/**
 * Never instantiated; it only holds INSTANCE.
 */
class EmptyDynamicRanges private constructor() {
    companion object {
        /** For cameras without dynamic range profiles: SDR only. */
        @JvmField
        val INSTANCE = DynamicRangesCompat(null, 0)
    }
}
