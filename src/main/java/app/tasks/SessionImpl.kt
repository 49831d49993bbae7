package app.tasks

import camerapipe.StrictModeConfig
import graph.StreamGraphInfo
import threading.CameraThreads

/** A capture session as the graph drives it, with what it was built from. */
class SessionImpl(
    val session: Session,
    val threads: CameraThreads,
    val template: Int,
    val streamToSurfaceMap: Map<*, *>,
    val outputToSurfaceMap: Map<*, *>,
    val streamGraph: StreamGraphInfo?,
    val strictMode: StrictModeConfig,
    val workaround: Boolean
)
