package media

/** One track group of a period, of the given track [type]. */
class Track(@JvmField val type: Int)
