package camera

/** A point to focus or meter at; [size] is its width as a part of the frame. */
data class FocusPoint(val x: Float, val y: Float, val size: Float)
