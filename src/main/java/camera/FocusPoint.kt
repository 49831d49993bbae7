package camera

/** A point to focus or meter at; [size] is its width as a part of the frame. */
interface FocusPoint {
    /**
     * A fraction of the frame width, for example 0.1 for a tenth.
     */
    val size: Float
}
