package capture

import completers.HandlerSlot

/** The capture node's output edge: single and multi-format packet slots. */
class CaptureCallbacks(single: HandlerSlot, multi: HandlerSlot, inputFormat: Int, formats: List<Int>)
