package surfaces

import android.graphics.Rect
import android.util.Size
import core.OutputPort

/** How one input lands in an output; [camera] only when the input carries a camera transform. */
class OutputSpec(val size: Size, val cropRect: Rect, val camera: OutputPort?, val rotationDegrees: Int, val mirroring: Boolean)
