package dualoutput

import android.graphics.Rect

/** The layout of a dual output: how each of the two inputs is placed. */
class OutputKey(val primaryOutput: Output, val secondaryOutput: Output) {
    class Output(val cropRect: Rect, val rotationDegrees: Int, val mirroring: Boolean, val format: Int)
}
