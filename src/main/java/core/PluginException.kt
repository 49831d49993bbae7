package core

/** The camera operation was cancelled (the camera closed, or a newer request replaced it). */
class PluginException(message: String) : Exception(message)
