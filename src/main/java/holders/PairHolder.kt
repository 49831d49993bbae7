package holders

import android.media.ImageReader
import android.view.Surface
import core.ImageSource
import java.util.concurrent.Executor

/**
 * Holds two values. As an image source, [first] is the ImageReader it hands on to (used only so).
 */
open class PairHolder(val first: Any?, val second: Any? = null) : ImageSource {
    private val reader get() = first as ImageReader

    override val surface: Surface get() = reader.surface

    override fun setOnImageAvailableListener(listener: ImageReader.OnImageAvailableListener, executor: Executor) =
        reader.setOnImageAvailableListener({ executor.execute { listener.onImageAvailable(it) } }, null)

    override fun close() = reader.close()
}
