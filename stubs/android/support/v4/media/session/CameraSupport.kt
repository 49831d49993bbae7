// Stands in for the camera library's executor and logging helpers (not served here).
package android.support.v4.media.session

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

object CameraSupport {
    fun mainThreadExecutor(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun directExecutor(): Executor = MoreExecutors.directExecutor()

    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
