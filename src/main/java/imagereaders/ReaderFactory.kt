package imagereaders

import android.media.ImageReader

object ReaderFactory {
    fun newInstance(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
        ImageReader.newInstance(width, height, format, maxImages)
}
