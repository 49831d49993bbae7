package edges

import android.util.Log
import app.tasks.MultiTask
import dualoutput.OutputSurfaceReceiver
import futures.FutureResultCallback
import processing.OutputEdge

/** Hands a linked output to the processor in the primary slot of a role-7 task; logs a failure. */
class EdgeCallback(private val task: MultiTask, edge: OutputEdge, role: Int) : FutureResultCallback {
    override fun onSuccess(result: Any?) = (task.primary as OutputSurfaceReceiver).onOutputSurface(result)

    override fun onError(t: Throwable) {
        Log.e("DualSurfaceProcessorNode", "Failed to link the output", t)
    }
}
