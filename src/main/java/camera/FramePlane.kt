package camera

import java.nio.ByteBuffer

/** One plane of an image: a sample is at row * rowStride + column * pixelStride. */
class FramePlane(@JvmField val buffer: ByteBuffer, @JvmField val rowStride: Int, @JvmField val pixelStride: Int)
