package async

/** The final state of a computation that failed with [cause]. */
class CompletedExceptionally(@JvmField val cause: Throwable, handled: Boolean)
