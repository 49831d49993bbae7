package core

import android.media.ImageReader
import android.view.Surface
import java.util.concurrent.Executor

/** A source of camera images behind a surface. */
interface ImageSource {
    val surface: Surface

    fun setOnImageAvailableListener(listener: ImageReader.OnImageAvailableListener, executor: Executor)

    fun close()
}
