package ttml

/** A TTML region: where and how the cues in it are laid out. */
class TtmlRegion(
    val position: Float,
    val line: Float,
    val lineType: Int,
    val lineAnchor: Int,
    val width: Float,
    val height: Float,
    val textSizeType: Int,
    val textSize: Float,
    val verticalType: Int
)
