package capture

/** The stages' input stage. */
class TimeoutHandler(role: Int)
