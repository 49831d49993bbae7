package capture

/** The stages' input timeout. */
class TimeoutHandler(role: Int)
