package dynamicrange

/** Encoding 0 is unspecified, 1 SDR, 2 HDR of unspecified kind; a bit depth of 0 is unspecified. */
data class DynamicRange(@JvmField val encoding: Int, @JvmField val bitDepth: Int) {
    fun isFullySpecified() = encoding != 0 && encoding != 2 && bitDepth != 0
}
