/*
 * Builds a focus point from x, y and its size.
 */
package camera

fun interface PointFactory {
    fun createPoint(x: Float, y: Float, size: Float): FocusPoint
}
