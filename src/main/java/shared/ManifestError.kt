package shared

import java.io.IOException

/** The manifest stayed stale after the allowed reloads. */
class ManifestError : IOException()
