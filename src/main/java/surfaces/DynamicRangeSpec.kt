package surfaces

/** A dynamic range: its encoding and bit depth. */
class DynamicRangeSpec(val encoding: Int, val bitDepth: Int)
