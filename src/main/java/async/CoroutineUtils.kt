package async

object CoroutineUtils {
    @JvmField
    val COMPLETING_WAITING_CHILDREN = Any()

    /** Holds a final state that is itself an unfinished scope, so it is not taken for one. */
    class Box(@JvmField val state: Any?)

    /**
     * Unwraps one Box layer only; any other state is returned unchanged.
     */
    @JvmStatic
    fun unboxState(state: Any?): Any? = if (state is Box) state.state else state
}
