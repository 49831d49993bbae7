package navigation

/** A back gesture's state, whatever the API level. */
class BackEventCompat(
    val swipeEdge: Int,
    val progress: Float,
    val touchX: Float,
    val touchY: Float,
    val frameTimeMillis: Long
)
