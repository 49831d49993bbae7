package capture

import pipeline.CaptureNodeState

/** The node's handler of incoming requests: 0 reader input, 1 wrapped-reader input, 2 postview. */
class SurfaceSetter(node: CaptureNodeState, role: Int)
