package cues

/** Builds a text cue; unset values keep the cue defaults. */
class CaptionText {
    var text: CharSequence? = null
    var line = UNSET_F
    var lineType = UNSET
    var lineAnchor = UNSET
    var position = UNSET_F
    var size = UNSET_F
    var textSize = UNSET_F
    var textSizeType = UNSET
    var verticalType = UNSET

    fun build() = Caption(
        text, null, null, null, line, lineType, lineAnchor, position, UNSET, textSizeType, textSize, size,
        UNSET_F, false, -16777216, verticalType, 0f, 0
    )

    private companion object {
        const val UNSET = Int.MIN_VALUE
        const val UNSET_F = -3.4028235E38f
    }
}
