package threading

/** The camera's threads, handed to the sessions it opens. */
class CameraThreads
