/*
 * Serves the Dart side's DeviceOrientationManager calls, one handler per call index, and replies
 * through answer, so a thrown exception becomes an error list. Index 0 stores a new manager in the
 * proxy's shared instances map, 1 and 2 switch its listening flag, 3 replies with the default
 * display's rotation, and any higher index replies with an orientation name.
 */
package camerax

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.Surface
import channel.MessageListener
import messaging.ReplyCallback

class DeviceOrientationManager {
    var listening = false
}

/** Serves DeviceOrientationManager call [index]; the first argument is the instance's identifier. */
class DeviceOrientationHandler(private val api: PigeonProxy, private val index: Int) : MessageListener {
    override fun dispatchResult(message: Any?, reply: ReplyCallback) = answer(reply) {
        val id = ((message as List<*>)[0] as Number).toLong()
        when (index) {
            0 -> { api.instances[id] = DeviceOrientationManager(); null }
            // Needs a manager stored by call 0 under this identifier; otherwise the cast throws
            // and the reply is an error.
            1 -> { (api.instances[id] as DeviceOrientationManager).listening = true; null }
            2 -> { (api.instances[id] as DeviceOrientationManager).listening = false; null }
            3 -> rotation(api.context).toLong()
            else -> uiOrientation(api.context)
        }
    }

    private fun rotation(context: Context) =
        context.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY).rotation

    // Rotation 0 or 90 gives the upright portrait and the left landscape; 180 or 270 the others.
    private fun uiOrientation(context: Context): String {
        // In landscape, rotation 270 makes upright false, which gives LANDSCAPE_RIGHT.
        val upright = rotation(context).let { it == Surface.ROTATION_0 || it == Surface.ROTATION_90 }
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (upright) "LANDSCAPE_LEFT" else "LANDSCAPE_RIGHT"
        } else {
            if (upright) "PORTRAIT_UP" else "PORTRAIT_DOWN"
        }
    }
}
