package app.camera.task

import values.Request

/** Gives a value for a request. */
interface Provider {
    /**
     * Returns Any, not Any?, so every request must get a non-null value.
     */
    fun emptyValue(request: Request): Any
}
