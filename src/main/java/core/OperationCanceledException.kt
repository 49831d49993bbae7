package core

/** The camera operation was cancelled (the camera closed, or a newer request replaced it). */
class OperationCanceledException(message: String) : Exception(message)
