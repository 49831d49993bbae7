package core

import surfaces.DynamicRangeSpec

/** An output configuration of a capture session. */
class OutputConfigValue(
    val surface: ManagedSurface,
    val sharedSurfaces: List<*>,
    val mirrorMode: Int,
    val surfaceGroupId: Int,
    val dynamicRange: DynamicRangeSpec
)
