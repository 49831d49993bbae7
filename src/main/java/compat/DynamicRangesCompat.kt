package compat

import ranges.DynamicRangeProfilesWrapper

/** The dynamic ranges a camera supports: its profiles, or none beyond SDR when [profiles] is null. */
class DynamicRangesCompat(@JvmField val profiles: DynamicRangeProfilesWrapper?, kind: Int)
