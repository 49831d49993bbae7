package suspension

/**
 * Compare by identity: a suspend call returning this object has suspended.
 */
object CoroutineState {
    // Kotlin's own marker, so compiled suspend functions and these helpers agree on it.
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
