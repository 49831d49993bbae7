package config

/** What a camera reports; each state is an observable value. */
interface CameraDetails {
    fun cameraState(): Any?

    fun zoomState(): Any?
}
