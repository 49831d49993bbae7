package camerapipe

/** A camera graph's configuration: its camera id and the session template. */
class GraphConfig(val camera: String, val sessionTemplate: Int)
