package camera

/** An image from the camera, closed once it has been used. */
interface FrameImage : AutoCloseable {
    /**
     * Planes must be read before close, which ends the image's use.
     */
    fun planes(): Array<out FramePlane>

    override fun close()
}
