package capture

/** Feeds image packets into the stages: 0 single capture, 1 multi-format capture. */
class CaptureResolver(stages: ProcessingStages, role: Int)
