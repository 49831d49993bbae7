package bridge

import camera.FramePlane

object PlaneConverter {
    /**
     * Turns the Y, U and V planes of a YUV_420_888 image into NV21: all Y rows, then V and U
     * interleaved at half the width and height.
     */
    @JvmStatic
    fun convert(width: Long, height: Long, planes: List<*>): ByteArray {
        val w = width.toInt()
        val h = height.toInt()
        val (y, u, v) = planes.map { it as FramePlane }
        // w*h Y bytes, then w/2*h/2 VU pairs. For a 4x2 image: 8 + 2*1*2 = 12 bytes.
        val out = ByteArray(w * h + w / 2 * (h / 2) * 2)
        var i = 0
        for (row in 0 until h) for (col in 0 until w) out[i++] = at(y, row, col)
        for (row in 0 until h / 2) for (col in 0 until w / 2) {
            // V comes before U in each pair, as NV21 requires.
            out[i++] = at(v, row, col)
            out[i++] = at(u, row, col)
        }
        return out
    }

    /**
     * Strides come from the plane, so padded rows and interleaved chroma are read correctly.
     */
    private fun at(plane: FramePlane, row: Int, col: Int) =
        plane.buffer.get(row * plane.rowStride + col * plane.pixelStride)
}
