package buffers

/** The image-to-bytes stage, reading the camera settings. */
class Buffers(settings: Any?)
